/*
 * Shows the signed-in customer's supplementary-payment orders in a paged list and lets the user
 * pay the eligible ones. initView and onRestart call loadData, which sends a JY0040 query through
 * TranStampCall. successCallBack and errorCallBack then run on the UI thread, appending to items
 * and refreshing MyAdapter, or rolling back the page counter. A row's pay button calls
 * createOrderNumber. A JY0039 response stores paySeq and starts an Alipay account check, whose
 * reply reaches mHandler as message 2 and starts the payment; the payment result comes back as
 * message 1. items, pageCode, paySeq and mPostionPay are shared by the callbacks, the adapter and
 * the handler.
 */
package com.ixradex.stampstore.ui.user;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.alipay.sdk.pay.AilPayUtils;
import com.alipay.sdk.pay.PayResult;
import com.chinapost.publiclibrary.ErrorMsg;
import com.ixradex.stampstore.AppManager;
import com.ixradex.stampstore.BaseActivity;
import com.ixradex.stampstore.R;
import com.ixradex.stampstore.StampApplication;
import com.ixradex.stampstore.global.erinfo.ErrorMsgChangeShow;
import com.ixradex.stampstore.model.OrderQuery;
import com.ixradex.stampstore.request.TranNumber;
import com.ixradex.stampstore.request.busi.JYCommonRequest;
import com.ixradex.stampstore.request.busi.RequestParameter;
import com.ixradex.stampstore.request.busi.TranStampCall;
import com.ixradex.stampstore.request.packaging.BusinessOrderRequest;
import com.ixradex.stampstore.ui.order.OrderDetailsActivity;
import com.ixradex.stampstore.ui.order.OrderPayActivity;
import com.ixradex.stampstore.utils.mbutils.OpenActivity;
import com.ixradex.stampstore.utils.mbutils.StringUtils;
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

/**
 * 补款订单
 */
public class ExchangeOrderActivity extends BaseActivity implements View.OnClickListener, PullToRefreshView.OnFooterRefreshListener, AdapterView.OnItemClickListener {

	private MyListView mXListView;
	/**
	 * Holds every page loaded so far in order, so adapter positions index straight into it; only
	 * onRestart clears it.
	 */
	private List<HashMap<String, Object>> items = new ArrayList<HashMap<String, Object>>();
	/**
	 * Raised before each request, so starting from 0 the first query asks for page 1;
	 * errorCallBack lowers it again so a retry asks for the same page.
	 */
	private int pageCode = 0;// 页码
	/**
	 * Page size sent with every JY0040 query.
	 */
	private static final int pageNum = 10;// 每页显示的数目
	private TextView tv_refresh;// 无数据显示的页面
	private PullToRefreshView mPullToRefreshView;
	/**
	 * Always 1 in practice, because createOrderNumber builds a one-element list for each pay tap.
	 */
	private int orderNoNum;// 订单号数目
	private ArrayList<String> orderNoList;// 订单id
	// 支付方式
	private String payMode;
	// 支付类型
	private String payType;
	
	/**
	 * Set from the JY0039 response and passed to aliPayRequest once the account check reports
	 * true.
	 */
	private String paySeq;
	private ArrayList<String> payTypes;// 支付类型
	private MyAdapter myAdapter;
	/**
	 * Adapter position of the last pay tap, with -1 meaning none yet; used to restore that row's
	 * button on error and to pick its busiNo on success.
	 */
	private int mPostionPay = -1;
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_morelist);
		// Runs before initView, which uses the list and pull view bound here.
		findViewById();
		initView();
	}
	
	@Override
	protected void onRestart() {
		super.onRestart();
		// Resets to 0 and clears the rows so the reload asks for page 1 again instead of appending
		// duplicates after returning from another screen.
		pageCode = 0;
		items.clear();
		// Notifies before the reload so the list does not keep drawing rows that items no longer
		// holds.
		myAdapter.notifyDataSetChanged();
		loadData();
	}

	/**
	 * Binds the shared header and list views, sets the title and empty-list text, and hides both
	 * right-hand header controls.
	 */
	protected void findViewById() {
		ImageView ivBack = (ImageView) findViewById(R.id.iv_public_left);
		ivBack.setImageResource(R.drawable.icon_public_back);
		TextView tvTitleTextView = (TextView) findViewById(R.id.tv_public_title);
		tvTitleTextView.setText(getString(R.string.my_back_filling_money_name));
		findViewById(R.id.tv_public_right).setVisibility(View.GONE);
		findViewById(R.id.iv_public_right).setVisibility(View.GONE);
		mXListView = (MyListView) findViewById(R.id.xlistview);
		tv_refresh = (TextView) findViewById(R.id.tv_refresh);
		mXListView.setOnItemClickListener(this);
		mPullToRefreshView = (PullToRefreshView) findViewById(R.id.main_pull_refresh_view);
		findViewById(R.id.iv_public_right).setVisibility(View.GONE);
		findViewById(R.id.btn_confirm).setOnClickListener(this);
		ivBack.setOnClickListener(this);
		tv_refresh.setText(getString(R.string.xlistview_not_data_tbklb));
		
		
		
	}
	/**
	 * 修复状态数据
	 */
	private List<Map<String, String>> repairStatuslist;  //修复状态集合

	/**
	 * Loads the repair-status dictionary once, for getView to turn a changeStatus code into a
	 * label.
	 */
	protected void initView() {
		repairStatuslist = DataDictionaryUtil.queryPM_ARRAYSERVICE(this, "REPAIRSTATUS");
		myAdapter = new MyAdapter();
		mXListView.setAdapter(myAdapter);
		mPullToRefreshView.setOnFooterRefreshListener(this);
		// Pull-down refresh is disabled and the footer stays hidden until the first JY0040
		// response shows whether more pages exist.
		mPullToRefreshView.setEnablePullTorefresh(false);
		mPullToRefreshView.setEnablePullLoadMoreDataStatus(false);
		mPullToRefreshView.goneFooterView();
		loadData();
	}

	@Override
	public void onClick(View v) {
		// 正在处理通讯结束前，不响应客户点击
		if (TranStampCall.isRunning())
			return;
		// Only the back icon is handled; btn_confirm, which also routes here, falls to default and
		// does nothing.
		switch (v.getId()) {
		// 返回就退出当前Activity
		case R.id.iv_public_left:  
			AppManager.getInstance().killActivity(this);
			break;
		default:
			break;
		}
	}
	
	/**
	 * 创建订单请求
	 */
	private void createOrderNumber(String orderNo){
		// Wraps the tapped order in a fresh one-element list for the create-order request.
		orderNoList = new ArrayList<String>();
		orderNoList.add(orderNo);
		orderNoNum = orderNoList.size();
		payMode = "02";// 支付方式：支付宝钱包
		payType = "61";// 61补款
		JYCommonRequest.createOrderNumber(this, payType, payMode,orderNoNum,orderNoList);// 创建订单
	}

	@Override
	public void successCallBack(String requestCode, String respond) {
		// The JSON is parsed and the views are changed inside runOnUiThread; if the text is not
		// valid JSON, the method returns without touching the list or the footer.
		runOnUiThread(new Runnable(){
			public void run(){
				JSONObject job = null;
				try {
					job = new JSONObject(respond);
				} catch (JSONException e) {
					e.printStackTrace();
					return;
				}
				// The response holds parallel arrays that are read by index i: recordNum is the
				// row count of this page and totalNum is the count across all pages.
				if (requestCode.equals(TranNumber.JY0040)) {
					int totalNum = job.optInt("totalNum");
					int recordNum = job.optInt("recordNum");
					JSONArray orderNo = job.optJSONArray("orderNo");
					JSONArray busiNo = job.optJSONArray("busiNo");	
					JSONArray orderAmt = job.optJSONArray("orderAmt");
					JSONArray bookDate = job.optJSONArray("bookDate");
					JSONArray payStatus = job.optJSONArray("payStatus");						//支付状态
					JSONArray dealStatus = job.optJSONArray("dealStatus");	
					JSONArray channelNo = job.optJSONArray("channelNo");
					JSONArray isReplacing = job.optJSONArray("isReplacing");
					JSONArray changeType = job.optJSONArray("changeType");	
					JSONArray changeAmount = job.optJSONArray("changeAmount");
					JSONArray changeStatus = job.optJSONArray("changeStatus");	
					List<HashMap<String, Object>> tmpItems = new ArrayList<HashMap<String, Object>>();
					// Each optString(i) gives an empty string when the index is past the end of
					// that array.
					for (int i = 0; i < recordNum; i++) {
						HashMap<String, Object> item = new HashMap<String, Object>();
						item.put("orderNo", orderNo.optString(i));
						item.put("busiNo", busiNo.optString(i));
						item.put("orderAmt", orderAmt.optString(i));
						item.put("bookDate", bookDate.optString(i));
						item.put("payStatus", payStatus.optString(i));
						item.put("dealStatus", dealStatus.optString(i));
						item.put("channelNo", channelNo.optString(i));
						item.put("isReplacing", isReplacing.optString(i));
						item.put("changeType", changeType.optString(i));
						item.put("changeAmount", changeAmount.optString(i));
						item.put("changeStatus", changeStatus.optString(i));
						tmpItems.add(item);
					}
					items.addAll(tmpItems);
					// Checked after appending, so this branch only fires when no page has produced
					// a row. It returns before stopFooterRefresh.
					if (items.isEmpty()) {
						tv_refresh.setVisibility(View.VISIBLE);
						mPullToRefreshView.setVisibility(View.GONE);
						LoadingDialog.hidePopupWindow(mHandler);
						return;
					} else if(recordNum==0){
						ErrorMsg errorMsg = ErrorMsgChangeShow.getErrorMsg("0041", "");
						ErrorMsgChangeShow.showToastUniteTip(ExchangeOrderActivity.this, errorMsg, "", "");
						mPullToRefreshView.setEnablePullLoadMoreDataStatus(false);
						mPullToRefreshView.setOnFooterRefreshListener(null);
						mPullToRefreshView.goneFooterView();
					}else {
						// For example, with totalNum 23 and pages of 10, 10 and 3 rows, items
						// reaches 20 after page 2, so the footer stays. After page 3 it reaches 23
						// and loading more is turned off.
						if (items.size() >= totalNum) {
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
					stopFooterRefresh();
				}else if(requestCode.equals(TranNumber.JY0039)){
					// Starts the account check; its answer arrives later as message 2 on mHandler,
					// which needs paySeq, set just below.
					AilPayUtils.checkAliPayAccount(ExchangeOrderActivity.this,mHandler);
					job.optString("payAmt");
					paySeq = job.optString("paySeq");
					LoadingDialog.hidePopupWindow(mHandler);
				}
			}
		});
		
	}

	@Override
	public void errorCallBack(final String requestCode, final String clickType) {
		// Hides the loading dialog right away, before the UI-thread work is posted.
		LoadingDialog.hidePopupWindow(mHandler);
		runOnUiThread(new Runnable() {
			public void run() {
				if (requestCode.equals(TranNumber.JY0040)) {
					stopFooterRefresh();
					// Undoes the increment made by loadData so the next footer pull asks for the
					// failed page again.
					pageCode--;
					if (items.isEmpty()) {
						tv_refresh.setVisibility(View.VISIBLE);
						mPullToRefreshView.setVisibility(View.GONE);
						mPullToRefreshView.setEnablePullLoadMoreDataStatus(false);
						mPullToRefreshView.goneFooterView();
						mPullToRefreshView.setOnFooterRefreshListener(null);
					}
				}else if(requestCode.equals(TranNumber.JY0039)){
					// getChildAt counts the rows currently attached to the list, so mPostionPay is
					// used here as a child index and checked against getChildCount before use.
					if(mPostionPay>-1&&mXListView.getChildCount()>mPostionPay){
						View view = mXListView.getChildAt(mPostionPay);
						MyAdapter.ExchangeViewHolder viewHolder = (MyAdapter.ExchangeViewHolder) view.getTag();
						viewHolder.tv_go_pay.setBackgroundResource(R.drawable.login_next_btn);
						viewHolder.tv_go_pay.setEnabled(true);
					}
				}
			}
		});

	}

	/**
	 * Builds a JY0040 query for the current customer with empty number, date and status filters,
	 * sortType "2", sortFieldID "0" and fundFlag "0", paged by pageCode and pageNum.
	 */
	private void loadData() {
		pageCode++;
		ArrayList<String> orderStatuss = new ArrayList<String>();
		OrderQuery orderQuery = new OrderQuery();
		orderQuery.cstmNo = StampApplication.appCstmMsg.cstmNo;
		orderQuery.orderNo = "";
		orderQuery.busiNo = "";
		orderQuery.orderStatusNum = String.valueOf(orderStatuss.size());
		orderQuery.orderStatuss = orderStatuss;
		orderQuery.startDate = "";
		orderQuery.endDate = "";
		orderQuery.payType = "";	
		orderQuery.sortType = "2";
		orderQuery.sortFieldID = "0";
		orderQuery.queryTypeFlag = "";
		orderQuery.fundFlag = "0";
		orderQuery.pageCode = String.valueOf(pageCode);
		orderQuery.pageNum = String.valueOf(pageNum);
		LinkedHashMap<String, Object> body = BusinessOrderRequest.requestJY0040(orderQuery);
		RequestParameter rp = new RequestParameter();
		rp.mapBody = body;
		rp.mContext = this;
		rp.strFormName = TranNumber.JY0040;
		TranStampCall.callMsgReturn(rp, false);
		// Registers the footer listener again, because the last-page branches in successCallBack
		// set it to null.
		mPullToRefreshView.setOnFooterRefreshListener(this);
	}

	private void stopFooterRefresh() {
		// Ends the footer's loading animation; both callbacks call this once a JY0040 request
		// finishes.
		mPullToRefreshView.onFooterRefreshComplete();

	}

	/**
	 * 加载更多
	 */
	public void onFooterRefresh(PullToRefreshView view) {
		loadData();
	}

	/**
	 * Ignored while a request is in flight; otherwise opens the order details screen with the
	 * row's orderNo.
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		if (!TranStampCall.isRunning()) {
			HashMap<String, Object> item = items.get(position);
			Bundle bundle = new Bundle();
			bundle.putString("orderNo", item.get("orderNo").toString());
			OpenActivity.openActivity(this, OrderDetailsActivity.class, bundle);
		}
	}

	
	
	/**
	 * Adapter over the shared items list; getItemId simply returns the position.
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
		public View getView(final int position, View convertView, ViewGroup parent) {
			ExchangeViewHolder viewHolder;
			// Inflates a row only when no recycled view is given, storing the holder in the tag
			// for reuse and for the handler's button restore.
			if (convertView == null) {
				viewHolder = new ExchangeViewHolder();
				convertView = getLayoutInflater().inflate(R.layout.exchangeorder_item, null);
				viewHolder.tv_supplementMoneyTitle = (TextView) convertView.findViewById(R.id.tv_supplementMoneyTitle);
				viewHolder.tv_supplementMoney  = (TextView) convertView.findViewById(R.id.tv_supplementMoney);
				viewHolder.tv_orderNo = (TextView) convertView.findViewById(R.id.tv_orderNo);
				viewHolder.tv_money = (TextView) convertView.findViewById(R.id.tv_money);
				viewHolder.tv_orderStatus = (TextView) convertView.findViewById(R.id.tv_orderStatus);
				viewHolder.tv_go_pay = (TextView) convertView.findViewById(R.id.tv_go_pay);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ExchangeViewHolder) convertView.getTag();
			}
			final HashMap<String, Object> item = getItem(position);
			// Hidden on every bind because a recycled row may still show the button from a payable
			// order.
			viewHolder.tv_go_pay.setVisibility(View.INVISIBLE);
			if (null != item) {
				final String orderNo = item.get("orderNo").toString();  //订单号
				String changeType = item.get("changeType").toString();  //补款类型
				String changeAmount = item.get("changeAmount").toString();  //补款金额
				String changeStatus = item.get("changeStatus").toString();  //状态
				String orderAmt = item.get("orderAmt").toString();  //总金额
				
				// Looks up the FUNDFLAG dictionary entry for this changeType; with no match, the
				// title text is left as it is.
				List<Map<String, String>> fundflagList = DataDictionaryUtil.queryPM_ARRAYSERVICE(ExchangeOrderActivity.this, "FUNDFLAG", changeType);
				if (fundflagList.size()>0) {
					String changeTypeText = fundflagList.get(0).get("SERVICENAME");
					viewHolder.tv_supplementMoneyTitle.setText(changeTypeText);
				}
				
				viewHolder.tv_supplementMoney.setText(StringUtils.priceContent(changeAmount));
				viewHolder.tv_orderNo.setText(orderNo);
				viewHolder.tv_money.setText(StringUtils.priceContent(orderAmt));
				
				// Scans the whole repair-status list; if more than one code matches, the last one
				// wins.
				for (int i = 0; i < repairStatuslist.size(); i++) {
					Map<String, String> map = repairStatuslist.get(i);
					String SERVICECODE = map.get("SERVICECODE");
					String SERVICENAME = map.get("SERVICENAME");
					if (SERVICECODE.equals(changeStatus)) {
						viewHolder.tv_orderStatus.setText(SERVICENAME);
					}
				}
				
				// Only rows with changeStatus "01" and changeType "2" get a pay button; a row with
				// "01" and "1" keeps it hidden.
				if (changeStatus.equals("01")&&changeType.equals("2")) {
					viewHolder.tv_go_pay.setVisibility(View.VISIBLE);
					final TextView tv_payOrder = viewHolder.tv_go_pay;
					viewHolder.tv_go_pay.setOnClickListener(new View.OnClickListener(){
						@Override
						public void onClick(View v) {
							if (!TranStampCall.isRunning()) {
								// Records the row and disables its button until errorCallBack or a
								// failed payment result enables it again.
								mPostionPay = position;
								tv_payOrder.setBackgroundResource(R.drawable.btnborder_style_normal);
								tv_payOrder.setEnabled(false);
								createOrderNumber(orderNo);
							}
						}
					});
				}
			}

			return convertView;
		}
		public class ExchangeViewHolder {
			public TextView tv_supplementMoneyTitle;
			public TextView tv_supplementMoney;
			public TextView tv_orderNo;
			public TextView tv_money;
			public TextView tv_orderStatus;
			public TextView tv_go_pay;
		}
	}

	
    /**
     * Receives two kinds of message: 1 carries the payment SDK's result string and 2 carries a
     * Boolean from the account check.
     */
    private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:// 支付宝支付结果
				PayResult payResult = new PayResult((String) msg.obj);
				payResult.getResult();
				
				String resultStatus = payResult.getResultStatus();
				// The paid amount shown in the success text is taken from the result's total_fee
				// parameter.
				String total_fee=payResult.parseResultParam("total_fee");
				// 判断resultStatus 为“9000”则代表支付成功
				if (TextUtils.equals(resultStatus, "9000")) {
					
					//支付成功，跳转到支付成功界面
					String respond = getString(R.string.order_paysuccesshint_name)+StringUtils.priceContent(total_fee);
					Bundle pBundle = new Bundle();
					pBundle.putString("respond", respond);
					// Uses mPostionPay to find the paid order's busiNo, which is passed on to the
					// result screen before this activity is closed.
					pBundle.putString("mBusiNo", (String) items.get(mPostionPay).get("busiNo"));
					openActivity(OrderPayActivity.class, pBundle);
					AppManager.getInstance().killActivity(ExchangeOrderActivity.this);
				} else {
					// 支付未成功，恢复支付按钮
					for (int i = 0; i < mXListView.getChildCount(); i++) {
						View view = mXListView.getChildAt(i);
						if(view.getTag()!=null){
							MyAdapter.ExchangeViewHolder viewHolder = (MyAdapter.ExchangeViewHolder) view.getTag();
							viewHolder.tv_go_pay.setBackgroundResource(R.drawable.btnborder_style_select);
							viewHolder.tv_go_pay.setEnabled(true);
						}
					}
					ErrorMsg errorMsg =ErrorMsgChangeShow.getErrorMsg(resultStatus, "");
					ErrorMsgChangeShow.showToastUniteTip(ExchangeOrderActivity.this, errorMsg, "", "");
				}
				break;
			case 2: // 检查有无支付宝账号返回
				// Unboxes the Boolean sent with message 2.
				boolean isPay = (boolean) msg.obj;
				if (isPay) {// 有支付宝账号
					AilPayUtils.aliPayRequest(paySeq, ExchangeOrderActivity.this, mHandler);
					LoadingDialog.hidePopupWindow(mHandler);
					
				} else {// 无支付宝账号
					// With no account, the user gets a toast and the tapped button stays disabled.
					ErrorMsg errorMsg =ErrorMsgChangeShow.getErrorMsg("0066", "");
					ErrorMsgChangeShow.showToastUniteTip(ExchangeOrderActivity.this, errorMsg, "", "0066");
				}
				break;
			}

		};
	};
}
