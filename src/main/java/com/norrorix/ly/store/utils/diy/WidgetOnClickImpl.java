/*
 * On click, builds a JSON description of a widget label from the WidgetInfo path, text width and
 * height, and offsets, together with fixed values for size, position, scale and timing. It saves
 * that JSON through FileStorageSD under "label". It then hands the same string to the Cocos2d-x
 * layer by writing a "widget" command and the JSON into Cocos2dxLocalStorage and calling
 * Cocos2dxHelper.callCocos.
 */
package com.norrorix.ly.store.utils.diy;

import android.view.View;

import com.norrorix.ly.store.bean.diy.WidgetInfo;
import com.norrorix.ly.store.utils.file.FileStorageSD;

import org.cocos2dx.lib.Cocos2dxHelper;
import org.cocos2dx.lib.Cocos2dxLocalStorage;
import org.json.JSONException;
import org.json.JSONObject;

public class WidgetOnClickImpl implements View.OnClickListener {
	
	private WidgetInfo cartoonInfo;
	
	public WidgetOnClickImpl(WidgetInfo cartoonInfo){
		this.cartoonInfo=cartoonInfo;
	}
	
	@Override
	public void onClick(View v) {
		
		JSONObject object = new JSONObject();
		// If a put throws, the fields added before it stay in the object, and that partial JSON is
		// still saved and sent below.
		try {

			object.put("version", 2);

			object.put("mypath", cartoonInfo.path);

			object.put("imagetext", 1);
			object.put("twidth", cartoonInfo.textwidth);
			object.put("theight", cartoonInfo.textheight);

			object.put("width", 500);
			object.put("height", 500);
			object.put("type", 8);
			object.put("scale", 0.89);
			object.put("iscanreplace", 0);
			object.put("x", 512);
			object.put("y", 341);
			object.put("offsetx", cartoonInfo.offsetx);
			object.put("offsety", cartoonInfo.offsety);
			object.put("visible",1);
			object.put("text", "");

			object.put("gcolor", "");
			object.put("rcolor", "");
			object.put("bcolor", "");

			object.put("myadd", 1);
			object.put("myvisible", 1);

			object.put("actime", 0);
			object.put("dytime", 0);

		} catch (JSONException e) {
			e.printStackTrace();
		}
		// The same string is written both to the file and to the "chlidLabel" storage item, so
		// both receive identical content.
		String chlidLabel = object.toString();
		FileStorageSD.saveSDcardFileString("label", chlidLabel);

		Cocos2dxLocalStorage.init("jsb.sqlite", "data");
		Cocos2dxLocalStorage.setItem("what", "widget");
		Cocos2dxLocalStorage.setItem("chlidLabel", chlidLabel);
		Cocos2dxHelper.callCocos();
		
	}

}
