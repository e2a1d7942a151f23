/*
 * Shows one image through a matrix so it can be dragged and pinch-zoomed while it keeps covering
 * the crop frame set by its parent. Setting either the frame or the image runs fitFrame, so
 * whichever arrives last centres the image at the smallest scale that covers the frame. Every
 * gesture changes the matrix, and keepCovering then pulls the image back over the frame. clip
 * inverts the same matrix to find the frame's area in the source bitmap.
 */
package com.ixradex.stampstore.view.clip;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

/**
 * 裁剪用的图片视图：可拖动、双指缩放，图片始终盖满裁剪框。由 ClipImageLayout 创建。
 */
public class ClipZoomImageView extends ImageView {

	private final Matrix mMatrix = new Matrix();
	/** 裁剪框，视图坐标 */
	private final RectF mFrame = new RectF();
	private final ScaleGestureDetector mScaleDetector;
	private float mLastX;
	private float mLastY;
	private int mLastPointerCount;

	public ClipZoomImageView(Context context) {
		super(context);
		// The MATRIX scale type makes the view draw with the matrix passed to setImageMatrix
		// instead of fitting the image itself.
		setScaleType(ScaleType.MATRIX);
		mScaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
			@Override
			public boolean onScale(ScaleGestureDetector detector) {
				// Scales about the fingers' focus point, so the spot between the fingers stays in
				// place.
				mMatrix.postScale(detector.getScaleFactor(), detector.getScaleFactor(),
						detector.getFocusX(), detector.getFocusY());
				keepCovering();
				return true;
			}
		});
	}

	/** 设置裁剪框，并让图片居中盖满它 */
	void setFrame(RectF frame) {
		mFrame.set(frame);
		fitFrame();
	}

	@Override
	public void setImageBitmap(Bitmap bm) {
		super.setImageBitmap(bm);
		fitFrame();
	}

	private void fitFrame() {
		Drawable d = getDrawable();
		if (d == null || mFrame.isEmpty() || d.getIntrinsicWidth() <= 0 || d.getIntrinsicHeight() <= 0) {
			return;
		}
		int dw = d.getIntrinsicWidth();
		int dh = d.getIntrinsicHeight();
		// Taking the larger ratio makes both sides cover the frame. A 2000×1000 image and a
		// 960×1280 frame give max(0.48, 1.28)=1.28, so the image becomes 2560×1280, overflows in
		// width and is centred.
		float scale = Math.max(mFrame.width() / dw, mFrame.height() / dh);
		mMatrix.setScale(scale, scale);
		mMatrix.postTranslate(mFrame.centerX() - dw * scale / 2, mFrame.centerY() - dh * scale / 2);
		setImageMatrix(mMatrix);
	}

	/** 图片在视图中的位置 */
	private RectF imageRect() {
		Drawable d = getDrawable();
		RectF r = new RectF(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
		mMatrix.mapRect(r);
		return r;
	}

	/** 缩放或拖动后，保证图片仍盖满裁剪框 */
	private void keepCovering() {
		if (getDrawable() == null || mFrame.isEmpty()) {
			return;
		}
		RectF r = imageRect();
		// Scale is restored first, about the frame centre, because no shift can make an image
		// smaller than the frame cover it.
		if (r.width() < mFrame.width() || r.height() < mFrame.height()) {
			float k = Math.max(mFrame.width() / r.width(), mFrame.height() / r.height());
			mMatrix.postScale(k, k, mFrame.centerX(), mFrame.centerY());
			r = imageRect();
		}
		float dx = 0;
		float dy = 0;
		// Once the image is at least as large as the frame, at most one side per axis can leave a
		// gap; an image left edge at 100 with the frame's left at 60 gives a shift of -40.
		if (r.left > mFrame.left) {
			dx = mFrame.left - r.left;
		} else if (r.right < mFrame.right) {
			dx = mFrame.right - r.right;
		}
		if (r.top > mFrame.top) {
			dy = mFrame.top - r.top;
		} else if (r.bottom < mFrame.bottom) {
			dy = mFrame.bottom - r.bottom;
		}
		mMatrix.postTranslate(dx, dy);
		setImageMatrix(mMatrix);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		mScaleDetector.onTouchEvent(event);
		// 以各手指的平均位置拖动
		float x = 0;
		float y = 0;
		int count = event.getPointerCount();
		for (int i = 0; i < count; i++) {
			x += event.getX(i);
			y += event.getY(i);
		}
		x /= count;
		y /= count;
		// Adding or lifting a finger moves the average point; resetting the anchor here keeps the
		// image from jumping by that change.
		if (count != mLastPointerCount) {
			mLastPointerCount = count;
			mLastX = x;
			mLastY = y;
		}
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_MOVE:
			mMatrix.postTranslate(x - mLastX, y - mLastY);
			keepCovering();
			mLastX = x;
			mLastY = y;
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			mLastPointerCount = 0;
			break;
		}
		// Returning true claims the whole gesture, so move events keep arriving.
		return true;
	}

	/** 取裁剪框里的原图部分，缩放到 w×h（w 或 h 不大于 0 时保持原尺寸）。可在工作线程调用。 */
	Bitmap clip(int w, int h) {
		Drawable d = getDrawable();
		if (!(d instanceof BitmapDrawable)) {
			return null;
		}
		Bitmap src = ((BitmapDrawable) d).getBitmap();
		Matrix inverse = new Matrix();
		// The inverse matrix maps the frame from view coordinates back into image coordinates.
		// Rounding and then intersecting with the bitmap bounds keep createBitmap inside the
		// source; the result is null when they do not overlap.
		mMatrix.invert(inverse);
		RectF r = new RectF(mFrame);
		inverse.mapRect(r);
		Rect area = new Rect();
		r.round(area);
		if (!area.intersect(0, 0, src.getWidth(), src.getHeight())) {
			return null;
		}
		Bitmap part = Bitmap.createBitmap(src, area.left, area.top, area.width(), area.height());
		if (w > 0 && h > 0) {
			return Bitmap.createScaledBitmap(part, w, h, true);
		}
		return part;
	}
}
