/*
 * Scales a bitmap to a target width, with the height following the aspect ratio.
 */
package com.ixradex.stampstore.img;

import android.graphics.Bitmap;

/**
 * 图片处理工具
 */
public class ImageUtils {

	/** 按宽度 w 等比缩放；w 不大于 0 或已是该宽度时原样返回 */
	public static Bitmap resizeImageByWidth(Bitmap bitmap, int w) {
		if (w <= 0 || bitmap.getWidth() == w) {
			return bitmap;
		}
		// Example: 1000×750 to width 400 gives 750×400/1000 = 300. Math.max keeps very flat images
		// at least one pixel high.
		int h = Math.max(1, Math.round((float) bitmap.getHeight() * w / bitmap.getWidth()));
		return Bitmap.createScaledBitmap(bitmap, w, h, true);
	}
}
