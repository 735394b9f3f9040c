/*
 * Draws a square crop frame. It dims everything outside a square centered in the view with
 * translucent black, then outlines the square in white. The side length is the view width minus
 * textPadding on each side. For example, width 720, height 1280 and padding 60 give a side of 600,
 * with the frame running from y=340 to y=940.
 */
package com.norrorix.ly.store.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.norrorix.ly.store.R;

public class ClipView extends View {

	private Paint mPaint = new Paint();

	/**
	 * Horizontal inset in pixels on each side of the square. It is read from UserClip index 0 and
	 * defaults to 12.
	 */
	public float textPadding;

	public ClipView(Context context) {
		this(context, null);
	}

	public ClipView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public ClipView(final Context context, final AttributeSet attrs,final int defStyle) {
		super(context, attrs, defStyle);

		TypedArray ta = context.obtainStyledAttributes(attrs,R.styleable.UserClip);
		textPadding = ta.getDimension(0, 12.0f);
		
		ta.recycle();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		int width = getWidth();
		int height = getHeight();

		// Truncated to an int. Together with the integer halving below, this can shift the square
		// by up to a pixel.
		int borderlength = (int) (width - textPadding * 2);

		// Four rectangles cover the areas above, below, left and right of the square, so the
		// square itself is left undimmed.
		mPaint.setColor(0xaa000000);
		// 绘制上边
		canvas.drawRect(0, 0, width, (height - borderlength) / 2, mPaint);
		// 绘制下边
		canvas.drawRect(0, (height + borderlength) / 2, width, height, mPaint);
		// 绘制中间左边
		canvas.drawRect(0, (height - borderlength) / 2, textPadding,
				(height + borderlength) / 2, mPaint);
		// 绘制中间右边
		canvas.drawRect(textPadding + borderlength,
				(height - borderlength) / 2, width, (height + borderlength) / 2,
				mPaint);

		// The outline is drawn after the mask, so the 2-pixel white lines sit on top of its edges.
		mPaint.setColor(0xffffffff);
		mPaint.setStrokeWidth(2);
		mPaint.setAntiAlias(true);
		
		// 上
		canvas.drawLine(textPadding, (height - borderlength) / 2, width
				- textPadding, (height - borderlength) / 2, mPaint);
		// 下
		canvas.drawLine(textPadding, (height + borderlength) / 2, width
				- textPadding, (height + borderlength) / 2, mPaint);
		// 左
		canvas.drawLine(textPadding, (height - borderlength) / 2, textPadding,
				(height + borderlength) / 2, mPaint);
		// 右
		canvas.drawLine(width - textPadding, (height - borderlength) / 2, width
				- textPadding, (height + borderlength) / 2, mPaint);
	}

}
