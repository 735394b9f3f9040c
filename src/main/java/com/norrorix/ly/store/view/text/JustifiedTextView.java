/*
 * Replaces TextView's drawing of the text while keeping the Layout that TextView built. It walks
 * that Layout line by line, drawing each line either as one string at its laid-out position or,
 * for a wrapped line, one code point at a time with equal gaps. Until a Layout exists, the
 * ordinary drawing is used.
 */
package com.norrorix.ly.store.view.text;

import android.content.Context;
import android.graphics.Canvas;
import android.text.Layout;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * TextView whose lines are justified: every line that is wrapped (not the last line of a
 * paragraph) is stretched to the full width by spreading the spare space evenly between its
 * characters, which also suits Chinese text without spaces. Line breaking is TextView's own.
 */
public class JustifiedTextView extends TextView {

	public JustifiedTextView(Context context) {
		super(context);
	}

	public JustifiedTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public JustifiedTextView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		Layout layout = getLayout();
		if (layout == null) {
			super.onDraw(canvas);
			return;
		}
		TextPaint paint = getPaint();
		// Drawing by hand skips TextView's own paint setup, so the current colour and drawable
		// state are put on the paint first.
		paint.setColor(getCurrentTextColor());
		paint.drawableState = getDrawableState();

		CharSequence text = getText();
		float lineWidth = getWidth() - getCompoundPaddingLeft() - getCompoundPaddingRight();
		float left = getCompoundPaddingLeft();
		// Total padding includes the offset of a vertical gravity.
		float top = getTotalPaddingTop();
		int lineCount = layout.getLineCount();
		for (int i = 0; i < lineCount; i++) {
			int start = layout.getLineStart(i);
			int end = layout.getLineEnd(i);
			String line = text.subSequence(start, end).toString();
			// A line ends a paragraph when it is the last line or ends in a newline; such lines
			// keep their natural width.
			boolean paragraphEnd = i == lineCount - 1 || line.endsWith("\n");
			// Line ends (break characters and trailing spaces of a wrapped line) are not drawn.
			line = paragraphEnd ? stripLineBreak(line) : stripTrailing(line);
			float baseline = top + layout.getLineBaseline(i);
			// Lines with fewer than two code points have no gap to widen (count - 1 would be 0),
			// so they are drawn plainly. getLineLeft keeps the alignment TextView chose.
			if (paragraphEnd || line.codePointCount(0, line.length()) < 2) {
				canvas.drawText(line, left + layout.getLineLeft(i), baseline, paint);
			} else {
				drawJustified(canvas, line, left, baseline, lineWidth, paint);
			}
		}
	}

	private void drawJustified(Canvas canvas, String line, float left, float baseline, float lineWidth,
			TextPaint paint) {
		int count = line.codePointCount(0, line.length());
		// Example: width 300, and a line that measures 240 with 7 code points, gives gap = 60 / 6
		// = 10 between characters. A line wider than the width gets a gap of 0.
		float gap = (lineWidth - paint.measureText(line)) / (count - 1);
		if (gap < 0) {
			gap = 0;
		}
		float x = left;
		int index = 0;
		while (index < line.length()) {
			// Steps by code point so that a surrogate pair is drawn as one character.
			int next = line.offsetByCodePoints(index, 1);
			String c = line.substring(index, next);
			canvas.drawText(c, x, baseline, paint);
			x += paint.measureText(c) + gap;
			index = next;
		}
	}

	private static String stripLineBreak(String line) {
		int end = line.length();
		while (end > 0 && (line.charAt(end - 1) == '\n' || line.charAt(end - 1) == '\r')) {
			end--;
		}
		return line.substring(0, end);
	}

	private static String stripTrailing(String line) {
		int end = line.length();
		while (end > 0 && Character.isWhitespace(line.charAt(end - 1))) {
			end--;
		}
		return line.substring(0, end);
	}
}
