/*
 * Runs the password-recovery screen: the user enters a phone number, asks for an SMS code, then
 * submits a new password twice with that code. Taps go through onClick, which ignores them while
 * TranStampCall has a request running. It then either validates the phone and sends request
 * JY0053, or runs checkVereistContent and sends JY0005. Replies come back through successCallBack
 * and errorCallBack, which run their work on the UI thread. The isClickAutoCode flag links the two
 * steps, so a reset can only be submitted after a code has been requested. A successful reset can
 * hand the phone number and new password back to the caller as the activity result.
 */
package com.ixradex.stampstore.ui.user;

import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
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
import com.ixradex.stampstore.global.erinfo.ErrorMsgChangeShow;
import com.ixradex.stampstore.request.TranNumber;
import com.ixradex.stampstore.request.busi.RequestParameter;
import com.ixradex.stampstore.request.busi.TranStampCall;
import com.ixradex.stampstore.request.packaging.BusinessBaseRequest;
import com.ixradex.stampstore.request.packaging.BusinessMemberRequest;
import com.ixradex.stampstore.utils.mbutils.AppUtils;
import com.ixradex.stampstore.utils.mbutils.RegExpValidatorUtils;
import com.ixradex.stampstore.utils.ywutils.DataDictionaryUtil;

import java.util.LinkedHashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class FindPasswordActivity extends BaseActivity implements View.OnClickListener {
	private Button btnFindePasswd;
	private EditText etMobileNumber;
	private EditText etMobileVerity;
	private EditText etPassword;
	private EditText etPasswordAffirm;
	/**
	 * Doubles as the "get code" button and the countdown display; TimeCount rewrites its text,
	 * colours and clickability while a code is pending.
	 */
	private TextView tvGetMobileverity;
	/**
	 * Label views; their text, with colons removed, becomes the field name shown in "empty field"
	 * and "bad phone" tips.
	 */
	private TextView tv_mobile,tv_mobileverity,tv_passwrod,tv_passwrodaffirm;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.activity_findpassword);
		findViewById();
		initView();
	}
	
	@Override
    protected void findViewById() {
        ImageView ivBack = (ImageView) findViewById(R.id.iv_public_left);
        ivBack.setImageResource(R.drawable.icon_public_back);
        TextView tvTitleTextView = (TextView) findViewById(R.id.tv_public_title);
        tvTitleTextView.setText(this.getString(R.string.findpswd_findpasswd_name));

        // This screen has no right-hand header action, so both right-side header views are hidden.
        findViewById(R.id.tv_public_right).setVisibility(View.GONE);
        findViewById(R.id.iv_public_right).setVisibility(View.GONE);
        
        btnFindePasswd = (Button) findViewById(R.id.btn_findpasswd);
        etMobileNumber = (EditText) findViewById(R.id.et_mobile);
        etMobileVerity = (EditText) findViewById(R.id.et_mobileverity);
        etPassword = (EditText) findViewById(R.id.et_newpasswrod);
        etPasswordAffirm = (EditText) findViewById(R.id.et_newpasswordaffirm);
        tvGetMobileverity = (TextView) findViewById(R.id.tv_get_mobileverity);
        
        tv_mobile=(TextView) findViewById(R.id.tv_mobile);
        tv_mobileverity=(TextView) findViewById(R.id.tv_mobileverity);
        tv_passwrod=(TextView) findViewById(R.id.tv_newpasswrod);
        tv_passwrodaffirm=(TextView) findViewById(R.id.tv_newpasswrodaffirm);

        tvGetMobileverity.setOnClickListener(this);
        btnFindePasswd.setOnClickListener(this);
        ivBack.setOnClickListener(this);
    }

	@Override
	protected void initView() {
	}
	
	/**
	 * Sends request JY0005 through TranStampCall; the result arrives later in successCallBack or
	 * errorCallBack, keyed by TranNumber.JY0005.
	 */
	private void findPassword(){
		String mobileNo = etMobileNumber.getText().toString().trim();
		String passWord = etPassword.getText().toString().trim();
		// Not trimmed, unlike the other fields: checkVereistContent only checks the trimmed code
		// for emptiness, but this untrimmed text is what gets sent.
		String verificationCode = etMobileVerity.getText().toString();
		
		LinkedHashMap<String, Object> body = BusinessMemberRequest.requestJY0005(mobileNo,passWord,verificationCode);
		RequestParameter rp = new RequestParameter();
		rp.mapBody = body;
		rp.mContext = this;
		rp.strFormName = TranNumber.JY0005;
		TranStampCall.callMsgReturn(rp, false);
	}

	@Override
	public void onClick(View v) {
		// Taps are dropped entirely while any TranStampCall request is in flight, which stops
		// duplicate code requests or resets.
		if(!TranStampCall.isRunning()){
			switch (v.getId()) {
		    case R.id.tv_get_mobileverity:
		    	if(getAuthCode()){
		    		requestGetAothCode();
		    	}
				break;
			case R.id.btn_findpasswd:
				if(checkVereistContent()){
					findPassword();
				}				
				break;
			case R.id.iv_public_left:
				AppManager.getInstance().killActivity(this);
				break;
			default:
				break;
			}
		}
		
	}
	
	/**
	 * Checks run in a fixed order and only the first failure is reported: phone present, phone
	 * format, code requested, code present, both passwords present, each at least 6 characters,
	 * equal, then the character-and-digit rule. Returns true only when every check passes.
	 */
	private boolean checkVereistContent(){
		String  mobileNo = etMobileNumber.getText().toString().trim();
		String  mobileverity = etMobileVerity.getText().toString().trim();
		String  mobileveritytext = tv_mobileverity.getText().toString().trim();
		String  passworld = etPassword.getText().toString().trim();
		String  passworldaffirm = etPasswordAffirm.getText().toString().trim();
		String  mobileText = tv_mobile.getText().toString().trim();
		String  passworldtext =tv_passwrod.getText().toString().trim();
		String  passworldaffirmtext = tv_passwrodaffirm.getText().toString().trim();
		
		// The ErrorMsg is fetched once, and each failing branch overwrites its errorCode;
		// hintString stays empty for codes that need no field name.
		ErrorMsg mErrorMsg =ErrorMsgChangeShow.getErrorMsg("0001", "");
		String hintString="";
		boolean isError=false;
		
		boolean isPh = AppUtils.isMobileNO2(mobileNo);
		if (TextUtils.isEmpty(mobileNo)) {
			isError = true;
			mErrorMsg.errorCode = "0001";
			// For example, a label reading "Phone:" produces the hint "Phone", which fills the
			// generic "0001" empty-field message.
			hintString=mobileText.replaceAll("\\:","");
		}else if(!isPh){
			 isError = true;
			 mErrorMsg.errorCode = "0071";
			 hintString=mobileText.replaceAll("\\:","");
		}else if(!isClickAutoCode){
			isError=true;
			mErrorMsg.errorCode = "0030";
		}else if (TextUtils.isEmpty(mobileverity)) {
			isError = true;
			mErrorMsg.errorCode = "0001";
			hintString=mobileveritytext.replaceAll("\\:","");
		}else if (TextUtils.isEmpty(passworld)) {
			isError = true;
			mErrorMsg.errorCode = "0001";
			hintString=passworldtext.replaceAll("\\:","");
		}else if (TextUtils.isEmpty(passworldaffirm)) {
			isError = true;
			mErrorMsg.errorCode = "0001";
			hintString=passworldaffirmtext.replaceAll("\\:","");
		}else if (passworld.length()<6 ) {
			isError = true;
			mErrorMsg.errorCode = "0028";
		
		}else if (passworldaffirm.length()<6 ) {
			isError = true;
			mErrorMsg.errorCode = "0027";
		}else if(  !passworld.equals(passworldaffirm) ) {
			isError = true;
			mErrorMsg.errorCode = "0026";
		}else if(!RegExpValidatorUtils.isCharAndDigits(passworld)){
			isError = true;
			mErrorMsg.errorCode = "0025";
		}
		if (isError) {
			ErrorMsgChangeShow.showToastUniteTip(this, mErrorMsg,hintString, "");
			
			return false;
		}else{
			return true;
		}
		
	}
	/**
	 * Set to true on the first getAuthCode call that passes phone validation, before the SMS
	 * request is even sent, and never reset to false.
	 */
	private boolean isClickAutoCode=false;
	/**
	 * Shows a tip and returns false when the phone is empty or badly formatted. Every valid number
	 * returns true, and the first one also raises isClickAutoCode.
	 */
	private boolean getAuthCode(){
		String  mobileNo = etMobileNumber.getText().toString().trim();
		String  mobileText = tv_mobile.getText().toString().trim();
		
		boolean isPh = AppUtils.isMobileNO2(mobileNo);
		if (TextUtils.isEmpty(mobileNo)) {
			ErrorMsgChangeShow.showToastUniteTip(this ,ErrorMsgChangeShow.getErrorMsg("0001", ""),mobileText.replaceAll("\\:",""), "");
			return false;
		}else if(!isPh){
			 ErrorMsgChangeShow.showToastUniteTip(this,ErrorMsgChangeShow.getErrorMsg("0071", ""),mobileText.replaceAll("\\:",""), "");
			 return false;
		}else if(!isClickAutoCode){
			 isClickAutoCode=true;
			 return true; 
		}
		return true;
	}
	/**
	 * Request JY0053 carries only the trimmed phone number. Its success starts the TimeCount
	 * cooldown.
	 */
	private void requestGetAothCode(){
		String mobileNo = etMobileNumber.getText().toString().trim();
        LinkedHashMap<String,Object> body = BusinessBaseRequest.requestJY0053(mobileNo);
		tranStampCall(body, TranNumber.JY0053);
	}
	/**
	 * Packs a request body with this activity as context and the request code as the form name,
	 * then hands it to TranStampCall with the second flag false.
	 */
	private void tranStampCall(LinkedHashMap<String,Object> body, String requestCode){
		RequestParameter rp = new RequestParameter();
		rp.mapBody = body;
		rp.mContext = this;
		rp.strFormName = requestCode;
		TranStampCall.callMsgReturn(rp,false);
	}

	@Override
	public void successCallBack(final String requestCode, final String respond) {
		this.runOnUiThread(new Runnable() {
			@Override 
			public void run() {
				try {
					new JSONObject(respond);
				} catch (JSONException e) {
					e.printStackTrace();
				}
				if(requestCode.equals(TranNumber.JY0005)){//找回密码
					// Success is shown as the "0031" tip with two buttons, login and back. The
					// final "0031" argument is the code that errorCallBack later receives when a
					// button is chosen.
					ErrorMsg mErrorMsg =ErrorMsgChangeShow.getErrorMsg("0031", "05");
					ErrorMsgChangeShow.showToastUniteTip(FindPasswordActivity.this ,mErrorMsg,
							"",FindPasswordActivity.this.getString(R.string.dialog_login_name),
							FindPasswordActivity.this.getString(R.string.dialog_back_name),"0031") ;
				}else if(requestCode.equals(TranNumber.JY0053)){
					ErrorMsg mErrorMsg = ErrorMsgChangeShow.getErrorMsg("0024", "02");
			        ErrorMsgChangeShow.showToastUniteTip(FindPasswordActivity.this,mErrorMsg,
			        		"","0024");
			        
			        // The cooldown length is read from the data dictionary entry MSG_TIMEOUT.
			        // CountDownTimer treats it as milliseconds.
			        String smsNextClickTime = DataDictionaryUtil.queryPM_SIGNSERVICE(FindPasswordActivity.this, "MSG_TIMEOUT");
			        if(TextUtils.isEmpty(smsNextClickTime)){
			        	// With no configured value the cooldown is 6000 ms; at 1000 ms ticks the
			        	// button shows a falling seconds count for about six seconds before
			        	// onFinish re-enables it.
			        	smsNextClickTime="6000";
			        }
			        // Any non-numeric dictionary value makes parseInt throw here, inside the
			        // UI-thread runnable.
			        int smstime = Integer.parseInt(smsNextClickTime);
					TimeCount time = new TimeCount(smstime, 1000);
					time.start();
				}
			}
		});
	}
	
	@Override
	public void errorCallBack(final String requestCode, final String clickType) {
		this.runOnUiThread(new Runnable() {
			@Override 
			public void run() {
				if(requestCode.equals("0031")){
					// Click type "5" returns the phone number and the new password to the caller
					// as RESULT_OK extras "userName" and "passWrod". LoginActivity reads those
					// extras and logs in with them.
					if(clickType.equals("5")){
						String  userName = etMobileNumber.getText().toString().trim();
					    String  passWrod = etPassword.getText().toString().trim();
                    	
					    Intent data = new Intent();
					    data.putExtra("userName", userName);
					    data.putExtra("passWrod", passWrod);
					    FindPasswordActivity.this.setResult(RESULT_OK,data);
					    FindPasswordActivity.this.finish();
					}else if(clickType.equals("6")){
						FindPasswordActivity.this.finish();
					}
				}else if(requestCode.equals(TranNumber.JY0053)){
					
				}
			}
		});
	}
	
	
	/**
	 * Cooldown timer for the code button. It is an inner class because it updates this activity's
	 * views directly, and each successful JY0053 starts a new instance.
	 */
	public class TimeCount extends CountDownTimer {
		
		
		/**
		 * 
		 * @param millisInFuture 总计时长
		 * @param countDownInterval 间隔时间
		 */
		public TimeCount(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);
		}


		@Override
		public void onFinish() {// 计时完毕时触发
			// Restores the button to its "resend" text, normal border and colour, and makes it
			// clickable again.
			tvGetMobileverity.setText(R.string.register_regetverity_name);
			tvGetMobileverity.setBackgroundResource(R.drawable.tv_border_normal);
			tvGetMobileverity.setTextColor(getResources().getColor(R.color.default_line_bg));
			
			tvGetMobileverity.setClickable(true);
			etMobileVerity.setEnabled(true);
		}


		@Override
		public void onTick(long millisUntilFinished) {// 计时过程显示
			tvGetMobileverity.setBackgroundResource(R.drawable.tv_border_select);
			tvGetMobileverity.setTextColor(getResources().getColor(R.color.grey_verity));
			
			// Blocks further code requests until onFinish; onClick's isRunning guard alone would
			// not prevent them.
			tvGetMobileverity.setClickable(false);
			etMobileVerity.setEnabled(true);
			// For example, 4300 ms remaining shows "4秒", because integer division drops the
			// fraction.
			tvGetMobileverity.setText(millisUntilFinished / 1000 + "秒");
		}
	}
}
