/*
 * Rewrites the height spec before MyImageView measures, so the listener inherited from MyImageView
 * receives the proportional height rather than the one the layout offered.
 */
package com.norrorix.ly.store.view.imageview;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;

/**
 * MyImageView that fills the width it is given. When its height is not fixed by the layout, the
 * height follows the picture's proportions, so a whole picture is shown across the full width of its
 * cell (staggered grids, group backgrounds).
 */
public class MyImageView_full extends MyImageView {

	public MyImageView_full(Context context) {
		super(context);
	}

	public MyImageView_full(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public MyImageView_full(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		Drawable drawable = getDrawable();
		// Only a fixed width with a free height is changed. A fixed height, an unfixed width or a
		// picture without an intrinsic size is measured as a plain MyImageView.
		if (drawable != null && MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.EXACTLY
				&& MeasureSpec.getMode(heightMeasureSpec) != MeasureSpec.EXACTLY
				&& drawable.getIntrinsicWidth() > 0 && drawable.getIntrinsicHeight() > 0) {
			int inner = MeasureSpec.getSize(widthMeasureSpec) - getPaddingLeft() - getPaddingRight();
			// Example: width 600, no padding, picture 400 by 300 gives 600 * 300 / 400 = 450.
			// Integer division truncates, and resolveSize caps the result at an AT_MOST limit, so
			// a limit of 400 yields 400.
			int height = inner * drawable.getIntrinsicHeight() / drawable.getIntrinsicWidth()
					+ getPaddingTop() + getPaddingBottom();
			heightMeasureSpec = MeasureSpec.makeMeasureSpec(View.resolveSize(height, heightMeasureSpec), MeasureSpec.EXACTLY);
		}
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}
}
