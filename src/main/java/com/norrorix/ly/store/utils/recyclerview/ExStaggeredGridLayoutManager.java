/*
 * Staggered grid whose applySpanSize sets the full-span flag on each item view. SpanSizeLookup
 * says how many columns a position takes, and any position reaching the grid's column count
 * becomes full span.
 */
package com.norrorix.ly.store.utils.recyclerview;

import android.support.v7.widget.StaggeredGridLayoutManager;
import android.view.View;
import android.view.ViewGroup;

/**
 * Staggered grid that takes a SpanSizeLookup: an item whose span size covers all the columns
 * (header and footer views) is laid out across the full width. RecyclerViewAdapter applies it when
 * it binds each item, before the grid places it.
 */
public class ExStaggeredGridLayoutManager extends StaggeredGridLayoutManager {

	/**
	 * Null until setSpanSizeLookup is called; while it is null, applySpanSize leaves every view as
	 * it is.
	 */
	private SpanSizeLookup mSpanSizeLookup;

	public ExStaggeredGridLayoutManager(int spanCount, int orientation) {
		super(spanCount, orientation);
	}

	public void setSpanSizeLookup(SpanSizeLookup spanSizeLookup) {
		mSpanSizeLookup = spanSizeLookup;
	}

	/** Marks the item view full span or not, from the lookup. */
	void applySpanSize(View itemView, int position) {
		if (mSpanSizeLookup == null) {
			return;
		}
		// With 2 columns, a header whose lookup answers 2 gives 2 >= 2, so it is full span; an
		// item answering 1 is not.
		boolean fullSpan = mSpanSizeLookup.getSpanSize(position) >= getSpanCount();
		ViewGroup.LayoutParams params = itemView.getLayoutParams();
		if (params instanceof LayoutParams) {
			if (((LayoutParams) params).isFullSpan() != fullSpan) {
				((LayoutParams) params).setFullSpan(fullSpan);
			}
			return;
		}
		LayoutParams lp;
		// Copying margin params keeps the view's margins; a view with no params gets the manager's
		// default ones.
		if (params instanceof ViewGroup.MarginLayoutParams) {
			lp = new LayoutParams((ViewGroup.MarginLayoutParams) params);
		} else if (params != null) {
			lp = new LayoutParams(params);
		} else {
			lp = (LayoutParams) generateDefaultLayoutParams();
		}
		lp.setFullSpan(fullSpan);
		itemView.setLayoutParams(lp);
	}
}
