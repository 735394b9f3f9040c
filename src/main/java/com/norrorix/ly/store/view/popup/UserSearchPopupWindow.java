/*
 * A small focusable popup, 110 by 90 dp, with chapter, user and city options whose clicks go to
 * the caller's listener. A release outside the popupwindow_view bounds closes it. The overridden
 * dismiss notifies the filter through controlAnimation after each close.
 */
package com.norrorix.ly.store.view.popup;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import com.norrorix.ly.store.R;
import com.norrorix.ly.store.utils.Util;

public class UserSearchPopupWindow extends PopupWindow{

	private Context mContext;
	private View mView;
	private PopupWindowFilter mFilter;
	private View.OnClickListener mClickListener;
	
	private LinearLayout mChapter_View;
	private LinearLayout mUser_View;
	private LinearLayout mCity_View;
	
	public interface PopupWindowFilter{
		public void controlAnimation();
	}
	
	public UserSearchPopupWindow(Context context, PopupWindowFilter filter, View.OnClickListener clickListener) {
		super(context);
		mContext = context;
		mFilter = filter;
		mClickListener=clickListener;
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mView = inflater.inflate(R.layout.layout_user_search_popupwindow, null);
		setContentView(mView);
		setWidth(Util.dip2px(mContext, 110));
		setHeight(Util.dip2px(mContext, 90));
		// Focusable, so the popup takes key input such as back while it is shown.
		setFocusable(true);
		this.setAnimationStyle(R.style.Popup_Animation);
		ColorDrawable dw = new ColorDrawable(0xb0000000);
		setBackgroundDrawable(dw);
		mView.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Bounds of popupwindow_view inside mView. A release below its bottom, above its
				// top or to the right of its right edge dismisses the popup, and every touch is
				// consumed.
				int height = mView.findViewById(R.id.popupwindow_view).getTop();
				int width= mView.findViewById(R.id.popupwindow_view).getRight();
				int bottom = mView.findViewById(R.id.popupwindow_view).getBottom();
				int y = (int) event.getY();
				int x = (int) event.getX();
				if (event.getAction() == MotionEvent.ACTION_UP) {
					if (y > bottom || y < height||x>width) {
						dismiss();
					}
				}
				return true;
			}
		});
		initUI();
		addEventListener();
	}

	private void initUI(){
		mChapter_View = (LinearLayout) mView.findViewById(R.id.chapter_view);
		mUser_View = (LinearLayout) mView.findViewById(R.id.user_view);
		mCity_View = (LinearLayout) mView.findViewById(R.id.city_view);
	}
	
	private void addEventListener(){
		mChapter_View.setOnClickListener(mClickListener);
		mUser_View.setOnClickListener(mClickListener);
		mCity_View.setOnClickListener(mClickListener);
	}
	
	@Override
    public void dismiss() {
        super.dismiss();
        mFilter.controlAnimation();
    }
}
