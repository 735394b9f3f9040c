// Stand-in for cocos2d-x: the Java-to-engine calls of the project's fork. Nothing is drawn; the last call is recorded so the app's state can be observed.
package org.cocos2dx.lib;

public class Cocos2dxHelper {

	private static String sLastCall;

	/** 让引擎处理本地存储里 "what" 指定的命令（如 widget、setcolor、getwidgetmessage） */
	public static void callCocos() {
		sLastCall = "callCocos(" + Cocos2dxLocalStorage.getItem("what") + ")";
	}

	/** 播放第 group 组第 scene 个场景；mode 2 播放动画，3 重新显示静态画面 */
	public static void startPlayScene(int group, int scene, int mode) {
		sLastCall = "startPlayScene(" + group + "," + scene + "," + mode + ")";
	}

	/** 最后一次调用，例如 "startPlayScene(0,1,3)" 或 "callCocos(widget)"；没有调用时为 null */
	public static String getLastCall() {
		return sLastCall;
	}
}
