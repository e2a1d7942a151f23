/*
 * Shows one goods-exchange request in detail and lets the user edit its logistics data or revoke
 * it. The launching intent supplies a JSON body of parallel arrays plus the chosen record's
 * identifiers. initView filters those arrays by the exchange number to build the item rows and the
 * picture grid, and it fills the shipping-company spinner from a data dictionary. The deal status
 * decides which of the logistics section, the revoke action and the confirm button are shown or
 * enabled. Confirm validates the tracking number and sends the JY0047 edit request, while revoke
 * first shows a prompt and sends JY0048 only when errorCallBack receives that prompt's code with
 * click type 1.
 */
package com.ixradex.stampstore.ui.user;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.chinapost.publiclibrary.ErrorMsg;
import com.ixradex.stampstore.AppManager;
import com.ixradex.stampstore.BaseActivity;
import com.ixradex.stampstore.R;
import com.ixradex.stampstore.StampApplication;
import com.ixradex.stampstore.global.erinfo.ErrorMsgChangeShow;
import com.ixradex.stampstore.img.NoScrollGridView;
import com.ixradex.stampstore.img.SimpleImageDisplayer;
import com.ixradex.stampstore.model.SwapOrderEditor;
import com.ixradex.stampstore.request.TranNumber;
import com.ixradex.stampstore.request.busi.RequestParameter;
import com.ixradex.stampstore.request.busi.TranStampCall;
import com.ixradex.stampstore.request.packaging.BusinessExchangeGoodsRequest;
import com.ixradex.stampstore.spinner.CommonItem;
import com.ixradex.stampstore.spinner.ShipModeAdapter;
import com.ixradex.stampstore.utils.ywutils.DataDictionaryUtil;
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
 * 交换物品详细申请
 */
public class SwapGoodsDetailsActivity extends BaseActivity implements
		View.OnClickListener {

	private PicAdapter picAdapter; // 图片适配器
	private Button btn_confirm; // 确认修改按钮
	private TextView tv_applyforReason; // 申请原因
	private TextView tv_complaintNo; // 兑换编号
	private TextView tv_orderNo; // 订单编号
	private TextView tv_orderStatus; // 订单状态
	private LinearLayout ll_busi_norms; // 业务规范
	private LinearLayout ll_logistics; // 物流
	private LinearLayout ll_decline; // 驳回
	private TextView tv_decline; // 驳回原因
	// 物流单号
	private EditText tv_order_to_the_point_address;
	// 记录条数
	private int recordNum;
	// 申请商品个数
	private int applyMerchNum;
	// 申请商品图片个数
	private int applyPicNum;

	private List<HashMap<String, Object>> picList; // 图片数据源
	private NoScrollGridView gv_pics; // GrideView图片

	/**
	 * Apply reason taken from the intent extras and sent unchanged as applyReason on edit; the
	 * screen instead shows the reason picked from the JSON userDesc array.
	 */
	private String userDesc;

	/**
	 * Filled in the picture loop of initView for rows matching exchangMerchNo; its size becomes
	 * applyMerchNum and the list itself becomes linkMerchIDs in the edit request.
	 */
	private ArrayList<String> linkMerchIDList;
	private ArrayList<String> merchNameList;
	private ArrayList<String> merchNumList;

	/**
	 * Spinner data, one entry per LOGISTCOMPANY dictionary row, holding SERVICENAME as name and
	 * SERVICECODE as pcode.
	 */
	private ArrayList<CommonItem> commonItems;
	private Spinner sp_order_distribution_way_name;
	private TextView tv_revocation;
	private Bundle mBundle;
	/**
	 * Order and exchange numbers from the extras; both key the edit and revoke requests, and
	 * exchangMerchNo also filters the JSON rows shown.
	 */
	private String linkOrderNo;
	private String exchangMerchNo;
	/**
	 * Starts as the company from the extras and is overwritten by the spinner listener whenever an
	 * item is reported selected.
	 */
	private String mLogistCompany;
	/**
	 * Shown in the tracking field at start and re-read from that field just before the edit
	 * request.
	 */
	private String mLogistNum;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_swapgoods_details);
		// findViewById must run before initView, because initView writes into the views looked up
		// here.
		findViewById();
		initView();
	}

	@Override
	protected void findViewById() {
		ImageView ivBack = (ImageView) findViewById(R.id.iv_public_left);
		ivBack.setImageResource(R.drawable.icon_public_back);
		TextView tvTitleTextView = ((TextView) findViewById(R.id.tv_public_title));
		tvTitleTextView
				.setText(getString(R.string.exchangerecord_details_name));
		tv_revocation = ((TextView) findViewById(R.id.tv_public_right));
		findViewById(R.id.iv_public_right).setVisibility(View.GONE);
		tv_applyforReason = (TextView) findViewById(R.id.tv_applyforReason);
		tv_complaintNo = (TextView) findViewById(R.id.tv_complaintNo);
		tv_orderNo = (TextView) findViewById(R.id.tv_orderNo);
		tv_orderStatus = (TextView) findViewById(R.id.tv_orderStatus);
		ll_busi_norms = (LinearLayout) findViewById(R.id.ll_busi_norms);
		ll_logistics = (LinearLayout) findViewById(R.id.ll_logistics);
		ll_decline = (LinearLayout) findViewById(R.id.ll_decline);
		tv_decline = (TextView) findViewById(R.id.tv_decline);
		tv_order_to_the_point_address = (EditText) findViewById(R.id.tv_order_to_the_point_address);
		sp_order_distribution_way_name = (Spinner) findViewById(R.id.sp_order_distribution_way_name);
		tv_revocation.setText(getString(R.string.revocation_swapgoods_name));
		btn_confirm = (Button) findViewById(R.id.btn_confirm);
		gv_pics = (NoScrollGridView) findViewById(R.id.gv_pics);
		ivBack.setOnClickListener(this);
		btn_confirm.setOnClickListener(this);
		tv_revocation.setOnClickListener(this);
	}

	@Override
	protected void initView() {

		// The intent must carry extras including returnBody and dealStatus, since both are
		// dereferenced below.
		mBundle = getIntent().getExtras();
		String respond = mBundle.getString("returnBody");
		exchangMerchNo = mBundle.getString("exchangMerchNo");
		linkOrderNo = mBundle.getString("linkOrderNo");
		String dealStatusname = mBundle.getString("dealStatusName");
		String refuseReason = mBundle.getString("refuseReason");
		String dealStatus = mBundle.getString("dealStatus");
		userDesc = mBundle.getString("userDesc");
		mLogistCompany = mBundle.getString("logistCompany");
		mLogistNum = mBundle.getString("logistNum");
		// Index into the response's userDesc array that picks which apply reason is displayed; it
		// defaults to 0.
		int position = mBundle.getInt("position", 0);

		tv_complaintNo.setText(exchangMerchNo);
		tv_orderNo.setText(linkOrderNo);
		tv_orderStatus.setText(dealStatusname);
		tv_order_to_the_point_address.setText(mLogistNum);

		try {
			// The body holds parallel arrays: index i of linkExchangMerchNo1, merchName and
			// merchNum describes one item row, and index j of linkExchangMerchNo2, interPicURL and
			// merchPicID describes one picture row.
			JSONObject returnBody = new JSONObject(respond);
			// 记录条数
			recordNum = returnBody.optInt("recordNum");
			// 申请商品个数
			applyMerchNum = returnBody.optInt("applyMerchNum");
			// 申请商品图片个数
			applyPicNum = returnBody.optInt("applyPicNum");
			JSONArray userDescs = returnBody.optJSONArray("userDesc");
			JSONArray logistCompanys = returnBody.optJSONArray("logistCompany");
			returnBody.optJSONArray("logistNum");
			returnBody.optJSONArray("linkOrderNo");
			JSONArray linkExchangMerchNo1s = returnBody
					.optJSONArray("linkExchangMerchNo1");
			JSONArray linkMerchIDs = returnBody.optJSONArray("linkMerchID");
			JSONArray merchNames = returnBody.optJSONArray("merchName");
			JSONArray merchNums = returnBody.optJSONArray("merchNum");
			tv_applyforReason.setText(userDescs.optString(position));
			linkMerchIDList = new ArrayList<String>();
			merchNameList = new ArrayList<String>();
			merchNumList = new ArrayList<String>();

			JSONArray linkExchangMerchNo2s = returnBody
					.optJSONArray("linkExchangMerchNo2");
			JSONArray interPicURLs = returnBody.optJSONArray("interPicURL");
			JSONArray merchPicIDs = returnBody.optJSONArray("merchPicID");
			commonItems = new ArrayList<CommonItem>();
			List<Map<String, String>> logistcompanylist = DataDictionaryUtil
					.queryPM_ARRAYSERVICE(this,"LOGISTCOMPANY");
			// Builds one spinner item per dictionary row, keeping the dictionary order so spinner
			// positions match list indexes used below.
			for (int iscompany = 0; iscompany < logistcompanylist.size(); iscompany++) {
				Map<String, String> mapcompany = logistcompanylist
						.get(iscompany);
				CommonItem commonItem = new CommonItem();
				commonItem.setName(mapcompany.get("SERVICENAME"));
				commonItem.setPcode((mapcompany.get("SERVICECODE")));
				commonItems.add(commonItem);
			}
			sp_order_distribution_way_name.setPrompt("配送方式");
			ShipModeAdapter mAdapter = new ShipModeAdapter(this,
					commonItems);
			sp_order_distribution_way_name.setAdapter(mAdapter);
			ShipTypeItemSelectedListener mShipTypeItemSelected = new ShipTypeItemSelectedListener();
			sp_order_distribution_way_name
					.setOnItemSelectedListener(mShipTypeItemSelected);
			// Preselects the item whose SERVICENAME equals the first logistCompany entry; the loop
			// does not stop, so with duplicate names the last match wins, and with no match the
			// spinner keeps its default selection.
			for (int iss = 0; iss < logistcompanylist.size(); iss++) {
				Map<String, String> mapcompany = logistcompanylist.get(iss);
				if (mapcompany.get("SERVICENAME").equals(
						logistCompanys.optString(0))) {
					sp_order_distribution_way_name.setSelection(iss);
				}
			}

			// 订单相关规格列表
			for (int i = 0; i < applyMerchNum; i++) {
				String linkExchangMerchNo1 = linkExchangMerchNo1s.optString(i);
				// Only rows belonging to this exchange are shown; e.g. with applyMerchNum 3 and
				// linkExchangMerchNo1 [A, B, A], exchangMerchNo A inflates rows 0 and 2. The loop
				// bound is applyMerchNum, so array entries beyond it are ignored.
				if (exchangMerchNo.equals(linkExchangMerchNo1)) {
					View childView = getLayoutInflater().inflate(
							R.layout.busi_norms_item, null);
					TextView tv_busi_name = (TextView) childView
							.findViewById(R.id.tv_busi_name);
					TextView tv_busi_price = (TextView) childView
							.findViewById(R.id.tv_busi_price);

					TextView tv_number = (TextView) childView
							.findViewById(R.id.tv_number);
					tv_busi_name.setText(merchNames.optString(i));
					// Price is hidden here; each row shows only the item name and its count
					// followed by "件".
					tv_busi_price.setVisibility(View.GONE);
					tv_number.setText(merchNums.optString(i) + "件");
					ll_busi_norms.addView(childView);
				}
			}

			picList = new ArrayList<HashMap<String, Object>>();
			for (int j = 0; j < applyPicNum; j++) {
				String linkExchangMerchNo2 = linkExchangMerchNo2s.optString(j);
				// Same filter for pictures; the same index j also reads linkMerchID, merchName and
				// merchNum, so the collected IDs follow the picture rows rather than the item
				// rows.
				if (exchangMerchNo.equals(linkExchangMerchNo2)) {
					linkMerchIDList.add(linkMerchIDs.optString(j));
					merchNameList.add(merchNames.optString(j));
					merchNumList.add(merchNums.optString(j));
					HashMap<String, Object> map = new HashMap<String, Object>();
					map.put("linkExchangMerchNo2",
							linkExchangMerchNo2s.optString(j));
					map.put("interPicURL", interPicURLs.optString(j));
					map.put("merchPicID", merchPicIDs.optString(j));
					picList.add(map);
				}

			}
			// The adapter is attached only after picList is complete, so the grid's first layout
			// already sees every matched picture.
			picAdapter = new PicAdapter();
			gv_pics.setAdapter(picAdapter);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		
		// Defaults before the status switch: 01 and 03 hide logistics, 02 shows logistics with
		// editing and the revoke action enabled, and any other status shows logistics read-only
		// and removes the confirm button.
		ll_logistics.setVisibility(View.VISIBLE);
		tv_revocation.setVisibility(View.GONE);
		// 处理状态
		if (dealStatus.equals("01") || dealStatus.equals("03")) {
			// 不可修改
			ll_logistics.setVisibility(View.GONE);
			tv_revocation.setVisibility(View.GONE);
		} else if (dealStatus.equals("02")) {
			// 可以修改
			ll_logistics.setVisibility(View.VISIBLE);
			tv_revocation.setVisibility(View.VISIBLE);
			sp_order_distribution_way_name.setEnabled(true);
			tv_applyforReason.setEnabled(true);
			tv_order_to_the_point_address.setEnabled(true);
			btn_confirm.setEnabled(true);
		} else {
			// 不可以修改
			ll_logistics.setVisibility(View.VISIBLE);
			tv_order_to_the_point_address.setEnabled(false);
			sp_order_distribution_way_name.setEnabled(false);
			tv_applyforReason.setEnabled(false);
			btn_confirm.setEnabled(false);
			btn_confirm.setVisibility(View.GONE);
		}
		// The decline panel appears only for status 03, showing the refuse reason from the extras.
		ll_decline.setVisibility(View.GONE);
		if (dealStatus.equals("03")) {
			ll_decline.setVisibility(View.VISIBLE);
			tv_decline.setText(refuseReason);
		}

		// The root view is revealed last, after every field and list has been filled.
		findViewById(R.id.root_view).setVisibility(View.VISIBLE);
	}

	@Override
	public void onClick(View v) {
		// Every click is ignored while a TranStampCall request is in progress, so a second request
		// cannot start on top of it.
		if (TranStampCall.isRunning()) {
			return;
		}
		switch (v.getId()) {
		// 左侧全局按钮
		case R.id.iv_public_left:
			AppManager.getInstance().killActivity(this);
			break;
		case R.id.btn_confirm:
			// The edit request is sent only when the tracking number passes checkVereistContent.
			if (checkVereistContent()) {
				swapGoodsEditRequest();
			}
			break;
		case R.id.tv_public_right:
			// Revoke is not sent here; a confirm/cancel tip tagged 0056 is shown, and
			// errorCallBack calls revocationSwapGoodsRequest when it receives code 0056 with click
			// type 1.
			ErrorMsg mErrorMsg = ErrorMsgChangeShow
					.getErrorMsg("0056", "05");
			ErrorMsgChangeShow.showToastUniteTip(
					SwapGoodsDetailsActivity.this, mErrorMsg, "",
					getString(R.string.dialog_confirm_name),
					getString(R.string.dialog_cancel_name), "0056");
			break;
		}
	}

	/**
	 * 撤销请求
	 */
	private void revocationSwapGoodsRequest() {
		// The revoke body needs only the customer number, the order number and the exchange
		// number.
		LinkedHashMap<String, Object> mapBody = BusinessExchangeGoodsRequest
				.requestJY0048(StampApplication.appCstmMsg.cstmNo,
						linkOrderNo, exchangMerchNo);
		RequestParameter mParameter = new RequestParameter();
		mParameter.mapBody = mapBody;
		mParameter.mContext = SwapGoodsDetailsActivity.this;
		mParameter.strFormName = TranNumber.JY0048;
		TranStampCall.callMsgReturn(mParameter, false);
	}

	/**
	 * 订单修改请求
	 */
	private void swapGoodsEditRequest() {
		// Re-reads the field so the tracking number the user typed, not the one from the extras,
		// is sent.
		mLogistNum = tv_order_to_the_point_address.getText().toString().trim();
		SwapOrderEditor mSwapOrderEditor = new SwapOrderEditor();
		// 申请商品个数
		mSwapOrderEditor.applyMerchNum = String.valueOf(linkMerchIDList.size());
		// 申请图片个数
		applyPicNum = 0;
		// applyPicNum is recomputed from the adapter, which counts picList, so two matched picture
		// rows give "2"; without an adapter it stays 0.
		if (picAdapter != null) {
			applyPicNum = picAdapter.getCount();
		}
		mSwapOrderEditor.applyPicNum = String.valueOf(applyPicNum);
		// 设置申请原因
		mSwapOrderEditor.applyReason = userDesc;
		// 客户号
		mSwapOrderEditor.cstmNo = StampApplication.appCstmMsg.cstmNo;
		// 订单号
		mSwapOrderEditor.orderNo = linkOrderNo;
		// 商品ID
		mSwapOrderEditor.linkMerchIDs = linkMerchIDList;
		// 物品编号
		mSwapOrderEditor.exchangMerchNo = exchangMerchNo;
		// 商品图片ID
		ArrayList<String> merchPicIDList = new ArrayList<String>();
		// Picture IDs are collected in grid order, one per matched picture row.
		for (HashMap<String, Object> pic : picList) {
			merchPicIDList.add((String) pic.get("merchPicID"));
		}
		mSwapOrderEditor.merchPicIDs = merchPicIDList;
		// 修改类型
		mSwapOrderEditor.modifyType = "1";
		// The company comes from the latest spinner selection, or from the extras if none was
		// reported.
		mSwapOrderEditor.logistCompany = mLogistCompany;
		mSwapOrderEditor.logistNum = mLogistNum;
		LinkedHashMap<String, Object> mapBody = BusinessExchangeGoodsRequest
				.requestJY0047(mSwapOrderEditor);
		RequestParameter mRequestAppModifyOrder = new RequestParameter();
		mRequestAppModifyOrder.mapBody = mapBody;
		mRequestAppModifyOrder.mContext = this;
		mRequestAppModifyOrder.strFormName = TranNumber.JY0047;
		TranStampCall.callMsgReturn(mRequestAppModifyOrder, false);
	}

	/**
	 * 检查必填项信息
	 * 
	 * @return
	 */
	private boolean checkVereistContent() {
		// Only the tracking number is checked; when it is empty the tip uses error code 0001 with
		// the logistics label stripped of every colon.
		boolean isSucceed = true;
		String logistNum = tv_order_to_the_point_address.getText().toString().trim();
		ErrorMsg mVerificationErrorMsg = ErrorMsgChangeShow.getErrorMsg(
				"0001", "");
		String tipName = "";
		if (TextUtils.isEmpty(logistNum)) {
			isSucceed = false;
			mVerificationErrorMsg.errorCode = "0001";
			tipName = getString(R.string.logistics_number_name).replaceAll(
					"\\:", "");
		}

		if (!isSucceed) {
			ErrorMsgChangeShow.showToastUniteTip(
					SwapGoodsDetailsActivity.this, mVerificationErrorMsg,
					tipName, "");
		}
		return isSucceed;
	}

	@Override
	public void successCallBack(final String requestCode, final String respond) {
		// The tip and loading dialog are handled inside runOnUiThread, so this callback can be
		// called from any thread.
		this.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// 关闭全局loading
				LoadingDialog.hidePopupWindow(mHandler);
				// 请求成功后处理页面显示
				try {
					JSONObject mJsonObject = new JSONObject(respond);
				} catch (JSONException e) {
					e.printStackTrace();
				}
				// The tip shown depends on the answering transaction: JY0047 for the edit, JY0048
				// for the revoke.
				if (requestCode.equals(TranNumber.JY0047)) {
					ErrorMsg mErrorMsg = ErrorMsgChangeShow.getErrorMsg(
							"0061", "03");
					ErrorMsgChangeShow.showToastUniteTip(
							SwapGoodsDetailsActivity.this, mErrorMsg, "", "");
				} else if (requestCode.equals(TranNumber.JY0048)) {
					ErrorMsg mErrorMsg = ErrorMsgChangeShow.getErrorMsg(
							"0060", "03");
					ErrorMsgChangeShow.showToastUniteTip(
							SwapGoodsDetailsActivity.this, mErrorMsg, "", "");
				}
			}
		});
	}

	@Override
	public void errorCallBack(final String requestCode, final String clickType) {
		// The loading dialog is hidden first, then the prompt result is handled on the UI thread.
		LoadingDialog.hidePopupWindow(mHandler);
		this.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// Only code 0056 with click type 1 leads to the revoke request; click type 2 and
				// any other code do nothing.
				if (requestCode.equals("0056")) {
					if (clickType.equals("1")) {
						revocationSwapGoodsRequest();
					} else if (clickType.equals("2")) {
					}
				}
			}
		});
	}

	/**
	 * Grid adapter over picList; each cell shows one picture, loaded by SimpleImageDisplayer from
	 * its URL and picture ID.
	 */
	private class PicAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			return picList.size();
		}

		@Override
		public HashMap<String, Object> getItem(int position) {
			return picList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder mViewHolder = null;
			// A new cell is inflated only when no recycled view is offered; otherwise the
			// ViewHolder stored in its tag saves the image lookup.
			if (convertView == null) {
				mViewHolder = new ViewHolder();
				convertView = getLayoutInflater().inflate(
						R.layout.swapgoods_img_item, null);
				mViewHolder.iv_img = (ImageView) convertView
						.findViewById(R.id.iv_img);
				convertView.setTag(mViewHolder);
			} else {
				mViewHolder = (ViewHolder) convertView.getTag();
			}
			HashMap<String, Object> map = getItem(position);
			if (map != null) {
				String interPicURL = (String) map.get("interPicURL");
				String merchPicID = (String) map.get("merchPicID");
				SimpleImageDisplayer.displayerImage(interPicURL, merchPicID,
						mViewHolder.iv_img);
			}
			return convertView;
		}

		class ViewHolder {
			ImageView iv_img; // 图片缩略图
		}
	}

	/**
	 * 寄送方式监听器
	 */
	class ShipTypeItemSelectedListener implements AdapterView.OnItemSelectedListener {
		/**
		 * Hides the fee text in the selected row and records the chosen company name, which
		 * swapGoodsEditRequest later sends as logistCompany.
		 */
		@Override
		public void onItemSelected(AdapterView<?> adapterView, View view,
				int position, long id) {
			view.findViewById(R.id.textViewShipFee).setVisibility(View.GONE);
			CommonItem mCommonItem = (CommonItem) adapterView
					.getItemAtPosition(position);
			mLogistCompany = mCommonItem.getName();
		}

		/**
		 * Leaves mLogistCompany unchanged when the selection is cleared.
		 */
		@Override
		public void onNothingSelected(AdapterView<?> adapterView) {

		}
	}

}
