/*
 * Posted to the UI thread after a failed request on AssociateMobilenoActivity. Only a JY0002
 * failure changes the screen, hiding the verification code row and clearing its flag; other
 * request types do nothing.
 */
package com.ixradex.stampstore.ui.user;

import android.view.View;

import com.ixradex.stampstore.request.TranNumber;

/**
 * 关联手机号码：交易失败后的界面处理（UI线程），号码校验未过时收起验证码一栏
 */
public class AssociateFailureRunnable implements Runnable {

	private AssociateMobilenoActivity activity;
	private String requestType;

	public AssociateFailureRunnable(AssociateMobilenoActivity activity, String requestType) {
		this.activity = activity;
		this.requestType = requestType;
	}

	@Override
	public void run() {
		if (requestType.equals(TranNumber.JY0002)) {
			activity.verityVisible = false;
			activity.verityLayout.setVisibility(View.GONE);
		}
	}
}
