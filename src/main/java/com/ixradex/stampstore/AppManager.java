/*
 * Keeps one process-wide stack of open activities so any code can find, finish or close them, with
 * the most recently added at the top. BaseActivity pushes itself in onCreate and both base classes
 * remove themselves in onDestroy, while killActivity, killAllActivity and retainActivity also
 * finish what they remove. Every method that touches the stack is synchronized on the single
 * instance, so callers on background threads see a consistent stack.
 */
package com.ixradex.stampstore;

import android.app.Activity;
import android.content.Context;

import com.ixradex.stampstore.ui.MainActivity;

import java.util.ArrayList;
import java.util.List;
import java.util.Stack;

/**
 * <b>类名</b>: AppManager<br>
 * <b>描述</b>: Activity堆栈管理（单例），栈顶为最近打开的界面 <br>
 */
public class AppManager {

	private static AppManager instance;
	/**
	 * Ordered oldest to newest. An activity appears at most once because addActivity removes it
	 * before pushing.
	 */
	private final Stack<Activity> activityStack = new Stack<Activity>();

	private AppManager() {
	}

	/** 单一实例 */
	public static synchronized AppManager getInstance() {
		if (instance == null) {
			instance = new AppManager();
		}
		return instance;
	}

	/** 添加Activity到堆栈 */
	public synchronized void addActivity(Activity activity) {
		// Removing first turns a repeated add into a move to the top instead of a duplicate entry.
		activityStack.remove(activity);
		activityStack.add(activity);
	}

	/** 从堆栈移除（界面销毁时），不结束它 */
	public synchronized void removeActivity(Activity activity) {
		activityStack.remove(activity);
	}

	/** 结束指定的Activity（可为null） */
	public synchronized void killActivity(Activity activity) {
		if (activity != null) {
			activityStack.remove(activity);
			if (!activity.isFinishing()) {
				activity.finish();
			}
		}
	}

	/** 堆栈中指定类的Activity（最近打开的一个），没有则返回null */
	public synchronized Activity getActivity(Class<?> cls) {
		// Walks from the top down so the newest instance wins. getClass().equals matches the exact
		// class only, not subclasses.
		for (int i = activityStack.size() - 1; i >= 0; i--) {
			Activity activity = activityStack.get(i);
			if (activity.getClass().equals(cls)) {
				return activity;
			}
		}
		return null;
	}

	/** 当前Activity（堆栈中最后压入的），堆栈为空时返回null */
	public synchronized Activity getLastElementActivity() {
		return activityStack.isEmpty() ? null : activityStack.lastElement();
	}

	/** 堆栈是否为空 */
	public synchronized boolean isExistActivityEmpty() {
		return activityStack.isEmpty();
	}

	/** 结束所有Activity */
	public synchronized void killAllActivity() {
		// Copies and clears the stack before finishing, so the loop never walks a list that is
		// being changed.
		List<Activity> activities = new ArrayList<Activity>(activityStack);
		activityStack.clear();
		for (Activity activity : activities) {
			if (!activity.isFinishing()) {
				activity.finish();
			}
		}
	}

	/** 结束除主界面外的所有Activity */
	public synchronized void retainActivity() {
		// Iterates a copy because killActivity removes entries from activityStack during the loop.
		// instanceof also keeps subclasses of MainActivity.
		List<Activity> activities = new ArrayList<Activity>(activityStack);
		for (Activity activity : activities) {
			if (!(activity instanceof MainActivity)) {
				killActivity(activity);
			}
		}
	}

	/** 退出应用程序：结束所有界面 */
	public void AppExit(Context context) {
		killAllActivity();
	}
}
