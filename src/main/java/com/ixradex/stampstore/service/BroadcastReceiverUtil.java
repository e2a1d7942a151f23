/*
 * Answers the reboot broadcast with a modal warning dialog that lets the user either quit or
 * relaunch the app. onReceive builds the dialog using a message from the data dictionary and
 * stores it in alertDialog. It then sends an empty message to mHandler, whose handleMessage shows
 * the dialog, so the field must be assigned before the message is sent.
 */
package com.ixradex.stampstore.service;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.ixradex.stampstore.AppManager;
import com.ixradex.stampstore.R;
import com.ixradex.stampstore.utils.ywutils.DataDictionaryUtil;

public class BroadcastReceiverUtil extends BroadcastReceiver {
	//重启应用的广播
	public static final String ACTION_REBOOT = "com.ixradex.stampstore.action.REBOOT";
	/**
	 * Kept as a field so that mHandler can reach the dialog built in onReceive; each reboot
	 * broadcast replaces it with a new dialog.
	 */
	public SweetAlertDialog alertDialog;

	@Override
	public void onReceive(Context context, Intent intent) {
		if(ACTION_REBOOT.equals(intent.getAction())){
			// 退出或者重启对话框
			String msg = DataDictionaryUtil.queryPM_SIGNSERVICE(context,"SYS_APP_EXIT");   
			alertDialog = new SweetAlertDialog(context,SweetAlertDialog.WARNING_TYPE)
			.setTitleText(context.getString(R.string.studyCenterTipTitle))
			.setContentText(msg)
			.setCancelText("退出")
			.setConfirmText("重启")
			.showCancelButton(true)
			.setCancelClickListener(new SweetAlertDialog.OnSweetClickListener() {
				@Override
				public void onClick(SweetAlertDialog sDialog) {
					// Quit button: closes the dialog, then finishes every activity that AppManager
					// tracks.
					sDialog.dismiss();
					AppManager.getInstance().killAllActivity();
				}
			})
			.setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
				@Override
				public void onClick(SweetAlertDialog sDialog) {

					//重启应用
					Activity lastElementActivity = AppManager.getInstance().getLastElementActivity();
					// Relaunch button: the package's launch intent is started from the last
					// tracked activity, with CLEAR_TOP so that activities above an existing
					// instance of it are cleared, and only then are all tracked activities killed.
					Intent intent = lastElementActivity.getPackageManager().getLaunchIntentForPackage(lastElementActivity.getPackageName());
					intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					lastElementActivity.startActivity(intent);

					AppManager.getInstance().killAllActivity();
				}
			});
			
			// Neither a back press nor a tap outside can dismiss it, so the user has to pick one
			// of the two buttons.
			alertDialog.setCancelable(false);
			alertDialog.setCanceledOnTouchOutside(false);
			// The dialog is shown through mHandler's message queue rather than called directly
			// here.
			mHandler.sendEmptyMessage(0);
			
		}
	}

	//handler用于弹出对话框
	public Handler mHandler = new Handler(){
		// Uses the no-argument Handler constructor, so it binds to the looper of the thread that
		// constructs the receiver; the message's what value is never checked.
		@Override
		public void handleMessage(Message msg) {
			alertDialog.show();
		};
	};

}
