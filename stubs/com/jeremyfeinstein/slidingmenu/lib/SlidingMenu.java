/*
 * Replacement for SlidingMenu (com.jeremyfeinstein.slidingmenu.lib): written from MainActivity's
 * calls. A FrameLayout holding the menu (behind) view and the activity's content. The menu is
 * (width - behind offset) wide at the left; showMenu() shifts the content right by that width and
 * shows the menu, showContent() puts the content back and hides the menu. Touch (TOUCHMODE_MARGIN):
 * a drag to the right starting in the content's left margin opens the menu, a tap or a drag to the
 * left on the shifted content closes it; while dragging the menu fades in by the fade degree.
 */
package com.jeremyfeinstein.slidingmenu.lib;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

public class SlidingMenu extends FrameLayout {

	/** 菜单在内容左边 */
	public static final int LEFT = 0;

	/** 只有从内容左边缘拖动才能拉出菜单 */
	public static final int TOUCHMODE_MARGIN = 0;

	private final FrameLayout mBehind_View;

	private final FrameLayout mAbove_View;

	private int mMode = LEFT;

	private int mTouchModeAbove = TOUCHMODE_MARGIN;

	private float mFadeDegree;

	private int mBehindOffset;

	private boolean mIsMenuShowing = false;

	/** 拉出菜单的左边缘宽度 */
	private final int mMarginWidth;

	private final int mTouchSlop;

	private boolean mIsDragging = false;

	private boolean mIsTracking = false;

	private float mDownX;

	public SlidingMenu(Context context) {
		super(context);
		mMarginWidth = (int) (48 * context.getResources().getDisplayMetrics().density);
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		mBehind_View = new FrameLayout(context);
		mBehind_View.setVisibility(View.INVISIBLE);
		mAbove_View = new FrameLayout(context);
		addView(mBehind_View, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		addView(mAbove_View, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
	}

	/** 只实现了 LEFT */
	public void setMode(int mode) {
		mMode = mode;
	}

	/**
	 * The mode is stored but never read, so touch always follows the margin rule. The library also
	 * honours full-screen and no-touch modes.
	 */
	public void setTouchModeAbove(int touchMode) {
		mTouchModeAbove = touchMode;
	}

	/** 拖动时菜单的渐显程度 0..1 */
	public void setFadeDegree(float fadeDegree) {
		mFadeDegree = fadeDegree;
	}

	/** 菜单打开时内容仍露出的宽度(px) */
	public void setBehindOffset(int behindOffset) {
		mBehindOffset = behindOffset;
		requestLayout();
	}

	/**
	 * The content jumps into place at once. The library's showMenu() slides it there with an
	 * animation, as does its showContent().
	 */
	public void showMenu() {
		mIsMenuShowing = true;
		applyOffset(getBehindWidth());
	}

	public void showContent() {
		mIsMenuShowing = false;
		applyOffset(0);
	}

	/** SlidingFragmentActivity 把菜单布局放在这里 */
	public void setMenu(View view) {
		mBehind_View.removeAllViews();
		mBehind_View.addView(view, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
	}

	/** SlidingFragmentActivity 把 Activity 的内容放在这里 */
	public void setContent(View view, LayoutParams params) {
		mAbove_View.removeAllViews();
		mAbove_View.addView(view, params);
	}

	private int getBehindWidth() {
		return Math.max(0, getWidth() - mBehindOffset);
	}

	private void applyOffset(float offset) {
		mAbove_View.setTranslationX(offset);
		mBehind_View.setVisibility(offset > 0 ? View.VISIBLE : View.INVISIBLE);
		int behindWidth = getBehindWidth();
		float open = behindWidth > 0 ? offset / behindWidth : 1f;
		mBehind_View.setAlpha(1f - mFadeDegree * (1f - open));
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		// 菜单宽度 = 总宽度 - 露出的宽度
		int width = Math.max(0, getMeasuredWidth() - mBehindOffset);
		mBehind_View.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
				MeasureSpec.makeMeasureSpec(getMeasuredHeight(), MeasureSpec.EXACTLY));
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		// 宽度变化(或 showMenu 早于布局)时重新放置内容
		if (!mIsDragging) {
			applyOffset(mIsMenuShowing ? getBehindWidth() : 0);
		}
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			mDownX = ev.getX();
			mIsDragging = false;
			// 菜单打开时按在内容上,或菜单关闭时按在左边缘
			mIsTracking = mIsMenuShowing ? mDownX >= getBehindWidth() : mDownX <= mMarginWidth;
			if (mIsTracking && mIsMenuShowing) {
				return true;
			}
			break;
		case MotionEvent.ACTION_MOVE:
			if (mIsTracking && !mIsMenuShowing && ev.getX() - mDownX > mTouchSlop) {
				mIsDragging = true;
				return true;
			}
			break;
		default:
			break;
		}
		return false;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (!mIsTracking) {
			return false;
		}
		int behindWidth = getBehindWidth();
		float start = mIsMenuShowing ? behindWidth : 0;
		float offset = Math.max(0, Math.min(behindWidth, start + ev.getX() - mDownX));
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_MOVE:
			if (Math.abs(ev.getX() - mDownX) > mTouchSlop) {
				mIsDragging = true;
			}
			if (mIsDragging) {
				applyOffset(offset);
			}
			break;
		case MotionEvent.ACTION_UP:
			if (!mIsDragging) {
				// 点一下露出的内容:关闭菜单
				if (mIsMenuShowing) {
					showContent();
				}
			} else if (offset > behindWidth / 2f) {
				showMenu();
			} else {
				showContent();
			}
			mIsDragging = false;
			mIsTracking = false;
			break;
		case MotionEvent.ACTION_CANCEL:
			mIsDragging = false;
			mIsTracking = false;
			applyOffset(mIsMenuShowing ? behindWidth : 0);
			break;
		default:
			break;
		}
		return true;
	}
}
