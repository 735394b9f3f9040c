/*
 * Hosts a Cocos2d-x editing scene for a photo. onCreate passes the intent's photopath, filename,
 * message and yphotopath extras to Cocos2dxDisplayUtil and creates the GL view; init then puts
 * that view full size in the layout and attaches ControlPSActivity. The close button signals the
 * engine through Cocos local storage. GetCocosMessage reads the resulting filename and message
 * back from storage and posts them to the handler, which updates the DIY JSON and closes.
 * onRestart uses the "DiyBackFrom" preference to finish a cartoon, widget or emotion step, then
 * resets it.
 */
package com.norrorix.ly.store.display;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.RelativeLayout;

import com.norrorix.ly.store.R;
import com.norrorix.ly.store.a.diy.ControlPSActivity;
import com.norrorix.ly.store.bean.ImageInfo;
import com.norrorix.ly.store.utils.SharedPreferenceUtil;
import com.norrorix.ly.store.utils.display.Cocos2dxDisplayUtil;
import com.norrorix.ly.store.utils.json.JsonDataUtil;
import com.umeng.analytics.MobclickAgent;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.cocos2dx.lib.Cocos2dxHelper;
import org.cocos2dx.lib.Cocos2dxLocalStorage;
import org.cocos2dx.lib.Cocos2dxRenderer;
import org.cocos2dx.lib.Cocos2dxVideoHelper;
import org.cocos2dx.lib.ResizeLayout;

public class Cocos2dxDisplayPSActivity extends Cocos2dxActivity {

    ResizeLayout mDisplay_View;
    RelativeLayout closeButton;
    RelativeLayout backButton;
    /**
     * Set in getIntentData, so getIntance returns null until onCreate has run.
     */
    public static Cocos2dxDisplayPSActivity mIntance;
    /**
     * Read from the "mChapterType" preference, default 0.
     */
    private int hvflag;
    private DisplayMetrics dm;
    private Cocos2dxVideoHelper mVideoHelper;

    public static Cocos2dxDisplayPSActivity getIntance() {
        return mIntance;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_cocos2dx_picture_ps);
        setKeepScreenOn(true);
        getIntentData();

        init();
    }

    private void getIntentData() {
        mIntance = Cocos2dxDisplayPSActivity.this;
        Cocos2dxDisplayUtil.getIntance().setEditPhotoParams(getIntent().getStringExtra("photopath"), getIntent().getStringExtra("filename"),
                getIntent().getStringExtra("message"), getIntent().getStringExtra("yphotopath"));
        // The GL view must exist before init, which sizes it and adds it to the layout.
        mGLSurfaceView = onCreateView();

        hvflag = SharedPreferenceUtil.getIntance().getIntegerData(Cocos2dxDisplayPSActivity.this, "mChapterType", 0);
        // dm must be set before init, which passes it to ControlPSActivity.
        dm = getResources().getDisplayMetrics();
    }

    public void init() {
        mDisplay_View = (ResizeLayout) findViewById(R.id.display_view);

        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) mDisplay_View.getLayoutParams();
        // Unlike the full-screen display, no design-size scaling is done: both the container and
        // the GL view fill the parent.
        params.width = RelativeLayout.LayoutParams.MATCH_PARENT;
        params.height = RelativeLayout.LayoutParams.MATCH_PARENT;
        params.addRule(RelativeLayout.CENTER_IN_PARENT);
        mDisplay_View.setLayoutParams(params);
        RelativeLayout.LayoutParams glParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        glParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        mGLSurfaceView.setLayoutParams(glParams);
        mDisplay_View.addView(mGLSurfaceView);
        // Creates the video helper once per activity instance.
        if (mVideoHelper == null) {
            mVideoHelper = new Cocos2dxVideoHelper(this, mDisplay_View);
        }
        closeButton = (RelativeLayout) this.findViewById(R.id.close_view);
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Writing what=getwidgetmessage and then calling into Cocos is how this button
                // signals the engine; the results come back through GetCocosMessage.
                Cocos2dxLocalStorage.init("jsb.sqlite", "data");
                Cocos2dxLocalStorage.setItem("what", "getwidgetmessage");
                Cocos2dxHelper.callCocos();
            }
        });
        backButton = (RelativeLayout) this.findViewById(R.id.back_view);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                closeDisplay();
            }
        });
        // Called with the display view, this activity and the screen metrics; onRestart looks it
        // up again with the same arguments.
        ControlPSActivity.getIntance(mDisplay_View, Cocos2dxDisplayPSActivity.this, dm);
        if (isAndroidEmulator()) {
            // On emulators it requests 8-bit RGBA with a 16-bit depth buffer and no stencil
            // buffer.
            mGLSurfaceView.setEGLConfigChooser(8, 8, 8, 8, 16, 0);
        }

        // The renderer is set last because a GLSurfaceView accepts a config chooser only before
        // its renderer is set.
        mGLSurfaceView.setCocos2dxRenderer(new Cocos2dxRenderer());
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Forwards the lifecycle events to the analytics SDK.
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onRestart() {
        super.onRestart();

        // Value 3 finishes a cartoon, 2 a widget and 1 an emotion step; 0 or any other value does
        // nothing.
        int DiyBackFrom = SharedPreferenceUtil.getIntance().getIntegerData(Cocos2dxDisplayPSActivity.this, "DiyBackFrom", 0);
        if (DiyBackFrom == 3) {
            ControlPSActivity.getIntance(mDisplay_View, Cocos2dxDisplayPSActivity.this, dm).flishCartoon();
        } else if (DiyBackFrom == 2) {
            ControlPSActivity.getIntance(mDisplay_View, Cocos2dxDisplayPSActivity.this, dm).flishWidget();
        } else if (DiyBackFrom == 1) {
            ControlPSActivity.getIntance(mDisplay_View, Cocos2dxDisplayPSActivity.this, dm).flishEmotion();
        }
        // Reset to 0 so that a later restart without a new value repeats no step.
        SharedPreferenceUtil.getIntance().insertIntegerData(Cocos2dxDisplayPSActivity.this, "DiyBackFrom", 0);
    }

    public void GetCocosMessage() {
        System.out.println("Cocos2dxDisplayPSActivity.GetCocosMessage() 第二层");
        Message msg = new Message();
        ImageInfo imageInfo = new ImageInfo();
        // Reads the filename and group name that the engine side left in local storage, under the
        // same db and table names the close button uses.
        Cocos2dxLocalStorage.init("jsb.sqlite", "data");
        imageInfo.mFileName = Cocos2dxLocalStorage.getItem("filename");
        imageInfo.mGroupName = Cocos2dxLocalStorage.getItem("message");
        msg.what = 1000;
        msg.obj = imageInfo;
        // The handler is created with the activity, so the JSON update and closeDisplay run on its
        // looper whatever thread calls this method.
        handler.sendMessage(msg);

    }

    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1000:
                    ImageInfo imageInfo = (ImageInfo) msg.obj;
                    System.out.println("Cocos2dxDisplayPSActivity.GetCocosMessage()" + imageInfo.mGroupName);
                    // Writes the edited filename into the DIY JSON for this group, then closes the
                    // display.
                    JsonDataUtil.getIntance().jsonUpdateDiyAfterEdit(Cocos2dxDisplayPSActivity.this, imageInfo.mGroupName, imageInfo.mFileName);
                    closeDisplay();
                    break;
                default:
                    break;
            }
        }
    };


}
