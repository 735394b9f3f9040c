/*
 * Draws a full grey circle and, when progress is above zero, an orange arc of 360 x progress / max
 * degrees over it. The setters and onDraw all hold the view's lock, and the setters request the
 * redraw with postInvalidate.
 */
package com.norrorix.ly.store.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * Round progress bar: a grey ring with the done part drawn over it as an arc, clockwise from the
 * top. setProgress may be called from any thread.
 */
public class RoundProgressBar extends View {

	private static final int RING_COLOR = 0xFFDDDDDD;
	private static final int PROGRESS_COLOR = 0xFFFF8A00;

	private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final RectF mOval = new RectF();
	private final float mRingWidth;
	private int mMax = 100;
	private int mProgress;

	public RoundProgressBar(Context context) {
		this(context, null);
	}

	public RoundProgressBar(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public RoundProgressBar(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		// The ring is 4 dp wide: 8 px at density 2.
		mRingWidth = 4 * context.getResources().getDisplayMetrics().density;
		mPaint.setStyle(Paint.Style.STROKE);
		mPaint.setStrokeWidth(mRingWidth);
		mPaint.setStrokeCap(Paint.Cap.ROUND);
	}

	public synchronized void setMax(int max) {
		// A zero or negative max is ignored, so mMax stays positive and the division in onDraw
		// never divides by zero.
		if (max > 0) {
			mMax = max;
		}
		postInvalidate();
	}

	public synchronized void setProgress(int progress) {
		// Clamped to 0..mMax: 150 with a max of 100 becomes 100, and -5 becomes 0.
		mProgress = Math.max(0, Math.min(progress, mMax));
		postInvalidate();
	}

	@Override
	protected synchronized void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		float size = Math.min(getWidth() - getPaddingLeft() - getPaddingRight(),
				getHeight() - getPaddingTop() - getPaddingBottom());
		if (size <= mRingWidth) {
			return;
		}
		// The stroke is centred on the radius, so taking half its width off each side keeps the
		// ring inside: a 100 px content area with an 8 px ring gives radius 46 and an outer edge
		// at 50.
		float radius = (size - mRingWidth) / 2;
		float cx = getPaddingLeft() + (getWidth() - getPaddingLeft() - getPaddingRight()) / 2f;
		float cy = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom()) / 2f;

		mPaint.setColor(RING_COLOR);
		canvas.drawCircle(cx, cy, radius, mPaint);

		if (mProgress > 0) {
			mPaint.setColor(PROGRESS_COLOR);
			mOval.set(cx - radius, cy - radius, cx + radius, cy + radius);
			// A start angle of -90 is the top; a progress of 25 out of 100 sweeps 90 degrees
			// clockwise.
			canvas.drawArc(mOval, -90, 360f * mProgress / mMax, false, mPaint);
		}
	}
}
