/*
 * Measures as a plain ImageView, then passes the final measured width and height to one optional
 * listener. A second setOnMeasureListener call replaces the first, and null stops the reports.
 */
package com.norrorix.ly.store.view.imageview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * ImageView that reports its measured size, so the adapters can decode pictures to the size of
 * their cells (they keep the last reported size in a shared Point).
 */
public class MyImageView extends ImageView {

	private OnMeasureListener mOnMeasureListener;

	public interface OnMeasureListener {
		void onMeasureSize(int width, int height);
	}

	public MyImageView(Context context) {
		super(context);
	}

	public MyImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public MyImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public void setOnMeasureListener(OnMeasureListener onMeasureListener) {
		mOnMeasureListener = onMeasureListener;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Measuring first means the listener sees the size this pass settled on. The call repeats
		// on every measure pass, so a listener can receive the same size many times.
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		if (mOnMeasureListener != null) {
			mOnMeasureListener.onMeasureSize(getMeasuredWidth(), getMeasuredHeight());
		}
	}
}
