/*
 * Shows text as a toast from any thread by posting it to a Handler on the main looper, which
 * reuses one static Toast and only swaps its text and duration.
 */
package com.ixradex.stampstore.view;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.widget.Toast;

public class CustomToast {

	static final int durationing = 3;
	private static Toast mToast;
	private static Context mContext;

	/**
	 * Runs on the main looper, whichever thread first loads the class.
	 */
	static Handler mHandler = new Handler(Looper.getMainLooper()) {
		@Override
		public void handleMessage(Message msg) {
			if (mToast != null) {
				mToast.setText(msg.obj.toString());
				mToast.setDuration(durationing);
				
			} else {
				// The toast is created with the context from the latest showToast call, and later
				// messages keep that first context.
				mToast = Toast.makeText(mContext, msg.obj.toString(), durationing);
			}
			mToast.show();
		}
	};

	public static void showToast(Context context, String text) {
		mContext = context;
		Message message = new Message();
		message.obj = text;
		message.what = 0;
		mHandler.sendMessage(message);
	}
	
	public static void showToast(Activity context, int strId) {
		showToast(context, context.getString(strId));
	}

}
