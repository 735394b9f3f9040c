/*
 * On a tap, builds a label JSON from a WidgetInfo's path, text size and offsets plus fixed values,
 * and saves it through FileStorageSD under "label". It then stores the label in
 * Cocos2dxLocalStorage as "chlidLabel" with "what" set to "widget", calls
 * Cocos2dxHelper.callCocos, and then calls Cocos2dxLocalStorage.destory.
 */
package com.norrorix.ly.store.utils.diy;

import android.view.View;

import com.norrorix.ly.store.bean.diy.WidgetInfo;
import com.norrorix.ly.store.utils.file.FileStorageSD;

import org.cocos2dx.lib.Cocos2dxHelper;
import org.cocos2dx.lib.Cocos2dxLocalStorage;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 表情组件点击监听事件
 *
 */
public class EmoticonOnClickImpl implements View.OnClickListener {

    /**
     * A unitdata.so entry of type 1, supplied by addEmoticon.
     */
    private WidgetInfo cartoonInfo;

    public EmoticonOnClickImpl(WidgetInfo cartoonInfo){
        this.cartoonInfo = cartoonInfo;
    }

    @Override
    public void onClick(View v) {

            JSONObject object = new JSONObject();
            try {
                object.put("version", 2);
                // The same relative path that was used to load the thumbnail.
                object.put("mypath",cartoonInfo.path);
                object.put("imagetext",2);
                object.put("twidth",cartoonInfo.textwidth);
                object.put("theight",cartoonInfo.textheight);
                // A fixed 500 by 500, whereas CartoonAddListener uses the loaded bitmap's size.
                object.put("width",500);
                object.put("height",500);
                object.put("type",8);
                object.put("scale", 0.89);
                object.put("iscanreplace",0);
                object.put("x",512);
                object.put("y",341);
                object.put("offsetx",cartoonInfo.offsetx);
                object.put("offsety",cartoonInfo.offsety);
                object.put("visible",1);
                object.put("myadd", 1);
                object.put("myvisible",1);
                object.put("actime",0);
                object.put("dytime",0);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            String chlidLabel = object.toString();
            FileStorageSD.saveSDcardFileString("label",chlidLabel);
            Cocos2dxLocalStorage.init("jsb.sqlite", "data");
            Cocos2dxLocalStorage.setItem("what", "widget");
            Cocos2dxLocalStorage.setItem("chlidLabel",chlidLabel);
            Cocos2dxHelper.callCocos();
            // Closes local storage after the engine call; the next click calls init again before
            // writing.
            Cocos2dxLocalStorage.destory();

    }
}
