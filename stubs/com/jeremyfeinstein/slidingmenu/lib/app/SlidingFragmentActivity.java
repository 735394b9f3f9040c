/*
 * Replacement for SlidingMenu's SlidingFragmentActivity (com.jeremyfeinstein.slidingmenu.lib.app):
 * written from MainActivity's calls. A support FragmentActivity whose window holds a SlidingMenu:
 * setContentView puts the layout in the menu's content, setBehindContentView in the menu view.
 */
package com.jeremyfeinstein.slidingmenu.lib.app;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.FrameLayout;

import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;

/**
 * Nothing here checks that both layouts were set. The library's activity throws
 * IllegalStateException after onCreate when the behind view or the content is missing.
 */
public class SlidingFragmentActivity extends FragmentActivity {

	private SlidingMenu mSlidingMenu;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mSlidingMenu = new SlidingMenu(this);
		super.setContentView(mSlidingMenu);
	}

	public SlidingMenu getSlidingMenu() {
		return mSlidingMenu;
	}

	/** Activity 的布局放进 SlidingMenu 的内容层 */
	@Override
	public void setContentView(int layoutResID) {
		View view = getLayoutInflater().inflate(layoutResID, mSlidingMenu, false);
		mSlidingMenu.setContent(view, (FrameLayout.LayoutParams) view.getLayoutParams());
	}

	/** 菜单布局放进 SlidingMenu 的菜单层 */
	public void setBehindContentView(int layoutResID) {
		mSlidingMenu.setMenu(getLayoutInflater().inflate(layoutResID, mSlidingMenu, false));
	}
}
