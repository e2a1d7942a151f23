package com.pnikosis.materialishprogress;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.View;

import com.ixradex.stampstore.R;

/**
 * 替身：代替 materialish-progress 库的 ProgressWheel（SweetAlert 加载框用），在此运行用。
 * 只有 SweetAlert 调用的成员和布局属性 progressIndeterminate；画一个圆环和一段弧，转动时弧段旋转。
 */
public class ProgressWheel extends View {

	private int circleRadius;
	private int barWidth;
	private int rimWidth;
	private int barColor = 0xAA000000;
	private int rimColor = 0x00FFFFFF;
	/** 转速：每秒圈数 */
	private float spinSpeed = 0.75f;
	/** 进度 0..1 */
	private float progress;
	private boolean spinning;
	private long spinStart;

	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final RectF oval = new RectF();

	public ProgressWheel(Context context) {
		this(context, null);
	}

	public ProgressWheel(Context context, AttributeSet attrs) {
		super(context, attrs);
		float density = context.getResources().getDisplayMetrics().density;
		circleRadius = (int) (28 * density);
		barWidth = (int) (4 * density);
		rimWidth = (int) (4 * density);
		paint.setStyle(Paint.Style.STROKE);
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.ProgressWheel);
		if (a.getBoolean(R.styleable.ProgressWheel_progressIndeterminate, false)) {
			spin();
		}
		a.recycle();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		int max = Math.max(barWidth, rimWidth);
		float r = Math.min(circleRadius, Math.min(getWidth(), getHeight()) / 2f - max);
		float cx = getWidth() / 2f;
		float cy = getHeight() / 2f;
		oval.set(cx - r, cy - r, cx + r, cy + r);
		paint.setColor(rimColor);
		paint.setStrokeWidth(rimWidth);
		canvas.drawCircle(cx, cy, r, paint);
		paint.setColor(barColor);
		paint.setStrokeWidth(barWidth);
		if (spinning) {
			float angle = (SystemClock.uptimeMillis() - spinStart) / 1000f * spinSpeed * 360f % 360f;
			canvas.drawArc(oval, angle - 90, 90, false, paint);
			invalidate();
		} else {
			canvas.drawArc(oval, -90, progress * 360f, false, paint);
		}
	}

	/** 开始转动 */
	public void spin() {
		spinStart = SystemClock.uptimeMillis();
		spinning = true;
		invalidate();
	}

	/** 停止转动，进度归零 */
	public void stopSpinning() {
		spinning = false;
		progress = 0;
		invalidate();
	}

	public boolean isSpinning() {
		return spinning;
	}

	/** 进度归零 */
	public void resetCount() {
		progress = 0;
		invalidate();
	}

	/** 进度 0..1，转动时为 -1 */
	public float getProgress() {
		return spinning ? -1 : progress;
	}

	/** 设置进度（0..1），停止转动 */
	public void setProgress(float progress) {
		spinning = false;
		this.progress = Math.min(1f, Math.max(0f, progress));
		invalidate();
	}

	/** 立即设置进度（替身没有动画，同 setProgress） */
	public void setInstantProgress(float progress) {
		setProgress(progress);
	}

	public float getSpinSpeed() {
		return spinSpeed;
	}

	public void setSpinSpeed(float spinSpeed) {
		this.spinSpeed = spinSpeed;
	}

	public int getBarWidth() {
		return barWidth;
	}

	public void setBarWidth(int barWidth) {
		this.barWidth = barWidth;
		invalidate();
	}

	public int getBarColor() {
		return barColor;
	}

	public void setBarColor(int barColor) {
		this.barColor = barColor;
		invalidate();
	}

	public int getRimWidth() {
		return rimWidth;
	}

	public void setRimWidth(int rimWidth) {
		this.rimWidth = rimWidth;
		invalidate();
	}

	public int getRimColor() {
		return rimColor;
	}

	public void setRimColor(int rimColor) {
		this.rimColor = rimColor;
		invalidate();
	}

	public int getCircleRadius() {
		return circleRadius;
	}

	public void setCircleRadius(int circleRadius) {
		this.circleRadius = circleRadius;
		invalidate();
	}
}
