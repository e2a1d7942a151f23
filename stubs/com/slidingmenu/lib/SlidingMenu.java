package com.slidingmenu.lib;

import android.app.Activity;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * 替身：代替 SlidingMenu 侧滑菜单库（com.slidingmenu.lib），在此运行用。
 * 简单实现：一个 FrameLayout，下层是页面内容，上层左侧是菜单；关闭时菜单 GONE。没有滑动手势、阴影和渐变。
 */
public class SlidingMenu extends FrameLayout {

	/** 菜单在左侧 */
	public static final int LEFT = 0;
	/** 依附方式：只包住页面内容（不含标题栏） */
	public static final int SLIDING_CONTENT = 1;
	/** 触摸方式：边缘滑动（替身不处理手势） */
	public static final int TOUCHMODE_MARGIN = 0;

	/** 菜单容器 */
	private final FrameLayout mBehind;

	public SlidingMenu(Context context) {
		super(context);
		mBehind = new FrameLayout(context);
		mBehind.setClickable(true);
		mBehind.setVisibility(View.GONE);
		addView(mBehind, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, Gravity.LEFT));
	}

	/** 设置菜单位置（替身只有左侧） */
	public void setMode(int mode) {
	}

	/** 设置触摸方式（替身不处理手势） */
	public void setTouchModeAbove(int mode) {
	}

	/** 设置阴影宽度（替身不画阴影） */
	public void setShadowWidthRes(int resId) {
	}

	/** 设置阴影图（替身不画阴影） */
	public void setShadowDrawable(int resId) {
	}

	/** 设置右侧菜单的阴影图（替身不画阴影） */
	public void setSecondaryShadowDrawable(int resId) {
	}

	/** 菜单打开后页面内容露出的宽度：菜单宽度为全宽减去此值 */
	public void setBehindOffsetRes(int resId) {
		LayoutParams lp = (LayoutParams) mBehind.getLayoutParams();
		lp.width = LayoutParams.MATCH_PARENT;
		lp.rightMargin = getResources().getDimensionPixelSize(resId);
		mBehind.setLayoutParams(lp);
	}

	/** 菜单宽度（像素） */
	public void setBehindWidth(int width) {
		LayoutParams lp = (LayoutParams) mBehind.getLayoutParams();
		lp.width = width;
		lp.rightMargin = 0;
		mBehind.setLayoutParams(lp);
	}

	/** 设置渐变程度（替身不渐变） */
	public void setFadeDegree(float degree) {
	}

	/** 设置是否渐变（替身不渐变） */
	public void setFadeEnabled(boolean enabled) {
	}

	/**
	 * 依附到页面：把页面内容（android.R.id.content 的子视图）移到自己下层，再把自己放进 android.R.id.content
	 */
	public void attachToActivity(Activity activity, int slideStyle) {
		ViewGroup contentParent = (ViewGroup) activity.findViewById(android.R.id.content);
		while (contentParent.getChildCount() > 0) {
			View content = contentParent.getChildAt(0);
			contentParent.removeViewAt(0);
			addView(content, getChildCount() - 1);
		}
		contentParent.addView(this, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
	}

	/** 设置菜单布局 */
	public void setMenu(int layoutResId) {
		mBehind.removeAllViews();
		LayoutInflater.from(getContext()).inflate(layoutResId, mBehind, true);
	}

	/** 打开或关闭菜单 */
	public void toggle() {
		mBehind.setVisibility(isMenuShowing() ? View.GONE : View.VISIBLE);
	}

	/** 菜单是否打开 */
	public boolean isMenuShowing() {
		return mBehind.getVisibility() == View.VISIBLE;
	}
}
