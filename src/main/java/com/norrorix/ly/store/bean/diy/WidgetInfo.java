/*
 * Plain holder of public fields where every int starts at 0 and every String at the empty string,
 * so a fresh instance has no null field.
 */
package com.norrorix.ly.store.bean.diy;

public class WidgetInfo {

    public int offsetx = 0;

    public int offsety = 0;

    public int id = 0;

    public int price = 0;

    public int stype = 0;

    public int textheight = 0;

    public int type = 0;

    public int textwidth = 0;

    public String addtime = "";

    public String faceimage = "";

    public String path = "";

    public String preurl = "";

    public String imgpath = "";

    public String zippath = "";
}
