/*
 * Casts a list's adapter to RecyclerViewAdapter and adds the view to it, which refreshes the whole
 * list.
 */
package com.norrorix.ly.store.utils.recyclerview;

import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * Adds header and footer views to a list whose adapter is a RecyclerViewAdapter (set the adapter
 * first).
 */
public class RecyclerViewUtils {

	/**
	 * An adapter of another type throws ClassCastException; a list with no adapter throws
	 * NullPointerException.
	 */
	public static void addHeaderView(RecyclerView recyclerView, View header) {
		((RecyclerViewAdapter) recyclerView.getAdapter()).addHeaderView(header);
	}

	public static void addFooterView(RecyclerView recyclerView, View footer) {
		((RecyclerViewAdapter) recyclerView.getAdapter()).addFooterView(footer);
	}
}
