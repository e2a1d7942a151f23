/*
 * Screen where the current customer changes their password. Taps on the back icon and the submit
 * button both go through onClick, which ignores them while a TranStampCall request is running.
 * Submit runs the ordered checks in checkVereistContent and, if they pass, sends a JY0006 request
 * with the customer number and the trimmed old and new passwords. Replies come back through
 * successCallBack and errorCallBack, which move their work onto the UI thread.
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
import com.ixradex.stampstore.request.packaging.BusinessMemberRequest;
import com.ixradex.stampstore.utils.mbutils.RegExpValidatorUtils;

import java.util.LinkedHashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class ChangePasswordActivity extends BaseActivity implements
		View.OnClickListener {

	private EditText etOldPassword;
	private EditText etNewPassword;
	private EditText etNewPasswordAffirm;
	private Button btnChangePawd;
	private TextView tv_oldpasswd;
	private TextView tv_newpasswrod;
	private TextView tv_newpasswrodaffirm;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_changepassword);
		findViewById();
		initView();
	}

	@Override
	protected void findViewById() {
		ImageView ivBack=(ImageView) findViewById(R.id.iv_public_left);
		ivBack.setImageResource(R.drawable.icon_public_back);
		TextView tvTitleTextView= (TextView) findViewById(R.id.tv_public_title);
		tvTitleTextView.setText(getString(R.string.my_changepasswd_name));
		findViewById(R.id.tv_public_right).setVisibility(View.GONE);
		findViewById(R.id.iv_public_right).setVisibility(View.GONE);
		
		btnChangePawd = (Button) findViewById(R.id.btn_changepasswd);
		etOldPassword = (EditText) findViewById(R.id.et_oldpasswd);
		etNewPassword = (EditText) findViewById(R.id.et_newpasswrod);
		etNewPasswordAffirm = (EditText) findViewById(R.id.et_newpasswordaffirm);
		tv_oldpasswd= (TextView) findViewById(R.id.tv_oldpasswd);
		tv_newpasswrod= (TextView) findViewById(R.id.tv_newpasswrod);
		tv_newpasswrodaffirm= (TextView) findViewById(R.id.tv_newpasswrodaffirm);
		
		ivBack.setOnClickListener(this);
		btnChangePawd.setOnClickListener(this);
	}

	@Override
	protected void initView() {

	}

	@Override
	public void onClick(View v) {
		// Returning early here stops a second submit, or leaving the screen, while the password
		// request is still in flight.
		if (TranStampCall.isRunning()){
            return;
        }

		switch (v.getId()) {
		case R.id.iv_public_left:
			AppManager.getInstance().killActivity(this);
			break;
		case R.id.btn_changepasswd:
			if (checkVereistContent()){
				changePassword();
			}
			break;
		default:
			break;
		}
	}

	private void changePassword() {
		// The same trimmed values are validated and sent, so leading and trailing spaces are never
		// part of the password.
		String oldPawd = etOldPassword.getText().toString().trim();
		String newPawd = etNewPassword.getText().toString().trim();

		LinkedHashMap<String, Object> body = BusinessMemberRequest
				.requestJY0006(StampApplication.appCstmMsg.cstmNo, oldPawd,
						newPawd);
		RequestParameter rp = new RequestParameter();
		rp.mapBody = body;
		rp.mContext = this;
		rp.strFormName = TranNumber.JY0006;
		TranStampCall.callMsgReturn(rp,false);
	}
	
	/**
	 * Returns true only when every check passes. Checks run in order and only the first failure is
	 * reported; for example, new "abc12" with confirm "abc12" fails the length check with 0028
	 * before the match check runs.
	 */
	private boolean checkVereistContent(){
		String oldPawd = etOldPassword.getText().toString().trim();
		String newPawd = etNewPassword.getText().toString().trim();
		String newPawdAffirm = etNewPasswordAffirm.getText().toString().trim();
		
		String oldPawdTitle = tv_oldpasswd.getText().toString().trim();
		String newPawdTitle = tv_newpasswrod.getText().toString().trim();
		String newPawdAffirmTitle = tv_newpasswrodaffirm.getText().toString().trim();
		boolean flag=false;
		String hintString="";
		// One ErrorMsg is fetched up front, and each failing branch overwrites its errorCode
		// before it is shown.
		ErrorMsg errorMsg=ErrorMsgChangeShow.getErrorMsg("0001", "");
		if (TextUtils.isEmpty(oldPawd)) {
			flag=true;
			errorMsg.errorCode="0001";
			// For empty fields the hint is the field's label with colons removed. Other failures
			// keep an empty hint.
			hintString=oldPawdTitle.replaceAll("\\:","");
		}else if(TextUtils.isEmpty(newPawd)){
			flag=true;
			errorMsg.errorCode="0001";
			hintString=newPawdTitle.replaceAll("\\:","");
		}else if(TextUtils.isEmpty(newPawdAffirm)){
			flag=true;
			errorMsg.errorCode="0001";
			hintString=newPawdAffirmTitle.replaceAll("\\:","");
		}else if(newPawd.length() < 6){
			flag=true;
			errorMsg.errorCode="0028";
		}else if(newPawdAffirm.length() < 6){
			flag=true;
			errorMsg.errorCode="0027";
		}else if(!newPawd.equals(newPawdAffirm)){
			flag=true;
			errorMsg.errorCode="0026";	
		}else if(!RegExpValidatorUtils.isCharAndDigits(newPawd)){
			flag=true;
			errorMsg.errorCode="0025";
		}
		if (flag) {
			ErrorMsgChangeShow.showToastUniteTip(this, errorMsg, hintString, "");
			return false;
		}
		return true;
	}

	@Override
	public void successCallBack(final String requestCode ,final String respond) {	
		runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				try {
					// The parsed object is discarded, and a parse failure is only printed, so the
					// toast below still appears.
					new JSONObject(respond);
					
				} catch (JSONException e) {
					e.printStackTrace();
				}
				
				// Only replies to the JY0006 request produce the success toast. Its last argument
				// is "0031".
				if(requestCode.equals(TranNumber.JY0006)){
					ErrorMsgChangeShow.showToastUniteTip(ChangePasswordActivity.this, ErrorMsgChangeShow.getErrorMsg("0031", ""), "", "0031");
				}
				
			}
		});
			
	}
	
	@Override
	public void errorCallBack(final String requestCode ,final String clickType) {
		runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				
				// Closes the screen only for code "0031", the same code passed with the success
				// toast.
				if(requestCode.equals("0031")){
					AppManager.getInstance().killActivity(ChangePasswordActivity.this);
				}
			}
		});
	}
	
}
