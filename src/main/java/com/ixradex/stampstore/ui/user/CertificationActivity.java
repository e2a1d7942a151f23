/*
 * Runs a real-name verification form. Pressing the button validates the name and ID number, then
 * sends JY0007 with the customer number, the trimmed name and the uppercased ID through
 * TranStampCall. On a JY0007 success it shows a toast, writes the verification result into the
 * shared StampApplication.appCstmMsg, and closes the screen. An error callback leaves the form
 * open.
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
import com.ixradex.stampstore.view.CustomToast;

import java.util.LinkedHashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * activity_certification.xml
 * 实名认证
 *
 */
public class CertificationActivity extends BaseActivity implements View.OnClickListener{

    private Button btnVerity;
    private EditText etName;
    private EditText etIdentifyCard;

    private TextView tv_name ;
    private TextView tv_identitycard ;
    

    @Override
    protected void onCreate (Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_certification);

        findViewById();

        initView();
    }


    @Override
    protected void findViewById() {
        // The shared header gets a back icon and a fixed title, and its right-hand text and icon
        // are hidden.
        ImageView ivBack = (ImageView) findViewById(R.id.iv_public_left);
        ivBack.setImageResource(R.drawable.icon_public_back);
        TextView tvTitleTextView = (TextView) findViewById(R.id.tv_public_title);
        tvTitleTextView.setText(getString(R.string.certification_title_verity_name));

        TextView tv_public_right = (TextView) findViewById(R.id.tv_public_right);
        tv_public_right.setVisibility(View.GONE);
        ImageView iv_public_right = (ImageView) findViewById(R.id.iv_public_right);
        iv_public_right.setVisibility(View.GONE);

        btnVerity = (Button) findViewById(R.id.btn_verity);
        etName = (EditText) findViewById(R.id.et_name);
        etIdentifyCard = (EditText) findViewById(R.id.et_identitycard);

        tv_name = (TextView) findViewById(R.id.tv_name);
        tv_identitycard = (TextView) findViewById(R.id.tv_identitycard);
        
        ivBack.setOnClickListener(this);
        btnVerity.setOnClickListener(this);
    }

    @Override
    protected void initView() {

    }

    @Override
    public void onClick(View view) {
    	// Clicks are ignored while TranStampCall reports a request running, so verification cannot
    	// be sent twice at once.
    	if(!TranStampCall.isRunning()){
    		switch (view.getId()) {
	            case R.id.iv_public_left://返回
	                AppManager.getInstance().killActivity(this);
	                break;
	            case R.id.btn_verity:
	            		// The request is sent only when both fields pass checkVereistContent.
	            		if(checkVereistContent()){
	            			userNameCertification();
	            		}
	                break;
			}
    	}
    }

	private void userNameCertification() {

		String name = etName.getText().toString().trim();
		// The ID is uppercased before it is sent, so a trailing "x" goes out as "X". Validation
		// below checks the text as typed.
		String identiryCard = etIdentifyCard.getText().toString()
				.toUpperCase().trim();

		LinkedHashMap<String, Object> body = BusinessMemberRequest
				.requestJY0007(StampApplication.appCstmMsg.cstmNo, name,
						identiryCard);
		RequestParameter rp = new RequestParameter();
		rp.mapBody = body;
		rp.mContext = this;
		// The form name JY0007 is the code that both callbacks test for.
		rp.strFormName = TranNumber.JY0007;
		TranStampCall.callMsgReturn(rp, false);
	}

	/**
	 * 检查名称和身份证是否合法
	 * 
	 * @return 是否合法
	 */
	private boolean checkVereistContent() {

		String name = etName.getText().toString().trim();
		// The ID is trimmed but not uppercased here, so RegExpValidatorUtils.IsIDcard sees the
		// original letter case.
		String identiryCard = etIdentifyCard.getText().toString().trim();
		String nameTitle = tv_name.getText().toString().trim();
		String identiryCardTitle = tv_identitycard.getText().toString().trim();

		boolean isError = false;

		// 做错误提示内容
		ErrorMsg mErrorMsg = ErrorMsgChangeShow.getErrorMsg("0001", "");
		String replaceValue = "";

		// The checks run in order and only the first failure is reported: empty name, then empty
		// ID with "0001", then an ID rejected by IsIDcard with "0071".
		if (TextUtils.isEmpty(name)) {
			isError = true;
			mErrorMsg.errorCode = "0001";
			replaceValue = nameTitle;
		} else if (TextUtils.isEmpty(identiryCard)) {
			isError = true;
			mErrorMsg.errorCode = "0001";
			replaceValue = identiryCardTitle;
		} else if (!RegExpValidatorUtils.IsIDcard(identiryCard)) {
			isError = true;
			mErrorMsg.errorCode = "0071";
			replaceValue = identiryCardTitle;

		}

		if (isError) {
			ErrorMsgChangeShow.showToastUniteTip(this,
					mErrorMsg, replaceValue.replaceAll("\\:", ""), "");
			return false;
		} else {
			return true;
		}


	}

	/*
	 * (非 Javadoc) successCallBack(收到数据成功回调函数)
	 * 
	 * @param requestCode 请求交易码
	 * 
	 * @param respond 返回数据
	 */
	@Override
	public void successCallBack(final String requestCode, final String respond) {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				try {
					JSONObject oRespond = new JSONObject(respond);
				} catch (JSONException e) {
					e.printStackTrace();
				}

				if (requestCode.equals(TranNumber.JY0007)) {

					// 成功时提示信息
					CustomToast
							.showToast(
									CertificationActivity.this,
									"实名认证成功.");

					// The name and ID are read back from the fields when the callback runs, not
					// from the values that were sent; the ID is uppercased as it was when sent.
					String name = etName.getText().toString().trim();
					String identiryCard = etIdentifyCard.getText().toString()
							.toUpperCase().trim();

					// The shared customer record is updated in place: isAutonym is set to "0", the
					// name and ID are stored, and the current mobile number is copied into
					// verifiMobileNo.
					StampApplication.appCstmMsg.isAutonym = "0";
					StampApplication.appCstmMsg.cstmName = name;
					StampApplication.appCstmMsg.certNo = identiryCard;
					StampApplication.appCstmMsg.verifiMobileNo = StampApplication.appCstmMsg.mobileNo;
					
					// The screen closes only after the shared record has been updated.
					AppManager.getInstance()
							.killActivity(CertificationActivity.this);

				}

			}
		});

	}

	/*
	 * (非 Javadoc) errorCallBack(收到错误提示回调函数)
	 * 
	 * @param requestCode 请求交易码
	 * 
	 * @param clickType 点击的按钮样式
	 */
	@Override
	public void errorCallBack(final String requestCode, final String clickType) {

		runOnUiThread(new Runnable() {
			@Override
			public void run() {

				// On a JY0007 error nothing more happens, so the screen stays open with the
				// entered values.
				if (requestCode.equals(TranNumber.JY0007)) {
					// 认证失败时不做额外处理
				}
			}
		});

	}
}
