/*
 * Shows a paged list of the customer's messages, fetched with the JY0056 request ten at a time,
 * and opens a detail screen when a row is tapped. onCreate binds the views, then initView attaches
 * the adapter and sends the first request. Each footer pull calls loadData again, which advances
 * pageCode before sending. The two callbacks switch to the UI thread, append parsed records to the
 * shared items list and switch between the list and the empty-state text. An error rolls pageCode
 * back so the same page is requested again.
 */
package com.ixradex.stampstore.ui.user;

import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixradex.stampstore.AppManager;
import com.ixradex.stampstore.BaseActivity;
import com.ixradex.stampstore.R;
import com.ixradex.stampstore.StampApplication;
import com.ixradex.stampstore.global.erinfo.ErrorMsgChangeShow;
import com.ixradex.stampstore.request.TranNumber;
import com.ixradex.stampstore.request.busi.RequestParameter;
import com.ixradex.stampstore.request.busi.TranStampCall;
import com.ixradex.stampstore.request.packaging.BusinessMemberRequest;
import com.ixradex.stampstore.utils.mbutils.OpenActivity;
import com.ixradex.stampstore.view.LoadingDialog;
import com.ixradex.stampstore.view.MyListView;
import com.ixradex.stampstore.view.PullToRefreshView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MyMessageActivity extends BaseActivity implements View.OnClickListener,PullToRefreshView.OnFooterRefreshListener,AdapterView.OnItemClickListener {
	private PullToRefreshView mPullToRefreshView;
	private MyAdapter myAdapter;
	private MyListView mXListView;
	private TextView tv_refresh;
	/**
	 * Records accumulated across all pages. Each map holds "title", "message" and "date" strings,
	 * which the adapter and onItemClick read back with toString.
	 */
	private List<HashMap<String, Object>> items = new ArrayList<HashMap<String, Object>>();//消息集合
	/**
	 * Page size sent with every request.
	 */
	private static final int pageNum = 10;
	/**
	 * Last page number requested. It starts at 0, so the first loadData asks for page 1.
	 */
	private int pageCode = 0;//当前页码

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_mymessage);
		findViewById();
		initView();
		
	}
	@Override
	protected void findViewById() {
		ImageView ivBack = (ImageView) this.findViewById(R.id.iv_public_left);
		ivBack.setImageResource(R.drawable.icon_public_back);
		TextView tvTitleTextView = (TextView) this.findViewById(R.id.tv_public_title);
		tvTitleTextView.setText(this.getString(R.string.my_message_name));
		this.findViewById(R.id.tv_public_right).setVisibility(View.GONE);
		this.findViewById(R.id.iv_public_right).setVisibility(View.GONE);
		
		mXListView = (MyListView) findViewById(R.id.xlistview);
		tv_refresh = (TextView) this.findViewById(R.id.tv_refresh);
		mPullToRefreshView = (PullToRefreshView) findViewById(R.id.main_pull_refresh_view);
		
		mXListView.setOnItemClickListener(this);
		ivBack.setOnClickListener(this);
		
		// Text shown in place of the list while no message has been loaded.
		tv_refresh.setText(this.getString(R.string.xlistview_not_data_xxlb));
		
	}

	@Override
	protected void initView() {
		myAdapter = new MyAdapter();
		mXListView.setAdapter(myAdapter);
		mPullToRefreshView.setOnFooterRefreshListener(this);
		// Paging stays disabled and the footer hidden until a page with records arrives.
		mPullToRefreshView.setEnablePullTorefresh(false);
		mPullToRefreshView.setEnablePullLoadMoreDataStatus(false);
		mPullToRefreshView.goneFooterView();

		// First page request; its result arrives through successCallBack or errorCallBack.
		loadData();

	}
	@Override
	public void onClick(View v) {
		// Taps are ignored while a request is still running.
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
					// An unparseable response is dropped without touching the views or pageCode.
					return;
				}
				if (requestCode.equals(TranNumber.JY0056)) {
					// The loop is driven by recordNum rather than the array lengths. optString
					// returns an empty string for an index past the end of an array.
					int recordNum = returnBody.optInt("recordNum");// 数量
					JSONArray infoID = returnBody.optJSONArray("infoID");// 详情编号
					JSONArray infoTitles = returnBody.optJSONArray("infoTitle");// 标题
					JSONArray infoContents = returnBody.optJSONArray("infoContent");// 内容
					JSONArray gmtCreates = returnBody.optJSONArray("gmtCreate");// 时间
					List<HashMap<String, Object>> tmpItems = new ArrayList<HashMap<String, Object>>();
					for (int i = 0; i < recordNum; i++) {
						HashMap<String, Object> item = new HashMap<String, Object>();
						String infoTitle = infoTitles.optString(i);
						String infoContent = infoContents.optString(i);
						String gmtCreate = gmtCreates.optString(i);
						item.put("title", infoTitle);
						item.put("message", infoContent);
						item.put("date", gmtCreate);
						tmpItems.add(item);
					}
					 // Pages are appended, never replaced, so rows stay in request order.
					 items.addAll(tmpItems);
					// If items is still empty after appending, no page has ever returned records,
					// so the empty-state text replaces the list.
					if(items.isEmpty()){
						tv_refresh.setVisibility(View.VISIBLE);
						mPullToRefreshView.setVisibility(View.GONE);
					}else{
						// A later page with zero records ends paging: the toast is shown,
						// load-more is switched off and the footer listener is removed, so
						// onFooterRefresh no longer fires.
						if (recordNum == 0) {// 无数据的情况
							ErrorMsgChangeShow.showToastUniteTip(MyMessageActivity.this, ErrorMsgChangeShow.getErrorMsg("0041", ""), "", "");
							mPullToRefreshView.setEnablePullLoadMoreDataStatus(false);
							mPullToRefreshView.setOnFooterRefreshListener(null);
							mPullToRefreshView.goneFooterView();
						} else {
							mPullToRefreshView.setEnablePullLoadMoreDataStatus(true);
							mPullToRefreshView.visibleFooterView();
							mPullToRefreshView.setVisibility(View.VISIBLE);
							tv_refresh.setVisibility(View.GONE);
							myAdapter.notifyDataSetChanged();
						}
		            	// Ends the footer spinner and hides the loading dialog in both branches.
		            	stopFooterRefresh();
					}
					
				}
			}});
		}
	@Override
	public void errorCallBack(final String requestCode,final String clickType) {
		// The loading dialog is hidden before anything else is done.
		LoadingDialog.hidePopupWindow(mHandler);
		this.runOnUiThread(new Runnable() {
			public void run() {
				if (requestCode.equals(TranNumber.JY0056)) {
					MyMessageActivity.this.stopFooterRefresh();
					// Undoes the increment made in loadData. For example, if page 3 fails,
					// pageCode returns to 2 and the next pull asks for page 3 again.
					pageCode=pageCode-1;
					// Only when nothing has ever loaded is paging shut down and the empty state
					// shown; rows already loaded stay visible.
					if(items.isEmpty()){
						tv_refresh.setVisibility(View.VISIBLE);
						mPullToRefreshView.setVisibility(View.GONE);
						mPullToRefreshView.setEnablePullLoadMoreDataStatus(false);
						mPullToRefreshView.goneFooterView();
						mPullToRefreshView.setOnFooterRefreshListener(null);
					}
				}
			}
		});
	}
	private void loadData() {
		// Incremented before the request is sent; errorCallBack decrements it on failure.
		pageCode = pageCode + 1;
		LinkedHashMap<String, Object> body = BusinessMemberRequest.requestJY0056(StampApplication.appCstmMsg.cstmNo, "0", pageCode + "", pageNum + "");
		RequestParameter rp = new RequestParameter();
		rp.mapBody = body;
		rp.mContext = this;
		rp.strFormName = TranNumber.JY0056;
		// Both callbacks recognise the reply by comparing requestCode with TranNumber.JY0056.
		TranStampCall.callMsgReturn(rp, false);
	}
	private void stopFooterRefresh() {
		mPullToRefreshView.onFooterRefreshComplete();
		LoadingDialog.hidePopupWindow(mHandler);
	}
	@Override
	public void onFooterRefresh(PullToRefreshView view) {
		loadData();
	}
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,long id) {
		if (!TranStampCall.isRunning()) {
			// Positions beyond the end of items are ignored.
			if (items.size() > position) {
				HashMap<String, Object> item = items.get(position);
				// The keys match the ones MyMessageDetailsActivity reads from its extras.
				Bundle bundle = new Bundle();
				bundle.putString("title", item.get("title").toString());
				bundle.putString("date", item.get("date").toString());
				bundle.putString("message", item.get("message").toString());
				OpenActivity.openActivity(MyMessageActivity.this,MyMessageDetailsActivity.class, bundle);
			}

		}
	}
	/**
	 * Adapter that reads the activity's items list directly, so it shows whatever the callbacks
	 * have appended.
	 */
	private class MyAdapter extends BaseAdapter {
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
			// A row view is inflated and its TextViews are looked up once, then cached in its tag
			// for reuse.
			if (convertView == null) {
				viewHolder = new ViewHolder();
				convertView = getLayoutInflater().inflate(R.layout.message_item, null);
				viewHolder.tv_Title = (TextView) convertView.findViewById(R.id.tv_title);
				viewHolder.tv_Date = (TextView) convertView.findViewById(R.id.tv_date);
				viewHolder.tv_Message = (TextView) convertView.findViewById(R.id.tv_message);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}
			HashMap<String, Object> item = getItem(position);
			if (item != null) {
				String title = item.get("title").toString();
				String date = item.get("date").toString();
				String message = item.get("message").toString();
				viewHolder.tv_Title.setText(title);
				viewHolder.tv_Date.setText(date);
				// The message body is rendered as HTML; the title and date are set as plain text.
				viewHolder.tv_Message.setText(Html.fromHtml(message));
			}
			return convertView;
		}

		 class ViewHolder {
			TextView tv_Title;
			TextView tv_Date;
			TextView tv_Message;
		}
	}
}
