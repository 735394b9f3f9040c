/*
 * Builds a full-screen layout that holds the Cocos2d-x GL view, scaled to fit a fixed design size,
 * and makes it the activity's content. initUI must come first: it stores the activity and GL view,
 * reads the screen size and inflates the layout before calculateGlSurfaceView uses them. A tap on
 * close calls Cocos2dxActivity.closeDisplay.
 */
package com.norrorix.ly.store.display;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;

import com.norrorix.ly.store.R;
import com.norrorix.ly.store.utils.Util;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.cocos2dx.lib.Cocos2dxGLSurfaceView;
import org.cocos2dx.lib.Cocos2dxRenderer;
import org.cocos2dx.lib.Cocos2dxVideoHelper;
import org.cocos2dx.lib.ResizeLayout;

/**
 *  全屏显示页面
 */
public class Cocos2dxFullScreenDisplay implements View.OnClickListener {

    private Cocos2dxActivity mContext;
    private View mView;
    private LayoutInflater mInflater;
    /**
     * The screen size is read once in initParams; the surface size is derived from it in
     * calculateGlSurfaceView.
     */
    private int mScreenWidth, mScreenHeight, mSurfaceWidth, mSurfaceHeight;
    private ResizeLayout mDisplay_View;
    private RelativeLayout mClose_View;
    private Cocos2dxGLSurfaceView mGLSurfaceView;
    private Cocos2dxVideoHelper mVideoHelper;

    private void initParams(Cocos2dxActivity context,Cocos2dxGLSurfaceView glSurfaceView){
        mContext = context;
        mGLSurfaceView = glSurfaceView;
        mScreenWidth = Util.getScreenWidth(mContext);
        mScreenHeight = Util.getScreenHeight(mContext);
        mInflater = LayoutInflater.from(mContext);
    }

    public void initUI(Cocos2dxActivity context,Cocos2dxGLSurfaceView glSurfaceView){
        initParams(context,glSurfaceView);
        mView = mInflater.inflate(R.layout.layout_cocos2dx_fullscreen_display,null);
        mDisplay_View = (ResizeLayout) mView.findViewById(R.id.display_view);
        mClose_View = (RelativeLayout) mView.findViewById(R.id.close_view);

        addEventListener();
        calculateGlSurfaceView();
    }

    private void addEventListener(){
        mClose_View.setOnClickListener(this);
    }

    /**
     * 计算 glSurfaceView 的 宽高
     */
    private void calculateGlSurfaceView() {
        // An mHvFlag of 0 uses a 480x320 design, otherwise 768x922. The smaller axis ratio scales
        // both sides, so the whole design fits. For example, 1920x1080 gives scaleX 4 and scaleY
        // 3.375, so the surface is 1620x1080; for the 768x922 design, 1080x1920 gives scaleX
        // 1.40625 and a 1080x1296 surface.
        if (mContext.mChapterInfo.mHvFlag == 0) {
            float scaleX = mScreenWidth / 480f;
            float scaleY = mScreenHeight / 320f;
            if (scaleX < scaleY) {
                mSurfaceWidth = (int) (scaleX * 480f);
                mSurfaceHeight = (int) (scaleX * 320f);
            } else {
                mSurfaceWidth = (int) (scaleY * 480f);
                mSurfaceHeight = (int) (scaleY * 320f);
            }
        } else {
            float scaleX = mScreenWidth / 768f;
            float scaleY = mScreenHeight / 922f;
            if (scaleX < scaleY) {
                mSurfaceWidth = (int) (scaleX * 768f);
                mSurfaceHeight = (int) (scaleX * 922f);
            } else {
                mSurfaceWidth = (int) (scaleY * 768f);
                mSurfaceHeight = (int) (scaleY * 922f);
            }
        }

        // The container fills the screen and the surface is centered inside it, so the space left
        // by the ratio appears as bars on two sides.
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) mDisplay_View.getLayoutParams();
        params.width = mScreenWidth;
        params.height = mScreenHeight;
        params.addRule(RelativeLayout.CENTER_IN_PARENT);
        mDisplay_View.setLayoutParams(params);

        RelativeLayout.LayoutParams paramsSurfaceView = new RelativeLayout.LayoutParams(mSurfaceWidth, mSurfaceHeight);
        paramsSurfaceView.addRule(RelativeLayout.CENTER_IN_PARENT);
        mGLSurfaceView.setLayoutParams(paramsSurfaceView);
        mDisplay_View.addView(mGLSurfaceView);

        if (mVideoHelper == null) {
            mVideoHelper = new Cocos2dxVideoHelper(mContext, mDisplay_View);
        }

        // On emulators it requests 8-bit RGBA with 16-bit depth and no stencil, before the
        // renderer is set as GLSurfaceView requires.
        if(mContext.isAndroidEmulator()) {
            mGLSurfaceView.setEGLConfigChooser(8, 8, 8, 8, 16, 0);
        }
        mGLSurfaceView.setCocos2dxRenderer(new Cocos2dxRenderer());
        // The inflated layout replaces the activity's whole content, so it must be complete, with
        // the GL view attached, before this call.
        mContext.setContentView(mView);
    }

    @Override
    public void onClick(View v) {
        // Ignores taps that come too quickly after the previous one.
        if (Util.isFastDoubleClick())
            return;
        switch (v.getId()) {
            case R.id.close_view:
                Cocos2dxActivity.closeDisplay();
                break;
        }
    }
}
