/*
 * Posted to the UI thread when a request from AssociateMobilenoActivity succeeds, and routes on
 * the request type. JY0002 shows the code row, JY0053 shows a tip, and JY0009 stores the number
 * and closes the screen. Any other type does nothing.
 */
package com.ixradex.stampstore.ui.user;

import android.view.View;
import android.widget.EditText;

import com.ixradex.stampstore.AppManager;
import com.ixradex.stampstore.R;
import com.ixradex.stampstore.StampApplication;
import com.ixradex.stampstore.global.erinfo.ErrorMsgChangeShow;
import com.ixradex.stampstore.request.TranNumber;

/**
 * 关联手机号码：交易成功后的界面处理（UI线程）
 */
public class AssociateSuccessRunnable implements Runnable {

	private AssociateMobilenoActivity activity;
	private String content;
	private String requestType;

	public AssociateSuccessRunnable(AssociateMobilenoActivity activity, String content, String requestType) {
		this.activity = activity;
		this.content = content;
		this.requestType = requestType;
	}

	@Override
	public void run() {
		if (requestType.equals(TranNumber.JY0002)) {// 号码可用，显示验证码一栏
			activity.verityVisible = true;
			activity.verityLayout.setVisibility(View.VISIBLE);
		} else if (requestType.equals(TranNumber.JY0053)) {// 验证码已发送
			// The tip text is looked up in ErrorMsgChangeShow's message table using the codes
			// passed here.
			ErrorMsgChangeShow.showToastUniteTip(activity, ErrorMsgChangeShow.getErrorMsg("0024", "02"), "", "0024");
		} else if (requestType.equals(TranNumber.JY0009)) {// 关联成功
			// Reads the input field at success time, trimmed, and saves it into the shared
			// customer record before the screen closes.
			StampApplication.appCstmMsg.mobileNo = ((EditText) activity.findViewById(R.id.et_mobile)).getText().toString().trim();
			// killActivity removes the screen from AppManager and finishes it unless it is already
			// finishing.
			AppManager.getInstance().killActivity(activity);
		}
	}
}
