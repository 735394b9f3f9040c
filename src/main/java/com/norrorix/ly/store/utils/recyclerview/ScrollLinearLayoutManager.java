/*
 * Linear layout manager that refuses to scroll on either axis, whatever its orientation.
 */
package com.norrorix.ly.store.utils.recyclerview;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;

/**
 * Linear list that does not scroll itself: for short lists placed inside a scrolling screen,
 * where the list takes the height (or width) of all its rows and the screen scrolls.
 */
public class ScrollLinearLayoutManager extends LinearLayoutManager {

	public ScrollLinearLayoutManager(Context context, int orientation, boolean reverseLayout) {
		super(context, orientation, reverseLayout);
	}

	@Override
	public boolean canScrollVertically() {
		// Returning false on both axes means the list takes no drag or fling of its own, so the
		// enclosing scrolling view receives them.
		return false;
	}

	@Override
	public boolean canScrollHorizontally() {
		return false;
	}
}
