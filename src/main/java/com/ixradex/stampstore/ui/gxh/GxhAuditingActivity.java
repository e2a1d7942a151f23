/*
 * Shows the audit result of a personalized card print request. onCreate binds the views and then
 * runs one JY0061 query built from the logged-in customer number and the prepNumber extra. The
 * reply comes back through successCallBack, which parses it as JSON, turns the status and
 * packaging codes into display names through the data dictionary, and fills the text views;
 * errorCallBack closes the screen instead.
 */
package com.ixradex.stampstore.ui.gxh;

import android.annotation.TargetApi;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.ixradex.stampstore.AppManager;
import com.ixradex.stampstore.BaseActivity;
import com.ixradex.stampstore.R;
import com.ixradex.stampstore.StampApplication;
import com.ixradex.stampstore.request.TranNumber;
import com.ixradex.stampstore.request.busi.RequestParameter;
import com.ixradex.stampstore.request.busi.TranStampCall;
import com.ixradex.stampstore.request.packaging.BusinessIndividuationGoodsRequest;
import com.ixradex.stampstore.utils.ywutils.DataDictionaryUtil;
import com.ixradex.stampstore.view.LoadingDialog;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/** 
 * 功能描述: 卡片绘化求片审核
 */ 
@TargetApi(Build.VERSION_CODES.HONEYCOMB_MR1)
public class GxhAuditingActivity extends BaseActivity implements View.OnClickListener {
	
	private TextView tv_last_auditing_time;   //最后一次审核时间
	private TextView tv_last_auditing_suggestion; //最后一次审核建议
	private TextView tv_curt_auditingStatus; //当前状态
	private TextView tv_linkOrderNo; //关联订单号
	private TextView tv_isuppack; //是否打包
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		StampApplication.isRunning = false;
		setContentView(R.layout.activity_gxhauditing);
		// Views are bound before initView sends the query, because the reply handler writes
		// straight into these fields.
		findViewById();
		initView();
	}

	@Override
	protected void findViewById()
	{
		TextView tvTitleTextView = (TextView) findViewById(R.id.tv_public_title);
		tvTitleTextView.setText(getString(R.string.gxh_auditing_title_name));
		findViewById(R.id.tv_public_right).setVisibility(View.GONE);
		findViewById(R.id.iv_public_right).setVisibility(View.GONE);
		tv_linkOrderNo=(TextView) findViewById(R.id.tv_linkOrderNo);
		tv_curt_auditingStatus= (TextView) findViewById(R.id.tv_curt_auditingStatus);
		tv_last_auditing_suggestion=(TextView) findViewById(R.id.tv_last_auditing_suggestion);
		tv_last_auditing_time=(TextView) findViewById(R.id.tv_last_auditing_time);
		tv_isuppack=(TextView) findViewById(R.id.tv_isuppack);
		// The title bar's left icon closes this screen through AppManager, while its right-hand
		// controls are hidden above.
		findViewById(R.id.iv_public_left).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
            	AppManager.getInstance().killActivity(GxhAuditingActivity.this);
            }
        });
	}

	@Override
	protected void initView()
	{
		auditingResultQuery();
		
	}
	
	/**
	 * 
	 * @Title: auditingResultQuery 
	 * @Description: 查询卡片个性化求片打印审核结果
	 * @return void 
	 */
	private void auditingResultQuery()
	{
		Bundle bundle = getIntent().getExtras();
		String cstmNo =StampApplication.appCstmMsg.cstmNo;
		// prepNumber defaults to an empty string, but getExtras() must return a Bundle, so the
		// launcher has to pass extras.
		String prepNumber=bundle.getString("prepNumber", "");

		LinkedHashMap<String, Object> body = BusinessIndividuationGoodsRequest.requestJY0061(cstmNo,prepNumber);
		RequestParameter rp = new RequestParameter();
		rp.mapBody = body;
		rp.mContext = this;
		rp.strFormName = TranNumber.JY0061;
		rp.heapMsg = ""; 
		// The reply is delivered asynchronously to successCallBack or errorCallBack, tagged with
		// the JY0061 request code.
		TranStampCall.callMsgReturn(rp, false);
		
	}

	

	@Override
	public void onClick(View v)
	{
		
	}

	@Override
	public void successCallBack(final String requestCode, final String respond)
	{
		// The view updates are posted with runOnUiThread, so this callback can be invoked from any
		// thread.
		this.runOnUiThread(new Runnable()
		{
			@Override
			public void run()
			{
				// The dialog is hidden before parsing, so it also closes on a reply that is not
				// valid JSON, which leaves the views unchanged.
				LoadingDialog.hidePopupWindow(mHandler);
				JSONObject returnBody = null;
				try {
					returnBody=new JSONObject(respond);
				} catch (JSONException e) {
					e.printStackTrace();
					return;
				}
				// Replies for other request codes are ignored.
				if(requestCode.equals(TranNumber.JY0061)){
				      // optString turns a missing key into an empty string, so each field below
				      // shows blank rather than failing.
				      String checkId=returnBody.optString("checkId","");
					  String orderId=returnBody.optString("orderId",""); //关联订单号
					  String status=returnBody.optString("status","");//客户审核后的状态
					  String checkContent=returnBody.optString("checkContent",""); //审核内容（失败原因）
					  String createTime=returnBody.optString("createTime","");  //初次提交审核时间
					  String updateTime=returnBody.optString("updateTime","");  //最后一次审核时间
					  String packageStatus=returnBody.optString("packageStatus",""); //是否打包（1打包0不打包）
					  
					  // The raw status code is looked up in the GXHCHECKSTATUS dictionary group
					  // and the first row's SERVICENAME is shown; with no match the status stays
					  // empty.
					  List<Map<String, String>> GXHCHECKSTATUS= DataDictionaryUtil.queryPM_ARRAYSERVICE(GxhAuditingActivity.this, "GXHCHECKSTATUS", status);
					  String statusName="";
					  if(!GXHCHECKSTATUS.isEmpty()){
						  statusName=GXHCHECKSTATUS.get(0).get("SERVICENAME").toString();
					  }
					  // The packaging flag goes through the ISPACKAGING group the same way.
					  List<Map<String, String>> ISPACKAGING= DataDictionaryUtil.queryPM_ARRAYSERVICE(GxhAuditingActivity.this, "ISPACKAGING", packageStatus);
					  String ispackagingName="";
					  if(!ISPACKAGING.isEmpty()){
						  ispackagingName=ISPACKAGING.get(0).get("SERVICENAME").toString();
					  }
					  
					  tv_linkOrderNo.setText(orderId);
					  tv_curt_auditingStatus.setText(statusName);
					  tv_last_auditing_suggestion.setText(checkContent);
					  tv_last_auditing_time.setText(updateTime);
					  tv_isuppack.setText(ispackagingName);
				}

			}
		});
	}

	@Override
	public void errorCallBack(final String requestCode, final String clickType)
	{
		// On error the screen closes first and the loading dialog is hidden after.
		this.runOnUiThread(new Runnable()
		{
			@Override
			public void run()
			{
				//关闭界面
				AppManager.getInstance().killActivity(GxhAuditingActivity.this);
				LoadingDialog.hidePopupWindow(mHandler);
			}
		});
	}

}
