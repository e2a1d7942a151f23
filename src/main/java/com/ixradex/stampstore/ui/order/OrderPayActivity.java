/*
 * Shows a payment-success message and a list of recommended items, and offers two ways to close
 * the screen. initView puts the text from the "respond" extra into tv_pay_success. busiLikeDetails
 * sends the mBusiNo and merchID extras, and a JY0027 reply rebuilds ll_you_like_layout. Clicks are
 * ignored while TranStampCall reports a running request.
 */
package com.ixradex.stampstore.ui.order;

import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixradex.stampstore.AppManager;
import com.ixradex.stampstore.BaseActivity;
import com.ixradex.stampstore.R;
import com.ixradex.stampstore.request.TranNumber;
import com.ixradex.stampstore.request.busi.JYCommonRequest;
import com.ixradex.stampstore.request.busi.TranStampCall;
import com.ixradex.stampstore.ui.MainActivity;
import com.ixradex.stampstore.view.LoadingDialog;

import org.json.JSONException;
import org.json.JSONObject;

public class OrderPayActivity extends BaseActivity implements View.OnClickListener {
	private LinearLayout ll_you_like_layout;
	private TextView tv_pay_success;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_orderpay);
		// Views must be looked up first, because initView writes into tv_pay_success.
		findViewById();
		initView();
		busiLikeDetails();
	}

	protected void findViewById() {
		TextView tvTitleTextView = (TextView) findViewById(R.id.tv_public_title);
		tvTitleTextView.setText(getString(R.string.order_ordedrpay_success_name));
		findViewById(R.id.tv_public_right).setVisibility(View.GONE);
		findViewById(R.id.iv_public_right).setVisibility(View.GONE);
		tv_pay_success = (TextView) findViewById(R.id.tv_pay_success);
		ll_you_like_layout = (LinearLayout) findViewById(R.id.ll_you_like_layout);
		findViewById(R.id.btn_go_home).setOnClickListener(this);
		findViewById(R.id.iv_public_left).setOnClickListener(this);
	}

	protected void initView() {
		String respond = getIntent().getExtras().getString("respond");
		tv_pay_success.setText(respond);
	}

	@Override
	public void onClick(View v) {
		if (!TranStampCall.isRunning()) {
			switch (v.getId()) {
			// This case has no break. After closing through AppManager and selecting
			// MainActivity's first tab, it falls into the next case and calls killActivity on this
			// screen a second time.
			case R.id.btn_go_home:
				AppManager.getInstance().retainActivity();
				AppManager.getInstance().killActivity(this);
				MainActivity.mainActivity.selectTab(0);
				// 继续执行下面的关闭当前页面
			case R.id.iv_public_left:
				AppManager.getInstance().killActivity(this);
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
		JYCommonRequest.busiLikeDetails(busiNo, merchID, OrderPayActivity.this);
	}

	@Override
	public void successCallBack(final String requestCode, final String respond) {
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
				if (requestCode.equals(TranNumber.JY0027)) {
					ll_you_like_layout.removeAllViews();
					ll_you_like_layout.addView(JYCommonRequest.addYouLikeView(returnBody, getLayoutInflater()));
					// Here the dialog is hidden only after the recommendation view is added. A
					// reply that fails to parse returns early and leaves the dialog showing.
					LoadingDialog.hidePopupWindow(mHandler);
				}
			}
		});
	}

	@Override
	public void errorCallBack(final String requestCode, final String clickType) {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// Any failure only hides the loading dialog; the JY0027 check below has an empty
				// body.
				LoadingDialog.hidePopupWindow(mHandler);
				if (!requestCode.equals(TranNumber.JY0027)) {
				}
			}
		});
	}
}
