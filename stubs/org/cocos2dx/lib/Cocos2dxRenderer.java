// Stand-in for cocos2d-x: the engine's renderer; there is no GL, so it renders nothing.
package org.cocos2dx.lib;

/**
 * Unlike cocos2d-x's renderer, this stub implements no GL renderer interface.
 */
public class Cocos2dxRenderer {
}
