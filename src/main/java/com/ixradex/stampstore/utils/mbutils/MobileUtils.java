/*
 * Supplies a fixed height ratio for the home-page image carousel.
 */
package com.ixradex.stampstore.utils.mbutils;

import android.content.Context;

/**
 * <b>类名</b>: MobileUtils<br>
 * <b>描述</b>: 设备显示相关 <br>
 */
public class MobileUtils {

	/** 首页轮播图高度占屏幕高度的比例（与商品详情页的 0.3 相同） */
	public static float getDvProportionHeight(Context context) {
		// The context argument is not used; the ratio is constant.
		return 0.3f;
	}
}
