/*
 * Extends ViewPager with page-change effects that are applied by hand while the pager scrolls. The
 * adapter records each page object by position, so onPageScrolled can find the views of the
 * outgoing and incoming pages, reset their transforms, and set rotation, scale, translation or
 * alpha from the scroll fraction. When the pager settles, every child is reset. With outlining on,
 * addView wraps each page in an OutlineContainer before it joins the pager. The effect, fade and
 * outline settings come from layout attributes, and the effect can be changed later.
 */
package com.ixradex.stampstore.view.jazzviewpage;

import android.content.Context;
import android.content.res.TypedArray;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import com.ixradex.stampstore.R;

import java.util.HashMap;

/**
 * 带切换动画的 ViewPager（support r7 没有 PageTransformer，所以在 onPageScrolled 里给相邻两页设变换）。
 * 属性见 attrs.xml 的 JazzyViewPager：style（动画）、fadeEnabled、outlineEnabled、outlineColor。
 * 适配器在 instantiateItem 里用 setObjectForPosition 登记每页，findViewFromObject 按位置找回页面。
 */
public class JazzyViewPager extends ViewPager {

	/** 切换动画；顺序与 attrs.xml 里 style 的枚举值一致 */
	public enum TransitionEffect {
		Standard, Tablet, CubeIn, CubeOut, FlipVertical, FlipHorizontal, Stack, ZoomIn, ZoomOut, RotateUp, RotateDown, Accordion
	}

	private TransitionEffect mEffect = TransitionEffect.Standard;
	private boolean mFadeEnabled;
	private boolean mOutlineEnabled;
	private int mOutlineColor;
	/** 位置 → 适配器返回的页对象 */
	private final HashMap<Integer, Object> mObjs = new HashMap<Integer, Object>();

	public JazzyViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.JazzyViewPager);
		// The style attribute is used as an index into the enum, so the order of values() must
		// match the attribute's values; a missing attribute gives Standard.
		mEffect = TransitionEffect.values()[a.getInt(R.styleable.JazzyViewPager_style, 0)];
		mFadeEnabled = a.getBoolean(R.styleable.JazzyViewPager_fadeEnabled, false);
		mOutlineEnabled = a.getBoolean(R.styleable.JazzyViewPager_outlineEnabled, false);
		mOutlineColor = a.getColor(R.styleable.JazzyViewPager_outlineColor, 0xFFFFFFFF);
		a.recycle();
	}

	public void setTransitionEffect(TransitionEffect effect) {
		mEffect = effect;
	}

	public void setObjectForPosition(Object obj, int position) {
		mObjs.put(position, obj);
	}

	/** 位置 position 的页面（开启描边时是包着它的 OutlineContainer），没有则为 null */
	public View findViewFromObject(int position) {
		Object obj = mObjs.get(position);
		PagerAdapter adapter = getAdapter();
		if (obj == null || adapter == null) {
			return null;
		}
		// Matches the current children through the adapter's isViewFromObject, so a page that is
		// not attached gives null.
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			if (adapter.isViewFromObject(child, obj)) {
				return child;
			}
		}
		return null;
	}

	@Override
	public void addView(View child, int index, ViewGroup.LayoutParams params) {
		// The instanceof check keeps a container from being wrapped a second time.
		if (mOutlineEnabled && !(child instanceof OutlineContainer)) {
			OutlineContainer container = new OutlineContainer(getContext(), mOutlineColor);
			container.addView(child);
			child = container;
		}
		super.addView(child, index, params);
	}

	@Override
	protected void onPageScrolled(int position, float offset, int offsetPixels) {
		// An offset of 0 means the pager is resting on a page; every child is cleared so no
		// half-finished transform stays on any page.
		if (offset == 0) {
			// 停稳后所有页复原
			for (int i = 0; i < getChildCount(); i++) {
				reset(getChildAt(i));
			}
		} else {
			View left = findViewFromObject(position);
			View right = findViewFromObject(position + 1);
			// Each frame starts from the neutral state, so an effect sets only what it changes,
			// and switching effects leaves nothing behind.
			if (left != null) {
				reset(left);
			}
			if (right != null) {
				reset(right);
			}
			animate(left, right, offset, offsetPixels);
			if (mFadeEnabled) {
				if (left != null) {
					// Cross-fade: at offset 0.3 the outgoing page has alpha 0.7 and the incoming
					// page 0.3.
					left.setAlpha(1 - offset);
				}
				if (right != null) {
					right.setAlpha(offset);
				}
			}
		}
		// The ViewPager's own handling runs after the transforms are set.
		super.onPageScrolled(position, offset, offsetPixels);
	}

	private void reset(View v) {
		v.setVisibility(VISIBLE);
		v.setAlpha(1);
		v.setTranslationX(0);
		v.setRotation(0);
		v.setRotationX(0);
		v.setRotationY(0);
		v.setScaleX(1);
		v.setScaleY(1);
		// Pivots go back to the centre because several effects move them to an edge.
		v.setPivotX(v.getWidth() / 2f);
		v.setPivotY(v.getHeight() / 2f);
	}

	/** 按动画设左页（当前页）和右页（下一页）的变换；offset 为右页露出的比例 */
	private void animate(View left, View right, float offset, int offsetPixels) {
		int w = getWidth();
		int h = getHeight();
		switch (mEffect) {
		case Tablet:
			if (left != null) {
				// The pages tilt by up to 30 degrees about their vertical centre line as they
				// swap.
				left.setRotationY(30 * offset);
			}
			if (right != null) {
				right.setRotationY(-30 * (1 - offset));
			}
			break;
		case CubeIn:
		case CubeOut:
			// CubeOut 从立方体外看，CubeIn 从里面看
			float angle = mEffect == TransitionEffect.CubeOut ? 90 : -90;
			if (left != null) {
				left.setPivotX(w);
				left.setRotationY(-angle * offset);
			}
			if (right != null) {
				right.setPivotX(0);
				right.setRotationY(angle * (1 - offset));
			}
			break;
		case FlipVertical:
		case FlipHorizontal:
			// 两页都留在原地，转过一半时换成另一页
			boolean vertical = mEffect == TransitionEffect.FlipVertical;
			if (left != null) {
				// Translating by the scrolled pixels cancels the pager's own movement, so the page
				// stays in place while it turns. Each page is hidden past offset 0.5, where both
				// pages are edge-on at 90°.
				left.setTranslationX(offsetPixels);
				if (vertical) {
					left.setRotationX(180 * offset);
				} else {
					left.setRotationY(180 * offset);
				}
				left.setVisibility(offset < 0.5f ? VISIBLE : INVISIBLE);
			}
			if (right != null) {
				right.setTranslationX(offsetPixels - w);
				if (vertical) {
					right.setRotationX(-180 * (1 - offset));
				} else {
					right.setRotationY(-180 * (1 - offset));
				}
				right.setVisibility(offset >= 0.5f ? VISIBLE : INVISIBLE);
			}
			break;
		case Stack:
			// 下一页在原地由小变大
			if (right != null) {
				// Only the incoming page is transformed: held in place, it grows from half size at
				// offset 0 to full size at 1, while the outgoing page slides away untouched.
				right.setTranslationX(offsetPixels - w);
				right.setScaleX(0.5f + 0.5f * offset);
				right.setScaleY(0.5f + 0.5f * offset);
			}
			break;
		case ZoomIn:
		case ZoomOut:
			// ZoomIn 离开时放大，ZoomOut 离开时缩小
			float change = mEffect == TransitionEffect.ZoomIn ? 0.5f : -0.5f;
			if (left != null) {
				left.setScaleX(1 + change * offset);
				left.setScaleY(1 + change * offset);
			}
			if (right != null) {
				right.setScaleX(1 + change * (1 - offset));
				right.setScaleY(1 + change * (1 - offset));
			}
			break;
		case RotateUp:
		case RotateDown:
			// 绕底边（RotateDown）或顶边（RotateUp）转出
			float rot = mEffect == TransitionEffect.RotateDown ? 15 : -15;
			// The pivot is the bottom edge for RotateDown and the top edge for RotateUp; the pages
			// tilt by up to 15 degrees as they swap.
			float pivotY = mEffect == TransitionEffect.RotateDown ? h : 0;
			if (left != null) {
				left.setPivotY(pivotY);
				left.setRotation(-rot * offset);
			}
			if (right != null) {
				right.setPivotY(pivotY);
				right.setRotation(rot * (1 - offset));
			}
			break;
		case Accordion:
			if (left != null) {
				left.setPivotX(w);
				// Each page squeezes toward the edge it shares with the other: the pivots sit on
				// the inner edges, and the widths become 1-offset and offset.
				left.setScaleX(1 - offset);
			}
			if (right != null) {
				right.setPivotX(0);
				right.setScaleX(offset);
			}
			break;
		default:
			// Standard leaves the reset pages untouched, so they simply slide.
			break;
		}
	}
}
