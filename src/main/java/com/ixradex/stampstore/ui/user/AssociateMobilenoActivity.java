package com.ixradex.stampstore.ui.user;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.chinapost.publiclibrary.ErrorInfo;
import com.ixradex.stampstore.ActivityStack;
import com.ixradex.stampstore.BaseActivity;
import com.ixradex.stampstore.R;
import com.ixradex.stampstore.StampApplication;
import com.ixradex.stampstore.global.erinfo.ErrorInfoHelper;
import com.ixradex.stampstore.request.RequestTypes;
import com.ixradex.stampstore.request.busi.RequestDispatcher;
import com.ixradex.stampstore.request.busi.RequestTask;
import com.ixradex.stampstore.request.params.UserParams;
import com.ixradex.stampstore.request.params.VerifyCodeParams;
import com.ixradex.stampstore.util.check.MobileValidator;

import java.util.LinkedHashMap;

/**
 * 关联手机号码界面
 */
public class AssociateMobilenoActivity extends BaseActivity implements
		View.OnClickListener {

	private EditText mobileNoEdit;

	EditText verityEdit;

	TextView getVerityView;

	private boolean checked = false;

	private TextView mobileLabel;
	private TextView verityLabel;

	boolean verityVisible = false;

	View verityLayout;
	Button registerButton;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_associate_mobileno);
		initViews();
		initListeners();
	}

	protected void initViews() {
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

	protected void initListeners() {
		mobileNoEdit
				.addTextChangedListener(new MobileTextWatcher(
						this));

	}

	@Override
	public void onClick(View view) {
		if (!RequestDispatcher.isBusy()) {
			switch (view.getId()) {
			case R.id.iv_public_left:
				ActivityStack.getInstance().finishActivity(this);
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
		String verityCode = verityEdit.getText().toString();
		LinkedHashMap<String, Object> p = UserParams.buildBindMobileParams(
				StampApplication.currentUser.userId, mobileStr, verityCode);
		RequestTask task = new RequestTask();
		task.params = p;
		task.callback = this;
		task.requestType = RequestTypes.BIND_MOBILE;
		RequestDispatcher.dispatch(task, false);
	}

	private void submitMobile() {
		String mobileStr = mobileNoEdit.getText().toString().trim();
		String mobileNoLabel = mobileLabel.getText().toString().trim();
		boolean mobileFalg = MobileValidator.isMobileNo(mobileStr);
		if (TextUtils.isEmpty(mobileStr)) {
			ErrorInfoHelper.showError(this, ErrorInfoHelper.getErrorInfo("", ""), mobileNoLabel.replaceAll("", ""), "");
		} else if (!mobileFalg) {
			ErrorInfoHelper.showError(this, ErrorInfoHelper.getErrorInfo("", ""), mobileNoLabel.replaceAll("", ""), "");
		} else {
			LinkedHashMap<String, Object> p = UserParams.buildCheckMobileParams(mobileStr);
			RequestTask task = new RequestTask();
			task.params = p;
			task.callback = this;
			task.requestType = RequestTypes.CHECK_MOBILE;
			RequestDispatcher.dispatch(task, false);
		}
	}

	private void requestVerity() {
		String mobileStr = mobileNoEdit.getText().toString().trim();
		LinkedHashMap<String, Object> p = VerifyCodeParams.buildSendCodeParams(mobileStr);
		RequestTask task = new RequestTask();
		task.params = p;
		task.callback = this;
		task.requestType = RequestTypes.SEND_VERIFY_CODE;
		RequestDispatcher.dispatch(task, false);
	}

	private boolean checkMobileForVerity() {
		boolean flag = true;
		String mobileStr = mobileNoEdit.getText().toString().trim();
		String mobileNoLabel = mobileLabel.getText().toString().trim();
		if (!checked) {
			checked = true;
		} else {
			boolean mobileFalg = MobileValidator.isMobileNo(mobileStr);
			if (TextUtils.isEmpty(mobileStr)) {
				ErrorInfoHelper.showError(this, ErrorInfoHelper.getErrorInfo("", ""), mobileNoLabel.replaceAll("",
						""), "");
				flag = false;
			} else if (!mobileFalg) {
				ErrorInfoHelper.showError(this, ErrorInfoHelper.getErrorInfo("", ""), mobileNoLabel.replaceAll("",
						""), "");
				flag = false;
			}
		}
		return flag;
	}

	private boolean checkVerityCode() {
		boolean flag = false;
		ErrorInfo errorInfo = ErrorInfoHelper.getErrorInfo("", "");
		String verityStr = verityEdit.getText().toString().trim();
		String verityNoLabel = verityLabel.getText().toString().trim();
		String element = "";
		int tag = 0;
		// no verification code has been requested yet
		if (!checked) {
			tag++;
			errorInfo.errorMsg = "";
		} else {
			if (TextUtils.isEmpty(verityStr)) {
				tag++;
				errorInfo.errorMsg = "";
				element = verityNoLabel.replaceAll("", "");
			}
		}
		if (tag != 0) {
			ErrorInfoHelper.showError(this, errorInfo, element, "");
		} else {
			flag = true;
		}
		return flag;
	}

	@Override
	public void onSuccess(String requestType, String content) {
		runOnUiThread(new AssociateSuccessRunnable(this, content, requestType));
	}

	@Override
	public void onFailure(String requestType, String message) {
		runOnUiThread(new AssociateFailureRunnable(this, requestType));
	}

}
