/*
 * Replacement for StickyGridHeaders (com.tonicartos.widget.stickygridheaders): written from the
 * app's calls (ImageShowFragment, VideoShowActivity, the adapters). A GridView (inflated from XML,
 * numColumns and spacing as for any GridView) that, given a StickyGridHeadersSimpleAdapter, shows a
 * full-width header row before each group of items with the same header id. The headers scroll
 * with the items (they do not stick at the top).
 */
package com.tonicartos.widget.stickygridheaders;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;
import android.widget.ListAdapter;

public class StickyGridHeadersGridView extends GridView {

	private StickyGridHeadersWrapperAdapter mWrapper;

	public StickyGridHeadersGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// 表头格子比所在列宽,要画到整行
		setClipChildren(false);
		setScrollingCacheEnabled(false);
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		if (adapter instanceof StickyGridHeadersSimpleAdapter) {
			mWrapper = new StickyGridHeadersWrapperAdapter((StickyGridHeadersSimpleAdapter) adapter, getNumColumns());
			super.setAdapter(mWrapper);
		} else {
			mWrapper = null;
			super.setAdapter(adapter);
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		// 列数在测量时才定下来;变了就重新排表头和补位格子
		if (mWrapper != null && mWrapper.setNumColumns(getNumColumns())) {
			super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		}
	}
}
