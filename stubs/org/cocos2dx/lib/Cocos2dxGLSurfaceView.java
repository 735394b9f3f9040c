// Stand-in for cocos2d-x: the engine's GL view, here a plain View that draws nothing.
package org.cocos2dx.lib;

import android.content.Context;
import android.view.View;

public class Cocos2dxGLSurfaceView extends View {

	public Cocos2dxGLSurfaceView(Context context) {
		super(context);
	}

	/** 没有 GL：不渲染 */
	public void setCocos2dxRenderer(Cocos2dxRenderer renderer) {
	}

	/** 没有 GL：配置不起作用 */
	public void setEGLConfigChooser(int redSize, int greenSize, int blueSize, int alphaSize, int depthSize, int stencilSize) {
	}
}
