/*
 * Chooses drag directions from the list's layout manager each time it is asked. It refuses moves
 * between different view types. It resolves the move listener at move time: one given to the
 * constructor wins, otherwise the adapter if it implements OnItemMoveListener. Returning true from
 * onMove tells ItemTouchHelper the data has moved, so it keeps tracking the dragged holder at its
 * new place.
 */
package com.norrorix.ly.store.adapter.helper;

import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.support.v7.widget.helper.ItemTouchHelper;

/**
 * ItemTouchHelper callback for reordering by drag. Drags are started by the caller
 * (ItemTouchHelper.startDrag), not by a long press, and there is no swipe. Items move along the
 * list (left/right in a horizontal list, up/down in a vertical one, all four ways in a grid). Each
 * move is handed to the OnItemMoveListener: the adapter of the list, or the one given to the
 * constructor, which moves its data and notifies the list. A view holder that implements
 * OnDragVHListener is told when its drag starts and ends.
 */
public class ItemDragHelperCallback extends ItemTouchHelper.Callback {

	/**
	 * Null when the public constructor is used, which makes onMove fall back to the adapter.
	 */
	private OnItemMoveListener mMoveListener;

	public ItemDragHelperCallback() {
	}

	protected ItemDragHelperCallback(OnItemMoveListener moveListener) {
		mMoveListener = moveListener;
	}

	@Override
	public int getMovementFlags(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
		RecyclerView.LayoutManager manager = recyclerView.getLayoutManager();
		int dragFlags;
		// Grids are checked first: GridLayoutManager is also a LinearLayoutManager, and for a
		// vertical grid the scroll test below would allow only up and down.
		if (manager instanceof GridLayoutManager || manager instanceof StaggeredGridLayoutManager) {
			dragFlags = ItemTouchHelper.UP | ItemTouchHelper.DOWN | ItemTouchHelper.LEFT | ItemTouchHelper.RIGHT;
		} else if (manager != null && manager.canScrollHorizontally()) {
			dragFlags = ItemTouchHelper.LEFT | ItemTouchHelper.RIGHT;
		} else {
			// Also covers a list with no layout manager.
			dragFlags = ItemTouchHelper.UP | ItemTouchHelper.DOWN;
		}
		// The swipe flags are 0, so only dragging is allowed.
		return makeMovementFlags(dragFlags, 0);
	}

	@Override
	public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder source, RecyclerView.ViewHolder target) {
		// Only items of the same kind trade places.
		if (source.getItemViewType() != target.getItemViewType()) {
			return false;
		}
		OnItemMoveListener listener = mMoveListener;
		// The adapter is looked up on every move, so a replaced adapter is picked up without
		// building a new callback.
		if (listener == null && recyclerView.getAdapter() instanceof OnItemMoveListener) {
			listener = (OnItemMoveListener) recyclerView.getAdapter();
		}
		if (listener == null) {
			return false;
		}
		// Passes adapter positions as they are at this moment; the listener has to move its data
		// and notify the list itself.
		listener.onItemMove(source.getAdapterPosition(), target.getAdapterPosition());
		return true;
	}

	@Override
	public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {
	}

	@Override
	public boolean isLongPressDragEnabled() {
		return false;
	}

	@Override
	public boolean isItemViewSwipeEnabled() {
		return false;
	}

	@Override
	public void onSelectedChanged(RecyclerView.ViewHolder viewHolder, int actionState) {
		// Only non-idle states report a start; the end of a drag is reported by clearView, which
		// runs when the item is dropped or the drag is cancelled.
		if (actionState != ItemTouchHelper.ACTION_STATE_IDLE && viewHolder instanceof OnDragVHListener) {
			((OnDragVHListener) viewHolder).onItemSelected();
		}
		super.onSelectedChanged(viewHolder, actionState);
	}

	@Override
	public void clearView(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
		if (viewHolder instanceof OnDragVHListener) {
			((OnDragVHListener) viewHolder).onItemFinish();
		}
		super.clearView(recyclerView, viewHolder);
	}
}
