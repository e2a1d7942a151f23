/*
 * Shows at most one modal loading dialog with a rotating image and a message, and keeps both the
 * dialog and the context that opened it in static fields. showPopupWindow decides whether to show
 * it, and showLoading builds and shows it. hidePopupWindow posts closeDialog to the caller's
 * Handler, so the close runs on that Handler's thread.
 */
package com.ixradex.stampstore.view;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.res.Resources;
import android.os.Build;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixradex.stampstore.BaseFragmentActivity;
import com.ixradex.stampstore.R;
import com.ixradex.stampstore.global.erinfo.ErrorMsgChangeShow;

/**
 * loading提示框工具类
 * 
 */
@TargetApi(Build.VERSION_CODES.HONEYCOMB)
public class LoadingDialog {
	private static Dialog dialog;// loading对话框
	private static Context mcontext;// 上下文组建

	private LoadingDialog() {

	}

	/**
	 * 显示弹框
	 * 
	 * @param tipMsg
	 *            提示信息
	 * @param mContext
	 */
	public static void showPopupWindow(String tipMsg, Context mContext) {

		// 错误提示框显示时不弹出loading对话框
		if ((ErrorMsgChangeShow.dialog == null || !ErrorMsgChangeShow.dialog.isShowing())
				&& (mcontext == null || !mcontext.getClass().getSimpleName()
						.equals(mContext.getClass().getSimpleName()))) {// 防止重复弹出

			// Skipped while the error dialog is showing, or when the stored context has the same
			// simple class name as the new one, so the same screen type does not open a second
			// dialog.
			showLoading(tipMsg, mContext);
		}
	}

	/**
	 * 隐藏弹框
	 */
	public static void hidePopupWindow(Handler mHandler) {
		// With a null Handler nothing is closed.
		if (mHandler != null) {
			// 主线程通知
			mHandler.post(new Runnable() {
				@Override
				public void run() {
					closeDialog();
				}
			});
		}
	}

	/**
	 * 关闭对话框
	 */
	private static void closeDialog() {

		// Clearing mcontext lets the same screen show the dialog again; this happens only while
		// the dialog is still showing.
		if (dialog != null && dialog.isShowing()) {
			dialog.cancel();
			dialog = null;
			mcontext=null;
		}
	}

	/**
	 * 调用Loading彈出框
	 * 
	 * @param tipMsg
	 * @param context
	 */
	@SuppressLint("InflateParams")
	private static void showLoading(String tipMsg, Context context) {
		// A dialog still showing for another screen is closed before the field is replaced.
		closeDialog();
		mcontext=context;
		try {
			View v = LayoutInflater.from(context).inflate(
					R.layout.loading_dialog, null);
			ImageView spaceshipImage = (ImageView) v.findViewById(R.id.iv_loading);
			TextView tipTextView = (TextView) v.findViewById(R.id.tv_tiploadingmsg);
			tipTextView.setText(tipMsg);
			Animation hyperspaceJumpAnimation = AnimationUtils.loadAnimation(
					context, R.anim.loading_rotate);
			spaceshipImage.startAnimation(hyperspaceJumpAnimation);
			dialog = new Dialog(context, R.style.loading_dialog);
			dialog.setContentView(v);
			// 攔截按鍵
			dialog.setCancelable(false);
			// 点击外部不关闭
			dialog.setCanceledOnTouchOutside(false);
			// The context must be an Activity, or this cast throws ClassCastException, which the
			// NotFoundException handler does not catch. BaseFragmentActivity callers show the
			// dialog directly, and other activities go through runOnUiThread.
			Activity activity=(Activity) mcontext;
			if(activity instanceof BaseFragmentActivity){
				try {
					dialog.show();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}else{
				// 子线程刷新UI會拋錯
				activity.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						try {
							dialog.show();
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				});
			}
		} catch (Resources.NotFoundException e) {
			e.printStackTrace();
		}
	}
	
	
}
