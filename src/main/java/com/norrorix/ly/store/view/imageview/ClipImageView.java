/*
 * Gives ZoomImageView a crop square that matches the overlay and turns what lies under it into a
 * bitmap. getFrame finds the overlay by walking the window's view tree on each call, reads its
 * padding by reflection and converts its position into this view's coordinates. clip draws the
 * drawable into a square bitmap with the same padding and draw matrix used on screen.
 */
package com.norrorix.ly.store.view.imageview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

/**
 * The picture under the crop overlay (view.ClipView) of the head image screen. The picture can be
 * dragged and pinch-zoomed (ZoomImageView) but always covers the overlay's square, and clip()
 * returns exactly what lies under that square.
 *
 * The square is the one ClipView draws: as wide as the overlay minus textPadding on each side,
 * textPadding from its left edge, centred vertically. The overlay is looked up in this view's
 * window by class name and its public textPadding read by reflection: ClipView needs the app's
 * R.styleable.UserClip, so a compile-time reference would tie this class to the resources. Without
 * an overlay the square is taken over this view's own bounds with ClipView's default 12px padding.
 */
public class ClipImageView extends ZoomImageView {

	private static final String CLIP_VIEW_CLASS = "com.norrorix.ly.store.view.ClipView";
	/** ClipView's textPadding when its attribute is not set, in px. */
	private static final float DEFAULT_PADDING = 12.0f;

	public ClipImageView(Context context) {
		super(context);
	}

	public ClipImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public ClipImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	protected boolean isCoverFrame() {
		return true;
	}

	/**
	 * The overlay's square, in this view's coordinates.
	 */
	@Override
	protected RectF getFrame() {
		View clipView = findClipView(getRootView());
		float padding = DEFAULT_PADDING;
		int width = getWidth();
		int height = getHeight();
		float offsetX = 0, offsetY = 0;
		if (clipView != null) {
			try {
				// getField sees only public fields; if the field is missing or not a float, the 12
				// px default is kept.
				padding = clipView.getClass().getField("textPadding").getFloat(clipView);
			} catch (Exception e) {
				padding = DEFAULT_PADDING;
			}
			width = clipView.getWidth();
			height = clipView.getHeight();
			int[] overlay = new int[2];
			int[] self = new int[2];
			clipView.getLocationInWindow(overlay);
			getLocationInWindow(self);
			// The difference of the two window positions moves the overlay's square into this
			// view's coordinates: an overlay at y 100 and this view at y 40 give an offset of 60.
			offsetX = overlay[0] - self[0];
			offsetY = overlay[1] - self[1];
		}
		// Same arithmetic as ClipView.onDraw.
		int borderlength = (int) (width - padding * 2);
		float left = offsetX + padding;
		// An overlay of 720 x 1000 with padding 12 gives a border of 696, left 12 and top (1000 -
		// 696) / 2 = 152 in integer division, plus the offsets.
		float top = offsetY + (height - borderlength) / 2;
		return new RectF(left, top, left + borderlength, top + borderlength);
	}

	private View findClipView(View view) {
		if (view == null) {
			return null;
		}
		// The match is on the exact class name, so a subclass of the overlay is not found; the
		// search is depth-first and returns the first match in child order.
		if (CLIP_VIEW_CLASS.equals(view.getClass().getName())) {
			return view;
		}
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				View found = findClipView(group.getChildAt(i));
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	/**
	 * The part of the picture under the overlay's square, at the size it has on screen, or null
	 * when there is no picture or no square yet.
	 */
	public Bitmap clip() {
		Drawable drawable = getDrawable();
		RectF frame = getFrame();
		// An overlay narrower than twice its padding gives a non-positive width, and so null.
		int size = Math.round(frame.width());
		if (drawable == null || size <= 0) {
			return null;
		}
		Bitmap bitmap = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		// Draws the picture as ImageView does (padding, then the image matrix), shifted so the
		// square's top left corner lands at 0,0.
		canvas.translate(getPaddingLeft() - frame.left, getPaddingTop() - frame.top);
		canvas.concat(getDrawMatrix());
		drawable.draw(canvas);
		return bitmap;
	}
}
