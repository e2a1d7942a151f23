/*
 * Lets the customer file a complaint against one order and sends it to the server as request
 * JY0059. onCreate binds the title bar and input fields first. initView then reads the order
 * number from the launching intent and pre-fills the phone field with the signed-in customer's
 * mobile number. Tapping save runs checkVereistContent, and complaintCommit is called only when
 * that check passes. successCallBack shows a tip tagged "0070", and when errorCallBack is later
 * invoked with request code "0070" the page sets RESULT_OK, closes itself and opens
 * ComplaintListActivity.
 */
package com.ixradex.stampstore.ui.complaint;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.os.Build;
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
import com.ixradex.stampstore.request.packaging.BusinessComplaintRequest;
import com.ixradex.stampstore.utils.mbutils.AppUtils;

import java.util.LinkedHashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 提交投诉页面
 *
 */
@SuppressLint("NewApi")
@TargetApi(Build.VERSION_CODES.HONEYCOMB_MR1)
public class ComplaintApplyForActivity extends BaseActivity implements View.OnClickListener{
    /** BTN 确定 */
    private Button btn_save;
    
    private TextView tv_orderNo;
    private EditText et_people;
    private EditText et_mobileno;
    private EditText et_complaintContent;
    
    /**
     * Set once in initView from the intent extra "orderNo". It is both displayed and sent with the
     * complaint.
     */
    private String orderNo;
	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_complaint_applyfor);
        // findViewById has to run before initView, because initView writes into tv_orderNo and
        // et_mobileno.
        findViewById();
        initView();
    }

    /**
     * 初始化控件
     */
	@Override
    protected void findViewById() {
		ImageView ivBack = (ImageView) findViewById(R.id.iv_public_left);
	    ivBack.setImageResource(R.drawable.icon_public_back);
	    TextView tvTitleTextView = (TextView) findViewById(R.id.tv_public_title);
	    tvTitleTextView.setText(getString(R.string.complaint_applyfor_name));
	    findViewById(R.id.tv_public_right).setVisibility(View.GONE);
	    findViewById(R.id.iv_public_right).setVisibility(View.GONE);

		tv_orderNo = (TextView)findViewById(R.id.tv_orderNo);
		et_people = (EditText)findViewById(R.id.et_people);
		et_mobileno = (EditText)findViewById(R.id.et_mobileno);
		et_complaintContent = (EditText)findViewById(R.id.et_complaintContent);
        btn_save = (Button)findViewById(R.id.btn_save);
        
        // 添加监听
        ivBack.setOnClickListener(this);
        btn_save.setOnClickListener(this);
    }

	@Override
    protected void initView() {
		// The launching intent must carry extras. Without them getExtras() returns null and this
		// line throws.
		orderNo = getIntent().getExtras().getString("orderNo");
		tv_orderNo.setText(orderNo);
		
		// The phone field starts with the shared customer's mobile number from
		// StampApplication.appCstmMsg. The user can edit it before submitting.
		et_mobileno.setText(StampApplication.appCstmMsg.mobileNo);
    }
	
	/**
     * 提交 投诉说明
     */
    private void complaintCommit() {
		String cstmName = et_people.getText().toString().trim();
		String cstmPhone = et_mobileno.getText().toString().trim();
		String complaintContent = et_complaintContent.getText().toString().trim();
		// The values are the same trimmed strings that checkVereistContent validated. The name is
		// never validated, so it may be empty.
		LinkedHashMap<String, Object> body = BusinessComplaintRequest.requestJY0059(
				StampApplication.appCstmMsg.cstmNo,
				orderNo, cstmName, cstmPhone, complaintContent);
        RequestParameter rp = new RequestParameter();
        rp.mapBody = body;
        rp.mContext = ComplaintApplyForActivity.this;
        rp.strFormName = TranNumber.JY0059;//请求编码
        // The reply is handled in successCallBack, which checks for TranNumber.JY0059.
        TranStampCall.callMsgReturn(rp, false);
    }

	@Override
	public void onClick(View v) {
		// 防重复点击
        if (TranStampCall.isRunning()) {
            // While any request is in flight, every click is dropped, including the back button.
            return;
        }
        switch (v.getId()) {
        // 返回
        case R.id.iv_public_left:
            // The page is closed through AppManager rather than by calling finish() directly.
            AppManager.getInstance().killActivity(ComplaintApplyForActivity.this);
            break;
        case R.id.btn_save:
        	if (checkVereistContent()) {
            	complaintCommit();
			}
        	break;
		default:
			break;
	}
}
	/**
	 * Checks run in a fixed order and the first failure wins: empty phone gives "0001", a phone
	 * rejected by isMobileNO2 gives "0071", and empty content gives "0001". For example, with an
	 * empty phone the content is never checked, a toast names the phone field, and the method
	 * returns false.
	 */
	private boolean checkVereistContent() {
		boolean isPh1;
		boolean flag = false;
		boolean flag1 = true;
		String hintString = "";
		String phone = et_mobileno.getText().toString().trim();
		String phoneTitle = getString(R.string.register_mobile_name);
		String complaintContent = et_complaintContent.getText().toString().trim();
		String complaintContentTitle = getString(R.string.complaint_complaintContent_name);
		
		// Starts from the "0001" message. Only its errorCode is overwritten by whichever branch
		// fails.
		ErrorMsg errorMsg = ErrorMsgChangeShow.getErrorMsg("0001", "");
		
		isPh1 = AppUtils.isMobileNO2(phone);
		
		if (TextUtils.isEmpty(phone)) {
			flag = true;
			errorMsg.errorCode = "0001";
			// Every colon is stripped from the field label, so a label such as "Phone:" is shown
			// as "Phone" in the tip.
			hintString = phoneTitle.replaceAll("\\:", "");
		} else if (!isPh1) {
			flag = true;
			errorMsg.errorCode = "0071";
			hintString = phoneTitle.replaceAll("\\:", "");
		} else if (TextUtils.isEmpty(complaintContent)) {
			flag = true;
			errorMsg.errorCode = "0001";
			hintString = complaintContentTitle.replaceAll("\\:", "");
		}
		
		if (flag) {
			ErrorMsgChangeShow.showToastUniteTip(this, errorMsg, hintString, "");
			
			// flag1 is always the inverse of flag, so true means every field passed.
			flag1 = false;
		}
		
		return flag1;
	}

	@Override
    public void successCallBack(final String requestCode, final String respond) {
        // 执行UI操作
        runOnUiThread(new Runnable() {
            public void run() {
                JSONObject returnBody;
                try {
                    // A parse failure is only logged. The tip below is still shown.
                    returnBody = new JSONObject(respond);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                //投诉
                if (requestCode.equals(TranNumber.JY0059)) {
                	// The last argument "0070" is the code that errorCallBack compares against
                	// before moving on to the list.
                	ErrorMsgChangeShow.showToastUniteTip(ComplaintApplyForActivity.this,
                			ErrorMsgChangeShow.getErrorMsg("0070", "03"), "", "0070");
                }
            }
        });
    }
	
	@Override
    public void errorCallBack(final String requestCode, final String clickType) {
        // 执行UI操作
        runOnUiThread(new Runnable() {
            public void run() {
                // 投诉提交成功提示关闭后 进入投诉列表
                if (requestCode.equals("0070")) {
                	
                	// Tells an activity that started this page for a result that a complaint was
                	// filed.
                	setResult(RESULT_OK);
                	
                    AppManager.getInstance().retainActivity();
                    AppManager.getInstance().killActivity(ComplaintApplyForActivity.this);
                    // Opens a new list page, whose initView requests page 1.
                    openActivity(ComplaintListActivity.class);
                }
              
            }
        });
    }
}
