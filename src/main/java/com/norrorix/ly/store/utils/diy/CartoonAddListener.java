/*
 * Handles a tap on an animation thumbnail by looking up that animation's JSON by folder name in
 * DiyCartoonDao and, if the first lookup comes back empty, loading every mlabel folder's data.so
 * into the database and asking once more. The JSON's ext, interval, name and totalimages are
 * copied into a label object, together with the width and height from the supplied map and fixed
 * placement values. The label is saved through FileStorageSD and written into Cocos2dxLocalStorage
 * as "chlidLabel" with "what" set to "widget", and then Cocos2dxHelper.callCocos is called. When
 * the JSON cannot be parsed, a toast is shown instead.
 */
package com.norrorix.ly.store.utils.diy;

import android.app.Activity;
import android.view.View;
import android.widget.Toast;

import com.norrorix.ly.store.bean.diy.CartoonPlayInfo;
import com.norrorix.ly.store.db.DiyCartoonDao;
import com.norrorix.ly.store.utils.file.FileStorageSD;

import java.util.ArrayList;
import java.util.Map;

import org.cocos2dx.lib.Cocos2dxHelper;
import org.cocos2dx.lib.Cocos2dxLocalStorage;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 添加动画组件的点击监听
 *
 */
public class CartoonAddListener implements View.OnClickListener{

    /**
     * Folder name under unit/mlabel; it is both the database key and the first part of mypath.
     */
    String name;

    /**
     * Supplies the "height" and "width" values, which are copied unchanged into the label;
     * CocosAddWidget fills it from the loaded thumbnail, or with 500 by 500 when no bitmap was
     * loaded.
     */
    Map<String,Object> map;

    private Activity activity;

    public CartoonAddListener(String name,Map<String,Object> map,Activity activity){
        this.name = name;
        this.map = map;
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {

        // This first lookup can come back empty if the database has not yet been filled from the
        // SD card.
        String json = DiyCartoonDao.getInstan(activity).getDiyCartoonByName(name);

        CartoonPlayInfo cartoonPlayInfo = new CartoonPlayInfo();

        if(json == "" || json == null){

            // Refills the database from every folder's data.so and then retries once; if the entry
            // is still unusable, getJson below yields null and the toast path runs.
            getJsonFromFile();
            json = DiyCartoonDao.getInstan(activity).getDiyCartoonByName(name);
        }

        // Replaces the object created above, so only the parsed result matters.
        cartoonPlayInfo = getJson(json);

        if(cartoonPlayInfo == null){

            Toast.makeText(activity,"动画信息错误",Toast.LENGTH_LONG).show();
        }else{

            JSONObject object = new JSONObject();
            try {
                object.put("version", 2);
                object.put("type",8);
                // For example, folder "cat" and animation name "run" give "unit/mlabel/cat/run".
                object.put("mypath","unit/mlabel/" + name+"/"+cartoonPlayInfo.name);
                object.put("totalimages", cartoonPlayInfo.totalimages);
                object.put("interval", cartoonPlayInfo.interval);
                object.put("name", cartoonPlayInfo.name);
                object.put("ext", cartoonPlayInfo.ext);
                object.put("scale", 0.5);
                object.put("height",map.get("height"));
                object.put("width",map.get("width"));
                object.put("x",512);
                object.put("y",341);
                object.put("isgif", 1);
                object.put("visible",1);
                object.put("imagetext",2);
                object.put("dytime", 0);
                object.put("myadd", 1);
                object.put("myvisible",1);
                object.put("actime",0);
                object.put("dytime", 0);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            String chlidLabel = object.toString();
            FileStorageSD.saveSDcardFileString("label",chlidLabel );
            // Storage is initialised before the items are set, and callCocos comes last, so both
            // "what" and "chlidLabel" are already stored when the engine is called.
            Cocos2dxLocalStorage.init("jsb.sqlite", "data");
            Cocos2dxLocalStorage.setItem("what", "widget");
            Cocos2dxLocalStorage.setItem("chlidLabel",chlidLabel);
            Cocos2dxHelper.callCocos();
        }
    }

    /**
     * 读取本地文件获取json
     */
    private void getJsonFromFile(){

        ArrayList<String> nameList = null;
        nameList = new ArrayList<String>();

        // Lists the entries under mlabel; each one's data.so content is stored under that name.
        nameList =  DiyHelper.getIntance().getlocialFileName("/mnt/sdcard/9man/ly/unit/mlabel");

        for (int i = 0; i < nameList.size(); i++) {

            String name = nameList.get(i);

            if(name == "")
                continue;

            String filename = "/mnt/sdcard/9man/ly/unit/mlabel/"+name+"/data.so";

            String cartoonmessage = FileStorageSD.readSDcardFile(filename);
            DiyCartoonDao.getInstan(activity).insertDiyCartoon(name,cartoonmessage);
        }
    }

    /**
     * json转对象
     * @param json json
     * @return CartoonPlayInfo 对象
     */
    private CartoonPlayInfo getJson(String json){

        // Returns null only when the string cannot be parsed at all; once parsing succeeds the
        // object exists, so a missing key afterwards leaves a partly filled object rather than
        // null.
        CartoonPlayInfo cartoonPlayInfo = null;
        try {
            JSONObject obj = new JSONObject(json);
            cartoonPlayInfo = new CartoonPlayInfo();
            cartoonPlayInfo.ext = obj.getString("ext");
            cartoonPlayInfo.interval = obj.getString("interval");
            cartoonPlayInfo.name = obj.getString("name");
            cartoonPlayInfo.totalimages = obj.getString("totalimages");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return cartoonPlayInfo;
    }
}
