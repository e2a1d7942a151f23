/*
 * Shows the orders just created from the JSON in the "respond" extra, lets the user start online
 * payment for them, and fills a recommendation area. initView parses that JSON into orderLists and
 * orderNoList; the inner adapter renders orderLists, and orderNoList goes with the pay request.
 * The pay button calls createOrderNumber. On a JY0039 success, paySeq is stored and the account
 * check runs with mHandler. mHandler then either starts payment with paySeq or shows an error, and
 * on a "9000" result opens OrderPayActivity and closes this screen. Leaving by back, home or
 * destroy sets the same two static flags.
 */
package com.ixradex.stampstore.ui.order;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alipay.sdk.pay.AilPayUtils;
import com.alipay.sdk.pay.PayResult;
import com.chinapost.publiclibrary.ErrorMsg;
import com.ixradex.stampstore.AppManager;
import com.ixradex.stampstore.BaseActivity;
import com.ixradex.stampstore.R;
import com.ixradex.stampstore.global.erinfo.ErrorMsgChangeShow;
import com.ixradex.stampstore.request.TranNumber;
import com.ixradex.stampstore.request.busi.JYCommonRequest;
import com.ixradex.stampstore.request.busi.TranStampCall;
import com.ixradex.stampstore.ui.MainActivity;
import com.ixradex.stampstore.ui.busi.BusinessDetailsActivity;
import com.ixradex.stampstore.ui.order.query.OrderListSearchActivity;
import com.ixradex.stampstore.utils.mbutils.OpenActivity;
import com.ixradex.stampstore.utils.mbutils.StringUtils;
import com.ixradex.stampstore.view.LoadingDialog;
import com.ixradex.stampstore.view.MyListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OrderCreateActivity extends BaseActivity implements View.OnClickListener {

	private MyListView mXListView;
	private MyAdapter myAdapter;
	private LinearLayout ll_you_like_layout, ll_pay_success, ll_yaohao;
	private Button btn_go_pay;
	/**
	 * One map per order, filled only by initView and read by MyAdapter, so the list shows exactly
	 * as many rows as the loop added.
	 */
	private List<HashMap<String, Object>> orderLists = new ArrayList<HashMap<String, Object>>();
	/**
	 * Running total of the per-order amounts, for example 12.5 and 3.0 giving 15.5. org.json
	 * optDouble returns NaN for a missing entry, and NaN makes the whole sum NaN.
	 */
	private double sumOrderTotalAmount = 0;
	/**
	 * Empty until a JY0039 reply arrives. mHandler's what-2 branch hands it to aliPayRequest.
	 */
	private String paySeq;
	/**
	 * Loop bound for reading the parallel JSON arrays, and also the count sent with the pay
	 * request.
	 */
	private int orderNoNum;
	private String payMode, payType;
	private String mBusiNo;
	/**
	 * Order numbers in the same sequence as orderLists. The pay request receives this list
	 * together with orderNoNum.
	 */
	private ArrayList<String> orderNoList;
	private ArrayList<String> payTypes;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_order_create);
		findViewById();
		initView();
		// Runs after initView, so the order rows are already bound when the recommendation request
		// goes out; its reply is handled as JY0027 in successCallBack.
		busiLikeDetails();
	}

	protected void findViewById() {
		TextView tvTitleTextView = (TextView) findViewById(R.id.tv_public_title);
		tvTitleTextView.setText(getString(R.string.order_ordedr_create_name));
		mXListView = (MyListView) findViewById(R.id.xlistview);
		ll_you_like_layout = (LinearLayout) findViewById(R.id.ll_you_like_layout);
		ll_pay_success = (LinearLayout) findViewById(R.id.ll_pay_success);
		ll_yaohao = (LinearLayout) findViewById(R.id.ll_yaohao);
		btn_go_pay = (Button) findViewById(R.id.btn_go_pay);
		btn_go_pay.setOnClickListener(this);
		findViewById(R.id.btn_see_order).setOnClickListener(this);
		findViewById(R.id.btn_back_home_goshopping).setOnClickListener(this);
		findViewById(R.id.rl_backpage).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				backHomePage();
			}
		});
		btn_go_pay.setVisibility(View.VISIBLE);
	}

	/**
	 * Shared exit path for the title-bar back area, the back key and the home button. It closes
	 * this screen through AppManager, switches MainActivity to its first tab and raises the two
	 * static flags.
	 */
	private void backHomePage() {
		AppManager.getInstance().retainActivity();
		AppManager.getInstance().killActivity(this);
		MainActivity.mainActivity.selectTab(0);
		BusinessDetailsActivity.isSuceess0032 = true;
		MainActivity.mainActivity.isCreateOrderSuccess = true;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the back key triggers the home-return steps, and the event is still passed to the
		// superclass afterwards.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			backHomePage();
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Runs on every destruction, so the flags are also raised when this screen closes after a
		// successful payment or through "see order".
		BusinessDetailsActivity.isSuceess0032 = true;
		MainActivity.mainActivity.isCreateOrderSuccess = true;
	}

	@SuppressWarnings("static-access")
	protected void initView() {
		Bundle extras = getIntent().getExtras();
		String respond = extras.getString("respond");
		mBusiNo = extras.getString("mBusiNo");
		JSONObject returnBody = null;
		try {
			returnBody = new JSONObject(respond);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// optInt yields 0 when the key is absent. The loop then adds nothing, the list stays empty
		// and ll_yaohao is the panel shown.
		orderNoNum = returnBody.optInt("orderNoNum");
		JSONArray orderNos = returnBody.optJSONArray("orderNo");
		JSONArray perOrderIds = returnBody.optJSONArray("perOrderId");
		JSONArray orderTotalAmounts = returnBody.optJSONArray("orderTotalAmount");
		JSONArray freights = returnBody.optJSONArray("freight");
		JSONArray orderStatuss = returnBody.optJSONArray("orderStatus");
		orderNoList = new ArrayList<String>();
		boolean isPay = false;
		// Each array is read at the same index i, so entry i of orderNo, perOrderId,
		// orderTotalAmount, freight and orderStatus together describe one order. Indexes past an
		// array's end give "" from optString.
		for (int i = 0; i < orderNoNum; i++) {
			double orderTotalAmount = orderTotalAmounts.optDouble(i);
			sumOrderTotalAmount += orderTotalAmount;
			HashMap<String, Object> item = new HashMap<String, Object>();
			orderNoList.add(orderNos.optString(i));
			item.put("orderNo", orderNos.optString(i));
			item.put("perOrderId", perOrderIds.optString(i));
			item.put("orderTotalAmount", orderTotalAmounts.optString(i));
			item.put("freight", freights.optString(i));
			String orderStatus = orderStatuss.optString(i);
			// A single "02" row is enough to switch the layout to the ll_pay_success panel for the
			// whole screen.
			if (orderStatus.equals("02")) {
				isPay = true;
			}
			item.put("orderStatus", orderStatus);
			orderLists.add(item);
		}

		if (isPay) {
			ll_pay_success.setVisibility(OrderCreateActivity.this.ll_pay_success.VISIBLE);
			ll_yaohao.setVisibility(OrderCreateActivity.this.ll_yaohao.GONE);
		} else {
			ll_pay_success.setVisibility(OrderCreateActivity.this.ll_pay_success.GONE);
			ll_yaohao.setVisibility(OrderCreateActivity.this.ll_yaohao.VISIBLE);
		}

		myAdapter = new MyAdapter();
		mXListView.setAdapter(myAdapter);
	}

	@Override
	public void onClick(View v) {
		// Clicks are ignored entirely while TranStampCall reports a running request.
		if (!TranStampCall.isRunning()) {
			Bundle pBundle = null;
			switch (v.getId()) {
			case R.id.btn_go_pay:
				// The button is disabled before the request goes out, so it cannot be sent twice.
				// Only errorCallBack turns it back on; a successful payment closes the screen
				// instead.
				btn_go_pay.setBackgroundResource(R.drawable.btnborder_style_normal);
				btn_go_pay.setEnabled(false);
				payMode = "01";
				payType = "61";
				JYCommonRequest.createOrderNumber(this, payType, payMode, orderNoNum, orderNoList);
				break;

			case R.id.btn_see_order:// 查看订单
				pBundle = new Bundle();
				pBundle.putString("statusCode", "");
				pBundle.putString("busiCode", mBusiNo);
				// Opens the order list with an empty status code, this business number and "0",
				// then closes this screen without the home-return flags set by backHomePage.
				pBundle.putString("orderStatusNum", "0");
				OpenActivity.openActivity(OrderListSearchActivity.class, pBundle);
				AppManager.getInstance().killActivity(this);
				break;
			case R.id.btn_back_home_goshopping:
				backHomePage();
				break;
			default:
				break;
			}
		}
	}

	private void busiLikeDetails() {
		Bundle extras = getIntent().getExtras();
		String busiNo = extras.getString("mBusiNo");
		String merchID = extras.getString("merchID");
		JYCommonRequest.busiLikeDetails(busiNo, merchID, OrderCreateActivity.this);
	}

	@Override
	public void successCallBack(final String requestCode, final String respond) {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// The loading dialog is hidden before parsing, so it also goes away when the reply
				// is not valid JSON.
				LoadingDialog.hidePopupWindow(mHandler);
				JSONObject returnBody = null;
				try {
					returnBody = new JSONObject(respond);
				} catch (JSONException e) {
					e.printStackTrace();
					return;
				}
				if (requestCode.equals(TranNumber.JY0027)) {
					ll_you_like_layout.removeAllViews();
					ll_you_like_layout.addView(JYCommonRequest.addYouLikeView(returnBody, getLayoutInflater()));
				} else if (requestCode.equals(TranNumber.JY0039)) {
					// mHandler is passed to both the account check here and the later payment
					// request, so their results arrive in handleMessage.
					AilPayUtils.checkAliPayAccount(OrderCreateActivity.this, mHandler);
					String payAmt = returnBody.optString("payAmt");
					paySeq = returnBody.optString("paySeq");
				}
			}
		});
	}

	@Override
	public void errorCallBack(final String requestCode, final String clickType) {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				LoadingDialog.hidePopupWindow(mHandler);
				// A failed recommendation request (JY0027) changes nothing. Any other failure
				// restores the pay button's background and re-enables it.
				if (!requestCode.equals(TranNumber.JY0027)) {
					if (requestCode.equals(TranNumber.JY0039)) {
						btn_go_pay.setBackgroundResource(R.drawable.login_next_btn);
						btn_go_pay.setEnabled(true);
					} else {
						btn_go_pay.setBackgroundResource(R.drawable.login_next_btn);
						btn_go_pay.setEnabled(true);
					}
				}
			}
		});
	}

	/**
	 * Binds each orderLists map to an ordercreate_item row, reusing recycled rows through the
	 * ViewHolder kept in the view tag.
	 */
	private class MyAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return orderLists.size();
		}

		@Override
		public HashMap<String, Object> getItem(int position) {
			return orderLists.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder viewHolder = null;
			if (convertView == null) {
				viewHolder = new ViewHolder();
				convertView = getLayoutInflater().inflate(R.layout.ordercreate_item, null);
				viewHolder.tv_order_number = (TextView) convertView.findViewById(R.id.tv_order_number);
				viewHolder.tv_order_price = (TextView) convertView.findViewById(R.id.tv_order_price);
				viewHolder.tv_pay_model = (TextView) convertView.findViewById(R.id.tv_pay_model);
				viewHolder.ly_pay_model = (LinearLayout) convertView.findViewById(R.id.ly_pay_model);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}
			HashMap<String, Object> item = getItem(position);

			if (item != null) {
				String orderNo = item.get("orderNo").toString();
				String orderStatus = item.get("orderStatus").toString();
				String orderTotalAmount = item.get("orderTotalAmount").toString();
				// The pay-mode row is shown only for orders whose status is "02"; other rows hide
				// it.
				if (orderStatus.equals("02")) {
					viewHolder.ly_pay_model.setVisibility(viewHolder.ly_pay_model.VISIBLE);
				} else {
					viewHolder.ly_pay_model.setVisibility(viewHolder.ly_pay_model.GONE);
				}
				// Every row shows the same fixed pay-mode label whatever the order's data.
				String payModel = "在线支付";
				viewHolder.tv_order_number.setText(orderNo);
				viewHolder.tv_order_price.setText(StringUtils.priceContent(orderTotalAmount));
				viewHolder.tv_pay_model.setText(payModel);
			}
			return convertView;
		}

		class ViewHolder {
			TextView tv_order_number, tv_order_price, tv_pay_model;
			LinearLayout ly_pay_model;
		}
	}

	/**
	 * Handles two message kinds: what 1 carries a pay result string, what 2 carries a Boolean from
	 * the account check. Other codes are ignored.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1: {
				PayResult payResult = new PayResult((String) msg.obj);
				String result = payResult.getResult();
				String resultStatus = payResult.getResultStatus();
				// The total_fee value is appended, formatted, to the success text passed on to
				// OrderPayActivity.
				String total = payResult.parseResultParam("total_fee");
				// resultStatus 为“9000”则代表支付成功
				if (TextUtils.equals(resultStatus, "9000")) {
					String respond = getString(R.string.order_paysuccesshint_name) + StringUtils.priceContent(total);
					Bundle pBundle = new Bundle();
					pBundle.putString("respond", respond);
					pBundle.putString("mBusiNo", mBusiNo);
					pBundle.putString("merchID", getIntent().getExtras().getString("merchID"));
					// mBusiNo and merchID are forwarded so the next screen can issue its own
					// recommendation request. This screen is then closed.
					openActivity(OrderPayActivity.class, pBundle);
					AppManager.getInstance().killActivity(OrderCreateActivity.this);
				} else {
					ErrorMsg errorMsg = ErrorMsgChangeShow.getErrorMsg(resultStatus, "");
					ErrorMsgChangeShow.showToastUniteTip(OrderCreateActivity.this, errorMsg, "", "");
				}
				break;
			}
			case 2: {
				// True leads to the payment request using paySeq; false shows the error for code
				// "0066".
				boolean isPay = (Boolean) msg.obj;
				if (isPay) {
					// 帐号存在
					AilPayUtils.aliPayRequest(paySeq, OrderCreateActivity.this, mHandler);
					LoadingDialog.hidePopupWindow(mHandler);
				} else {
					// 帐号不存在
					ErrorMsg errorMsg = ErrorMsgChangeShow.getErrorMsg("0066", "");
					ErrorMsgChangeShow.showToastUniteTip(OrderCreateActivity.this, errorMsg, "", "0066");
				}
				break;
			}
			default:
				break;
			}
		}
	};
}
