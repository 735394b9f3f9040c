/*
 * Keeps one Matrix as the only record of the picture's position and scale. resetMatrix builds it
 * from the frame, the touch and scale callbacks change it, checkBounds pulls it back after each
 * change, and applyMatrix hands it to ImageView and redraws. Any change of picture or size clears
 * mIsInitialized, and the next layout or draw refits, which also drops any zoom. Touches are
 * passed to ImageView until a fit has succeeded. Subclasses shape the fit by overriding getFrame
 * and isCoverFrame, and read the result through getDrawMatrix.
 */
package com.norrorix.ly.store.view.imageview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.ViewParent;
import android.widget.ImageView;

/**
 * ImageView with pinch zoom and drag. The picture starts fitted and centred in the frame (by
 * default the view's content area); two fingers zoom around their focal point between the start
 * scale and MAX_ZOOM times it, one finger drags a zoomed picture. A picture smaller than the frame
 * stays centred in it; a larger one cannot be dragged away from the frame's edges.
 */
public class ZoomImageView extends ImageView implements ScaleGestureDetector.OnScaleGestureListener {

	private static final float MAX_ZOOM = 4f;

	/**
	 * Maps picture pixels into the content area inside the padding, and only ever holds a uniform
	 * scale and a translation.
	 */
	private Matrix mMatrix;
	private ScaleGestureDetector mScaleDetector;
	/** Scale at which the picture fits the frame; the smallest scale allowed. */
	private float mMinScale = 1f;
	/** Whether the matrix has been set for the current picture and size. */
	private boolean mIsInitialized;
	/**
	 * The fingers' centre at the last event, and the number of fingers it was taken over.
	 */
	private float mLastX, mLastY;
	private int mLastPointerCount;

	public ZoomImageView(Context context) {
		super(context);
		init(context);
	}

	public ZoomImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public ZoomImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	private void init(Context context) {
		mMatrix = new Matrix();
		mScaleDetector = new ScaleGestureDetector(context, this);
		// The MATRIX scale type makes ImageView draw the picture through the matrix passed to
		// setImageMatrix.
		super.setScaleType(ScaleType.MATRIX);
	}

	/**
	 * The area the picture is fitted to, in view coordinates.
	 */
	protected RectF getFrame() {
		return new RectF(getPaddingLeft(), getPaddingTop(), getWidth() - getPaddingRight(),
				getHeight() - getPaddingBottom());
	}

	/**
	 * False: at the smallest scale the whole picture fits inside the frame. True: the picture
	 * always covers the whole frame.
	 */
	protected boolean isCoverFrame() {
		return false;
	}

	@Override
	public void setImageDrawable(Drawable drawable) {
		super.setImageDrawable(drawable);
		// Called from ImageView's constructor too, before init.
		if (mMatrix != null) {
			// A new picture drops the old fit. If the view has no size yet, resetMatrix returns
			// early and layout or draw retries.
			mIsInitialized = false;
			resetMatrix();
		}
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		mIsInitialized = false;
		resetMatrix();
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		if (!mIsInitialized) {
			resetMatrix();
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// The frame may depend on views laid out after this one (ClipImageView's overlay), so a
		// picture that could not be fitted during layout is fitted before it is first drawn.
		if (!mIsInitialized) {
			resetMatrix();
		}
		super.onDraw(canvas);
	}

	/** Fits the picture to the frame and centres it there. */
	private void resetMatrix() {
		Drawable drawable = getDrawable();
		RectF frame = getFrame();
		if (drawable == null || drawable.getIntrinsicWidth() <= 0 || drawable.getIntrinsicHeight() <= 0
				|| frame.width() <= 0 || frame.height() <= 0) {
			return;
		}
		float dw = drawable.getIntrinsicWidth();
		float dh = drawable.getIntrinsicHeight();
		float sx = frame.width() / dw;
		float sy = frame.height() / dh;
		// Example: frame 1000 by 800, picture 2000 by 1000 gives sx 0.5 and sy 0.8. Fitting takes
		// 0.5 (1000 by 500, moved down 150 to centre it); covering takes 0.8 (1600 by 800, moved
		// left 300).
		mMinScale = isCoverFrame() ? Math.max(sx, sy) : Math.min(sx, sy);
		mMatrix.reset();
		mMatrix.postScale(mMinScale, mMinScale);
		// The matrix works in content coordinates (inside the padding); the frame is in view
		// coordinates.
		mMatrix.postTranslate(frame.centerX() - getPaddingLeft() - dw * mMinScale / 2f,
				frame.centerY() - getPaddingTop() - dh * mMinScale / 2f);
		mIsInitialized = true;
		applyMatrix();
	}

	/** The picture's current bounds in view coordinates (padding included). */
	private RectF getImageRect() {
		Drawable drawable = getDrawable();
		RectF rect = new RectF(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
		mMatrix.mapRect(rect);
		rect.offset(getPaddingLeft(), getPaddingTop());
		return rect;
	}

	private float getCurrentScale() {
		float[] values = new float[9];
		mMatrix.getValues(values);
		// Reading MSCALE_X is enough because the matrix is only ever scaled by equal x and y
		// factors and translated.
		return values[Matrix.MSCALE_X];
	}

	/** Keeps the picture centred in the frame where it is smaller, and on the frame's edges where larger. */
	private void checkBounds() {
		RectF image = getImageRect();
		RectF frame = getFrame();
		float dx = 0, dy = 0;
		// Example: with a frame from 0 to 1000, a picture from 50 to 1250 is wider and its left
		// edge sits inside the frame, so dx = -50 moves it to 0..1200.
		if (image.width() <= frame.width()) {
			dx = frame.centerX() - image.centerX();
		} else if (image.left > frame.left) {
			dx = frame.left - image.left;
		} else if (image.right < frame.right) {
			dx = frame.right - image.right;
		}
		if (image.height() <= frame.height()) {
			dy = frame.centerY() - image.centerY();
		} else if (image.top > frame.top) {
			dy = frame.top - image.top;
		} else if (image.bottom < frame.bottom) {
			dy = frame.bottom - image.bottom;
		}
		mMatrix.postTranslate(dx, dy);
	}

	private void applyMatrix() {
		setImageMatrix(mMatrix);
		invalidate();
	}

	/** A copy of the matrix that maps the picture into the view's content area. */
	protected Matrix getDrawMatrix() {
		return new Matrix(mMatrix);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Without a picture or a fit the event goes to ImageView, so getImageRect is never reached
		// without a drawable.
		if (getDrawable() == null || !mIsInitialized) {
			return super.onTouchEvent(event);
		}
		mScaleDetector.onTouchEvent(event);

		// The drag follows the centre of all fingers down, so adding or lifting a finger does
		// not make the picture jump.
		int pointerCount = event.getPointerCount();
		int action = event.getActionMasked();
		// On ACTION_POINTER_UP the lifting finger is still in the event, so it is left out of the
		// centre. Example: fingers at x 100 and 300 with the second lifting give a centre of 100,
		// not 200.
		int skipIndex = action == MotionEvent.ACTION_POINTER_UP ? event.getActionIndex() : -1;
		float x = 0, y = 0;
		int count = 0;
		for (int i = 0; i < pointerCount; i++) {
			if (i == skipIndex) {
				continue;
			}
			x += event.getX(i);
			y += event.getY(i);
			count++;
		}
		if (count > 0) {
			x /= count;
			y /= count;
		}
		// When the count changes (first finger down, a finger added or lifted), the last centre is
		// reset without moving the picture, so no jump happens.
		if (count != mLastPointerCount) {
			mLastX = x;
			mLastY = y;
			mLastPointerCount = count;
		}

		switch (action) {
		case MotionEvent.ACTION_DOWN:
			// Keeps the parent from taking the gesture away while the picture is handled; this is
			// released on up or cancel.
			requestParentDisallowIntercept(true);
			break;
		case MotionEvent.ACTION_MOVE:
			// While a pinch runs, onScale moves the picture around the focus, so the drag is
			// skipped; the centre is still tracked.
			if (!mScaleDetector.isInProgress()) {
				mMatrix.postTranslate(x - mLastX, y - mLastY);
				checkBounds();
				applyMatrix();
			}
			mLastX = x;
			mLastY = y;
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			// Reset to 0 so that the next ACTION_DOWN, with a count of 1, starts a fresh drag.
			mLastPointerCount = 0;
			requestParentDisallowIntercept(false);
			break;
		}
		return true;
	}

	private void requestParentDisallowIntercept(boolean disallow) {
		ViewParent parent = getParent();
		if (parent != null) {
			parent.requestDisallowInterceptTouchEvent(disallow);
		}
	}

	@Override
	public boolean onScale(ScaleGestureDetector detector) {
		float scale = getCurrentScale();
		float factor = detector.getScaleFactor();
		float target = scale * factor;
		// Example: min 0.5 gives a max of 2. At scale 1.8, a factor of 1.5 would reach 2.7, so the
		// factor becomes 2 / 1.8, about 1.11, landing exactly on the limit.
		if (target < mMinScale) {
			factor = mMinScale / scale;
		} else if (target > mMinScale * MAX_ZOOM) {
			factor = mMinScale * MAX_ZOOM / scale;
		}
		// The detector's focus is in view coordinates; subtracting the padding puts it in the
		// matrix's content coordinates.
		mMatrix.postScale(factor, factor, detector.getFocusX() - getPaddingLeft(),
				detector.getFocusY() - getPaddingTop());
		checkBounds();
		applyMatrix();
		return true;
	}

	@Override
	public boolean onScaleBegin(ScaleGestureDetector detector) {
		// Returning true lets the detector go on to send onScale for this gesture.
		return true;
	}

	@Override
	public void onScaleEnd(ScaleGestureDetector detector) {
	}
}
