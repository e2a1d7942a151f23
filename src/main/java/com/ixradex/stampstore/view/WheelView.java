/*
 * Shows a vertical list of text rows inside a ScrollView, with offset blank rows added above and
 * below so that the first and last real items can reach the middle row. setItems builds one
 * TextView per row, measures the first one to get the shared row height, and sizes the view to
 * 2*offset+1 rows. Every scroll change recolours the row nearest the middle. When the finger
 * lifts, a polling task waits for the scroll to settle, snaps to a whole row and reports the
 * choice to the listener. Call setOffset before setItems, because both the padding and the height
 * depend on it.
 */
package com.ixradex.stampstore.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * 滚轮选择器：竖直滚动的文字列表，中间一行为选中项，停下后对齐到整行。
 * 列表上下各补 offset 个空行，所以 selectedIndex = 列表下标 + offset。
 */
public class WheelView extends ScrollView {

	/** 选中项变化的回调；selectedIndex 含 offset */
	public interface OnWheelViewListener {
		void onSelected(int selectedIndex, String item);
	}

	private static final int SELECTED_COLOR = 0xFF0288CE;
	private static final int NORMAL_COLOR = 0xFFBBBBBB;
	/** 停止检测的间隔（毫秒） */
	private static final int CHECK_DELAY = 50;

	/**
	 * Holds one TextView per entry of mItems in the same order, so child i and mItems.get(i)
	 * always describe the same row.
	 */
	private final LinearLayout mViews;
	/** 含上下空行的全部项 */
	private final List<String> mItems = new ArrayList<String>();
	private int mOffset = 1;
	/**
	 * Stays 0 until setItems measures a row; the scroll task and the recolouring both do nothing
	 * while it is 0.
	 */
	private int mItemHeight = 0;
	/**
	 * Scroll position seen at the previous check; the scroll counts as stopped when two checks 50
	 * ms apart see the same value.
	 */
	private int mInitialY;
	private OnWheelViewListener mOnWheelViewListener;

	/** 手指离开后，等滚动停下再对齐到整行并通知 */
	private final Runnable mScrollerTask = new Runnable() {
		@Override
		public void run() {
			if (mItemHeight == 0) {
				return;
			}
			int y = getScrollY();
			// Still moving, for example during a fling after the finger lifted: remember the
			// position and check again later.
			if (y != mInitialY) {
				mInitialY = y;
				postDelayed(this, CHECK_DELAY);
				return;
			}
			// Rounds to the nearest row: with a row height of 60 and scrollY 95, 95/60 ≈ 1.58
			// gives row 2, a snap to 120 and, with offset 1, selectedIndex 3.
			int row = Math.round((float) y / mItemHeight);
			smoothScrollTo(0, row * mItemHeight);
			int selectedIndex = row + mOffset;
			// The bound check keeps a row past the end of mItems from reaching get.
			if (mOnWheelViewListener != null && selectedIndex < mItems.size()) {
				mOnWheelViewListener.onSelected(selectedIndex, mItems.get(selectedIndex));
			}
		}
	};

	public WheelView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setVerticalScrollBarEnabled(false);
		mViews = new LinearLayout(context);
		mViews.setOrientation(LinearLayout.VERTICAL);
		addView(mViews);
	}

	public void setOffset(int offset) {
		mOffset = offset;
	}

	public void setItems(List<String> list) {
		mItems.clear();
		// Blank rows go first so that list item 0 lands at index offset.
		for (int i = 0; i < mOffset; i++) {
			mItems.add("");
		}
		mItems.addAll(list);
		for (int i = 0; i < mOffset; i++) {
			mItems.add("");
		}
		mViews.removeAllViews();
		// 10 dp of padding on every side, converted to pixels; it sets the row height measured
		// below.
		int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10, getResources().getDisplayMetrics());
		for (String item : mItems) {
			TextView tv = new TextView(getContext());
			tv.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
			tv.setSingleLine(true);
			tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
			tv.setText(item);
			tv.setGravity(Gravity.CENTER);
			tv.setPadding(padding, padding, padding, padding);
			mViews.addView(tv);
		}
		View first = mViews.getChildAt(0);
		// Measured unbounded because layout has not run yet; every row has the same text size and
		// padding, so the first row's height stands for all of them.
		first.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
				MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
		mItemHeight = first.getMeasuredHeight();
		// 只显示 offset*2+1 行
		ViewGroup.LayoutParams lp = getLayoutParams();
		// The height is set only once the view has layout params, that is after it has a parent;
		// otherwise it keeps its layout height.
		if (lp != null) {
			lp.height = mItemHeight * (mOffset * 2 + 1);
			setLayoutParams(lp);
		}
		setBackgroundDrawable(new SelectionLines());
		refreshItemColors(getScrollY());
	}

	/** 选中列表下标 position（不含 offset），不通知回调 */
	public void setSeletion(int position) {
		// Negative positions clamp to row 0. The scroll is posted, so it runs later on the main
		// thread; it recolours through onScrollChanged, but the listener is not called.
		final int row = Math.max(position, 0);
		post(new Runnable() {
			@Override
			public void run() {
				scrollTo(0, row * mItemHeight);
			}
		});
	}

	public void setOnWheelViewListener(OnWheelViewListener listener) {
		mOnWheelViewListener = listener;
	}

	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt) {
		super.onScrollChanged(l, t, oldl, oldt);
		refreshItemColors(t);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (ev.getAction() == MotionEvent.ACTION_UP) {
			// Only the finger lifting starts the settle check; the polling then follows any fling
			// that continues.
			mInitialY = getScrollY();
			postDelayed(mScrollerTask, CHECK_DELAY);
		}
		return super.onTouchEvent(ev);
	}

	/** 中间一行用选中色 */
	private void refreshItemColors(int scrollY) {
		if (mItemHeight == 0) {
			return;
		}
		// Uses the same rounding as the scroll task, shifted by offset because the child list
		// includes the blank rows.
		int selected = Math.round((float) scrollY / mItemHeight) + mOffset;
		for (int i = 0; i < mViews.getChildCount(); i++) {
			((TextView) mViews.getChildAt(i)).setTextColor(i == selected ? SELECTED_COLOR : NORMAL_COLOR);
		}
	}

	/** 背景：选中行上下两条线 */
	private class SelectionLines extends Drawable {
		private final Paint mPaint = new Paint();

		SelectionLines() {
			mPaint.setColor(SELECTED_COLOR);
			mPaint.setStrokeWidth(2);
		}

		@Override
		public void draw(Canvas canvas) {
			// The lines sit at the top and bottom edges of the middle row, offset rows down from
			// the top; a row height of 60 with offset 1 puts them at 60 and 120.
			float top = mItemHeight * mOffset;
			float bottom = mItemHeight * (mOffset + 1);
			canvas.drawLine(0, top, getBounds().width(), top, mPaint);
			canvas.drawLine(0, bottom, getBounds().width(), bottom, mPaint);
		}

		@Override
		public void setAlpha(int alpha) {
		}

		@Override
		public void setColorFilter(ColorFilter cf) {
		}

		@Override
		public int getOpacity() {
			return PixelFormat.TRANSLUCENT;
		}
	}
}
