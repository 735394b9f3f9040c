/*
 * Base for ViewPager pages: it records the visibility hint and calls lazyLoad whenever the page
 * becomes visible, while hiding the page only clears mIsVisible.
 */
package com.norrorix.ly.store.view;

import android.support.v4.app.Fragment;

/**
 * 懒加载Fragment的基类。
 * The ViewPager adapters (FragmentPagerAdapter) tell each page whether it is the one shown through
 * setUserVisibleHint. That value is kept in mIsVisible, and lazyLoad is called each time the page
 * becomes visible. Subclasses load only when both their views are ready (their own mIsPrepared,
 * set in onActivityCreated, which calls lazyLoad too) and mIsVisible is true, so whichever of the
 * two comes last starts the load.
 */
public abstract class BaseFragment extends Fragment {

	/** Whether this page is the one the user sees. */
	protected boolean mIsVisible;

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		// Stored before lazyLoad runs, so a subclass checking mIsVisible inside it already sees
		// true. The hint can arrive before the views exist, which is why subclasses keep their own
		// readiness check.
		mIsVisible = isVisibleToUser;
		if (isVisibleToUser) {
			lazyLoad();
		}
	}

	/**
	 * Loads the page's data; called when the page becomes visible (subclasses also call it once
	 * their views are ready).
	 */
	protected abstract void lazyLoad();
}
