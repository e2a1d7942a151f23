/*
 * A bottom-tab view that draws an icon above its label and blends both from their normal colors to
 * a tint color according to a selection amount. The constructor reads the attributes and measures
 * the text once. onSizeChanged fits a square icon into the space above the text. onDraw draws the
 * icon and the text twice each with complementary alpha, and setIconAlpha changes the mix and
 * redraws.
 */
package com.ixradex.stampstore.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

import com.ixradex.stampstore.R;

/**
 * 底部标签：图标在上、文字在下。setIconAlpha(0..1) 让图标和文字从灰色渐变到选中色。
 * 属性见 attrs.xml 的 ChangeColorIconWithText：icon、color、text、text_size。
 */
public class ChangeColorIconWithText extends View {

	/** 未选中时的文字颜色 */
	private static final int NORMAL_TEXT_COLOR = 0xFF555555;

	private Drawable mIcon;
	/**
	 * Used as the tint when the layout sets no color attribute.
	 */
	private int mColor = 0xFF45C01A;
	private String mText = "";
	private final Paint mTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Rect mTextBound = new Rect();
	private final Rect mIconRect = new Rect();
	/** 选中程度 0..1 */
	private float mAlpha = 0f;

	public ChangeColorIconWithText(Context context, AttributeSet attrs) {
		super(context, attrs);
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.ChangeColorIconWithText);
		Drawable icon = a.getDrawable(R.styleable.ChangeColorIconWithText_icon);
		if (icon != null) {
			// mutate gives this view its own drawable state, so the alpha and color filter set in
			// onDraw do not leak to other users of the same resource.
			mIcon = icon.mutate();
		}
		mColor = a.getColor(R.styleable.ChangeColorIconWithText_color, mColor);
		String text = a.getString(R.styleable.ChangeColorIconWithText_text);
		if (text != null) {
			mText = text;
		}
		// Without a text_size attribute the label is 12sp converted to pixels for the current
		// display.
		float textSize = a.getDimension(R.styleable.ChangeColorIconWithText_text_size,
				TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 12, getResources().getDisplayMetrics()));
		a.recycle();
		mTextPaint.setTextSize(textSize);
		// The bounds are measured once here, so mText must not change later without measuring
		// again.
		mTextPaint.getTextBounds(mText, 0, mText.length(), mTextBound);
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		// The icon is the largest square that fits the padded width and the height left above the
		// text; e.g. w=200, h=150, no padding and a 30-pixel text height give a side of 120.
		int side = Math.min(w - getPaddingLeft() - getPaddingRight(),
				h - getPaddingTop() - getPaddingBottom() - mTextBound.height());
		// Clamped at 0 so a view smaller than its padding or text still gets an empty, valid rect.
		side = Math.max(side, 0);
		int left = (w - side) / 2;
		// For the example above, left is (200-120)/2 = 40 and top is (150-30-120)/2 = 0.
		int top = (h - mTextBound.height() - side) / 2;
		mIconRect.set(left, top, left + side, top + side);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// ceil makes any non-zero selection visible; 0.5 gives 128, so the plain layer draws at
		// 127 and the tinted layer at 128.
		int alpha = (int) Math.ceil(255 * mAlpha);
		if (mIcon != null) {
			// 原色图标淡出，着色图标淡入
			mIcon.setBounds(mIconRect);
			mIcon.clearColorFilter();
			mIcon.setAlpha(255 - alpha);
			mIcon.draw(canvas);
			// SRC_IN replaces the icon's colors with mColor while keeping its shape from the
			// icon's own alpha.
			mIcon.setColorFilter(mColor, PorterDuff.Mode.SRC_IN);
			mIcon.setAlpha(alpha);
			mIcon.draw(canvas);
		}
		float x = (getWidth() - mTextPaint.measureText(mText)) / 2;
		// The baseline sits one text height below the icon, so the label fills the strip reserved
		// in onSizeChanged.
		float y = mIconRect.bottom + mTextBound.height();
		mTextPaint.setColor(NORMAL_TEXT_COLOR);
		mTextPaint.setAlpha(255 - alpha);
		canvas.drawText(mText, x, y, mTextPaint);
		mTextPaint.setColor(mColor);
		mTextPaint.setAlpha(alpha);
		// The label is drawn twice at the same position, grey fading out and the tint fading in,
		// like the icon.
		canvas.drawText(mText, x, y, mTextPaint);
	}

	/** 设置选中程度：1 为选中色，0 为灰色 */
	public void setIconAlpha(float alpha) {
		mAlpha = alpha;
		// invalidate must run on the UI thread, unlike postInvalidate.
		invalidate();
	}
}
