/*
 * Helpers for turning bitmaps into JPEG bytes, scaling them, drawing them into a canvas area and
 * decoding files at a reduced sample size.
 */
package com.ixradex.stampstore.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;

import java.io.ByteArrayOutputStream;
import java.io.File;

/**
 * <b>类名</b>: BitmapSlice<br>
 * <b>描述</b>: 图片编码、缩放与绘制 <br>
 */
public class BitmapSlice {

	/** 图片编码为 JPEG 字节（用于上传） */
	public static byte[] bitmap2Bytes(Bitmap bm) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// Quality 100 keeps the most detail at the cost of size. The whole encoded image is held
		// in memory as one byte array.
		bm.compress(Bitmap.CompressFormat.JPEG, 100, out);
		return out.toByteArray();
	}

	/** 缩放为 newWidth × newHeight 的新图片 */
	public static Bitmap zoomImg(Bitmap bm, int newWidth, int newHeight) {
		// Aspect ratio is not kept; the image is stretched to exactly newWidth by newHeight.
		return Bitmap.createScaledBitmap(bm, newWidth, newHeight, true);
	}

	/** 将图片缩放绘制到画布的 (x, y, w, h) 区域 */
	public static void drawImage(Canvas canvas, Bitmap bitmap, int x, int y, int w, int h) {
		Rect src = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
		Rect dst = new Rect(x, y, x + w, y + h);
		// src covers the whole bitmap, so it is stretched into dst. FILTER_BITMAP_FLAG smooths the
		// scaled result.
		canvas.drawBitmap(bitmap, src, dst, new Paint(Paint.FILTER_BITMAP_FLAG));
	}

	/** 按不超过 maxWidth × maxHeight 的采样率解码图片文件；文件不存在或无法解码时返回 null */
	public static Bitmap getBitmapFromFile(File file, int maxWidth, int maxHeight) {
		if (file == null || !file.exists()) {
			return null;
		}
		BitmapFactory.Options opts = new BitmapFactory.Options();
		opts.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(file.getPath(), opts);
		int sampleSize = 1;
		// Doubles while both halved sides still reach the limits. Example 4000×3000 with limits
		// 1000×1000: 2000 and 1500 pass, giving 2; 1000 and 750 fail on height, so it decodes at
		// 2, giving 2000×1500.
		while (opts.outWidth / (sampleSize * 2) >= maxWidth && opts.outHeight / (sampleSize * 2) >= maxHeight) {
			sampleSize *= 2;
		}
		opts.inJustDecodeBounds = false;
		opts.inSampleSize = sampleSize;
		return BitmapFactory.decodeFile(file.getPath(), opts);
	}
}
