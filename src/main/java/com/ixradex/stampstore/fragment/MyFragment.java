/*
 * Builds the "my account" tab: it inflates the layout, wires one click handler for every profile,
 * order and service entry, and opens the matching activity. Three filter tabs set a shared pair of
 * status values. When an order entry is tapped, jumpOrderQuery sends that pair, plus a business
 * code kept in the tapped view's tag, to the order search screen. The tags come from the business
 * list cached on MainActivity, with a fixed fallback code when the list is too short. Taps are
 * ignored while TranStampCall is running, and logged-out users are sent to login instead.
 */
package com.ixradex.stampstore.fragment;

import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.ixradex.stampstore.R;
import com.ixradex.stampstore.StampApplication;
import com.ixradex.stampstore.request.busi.TranStampCall;
import com.ixradex.stampstore.ui.MainActivity;
import com.ixradex.stampstore.ui.complaint.ComplaintListActivity;
import com.ixradex.stampstore.ui.order.query.OrderListSearchActivity;
import com.ixradex.stampstore.ui.user.ChangePasswordActivity;
import com.ixradex.stampstore.ui.user.ExchangeOrderActivity;
import com.ixradex.stampstore.ui.user.LoginActivity;
import com.ixradex.stampstore.ui.user.MyMessageActivity;
import com.ixradex.stampstore.ui.user.NewPostalReservationActivity;
import com.ixradex.stampstore.ui.user.ReceiptAddressListActivity;
import com.ixradex.stampstore.ui.user.SwapGoodsActivity;
import com.ixradex.stampstore.ui.user.UserInfoEditorActivity;
import com.ixradex.stampstore.ui.user.YaoHaoActivity;
import com.ixradex.stampstore.utils.mbutils.OpenActivity;
import com.ixradex.stampstore.utils.ywutils.DataDictionaryUtil;

import java.util.List;
import java.util.Map;

/**
 * 我的 首页
 */
public class MyFragment extends BaseFragment implements View.OnClickListener {

	private View fragment_my;
	public static final String TITLE = "title";
	private String mTitle = "Default";

	/**
	 * 个人信息
	 */
	private TextView tvMyUsername;

	/**
	 * The defaults equal the values the all-orders tab writes, so an order entry tapped before any
	 * filter tap searches all orders. SelectOrderOnClickListener changes them, and only
	 * jumpOrderQuery reads them.
	 */
	private String statusCode = "00";
	private String orderStatusNum = "0";

	/**
	 * 待缴费
	 */
	private TextView tv_my_prepare_pay;

	/**
	 * 物流处理
	 */
	private TextView tv_my_prepare_goods;

	/**
	 * 全部订单
	 */
	private TextView tv_my_all_order;

	/**
	 * Static, so it outlives this fragment instance. loadData clears it after one cart-count load,
	 * and logout sets it back so the next login loads the count again.
	 */
	public static boolean queryShoppingCartCount = true;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// A title passed in the arguments replaces "Default". It must be read before findViewById,
		// which puts mTitle into the header.
		if (getArguments() != null) {
			mTitle = getArguments().getString(TITLE);
		}
		// The parent is null, so the XML root's layout params are not applied. findViewById must
		// run after this because it looks up views in fragment_my.
		fragment_my = inflater.inflate(R.layout.fragment_my, null);
		findViewById();
		initView();
		return fragment_my;
	}

	/**
	 * 读取界面组件
	 */
	@Override
	protected void findViewById() {
		// INVISIBLE rather than GONE, so the hidden left icon still takes its space and the title
		// stays in place.
		fragment_my.findViewById(R.id.iv_public_left).setVisibility(
				View.INVISIBLE);
		TextView tvTitleTextView = (TextView) fragment_my
				.findViewById(R.id.tv_public_title);
		tvTitleTextView.setText(mTitle);
		// The header's right text is reused as the logout button; onClick handles it in the
		// tv_public_right case.
		TextView logonTextView = (TextView) fragment_my
				.findViewById(R.id.tv_public_right);
		logonTextView.setText(getString(R.string.home_left_logonout));
		logonTextView.setVisibility(View.VISIBLE);
		logonTextView.setOnClickListener(this);

		// 个人信息
		tvMyUsername = (TextView) fragment_my.findViewById(R.id.tv_my_username);
		fragment_my.findViewById(R.id.tv_my_thoroughinfo).setOnClickListener(
				this);
		fragment_my.findViewById(R.id.tv_my_changepasswd).setOnClickListener(
				this);
		// 我的消息
		fragment_my.findViewById(R.id.ll_my_message).setOnClickListener(this);
		// 订单查询
		fragment_my.findViewById(R.id.ll_my_order).setOnClickListener(this);
		// 获取业务编码
		if (MainActivity.mainActivity.homepaseBusis == null) {
			MainActivity.mainActivity.homepaseBusis = DataDictionaryUtil
					.queryPM_ARRAYSERVICE(getActivity(), "HOMEPASEBUSI");
		}
		List<Map<String, String>> homepaseBusis = MainActivity.mainActivity.homepaseBusis;

		// 各业务订单入口的标签取对应的业务编码
		View ll_my_retail_order = fragment_my.findViewById(R.id.ll_my_retail_order);
		ll_my_retail_order.setOnClickListener(this);
		// Each list index feeds one fixed entry: 0 the new-post reservation entry, 1 retail, 2
		// stamp, 3 individuality. The size checks keep short lists from failing. For example, with
		// two entries only the retail and new-post views get tags, and the stamp and individuality
		// views fall back to their codes in onClick.
		if (homepaseBusis != null && homepaseBusis.size() > 1) {
			ll_my_retail_order.setTag(homepaseBusis.get(1).get("SERVICENAME"));
		}

		View ll_my_stamp_order = fragment_my.findViewById(R.id.ll_my_stamp_order);
		ll_my_stamp_order.setOnClickListener(this);
		if (homepaseBusis != null && homepaseBusis.size() > 2) {
			ll_my_stamp_order.setTag(homepaseBusis.get(2).get("SERVICENAME"));
		}

		View ll_my_newpostprepare_order = fragment_my.findViewById(R.id.ll_my_newpostprepare_order);
		ll_my_newpostprepare_order.setOnClickListener(this);
		if (homepaseBusis != null && homepaseBusis.size() > 0) {
			ll_my_newpostprepare_order.setTag(homepaseBusis.get(0).get("SERVICENAME"));
		}

		View ll_my_individuality_order = fragment_my.findViewById(R.id.ll_my_individuality_order);
		ll_my_individuality_order.setOnClickListener(this);
		if (homepaseBusis != null && homepaseBusis.size() > 3) {
			ll_my_individuality_order.setTag(homepaseBusis.get(3).get("SERVICENAME"));
		}

		// 退款查询
		fragment_my.findViewById(R.id.ll_my_back_filling_money)
				.setOnClickListener(this);
		// 我的号码
		fragment_my.findViewById(R.id.ll_my_lottery).setOnClickListener(this);
		// 兑换订单
		fragment_my.findViewById(R.id.ll_my_exchange_goods)
				.setOnClickListener(this);
		// 投诉建议
		fragment_my.findViewById(R.id.ll_my_complaint).setOnClickListener(this);
		// 收货地址
		fragment_my.findViewById(R.id.ll_my_address).setOnClickListener(this);
		// 预约资格
		fragment_my.findViewById(R.id.ll_my_prepare_qualification)
				.setOnClickListener(this);
		// 订单状态筛选
		SelectOrderOnClickListener selectOrderOnClickListener = new SelectOrderOnClickListener();
		// 待缴费
		tv_my_prepare_pay = (TextView) fragment_my
				.findViewById(R.id.tv_my_prepare_pay);
		// One listener is shared by all three filter tabs, so the two colors are resolved once.
		// Its constructor calls getActivity(), which needs the fragment to be attached.
		tv_my_prepare_pay.setOnClickListener(selectOrderOnClickListener);
		// 待领取
		tv_my_prepare_goods = (TextView) fragment_my
				.findViewById(R.id.tv_my_prepare_goods);
		tv_my_prepare_goods.setOnClickListener(selectOrderOnClickListener);
		// 所有
		tv_my_all_order = (TextView) fragment_my
				.findViewById(R.id.tv_my_all_order);
		tv_my_all_order.setOnClickListener(selectOrderOnClickListener);

	}

	@Override
	public void onStart() {
		super.onStart();
		// Runs on every start, so the name shows after returning from the login screen.
		loadData();
	}

	/**
	 * Does nothing while logged out. The null check covers a call from outside before the views
	 * exist. The static flag limits the cart-count request to one per login.
	 */
	public void loadData() {
		if (StampApplication.appCstmMsg.isLogin()) {
			if (tvMyUsername != null) {
				tvMyUsername.setText(StampApplication.appCstmMsg.userName);

			}
			if (queryShoppingCartCount) {
				queryShoppingCartCount = false;
				MainActivity.mainActivity.loadShoppingCartCount();
			}
		}

	}

	/**
	 * 初始化界面数据
	 */
	@Override
	protected void initView() {
	}

	/**
	 * Acts like a radio group: the tapped tab gets the selected border and white text, the other
	 * two go back to normal. It only stores the filter pair; no search runs until an order entry
	 * is tapped.
	 */
	private class SelectOrderOnClickListener implements View.OnClickListener {

		private ColorStateList selectColor;
		private ColorStateList defaultColor;

		public SelectOrderOnClickListener() {
			Resources resource = getActivity().getResources();
			selectColor = resource.getColorStateList(R.color.white);
			defaultColor = resource
					.getColorStateList(R.color.default_line_bg);
		}

		@Override
		public void onClick(View v) {

			// Filter changes are dropped while a TranStampCall request runs, the same guard the
			// fragment's own onClick uses.
			if (TranStampCall.isRunning()) {
				return;
			}

			switch (v.getId()) {

			case R.id.tv_my_prepare_pay:
				tv_my_prepare_pay
						.setBackgroundResource(R.drawable.my_left_border_select);
				tv_my_prepare_goods
						.setBackgroundResource(R.drawable.my_center_border_normal);
				tv_my_all_order
						.setBackgroundResource(R.drawable.my_right_border_normal);
				tv_my_prepare_pay.setTextColor(selectColor);
				tv_my_prepare_goods.setTextColor(defaultColor);
				tv_my_all_order.setTextColor(defaultColor);

				// These two values stay in the fields until another filter tab is tapped, and
				// every later order-entry tap reuses them.
				statusCode = "02";
				orderStatusNum = "1";

				break;

			case R.id.tv_my_prepare_goods:
				tv_my_prepare_pay
						.setBackgroundResource(R.drawable.my_left_border_normal);
				tv_my_prepare_goods
						.setBackgroundResource(R.drawable.my_center_border_select);
				tv_my_all_order
						.setBackgroundResource(R.drawable.my_right_border_normal);
				tv_my_prepare_pay.setTextColor(defaultColor);
				tv_my_prepare_goods.setTextColor(selectColor);
				tv_my_all_order.setTextColor(defaultColor);

				statusCode = "09";
				orderStatusNum = "1";

				break;
			case R.id.tv_my_all_order:
				tv_my_prepare_pay
						.setBackgroundResource(R.drawable.my_left_border_normal);
				tv_my_prepare_goods
						.setBackgroundResource(R.drawable.my_center_border_normal);
				tv_my_all_order
						.setBackgroundResource(R.drawable.my_right_border_select);
				tv_my_prepare_pay.setTextColor(defaultColor);
				tv_my_prepare_goods.setTextColor(defaultColor);
				tv_my_all_order.setTextColor(selectColor);

				statusCode = "00";
				orderStatusNum = "0";

				break;
			default:
				break;
			}
		}
	}

	/**
	 * 跳转订单查询
	 */
	private void jumpOrderQuery(String busiCode) {
		// The order search screen gets the current filter pair and the business code. The fields
		// are not reset here, so one filter choice applies to all four order entries.
		Bundle pBundle = new Bundle();
		pBundle.putString("statusCode", statusCode);
		pBundle.putString("orderStatusNum", orderStatusNum);
		pBundle.putString("busiCode", busiCode);
		OpenActivity.openActivity(OrderListSearchActivity.class, pBundle);
	}

	@Override
	public void onClick(View v) {

		if (TranStampCall.isRunning()) {
			return;
		}

		// Every entry needs a logged-in user, the logout text included. A logged-out tap only
		// opens LoginActivity.
		if (!StampApplication.appCstmMsg.isLogin()) {
			OpenActivity.openActivity(getActivity(), LoginActivity.class);
			return;
		}
		// This application-wide flag is cleared on each logged-in tap, before the switch decides
		// which screen to open.
		StampApplication.isRunning = false;
		switch (v.getId()) {

		case R.id.tv_public_right: {

			SweetAlertDialog alertDialog = new SweetAlertDialog(getActivity(),
					SweetAlertDialog.WARNING_TYPE)
					.setTitleText(getString(R.string.studyCenterTipTitle))
					.setContentText(getString(R.string.text_islogout))
					.setCancelText(getString(R.string.dialog_cancel_name))
					.setConfirmText(getString(R.string.dialog_confirm_name))
					.showCancelButton(true)
					.setCancelClickListener(
							new SweetAlertDialog.OnSweetClickListener() {

								@Override
								public void onClick(
										SweetAlertDialog sDialog) {
									sDialog.dismiss();
								}
							})
					.setConfirmClickListener(
							new SweetAlertDialog.OnSweetClickListener() {

								@Override
								public void onClick(
										SweetAlertDialog sDialog) {
									// Confirming clears the stored customer data, sets the cart
									// badge to zero and sets the static flag again, so the next
									// login reloads the cart count.
									StampApplication.appCstmMsg
											.clearCstmMsg();
									MainActivity.mainActivity.changeCount(0);
									queryShoppingCartCount = true;
									sDialog.dismiss();
									// When the clear has taken effect, the login screen opens at
									// once. The switch to tab index 2 is posted on the base
									// fragment's mHandler to run 1000 ms later, behind the login
									// screen.
									if (!StampApplication.appCstmMsg
											.isLogin()) {
										mHandler.postDelayed(
												new Runnable() {
													@Override
													public void run() {
														MainActivity.mainActivity
																.selectTab(2);
													}
												}, 1000);
										OpenActivity
												.openActivity(
														getActivity(),
														LoginActivity.class);
									}
								}
							});
			alertDialog.setCancelable(false);
			alertDialog.setCanceledOnTouchOutside(false);
			alertDialog.show();
			break;

		}
		case R.id.tv_my_thoroughinfo:
			openActivity(UserInfoEditorActivity.class);

			break;
		case R.id.tv_my_changepasswd:
			openActivity(ChangePasswordActivity.class);
			break;
		case R.id.ll_my_message:
			openActivity(MyMessageActivity.class);
			break;

		case R.id.ll_my_newpostprepare_order:
			// With no tag from the business list, a fixed code is stored on the view. Later taps
			// reuse that tag until findViewById tags the view again.
			if (v.getTag() == null) {
				v.setTag("66");
			}
			jumpOrderQuery(v.getTag().toString());
			break;
		case R.id.ll_my_retail_order:
			if (v.getTag() == null) {
				v.setTag("67");
			}
			jumpOrderQuery(v.getTag().toString());
			break;

		case R.id.ll_my_stamp_order:
			if (v.getTag() == null) {
				v.setTag("68");
			}
			jumpOrderQuery(v.getTag().toString());
			break;

		case R.id.ll_my_individuality_order:
			if (v.getTag() == null) {
				v.setTag("71");
			}
			jumpOrderQuery(v.getTag().toString());
			break;

		// Each remaining case opens one activity with no extra data through the base fragment's
		// openActivity.
		case R.id.ll_my_back_filling_money:
			openActivity(ExchangeOrderActivity.class);
			break;

		case R.id.ll_my_lottery:
			openActivity(YaoHaoActivity.class);
			break;

		case R.id.ll_my_exchange_goods:
			openActivity(SwapGoodsActivity.class);
			break;

		case R.id.ll_my_complaint:
			openActivity(ComplaintListActivity.class);
			break;

		case R.id.ll_my_address:
			openActivity(ReceiptAddressListActivity.class);
			break;
		case R.id.ll_my_prepare_qualification:
			openActivity(NewPostalReservationActivity.class);
			break;

		default:
			break;
		}
	}
}
