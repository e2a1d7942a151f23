/*
 * Reuses PicGridAdapter's Bimp-backed grid with the item_gxh_grida cell layout.
 */
package com.ixradex.stampstore.img;

import android.content.Context;

import com.ixradex.stampstore.R;

/**
 * 个性化定制的照片宫格：每格显示 Bimp.bmp 里对应的一张，格里另有进度圈 item_grida_tasks_view（默认隐藏）。
 */
public class GXHPicGridAdapter extends PicGridAdapter {

	public GXHPicGridAdapter(Context context) {
		super(context, R.layout.item_gxh_grida);
	}
}
