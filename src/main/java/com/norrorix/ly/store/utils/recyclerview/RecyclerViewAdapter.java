/*
 * Puts header views, the inner adapter's items and footer views into one position range, in that
 * order. Each header and footer view gets its own view type from one of two negative bases, so
 * onCreateViewHolder can map a type back to the stored view; every other type goes to the inner
 * adapter. The observer on the inner adapter shifts its notifications by the header count. The
 * attached RecyclerView is kept so that header params and staggered full span follow its layout
 * manager.
 */
package com.norrorix.ly.store.utils.recyclerview;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;

/**
 * Wraps a list's own adapter and adds header views before its items and footer views after them
 * (added with RecyclerViewUtils.addHeaderView / addFooterView). Positions given to the inner
 * adapter are its own (without the headers), and its change notifications are passed on with the
 * headers counted in.
 *
 * Header and footer views usually come inflated without a parent; they get the full width of a
 * vertical list (the full height of a horizontal one), and in an ExStaggeredGridLayoutManager
 * with a SpanSizeLookup they span all columns.
 */
public class RecyclerViewAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

	/** View types of headers are HEADER_TYPE_BASE + index, of footers FOOTER_TYPE_BASE + index. */
	private static final int HEADER_TYPE_BASE = Integer.MIN_VALUE;
	/**
	 * The footer base lies halfway up the negative range, so header types run from
	 * Integer.MIN_VALUE up to just below it. Inner adapters must not return types in either range,
	 * or onCreateViewHolder would take them for header or footer views.
	 */
	private static final int FOOTER_TYPE_BASE = Integer.MIN_VALUE / 2;

	@SuppressWarnings("rawtypes")
	private RecyclerView.Adapter mInnerAdapter;
	private ArrayList<View> mHeaderViews = new ArrayList<View>();
	private ArrayList<View> mFooterViews = new ArrayList<View>();
	private RecyclerView mRecyclerView;

	/**
	 * Inner positions become outer ones by adding the current header count: with 2 headers, an
	 * insert at inner position 3 is reported at 5.
	 */
	private RecyclerView.AdapterDataObserver mDataObserver = new RecyclerView.AdapterDataObserver() {
		@Override
		public void onChanged() {
			notifyDataSetChanged();
		}

		@Override
		public void onItemRangeChanged(int positionStart, int itemCount) {
			notifyItemRangeChanged(positionStart + getHeaderViewsCount(), itemCount);
		}

		@Override
		public void onItemRangeChanged(int positionStart, int itemCount, Object payload) {
			notifyItemRangeChanged(positionStart + getHeaderViewsCount(), itemCount, payload);
		}

		@Override
		public void onItemRangeInserted(int positionStart, int itemCount) {
			notifyItemRangeInserted(positionStart + getHeaderViewsCount(), itemCount);
		}

		@Override
		public void onItemRangeRemoved(int positionStart, int itemCount) {
			notifyItemRangeRemoved(positionStart + getHeaderViewsCount(), itemCount);
		}

		@Override
		public void onItemRangeMoved(int fromPosition, int toPosition, int itemCount) {
			// RecyclerView only moves one item at a time.
			int headers = getHeaderViewsCount();
			notifyItemMoved(fromPosition + headers, toPosition + headers);
		}
	};

	@SuppressWarnings("rawtypes")
	public RecyclerViewAdapter(RecyclerView.Adapter innerAdapter) {
		mInnerAdapter = innerAdapter;
		// Registered in the constructor, so changes made through the inner adapter reach the list
		// from the start.
		mInnerAdapter.registerAdapterDataObserver(mDataObserver);
	}

	@SuppressWarnings("rawtypes")
	public RecyclerView.Adapter getInnerAdapter() {
		return mInnerAdapter;
	}

	void addHeaderView(View header) {
		mHeaderViews.add(header);
		// A full refresh is used because every inner and footer position moves up by one.
		notifyDataSetChanged();
	}

	void addFooterView(View footer) {
		mFooterViews.add(footer);
		notifyDataSetChanged();
	}

	int getHeaderViewsCount() {
		return mHeaderViews.size();
	}

	/** Whether the item at this position is a header or a footer view. */
	boolean isHeaderOrFooter(int position) {
		// With 2 headers, 5 items and 1 footer, positions 0, 1 and 7 give true; positions 2 to 6
		// are inner items 0 to 4.
		return position < mHeaderViews.size() || position >= mHeaderViews.size() + mInnerAdapter.getItemCount();
	}

	@Override
	public int getItemCount() {
		return mHeaderViews.size() + mInnerAdapter.getItemCount() + mFooterViews.size();
	}

	@Override
	public int getItemViewType(int position) {
		int headers = mHeaderViews.size();
		int inner = mInnerAdapter.getItemCount();
		if (position < headers) {
			return HEADER_TYPE_BASE + position;
		}
		if (position >= headers + inner) {
			// The footer index is the position minus the headers and the items: in that example,
			// position 7 gives FOOTER_TYPE_BASE + 0.
			return FOOTER_TYPE_BASE + position - headers - inner;
		}
		return mInnerAdapter.getItemViewType(position - headers);
	}

	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		View view = null;
		if (viewType >= HEADER_TYPE_BASE && viewType < HEADER_TYPE_BASE + mHeaderViews.size()) {
			// The same stored View becomes the holder's itemView for its type.
			view = mHeaderViews.get(viewType - HEADER_TYPE_BASE);
		} else if (viewType >= FOOTER_TYPE_BASE && viewType < FOOTER_TYPE_BASE + mFooterViews.size()) {
			view = mFooterViews.get(viewType - FOOTER_TYPE_BASE);
		}
		if (view == null) {
			return mInnerAdapter.onCreateViewHolder(parent, viewType);
		}
		// Params the caller has set are kept; only a view without any gets the list-wide ones.
		if (view.getLayoutParams() == null) {
			// Across the list: full width in a vertical list, full height in a horizontal one.
			RecyclerView.LayoutManager manager = mRecyclerView != null ? mRecyclerView.getLayoutManager() : null;
			boolean horizontal = manager != null && manager.canScrollHorizontally();
			view.setLayoutParams(horizontal
					? new RecyclerView.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT)
					: new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		}
		return new HeaderFooterHolder(view);
	}

	@SuppressWarnings("unchecked")
	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
		// This runs on every bind, before the inner adapter does, so a recycled holder is marked
		// for its current position; other layout managers skip this step.
		if (mRecyclerView != null && mRecyclerView.getLayoutManager() instanceof ExStaggeredGridLayoutManager) {
			((ExStaggeredGridLayoutManager) mRecyclerView.getLayoutManager()).applySpanSize(holder.itemView, position);
		}
		if (!isHeaderOrFooter(position)) {
			// The inner adapter sees its own positions: outer position 2 with 2 headers is its
			// position 0.
			mInnerAdapter.onBindViewHolder(holder, position - mHeaderViews.size());
		}
	}

	@Override
	public void onAttachedToRecyclerView(RecyclerView recyclerView) {
		super.onAttachedToRecyclerView(recyclerView);
		// Kept only while attached. Before attaching and after detaching it is null, so header
		// params take the vertical form and span marking is skipped.
		mRecyclerView = recyclerView;
	}

	@Override
	public void onDetachedFromRecyclerView(RecyclerView recyclerView) {
		super.onDetachedFromRecyclerView(recyclerView);
		mRecyclerView = null;
	}

	private static class HeaderFooterHolder extends RecyclerView.ViewHolder {
		HeaderFooterHolder(View itemView) {
			super(itemView);
		}
	}
}
