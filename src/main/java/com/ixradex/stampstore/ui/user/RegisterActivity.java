/*
 * Drives a staged sign-up screen: the register button first checks the user name with the server,
 * then the mobile number, and only after both succeed submits the full registration. Each server
 * success in successCallBack reveals the next group of rows and sets a flag, while editing an
 * earlier field clears every later field, hides its rows and resets the flag, so the stages must
 * be passed again in order. Every request goes through tranStampCall with a TranNumber code, and
 * both callbacks do their work on the UI thread. Asking for an SMS code starts a TimeCount that
 * locks the request link until it ends.
 */
package com.ixradex.stampstore.ui.user;

import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.chinapost.publiclibrary.ErrorMsg;
import com.ixradex.stampstore.AppManager;
import com.ixradex.stampstore.BaseActivity;
import com.ixradex.stampstore.R;
import com.ixradex.stampstore.global.erinfo.ErrorMsgChangeShow;
import com.ixradex.stampstore.request.TranNumber;
import com.ixradex.stampstore.request.busi.RequestParameter;
import com.ixradex.stampstore.request.busi.TranStampCall;
import com.ixradex.stampstore.request.packaging.BusinessBaseRequest;
import com.ixradex.stampstore.request.packaging.BusinessMemberRequest;
import com.ixradex.stampstore.utils.mbutils.AppUtils;
import com.ixradex.stampstore.utils.mbutils.RegExpValidatorUtils;
import com.ixradex.stampstore.utils.mbutils.StringUtils;
import com.ixradex.stampstore.utils.ywutils.DataDictionaryUtil;

import java.util.LinkedHashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The activity is its own click listener for the header back icon, the header right text, the
 * get-code link and the register button.
 */
public class RegisterActivity extends BaseActivity implements View.OnClickListener{

	private EditText etUserName,etMobileNumber,etMobileVerity,etPassword,etPasswordAffirm;
	private TextView tvGetMobileverity;
	private Button btnRegister;
	/**
	 * Label views whose text is reused as the field name in error toasts, with colons stripped.
	 */
	private TextView tv_username,tv_mobile,tv_mobileverity,tv_passwrod,tv_passwrodaffirm;
	/**
	 * Row containers that are shown or hidden as each stage passes or is reset.
	 */
	private View ll_username,ll_mobile,ll_mobileverity,ll_passwrod,ll_passwrodaffirm;
	
	/**
	 * Set by the first tap on the get-code link; until then checkRegister rejects registration
	 * with error 0030.
	 */
	private boolean isClickAutoCode = false;
	/**
	 * Set only by a successful JY0001 or JY0002 reply and cleared by the text watchers, so a
	 * changed value has to be checked again.
	 */
	private boolean validUserName = false;
	private boolean validMobileNo = false;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_register);
		// Must run before initView, because initView attaches watchers to the EditText fields
		// assigned here.
		findViewById();
		initView();
	}
	/**
	 * This no-argument overload is separate from Activity.findViewById(int); besides binding
	 * fields, it sets up the shared header, hiding the right icon and showing a text link in its
	 * place.
	 */
	protected void findViewById() {
		ImageView ivBack = (ImageView)findViewById(R.id.iv_public_left);
		ivBack.setImageResource(R.drawable.icon_public_back);
		TextView tvTitleTextView = (TextView)findViewById(R.id.tv_public_title);
		tvTitleTextView.setText(getString(R.string.register_user_register_name));
		TextView tv_public_right = (TextView)findViewById(R.id.tv_public_right);
		tv_public_right.setText(getString(R.string.login_logon_name));
		tv_public_right.setVisibility(View.VISIBLE);
		findViewById(R.id.iv_public_right).setVisibility(View.GONE);
		tv_public_right.setOnClickListener(this);
		ivBack.setOnClickListener(this);
		
		etUserName = (EditText)findViewById(R.id.et_username);
		etMobileNumber = (EditText)findViewById(R.id.et_mobile);
		etMobileVerity = (EditText)findViewById(R.id.et_mobileverity);
		etPassword = (EditText)findViewById(R.id.et_passwrod);
		etPasswordAffirm = (EditText)findViewById(R.id.et_passwordaffirm);
		
		tvGetMobileverity = (TextView)findViewById(R.id.tv_get_mobileverity);
		
		tv_username = (TextView)findViewById(R.id.tv_username);
		tv_mobile = (TextView)findViewById(R.id.tv_mobile);
		tv_mobileverity = (TextView)findViewById(R.id.tv_mobileverity);
		tv_passwrod = (TextView)findViewById(R.id.tv_passwrod);
		tv_passwrodaffirm = (TextView)findViewById(R.id.tv_passwrodaffirm);
		
		btnRegister = (Button)findViewById(R.id.btn_register);
		
		tvGetMobileverity.setOnClickListener(this);
		btnRegister.setOnClickListener(this);
		
		ll_username = findViewById(R.id.ll_username);
		ll_mobile = findViewById(R.id.ll_mobile);
		ll_mobileverity = findViewById(R.id.ll_mobileverity);
		ll_passwrod = findViewById(R.id.ll_passwrod);
		ll_passwrodaffirm = findViewById(R.id.ll_passwrodaffirm);
	}
	
	protected void initView() {
		etUserName.addTextChangedListener(new TextWatcher() {

			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// Any edit to the user name undoes both stages: later fields are emptied and their
				// rows hidden, and the button returns to the user-name check step.
				validUserName = false;
				etMobileNumber.setText("");
				etMobileVerity.setText("");
				etPassword.setText("");
				etPasswordAffirm.setText("");
				ll_mobile.setVisibility(View.GONE);
				ll_mobileverity.setVisibility(View.GONE);
				ll_passwrod.setVisibility(View.GONE);
				ll_passwrodaffirm.setVisibility(View.GONE);
				btnRegister.setText(getString(R.string.login_username_verity_name));
			}
			
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
				
			}
			
			public void afterTextChanged(Editable s) {
				
			}
		});
		
		etMobileNumber.addTextChangedListener(new TextWatcher() {
			
			// Same reset one stage down: the user name stays verified, but the code and password
			// fields are cleared and hidden.
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				validMobileNo = false;
				etMobileVerity.setText("");
				etPassword.setText("");
				etPasswordAffirm.setText("");
				ll_mobileverity.setVisibility(View.GONE);
				ll_passwrod.setVisibility(View.GONE);
				ll_passwrodaffirm.setVisibility(View.GONE);
				btnRegister.setText(getString(R.string.login_mobileno_verity_name));
			}
			
			public void beforeTextChanged(CharSequence s, int start, int count,int after) {
				
			}
			
			public void afterTextChanged(Editable s) {
				
			}
		});
	}

	public void onClick(View v) {
		// Taps are ignored while TranStampCall reports a call running, which keeps one request in
		// flight at a time.
		if(TranStampCall.isRunning()){
			return;
		}
		
		switch(v.getId()) {
			case R.id.tv_public_right:
				// Both the header right text and the back icon close this screen through
				// AppManager.
				AppManager.getInstance().killActivity(RegisterActivity.this);
				break;
			case R.id.tv_get_mobileverity:
				//获取验证码
				if(getAuthCode())
					requestGetAothCode();
				break;
			case R.id.iv_public_left:
				AppManager.getInstance().killActivity(RegisterActivity.this);
				break;
			// One stage per tap: with validUserName false, a tap only runs checkUserName and
			// stops, even if the other fields are filled.
			case R.id.btn_register:
				//验证用户名
				if(!validUserName) {
					checkUserName();
					break;
				}
				//验证手机号
				if(!validMobileNo) {
					checkMobilePhone();
					break;
				}
				//注册
				if(checkRegister())
					callRegister();
				break;
		}
	}
	
	
	/**
	 * The password and other text are trimmed, but the verification code is sent exactly as typed.
	 */
	private void callRegister() {
		String userName = etUserName.getText().toString().trim();
		String mobileNo = etMobileNumber.getText().toString().trim();
		String passWord = etPassword.getText().toString().trim();
		String verificationCode = etMobileVerity.getText().toString();
		LinkedHashMap<String, Object> body = BusinessMemberRequest.requestJY0003(userName, mobileNo, passWord, verificationCode);
		tranStampCall(body, TranNumber.JY0003);
	}
	
	/**
	 * Checks run in order: an empty name gives error 0001 with the label as hint, a name rejected
	 * by StringUtils gives 0078, and only then is JY0001 sent. The local boolean shadows the
	 * field, which is set only in successCallBack.
	 */
	private void checkUserName() {
		String userName = etUserName.getText().toString().trim();
		String userNameTitle = tv_username.getText().toString().trim();
		if(TextUtils.isEmpty(userName)) {
			ErrorMsg errorMsg = ErrorMsgChangeShow.getErrorMsg("0001", "");
			ErrorMsgChangeShow.showToastUniteTip(RegisterActivity.this,errorMsg,userNameTitle.replaceAll("\\:", ""),"");
			return;
		}
		boolean validUserName = StringUtils.isValidUserName(userName);
		if(!validUserName) {
			ErrorMsg errorMsg = ErrorMsgChangeShow.getErrorMsg("0078", "");
			ErrorMsgChangeShow.showToastUniteTip(RegisterActivity.this,errorMsg,"","");
			return;
		}
		
		LinkedHashMap<String, Object> body = BusinessMemberRequest.requestJY0001(userName);
		tranStampCall(body, TranNumber.JY0001);
	}
	
	/**
	 * An empty number gives error 0001, and a number failing isMobileNO2 gives 0039. Only a
	 * well-formed number is sent as JY0002; emptiness is tested first, so a blank field always
	 * reports 0001.
	 */
	private void checkMobilePhone() {
		String phone= etMobileNumber.getText().toString().trim();
		String phoneTitle = tv_mobile.getText().toString().trim();
		boolean isPhone = AppUtils.isMobileNO2(phone);
		if(TextUtils.isEmpty(phone)){
			ErrorMsg errorMsg = ErrorMsgChangeShow.getErrorMsg("0001", "");
			ErrorMsgChangeShow.showToastUniteTip(RegisterActivity.this,errorMsg,phoneTitle.replaceAll("\\:", ""),"");
		}else if(!isPhone){
			ErrorMsg errorMsg = ErrorMsgChangeShow.getErrorMsg("0039", "");
			ErrorMsgChangeShow.showToastUniteTip(RegisterActivity.this,errorMsg,phoneTitle.replaceAll("\\:", ""),"");
		}else{
			//检验手机号
			LinkedHashMap<String, Object> body = BusinessMemberRequest.requestJY0002(phone);
			tranStampCall(body, TranNumber.JY0002);
		}
	}

	/**
	 * Wraps the body and the transaction code in a RequestParameter tied to this activity;
	 * successCallBack branches on these same TranNumber codes.
	 */
	private void tranStampCall(LinkedHashMap<String, Object> body, String requestCode) {
		RequestParameter rp = new RequestParameter(); 	
		rp.mapBody = body;
		rp.mContext = RegisterActivity.this;
		rp.strFormName = requestCode;
		TranStampCall.callMsgReturn(rp,false);
	}
	
	/**
	 * Sends JY0053 with the trimmed number and does no checking of its own; getAuthCode has
	 * already decided whether to proceed.
	 */
	private void requestGetAothCode() {
		String mobileNo = etMobileNumber.getText().toString().trim();
		LinkedHashMap<String, Object> body = BusinessBaseRequest.requestJY0053(mobileNo);
		tranStampCall(body, TranNumber.JY0053);
	}

	/**
	 * On the first tap it only sets isClickAutoCode and returns true without checking the number.
	 * On later taps, an empty number gives error 0001 and a malformed one gives 0071, both
	 * returning false.
	 */
	private boolean getAuthCode(){
		String phone= etMobileNumber.getText().toString().trim();
		String phoneTitle = tv_mobile.getText().toString().trim();
		if(!isClickAutoCode){
			isClickAutoCode=true;
		}else{
			boolean isPhone = AppUtils.isMobileNO2(phone);
			if(TextUtils.isEmpty(phone)){
				ErrorMsg errorMsg = ErrorMsgChangeShow.getErrorMsg("0001", "");
				ErrorMsgChangeShow.showToastUniteTip(RegisterActivity.this,errorMsg,phoneTitle.replaceAll("\\:", ""),"");
				return false;
			}else if(!isPhone){
				ErrorMsg errorMsg = ErrorMsgChangeShow.getErrorMsg("0071", "");
				ErrorMsgChangeShow.showToastUniteTip(RegisterActivity.this,errorMsg,phoneTitle.replaceAll("\\:", ""),"");
				return false;
			}
		}
		return true;
	}
	/**
	 * 执行注册校验
	 */
	private boolean checkRegister(){
		String mobileVerity = etMobileVerity.getText().toString().trim();
		String password = etPassword.getText().toString().trim();
		String passwordAgain = etPasswordAffirm.getText().toString().trim();
		
		tv_mobile.getText().toString().trim();
		String mobileverityTitle = tv_mobileverity.getText().toString().trim();
		String passwordTitle = tv_passwrod.getText().toString().trim();
		String passwordAgainTitle = tv_passwrodaffirm.getText().toString().trim();
		// A single ErrorMsg is fetched and its errorCode overwritten by whichever check fails
		// first; the hint is filled only for the blank-field cases.
		ErrorMsg errorMsg = ErrorMsgChangeShow.getErrorMsg("0001", "");
		
		boolean isError = false;
		String hintString = "";
		if(!isClickAutoCode){
			isError = true;
			errorMsg.errorCode = "0030";
		}else if(TextUtils.isEmpty(mobileVerity)){
			isError = true;
			errorMsg.errorCode = "0001";
			hintString=mobileverityTitle.replaceAll("\\:", "");
		}else if(TextUtils.isEmpty(password)){
			isError = true;
			errorMsg.errorCode = "0001";
			hintString=passwordTitle.replaceAll("\\:", "");
		}else if(TextUtils.isEmpty(passwordAgain)){
			isError = true;
			errorMsg.errorCode = "0001";
			hintString=passwordAgainTitle.replaceAll("\\:", "");
		}else if(password.length() < 6){
			isError = true;
			errorMsg.errorCode = "0028";
		}else if(passwordAgain.length() < 6){
			isError = true;
			errorMsg.errorCode = "0027";
		}else if(!password.equals(passwordAgain)){
			isError = true;
			errorMsg.errorCode = "0026";
		}else if(!RegExpValidatorUtils.isCharAndDigits(password)){
			isError = true;
			errorMsg.errorCode="0025";
		}
		
		if (isError) {
			ErrorMsgChangeShow.showToastUniteTip(RegisterActivity.this, errorMsg, hintString, "");
			return false;
		}
		return true;
	}

	public void successCallBack(final String requestCode, final String respond) {
		runOnUiThread(new Runnable() {
			public void run() {
				// If the reply is not valid JSON, the exception is printed and returnBody stays
				// null; only the JY0003 branch reads it.
				JSONObject returnBody = null;
				try {
					returnBody = new JSONObject(respond);
				} catch (JSONException e) {
					e.printStackTrace();
				}
				
				// The user name passed: reveal the mobile row and move the button to the
				// mobile-check step.
				if(requestCode.equals(TranNumber.JY0001)) {
					ll_mobile.setVisibility(View.VISIBLE);
					btnRegister.setText(getString(R.string.login_mobileno_verity_name));
					validUserName = true;
				}else if(requestCode.equals(TranNumber.JY0002)){
					// The mobile number passed: reveal the code and both password rows, and turn
					// the button into the final register action.
					ll_mobileverity.setVisibility(View.VISIBLE);
					ll_passwrod.setVisibility(View.VISIBLE);
					ll_passwrodaffirm.setVisibility(View.VISIBLE);
					btnRegister.setText(getString(R.string.login_register_name));
					validMobileNo = true;
				}else if(requestCode.equals(TranNumber.JY0003)){
					returnBody.optString("cstmNo");
					
					// Registration succeeded: a 0033 tip offers login and back buttons and is
					// tagged "0033", the code errorCallBack branches on.
					ErrorMsg mErrorMsg = ErrorMsgChangeShow.getErrorMsg("0033", "05");
					ErrorMsgChangeShow.showToastUniteTip(
							RegisterActivity.this, mErrorMsg, "", getString(R.string.dialog_login_name),getString(R.string.dialog_back_name), "0033");
				}else if(requestCode.equals(TranNumber.JY0053)){
					ErrorMsg mErrorMsg = ErrorMsgChangeShow.getErrorMsg("0024", "02");
					ErrorMsgChangeShow.showToastUniteTip(RegisterActivity.this,mErrorMsg,"","0024");
					// The countdown length is read in milliseconds from the MSG_TIMEOUT dictionary
					// entry, falling back to 6000 (six seconds). Integer.parseInt throws
					// NumberFormatException if the stored value is not a plain integer.
					String smsNextClickTime = DataDictionaryUtil.queryPM_SIGNSERVICE(RegisterActivity.this,"MSG_TIMEOUT");
					if(TextUtils.isEmpty(smsNextClickTime))
						smsNextClickTime = "6000";
					int smstime = Integer.parseInt(smsNextClickTime);
					// Ticks come every 1000 ms, so the link counts down in whole seconds; a value
					// of 60000 starts near "60秒".
					TimeCount time = new TimeCount(smstime, 1000);
					time.start();
				}
				
				
			}
		});
	}

	/**
	 * Inner class so it can reach the activity's views; it only touches the get-code link and the
	 * code field.
	 */
	public class TimeCount extends CountDownTimer{
		
		public TimeCount(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);
		}

		@Override
		public void onFinish() {
			// When time runs out, the link shows the re-request text, regains its normal style and
			// becomes clickable again.
			tvGetMobileverity.setText(R.string.register_regetverity_name);
			tvGetMobileverity.setBackgroundResource(R.drawable.tv_border_normal);
			tvGetMobileverity.setTextColor(getResources().getColor(R.color.default_line_bg));
			tvGetMobileverity.setClickable(true);
			etMobileVerity.setEnabled(true);
		}

		@Override
		public void onTick(long millisUntilFinished) {
			// Each tick re-locks the link and shows the remaining whole seconds by integer
			// division, for example 4500 ms shows "4秒".
			tvGetMobileverity.setBackgroundResource(R.drawable.tv_border_select);
			tvGetMobileverity.setTextColor(getResources().getColor(R.color.grey_verity));
			tvGetMobileverity.setClickable(false);
			etMobileVerity.setEnabled(true);
			tvGetMobileverity.setText(millisUntilFinished / 1000+"秒");
		}
		
	}

	@Override
    public void errorCallBack(final String requestCode, final String clickType) {
        runOnUiThread(new Runnable() {
            public void run() {
            	if(requestCode.equals("0033")){
					if(clickType.equals("5")){
						String userName = etUserName.getText().toString().trim();
						String passWord = etPassword.getText().toString().trim();
						Intent data=new Intent();
						data.putExtra("userName",userName);
						data.putExtra("passWrod", passWord);
						setResult(RESULT_OK, data);
						AppManager.getInstance().killActivity(RegisterActivity.this);
        			}else if(clickType.equals("6")){
						AppManager.getInstance().killActivity(RegisterActivity.this);
					} 
            	 }
            }
        });
    }
	
}
