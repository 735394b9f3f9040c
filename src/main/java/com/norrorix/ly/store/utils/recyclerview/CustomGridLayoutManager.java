/*
 * A GridLayoutManager built from a context and a column count, both passed unchanged to
 * GridLayoutManager, with no behaviour of its own.
 */
package com.norrorix.ly.store.utils.recyclerview;

import android.content.Context;
import android.support.v7.widget.GridLayoutManager;

/**
 * Vertical grid with the given number of columns, sized to its content (the share targets in
 * ShareDialog).
 */
public class CustomGridLayoutManager extends GridLayoutManager {

	public CustomGridLayoutManager(Context context, int spanCount) {
		super(context, spanCount);
	}
}
