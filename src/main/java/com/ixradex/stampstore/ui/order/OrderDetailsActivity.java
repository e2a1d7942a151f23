/*
 * Shows one order's details fetched from the server and offers only the actions the server allows
 * for it: continue payment, cancel, complaint, logistics, customization review or request, and
 * exchange. onCreate binds the views and sends a JY0041 detail request. successCallBack receives
 * the reply on the UI thread, and parseResultJson fills the labels, item rows and logistics list,
 * then reveals only the buttons listed in operationType. Cancelling goes through a reason dialog
 * and a JY0042 request, after which the details are reloaded. A JY0039 reply starts an Alipay
 * account check, and that check's outcome and then the payment result arrive as messages on
 * mHandler. The click handlers pass on fields filled by the last detail reply, such as
 * mPrepNumber, mMerchID and logisticsList, so those clicks assume a reply has already been parsed.
 */
package com.ixradex.stampstore.ui.order;

import android.annotation.TargetApi;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.DialogInterface.OnDismissListener;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.alipay.sdk.pay.AilPayUtils;
import com.alipay.sdk.pay.PayResult;
import com.chinapost.publiclibrary.ErrorMsg;
import com.ixradex.stampstore.AppManager;
import com.ixradex.stampstore.BaseActivity;
import com.ixradex.stampstore.R;
import com.ixradex.stampstore.StampApplication;
import com.ixradex.stampstore.global.erinfo.ErrorMsgChangeShow;
import com.ixradex.stampstore.request.TranNumber;
import com.ixradex.stampstore.request.busi.JYCommonRequest;
import com.ixradex.stampstore.request.busi.RequestParameter;
import com.ixradex.stampstore.request.busi.TranStampCall;
import com.ixradex.stampstore.request.packaging.BusinessOrderRequest;
import com.ixradex.stampstore.ui.complaint.ComplaintApplyForActivity;
import com.ixradex.stampstore.ui.gxh.GxhAuditingActivity;
import com.ixradex.stampstore.ui.gxh.GxhCustomizationActivity;
import com.ixradex.stampstore.ui.order.query.LogisticsActivity;
import com.ixradex.stampstore.ui.user.SwapGoodsApplyforActivity;
import com.ixradex.stampstore.utils.mbutils.AppUtils;
import com.ixradex.stampstore.utils.mbutils.DateUtils;
import com.ixradex.stampstore.utils.mbutils.OpenActivity;
import com.ixradex.stampstore.utils.mbutils.StringUtils;
import com.ixradex.stampstore.utils.ywutils.DataDictionaryUtil;
import com.ixradex.stampstore.view.CustomToast;
import com.ixradex.stampstore.view.LoadingDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Detail screen for one order, whose number comes from the "orderNo" extra of the launching
 * intent. It also acts as the click listener for its own header and action buttons.
 */
@TargetApi(Build.VERSION_CODES.HONEYCOMB)
public class OrderDetailsActivity extends BaseActivity implements OnClickListener{
	private TextView tv_busitype_name, tv_orderNo, tv_orderStatus, tv_payTime, tv_disposeStatus, tv_orderMoney,tv_distribution_type;
	private TextView tv_salesman_number,tv_donePay,tv_supplement,tv_payOrder,tv_address,tv_order_subtotal,tv_order_postage,tv_invoice_type,tv_invoice_type_details;
	private TextView tv_nameflag,tv_wangdian;
	private LinearLayout ll_busi_norms,ll_preliminary_acceptance,ll_invoice,ll_salesman,ll_donepay,ll_supplement;
	/**
	 * Cancel-reason rows from the data dictionary. The dialog list, its adapter and the item-click
	 * listener all index into this same list by position.
	 */
	private List<Map<String, String>> cancelChoseList;
	/**
	 * Reason text sent by cancelOrderRequest. An item click sets it to the row's SERVICENAME,
	 * confirm may overwrite it with typed text, and the dialog's cancel button resets it to "".
	 */
	private String cancelReason = "";
	/**
	 * The cancel-reason dialog while it is open. Each close path dismisses it and then sets it to
	 * null.
	 */
	Dialog mDialog;
	private View mView = null;
	private WindowManager mWindowManager = null;
	private List<Map<String, String>> businessList, payStatusList, orderStatusList,shipModeList;
	/**
	 * Business number from the last detail reply. It is passed to the customization screen and,
	 * after a successful payment, to OrderPayActivity.
	 */
	private String mBusiNo;
	/**
	 * One map per logistics entry, rebuilt on every detail reply and handed as-is to
	 * LogisticsActivity. It stays null until the first reply has been parsed.
	 */
	private ArrayList<HashMap<String, String>> logisticsList;
	/**
	 * Holds only this screen's order number after parsing, so orderNoNum is always 1. Both are
	 * passed to the continue-payment request.
	 */
	private ArrayList<String> orderNoList;
	private ArrayList<String> payTypes;
	private int orderNoNum;
	/**
	 * mPrepNumber and mMerchID come from the detail reply. mainFlag is "1" or "0", derived from
	 * dealStatus.
	 */
	private String mPrepNumber, mMerchID, mainFlag;
	/**
	 * Sum of all item normsPrice values, reset on each parse and passed to the customization
	 * screen.
	 */
	private float merchPrice = 0;
	/**
	 * Quantity of the first item only. It is left unchanged when the reply's merchNum array is
	 * empty.
	 */
	private int merchNum;
	private String payMode, payType;
	/**
	 * Payment sequence from the JY0039 reply. mHandler reads it when the account check succeeds.
	 */
	private String paySeq;
	/**
	 * Request code for the complaint screen. onActivityResult checks for it to close this screen
	 * after a successful complaint.
	 */
	private int request0059 = 59;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_orderdetails);
		// Views must be bound before the request is sent, because the reply handler writes
		// straight into these fields.
		findViewById();
		loadOrderDetails();
	}

	@Override
	protected void findViewById() {
		ImageView iv_public_left = (ImageView) findViewById(R.id.iv_public_left);//返回键
		//设置自定义的返回键图片
		iv_public_left.setImageResource(R.drawable.icon_public_back);
		iv_public_left.setOnClickListener(this);
		TextView tvTitleTextView = (TextView) findViewById(R.id.tv_public_title);//标题
		tvTitleTextView.setText(getString(R.string.complaint_details_name));
		View tv_public_right = findViewById(R.id.tv_public_right);
		tv_public_right.setVisibility(View.GONE);
		View iv_public_right = findViewById(R.id.iv_public_right);
		iv_public_right.setVisibility(View.GONE);
		tv_busitype_name = (TextView) findViewById(R.id.tv_busitype_name);
		tv_orderNo = (TextView) findViewById(R.id.tv_orderNo);
		tv_orderStatus = (TextView) findViewById(R.id.tv_orderStatus);
		tv_payTime = (TextView) findViewById(R.id.tv_payTime);
		tv_disposeStatus = (TextView) findViewById(R.id.tv_disposeStatus);
		tv_orderMoney = (TextView) findViewById(R.id.tv_orderMoney);
		tv_distribution_type  = (TextView) findViewById(R.id.tv_distribution_type );
		tv_nameflag = (TextView) findViewById(R.id.tv_nameflag);
		tv_wangdian = (TextView) findViewById(R.id.tv_wangdian);
		tv_address = (TextView) findViewById(R.id.tv_address);
		ll_busi_norms = (LinearLayout) findViewById(R.id.ll_busi_norms);//业务规格LinearLayout
		ll_preliminary_acceptance = (LinearLayout) findViewById(R.id.ll_preliminary_acceptance);
		tv_order_postage = (TextView) findViewById(R.id.tv_order_postage);
		tv_order_subtotal = (TextView) findViewById(R.id.tv_order_subtotal);
		ll_invoice = (LinearLayout) findViewById(R.id.ll_invoice);
		tv_invoice_type = (TextView) findViewById(R.id.tv_invoice_type);
		tv_invoice_type_details = (TextView) findViewById(R.id.tv_invoice_type_details);
		ll_salesman = (LinearLayout)findViewById(R.id.ll_salesman);
		tv_salesman_number = (TextView) findViewById(R.id.tv_salesman_number);
		ll_donepay = (LinearLayout)findViewById(R.id.ll_donepay);
		tv_donePay = (TextView)findViewById(R.id.tv_donePay);
		ll_supplement = (LinearLayout)findViewById(R.id.ll_supplement);
		tv_supplement = (TextView) findViewById(R.id.tv_supplement);
		// Stays hidden until the detail reply lists operation "01". It is disabled after a tap and
		// re-enabled only in errorCallBack.
		tv_payOrder = (TextView) findViewById(R.id.tv_payOrder);// 继续支付按钮
		tv_payOrder.setOnClickListener(this);
		View tv_cancelOrder = findViewById(R.id.tv_cancelOrder);// 取消订单按钮
		tv_cancelOrder.setOnClickListener(this);
		// These action buttons are wired here but start hidden. parseResultJson shows each one
		// only when its operation code appears in the reply.
		findViewById(R.id.tv_complaintOrder).setOnClickListener(this);
		findViewById(R.id.tv_seesLogistics).setOnClickListener(this);
		findViewById(R.id.tv_gxhaudit).setOnClickListener(this);
		findViewById(R.id.tv_gxhmodel).setOnClickListener(this);
		findViewById(R.id.tv_swapapply).setOnClickListener(this);
	}
	

	@Override
	protected void initView() {
	}

	@Override
	public void onClick(View v) {
		// While any TranStampCall request is in flight, every tap on this screen, including back,
		// is ignored. This keeps a second request from starting alongside the first.
		if (!TranStampCall.isRunning()) {
			switch (v.getId()) {
			case R.id.iv_public_left:
				AppManager.getInstance().killActivity(this);
				break;
			case R.id.tv_payOrder:
				// Fixed pay mode and type for continuing payment. They are sent with the
				// single-entry order list built by parseResultJson.
				payMode = "01";
				payType = "61";
				
				JYCommonRequest.createOrderNumber(OrderDetailsActivity.this, payType, payMode, orderNoNum, orderNoList);
				// The button is greyed out and disabled so repeated taps cannot send more payment
				// requests. If the request fails, errorCallBack restores its style and enabled
				// state.
				tv_payOrder.setBackgroundResource(R.drawable.btnborder_style_normal);
				tv_payOrder.setEnabled(false);
				break;
			case R.id.tv_gxhaudit:
				Bundle bundle = new Bundle();
				// Uses the preparation number from the last detail reply, which is empty until a
				// reply has been parsed.
				bundle.putString("prepNumber", mPrepNumber);
				OpenActivity.openActivity(this, GxhAuditingActivity.class, bundle);
				break;
			case R.id.tv_gxhmodel:
				Bundle bundle2 = new Bundle();				
				bundle2.putString("merchID",mMerchID);
				bundle2.putString("prepNumber", mPrepNumber);	
				bundle2.putString("busiNo",mBusiNo);
				bundle2.putFloat("merchPrice",merchPrice);
				bundle2.putInt("merchNum", merchNum);
				bundle2.putString("mainFlag",mainFlag);
				// JumpFlag is always "1" from this screen. onActivityResult does not act on the
				// result code used here, so nothing happens when that screen returns.
				bundle2.putString("JumpFlag",String.valueOf(1));
				OpenActivity.openActivityForResult(this, GxhCustomizationActivity.class, 0x9000 , bundle2);
				break;
			case R.id.tv_swapapply:
				Bundle bundle3 = new Bundle();
				// Reads the order number from the displayed label rather than from the intent, so
				// it reflects the last parsed reply.
				bundle3.putString("orderNo", tv_orderNo.getText().toString().trim());
				OpenActivity.openActivity(this, SwapGoodsApplyforActivity.class,bundle3);
				break;
			case R.id.tv_cancelOrder:// 取消订单
				cancelOrderDialog();
				break;
			case R.id.tv_complaintOrder:
				complaintApplyFor();
				break;
			case R.id.tv_seesLogistics:
				jumpLogistics();
				break;
			default:
				break;
			}
		}
	}
	/**
	 * 投诉申请
	 */
	private void complaintApplyFor() {
		// The order number must be present in the launching intent's extras. The screen is started
		// for a result so that a RESULT_OK return closes this screen.
		String orderNo = this.getIntent().getExtras().getString("orderNo");
		Intent intent = new Intent(this,ComplaintApplyForActivity.class);
		intent.putExtra("orderNo", orderNo);
		startActivityForResult(intent, request0059);
	}
	/**
	 * 跳转到物流
	 */
	private void jumpLogistics()
	{
		// Passes the list built by the last parse together with the order number from the intent.
		// The list may be empty when the reply had no logistics entries.
		String orderNo = this.getIntent().getExtras().getString("orderNo");
		Intent intent = new Intent(this,LogisticsActivity.class);
		intent.putExtra("logisticsList", logisticsList);
		intent.putExtra("orderNumber", orderNo);
		startActivity(intent);
	}
	/**
	 * 访问服务端详单查询接口
	 */
	private void loadOrderDetails() {
		// Builds the JY0041 body from the application's customer number and the intent's order
		// number. The reply is delivered to successCallBack under the JY0041 code.
		String orderNo = this.getIntent().getExtras().getString("orderNo");
		String cstmNo = StampApplication.appCstmMsg.cstmNo;
		LinkedHashMap<String, Object> body = BusinessOrderRequest.requestJY0041(cstmNo, orderNo);
		RequestParameter rp = new RequestParameter();
		rp.mapBody = body;
		rp.mContext = this;
		rp.strFormName = TranNumber.JY0041;
		TranStampCall.callMsgReturn(rp, true);
	}

	/**
	 * 取消订单
	 */
	private void cancelOrderRequest() {
		// Sends the reason currently held in cancelReason, which the dialog's confirm handler has
		// already checked to be non-empty. A successful reply reloads the details.
		String orderNo = this.getIntent().getExtras().getString("orderNo");
		String cstmNo = StampApplication.appCstmMsg.cstmNo;
		LinkedHashMap<String, Object> body = BusinessOrderRequest.requestJY0042(cstmNo, orderNo, cancelReason);
		RequestParameter rp = new RequestParameter();
		rp.mapBody = body;
		rp.mContext = this;
		rp.strFormName = TranNumber.JY0042;
		TranStampCall.callMsgReturn(rp, true);
	}
	@Override
	public void successCallBack(final String requestCode, final String respond) {
		// Server callbacks are re-posted to the UI thread because the branches below update views.
		// A reply that is not valid JSON only prints its stack trace and returns.
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				JSONObject returnBody = null;
				try {
					returnBody = new JSONObject(respond);
				} catch (JSONException e) {
					e.printStackTrace();
					return;
				}
				if (requestCode.equals(TranNumber.JY0041)) {// 解析订单详情返回结果
					// The root view is made visible only after the first parse, so the empty
					// layout is never shown. The loading popup is hidden afterwards.
					parseResultJson(returnBody);
					findViewById(R.id.root_view).setVisibility(View.VISIBLE);
					LoadingDialog.hidePopupWindow(mHandler);
				} else if (requestCode.equals(TranNumber.JY0039)) {// 订单列表继续支付
					// Starts the Alipay account check, whose result comes back as message 2 on
					// mHandler. paySeq is stored from this reply for use in that message's
					// handling.
					AilPayUtils.checkAliPayAccount(OrderDetailsActivity.this, mHandler);
					String payAmt = returnBody.optString("payAmt");
					paySeq = returnBody.optString("paySeq");
					LoadingDialog.hidePopupWindow(mHandler);
				} else if(requestCode.equals(TranNumber.JY0042)){
					CustomToast.showToast(OrderDetailsActivity.this, "订单成功取消.");
					// Reloading the details refreshes the status texts and the set of visible
					// action buttons after a cancellation.
					loadOrderDetails();
				}
			}
		});
	}

	/**
	 * 处理服务端返回报文数据
	 * @param returnBody
	 */
	private void parseResultJson(JSONObject returnBody) {
		// Every action button is hidden first so buttons from an earlier reply do not linger after
		// a reload. Pay is made INVISIBLE and keeps its space, while the others are GONE.
		findViewById(R.id.tv_payOrder).setVisibility(View.INVISIBLE);
		findViewById(R.id.tv_cancelOrder).setVisibility(View.GONE);
		findViewById(R.id.tv_complaintOrder).setVisibility(View.GONE);
		findViewById(R.id.tv_seesLogistics).setVisibility(View.GONE);
		findViewById(R.id.tv_gxhaudit).setVisibility(View.GONE);
		findViewById(R.id.tv_gxhmodel).setVisibility(View.GONE);
		findViewById(R.id.tv_swapapply).setVisibility(View.GONE);
		// optString returns an empty string for missing keys, so absent fields show as blank text
		// rather than null.
		String orderNo = returnBody.optString("orderNo");
		mBusiNo = returnBody.optString("busiNo");
		String channelNo = returnBody.optString("channelNo");
		String payType = returnBody.optString("payType");
		String bookDate = returnBody.optString("bookDate");
		String dealBrch = returnBody.optString("dealBrch");
		String payStatus = returnBody.optString("payStatus");
		String dealStatus = returnBody.optString("dealStatus");
		String shipType = returnBody.optString("shipType");
		String shipMode = returnBody.optString("shipMode");
		String brchNo = returnBody.optString("brchNo");
		String brchName = returnBody.optString("brchName");
		String brchAddress = returnBody.optString("brchAddress");
		String toTheCode = returnBody.optString("toTheCode");
		String recvName = returnBody.optString("recvName");
		String detailAddress = returnBody.optString("detailAddress");
		String mobileNo = returnBody.optString("mobileNo");
		String postCode = returnBody.optString("postCode");
		String orderAmt = returnBody.optString("orderAmt");
		String merchAmt = returnBody.optString("merchAmt");
		String shipFee = returnBody.optString("shipFee");
		String hasPayMoney = returnBody.optString("hasPayMoney");
		String orderRemark = returnBody.optString("orderRemark");
		String invoiceType = returnBody.optString("invoiceType");
		String invoiceTitle = returnBody.optString("invoiceTitle");
		mPrepNumber = returnBody.optString("prepNumber");
		String isReplacing = returnBody.optString("isReplacing");
		String changeType = returnBody.optString("changeType");
		String changeAmount = returnBody.optString("changeAmount");
		String changeStatus = returnBody.optString("changeStatus");
		String shipModeName = returnBody.optString("shipModeName");
		
		// The counts default to 0, so loops over missing arrays simply do not run.
		int orderOperNum = returnBody.optInt("orderOperNum", 0);
		int merchListNum = returnBody.optInt("merchListNum", 0);
		//物流信息个数
		int logisticsNum = returnBody.optInt("logisticsNum", 0);
		// The item and logistics arrays are parallel lists: index i across merchID, merchName,
		// normsPrice and the others describes the same item.
		JSONArray operationType = returnBody.optJSONArray("operationType");
		JSONArray subMerchAmt = returnBody.optJSONArray("subMerchAmt");
		JSONArray subShipFee = returnBody.optJSONArray("subShipFee");
		JSONArray gxhBiaozhis = returnBody.optJSONArray("gxhBiaozhi");
		JSONArray merchIDs = returnBody.optJSONArray("merchID");
		JSONArray merchPicIDs = returnBody.optJSONArray("merchPicID");
		JSONArray merchNames = returnBody.optJSONArray("merchName");
		JSONArray normsTypes = returnBody.optJSONArray("normsType");
		JSONArray normsNames = returnBody.optJSONArray("normsName");
		JSONArray normsPrices = returnBody.optJSONArray("normsPrice");
		JSONArray merchNums = returnBody.optJSONArray("merchNum");
		if(merchNums.length() > 0) merchNum = merchNums.optInt(0);
		JSONArray sources = returnBody.optJSONArray("source");
		JSONArray acceptTimes = returnBody.optJSONArray("acceptTime");
		JSONArray acceptAddrs = returnBody.optJSONArray("acceptAddr");
		JSONArray remarks = returnBody.optJSONArray("remark");
		
		// Logistics entry i takes element i from each of the four arrays. An index past an array's
		// end gives an empty string.
		logisticsList = new ArrayList<HashMap<String, String>>();
		for(int i = 0 ; i < logisticsNum ; i++)
		{
			HashMap<String, String> hashMap = new HashMap<String, String>();
			hashMap.put("source", sources.optString(i));
			hashMap.put("acceptTime", acceptTimes.optString(i));
			hashMap.put("acceptAddr", acceptAddrs.optString(i));
			hashMap.put("remark", remarks.optString(i));
			logisticsList.add(hashMap);
		}
		
		//判断当前业务订单状态是否为12-16
		int flag = Integer.parseInt(dealStatus);
		if(flag >= 12 && flag <= 16 ) mainFlag = String.valueOf(1);
		else mainFlag = String.valueOf(0);
		
		// 业务类型
		businessList = DataDictionaryUtil.queryPM_ARRAYSERVICE(this, "BUSINESS", mBusiNo);
		if (businessList != null && !businessList.isEmpty()) {
			String busiTypeText = businessList.get(0).get("SERVICENAME");
			tv_busitype_name.setText(busiTypeText);
		}
		// 订单状态
		orderStatusList = DataDictionaryUtil.queryPM_ARRAYSERVICE(this, "ORDERSTATUS", dealStatus);
		if (orderStatusList != null && !orderStatusList.isEmpty()) {
			String dealStatusText = orderStatusList.get(0).get("SERVICENAME");
			tv_orderStatus.setText(dealStatusText);
		}
		 // 支付状态
		payStatusList = DataDictionaryUtil.queryPM_ARRAYSERVICE(this, "PAYSTATUS", payStatus);
		if(payStatusList != null && !payStatusList.isEmpty()) {
			String payStatusText = payStatusList.get(0).get("SERVICENAME");
			tv_disposeStatus.setText(payStatusText);
		}
		tv_orderNo.setText(orderNo);
		// Dates and amounts are passed through shared formatters rather than shown raw.
		tv_payTime.setText(DateUtils.transformDateFormat(bookDate));
		tv_orderMoney.setText(StringUtils.priceContent(orderAmt));
		tv_donePay.setText(StringUtils.priceContent(hasPayMoney));
		tv_supplement.setText(StringUtils.priceContent(changeAmount));
		//配送方式
		shipModeList = DataDictionaryUtil.queryPM_ARRAYSERVICE(this, "SHIPMODE", shipType);
		tv_distribution_type.setText(shipModeName);
		// Only the codes "01" and "02" change these labels. Any other ship type leaves the
		// previous recipient or pickup text in place.
		if(shipType.equals("01") )//快递
		{
			tv_wangdian.setVisibility(View.GONE);
			tv_nameflag.setText("收件人：" + recvName + "\t" + mobileNo);
			tv_address.setText("收货地址：" + detailAddress);
		}else if(shipType.equals("02"))
		{
			tv_nameflag.setText("自提码：" + toTheCode);
			tv_wangdian.setVisibility(View.VISIBLE);
			tv_wangdian.setText("自提网点：" + brchName);
			tv_address.setText("自提地址：" + brchAddress);
		}
		
		// 业务规格
		int priceColor = getResources().getColor(R.color.default_line_bg);
		// Old item rows are removed so that a reload does not duplicate them.
		ll_busi_norms.removeAllViews();
		// 重新加载时重新累计商品价格
		merchPrice = 0;
		for (int i = 0; i < merchListNum; i++) {
			// A missing flag defaults to -1 so it is never taken as 0. When several items carry
			// flag 0, the last one's merchID is kept.
			int gxhBiaozhi = gxhBiaozhis.optInt(i,-1);//为0说明是定制商品
			if(gxhBiaozhi == 0)	mMerchID = merchIDs.optString(i); 
			// Prices add up across rows. For example, items priced 12.5 and 8 leave merchPrice at
			// 20.5.
			merchPrice +=  normsPrices.optDouble(i);
			View childView = this.getLayoutInflater().inflate(R.layout.busi_norms_item, null);
			TextView tv_busi_name = (TextView) childView.findViewById(R.id.tv_busi_name);
			TextView tv_busi_normsName = (TextView) childView.findViewById(R.id.tv_busi_normsName);
			tv_busi_normsName.setVisibility(View.VISIBLE);
			TextView tv_busi_price = (TextView) childView.findViewById(R.id.tv_busi_price);
			TextView tv_number = (TextView) childView.findViewById(R.id.tv_number);
			tv_busi_name.setText(merchNames.optString(i,""));
			tv_busi_normsName.setText(normsNames.optString(i,""));
			tv_busi_price.setText(StringUtils.priceContent( normsPrices.optString(i,"")));
			tv_busi_price.setTextColor(priceColor);
			// The quantity text gets the unit suffix. An item with quantity 3 shows "3件".
			tv_number.setText(merchNums.optString(i,"") + "件");
			ll_busi_norms.addView(childView);

		}
		tv_order_postage.setText(getString(R.string.order_postage_name) + StringUtils.priceContent(shipFee));
		tv_order_subtotal.setText(getString(R.string.order_subtotal_name) + StringUtils.priceContent(merchAmt));
		// Type "0" hides both the invoice and the salesman rows. Types "1" and "2" only change the
		// type label, and the invoice title is set in every case.
		if (invoiceType.equals("0")) {
			ll_invoice.setVisibility(View.GONE);
			ll_salesman.setVisibility(View.GONE);
		} else if (invoiceType.equals("1")) {
			tv_invoice_type.setText("发票类型:\t"+ getString(R.string.order_invoice_personal_name)+"\t");
		} else if (invoiceType.equals("2")) {
			tv_invoice_type.setText("发票类型:\t"+getString(R.string.order_invoice_company_name)+"\t");
		}
		tv_invoice_type_details.setText(invoiceTitle);//发票抬头

		// Each listed operation code reveals one button. Unknown codes are skipped, and the order
		// of codes does not matter.
		for (int i = 0; i < orderOperNum; i++) {
			String type = operationType.optString(i);
			if(type.equals("01"))// 01-继续支付
			{
				findViewById(R.id.tv_payOrder).setVisibility(View.VISIBLE);
			}else if(type.equals("02"))// 02 -取消订单
			{
				findViewById(R.id.tv_cancelOrder).setVisibility(View.VISIBLE);
			}else if(type.equals("03"))//03 -申请投诉
			{
				findViewById(R.id.tv_complaintOrder).setVisibility(View.VISIBLE);
			}else if(type.equals("04"))//04 -查看物流
			{
				findViewById(R.id.tv_seesLogistics).setVisibility(View.VISIBLE);
			}else if(type.equals("05"))//05-定制审核
			{
				findViewById(R.id.tv_gxhaudit).setVisibility(View.VISIBLE);
			}else if(type.equals("06"))//06-申请定制
			{
				findViewById(R.id.tv_gxhmodel).setVisibility(View.VISIBLE);
			}else if(type.equals("07"))//07-申请换货
			{
				findViewById(R.id.tv_swapapply).setVisibility(View.VISIBLE);
			}
		}
		
		// Only this order goes into the payment list, so orderNoNum ends up as 1. payTypes is
		// recreated empty on every parse.
		orderNoList = new ArrayList<String>();
		payTypes = new ArrayList<String>();
		orderNoList.add(orderNo);
		orderNoNum = orderNoList.size();
	}
	/**
	 * 取消订单弹框
	 */
	private void cancelOrderDialog(){
		// The reason list and the dialog view are rebuilt each time the dialog opens, and the
		// adapter starts with no row selected.
		cancelChoseList = DataDictionaryUtil.queryPM_ARRAYSERVICE(OrderDetailsActivity.this, "CANCELREASON");
		final CancelOrderAdapter cancelOrderAdapter = new CancelOrderAdapter();
		mView = getLayoutInflater().inflate(R.layout.cancel_order_dialog, null);
		final ListView xlistview = (ListView) mView.findViewById(R.id.xlistview);
		final EditText et_cancelReason =  (EditText) mView.findViewById(R.id.et_cancelReason);
		xlistview.setSelection(0);
		xlistview.setAdapter(cancelOrderAdapter);
		View tv_cancel = mView.findViewById(R.id.tv_cancel);
		View tv_confirm = mView.findViewById(R.id.tv_confirm);
		mDialog = new Dialog(OrderDetailsActivity.this,R.style.alert_dialog);
		mDialog.setContentView(mView);
		mDialog.setOnDismissListener(new OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialog) {
				if(mDialog != null && mDialog.isShowing()){
					mDialog.dismiss();
					mDialog = null;					
				}
			}
		});
		mDialog.show();
		tv_cancel.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Clearing the reason stops a row picked before cancelling from being reused the
				// next time.
				cancelReason = "";
				mDialog.dismiss();
				mDialog = null;
			}
		});
		tv_confirm.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (!TranStampCall.isRunning()) {
					// The last visible row is the free-text option. With four rows shown,
					// selecting position 3 makes the typed text the reason in place of that row's
					// dictionary name.
					if(cancelOrderAdapter.mPosition == xlistview.getChildCount()-1)
						cancelReason = et_cancelReason.getText().toString().trim();
					// An empty reason keeps the dialog open and only shows a toast.
					if (TextUtils.isEmpty(cancelReason)) {
						CustomToast.showToast(OrderDetailsActivity.this, getString(R.string.dialog_calcel_input));// 请输入取消原因
					}else {
						// The request is sent before the dialog closes. The reply then arrives in
						// successCallBack under JY0042.
						cancelOrderRequest();
						mDialog.dismiss();
						mDialog = null;
					}
				}
			}
		});
		xlistview.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				if (!TranStampCall.isRunning()) {
					// Every visible row is first reset to unselected, then the tapped row gets the
					// tick and the highlight colour.
					int whiteColor = getResources().getColor(R.color.item_bgColor6);
					int selectColor = getResources().getColor(R.color.default_line_bg);
					int childCount = parent.getChildCount();
					for (int i = 0; i < childCount; i++) {
						View  childAt = parent.getChildAt(i);
						TextView textView = (TextView) childAt.findViewById(R.id.tv_name);
						childAt.findViewById(R.id.iv_box)
								.setVisibility(View.INVISIBLE);
						textView.setTextColor(whiteColor);
					}
					// Only the last row shows the text field. Choosing any other row hides the
					// field and the soft keyboard.
					if(position==childCount-1)
					{						
						et_cancelReason.setVisibility(View.VISIBLE);
					}else{
						AppUtils.hideInput(OrderDetailsActivity.this, et_cancelReason);
						et_cancelReason.setVisibility(View.GONE);
					}
					view.findViewById(R.id.iv_box).setVisibility(View.VISIBLE);
					TextView textView = (TextView) view.findViewById(R.id.tv_name);
					textView.setTextColor(selectColor);
					// The selected position is stored in the adapter so that getView draws the
					// highlight on the right row when views are recycled.
					cancelOrderAdapter.mPosition = position;
					Map<String, String> item = cancelChoseList.get(position);
					cancelReason = item.get("SERVICENAME");
					
				}
			}
		});
	}
	/**
	 * Adapter for the cancel-reason list. It draws each row unselected unless its position equals
	 * mPosition, and -1 means no row is selected.
	 */
	public class CancelOrderAdapter extends BaseAdapter {
		/**
		 * The colours are resolved from the activity's resources when the adapter is constructed.
		 */
		int whiteColor = getResources().getColor(R.color.item_bgColor6);
		int selectColor = getResources().getColor(R.color.default_line_bg);
		public int mPosition=-1;//-1，这样默认都不选中
		@Override
		public int getCount() {
			return cancelChoseList.size();
		}
		@Override
		public Map<String, String> getItem(int position) {
			return cancelChoseList.get(position);
		}
		@Override
		public long getItemId(int position) {
			return position;
		}
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			HolderItem holderItem = null;
			// A holder stored in the view's tag saves repeated view lookups when a row view is
			// reused.
			if (convertView == null) {
				holderItem = new HolderItem();
				convertView = OrderDetailsActivity.this.getLayoutInflater().inflate(R.layout.order_cancel_item, null);
				holderItem.tv_name = (TextView) convertView.findViewById(R.id.tv_name);
				holderItem.iv_box = (ImageView) convertView.findViewById(R.id.iv_box);
				convertView.setTag(holderItem);
			} else {
				holderItem = (HolderItem) convertView.getTag();
			}
			// Recycled rows may still carry an earlier highlight, so they are reset before the
			// selection check.
			holderItem.iv_box.setVisibility(View.INVISIBLE);
			holderItem.tv_name.setTextColor(whiteColor);
			Map<String, String> item = getItem(position);
			if (item != null) {
				holderItem.tv_name.setText(item.get("SERVICENAME"));
				if(mPosition == position){
					holderItem.iv_box.setVisibility(View.VISIBLE);
					holderItem.tv_name.setTextColor(selectColor);
				}else{
					holderItem.iv_box.setVisibility(View.INVISIBLE);
					holderItem.tv_name.setTextColor(whiteColor);
				}
			}

			return convertView;
		}

		private class HolderItem {
			public ImageView iv_box;
			public TextView tv_name;

		}
	}
	/**
	 * Receives message 1 with the raw payment result string and message 2 with the Boolean result
	 * of the account check. It handles both on the thread that created it.
	 */
	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1: {// 支付结果
				// PayResult parses the raw string, and resultStatus together with total_fee are
				// read from it.
				PayResult payResult = new PayResult((String) msg.obj);
				// 支付宝返回此次支付结果及加签，建议对支付宝签名信息拿签约时支付宝提供的公钥做验签
				payResult.getResult();
				String resultStatus = payResult.getResultStatus();
				String total = payResult.parseResultParam("total_fee");
				// 判断resultStatus 为“9000”则代表支付成功，具体状态码代表含义可参考接口文档
				if (TextUtils.equals(resultStatus, "9000")) {
					// On success it opens the payment result screen with the formatted total,
					// busiNo and merchID, then closes this screen.
					String th = getString(R.string.order_paysuccesshint_name);
					String total_fee = th + StringUtils.priceContent(total);
					Bundle pBundle = new Bundle();
					pBundle.putString("respond",total_fee);
					pBundle.putString("mBusiNo", mBusiNo);
					pBundle.putString("merchID", mMerchID);
					openActivity(OrderPayActivity.class,pBundle);
					AppManager.getInstance().killActivity(OrderDetailsActivity.this);
				}else {
					//错误信息提示
					ErrorMsg errorMsg = ErrorMsgChangeShow.getErrorMsg(resultStatus,"");
					ErrorMsgChangeShow.showToastUniteTip(OrderDetailsActivity.this,errorMsg, "", "");
				}
				break;
			}
			case 2:// 支付宝账户检查结果
				boolean isPay = (Boolean) msg.obj;
				if (isPay) {
					// A usable account starts the payment with the paySeq stored from the JY0039
					// reply.
					AilPayUtils.aliPayRequest(paySeq, OrderDetailsActivity.this, mHandler);
					LoadingDialog.hidePopupWindow(mHandler);
				} else {
					// When the account check fails, the fixed code "0066" selects the error
					// message that is shown.
					ErrorMsg errorMsg = ErrorMsgChangeShow.getErrorMsg("0066", "");
					ErrorMsgChangeShow.showToastUniteTip(OrderDetailsActivity.this, errorMsg, "", "0066");
				}
				break;
			default:
				break;
			}
		};
	};
	/**
	 * 访问服务端接口失败时候回调
	 */
	@Override
	public void errorCallBack(String requestCode, String clickType) {
		// Runs for any failed request, not only payment, so the pay button is always restored and
		// the loading popup hidden.
		LoadingDialog.hidePopupWindow(mHandler);
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				tv_payOrder.setBackgroundResource(R.drawable.login_next_btn);
				tv_payOrder.setEnabled(true);
			}
		});
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only a RESULT_OK return from the complaint screen closes this one. Results for other
		// request codes are ignored.
		super.onActivityResult(requestCode, resultCode, data);
		//投诉成功，删除详情界面
		if (requestCode == request0059 && resultCode == RESULT_OK) {
			AppManager.getInstance().killActivity(this);
		}
	}
}
