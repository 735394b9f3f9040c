/*
 * Serves a ViewPager its pages from a list owned by the caller: getCount is the list size and
 * getItem returns the fragment at that index.
 */
package com.norrorix.ly.store.adapter.viewpager;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.ArrayList;

/**
 * Pager adapter over a list of fragments, one page per fragment, in list order. Same shape as
 * MainActivity.FragmentAdapter, but the pages come from the list passed in, which is kept by
 * reference (callers fill or clear it before setting a new adapter).
 */
public class FragmentAdapter extends FragmentPagerAdapter {

	private ArrayList<Fragment> mFragmentList;

	public FragmentAdapter(ArrayList<Fragment> fragmentList, FragmentManager fm) {
		super(fm);
		mFragmentList = fragmentList;
	}

	@Override
	public Fragment getItem(int position) {
		// An index outside the list throws IndexOutOfBoundsException from ArrayList.get.
		return mFragmentList.get(position);
	}

	@Override
	public int getCount() {
		return mFragmentList.size();
	}
}
