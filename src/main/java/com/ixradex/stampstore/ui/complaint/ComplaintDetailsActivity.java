/*
 * Shows one complaint using the fields passed in the launching intent's extras by
 * ComplaintListActivity.onItemClick, and lets the user cancel it with request JY0062. onCreate
 * binds the views and then calls initData. initData reads the extras, turns the status code into a
 * display name through the COMPLAINTSTATUS dictionary, and formats the time. The right-hand
 * title-bar text acts as a cancel button and is shown only when the status is "1". A cancel sends
 * the stored complaint number. successCallBack toasts and closes the page, while errorCallBack
 * toasts only for request code "0062". Nothing is fetched from the server to fill the page.
 */
package com.ixradex.stampstore.ui.complaint;

import android.annotation.TargetApi;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixradex.stampstore.AppManager;
import com.ixradex.stampstore.BaseActivity;
import com.ixradex.stampstore.R;
import com.ixradex.stampstore.request.TranNumber;
import com.ixradex.stampstore.request.busi.RequestParameter;
import com.ixradex.stampstore.request.busi.TranStampCall;
import com.ixradex.stampstore.request.packaging.BusinessComplaintRequest;
import com.ixradex.stampstore.utils.mbutils.DateUtils;
import com.ixradex.stampstore.utils.ywutils.DataDictionaryUtil;
import com.ixradex.stampstore.view.CustomToast;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * 投诉详情页面
 * 
 */
@TargetApi(Build.VERSION_CODES.HONEYCOMB_MR1)
public class ComplaintDetailsActivity extends BaseActivity implements View.OnClickListener{

	/** 投诉编号 */
    private String mComplaintNo;
	// 投诉编号
	TextView tv_complaintNo;
	// 订单编号
	TextView tv_orderNo;
	// 投诉时间
	TextView tv_date;
	// 投诉内容
	TextView tv_content;
	// 投诉人
	TextView tv_people2;
	// 投诉人手机号
	TextView tv_peoplemobile;
	// 投诉状态
	TextView tv_disposestatus;
	// 处理详情
	TextView tv_disposedetails;

	/**
	 * The title-bar right text doubles as the cancel button. Its visibility is decided in
	 * initData.
	 */
	private TextView tvRightTextView;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_complaint_details);
		findViewById();
		// initData takes the place of initView here, and initView is left empty.
		initData();
	}

	 /**
     * 初始化控件
     */
    @Override
    protected void findViewById() {
    	ImageView ivBack = (ImageView) findViewById(R.id.iv_public_left);
        ivBack.setImageResource(R.drawable.icon_public_back);
        TextView tvTitleTextView = (TextView) findViewById(R.id.tv_public_title);
        tvTitleTextView.setText(getString(R.string.complaint_detail_complaint_name));
        tvRightTextView = (TextView) findViewById(R.id.tv_public_right);
        tvRightTextView.setText(getString(R.string.complaint_cancel_name));
        findViewById(R.id.iv_public_right).setVisibility(View.GONE);
    	
    	// 编号
    	tv_complaintNo = (TextView)findViewById(R.id.tv_complaintNo);
    	// 订单编号
    	tv_orderNo = (TextView)findViewById(R.id.tv_orderNo);
    	// 时间
    	tv_date = (TextView)findViewById(R.id.tv_date);
    	// 投诉内容
    	tv_content = (TextView)findViewById(R.id.tv_content);
    	// 投诉人
    	tv_people2 = (TextView)findViewById(R.id.tv_people2);
    	// 手机号
    	tv_peoplemobile = (TextView)findViewById(R.id.tv_peoplemobile);
    	// 处理状态
    	tv_disposestatus = (TextView)findViewById(R.id.tv_disposestatus);
    	// 处理详情
    	tv_disposedetails = (TextView)findViewById(R.id.tv_disposedetails);
    	
    	ivBack.setOnClickListener(this);
    	tvRightTextView.setOnClickListener(this);
    }

	@Override
    protected void initView() {
    	
    }
	
	 /**
     * 初始化数据
     */
    protected void initData() {
    	
    	// 得到从投诉列表中传来的参数
        Intent intent = getIntent();
        Bundle mBundle = intent.getExtras();
        // A missing key falls back to "". mComplaintNo is kept in a field because
        // complaintCancelRequest needs it later.
        mComplaintNo = mBundle.getString("complaintNo", "");
        String orderNo = mBundle.getString("orderNo", "");
        String complaintStatus = mBundle.getString("complaintStatus", "");
        String errorReason = mBundle.getString("errorReason", "");
        String complaintTime = mBundle.getString("complaintTime", "");
        String cstmName = mBundle.getString("cstmName", "");
        String cstmPhone = mBundle.getString("cstmPhone", "");
        String complaintContent = mBundle.getString("complaintContent", "");
        String opinionContent = mBundle.getString("opinionContent", "");
        String opinionTime = mBundle.getString("opinionTime", "");
        
        // 查询投诉状态名称
        List<Map<String, String>> complainStatusList = DataDictionaryUtil.queryPM_ARRAYSERVICE(this,
                "COMPLAINTSTATUS", complaintStatus);
        // The status code is turned into a display name through the COMPLAINTSTATUS dictionary,
        // using SERVICENAME from the first row returned. It is blank when there is none.
        String complainStatusText = "";
        if (!complainStatusList.isEmpty()) {
        	complainStatusText = complainStatusList.get(0).get("SERVICENAME");
        }
        
        tv_complaintNo.setText(mComplaintNo);
        tv_orderNo.setText(orderNo);
        tv_date.setText(DateUtils.transformDateFormat(complaintTime));
        tv_content.setText(complaintContent);
        tv_people2.setText(cstmName);
        tv_peoplemobile.setText(cstmPhone);
        tv_disposestatus.setText(complainStatusText);
        // The time and the content are joined by a tab. When both are missing, only a tab is
        // shown.
        tv_disposedetails.setText(opinionTime + "\t" + opinionContent);
        
        // 取消投诉按钮 只有状态为1时显示
        if ("1".equals(complaintStatus)) {
        	// Only status "1" offers cancellation. Any other value, including "", hides it.
        	tvRightTextView.setVisibility(View.VISIBLE);
		} else {
			tvRightTextView.setVisibility(View.GONE);
		}
    }

	@Override
	public void onClick(View v) {
		// 防重复点击
        if (TranStampCall.isRunning()) {
            return;
        }
        switch (v.getId()) {
        // 返回
        case R.id.iv_public_left:
        	ComplaintDetailsActivity.this.finish();
        	break;
        // 取消
        case R.id.tv_public_right:
        	if (!TranStampCall.isRunning()) {
        		complaintCancelRequest();
        	}
        	break;
		default:	
			break;
		}
	}
	
	/**
     * 申请取消投诉
     */
	private void complaintCancelRequest() {
		LinkedHashMap<String, Object> body = BusinessComplaintRequest
				.requestJY0062(mComplaintNo);
		RequestParameter rp = new RequestParameter();
		rp.mapBody = body;
		rp.mContext = ComplaintDetailsActivity.this;
		rp.strFormName = TranNumber.JY0062;// 请求编码
		TranStampCall.callMsgReturn(rp, false);
	}
	
	@Override
    public void successCallBack(final String requestCode, final String respond) {
        // 执行UI操作
         runOnUiThread(new Runnable() {
             public void run() {
            	 // requestCode is not checked, so any success reply shows this toast and closes
            	 // the page.
            	 CustomToast.showToast(ComplaintDetailsActivity.this, "取消成功.");
                 AppManager.getInstance().killActivity(ComplaintDetailsActivity.this);
             }
         });
    }
	
	@Override
    public void errorCallBack(final String requestCode, final String clickType) {
        // 执行UI操作
        runOnUiThread(new Runnable() {
            public void run() {
            	// Only the literal code "0062" produces a message. In every case the page stays
            	// open.
            	if (requestCode.equals("0062")) {
            		CustomToast.showToast(ComplaintDetailsActivity.this, "取消失败.");
            	}
            }
        });
	}
}
