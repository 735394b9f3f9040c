/*
 * Replacement for StickyGridHeaders (com.tonicartos.widget.stickygridheaders): the adapter the grid
 * really shows. Before each group of the app's items it puts a header cell (the app's header view,
 * laid out across the whole row) and blank filler cells to end that row; after the group, fillers
 * end its last row. Item positions map back to the app's adapter.
 */
package com.tonicartos.widget.stickygridheaders;

import android.content.Context;
import android.database.DataSetObserver;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * Header cells here are ordinary grid cells that scroll away with their rows, whereas the
 * StickyGridHeaders library keeps the current group's header pinned at the top of the grid.
 */
class StickyGridHeadersWrapperAdapter extends BaseAdapter {

	private static final int KIND_ITEM = 0;

	private static final int KIND_HEADER = 1;

	private static final int KIND_FILLER = 2;

	private final StickyGridHeadersSimpleAdapter mAdapter;

	private int mNumColumns;

	/** 每个格子的种类,以及(条目/表头)对应的 app 适配器位置 */
	private int[] mKinds = new int[0];

	private int[] mPositions = new int[0];

	/** 最近取得的行首格子(表头或条目),同一行的补位格子按它的高度量 */
	private View mLastLeader;

	private int mLastLeaderPosition = -1;

	StickyGridHeadersWrapperAdapter(StickyGridHeadersSimpleAdapter adapter, int numColumns) {
		mAdapter = adapter;
		mNumColumns = Math.max(1, numColumns);
		build();
		mAdapter.registerDataSetObserver(new DataSetObserver() {
			@Override
			public void onChanged() {
				build();
				notifyDataSetChanged();
			}

			@Override
			public void onInvalidated() {
				build();
				notifyDataSetInvalidated();
			}
		});
	}

	/** @return 列数是否变了 */
	boolean setNumColumns(int numColumns) {
		numColumns = Math.max(1, numColumns);
		if (numColumns == mNumColumns) {
			return false;
		}
		mNumColumns = numColumns;
		build();
		notifyDataSetChanged();
		return true;
	}

	private void build() {
		List<int[]> cells = new ArrayList<int[]>();
		int count = mAdapter.getCount();
		int i = 0;
		while (i < count) {
			int start = i;
			long headerId = mAdapter.getHeaderId(i);
			while (i < count && mAdapter.getHeaderId(i) == headerId) {
				i++;
			}
			cells.add(new int[] { KIND_HEADER, start });
			for (int k = 1; k < mNumColumns; k++) {
				cells.add(new int[] { KIND_FILLER, -1 });
			}
			for (int p = start; p < i; p++) {
				cells.add(new int[] { KIND_ITEM, p });
			}
			int rest = (i - start) % mNumColumns;
			for (int k = rest; rest > 0 && k < mNumColumns; k++) {
				cells.add(new int[] { KIND_FILLER, -1 });
			}
		}
		int[] kinds = new int[cells.size()];
		int[] positions = new int[cells.size()];
		for (int k = 0; k < kinds.length; k++) {
			kinds[k] = cells.get(k)[0];
			positions[k] = cells.get(k)[1];
		}
		mKinds = kinds;
		mPositions = positions;
	}

	@Override
	public int getCount() {
		return mKinds.length;
	}

	@Override
	public Object getItem(int position) {
		return mKinds[position] == KIND_ITEM ? mAdapter.getItem(mPositions[position]) : null;
	}

	@Override
	public long getItemId(int position) {
		return mKinds[position] == KIND_ITEM ? mAdapter.getItemId(mPositions[position]) : -1;
	}

	@Override
	public int getViewTypeCount() {
		return mAdapter.getViewTypeCount() + 2;
	}

	@Override
	public int getItemViewType(int position) {
		switch (mKinds[position]) {
		case KIND_HEADER:
			return mAdapter.getViewTypeCount();
		case KIND_FILLER:
			return mAdapter.getViewTypeCount() + 1;
		default:
			return mAdapter.getItemViewType(mPositions[position]);
		}
	}

	@Override
	public boolean areAllItemsEnabled() {
		return false;
	}

	@Override
	public boolean isEnabled(int position) {
		return mKinds[position] == KIND_ITEM && mAdapter.isEnabled(mPositions[position]);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view;
		switch (mKinds[position]) {
		case KIND_HEADER: {
			HeaderCell cell = convertView instanceof HeaderCell ? (HeaderCell) convertView : new HeaderCell(parent.getContext());
			View old = cell.getChildCount() > 0 ? cell.getChildAt(0) : null;
			View header = mAdapter.getHeaderView(mPositions[position], old, cell);
			if (header != old) {
				cell.removeAllViews();
				cell.addView(header, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
						FrameLayout.LayoutParams.WRAP_CONTENT));
			}
			view = cell;
			break;
		}
		case KIND_FILLER: {
			FillerCell filler = convertView instanceof FillerCell ? (FillerCell) convertView : new FillerCell(parent.getContext());
			int rowStart = position - position % mNumColumns;
			filler.mLeader = rowStart == mLastLeaderPosition ? mLastLeader : null;
			view = filler;
			break;
		}
		default:
			view = mAdapter.getView(mPositions[position], convertView, parent);
			break;
		}
		if (position % mNumColumns == 0) {
			mLastLeader = view;
			mLastLeaderPosition = position;
		}
		return view;
	}

	/** 表头格子:占第一列,表头视图按整行宽度量和画 */
	private static class HeaderCell extends FrameLayout {

		HeaderCell(Context context) {
			super(context);
			setClipChildren(false);
		}

		@Override
		protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
			int width = MeasureSpec.getSize(widthMeasureSpec);
			View grid = getParent() instanceof View ? (View) getParent() : null;
			if (grid != null && grid.getMeasuredWidth() > 0) {
				width = grid.getMeasuredWidth() - grid.getPaddingLeft() - grid.getPaddingRight();
			}
			int height = 0;
			if (getChildCount() > 0) {
				View child = getChildAt(0);
				child.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
						getChildMeasureSpec(heightMeasureSpec, 0, child.getLayoutParams().height));
				height = child.getMeasuredHeight();
			}
			setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec), height);
		}

		@Override
		protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
			if (getChildCount() > 0) {
				View child = getChildAt(0);
				child.layout(0, 0, child.getMeasuredWidth(), child.getMeasuredHeight());
			}
		}
	}

	/** 补位格子:空白,高度同本行的行首格子(GridView 按行末格子排下一行) */
	private static class FillerCell extends View {

		View mLeader;

		FillerCell(Context context) {
			super(context);
		}

		@Override
		protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
			setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec), mLeader != null ? mLeader.getMeasuredHeight() : 0);
		}
	}
}
