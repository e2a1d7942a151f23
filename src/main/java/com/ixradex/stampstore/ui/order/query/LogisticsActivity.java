/*
 * Shows an order number and that order's logistics entries, both taken from the intent extras that
 * started the activity. onCreate sets the layout and then calls the no-argument findViewById,
 * which fills the header, reads the extras and attaches the list adapter. The adapter reads the
 * shared logisticsList field and draws each entry's address and time, with the first entry
 * highlighted. Tapping the back icon closes the screen.
 */
package com.ixradex.stampstore.ui.order.query;

import android.annotation.TargetApi;
import android.app.Activity;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.ixradex.stampstore.R;

import java.util.ArrayList;
import java.util.HashMap;

@TargetApi(Build.VERSION_CODES.HONEYCOMB_MR1)
public class LogisticsActivity extends Activity implements OnClickListener {

	private TextView tv_ordernumber;
	private TextView tv_logistcsstatus;

	/**
	 * One map per logistics entry, read from the "logisticsList" extra; the adapter reads only the
	 * "acceptAddr" and "acceptTime" keys for display.
	 */
	private ArrayList<HashMap<String, String>> logisticsList;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_logistics);
		findViewById();
	}

	/**
	 * Overloads Activity.findViewById(int) under the same name, so it must run after
	 * setContentView or every lookup returns null.
	 */
	protected void findViewById() {

		ImageView ivBack = (ImageView) findViewById(R.id.iv_public_left);
		ivBack.setImageResource(R.drawable.icon_public_back);
		TextView tvTitleTextView = (TextView) findViewById(R.id.tv_public_title);
		tvTitleTextView.setText(getString(R.string.order_order_follow));

		findViewById(R.id.tv_public_right).setVisibility(View.GONE);
		findViewById(R.id.iv_public_right).setVisibility(View.GONE);

		tv_ordernumber = (TextView) findViewById(R.id.tv_ordernumber);
		tv_logistcsstatus = (TextView) findViewById(R.id.tv_logistcsstatus);
		
		//获取传过来的数据
		Bundle extras = getIntent().getExtras();
		// The two-argument getString returns "" when the key is missing, so the order number field
		// is blank rather than null.
		tv_ordernumber.setText(extras.getString("orderNumber", ""));

		ivBack.setOnClickListener(this);

		ListView listView = (ListView) findViewById(R.id.xlistview);

		// Unchecked cast of the serialized extra; the adapter's getCount reads this list, so it
		// has to be set before the list asks for rows.
		logisticsList = (ArrayList<HashMap<String, String>>) extras.get("logisticsList");

		MyAdapter adapter = new MyAdapter();
		listView.setAdapter(adapter);
	}

	@Override
	public void onClick(View v) {

		switch (v.getId()) {
		case R.id.iv_public_left:
			finish();
			break;

		default:
			break;
		}
	}

	private class MyAdapter extends BaseAdapter {
		/**
		 * Both colors are resolved once, when the adapter is built, instead of on every row bind.
		 */
		int normalColor = LogisticsActivity.this.getResources().getColor(R.color.item_bgColor6);
		int selectColor = LogisticsActivity.this.getResources().getColor(R.color.green_item_bg);
		@Override
		public int getCount() {
			return logisticsList.size();
		}

		@Override
		public HashMap<String, String> getItem(int position) {
			return logisticsList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder viewHolder;
			if (convertView == null) {
				viewHolder = new ViewHolder();
				convertView = getLayoutInflater().inflate(R.layout.logistics_item, null);
				viewHolder.tv_location = (TextView) convertView.findViewById(R.id.tv_location);
				viewHolder.tv_date = (TextView) convertView.findViewById(R.id.tv_date);
				viewHolder.iv_ogistics = (ImageView) convertView.findViewById(R.id.iv_ogistics);
				viewHolder.iv_ogistics_point = (ImageView) convertView.findViewById(R.id.iv_ogistics_point);

				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}

			// Colors and the point icon are reset on every bind because convertView is recycled;
			// without this a reused row that once showed position 0 would stay highlighted.
			HashMap<String, String> item = getItem(position);
			viewHolder.tv_location.setTextColor(normalColor);
			viewHolder.tv_date.setTextColor(normalColor);
			viewHolder.iv_ogistics_point.setVisibility(View.GONE);
			if (item != null) {
				String source = item.get("source");
				String acceptTime = item.get("acceptTime");
				String acceptAddr = item.get("acceptAddr");
				String remark = item.get("remark");
				viewHolder.tv_location.setText(acceptAddr);
				viewHolder.tv_date.setText(acceptTime);
				// Only the row at position 0 gets the highlight color and the visible point icon,
				// so exactly one row is marked.
				if(position == 0){
					viewHolder.tv_location.setTextColor(selectColor);
					viewHolder.tv_date.setTextColor(selectColor);
					viewHolder.iv_ogistics_point.setVisibility(View.VISIBLE);
				}
			}
			return convertView;
		}

		/**
		 * Holds the row's child views in the row tag, so recycled rows skip the findViewById
		 * lookups.
		 */
		class ViewHolder {

			public ImageView iv_ogistics_point;

			public ImageView iv_ogistics;

			public TextView tv_location;

			public TextView tv_date;

		}
	}

}
