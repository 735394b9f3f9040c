/*
 * mContentView is assigned before the two hooks run, so findViewById already works inside them.
 * Anything else a subclass needs there must come from the content view or static state.
 */
package com.norrorix.ly.store.view.popup;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.PopupWindow;

/**
 * Base of the app's popup windows. The constructor takes the inflated content and the size, and
 * before it returns calls the subclass's initViews() (find the views, with findViewById on the
 * content) and initEvents() (set the listeners); subclass fields set after super(...) are
 * therefore not yet assigned inside those two. The popup takes focus and closes on a touch
 * outside it or the back key.
 */
public abstract class BasePopupWindow extends PopupWindow {

	protected View mContentView;

	public BasePopupWindow(View contentView, int width, int height) {
		// The last argument makes the popup focusable, which lets the back key reach it and close
		// it.
		super(contentView, width, height, true);
		mContentView = contentView;
		// A background is needed for touches outside to close the popup.
		setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		setOutsideTouchable(true);
		initViews();
		initEvents();
	}

	public abstract void initViews();

	public abstract void initEvents();

	public View findViewById(int id) {
		// Searches only the popup's content view, not any activity window.
		return mContentView.findViewById(id);
	}
}
