package com.norrorix.ly.store.view.imageview;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

/**
 * ImageView that fills the width it is given and reports its measured size (like MyImageView).
 * When its height is not fixed by the layout, the height follows the picture's proportions, so a
 * whole picture is shown across the full width of its cell (staggered grids, group backgrounds).
 */
public class MyImageView_full extends ImageView {

	private OnMeasureListener mOnMeasureListener;

	public interface OnMeasureListener {
		void onMeasureSize(int width, int height);
	}

	public MyImageView_full(Context context) {
		super(context);
	}

	public MyImageView_full(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public MyImageView_full(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public void setOnMeasureListener(OnMeasureListener onMeasureListener) {
		mOnMeasureListener = onMeasureListener;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		Drawable drawable = getDrawable();
		if (drawable != null && MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.EXACTLY
				&& MeasureSpec.getMode(heightMeasureSpec) != MeasureSpec.EXACTLY
				&& drawable.getIntrinsicWidth() > 0 && drawable.getIntrinsicHeight() > 0) {
			int width = MeasureSpec.getSize(widthMeasureSpec);
			int inner = width - getPaddingLeft() - getPaddingRight();
			int height = inner * drawable.getIntrinsicHeight() / drawable.getIntrinsicWidth()
					+ getPaddingTop() + getPaddingBottom();
			setMeasuredDimension(width, View.resolveSize(height, heightMeasureSpec));
		}
		if (mOnMeasureListener != null) {
			mOnMeasureListener.onMeasureSize(getMeasuredWidth(), getMeasuredHeight());
		}
	}
}
