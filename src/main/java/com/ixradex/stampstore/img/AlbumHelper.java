/*
 * Builds the album list for the picture picker. One pass over the thumbnail table maps image IDs
 * to thumbnail files, then one pass over the images table groups rows by BUCKET_ID into
 * ImageBucket objects holding ImageItem entries. init must be called with a context before the
 * first getImagesBucketList, since both queries use the stored ContentResolver. The filter size
 * set by setPicFilterSize stays on the shared instance until changed.
 */
package com.ixradex.stampstore.img;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.provider.MediaStore;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;

/**
 * 读取设备上的图片（MediaStore），按所在文件夹分组；比裁剪尺寸小的图片不列出。
 */
public class AlbumHelper {

	private static AlbumHelper instance;

	/**
	 * Null until init runs.
	 */
	private ContentResolver mResolver;
	private int mFilterWidth;
	private int mFilterHeight;

	private AlbumHelper() {
	}

	public static AlbumHelper getHelper() {
		if (instance == null) {
			instance = new AlbumHelper();
		}
		return instance;
	}

	public void init(Context context) {
		mResolver = context.getContentResolver();
	}

	/** 宽或高小于此尺寸的图片不列出（0 为不限） */
	public void setPicFilterSize(int width, int height) {
		mFilterWidth = width;
		mFilterHeight = height;
	}

	/**
	 * 图片分组列表。每次都重新扫描（新拍的照片、新的过滤尺寸随即生效），
	 * 所以 refresh 不起作用；调用方都传 false。
	 */
	public List<ImageBucket> getImagesBucketList(boolean refresh) {
		HashMap<String, String> thumbnails = getThumbnails();
		// LinkedHashMap keeps folders in the order their first image appears, so with the
		// newest-first sort the folder with the latest picture comes first.
		LinkedHashMap<String, ImageBucket> buckets = new LinkedHashMap<String, ImageBucket>();
		String[] columns = { MediaStore.Images.Media._ID, MediaStore.Images.Media.DATA,
				MediaStore.Images.Media.BUCKET_ID, MediaStore.Images.Media.BUCKET_DISPLAY_NAME,
				MediaStore.Images.Media.WIDTH, MediaStore.Images.Media.HEIGHT };
		Cursor cur = mResolver.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, columns, null, null,
				MediaStore.Images.Media.DATE_MODIFIED + " DESC");
		if (cur == null) {
			return new ArrayList<ImageBucket>();
		}
		try {
			while (cur.moveToNext()) {
				// Column indexes follow the columns array: 0 ID, 1 DATA, 2 BUCKET_ID, 3
				// BUCKET_DISPLAY_NAME, 4 WIDTH, 5 HEIGHT.
				int width = cur.getInt(4);
				int height = cur.getInt(5);
				// 尺寸未知（0）的图片保留
				if ((width > 0 && width < mFilterWidth) || (height > 0 && height < mFilterHeight)) {
					// Example: with a 600×600 filter, an 800×400 image is skipped because its
					// height 400 is below 600. A 0×0 image is kept.
					continue;
				}
				String id = cur.getString(0);
				String bucketId = cur.getString(2);
				ImageBucket bucket = buckets.get(bucketId);
				if (bucket == null) {
					bucket = new ImageBucket();
					bucket.bucketName = cur.getString(3);
					bucket.imageList = new ArrayList<ImageItem>();
					buckets.put(bucketId, bucket);
				}
				ImageItem item = new ImageItem();
				item.imageId = id;
				item.imagePath = cur.getString(1);
				// Null when the image has no thumbnail row; BitmapCache then decodes from
				// imagePath instead.
				item.thumbnailPath = thumbnails.get(id);
				bucket.imageList.add(item);
				bucket.count++;
			}
		} finally {
			// The finally block closes the cursor even if reading a row throws.
			cur.close();
		}
		return new ArrayList<ImageBucket>(buckets.values());
	}

	/** 图片 ID → 缩略图路径 */
	private HashMap<String, String> getThumbnails() {
		HashMap<String, String> thumbnails = new HashMap<String, String>();
		String[] columns = { MediaStore.Images.Thumbnails.IMAGE_ID, MediaStore.Images.Thumbnails.DATA };
		Cursor cur = mResolver.query(MediaStore.Images.Thumbnails.EXTERNAL_CONTENT_URI, columns, null, null, null);
		if (cur == null) {
			return thumbnails;
		}
		try {
			while (cur.moveToNext()) {
				// A later row with the same image ID overwrites an earlier one.
				thumbnails.put(cur.getString(0), cur.getString(1));
			}
		} finally {
			cur.close();
		}
		return thumbnails;
	}
}
