/*
 * Builds the DIY editor's palettes (text colour swatches with text input, emoticons, animations
 * and text widgets) as 70 dp ImageViews added to layouts supplied by the caller. The data comes
 * from the SD card under /mnt/sdcard/9man/ly/unit: labeldata.so and textlabeldata.so hold
 * ready-made label JSON strings, unitdata.so holds entries parsed into WidgetInfo, and each mlabel
 * subfolder holds one animation's data.so. Tapping a thumbnail writes a label JSON into
 * Cocos2dxLocalStorage as "chlidLabel" and calls Cocos2dxHelper.callCocos, either directly or
 * through EmoticonOnClickImpl, WidgetOnClickImpl or CartoonAddListener. Instances are shared
 * through getIntance, keyed on the static activity, and each "more" button opens
 * WidgetClassifyActivity with a "from" code.
 */
package com.norrorix.ly.store.utils.diy;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.norrorix.ly.store.R;
import com.norrorix.ly.store.a.diy.WidgetClassifyActivity;
import com.norrorix.ly.store.bean.diy.CartoonPlayInfo;
import com.norrorix.ly.store.bean.diy.WidgetInfo;
import com.norrorix.ly.store.db.DiyCartoonDao;
import com.norrorix.ly.store.utils.cache.ImageLoadUtil;
import com.norrorix.ly.store.utils.file.FileStorageSD;
import com.norrorix.ly.store.utils.file.FileUtil;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.download.ImageDownloader;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.cocos2dx.lib.Cocos2dxHelper;
import org.cocos2dx.lib.Cocos2dxLocalStorage;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 组件添加操作
 *
 */
public class CocosAddWidget extends Activity {

    /**
     * Static, so every caller shares the Activity of the current instance; getIntance makes a new
     * instance when called from another Activity.
     */
    private static Activity activity;

    /**
     * Cached instance returned by getIntance; it is replaced whenever a different Activity asks
     * for one.
     */
    public static CocosAddWidget intance = null;

    /**
     * Passed to the emoticon "more" button, and it is the only type for which SimpleImageLoadeImpl
     * attaches a click listener.
     */
    private final int CARTOON = 1;

    /**
     * Built once per instance in the constructor and passed to every displayImage call in
     * addCartoon.
     */
    DisplayImageOptions options;

    /**
     * 构造函数
     * @param context
     */
    public CocosAddWidget(Activity context){

        // Writes the static field, so any earlier instance still held elsewhere now uses this
        // Activity too.
        this.activity = context;

        options = ImageLoadUtil.getIntance().initImgOptinos(R.drawable.bg_image_default,true,false,true,
                ImageScaleType.NONE, 0);

    }

    /**
     * 获取单例
     * @param context
     * @return
     */
    public  static CocosAddWidget getIntance(Activity context){

        // Compares by reference: the same Activity gets the cached instance back, while any other
        // Activity gets a new one.
        if(intance == null || activity != context)
            intance = new CocosAddWidget(context);
        return intance;
    }

    /**
     * 颜色选择初始化布局操作
     */
    public void addTextColor(LinearLayout textcolorsetLayout,RelativeLayout settextLayout,String text,Handler handler){

        DisplayMetrics dm = activity.getResources().getDisplayMetrics();

        LinearLayout color_palette_layout = (LinearLayout)textcolorsetLayout.findViewById(R.id.color_palette_layout);
        View color_choosed_view = textcolorsetLayout.findViewById(R.id.color_choosed_view);

        String[] colorList = activity.getResources().getStringArray(R.array.color_table);

        for (int i = 0; i <colorList.length ; i++) {

            String mycolor = colorList[i];

            RelativeLayout rel = new RelativeLayout(activity);
            rel.setId(i+200);
            rel.setGravity(Gravity.CENTER_VERTICAL);
            // Each swatch is 4/5 of the screen width divided by 24, using integer division; for
            // example, 1080 px gives 1080*4/5/24 = 36 px.
            RelativeLayout.LayoutParams fbtnLps = new RelativeLayout.LayoutParams(dm.widthPixels*4/5/24, RelativeLayout.LayoutParams.MATCH_PARENT);
            rel.setLayoutParams(fbtnLps);
            rel.setBackgroundColor(Color.parseColor(mycolor));
            color_palette_layout.addView(rel);

            // TextColorListener receives both the swatch's colour string and the preview view.
            rel.setOnTouchListener(new TextColorListener(mycolor,color_choosed_view));
        }

        // The preview starts on the first colour in the table.
        color_choosed_view.setBackgroundColor(Color.parseColor(colorList[0]));

        EditText et = (EditText)settextLayout.findViewById(R.id.edittext);
        et.getLayoutParams().width = dm.widthPixels*3/4;
        // Existing text is prefilled only when it is non-null and non-empty.
        if(text != null && !(text.equals("")))
            et.setText(text);

        Button btn = (Button)settextLayout.findViewById(R.id.complish_button);
        // The completion button hands the EditText, the activity and the caller's handler to
        // InputTextListener.
        btn.setOnClickListener(new InputTextListener(et,activity,handler));
    }

    /**
     * 添加emotion组件
     */
    public void addEmoticon(LinearLayout emoiconLayout){

        ArrayList<WidgetInfo> list = new ArrayList<WidgetInfo>();
        // Entries from unitdata.so; only those with type 1 are shown in this palette.
        list = readLocialData();

        DisplayMetrics dm = activity.getResources().getDisplayMetrics();

        Button moreButton = (Button)emoiconLayout.findViewById(R.id.emotion_more_button);
        moreButton.setOnClickListener(new CartoonMoreListener(CARTOON));

        ArrayList<String> mList = new ArrayList<>();

        // Expected to hold {"datas":[...]}, where each element is itself a label JSON string that
        // is parsed again below.
        String data = FileStorageSD.readSDcardFile("/mnt/sdcard/9man/ly/unit/labeldata.so");

        if(data != ""){
            try {
                JSONObject jsb = new JSONObject(data);
                JSONArray mArray = jsb.getJSONArray("datas");

                // If parsing throws partway through, mList keeps the strings read so far, and
                // those are still shown.
                for (int i = 0; i < mArray.length(); i++) {
                    mList.add(mArray.getString(i));
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }

            // Walks the list in reverse, so the last string in "datas" is added to the layout
            // first.
            for(int i = mList.size()-1;i >= 0;i--){

                String json = mList.get(i);

                try {
                    JSONObject jsb = new JSONObject(json);
                    // mypath is relative to /mnt/sdcard/9man/ly/; the bitmap is taken from the
                    // "picmap" key of the returned map.
                    Map<String, Object> map = DiyHelper.getIntance().getDiskBitmapSingle("/mnt/sdcard/9man/ly/"+jsb.getString("mypath"));
                    Bitmap bitmap = (Bitmap)map.get("picmap");

                    // These flags are forced on each stored label before it is sent; addWidget
                    // sets myvisible to 0 instead.
                    jsb.put("myadd", 1);
                    jsb.put("myvisible",1);
                    jsb.put("visible",1);
                    jsb.put("actime",0);
                    jsb.put("dytime",0);
                    // Final, so the click listener captures the label exactly as it was built
                    // here.
                    final String newjson = jsb.toString();

                    ImageView widget = new ImageView(activity);
                    widget.setImageBitmap(bitmap);
                    // A 70 dp square; at density 2.0 that is 140 px, with a 10 px right margin and
                    // 16 px right and 10 px bottom padding.
                    RelativeLayout.LayoutParams fbtnLps = new RelativeLayout.LayoutParams((int)(70*dm.density),(int)(70*dm.density));
                    fbtnLps.rightMargin = (int)(5*dm.density);
                    widget.setLayoutParams(fbtnLps);
                    widget.setPadding(0, 0, (int)(8*dm.density), (int)(5*dm.density));
                    emoiconLayout.addView(widget);
                    widget.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Sends the stored label directly, without the file save or the
                            // storage close done in EmoticonOnClickImpl.
                            Cocos2dxLocalStorage.init("jsb.sqlite", "data");
                            Cocos2dxLocalStorage.setItem("what", "widget");
                            Cocos2dxLocalStorage.setItem("chlidLabel", newjson);
                            Cocos2dxHelper.callCocos();
                        }
                    });

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }

        // Counts down from list.size() and skips 0, so list.get(i-1) visits indices from the last
        // down to 0, adding entries in reverse order.
        for(int i = list.size();i >= 0;i--){

            if(i > 0){

                WidgetInfo cartoonInfo = new WidgetInfo();
                cartoonInfo = list.get(i-1);

                if(cartoonInfo.type == 1){

                    Map<String, Object> map = DiyHelper.getIntance().getDiskBitmapSingle("/mnt/sdcard/9man/ly/"+cartoonInfo.path);
                    Bitmap bitmap = (Bitmap)map.get("picmap");

                    ImageView widget = new ImageView(activity);
                    // Ids start at 101 for the first entry.
                    widget.setId(i+100);
                    widget.setImageDrawable(activity.getResources().getDrawable(R.drawable.ic_flower_btn_normal));
                    widget.setImageBitmap(bitmap);

                    RelativeLayout.LayoutParams fbtnLps = new RelativeLayout.LayoutParams((int)(70*dm.density),(int)(70*dm.density));
                    fbtnLps.rightMargin = (int)(5*dm.density);

                    widget.setLayoutParams(fbtnLps);
                    widget.setPadding(0, 0, (int)(8*dm.density), (int)(5*dm.density));

                    emoiconLayout.addView(widget);

                    // EmoticonOnClickImpl builds the label from this entry's path, offsets and
                    // text size.
                    widget.setOnClickListener(new EmoticonOnClickImpl(cartoonInfo));
                }
            }
        }
    }

    /**
     * 添加动画组件
     */
    public void addCartoon(LinearLayout cartoonLayout,int isFirst){

        DisplayMetrics dm = activity.getResources().getDisplayMetrics();

        ArrayList<String> foldername = new ArrayList<String>();
        // Subfolder names under mlabel; a thumbnail is added only for folders that contain a
        // data.so.
        foldername = DiyHelper.getIntance().getlocialDir("/mnt/sdcard/9man/ly/unit/mlabel/");

        // Clears the loader's memory cache so displayImage below decodes each thumbnail again
        // instead of reusing cached bitmaps.
        ImageLoader.getInstance().clearMemoryCache();

        Button moreButton = (Button)cartoonLayout.findViewById(R.id.cartoon_more_button);
        moreButton.setOnClickListener(new CartoonMoreListener(3));

        int valid = 0;

        for (int i = 0; i <= foldername.size(); i++) {

            String name;

            if(i < foldername.size()){

                name = foldername.get(i);
            }else{

                continue;
            }

            int isExit = 1;

            if(!(FileUtil.getIntance().isLocal("/mnt/sdcard/9man/ly/unit/mlabel/"+name+"/data.so")))
                isExit = 0;

            if(isExit == 0)
                continue;

            // The JSON is read from the folder's file first; the database is consulted only when
            // that read comes back empty.
            String json = FileStorageSD.readSDcardFile("/mnt/sdcard/9man/ly/unit/mlabel/"+name+"/data.so");

            CartoonPlayInfo cartoonPlayInfo = new CartoonPlayInfo();

            if(json == "" || json == null){

                getJsonFromFile();
                json = DiyCartoonDao.getInstan(activity).getDiyCartoonByName(name);
            }

            cartoonPlayInfo = getJson(json);

            if(cartoonPlayInfo == null){

                Toast.makeText(activity,"动画信息错误",Toast.LENGTH_LONG).show();
                // A single unparseable entry shows the toast and stops the whole method, so later
                // folders get no thumbnail.
                return;
            }else{

                ImageView widget = new ImageView(activity);
                RelativeLayout.LayoutParams fbtnLps = new RelativeLayout.LayoutParams((int)(70*dm.density),(int)(70*dm.density));
                fbtnLps.rightMargin = (int)(5*dm.density);
                widget.setLayoutParams(fbtnLps);
                widget.setPadding(0, 0, (int)(8*dm.density), (int)(5*dm.density));

                cartoonLayout.addView(widget);

                valid++;

                // The image path joins the animation name and ext with no separator between them;
                // the click handler is attached only once loading completes, through
                // SimpleImageLoadeImpl.
                ImageLoader.getInstance().displayImage(ImageDownloader.Scheme.FILE.wrap("/mnt/sdcard/9man/ly/unit/mlabel/"+name+"/"+cartoonPlayInfo.name+cartoonPlayInfo.ext),
                        widget, options, new SimpleImageLoadeImpl(name,CARTOON));
            }
        }
    }

    /**
     * 添加文字组件
     */
    public void addWidget(LinearLayout widgetLayout){

        ArrayList<WidgetInfo> list = new ArrayList<WidgetInfo>();
        // Entries from unitdata.so; only those with type 2 are shown here.
        list = readLocialData();

        DisplayMetrics dm = activity.getResources().getDisplayMetrics();

        Button moreButton = (Button)widgetLayout.findViewById(R.id.widget_more_button);
        moreButton.setOnClickListener(new CartoonMoreListener(2));

        ArrayList<String> mList = new ArrayList<>();

        // Same {"datas":[...]} layout as labeldata.so, read from the text label file.
        String data = FileStorageSD.readSDcardFile("/mnt/sdcard/9man/ly/unit/textlabeldata.so");

        if(data != ""){
            try {
                JSONObject jsb = new JSONObject(data);
                JSONArray mArray = jsb.getJSONArray("datas");

                for (int i = 0; i < mArray.length(); i++) {
                    mList.add(mArray.getString(i));
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }

            for(int i = mList.size()-1;i >= 0;i--){

                String json = mList.get(i);

                try {
                    JSONObject jsb = new JSONObject(json);
                    Map<String, Object> map = DiyHelper.getIntance().getDiskBitmapSingle("/mnt/sdcard/9man/ly/"+jsb.getString("mypath"));

                    jsb.put("myadd", 1);
                    jsb.put("visible",1);
                    // Text labels are sent with myvisible 0, whereas emoticon labels use 1.
                    jsb.put("myvisible",0);
                    jsb.put("actime",0);
                    jsb.put("dytime",0);
                    final String newjson = jsb.toString();

                    Bitmap bitmap = (Bitmap)map.get("picmap");

                    ImageView widget = new ImageView(activity);
                    widget.setImageBitmap(bitmap);
                    RelativeLayout.LayoutParams fbtnLps = new RelativeLayout.LayoutParams((int)(70*dm.density),(int)(70*dm.density));
                    fbtnLps.rightMargin = (int)(5*dm.density);

                    widget.setLayoutParams(fbtnLps);
                    widget.setPadding(0, 0, (int)(8*dm.density), (int)(5*dm.density));
                    widgetLayout.addView(widget);

                    widget.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Cocos2dxLocalStorage.init("jsb.sqlite", "data");
                            Cocos2dxLocalStorage.setItem("what", "widget");
                            Cocos2dxLocalStorage.setItem("chlidLabel", newjson);
                            Cocos2dxHelper.callCocos();
                        }
                    });
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }

        // Same reverse walk as in addEmoticon, with index 0 skipped so that get(i-1) stays in
        // range.
        for(int i = list.size();i >= 0;i--){

            if(i > 0){

                WidgetInfo cartoonInfo = new WidgetInfo();
                cartoonInfo = list.get(i-1);

                if(cartoonInfo.type == 2){

                    Map<String, Object> map = DiyHelper.getIntance().getDiskBitmapSingle("/mnt/sdcard/9man/ly/"+cartoonInfo.path);
                    Bitmap bitmap = (Bitmap)map.get("picmap");

                    ImageView widget = new ImageView(activity);
                    widget.setImageBitmap(bitmap);

                    RelativeLayout.LayoutParams fbtnLps = new RelativeLayout.LayoutParams((int)(70*dm.density),(int)(70*dm.density));
                    fbtnLps.rightMargin = (int)(5*dm.density);

                    widget.setLayoutParams(fbtnLps);
                    widget.setPadding(0, 0, (int)(8*dm.density), (int)(5*dm.density));

                    widgetLayout.addView(widget);

                    // WidgetOnClickImpl receives this entry to build its label.
                    widget.setOnClickListener(new WidgetOnClickImpl(cartoonInfo));
                }
            }
        }
    }

    /**
     * Parses unitdata.so's "datas" array into WidgetInfo objects; every entry needs all six keys,
     * and the first missing key or parse error stops reading and returns the entries gathered so
     * far (an empty list if the file itself does not parse).
     */
    private ArrayList<WidgetInfo> readLocialData(){

        ArrayList<WidgetInfo> cartoonList = new ArrayList<WidgetInfo>();

        WidgetInfo cartoonInfo = null;

        String data = FileUtil.getIntance().readFile(new File("/mnt/sdcard/9man/ly//unit/unitdata.so"));

        try {

            JSONObject jsb = new JSONObject(data);

            JSONArray objArray = jsb.getJSONArray("datas");

            for(int i = 0;i < objArray.length();i++){

                // jsb is reused to hold each array element in turn.
                jsb = objArray.getJSONObject(i);

                cartoonInfo = new WidgetInfo();

                cartoonInfo.offsetx = jsb.getInt("offsetx");
                cartoonInfo.offsety = jsb.getInt("offsety");
                cartoonInfo.textheight = jsb.getInt("textheight");
                cartoonInfo.textwidth = jsb.getInt("textwidth");
                cartoonInfo.type = jsb.getInt("type");
                cartoonInfo.path = jsb.getString("mypath");

                cartoonList.add(cartoonInfo);
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }

        return cartoonList;
    }

    /**
     * 读取本地文件获取json
     */
    private void getJsonFromFile(){

        ArrayList<String> nameList = null;
        nameList = new ArrayList<String>();

        // Every name listed under mlabel has its data.so content inserted into DiyCartoonDao under
        // that name.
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

        // Returns null only if the string fails to parse; a missing key after that leaves a partly
        // filled object.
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


    /***
     *
     * 更多组件按钮事件添加类
     */
    class CartoonMoreListener implements View.OnClickListener{

        /**
         * Codes 1 to 4 are each forwarded unchanged as the "from" extra; any other value makes the
         * click do nothing.
         */
        private int from = 0;

        public CartoonMoreListener(int from){
            this.from = from;
        }

        @Override
        public void onClick(View view) {

            if(from == 3){

                Intent intent = new Intent(activity,WidgetClassifyActivity.class);
                intent.putExtra("from",3);
                activity.startActivity(intent);

            }else if(from == 2){

                Intent intent = new Intent(activity,WidgetClassifyActivity.class);
                intent.putExtra("from",2);
                activity.startActivity(intent);

            }else if(from == CARTOON){

                Intent intent = new Intent(activity,WidgetClassifyActivity.class);
                intent.putExtra("from",1);
                activity.startActivity(intent);
            }else if(from == 4){
                Intent intent = new Intent(activity,WidgetClassifyActivity.class);
                intent.putExtra("from",4);
                activity.startActivity(intent);
            }
        }
    }

    /***
     * 动画滑动条取消事件添加类
     */
    class RangebarCancelListener implements View.OnClickListener{

        private LinearLayout actionlist;
        private LinearLayout rangebarlayout;

        public RangebarCancelListener(LinearLayout actionlist,LinearLayout rangebarlayout){
            this.actionlist = actionlist;
            this.rangebarlayout = rangebarlayout;
        }

        @Override
        public void onClick(View v) {

            // Swaps the two panels: the action list is shown and the range bar is hidden.
            actionlist.setVisibility(View.VISIBLE);
            rangebarlayout.setVisibility(View.GONE);
        }
    }

    /***
     * 图片显示监听类
     */
    class SimpleImageLoadeImpl extends SimpleImageLoadingListener{

        private String picname;

        /**
         * Each instance has its own map, so the CartoonAddListener it creates sees this
         * thumbnail's size only.
         */
        private Map<String,Object> picSize = new HashMap<>();

        private int type;

        public  SimpleImageLoadeImpl(String picname,int type){
            this.picname = picname;
            this.type = type;
        }

        @Override
        public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
            super.onLoadingComplete(imageUri, view, loadedImage);

            // A null bitmap falls back to 500 by 500.
            if(loadedImage == null){
                picSize.put("height",500);
                picSize.put("width",500);
            }else{

                picSize.put("height",loadedImage.getHeight());
                picSize.put("width",loadedImage.getWidth());
            }

            // Only CARTOON loads attach a listener, so a thumbnail cannot be tapped until its
            // image has finished loading.
            if(type == CARTOON){

                view.setOnClickListener(new CartoonAddListener(picname,picSize,activity));
            }
        }
    }
}
