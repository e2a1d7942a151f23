/*
 * Shows a dialog on the most recent activity with the text of the protocol.txt asset and a confirm
 * button that closes it. The dialog, its view and its context are static and replaced on each
 * showProtocol call.
 */
package com.ixradex.stampstore.view;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.ixradex.stampstore.AppManager;
import com.ixradex.stampstore.R;
import com.ixradex.stampstore.utils.mbutils.CYTextUtils;

public class ProtocolDialog {
	private static Dialog dialog;// 协议对话框
	private static View mView = null;
	private static Context mContext = null;

	
	/**
	 * Each call builds a new dialog on the last activity and replaces the static reference. An
	 * earlier dialog still showing is closed first.
	 */
	public static void showProtocol(){
		hidePopupWindow();
		mContext = AppManager.getInstance().getLastElementActivity();
		dialog = new Dialog(mContext, R.style.alert_dialog);
		mView = setUpView();
		dialog.setContentView(mView);
		dialog.show();
	}
	
	/**
	 * 隐藏弹框
	 */
	public static void hidePopupWindow() {
		// Only cancels a dialog that is showing; the field keeps its reference afterwards.
		if (dialog != null && dialog.isShowing()) {
			dialog.cancel();
		}
	}

	/**
	 * Must run after mContext is set, because both the inflater and the asset read use it.
	 */
	private static View setUpView() {
		View v = LayoutInflater.from(mContext).inflate(
				R.layout.protocol_dialog, null);
		
		TextView tv_content = (TextView) v.findViewById(R.id.tv_content);
		String source = CYTextUtils.readFromAssets(mContext, "protocol.txt");
		tv_content.setText(source);
		
		TextView tv_confirm = (TextView) v.findViewById(R.id.tv_confirm);
		tv_confirm.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				hidePopupWindow();
			}
		});
		
		return v;
	}

}
