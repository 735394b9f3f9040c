/*
 * Linear layout manager with two constructors that pass their arguments to LinearLayoutManager and
 * add no behaviour of their own.
 */
package com.norrorix.ly.store.utils.recyclerview;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;

/**
 * Linear list for lists sized to their content (wrap_content, e.g. in dialogs and popups):
 * RecyclerView measures such a list from its rows. The three-argument constructor does not use
 * the context (GroupPopupWindow passes it before setting it).
 */
public class WrapLinearLayoutManager extends LinearLayoutManager {

	public WrapLinearLayoutManager(Context context) {
		super(context);
	}

	/**
	 * Orientation is LinearLayoutManager.VERTICAL or HORIZONTAL; reverseLayout lays the items out
	 * from the end.
	 */
	public WrapLinearLayoutManager(Context context, int orientation, boolean reverseLayout) {
		super(context, orientation, reverseLayout);
	}
}
