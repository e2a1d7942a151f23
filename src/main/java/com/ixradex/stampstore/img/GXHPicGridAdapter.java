package com.ixradex.stampstore.img;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.ixradex.stampstore.R;

/**
 * 个性化定制的照片宫格：每格显示 Bimp.bmp 里对应的一张，格里另有进度圈 item_grida_tasks_view（默认隐藏）。
 */
public class GXHPicGridAdapter extends BaseAdapter {

	private final LayoutInflater mInflater;

	public GXHPicGridAdapter(Context context) {
		mInflater = LayoutInflater.from(context);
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
			convertView = mInflater.inflate(R.layout.item_gxh_grida, parent, false);
		}
		ImageView image = (ImageView) convertView.findViewById(R.id.item_grida_image);
		image.setImageBitmap(Bimp.bmp.get(position));
		return convertView;
	}
}
