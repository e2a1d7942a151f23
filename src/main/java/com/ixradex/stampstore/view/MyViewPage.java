/*
 * Subclasses ViewPager without changing its behavior.
 */
package com.ixradex.stampstore.view;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;

/**
 * 主界面承载三个标签页的 ViewPager。
 */
public class MyViewPage extends ViewPager {

	public MyViewPage(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
