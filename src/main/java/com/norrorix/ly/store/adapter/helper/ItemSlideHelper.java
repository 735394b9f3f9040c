/*
 * Tracks one gesture at a time across onInterceptTouchEvent and onTouchEvent. ACTION_DOWN picks
 * the target and decides between closing, tapping the open item, or a possible drag. ACTION_MOVE
 * claims the gesture once horizontal motion wins. The drag scrolls the item view's own content
 * with scrollTo, so an item is open when its getScrollX is nonzero. mTargetView persists between
 * gestures and is how the open item is remembered; animated moves all go through smoothScrollTo.
 */
package com.norrorix.ly.store.adapter.helper;

import android.animation.ValueAnimator;
import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewParent;

/**
 * Swipe-to-reveal for list items (the drafts list): an item view wider than the list, whose extra
 * part (the delete button) sits off the right edge, is slid left by a horizontal drag to show that
 * part, up to Callback.getHorizontalRange. On release it opens fully if dragged past half the
 * range, else closes. While an item is open, a touch on its revealed part goes through (the button
 * gets the click) and the item closes afterwards; any other touch only closes it.
 */
public class ItemSlideHelper implements RecyclerView.OnItemTouchListener {

	/**
	 * In milliseconds, for both opening and closing animations.
	 */
	private static final long ANIMATION_DURATION = 200;

	/** What the helper needs from the list (DiyDraftAdapter). */
	public interface Callback {
		/** How far the item can slide: the width of its hidden part, 0 if it cannot. */
		int getHorizontalRange(RecyclerView.ViewHolder holder);

		/**
		 * If this returns null, getRange reports 0 and the item cannot slide.
		 */
		RecyclerView.ViewHolder getChildViewHolder(View childView);

		/** The item view at this point of the list, or null. */
		View findTargetView(float x, float y);
	}

	private final Callback mCallback;
	private final int mTouchSlop;

	/** The item being touched, or the open one. */
	private View mTargetView;
	private float mDownX, mDownY, mLastX;
	private boolean mIsDragging;
	/** The current gesture only closes the open item and is not passed on. */
	private boolean mIsClosing;
	/** The current gesture taps the revealed part of the open item. */
	private boolean mIsTappingOpenItem;
	private ValueAnimator mAnimator;

	public ItemSlideHelper(Context context, Callback callback) {
		mCallback = callback;
		// The platform touch slop in pixels; a drag starts only after moving further than this.
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	@Override
	public boolean onInterceptTouchEvent(RecyclerView rv, MotionEvent e) {
		float x = e.getX();
		float y = e.getY();
		switch (e.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			mDownX = x;
			mDownY = y;
			mLastX = x;
			mIsDragging = false;
			mIsClosing = false;
			mIsTappingOpenItem = false;
			View touched = mCallback.findTargetView(x, y);
			if (mTargetView != null && mTargetView.getScrollX() != 0) {
				// The revealed part runs from getRight minus the scroll to getRight. For example,
				// with right 1080 and scroll 240, touches at x 840 or more hit the button.
				if (touched == mTargetView && x >= mTargetView.getRight() - mTargetView.getScrollX()) {
					mIsTappingOpenItem = true;
					// Not intercepted, so RecyclerView passes the gesture to the item and the
					// button receives its click.
					return false;
				}
				smoothScrollTo(0);
				mIsClosing = true;
				// Intercepting takes the rest of the gesture. onTouchEvent returns early because
				// of mIsClosing, so no item is clicked or dragged.
				return true;
			}
			// A new target is taken only when nothing is open; it may be null if the touch is
			// between items.
			mTargetView = touched;
			return false;
		case MotionEvent.ACTION_MOVE:
			if (mTargetView == null || mIsTappingOpenItem) {
				return false;
			}
			float dx = x - mDownX;
			float dy = y - mDownY;
			// Needs to pass the slop, be more horizontal than vertical, and have something to
			// reveal. For example, with a slop of 16, dx 20 and dy 5 starts a drag; otherwise the
			// list scrolls normally.
			if (Math.abs(dx) > mTouchSlop && Math.abs(dx) > Math.abs(dy) && getRange() > 0) {
				mIsDragging = true;
				// Reset to the current point, so the first drag step does not jump by the slop
				// distance.
				mLastX = x;
				ViewParent parent = rv.getParent();
				if (parent != null) {
					// Stops an outer container from taking over the horizontal gesture.
					parent.requestDisallowInterceptTouchEvent(true);
				}
				return true;
			}
			return false;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			if (mIsTappingOpenItem) {
				// The button gets its click first, then the item closes.
				mIsTappingOpenItem = false;
				final View view = mTargetView;
				// Posted so the close runs after the child has handled ACTION_UP and delivered the
				// click.
				rv.post(new Runnable() {
					@Override
					public void run() {
						// Skipped if another item has become the target in the meantime.
						if (view == mTargetView) {
							smoothScrollTo(0);
						}
					}
				});
			}
			return false;
		}
		return false;
	}

	@Override
	public void onTouchEvent(RecyclerView rv, MotionEvent e) {
		if (mIsClosing) {
			return;
		}
		if (!mIsDragging || mTargetView == null) {
			return;
		}
		float x = e.getX();
		switch (e.getActionMasked()) {
		case MotionEvent.ACTION_MOVE:
			int range = getRange();
			// Moving left makes x smaller and the scroll larger. For example, with range 240,
			// scroll 200 and a 60px move left, 260 is clamped to 240.
			int scrollX = (int) (mTargetView.getScrollX() + (mLastX - x));
			mTargetView.scrollTo(Math.max(0, Math.min(scrollX, range)), 0);
			mLastX = x;
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			mIsDragging = false;
			int fullRange = getRange();
			// With range 240, a release at 130 opens fully to 240; a release at 120 is not more
			// than half, so it closes.
			smoothScrollTo(fullRange > 0 && mTargetView.getScrollX() > fullRange / 2 ? fullRange : 0);
			break;
		}
	}

	@Override
	public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {
	}

	private int getRange() {
		RecyclerView.ViewHolder holder = mCallback.getChildViewHolder(mTargetView);
		return holder == null ? 0 : mCallback.getHorizontalRange(holder);
	}

	private void smoothScrollTo(int targetX) {
		// Captured so the animation keeps driving this view even if mTargetView changes while it
		// runs.
		final View view = mTargetView;
		if (view == null) {
			return;
		}
		// Cancelled first so two animations never drive scrollTo at the same time.
		if (mAnimator != null) {
			mAnimator.cancel();
		}
		// Starts from the current scroll, so a partly dragged item continues from where it was
		// released.
		mAnimator = ValueAnimator.ofInt(view.getScrollX(), targetX);
		mAnimator.setDuration(ANIMATION_DURATION);
		mAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			@Override
			public void onAnimationUpdate(ValueAnimator animation) {
				view.scrollTo((Integer) animation.getAnimatedValue(), 0);
			}
		});
		mAnimator.start();
	}
}
