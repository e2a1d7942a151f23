/*
 * Base for fragment-hosting screens. Like BaseActivity, it writes the screen size into
 * BaseActivity's static fields and gives ErrorMsgChangeShow a main-thread Handler. It never adds
 * itself to AppManager and only removes itself on destroy, so a subclass must call addActivity to
 * be tracked.
 */
package com.ixradex.stampstore;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.util.DisplayMetrics;

import com.ixradex.stampstore.global.erinfo.ErrorMsgChangeShow;

/**
 * <b>类名</b>: BaseFragmentActivity<br>
 * <b>描述</b>: 带Fragment界面的基类（主界面）。子类自己登记到AppManager <br>
 */
public abstract class BaseFragmentActivity extends FragmentActivity {

	/** 界面线程Handler，子类与TranStampCall向它投递 */
	public Handler mHandler = new Handler(Looper.getMainLooper());

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		DisplayMetrics metrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metrics);
		BaseActivity.baseScreenWidth = metrics.widthPixels;
		BaseActivity.baseScreenHeight = metrics.heightPixels;
		// 错误提示框在界面线程显示和关闭
		ErrorMsgChangeShow.setHandler(new Handler(Looper.getMainLooper()));
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Removing an activity that was never added leaves the stack unchanged.
		AppManager.getInstance().removeActivity(this);
	}

	/** 查找控件 */
	protected abstract void findViewById();

	/** 初始化界面 */
	protected abstract void initView();

	/** 交易成功回调（在后台线程调用） */
	public abstract void successCallBack(String requestCode, String respond);

	/** 提示框按钮回调 */
	public abstract void errorCallBack(String requestCode, String clickType);
}
