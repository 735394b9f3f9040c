// Stand-in for cocos2d-x: the layout that holds the engine's GL view (a RelativeLayout: the app gives its children RelativeLayout rules).
package org.cocos2dx.lib;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

/**
 * A RelativeLayout in this stub, unlike cocos2d-x, where ResizeLayout extends FrameLayout.
 */
public class ResizeLayout extends RelativeLayout {

	public ResizeLayout(Context context) {
		super(context);
	}

	public ResizeLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
