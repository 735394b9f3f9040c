/*
 * Runs a Cocos2d-x GL surface inside a centred 180×120dp area while a chapter's animation files
 * are handled. onCreate reads the ChapterInfo extra and starts CheckVersionThread with it. It then
 * sizes the display view and starts UploadComplete, which polls Cocos local storage. The polling
 * thread and the back key share mExit and mWhichClose: setting mExit ends the loop, and
 * mWhichClose decides which result and preference value are written before closeDisplay runs.
 */
package com.norrorix.ly.store.dialog.user;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.norrorix.ly.store.R;
import com.norrorix.ly.store.bean.ChapterInfo;
import com.norrorix.ly.store.utils.SharedPreferenceUtil;
import com.norrorix.ly.store.utils.Util;
import com.norrorix.ly.store.utils.display.Cocos2dxDisplayUtil;
import com.norrorix.ly.store.utils.thread.display.CheckVersionThread;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.cocos2dx.lib.Cocos2dxLocalStorage;
import org.cocos2dx.lib.Cocos2dxRenderer;
import org.cocos2dx.lib.Cocos2dxVideoHelper;
import org.cocos2dx.lib.ResizeLayout;

/**
 * 编辑章节 上传动画
 *
 */
public class EditChapterUploadDialog extends Cocos2dxActivity {

    private int mWidth;//(显示区域的宽度)
    private int mHight;//(显示区域的高度)
    private Cocos2dxVideoHelper mVideoHelper;
    private ResizeLayout mDisPlay_View;
    private ChapterInfo mChapterInfo;//章节的一些基本信息
    private UploadComplete mThread;//用于监听动画文件下载是否完毕
    /**
     * volatile so the polling thread sees the write made by onKeyDown on the UI thread.
     */
    private volatile boolean mExit = false;
    private int mWhichClose = 1;//哪一种状态关闭的自身界面（1：上传完毕 2：返回键退出）


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_editchapter_upload);
        getIntentData();
        createDisplayEvent();
    }

    private void getIntentData() {
        // Expects a serializable ChapterInfo under the "chapterInfo" extra. It is used for display
        // setup and is returned in the result.
        mChapterInfo = (ChapterInfo) getIntent().getSerializableExtra("chapterInfo");
        new CheckVersionThread(this, mChapterInfo, 1).start();
        setFinishOnTouchOutside(false);//设置点击dialog外不关闭对话框
    }

    private void createDisplayEvent() {
        setKeepScreenOn(true);//保持屏幕打开状态
        Cocos2dxDisplayUtil.getIntance().setEditDisplayParams(mChapterInfo);
        mWidth = Util.dip2px(this, 180.0F);
        mHight = Util.dip2px(this, 120.0F);
        mDisPlay_View = (ResizeLayout) findViewById(R.id.display_view);
        RelativeLayout.LayoutParams paramsDisPlay = new RelativeLayout.LayoutParams(mWidth, mHight);
        LinearLayout.LayoutParams paramsSurface = new LinearLayout.LayoutParams(mWidth, mHight);
        // mGLSurfaceView comes from Cocos2dxActivity. It is given the same 180×120dp size as its
        // container before it is added to that container.
        mGLSurfaceView.setLayoutParams(paramsSurface);
        // -1 is the value of RelativeLayout.TRUE, so the display area is centred in its parent.
        paramsDisPlay.addRule(RelativeLayout.CENTER_IN_PARENT, -1);
        mDisPlay_View.setLayoutParams(paramsDisPlay);
        mDisPlay_View.addView(mGLSurfaceView);
        if (mVideoHelper == null) {
            mVideoHelper = new Cocos2dxVideoHelper(this, mDisPlay_View);
        }
        mGLSurfaceView.setCocos2dxRenderer(new Cocos2dxRenderer());
        mGLSurfaceView.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Asks the grandparent view not to intercept this gesture. Returning false lets
                // the surface still handle the touch itself.
                v.getParent().getParent().requestDisallowInterceptTouchEvent(true);
                return false;
            }
        });
        isUploadComplete();
    }

    private void isUploadComplete() {
        mThread = new UploadComplete();
        mThread.start();
    }

    class UploadComplete extends Thread {
        @Override
        public void run() {
            super.run();
            try {
                // Polls the Cocos local storage once per second until downloadfilesfinished equals
                // "1" or the back key sets mExit. A missing key is treated as not finished yet.
                Cocos2dxLocalStorage.init("jsb.sqlite", "data");
                while (!mExit) {
                    if ("1".equals(Cocos2dxLocalStorage.getItem("downloadfilesfinished"))) {
                        mExit = true;
                    }
                    // The sleep also runs on the pass that sees the finished flag, so the result
                    // is written about a second after the file download finishes.
                    Thread.sleep(1 * 1000);
                }
                Intent intent = new Intent();
                // Both branches call setResult with code 0. Only the finished path attaches the
                // chapter info, and the "ActivityResult" preference (0 or 1) is what tells the two
                // outcomes apart.
                if (mWhichClose == 1) {
                    intent.putExtra("chapterInfo", mChapterInfo);
                    setResult(0, intent);
                    SharedPreferenceUtil.getIntance().insertIntegerData(EditChapterUploadDialog.this, "ActivityResult", 0);
                } else {
                    setResult(0, intent);
                    SharedPreferenceUtil.getIntance().insertIntegerData(EditChapterUploadDialog.this, "ActivityResult", 1);//用来决定 是上传还是返回键退出对话框
                }
                closeDisplay();
            } catch (InterruptedException e) {
                Log.i("EditChapterUploadDialog  exception", e.toString());
            }
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean ret = true;
        if(keyCode == KeyEvent.KEYCODE_BACK) {// 监控/拦截/屏蔽返回键
            // mWhichClose is written before the volatile mExit, so a polling thread that reads
            // mExit as true also sees the value 2.
            mWhichClose = 2;
            mExit = true;
            if (mThread.isAlive()) {
                try {
                    // Blocks the UI thread until the poller finishes its current sleep and writes
                    // the result, which takes up to about a second.
                    mThread.join();
                } catch (InterruptedException e) {
                    Log.i("ZYK", e.toString());
                }
            }
        }else{
            ret = super.onKeyDown(keyCode, event);
        }
        // Returning true for the back key stops the default finish, so the polling thread's
        // closeDisplay is what closes the screen.
        return ret;
    }
}
