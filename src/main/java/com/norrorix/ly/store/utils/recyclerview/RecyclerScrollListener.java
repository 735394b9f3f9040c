/*
 * Watches a list's scroll state and calls the filter each time scrolling stops with the last
 * adapter position visible. Because it reacts only to the idle state, a fling that ends at the
 * bottom gives one call, and each later settle at the bottom gives another.
 */
package com.norrorix.ly.store.utils.recyclerview;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;

/**
 * Scroll listener for paged lists: when a scroll comes to rest with the last item (the load-more
 * footer) on screen, it calls ScrollCustomFilter.onScrolledToBottom once; the caller decides
 * whether to load another page. Without a filter it does nothing.
 */
public class RecyclerScrollListener extends RecyclerView.OnScrollListener {

	private ScrollCustomFilter mCustomFilter;

	public interface ScrollCustomFilter {
		void onScrolledToBottom();
	}

	public RecyclerScrollListener() {
	}

	public RecyclerScrollListener(ScrollCustomFilter customFilter) {
		mCustomFilter = customFilter;
	}

	@Override
	public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
		super.onScrollStateChanged(recyclerView, newState);
		if (mCustomFilter == null || newState != RecyclerView.SCROLL_STATE_IDLE) {
			return;
		}
		RecyclerView.LayoutManager manager = recyclerView.getLayoutManager();
		// No children means nothing is laid out yet; this check also keeps the fallback below from
		// asking for child -1.
		if (manager == null || manager.getChildCount() == 0) {
			return;
		}
		int itemCount = manager.getItemCount();
		// With 20 items, the call fires when the last visible position is 19.
		if (itemCount > 0 && getLastVisiblePosition(manager) >= itemCount - 1) {
			mCustomFilter.onScrolledToBottom();
		}
	}

	private int getLastVisiblePosition(RecyclerView.LayoutManager manager) {
		if (manager instanceof LinearLayoutManager) {
			return ((LinearLayoutManager) manager).findLastVisibleItemPosition();
		}
		if (manager instanceof StaggeredGridLayoutManager) {
			// Each column reports its own last visible position, for example [17, 19]; starting
			// from NO_POSITION, the largest one, 19, is kept.
			int[] positions = ((StaggeredGridLayoutManager) manager).findLastVisibleItemPositions(null);
			int last = RecyclerView.NO_POSITION;
			for (int position : positions) {
				last = Math.max(last, position);
			}
			return last;
		}
		return manager.getPosition(manager.getChildAt(manager.getChildCount() - 1));
	}
}
