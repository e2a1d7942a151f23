/*
 * Adds a paging footer to a vertical layout that wraps one content view. A tap on the footer, or
 * an upward drag after the content can scroll no further, goes through loadMore. loadMore sets
 * mLoading and calls the listener. Until the caller calls onFooterRefreshComplete, every further
 * request is ignored. The touch methods intercept a drag only when canPullUp holds, then track its
 * distance to choose the footer label and whether to load on release.
 */
package com.ixradex.stampstore.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.ixradex.stampstore.R;

/**
 * 列表分页控件：竖直 LinearLayout，第一个子视图是列表内容，末尾加一行"加载更多"。
 * 点击这一行，或在内容滚到底后继续上拉，都会调用 OnFooterRefreshListener。
 * 没有下拉刷新头部：所有调用方都关闭了下拉刷新。
 */
public class PullToRefreshView extends LinearLayout {

	/** 加载更多的回调 */
	public interface OnFooterRefreshListener {
		void onFooterRefresh(PullToRefreshView view);
	}

	private View mFooterView;
	private TextView mFooterTextView;
	private ProgressBar mFooterProgressBar;
	private OnFooterRefreshListener mOnFooterRefreshListener;
	/** 是否允许加载更多 */
	private boolean mEnableLoadMore = true;
	/** 正在加载，直到 onFooterRefreshComplete */
	private boolean mLoading = false;
	/**
	 * The platform's minimum drag distance in pixels for this display.
	 */
	private final int mTouchSlop;
	private float mDownY;
	/** 正在上拉 */
	private boolean mPulling = false;

	public PullToRefreshView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		// 内容视图占满尾部以外的空间
		if (getChildCount() > 0) {
			LayoutParams lp = (LayoutParams) getChildAt(0).getLayoutParams();
			if (lp.height == LayoutParams.MATCH_PARENT) {
				// Turning a MATCH_PARENT content view into weight 1 with height 0 leaves room for
				// the footer, which would otherwise be pushed off screen.
				lp.height = 0;
				lp.weight = 1;
			}
		}
		// onFinishInflate runs after the XML children are added, so the footer is always appended
		// after the content view.
		mFooterView = LayoutInflater.from(getContext()).inflate(R.layout.refresh_footer, this, false);
		mFooterTextView = (TextView) mFooterView.findViewById(R.id.pull_to_load_text);
		mFooterProgressBar = (ProgressBar) mFooterView.findViewById(R.id.pull_to_load_progress);
		OnClickListener loadMore = new OnClickListener() {
			@Override
			public void onClick(View v) {
				loadMore();
			}
		};
		mFooterView.setOnClickListener(loadMore);
		// Both the row and its label get the listener, so a tap anywhere on the footer triggers
		// loading.
		mFooterTextView.setOnClickListener(loadMore);
		addView(mFooterView);
	}

	public void setOnFooterRefreshListener(OnFooterRefreshListener listener) {
		mOnFooterRefreshListener = listener;
	}

	/** 下拉刷新开关：没有头部，调用方都传 false，这里无事可做 */
	public void setEnablePullTorefresh(boolean enable) {
	}

	/** 是否还能加载更多：能则显示尾部，不能则隐藏 */
	public void setEnablePullLoadMoreDataStatus(boolean enable) {
		mEnableLoadMore = enable;
		// Disabling also blocks loading through the mEnableLoadMore checks, not just by hiding the
		// row.
		mFooterView.setVisibility(enable ? VISIBLE : GONE);
	}

	public void goneFooterView() {
		// Only hides the row; mEnableLoadMore is unchanged, so a pull-up can still start a load.
		mFooterView.setVisibility(GONE);
	}

	public void visibleFooterView() {
		mFooterView.setVisibility(VISIBLE);
	}

	/** 一页加载结束（成功或失败），尾部恢复成"点击加载更多" */
	public void onFooterRefreshComplete() {
		// Callers must call this after every load, successful or not, or loadMore stays blocked by
		// mLoading.
		mLoading = false;
		mFooterProgressBar.setVisibility(GONE);
		mFooterTextView.setText(R.string.pull_to_refresh_footer_pull_label);
	}

	private void loadMore() {
		// Guards against a second request while one is running and against a missing listener.
		if (!mEnableLoadMore || mLoading || mOnFooterRefreshListener == null) {
			return;
		}
		mLoading = true;
		mFooterProgressBar.setVisibility(VISIBLE);
		mFooterTextView.setText(R.string.pull_to_refresh_footer_refreshing_label);
		mOnFooterRefreshListener.onFooterRefresh(this);
	}

	/** 内容已滚到底，且允许加载更多 */
	private boolean canPullUp() {
		View content = getChildAt(0);
		// canScrollVertically(1) is false once the content is at its bottom; the footer check
		// covers a layout whose first child is the footer itself.
		return mEnableLoadMore && !mLoading && mOnFooterRefreshListener != null
				&& content != mFooterView && !content.canScrollVertically(1);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mDownY = ev.getY();
			mPulling = false;
			break;
		case MotionEvent.ACTION_MOVE:
			// Only an upward drag longer than the touch slop is taken; shorter moves and downward
			// drags still reach the content.
			if (mDownY - ev.getY() > mTouchSlop && canPullUp()) {
				mPulling = true;
				// Returning true routes the rest of the gesture to onTouchEvent.
				return true;
			}
			break;
		}
		return false;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (!mPulling) {
			// Events not part of a pull-up keep the default LinearLayout handling.
			return super.onTouchEvent(event);
		}
		// 上拉超过尾部的高度才加载
		boolean farEnough = mDownY - event.getY() > Math.max(mFooterView.getHeight(), mTouchSlop * 2);
		switch (event.getAction()) {
		case MotionEvent.ACTION_MOVE:
			mFooterTextView.setText(farEnough ? R.string.pull_to_refresh_footer_release_label
					: R.string.pull_to_refresh_footer_pull_label);
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			mPulling = false;
			mFooterTextView.setText(R.string.pull_to_refresh_footer_pull_label);
			// ACTION_CANCEL resets the label and state but never loads.
			if (farEnough && event.getAction() == MotionEvent.ACTION_UP) {
				loadMore();
			}
			break;
		}
		// Consumes the whole pull-up gesture so the content does not also scroll.
		return true;
	}
}
