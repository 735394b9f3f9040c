/*
 * Each AppMsg owns one TextView and one main-looper Handler. show() attaches the view to the
 * activity's content frame once and restarts a single pending hide; that hide, like a direct
 * cancel(), detaches the view again. Nothing is shown unless the context is an Activity.
 */
package com.norrorix.ly.store.view.toast;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

/**
 * A short message shown inside the activity's own window: a text bar added over the top of the
 * activity's content for the given time, then removed. makeText builds it, show() shows it (again)
 * and cancel() removes it at once.
 */
public class AppMsg {

	private final Context mContext;
	private final Handler mHandler = new Handler(Looper.getMainLooper());
	private final Runnable mHideRunnable = new Runnable() {
		@Override
		public void run() {
			cancel();
		}
	};
	private TextView mView;
	/** Display time in ms. */
	private int mDuration;

	public AppMsg(Context context) {
		mContext = context;
	}

	/**
	 * @param duration display time in ms
	 */
	public static AppMsg makeText(Context context, CharSequence text, int duration) {
		AppMsg appMsg = new AppMsg(context);
		TextView view = new TextView(context);
		// Converts 10 dp to pixels for this screen, for example 20 px at density 2.
		int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10,
				context.getResources().getDisplayMetrics());
		view.setPadding(padding, padding, padding, padding);
		view.setGravity(Gravity.CENTER);
		view.setTextColor(Color.WHITE);
		view.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
		view.setBackgroundColor(0xCC000000);
		view.setText(text);
		appMsg.mView = view;
		appMsg.mDuration = duration;
		return appMsg;
	}

	public void show() {
		if (mView == null || !(mContext instanceof Activity)) {
			return;
		}
		View content = ((Activity) mContext).findViewById(android.R.id.content);
		if (!(content instanceof ViewGroup)) {
			return;
		}
		// A second show() while the view is attached adds nothing; only the timer below restarts.
		if (mView.getParent() == null) {
			((ViewGroup) content).addView(mView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP));
		}
		// Removing before posting keeps only one pending hide, so the message stays for mDuration
		// ms after the latest show().
		mHandler.removeCallbacks(mHideRunnable);
		mHandler.postDelayed(mHideRunnable, mDuration);
	}

	public void cancel() {
		mHandler.removeCallbacks(mHideRunnable);
		// A view that is not attached is left as it is, so cancel() can run before show() or
		// twice.
		if (mView != null && mView.getParent() instanceof ViewGroup) {
			((ViewGroup) mView.getParent()).removeView(mView);
		}
	}
}
