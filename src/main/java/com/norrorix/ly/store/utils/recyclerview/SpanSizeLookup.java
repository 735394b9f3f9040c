/*
 * Answers span sizes by asking the adapter whether a position is a header or footer; spanCount
 * should match the grid's column count.
 */
package com.norrorix.ly.store.utils.recyclerview;

import android.support.v7.widget.GridLayoutManager;

/**
 * Span sizes for a RecyclerViewAdapter list in columns: header and footer views take all the
 * columns, items one each.
 */
public class SpanSizeLookup extends GridLayoutManager.SpanSizeLookup {

	private RecyclerViewAdapter mAdapter;
	private int mSpanCount;

	public SpanSizeLookup(RecyclerViewAdapter adapter, int spanCount) {
		mAdapter = adapter;
		mSpanCount = spanCount;
	}

	@Override
	public int getSpanSize(int position) {
		// With 3 columns, a header gets 3 and an item gets 1.
		return mAdapter.isHeaderOrFooter(position) ? mSpanCount : 1;
	}
}
