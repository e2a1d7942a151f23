/*
 * Mirrors the static Bimp.bmp list, one cell per bitmap, using either the default layout or one
 * chosen by a subclass. It keeps no copy of the data, so calling notifyDataSetChanged after
 * Bimp.bmp changes is enough to refresh the grid.
 */
package com.ixradex.stampstore.img;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.ixradex.stampstore.R;

/**
 * 上传照片的宫格：每格显示 Bimp.bmp 里对应的一张（空格是相机图标）。
 */
public class PicGridAdapter extends BaseAdapter {

	private final LayoutInflater mInflater;
	/**
	 * Cell layout resource inflated for each new cell.
	 */
	private final int mLayout;

	public PicGridAdapter(Context context) {
		this(context, R.layout.item_published_grida);
	}

	/** 用给定的格子布局（须含 item_grida_image） */
	protected PicGridAdapter(Context context, int layout) {
		mInflater = LayoutInflater.from(context);
		mLayout = layout;
	}

	@Override
	public int getCount() {
		return Bimp.bmp.size();
	}

	@Override
	public Object getItem(int position) {
		return Bimp.bmp.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			// Inflated against the parent for layout params but not attached; the grid attaches
			// it.
			convertView = mInflater.inflate(mLayout, parent, false);
		}
		ImageView image = (ImageView) convertView.findViewById(R.id.item_grida_image);
		// A recycled cell always gets its image replaced, so it never keeps the previous bitmap.
		image.setImageBitmap(Bimp.bmp.get(position));
		return convertView;
	}
}
