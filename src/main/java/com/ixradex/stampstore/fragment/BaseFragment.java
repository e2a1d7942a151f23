/*
 * Base for the main screen's tab fragments. It gives each one a main-thread Handler and
 * openActivity helpers that launch through the host activity.
 */
package com.ixradex.stampstore.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.Fragment;

/**
 * <b>类名</b>: BaseFragment<br>
 * <b>描述</b>: 主界面各标签页的基类 <br>
 */
public abstract class BaseFragment extends Fragment {

	/** 界面线程Handler */
	protected Handler mHandler = new Handler(Looper.getMainLooper());

	/** 查找控件 */
	protected abstract void findViewById();

	/** 初始化界面 */
	protected abstract void initView();

	/** 打开界面 */
	protected void openActivity(Class<?> pClass) {
		openActivity(pClass, null);
	}

	/** 打开界面并传递参数 */
	protected void openActivity(Class<?> pClass, Bundle pBundle) {
		// getActivity() is null once the fragment is detached, so these helpers need an attached
		// fragment.
		Intent intent = new Intent(getActivity(), pClass);
		if (pBundle != null) {
			intent.putExtras(pBundle);
		}
		getActivity().startActivity(intent);
	}
}
