/*
 * Lists the new-issue booking offers for the current customer, fetched once with the JY0015
 * request, with no paging and no row clicks. onCreate binds the views, then initView attaches the
 * adapter and sends the request. successCallBack reads parallel JSON arrays, turns each index into
 * one map appended to items, and then shows either the list or the empty-state text. The adapter
 * formats the three amounts with StringUtils.priceContent, adds a set unit to the limit, and turns
 * the flag code into a display name through the LOTTERYTYPE data-dictionary lookup.
 */
package com.ixradex.stampstore.ui.user;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixradex.stampstore.AppManager;
import com.ixradex.stampstore.BaseActivity;
import com.ixradex.stampstore.R;
import com.ixradex.stampstore.StampApplication;
import com.ixradex.stampstore.request.TranNumber;
import com.ixradex.stampstore.request.busi.RequestParameter;
import com.ixradex.stampstore.request.busi.TranStampCall;
import com.ixradex.stampstore.request.packaging.BusinessMemberRequest;
import com.ixradex.stampstore.utils.mbutils.StringUtils;
import com.ixradex.stampstore.utils.ywutils.DataDictionaryUtil;
import com.ixradex.stampstore.view.MyListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NewPostalReservationActivity extends BaseActivity implements View.OnClickListener {
	/**
	 * Every value is stored as a string under the same key name as its JSON array, and getView
	 * reads those keys back with toString.
	 */
	private List<HashMap<String, Object>> items = new ArrayList<HashMap<String, Object>>();//新品预定集合
	private MyAdapter myAdapter;
	private MyListView mXListView;
	private TextView tv_refresh;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_newpostalreservation);

		findViewById();
		initView();

	}

	@Override
	protected void findViewById() {
		ImageView ivBack = (ImageView) this.findViewById(R.id.iv_public_left);
		ivBack.setImageResource(R.drawable.icon_public_back);
		TextView tvTitleTextView = (TextView) this.findViewById(R.id.tv_public_title);
		tvTitleTextView.setText(this.getString(R.string.npr_reserve_title_name));
		this.findViewById(R.id.tv_public_right).setVisibility(View.GONE);
		this.findViewById(R.id.iv_public_right).setVisibility(View.GONE);
					
		mXListView = (MyListView) findViewById(R.id.xlistview);
		tv_refresh = (TextView) this.findViewById(R.id.tv_refresh);
		// The back icon is the only view wired to onClick.
		ivBack.setOnClickListener(this);
		
		tv_refresh.setText(this.getString(R.string.xlistview_not_data_ydzglb));
	}

	@Override
	protected void initView() {
		myAdapter = new MyAdapter();
		mXListView.setAdapter(myAdapter);
		// The only request this screen sends.
		loadData();
	}

	@Override
	public void onClick(View v) {
		// The back tap is ignored while a request is running.
		if (!TranStampCall.isRunning()) {
			switch (v.getId()) {
			case R.id.iv_public_left:
				AppManager.getInstance().killActivity(this);
				break;
			default:
				break;
			}
		}
	}
	@Override
	public void successCallBack(final String requestCode, final String respond) {
		// Parsing and every view change run inside runOnUiThread.
		this.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				JSONObject returnBody = null;
				try {
					returnBody = new JSONObject(respond);
				} catch (JSONException e) {
					e.printStackTrace();
					// An unparseable response is dropped and the views are left as they are.
					return;
				}
				if (requestCode.equals(TranNumber.JY0015)) {
					// Index i across all the arrays forms one record, and recordNum sets how many
					// indexes are read.
					int recordNum = returnBody.optInt("recordNum");// 数量
					JSONArray bookType = returnBody.optJSONArray("bookType");// 书折类型
					JSONArray bookName = returnBody.optJSONArray("bookName");// 书折名称
					JSONArray bookAmount = returnBody.optJSONArray("bookAmount");// 预定价格
					JSONArray marginAmount = returnBody.optJSONArray("marginAmount");// 保证金
					JSONArray otherAmount = returnBody.optJSONArray("otherAmount");// 其他费用
					JSONArray limitNum = returnBody.optJSONArray("limitNum");// 上限
					JSONArray flag = returnBody.optJSONArray("flag");// 邮票类型
					List<HashMap<String, Object>> tmpItems = new ArrayList<HashMap<String, Object>>();
					for (int i = 0; i < recordNum; i++) {
						// The try sits inside the loop, so a get(i) that throws skips only that
						// record. For example, if recordNum is 3 but flag has two entries, records
						// 0 and 1 are added and record 2 is dropped.
						try {
							HashMap<String, Object> item = new HashMap<String, Object>();
							item.put("bookType", bookType.get(i).toString());
							item.put("bookName", bookName.get(i).toString());
							item.put("bookAmount", bookAmount.get(i).toString());
							item.put("marginAmount", marginAmount.get(i).toString());
							item.put("otherAmount", otherAmount.get(i).toString());
							item.put("limitNum", limitNum.get(i).toString());
							item.put("flag", flag.get(i).toString());
							tmpItems.add(item);
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
					// Since the request is sent once, items ends up holding just this response's
					// records.
					items.addAll(tmpItems);
					// If no record was built, the empty-state text replaces the list.
					if(items.isEmpty()){
						tv_refresh.setVisibility(View.VISIBLE);
						mXListView.setVisibility(View.GONE);
					}else{
						mXListView.setVisibility(View.VISIBLE);
						tv_refresh.setVisibility(View.GONE);
						myAdapter.notifyDataSetChanged();
					}
				}
			}
		});
	}
	@Override
	public void errorCallBack(final String requestCode,final String clickType) {
		this.runOnUiThread(new Runnable() {
			public void run() {
				if (requestCode.equals(TranNumber.JY0015)) {
					// A failure changes the views only when nothing has been loaded.
					if(items.isEmpty()){
						tv_refresh.setVisibility(View.VISIBLE);
						mXListView.setVisibility(View.GONE);
					}
				}
			}
		});
	}
	private void loadData() {
		// The request body is built from the customer number alone.
		LinkedHashMap<String, Object> body = BusinessMemberRequest.requestJY0015(StampApplication.appCstmMsg.cstmNo);
		RequestParameter rp = new RequestParameter();
		rp.mapBody = body;
		rp.mContext = this;
		rp.strFormName = TranNumber.JY0015;
		TranStampCall.callMsgReturn(rp, false);
	}

	private class MyAdapter extends BaseAdapter {
		/**
		 * Result of the most recent dictionary lookup, overwritten each time a row is bound.
		 */
		private List<Map<String, String>> lotterytype;

		@Override
		public int getCount() {
			return items.size();
		}

		@Override
		public HashMap<String, Object> getItem(int position) {
			return items.get(position);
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
				convertView = getLayoutInflater().inflate(R.layout.newpostalreservation_item, null);
				viewHolder.tv_bookName = (TextView) convertView.findViewById(R.id.tv_typeName);
				viewHolder.tv_bookAmount = (TextView) convertView.findViewById(R.id.tv_reserveMoney);
				viewHolder.tv_marginAmount = (TextView) convertView.findViewById(R.id.tv_ensureMoney);
				viewHolder.tv_otherAmount = (TextView) convertView.findViewById(R.id.tv_otherCost);
				viewHolder.tv_limitNum = (TextView) convertView.findViewById(R.id.tv_reserveUplimit);
				viewHolder.tv_flag = (TextView) convertView.findViewById(R.id.tv_lotteryType);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}
			HashMap<String, Object> item = getItem(position);
			if (item != null) {
				String bookName = item.get("bookName").toString();// 书折名称
				String bookAmount = item.get("bookAmount").toString();// 预定价格
				String marginAmount = item.get("marginAmount").toString();// 保证金
				String otherAmount = item.get("otherAmount").toString();// 其他费用
				String limitNum = item.get("limitNum").toString();// 上限
				String flag = item.get("flag").toString();// 邮票类型

				viewHolder.tv_bookName.setText(bookName);
				// The three amounts go through StringUtils.priceContent before display.
				viewHolder.tv_bookAmount.setText(StringUtils.priceContent(bookAmount));
				viewHolder.tv_marginAmount.setText(StringUtils.priceContent(marginAmount));
				viewHolder.tv_otherAmount.setText(StringUtils.priceContent(otherAmount));
				// The limit is shown with the 套 (set) unit appended.
				viewHolder.tv_limitNum.setText(limitNum + "套");
				// The flag code is looked up under LOTTERYTYPE each time a row is bound.
				lotterytype = DataDictionaryUtil.queryPM_ARRAYSERVICE(NewPostalReservationActivity.this, "LOTTERYTYPE", flag);
				// Only the first matching entry's SERVICENAME is shown; when there is no match,
				// the label is not set.
				if (!lotterytype.isEmpty()) {
					String lotterytypeText = lotterytype.get(0).get("SERVICENAME");
					viewHolder.tv_flag.setText(lotterytypeText);
				}
			}
			return convertView;
		}

		 class ViewHolder {
			TextView tv_bookName;
			TextView tv_bookAmount;
			TextView tv_marginAmount;
			TextView tv_otherAmount;
			TextView tv_limitNum;
			 TextView tv_flag;
		}
	}
}
