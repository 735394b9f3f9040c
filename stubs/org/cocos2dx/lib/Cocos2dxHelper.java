// Stand-in for cocos2d-x: the Java-to-engine calls of the project's fork. Nothing is drawn; the last call is recorded so the app's state can be observed. While a photo is decorated (displaymode "editphoto") it keeps the photo's decorations and answers through the app's native-to-Java entry points, as the engine does.
package org.cocos2dx.lib;

import com.norrorix.ly.store.a.diy.ControlPSActivity;
import com.norrorix.ly.store.display.Cocos2dxDisplayPSActivity;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Cocos2dxHelper {

	private static String sLastCall;

	/** 装饰照片时图层上的装饰（每个带 img = 照片文件名）和选中的那个；不在装饰照片时为 null */
	private static JSONArray sLabels;
	private static JSONObject sSelected;

	/** 引擎显示要装饰的照片：本地存储的 message 是这张照片已有的装饰 {"datas":[...]} */
	static void startPhotoEdit() {
		sLabels = new JSONArray();
		sSelected = null;
		try {
			JSONArray datas = new JSONObject(Cocos2dxLocalStorage.getItem("message")).getJSONArray("datas");
			for (int i = 0; i < datas.length(); i++) {
				sLabels.put(datas.getJSONObject(i));
			}
		} catch (JSONException | NullPointerException e) {
			// 没有已有的装饰
		}
	}

	/**
	 * 让引擎处理本地存储里 "what" 指定的命令。装饰照片时：widget 加上 chlidLabel 并选中它（和点中一个装饰一样，
	 * 经 ControlPSActivity.GetCocosMessages 告诉底部面板它的种类 types：1 贴图，2 文本框，3 动画）；setcolor、
	 * settext 改选中的装饰；getwidgetmessage 把全部装饰写进 message，交给 Cocos2dxDisplayPSActivity.GetCocosMessage
	 */
	public static void callCocos() {
		String what = Cocos2dxLocalStorage.getItem("what");
		sLastCall = "callCocos(" + what + ")";
		if (sLabels == null || what == null) {
			return;
		}
		try {
			switch (what) {
			case "widget":
				sSelected = new JSONObject(Cocos2dxLocalStorage.getItem("chlidLabel")).put("img", Cocos2dxLocalStorage.getItem("filename"));
				sLabels.put(sSelected);
				Cocos2dxLocalStorage.setItem("types", sSelected.optInt("isgif") == 1 ? "3" : sSelected.optInt("imagetext") == 1 ? "2" : "1");
				Cocos2dxLocalStorage.setItem("message", sSelected.toString());
				ControlPSActivity.GetCocosMessages();
				break;
			case "setcolor":
				if (sSelected != null) {
					sSelected.put("rcolor", Cocos2dxLocalStorage.getItem("colorR")).put("gcolor", Cocos2dxLocalStorage.getItem("colorG"))
							.put("bcolor", Cocos2dxLocalStorage.getItem("colorB"));
				}
				break;
			case "settext":
				if (sSelected != null) {
					sSelected.put("text", Cocos2dxLocalStorage.getItem("text"));
				}
				break;
			case "getwidgetmessage":
				Cocos2dxLocalStorage.setItem("message", new JSONObject().put("datas", sLabels).toString());
				sLabels = null;
				sSelected = null;
				Cocos2dxDisplayPSActivity.getIntance().GetCocosMessage();
				break;
			default:
				break;
			}
		} catch (JSONException e) {
			throw new IllegalStateException("engine could not read " + what, e);
		}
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
