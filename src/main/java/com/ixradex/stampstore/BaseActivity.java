/*
 * Base for ordinary screens. Each instance is registered with AppManager for its lifetime, records
 * the screen size in static fields shared with BaseFragmentActivity, and gives ErrorMsgChangeShow
 * a main-thread Handler. Subclasses supply view lookup, setup and the two transaction callbacks,
 * and openActivity and isShouldHideInput are shared helpers.
 */
package com.ixradex.stampstore;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;

import com.ixradex.stampstore.global.erinfo.ErrorMsgChangeShow;
import com.nostra13.universalimageloader.core.ImageLoader;

/**
 * <b>类名</b>: BaseActivity<br>
 * <b>描述</b>: 普通界面的基类：登记到AppManager、记录屏幕尺寸、提供界面线程Handler与页面跳转 <br>
 */
public abstract class BaseActivity extends Activity {

	/** 界面线程Handler，子类与TranStampCall向它投递 */
	public Handler mHandler = new Handler(Looper.getMainLooper());

	/** 屏幕宽度（像素） */
	public static int baseScreenWidth;
	/** 屏幕高度（像素） */
	public static int baseScreenHeight;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 将当前的Activity添加到堆栈中；布局与控件由子类自己加载
		AppManager.getInstance().addActivity(this);
		DisplayMetrics metrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metrics);
		// Overwritten on every screen creation, so the values are the display size seen by the
		// most recently created screen.
		baseScreenWidth = metrics.widthPixels;
		baseScreenHeight = metrics.heightPixels;
		// 错误提示框在界面线程显示和关闭
		ErrorMsgChangeShow.setHandler(new Handler(Looper.getMainLooper()));
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Pairs with the add in onCreate so destroyed screens do not stay on the stack.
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

	/** 图片加载器（ImageLoaderConfig初始化的单例） */
	public static ImageLoader getImageLoader() {
		return ImageLoader.getInstance();
	}

	/** 打开界面 */
	protected void openActivity(Class<?> pClass) {
		openActivity(pClass, null);
	}

	/** 打开界面并传递参数 */
	protected void openActivity(Class<?> pClass, Bundle pBundle) {
		Intent intent = new Intent(this, pClass);
		// A null bundle starts the target with no extras.
		if (pBundle != null) {
			intent.putExtras(pBundle);
		}
		startActivity(intent);
	}

	/** 点击位置不在当前获得焦点的输入框内时返回true（需要隐藏软键盘） */
	public boolean isShouldHideInput(View v, MotionEvent event) {
		if (v != null && (v instanceof EditText)) {
			// Filled by getLocationInWindow with the view's left and top in its window. The box is
			// that point plus the view's width and height.
			int[] leftTop = { 0, 0 };
			v.getLocationInWindow(leftTop);
			int left = leftTop[0];
			int top = leftTop[1];
			int bottom = top + v.getHeight();
			int right = left + v.getWidth();
			// The comparisons are strict, so a touch exactly on an edge counts as outside.
			// Example: with left 100 and width 200, x 150 returns false (keep the keyboard) and x
			// 300 returns true.
			return !(event.getX() > left && event.getX() < right
					&& event.getY() > top && event.getY() < bottom);
		}
		// A null focus or a view that is not an EditText never asks to hide the keyboard.
		return false;
	}
}
