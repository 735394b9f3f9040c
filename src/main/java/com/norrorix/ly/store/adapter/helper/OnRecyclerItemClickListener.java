/*
 * Detects long presses on RecyclerView items by feeding every touch event the list passes to this
 * listener into a GestureDetectorCompat. When the detector fires onLongPress, the item view under
 * the finger is turned into its view holder and handed to the subclass's onLongClick. Because
 * interception is always declined, scrolling and item clicks keep working as before.
 */
package com.norrorix.ly.store.adapter.helper;

import android.support.v4.view.GestureDetectorCompat;
import android.support.v7.widget.RecyclerView;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

/**
 * Touch listener for a RecyclerView that reports a long press on an item with its view holder.
 * It only watches the touches; the list and its items still get them.
 */
public abstract class OnRecyclerItemClickListener implements RecyclerView.OnItemTouchListener {

	private GestureDetectorCompat mGestureDetector;
	private RecyclerView mRecyclerView;

	public OnRecyclerItemClickListener(RecyclerView recyclerView) {
		mRecyclerView = recyclerView;
		mGestureDetector = new GestureDetectorCompat(recyclerView.getContext(),
				new GestureDetector.SimpleOnGestureListener() {
					@Override
					public void onLongPress(MotionEvent e) {
						// The press coordinates are relative to the RecyclerView, so a press on
						// padding or empty space finds no child and is ignored.
						View child = mRecyclerView.findChildViewUnder(e.getX(), e.getY());
						if (child != null) {
							onLongClick(mRecyclerView.getChildViewHolder(child));
						}
					}
				});
	}

	public abstract void onLongClick(RecyclerView.ViewHolder vh);

	@Override
	public boolean onInterceptTouchEvent(RecyclerView rv, MotionEvent e) {
		mGestureDetector.onTouchEvent(e);
		return false;
	}

	@Override
	public void onTouchEvent(RecyclerView rv, MotionEvent e) {
		mGestureDetector.onTouchEvent(e);
	}

	@Override
	public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {
	}
}
