/*
 * Sets up the process-wide Universal Image Loader and supplies display options for the GXH images.
 * Disk caching goes to the given directory or, if that cannot be created or written, to an images
 * folder under the app cache directory.
 */
package com.ixradex.stampstore.img;

import android.content.Context;
import android.graphics.Bitmap;

import com.nostra13.universalimageloader.cache.disc.impl.UnlimitedDiskCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;

import java.io.File;

/**
 * Universal Image Loader 的初始化与显示参数。
 */
public class ImageLoaderConfig {

	/** 初始化全局 ImageLoader，磁盘缓存放在 cacheDir；该目录不能写时改用应用自己的缓存目录 */
	public static void initImageLoader(Context context, String cacheDir) {
		File dir = new File(cacheDir);
		dir.mkdirs();
		// Checked after mkdirs, so a path that exists as a file or cannot be written falls back to
		// the app cache.
		if (!dir.isDirectory() || !dir.canWrite()) {
			dir = new File(context.getCacheDir(), "images");
			dir.mkdirs();
		}
		// 默认不放进内存缓存：商品详情会回收 loadImage 交给它的图片，缓存着的图片会被别的视图共用
		DisplayImageOptions defaultOptions = new DisplayImageOptions.Builder()
				.cacheInMemory(false)
				.cacheOnDisk(true)
				.considerExifParams(true)
				.bitmapConfig(Bitmap.Config.RGB_565)
				.build();
		// LIFO serves the latest request before older queued ones. Loader threads run two steps
		// below normal priority.
		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(context)
				.threadPriority(Thread.NORM_PRIORITY - 2)
				.denyCacheImageMultipleSizesInMemory()
				.diskCache(new UnlimitedDiskCache(dir))
				.tasksProcessingOrder(QueueProcessingType.LIFO)
				.defaultDisplayImageOptions(defaultOptions)
				.build();
		// 同一进程里应用再次创建时（如逐个测试），换用新的上下文和缓存目录
		if (ImageLoader.getInstance().isInited()) {
			// The old instance is destroyed first because an init on an already initialized loader
			// would not apply the new configuration.
			ImageLoader.getInstance().destroy();
		}
		ImageLoader.getInstance().init(config);
	}

	/** 个性化（GXH）图片的显示参数：isCache 决定是否缓存到内存和磁盘；保持 ARGB_8888 以便合成 */
	public static DisplayImageOptions initGXHDisplayOptions(boolean isCache) {
		return new DisplayImageOptions.Builder()
				.cacheInMemory(isCache)
				.cacheOnDisk(isCache)
				.considerExifParams(true)
				.bitmapConfig(Bitmap.Config.ARGB_8888)
				.build();
	}
}
