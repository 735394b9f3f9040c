// Stand-in for cocos2d-x: the engine's video helper; the stand-in plays no video.
package org.cocos2dx.lib;

public class Cocos2dxVideoHelper {

	/**
	 * Both arguments are ignored in this stub; cocos2d-x's helper keeps them to add its video
	 * views to the layout.
	 */
	public Cocos2dxVideoHelper(Cocos2dxActivity activity, ResizeLayout layout) {
	}
}
