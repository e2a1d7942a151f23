/*
 * Draws a filled circle with a clockwise progress ring just outside it and the percentage in the
 * middle. The setters store values and call postInvalidate. The ratio is computed in onDraw and
 * clamped to the total.
 */
package com.ixradex.stampstore.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.ixradex.stampstore.R;

/**
 * 圆形进度：实心圆上画一段进度环，中间写百分比。可在工作线程里更新进度。
 * 属性见 attrs.xml 的 TasksCompletedView：radiustask、strokeWidthtask、circleColor、ringColor。
 */
public class TasksCompletedView extends View {

	private float mRadius;
	private float mStrokeWidth;
	private final Paint mCirclePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint mRingPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint mTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final RectF mOval = new RectF();
	private int mTotalProgress = 100;
	private int mProgress = 0;

	public TasksCompletedView(Context context, AttributeSet attrs) {
		super(context, attrs);
		float density = getResources().getDisplayMetrics().density;
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.TasksCompletedView);
		// Without attributes, the radius is 20dp and the stroke 4dp, both converted to pixels.
		mRadius = a.getDimension(R.styleable.TasksCompletedView_radiustask, 20 * density);
		mStrokeWidth = a.getDimension(R.styleable.TasksCompletedView_strokeWidthtask, 4 * density);
		mCirclePaint.setColor(a.getColor(R.styleable.TasksCompletedView_circleColor, 0x66000000));
		mRingPaint.setColor(a.getColor(R.styleable.TasksCompletedView_ringColor, Color.WHITE));
		a.recycle();
		mCirclePaint.setStyle(Paint.Style.FILL);
		mRingPaint.setStyle(Paint.Style.STROKE);
		mTextPaint.setColor(Color.WHITE);
		mTextPaint.setTextAlign(Paint.Align.CENTER);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float cx = getWidth() / 2f;
		float cy = getHeight() / 2f;
		canvas.drawCircle(cx, cy, mRadius, mCirclePaint);
		// 总量未知（<=0）时只画圆
		if (mTotalProgress > 0 && mProgress > 0) {
			// The ring's center line is half a stroke outside the circle, so its inner edge
			// touches the circle's edge.
			float ring = mRadius + mStrokeWidth / 2;
			mOval.set(cx - ring, cy - ring, cx + ring, cy + ring);
			mRingPaint.setStrokeWidth(mStrokeWidth);
			// The arc starts at -90 degrees, which is twelve o'clock; progress 30 of 120 sweeps 90
			// degrees, and progress above the total is drawn as a full ring.
			canvas.drawArc(mOval, -90, 360f * Math.min(mProgress, mTotalProgress) / mTotalProgress, false, mRingPaint);
			mTextPaint.setTextSize(mRadius / 2);
			// The 100L makes the product long, so large progress values do not overflow int; 30 of
			// 120 shows "25%".
			String text = (int) (100L * Math.min(mProgress, mTotalProgress) / mTotalProgress) + "%";
			// ascent is negative, so subtracting half of ascent plus descent centers the text's
			// glyph box vertically on cy.
			canvas.drawText(text, cx, cy - (mTextPaint.ascent() + mTextPaint.descent()) / 2, mTextPaint);
		}
	}

	public void setTotalProgress(int totalProgress) {
		// A total of 0 or less makes onDraw draw only the circle, which also avoids dividing by
		// zero.
		mTotalProgress = totalProgress;
		postInvalidate();
	}

	public void setProgress(int progress) {
		mProgress = progress;
		postInvalidate();
	}

	/** 内圆半径（像素） */
	public void setRadius(float radius) {
		mRadius = radius;
		postInvalidate();
	}
}
