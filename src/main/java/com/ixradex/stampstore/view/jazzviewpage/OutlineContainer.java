/*
 * Wraps a pager page in a FrameLayout and strokes a rectangle around it in the given colour, 2 dp
 * wide.
 */
package com.ixradex.stampstore.view.jazzviewpage;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.widget.FrameLayout;

/**
 * JazzyViewPager 开启 outlineEnabled 时包在每页外面的容器，页面是它的第一个子视图，外加一圈描边。
 */
public class OutlineContainer extends FrameLayout {

	private final Paint mOutlinePaint = new Paint();

	public OutlineContainer(Context context, int outlineColor) {
		super(context);
		mOutlinePaint.setColor(outlineColor);
		mOutlinePaint.setStyle(Paint.Style.STROKE);
		mOutlinePaint.setStrokeWidth(2 * getResources().getDisplayMetrics().density);
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		// Drawn after the children so the outline sits on top of the page.
		super.dispatchDraw(canvas);
		// Inset by half the stroke width so the whole line stays inside the bounds; at density 2
		// the stroke is 4 px, and the rectangle runs from 2 to width-2.
		float half = mOutlinePaint.getStrokeWidth() / 2;
		canvas.drawRect(half, half, getWidth() - half, getHeight() - half, mOutlinePaint);
	}
}
