/*
 * Decodes album thumbnails on a two-thread pool and hands them back on the main thread through
 * ImageCallback. Soft references are kept in a static map keyed by the original path, so every
 * adapter shares the same hits. A hit calls the callback at once on the caller's thread; a miss
 * clears the view and schedules a decode that tries the thumbnail file first and the original
 * second. The map is only read or written inside synchronized(sCache).
 */
package com.ixradex.stampstore.img;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.widget.ImageView;

import java.io.File;
import java.lang.ref.SoftReference;
import java.util.HashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 相册缩略图的异步加载与缓存（所有实例共用一份缓存）。
 */
public class BitmapCache {

	/** 缩略图的最大边长（像素） */
	private static final int THUMB_SIZE = 256;

	/** 原图路径 → 缩略图 */
	private static final HashMap<String, SoftReference<Bitmap>> sCache = new HashMap<String, SoftReference<Bitmap>>();
	/**
	 * At most two decodes run at once; further requests wait in the pool's queue.
	 */
	private static final ExecutorService sExecutor = Executors.newFixedThreadPool(2);
	/**
	 * Bound to the main looper, so callbacks after a background decode always reach the UI thread.
	 */
	private final Handler mHandler = new Handler(Looper.getMainLooper());

	/** 加载完成的回调，在主线程调用；params[0] 为原图路径 sourcePath */
	public interface ImageCallback {
		void imageLoad(ImageView imageView, Bitmap bitmap, Object... params);
	}

	/** 清空缓存 */
	public static void clearBitmapCache() {
		synchronized (sCache) {
			sCache.clear();
		}
	}

	/** 异步取缩略图（有缩略图文件用它，否则从原图缩小）后交给 callback */
	public void displayBmp(final ImageView iv, final String thumbPath, final String sourcePath,
			final ImageCallback callback) {
		if (TextUtils.isEmpty(thumbPath) && TextUtils.isEmpty(sourcePath)) {
			return;
		}
		Bitmap cached = null;
		synchronized (sCache) {
			// Soft references can be cleared under memory pressure. A cleared entry counts as a
			// miss and is decoded again.
			SoftReference<Bitmap> ref = sCache.get(sourcePath);
			if (ref != null) {
				cached = ref.get();
			}
		}
		if (cached != null) {
			callback.imageLoad(iv, cached, sourcePath);
			return;
		}
		// Clears the previous picture so a recycled view shows nothing while the new one loads.
		iv.setImageBitmap(null);
		sExecutor.execute(new Runnable() {
			@Override
			public void run() {
				Bitmap bitmap = null;
				if (!TextUtils.isEmpty(thumbPath) && new File(thumbPath).isFile()) {
					bitmap = decode(thumbPath);
				}
				if (bitmap == null && !TextUtils.isEmpty(sourcePath)) {
					bitmap = decode(sourcePath);
				}
				// When neither file decodes, no callback fires and the view stays empty.
				if (bitmap == null) {
					return;
				}
				synchronized (sCache) {
					// Keyed by sourcePath, even when the bitmap came from the thumbnail file.
					sCache.put(sourcePath, new SoftReference<Bitmap>(bitmap));
				}
				final Bitmap result = bitmap;
				mHandler.post(new Runnable() {
					@Override
					public void run() {
						callback.imageLoad(iv, result, sourcePath);
					}
				});
			}
		});
	}

	/** 按 THUMB_SIZE 取样解码 */
	private static Bitmap decode(String path) {
		BitmapFactory.Options opts = new BitmapFactory.Options();
		opts.inJustDecodeBounds = true;
		// With inJustDecodeBounds set, only outWidth and outHeight are filled; an unreadable file
		// leaves them non-positive and the sample stays 1.
		BitmapFactory.decodeFile(path, opts);
		int sample = 1;
		// Doubles the sample while both halved sides stay at least THUMB_SIZE. Example 3000×2000:
		// 1500 and 1000 pass, giving 2; 750 and 500 pass, giving 4; 375 and 250 fail on height, so
		// it decodes at 4, about 750×500.
		while (opts.outWidth / (sample * 2) >= THUMB_SIZE && opts.outHeight / (sample * 2) >= THUMB_SIZE) {
			sample *= 2;
		}
		opts.inJustDecodeBounds = false;
		opts.inSampleSize = sample;
		return BitmapFactory.decodeFile(path, opts);
	}
}
