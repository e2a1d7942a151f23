/*
 * Links a mobile number to the current customer: the screen collects a number and a verification
 * code and sends them as numbered transactions through TranStampCall. Every tap goes through
 * onClick, which ignores taps while a transaction is running. The code button checks the number
 * and requests a code (JY0053). The register button sends either the number alone (JY0002) or,
 * when verityVisible is true, the number plus code (JY0009) after checking the code. Replies
 * arrive in successCallBack or errorCallBack and are handed to runnables on the UI thread.
 */
package com.ixradex.stampstore.ui.user;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.chinapost.publiclibrary.ErrorMsg;
import com.ixradex.stampstore.AppManager;
import com.ixradex.stampstore.BaseActivity;
import com.ixradex.stampstore.R;
import com.ixradex.stampstore.StampApplication;
import com.ixradex.stampstore.global.erinfo.ErrorMsgChangeShow;
import com.ixradex.stampstore.request.TranNumber;
import com.ixradex.stampstore.request.busi.RequestParameter;
import com.ixradex.stampstore.request.busi.TranStampCall;
import com.ixradex.stampstore.request.packaging.BusinessBaseRequest;
import com.ixradex.stampstore.request.packaging.BusinessMemberRequest;
import com.ixradex.stampstore.utils.mbutils.AppUtils;

import java.util.LinkedHashMap;

/**
 * 关联手机号码界面
 */
public class AssociateMobilenoActivity extends BaseActivity implements
		View.OnClickListener {

	private EditText mobileNoEdit;

	EditText verityEdit;

	TextView getVerityView;

	/**
	 * Set to true by the first tap on the get-code view; checkVerityCode rejects registration
	 * while it is still false.
	 */
	private boolean checked = false;

	private TextView mobileLabel;
	private TextView verityLabel;

	/**
	 * Chooses which request the register button sends; it starts false, so registering sends the
	 * number alone.
	 */
	boolean verityVisible = false;

	View verityLayout;
	Button registerButton;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_associate_mobileno);
		// Must run before initView, which attaches a watcher to mobileNoEdit and would otherwise
		// find it null.
		findViewById();
		initView();
	}

	@Override
	protected void findViewById() {
		ImageView leftButton = (ImageView) findViewById(R.id.iv_public_left);
		leftButton.setImageResource(R.drawable.icon_public_back);

		TextView title = (TextView) findViewById(R.id.tv_public_title);
		title.setText(getString(R.string.associate_mobile_name));

		TextView rightTextView = (TextView) findViewById(R.id.tv_public_right);
		rightTextView.setVisibility(View.GONE);

		View rightBtn = findViewById(R.id.iv_public_right);
		rightBtn.setVisibility(View.GONE);

		leftButton.setOnClickListener(this);

		mobileNoEdit = (EditText) findViewById(R.id.et_mobile);

		verityEdit = (EditText) findViewById(R.id.et_mobileverity);

		mobileLabel = (TextView) findViewById(R.id.tv_mobile);
		verityLabel = (TextView) findViewById(R.id.tv_mobileverity);

		getVerityView = (TextView) findViewById(R.id.tv_get_mobileverity);

		registerButton = (Button) findViewById(R.id.btn_register);

		getVerityView.setOnClickListener(this);

		registerButton.setOnClickListener(this);

		verityLayout = findViewById(R.id.ll_mobileverity);

	}

	@Override
	protected void initView() {
		// The watcher is handed this activity so it can act on the screen as the number is typed.
		mobileNoEdit
				.addTextChangedListener(new MobileTextWatcher(
						this));

	}

	@Override
	public void onClick(View view) {
		// A tap made while a request is in flight does nothing at all, back button included, so
		// requests cannot overlap.
		if (!TranStampCall.isRunning()) {
			switch (view.getId()) {
			case R.id.iv_public_left:
				AppManager.getInstance().killActivity(this);
				break;
			case R.id.tv_get_mobileverity:
				boolean verityFlag = checkMobileForVerity();
				if (verityFlag) {
					requestVerity();
				}
				break;
			case R.id.btn_register:
				if (!verityVisible) {
					submitMobile();
				} else {

					boolean resultFlag = checkVerityCode();
					if (resultFlag) {
						submitRegister();
					}
				}
				break;
			default:
				break;
			}
		}

	}

	private void submitRegister() {
		String mobileStr = mobileNoEdit.getText().toString().trim();
		// Unlike the number, the code is sent untrimmed.
		String verityCode = verityEdit.getText().toString();
		LinkedHashMap<String, Object> body = BusinessMemberRequest.requestJY0009(
				StampApplication.appCstmMsg.cstmNo, mobileStr, verityCode);
		RequestParameter task = new RequestParameter();
		task.mapBody = body;
		task.mContext = this;
		task.strFormName = TranNumber.JY0009;
		TranStampCall.callMsgReturn(task, false);
	}

	private void submitMobile() {
		String mobileStr = mobileNoEdit.getText().toString().trim();
		String mobileNoLabel = mobileLabel.getText().toString().trim();
		boolean mobileFalg = AppUtils.isMobileNO2(mobileStr);
		// An empty number and a number rejected by isMobileNO2 each show a tip and send no
		// request.
		if (TextUtils.isEmpty(mobileStr)) {
			ErrorMsgChangeShow.showToastUniteTip(this, ErrorMsgChangeShow.getErrorMsg("", ""), mobileNoLabel.replaceAll("", ""), "");
		} else if (!mobileFalg) {
			ErrorMsgChangeShow.showToastUniteTip(this, ErrorMsgChangeShow.getErrorMsg("", ""), mobileNoLabel.replaceAll("", ""), "");
		} else {
			LinkedHashMap<String, Object> body = BusinessMemberRequest.requestJY0002(mobileStr);
			RequestParameter task = new RequestParameter();
			task.mapBody = body;
			task.mContext = this;
			task.strFormName = TranNumber.JY0002;
			TranStampCall.callMsgReturn(task, false);
		}
	}

	private void requestVerity() {
		String mobileStr = mobileNoEdit.getText().toString().trim();
		LinkedHashMap<String, Object> body = BusinessBaseRequest.requestJY0053(mobileStr);
		RequestParameter task = new RequestParameter();
		task.mapBody = body;
		task.mContext = this;
		task.strFormName = TranNumber.JY0053;
		TranStampCall.callMsgReturn(task, false);
	}

	private boolean checkMobileForVerity() {
		boolean flag = true;
		String mobileStr = mobileNoEdit.getText().toString().trim();
		String mobileNoLabel = mobileLabel.getText().toString().trim();
		// The first tap only sets checked and passes without validating; from the second tap on,
		// the number must be non-empty and pass isMobileNO2, or a tip is shown and false is
		// returned.
		if (!checked) {
			checked = true;
		} else {
			boolean mobileFalg = AppUtils.isMobileNO2(mobileStr);
			if (TextUtils.isEmpty(mobileStr)) {
				ErrorMsgChangeShow.showToastUniteTip(this, ErrorMsgChangeShow.getErrorMsg("", ""), mobileNoLabel.replaceAll("",
						""), "");
				flag = false;
			} else if (!mobileFalg) {
				ErrorMsgChangeShow.showToastUniteTip(this, ErrorMsgChangeShow.getErrorMsg("", ""), mobileNoLabel.replaceAll("",
						""), "");
				flag = false;
			}
		}
		return flag;
	}

	private boolean checkVerityCode() {
		boolean flag = false;
		ErrorMsg errorInfo = ErrorMsgChangeShow.getErrorMsg("", "");
		String verityStr = verityEdit.getText().toString().trim();
		String verityNoLabel = verityLabel.getText().toString().trim();
		String element = "";
		// Counts failed checks; any nonzero count shows a single tip built from errorInfo and
		// element and blocks submission.
		int tag = 0;
		// no verification code has been requested yet
		if (!checked) {
			tag++;
			errorInfo.errorCode = "";
		} else {
			// Once checked is true, only emptiness of the trimmed code is tested, not its length
			// or content.
			if (TextUtils.isEmpty(verityStr)) {
				tag++;
				errorInfo.errorCode = "";
				element = verityNoLabel.replaceAll("", "");
			}
		}
		if (tag != 0) {
			ErrorMsgChangeShow.showToastUniteTip(this, errorInfo, element, "");
		} else {
			flag = true;
		}
		return flag;
	}

	@Override
	public void successCallBack(String requestType, String content) {
		// Replies may come off the main thread, so handling is posted to the UI thread where the
		// runnable can update views.
		runOnUiThread(new AssociateSuccessRunnable(this, content, requestType));
	}

	@Override
	public void errorCallBack(String requestType, String message) {
		// The failure message is not passed on; the runnable gets only the activity and the
		// request type.
		runOnUiThread(new AssociateFailureRunnable(this, requestType));
	}

}
