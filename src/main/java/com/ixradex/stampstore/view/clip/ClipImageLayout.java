/*
 * Stacks a zoomable image view under a crop frame. onSizeChanged computes the frame from the view
 * size and the aspect ratio and hands it to the image view. After the children draw, dispatchDraw
 * darkens everything outside the frame and outlines it. The ratio comes from the integer extras
 * clipWidth and clipHeight on the hosting Activity's intent, and stays 1:1 when either is missing
 * or not positive. clip delegates to the image view, which maps the frame back into bitmap pixels.
 */
package com.ixradex.stampstore.view.clip;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

/**
 * 图片裁剪区：可缩放、拖动的图片上盖一个裁剪框，框外变暗。
 * 框的宽高比取宿主界面的 "clipWidth"/"clipHeight" 参数（GxhClipActivity 收到的），没有时为正方形。
 */
public class ClipImageLayout extends RelativeLayout {

	/** 框外遮罩色 */
	private static final int MASK_COLOR = 0xAA000000;
	/** 框线色 */
	private static final int BORDER_COLOR = 0xFFFFFFFF;

	public ClipZoomImageView mZoomImageView;
	private final RectF mFrame = new RectF();
	private final Paint mPaint = new Paint();
	/** 框两侧留白 */
	private final int mHorizontalPadding;
	private int mClipWidth = 1;
	private int mClipHeight = 1;

	public ClipImageLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		// 20 dp in pixels, used both as the side margin and as the smallest top and bottom margin.
		mHorizontalPadding = (int) (20 * getResources().getDisplayMetrics().density);
		mZoomImageView = new ClipZoomImageView(context);
		addView(mZoomImageView, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		if (context instanceof Activity && ((Activity) context).getIntent() != null) {
			int w = ((Activity) context).getIntent().getIntExtra("clipWidth", 0);
			int h = ((Activity) context).getIntent().getIntExtra("clipHeight", 0);
			if (w > 0 && h > 0) {
				mClipWidth = w;
				mClipHeight = h;
			}
		}
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		float frameW = w - 2 * mHorizontalPadding;
		// The frame fills the width minus the margins at the requested ratio, and shrinks
		// proportionally if it is too tall. With w=1080, h=1920, a margin of 60 and a ratio of
		// 3:4, the frame is 960×1280; that fits within 1800, so it spans 60..1020 by 320..1600.
		float frameH = frameW * mClipHeight / mClipWidth;
		float maxH = h - 2 * mHorizontalPadding;
		if (frameH > maxH) {
			frameW = frameW * maxH / frameH;
			frameH = maxH;
		}
		float left = (w - frameW) / 2;
		float top = (h - frameH) / 2;
		mFrame.set(left, top, left + frameW, top + frameH);
		mZoomImageView.setFrame(mFrame);
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);
		mPaint.setStyle(Paint.Style.FILL);
		mPaint.setColor(MASK_COLOR);
		// Four rectangles cover the areas above, below, left and right of the frame without
		// overlapping, so the mask is applied exactly once everywhere outside it.
		canvas.drawRect(0, 0, getWidth(), mFrame.top, mPaint);
		canvas.drawRect(0, mFrame.bottom, getWidth(), getHeight(), mPaint);
		canvas.drawRect(0, mFrame.top, mFrame.left, mFrame.bottom, mPaint);
		canvas.drawRect(mFrame.right, mFrame.top, getWidth(), mFrame.bottom, mPaint);
		mPaint.setStyle(Paint.Style.STROKE);
		mPaint.setStrokeWidth(2 * getResources().getDisplayMetrics().density);
		mPaint.setColor(BORDER_COLOR);
		canvas.drawRect(mFrame, mPaint);
	}

	/** 显示要裁剪的图片 */
	public void setClipPhoto(Bitmap bitmap) {
		mZoomImageView.setImageBitmap(bitmap);
	}

	/** 裁剪框里的部分，缩放到 w×h */
	public Bitmap clip(int w, int h) {
		return mZoomImageView.clip(w, h);
	}
}
