/*
 * Binds ImageItem cells in a grid and tracks taps as picks. Each cell's thumbnail loads through
 * BitmapCache and is shown only if the view still carries that item's path. The static MAXPIC
 * decides the mode: at 1, a tap replaces any earlier pick; otherwise picks toggle until
 * Bimp.drrPaths plus this screen's picks reach MAXPIC. Picks are kept both as ImageItem.isSelected
 * flags and in map, whose values the activity reads, and each change reports a count through
 * TextCallback.
 */
package com.ixradex.stampstore.img;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.ixradex.stampstore.R;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ImageGridAdapter extends BaseAdapter {

	private TextCallback textcallback = null;
	final String TAG = getClass().getSimpleName();

	Activity act;
	List<ImageItem> dataList;
	BitmapCache cache;
	public static int MINPIC=3;
	public static int MAXPIC=5;
	private Handler mHandler;
	/**
	 * Counts picks made on this screen only; paths already in Bimp.drrPaths are counted
	 * separately.
	 */
	private int selectTotal = 0;

	public boolean isGXH = false;

	/**
	 * Maps each path to itself and serves as the set of paths picked on this screen.
	 */
	Map<String, String> map = new HashMap<String, String>();

	public ImageGridAdapter(Activity act, List<ImageItem> list, Handler mHandler) {
		this.act = act;
		dataList = list;
		cache = new BitmapCache();
		this.mHandler = mHandler;
	}

	public void setTextCallback(TextCallback listener) {
		textcallback = listener;
	}

	public int getCount() {
		int count = 0;
		if (dataList != null) {
			count = dataList.size();
		}
		return count;
	}

	public Object getItem(int position) {
		return dataList.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	public void clearBitmapCache() {
		if (cache != null)
			BitmapCache.clearBitmapCache();
	}

	public View getView(final int position, View convertView, final ViewGroup parent) {
		Holder holder;
		if (convertView == null) {
			holder = new Holder();
			convertView = View.inflate(act, R.layout.item_image_grid, null);
			holder.iv = (ImageView) convertView.findViewById(R.id.image);
			holder.selected = (ImageView) convertView.findViewById(R.id.isselected);
			holder.iv_bg=(ImageView) convertView.findViewById(R.id.iv_bg);
			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
		}

		// Views are recycled, so the marker and frame are reset before binding; an empty list
		// leaves the cell blank.
		holder.selected.setImageDrawable(null);
		holder.iv_bg.setBackgroundColor(Color.TRANSPARENT);

		if (dataList == null || dataList.isEmpty())
			return convertView;
		
		final ImageItem item = dataList.get(position);

		// The tag is compared with the loaded image's path in callback, so a bitmap that finishes
		// after this view was reused for another item is dropped.
		holder.iv.setTag(item.imagePath);
		cache.displayBmp(holder.iv, item.thumbnailPath, item.imagePath, callback);

		if (item.isSelected) {
			holder.selected.setImageResource(R.drawable.icon_box_select);
			holder.iv_bg.setBackgroundResource(R.drawable.bgd_relatly_line);
		} else {
			holder.selected.setImageDrawable(null);
			holder.iv_bg.setBackgroundColor(Color.TRANSPARENT);
		}
		
		 final Holder holder1 = holder;
		// The listener captures this position and item; getView runs again when the cell is reused
		// and replaces it.
		holder.iv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String path = dataList.get(position).imagePath;
				/* 只选择一张图片时 */
				if (ImageGridAdapter.MAXPIC == 1) {
					map.clear();
					// Cells scrolled out of view are cleared too, not only the visible ones.
					for (ImageItem other : dataList) {
						other.isSelected = false;
					}
					for (int i = 0; i < parent.getChildCount(); i++) {
						View childView = parent.getChildAt(i);
						ImageView image = (ImageView)childView.findViewById(R.id.image);
						ImageView imgSelected =(ImageView) childView.findViewById(R.id.isselected);
						// Child i of the grid shows item getFirstVisiblePosition() + i; for
						// example, the third child with first visible position 12 shows item 14.
						ImageItem imageItem = dataList.get(((AdapterView<?>) parent).getFirstVisiblePosition() + i);
						imgSelected.setImageDrawable(null);
						((Holder) childView.getTag()).iv_bg.setBackgroundResource(R.drawable.icon_camera);
						imageItem.isSelected = false;
						image.setTag(imageItem.imagePath);
					}
					holder1.selected.setImageResource(R.drawable.icon_box_select);
					holder1.iv_bg.setBackgroundResource(R.drawable.bgd_relatly_line);
					item.isSelected = true;
					selectTotal = 1;
					if(textcallback !=null)
					{
						textcallback.onListen(selectTotal);
					}
					map.put(path, path);
					return;
				}
				
				/* 选择多张图片 */
				// A path picked earlier is already counted in Bimp.drrPaths; it is not toggled here.
				if (item.isSelected && !map.containsKey(path)) {
					return;
				}
				// There is room while earlier picks plus this screen's picks stay below MAXPIC;
				// for example, MAXPIC 5 with 3 earlier and 1 new allows one more tap to select.
				if ((Bimp.drrPaths.size() + selectTotal) < MAXPIC) {
					item.isSelected = !item.isSelected;
					if (item.isSelected) {
						holder1.selected.setImageResource(R.drawable.icon_box_select);
						holder1.iv_bg.setBackgroundResource(R.drawable.bgd_relatly_line);
						selectTotal++;
						if (textcallback != null) {
							textcallback.onListen(Bimp.drrPaths.size() + selectTotal);
						}
						map.put(path, path);
					} else if (!item.isSelected) {
						holder1.selected.setImageDrawable(null);
						holder1.iv_bg.setBackgroundColor(Color.TRANSPARENT);
						selectTotal--;
						if (textcallback != null) {
							textcallback.onListen(Bimp.drrPaths.size() + selectTotal);
						}
						map.remove(path);
					}
				} else if ((Bimp.drrPaths.size() + selectTotal) >= MAXPIC) {
					if (item.isSelected == true) {
						item.isSelected = !item.isSelected;
						holder1.selected.setImageDrawable(null);
						holder1.iv_bg.setBackgroundColor(Color.TRANSPARENT);
						selectTotal--;
						if (textcallback != null) {
							textcallback.onListen(Bimp.drrPaths.size() + selectTotal);
						}
						map.remove(path);
					} else {
						Message message = Message.obtain(mHandler, 0);
						message.sendToTarget();
					}
				}
			}
		});
		return convertView;
	}

	/**
	 * Receives the pick count after each change: Bimp.drrPaths size plus selectTotal, or 1 in
	 * single mode.
	 */
	public interface TextCallback {
		public void onListen(int count);
	}

	class Holder {
		private ImageView iv;
		private ImageView selected;
		private ImageView iv_bg;
		
	}

	/**
	 * params[0] is compared with the view's tag; a missing bitmap or a mismatch is only logged.
	 */
	BitmapCache.ImageCallback callback = new BitmapCache.ImageCallback() {
		@Override
		public void imageLoad(ImageView imageView, Bitmap bitmap, Object... params) {
			if (imageView != null && bitmap != null) {
				String url = (String) params[0];
				if (url != null && url.equals((String) imageView.getTag())) {
					imageView.setImageBitmap(bitmap);
				} else {
					Log.e(TAG, "callback, bmp not match");
				}
			} else {
				Log.e(TAG, "callback, bmp null");
			}
		}
	};

}
