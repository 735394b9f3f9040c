/*
 * ViewPager that lets a nested ViewPager keep a horizontal drag until that pager reaches its first
 * or last page, then takes the swipe itself. All other child views use the default scroll check.
 */
package com.norrorix.ly.store.view;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;

public class ViewPaperUtils extends ViewPager {

	public ViewPaperUtils(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected boolean canScroll(View v, boolean checkV, int dx, int x, int y) {
		boolean isCanScroll = false;
		if (v != this && v instanceof ViewPager) {
			int item = ((ViewPager) v).getCurrentItem();
            // A child pager with no adapter is reported as scrollable, so it keeps the gesture.
            if (((ViewPager) v).getAdapter() == null) {
            	isCanScroll = true ;
            } else {
	            int count = ((ViewPager) v).getAdapter().getCount();
	            // Example: a pager with 3 pages on item 2 and dx -10 returns false, so this outer
	            // pager takes the drag.
	            if ((item == (count - 1) && dx < 0 ) || (item == 0 && dx > 0 )) {
	            	isCanScroll = false ;
	            } else {
	            	isCanScroll = true ;
	            }
            }
		} else {
			isCanScroll = super.canScroll(v, checkV, dx, x, y);
		}

		return isCanScroll;
	}
}
