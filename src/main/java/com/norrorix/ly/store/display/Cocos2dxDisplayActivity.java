/*
 * Opens the Cocos2d-x player for a work. After the engine's own setup it keeps the screen on and
 * hands the chapter info to Cocos2dxDisplayUtil, then builds either the wrapped local-preview UI
 * or the full-screen UI.
 */
package com.norrorix.ly.store.display;

import android.os.Bundle;

import com.norrorix.ly.store.bean.DiyInfo;
import com.norrorix.ly.store.utils.display.Cocos2dxDisplayUtil;

import org.cocos2dx.lib.Cocos2dxActivity;

/**
 * 播放作品（横版）：DisplayThread 带着 "chapterInfo" 启动。本地预览（DIY）用 Cocos2dxWrapDisplay，
 * 播放已发布的作品用 Cocos2dxFullScreenDisplay。
 */
public class Cocos2dxDisplayActivity extends Cocos2dxActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setKeepScreenOn(true);
		Cocos2dxDisplayUtil.getIntance().setWrapDisplayParams(this, mChapterInfo);
		// Util.prepareChapterInfo sets this flag to 1, so DIY previews take the wrapped branch;
		// any other value plays full screen.
		if (DiyInfo.getmIslocalPreview() == 1) {
			new Cocos2dxWrapDisplay().initUI(this, mGLSurfaceView);
		} else {
			new Cocos2dxFullScreenDisplay().initUI(this, mGLSurfaceView);
		}
	}
}
