/*
 * Shows the signed-in customer's orders with order status "01" as a paged list of order numbers
 * and deal-status names. loadData builds a TranNumber.JY0040 query for the next page, and
 * successCallBack appends the returned rows to items and decides whether the footer may load more.
 * errorCallBack rolls pageCode back so the failed page is asked for again. The adapter reads items
 * and orderStatusList, and onRestart clears both items and pageCode to reload from page 1. A row
 * tap opens OrderDetailsActivity with that row's orderNo.
 */
package com.ixradex.stampstore.ui.user;

import android.os.Bundle;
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
import com.ixradex.stampstore.model.OrderQuery;
import com.ixradex.stampstore.request.TranNumber;
import com.ixradex.stampstore.request.busi.RequestParameter;
import com.ixradex.stampstore.request.busi.TranStampCall;
import com.ixradex.stampstore.request.packaging.BusinessOrderRequest;
import com.ixradex.stampstore.ui.order.OrderDetailsActivity;
import com.ixradex.stampstore.utils.mbutils.OpenActivity;
import com.ixradex.stampstore.utils.ywutils.DataDictionaryUtil;
import com.ixradex.stampstore.view.LoadingDialog;
import com.ixradex.stampstore.view.MyListView;
import com.ixradex.stampstore.view.PullToRefreshView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/** 摇号订单列表，分页查询订单并展示订单编号与付款状态
 */
public class YaoHaoActivity extends BaseActivity implements View.OnClickListener,PullToRefreshView.OnFooterRefreshListener, AdapterView.OnItemClickListener{
	private PullToRefreshView mPullToRefreshView;
	/**
	 * Page size sent with every request as pageNum.
	 */
	private static final int pageNum=10;
	/**
	 * Rows from all pages loaded so far, shared by the callbacks, the adapter and onItemClick.
	 */
	private List<HashMap<String, Object>> items = new ArrayList<HashMap<String,Object>>();
	private MyListView mXListView;
	private MyAdapter myAdapter;
	private TextView tv_refresh;
	/**
	 * Number of the page most recently requested; 0 before the first request, because loadData
	 * increments it before building the query.
	 */
	private int pageCode=0;
	//订单状态集合
	private List<Map<String, String>> orderStatusList;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.activity_mymessage);
		// Views must be bound before initView, which sets the adapter and listener on them.
		findViewById();
		initView();
	}

	
	@Override
	protected void findViewById() {
		ImageView ivBack = (ImageView) this.findViewById(R.id.iv_public_left);
		ivBack.setImageResource(R.drawable.icon_public_back);
		TextView tvTitleTextView = (TextView) this.findViewById(R.id.tv_public_title);
		tvTitleTextView.setText(getString(R.string.my_lottery_name));
		this.findViewById(R.id.tv_public_right).setVisibility(View.GONE);
		this.findViewById(R.id.iv_public_right).setVisibility(View.GONE);

		// These lookups use the Activity's findViewById(int), not the no-argument override they
		// sit in.
		mXListView = (MyListView) findViewById(R.id.xlistview);
		tv_refresh = (TextView) findViewById(R.id.tv_refresh);
		mPullToRefreshView = (PullToRefreshView) findViewById(R.id.main_pull_refresh_view);
		mXListView.setOnItemClickListener(YaoHaoActivity.this);
		
		this.findViewById(R.id.iv_public_right).setVisibility(View.GONE);
		this.findViewById(R.id.btn_confirm).setOnClickListener(this);
		ivBack.setOnClickListener(this);
		
		tv_refresh.setText(getString(R.string.xlistview_not_data_yhlb));
	}
	
	@Override
	protected void onRestart() {
		super.onRestart();
		// Resetting to 0 makes the following loadData ask for page 1 again.
		pageCode=0;
		items.clear();
		myAdapter.notifyDataSetChanged();
		// The listener is set again because successCallBack and errorCallBack can set it to null
		// once no more pages are expected.
		mPullToRefreshView.setOnFooterRefreshListener(this);
		loadData();
	}
	
	
	@Override
	protected void initView() {
		//获取集合中的数据
		orderStatusList = DataDictionaryUtil.queryPM_ARRAYSERVICE(this,"ORDERSTATUS");
		myAdapter = new MyAdapter();
		mXListView.setAdapter(myAdapter);
		
		mPullToRefreshView.setOnFooterRefreshListener(this);
		// Refresh and the footer stay off until the first response shows whether more pages exist.
		mPullToRefreshView.setEnablePullTorefresh(false);
		mPullToRefreshView.setEnablePullLoadMoreDataStatus(false);
		mPullToRefreshView.goneFooterView();
		
		loadData();
		
	}

	@Override
	public void onClick(View v) {
		// Clicks are ignored while TranStampCall.isRunning() returns true.
		if (TranStampCall.isRunning()) return;
		// Only the back icon has an action; a click on btn_confirm, also registered here, falls to
		// default.
		switch (v.getId()) {
		// 返回
		case R.id.iv_public_left:
			AppManager.getInstance().killActivity(YaoHaoActivity.this);
			break;
		default:
			break;
		}
	}

	@Override
	public void successCallBack(final String requestCode, final String respond) {
		// Views and items are only changed on the UI thread, where the adapter also reads items.
		runOnUiThread(new Runnable() {

			@Override
			public void run() {
				JSONObject returnBody = null;
				try {
					returnBody = new JSONObject(respond);
				} catch (JSONException e) {
					e.printStackTrace();
					// An unparsable response is dropped with no change to the list, pageCode or
					// the footer.
					return;
				}
				// JY0040
				if (requestCode.equals(TranNumber.JY0040)) {
					int totalNum = returnBody.optInt("totalNum");// 返回的查询结果总条目数
					int recordNum = returnBody.optInt("recordNum");// 查询结果条目数量
					
					JSONArray orderNos = returnBody.optJSONArray("orderNo");// 订单编号
					JSONArray busiNos = returnBody.optJSONArray("busiNo");// 预约业务编号
					JSONArray orderAmts = returnBody.optJSONArray("orderAmt");// 订单金额
					JSONArray bookDates = returnBody.optJSONArray("bookDate");// 预约日期
					JSONArray payStatuss = returnBody.optJSONArray("payStatus");// 付款状态
					JSONArray dealStatuss = returnBody.optJSONArray("dealStatus");// 交易状态
					JSONArray channelNos = returnBody.optJSONArray("channelNo");// 渠道号
					JSONArray isReplacings = returnBody.optJSONArray("isReplacing");// 是否需要找零
					JSONArray changeTypes = returnBody.optJSONArray("changeType");// 找零方式
					JSONArray changeAmounts = returnBody.optJSONArray("changeAmount");// 找零金额
					JSONArray changeStatuss = returnBody.optJSONArray("changeStatus");// 找零状态
					List<HashMap<String, Object>> tmpItems=new ArrayList<HashMap<String,Object>>();
					// Rows are rebuilt by index from parallel arrays, one per field; optString
					// gives an empty string for an index past an array's end.
					for (int i = 0; i < recordNum; i++) {
						HashMap<String, Object> item = new HashMap<String, Object>();
						item.put("orderNo", orderNos.optString(i));
						item.put("busiNo", busiNos.optString(i));
						item.put("orderAmt", orderAmts.optString(i));
						item.put("bookDate", bookDates.optString(i));
						item.put("payStatus", payStatuss.optString(i));
						item.put("dealStatus", dealStatuss.optString(i));
						item.put("channelNo", channelNos.optString(i));
						item.put("isReplacing", isReplacings.optString(i));
						item.put("changeType", changeTypes.optString(i));
						item.put("changeAmount", changeAmounts.optString(i));
						item.put("changeStatus", changeStatuss.optString(i));
						tmpItems.add(item);
					}
					items.addAll(tmpItems);
					// 判断list是否为空显示不同view
					if (items.isEmpty()) {
						tv_refresh.setVisibility(View.VISIBLE);
						mPullToRefreshView.setVisibility(View.GONE);
						return;
					}else{
						// Earlier pages had rows but this page returned none, so the "0041"
						// message is shown and further loading is turned off.
						if (recordNum == 0) {
							// 返回码0041，没有更多数据
							ErrorMsgChangeShow.showToastUniteTip(YaoHaoActivity.this, ErrorMsgChangeShow.getErrorMsg("0041", ""), "", "");
							mPullToRefreshView.setEnablePullLoadMoreDataStatus(false);
							mPullToRefreshView.setOnFooterRefreshListener(null);
							mPullToRefreshView.goneFooterView();
						} else {
							// With totalNum 25 and page size 10, pages 1 and 2 leave 10 and 20
							// rows, so the footer stays; page 3 adds 5, giving 25, and loading
							// stops.
							if (items.size() >= totalNum) {// 返回数量大于等于总条目数，停止上拉刷新并隐藏尾部
								mPullToRefreshView.setEnablePullLoadMoreDataStatus(false);
								mPullToRefreshView.setOnFooterRefreshListener(null);
								mPullToRefreshView.goneFooterView();
							} else {
								mPullToRefreshView.setEnablePullLoadMoreDataStatus(true);
								mPullToRefreshView.visibleFooterView();
							}
							mPullToRefreshView.setVisibility(View.VISIBLE);
							tv_refresh.setVisibility(View.GONE);
							myAdapter.notifyDataSetChanged();
						}
					}
					// Ends the footer's loading state for every JY0040 response except the
					// all-empty case, which returns above.
					stopFooterRefresh();
				}
			}
		});
	}

	@Override
	public void errorCallBack(final String requestCode, final String clickType) {
		LoadingDialog.hidePopupWindow(mHandler);
		runOnUiThread(new Runnable() {

			@Override
			public void run() {
				if (requestCode.equals(TranNumber.JY0040)) {
					stopFooterRefresh();
					// Because loadData increments first, stepping back makes the next footer pull
					// request the same page; a failed page 2 sets pageCode to 1 and the retry asks
					// for page 2 again.
					pageCode--;
					// 判断list是否为空显示不同view
					if (items.isEmpty()) {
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
		// The first call after creation or onRestart requests page 1.
		pageCode++;
		ArrayList<String> orderStatuss = new ArrayList<String>();
		// Only orders with status code "01" are queried; orderStatusNum below is the size of this
		// list, so it is "1".
		String statusCode = "01";
		orderStatuss.add(statusCode);
		OrderQuery orderQuery = new OrderQuery();
		orderQuery.cstmNo = StampApplication.appCstmMsg.cstmNo;//客户号
		orderQuery.orderNo = "";// 订单编号
		orderQuery.busiNo = "";// 预约业务编号
		orderQuery.orderStatusNum = String.valueOf(orderStatuss.size());// 订单状态数量
		orderQuery.orderStatuss = orderStatuss;// 订单状态集合
		orderQuery.startDate = "";// 查询开始日期
		orderQuery.endDate = "";// 查询结束日期
		orderQuery.payType = "";// 支付方式
		orderQuery.sortType = "2";//排序类型
		orderQuery.sortFieldID = "0";// 排序字段ID
		orderQuery.queryTypeFlag = "";
		orderQuery.fundFlag = "";
		orderQuery.pageCode = String.valueOf(pageCode); //页码
		orderQuery.pageNum = String.valueOf(pageNum);// 每页数量
		// 请求报文
		LinkedHashMap<String, Object> body = BusinessOrderRequest.requestJY0040(orderQuery);
		RequestParameter rp = new RequestParameter();
		rp.mapBody = body;
		rp.mContext = this;
		rp.strFormName = TranNumber.JY0040;
		// Both callbacks act only when requestCode equals TranNumber.JY0040, the form name set
		// here.
		TranStampCall.callMsgReturn(rp, false);
	}
	
	// 停止刷新
	private void stopFooterRefresh() {
		mPullToRefreshView.onFooterRefreshComplete();
	}
	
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
			// The position doubles as the id, since rows carry no numeric key.
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			ViewHolder viewHolder;
			// A recycled row reuses the ViewHolder stored in its tag, so views are looked up only
			// when a row is first inflated.
			if (convertView == null) {
				viewHolder = new ViewHolder();
				convertView = getLayoutInflater().inflate(R.layout.yaohao_item, null);
				viewHolder.tv_orderNo = (TextView) convertView.findViewById(R.id.tv_orderNo);// 订单编号
				viewHolder.tv_orderStatus = (TextView) convertView.findViewById(R.id.tv_status);// 订单状态
				convertView.setTag(viewHolder);

			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}

			HashMap<String, Object> item = getItem(position);
			if (item != null) {
				String orderNo =item.get("orderNo").toString();// 订单编号
				item.get("orderAmt").toString();
				item.get("bookDate").toString();
				// The status column shows dealStatus, not payStatus.
				String dealStatus =item.get("dealStatus").toString();// 交易状态（摇号订单以交易状态显示）
				viewHolder.tv_orderNo.setText(orderNo);// 订单编号
				//将状态码转换为状态名称
				for (int i = 0; i < orderStatusList.size(); i++) {
					Map<String, String> map = orderStatusList.get(i);
					String SERVICECODE = map.get("SERVICECODE");
					String SERVICENAME = map.get("SERVICENAME");
					if (SERVICECODE.equals(dealStatus)) {
						dealStatus=SERVICENAME;
					}
				}
				viewHolder.tv_orderStatus.setText(dealStatus);
			}

			return convertView;
		}
		class ViewHolder {
			public TextView tv_orderNo;
			public TextView tv_orderStatus;
		}
	}


	@Override
	public void onFooterRefresh(PullToRefreshView view) {
		// Each footer pull requests the page after pageCode.
		loadData();
	}


	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		if (TranStampCall.isRunning()) return;
		// The bounds check skips positions that are not in items, such as after items has been
		// cleared.
		if (items.size() > position) {
			HashMap<String, Object> item = items.get(position);
			Bundle bundle = new Bundle();
			bundle.putString("orderNo", item.get("orderNo").toString());
			// Only the order number is passed on, under the key "orderNo".
			OpenActivity.openActivity(YaoHaoActivity.this, OrderDetailsActivity.class,bundle);
			
		}
	}
}
