/*
 * Shows one grid cell per album folder and loads each folder's first image as the cover through a
 * BitmapCache. Each image view's tag holds the cover path. A late result for a cell since reused
 * by another folder fails the tag match and is dropped.
 */
package com.ixradex.stampstore.img;

import android.app.Activity;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixradex.stampstore.R;

import java.util.List;

/**
 * 相册文件夹宫格：封面（第一张图）、文件夹名、张数。
 */
public class ImageBucketAdapter extends BaseAdapter {

	private final Activity mActivity;
	private final List<ImageBucket> mDataList;
	private final BitmapCache mCache = new BitmapCache();

	/** 封面加载完成时，视图仍属于该图片才显示 */
	private final BitmapCache.ImageCallback mCallback = new BitmapCache.ImageCallback() {
		@Override
		public void imageLoad(ImageView imageView, Bitmap bitmap, Object... params) {
			// params[0] is the source path passed back by BitmapCache; a mismatch means the view
			// now belongs to another folder.
			if (params[0] != null && params[0].equals(imageView.getTag())) {
				imageView.setImageBitmap(bitmap);
			}
		}
	};

	public ImageBucketAdapter(Activity activity, List<ImageBucket> list) {
		mActivity = activity;
		mDataList = list;
	}

	@Override
	public int getCount() {
		return mDataList == null ? 0 : mDataList.size();
	}

	@Override
	public Object getItem(int position) {
		return mDataList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Cells are recycled, which is why the tag check in mCallback is needed.
		if (convertView == null) {
			convertView = View.inflate(mActivity, R.layout.item_image_bucket, null);
		}
		ImageView image = (ImageView) convertView.findViewById(R.id.image);
		TextView name = (TextView) convertView.findViewById(R.id.name);
		TextView count = (TextView) convertView.findViewById(R.id.count);
		ImageBucket bucket = mDataList.get(position);
		name.setText(bucket.bucketName);
		count.setText("(" + bucket.count + ")");
		if (bucket.imageList != null && !bucket.imageList.isEmpty()) {
			ImageItem cover = bucket.imageList.get(0);
			// The tag is set before displayBmp, so a cache hit that calls back at once already
			// matches.
			image.setTag(cover.imagePath);
			mCache.displayBmp(image, cover.thumbnailPath, cover.imagePath, mCallback);
		} else {
			// Clearing the tag makes any pending load for the old cover fail the match.
			image.setTag(null);
			image.setImageBitmap(null);
		}
		return convertView;
	}
}
