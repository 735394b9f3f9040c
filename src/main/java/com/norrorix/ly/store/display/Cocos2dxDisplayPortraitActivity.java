package com.norrorix.ly.store.display;

/**
 * 播放作品（竖版）：与 Cocos2dxDisplayActivity 相同，清单里固定为竖屏
 */
public class Cocos2dxDisplayPortraitActivity extends Cocos2dxDisplayActivity {
}
