/*
 * Replacement for StickyGridHeaders (com.tonicartos.widget.stickygridheaders): written from the
 * app's adapters (ImageShowAdapter, VideoShowAdapter). A list adapter whose items are grouped by
 * header id: neighbouring positions with the same id share one header, made by getHeaderView for
 * the group's first position.
 */
package com.tonicartos.widget.stickygridheaders;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;

public interface StickyGridHeadersSimpleAdapter extends ListAdapter {

	long getHeaderId(int position);

	View getHeaderView(int position, View convertView, ViewGroup parent);
}
