/*
 * Crops the normal ImageView drawing to a circle. The picture is drawn into an offscreen layer, a
 * path covering everything outside the circle is filled with a clearing paint, and the layer is
 * then put back onto the canvas. The circle's diameter is the shorter side of the content area.
 */
package com.norrorix.ly.store.view.imageview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * Round ImageView for avatars: the picture is drawn as usual (scale type and all), then
 * everything outside the largest circle centred in the content area is cleared.
 */
public class CircleImageView extends ImageView {

	private final Paint mClearPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Path mOutsidePath = new Path();

	public CircleImageView(Context context) {
		super(context);
		init();
	}

	public CircleImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public CircleImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	private void init() {
		mClearPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
		// The inverse fill turns the circle path into its outside, and CLEAR erases whatever that
		// covers.
		mOutsidePath.setFillType(Path.FillType.INVERSE_WINDING);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		int width = getWidth() - getPaddingLeft() - getPaddingRight();
		int height = getHeight() - getPaddingTop() - getPaddingBottom();
		// With no content area there is no circle, so the picture is drawn as it is.
		if (width <= 0 || height <= 0) {
			super.onDraw(canvas);
			return;
		}
		// The picture is drawn into its own layer, so clearing the outside of the circle leaves
		// the background behind the view untouched.
		int saveCount = canvas.saveLayer(0, 0, getWidth(), getHeight(), null);
		super.onDraw(canvas);
		mOutsidePath.reset();
		// A 100 x 80 content area gives a circle of radius 40 at its centre; the ends of the wider
		// side are cut.
		mOutsidePath.addCircle(getPaddingLeft() + width / 2f, getPaddingTop() + height / 2f,
				Math.min(width, height) / 2f, Path.Direction.CW);
		canvas.drawPath(mOutsidePath, mClearPaint);
		canvas.restoreToCount(saveCount);
	}
}
