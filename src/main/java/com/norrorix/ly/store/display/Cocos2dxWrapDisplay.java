/*
 * Builds a preview screen that puts the Cocos2d-x GL surface inside an inflated layout with a
 * title bar and a bottom bar, then makes that layout the activity's content. initUI drives the
 * whole flow: initParams stores the activity, the surface, the screen size and an inflater, then
 * views are found, click listeners attached, the surface sized and inserted, and the content view
 * set last. The screen size read in initParams is what calculateGlSurfaceView scales against. Back
 * and cancel clicks close the display and finish the activity; help and save clicks reach onClick
 * but do nothing.
 */
package com.norrorix.ly.store.display;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norrorix.ly.store.R;
import com.norrorix.ly.store.utils.Util;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.cocos2dx.lib.Cocos2dxGLSurfaceView;
import org.cocos2dx.lib.Cocos2dxRenderer;
import org.cocos2dx.lib.Cocos2dxVideoHelper;
import org.cocos2dx.lib.ResizeLayout;

public class Cocos2dxWrapDisplay implements View.OnClickListener{
	
	private Cocos2dxActivity  mContext;
	private LayoutInflater    mInflater;
	private View              mView;
	private RelativeLayout    mBack_View,mHelp_View;
	private TextView          mTitle_Text,mCancel_Text,mSave_Text;
	/**
	 * Container that receives the GL surface and to which the video helper is bound.
	 */
	private ResizeLayout      mDisplay_View;
	
	private Cocos2dxGLSurfaceView mGLSurfaceView;
	
	/**
	 * 播放视频辅助类
	 */
	private Cocos2dxVideoHelper mVideoHelper;
	
	/**
	 * 屏幕宽度
	 */
	private int mScreenWidth;
	
	/**
	 * 屏幕高度
	 */
	private int mScreenHeight;
	
	/**
	 * Surface 宽度
	 */
	private int mSurfaceWidth;
	
	/**
	 * Surface 高度
	 */
	private int mSurfaceHeight;
	
	
	/**
	 * 初始化一些参数信息
	 */
	private void initParams(Cocos2dxActivity  context,
						  Cocos2dxGLSurfaceView  glSurfaceView){

		mContext = context;
		mGLSurfaceView = glSurfaceView;
		// Screen size is read once here, so the surface is sized for the dimensions at init time.
		mScreenWidth = Util.getScreenWidth(mContext);
		mScreenHeight = Util.getScreenHeight(mContext);
		// This stores the status bar height in mSurfaceHeight, which calculateGlSurfaceView later
		// overwrites.
		mSurfaceHeight = Util.getStatusHeight(mContext);
		// mInflater and mContext stay null until this method runs, so it must precede any
		// inflation or lookup.
		mInflater = LayoutInflater.from(mContext);
	}

	public void initUI(Cocos2dxActivity  context,
			           Cocos2dxGLSurfaceView  glSurfaceView){
		
		initParams(context,glSurfaceView);
		
		// Inflated with a null root, so the view is attached only by setContentView at the end of
		// initUI.
		mView = mInflater.inflate(R.layout.layout_cocos2dx_wrap_display, null);
		
		mBack_View = (RelativeLayout)mView.findViewById(R.id.back_view); 
		mTitle_Text = (TextView)mView.findViewById(R.id.title_text); 
        mTitle_Text.setText(R.string.jm_preview_str);
        
        mHelp_View = (RelativeLayout)mView.findViewById(R.id.help_view);
        // The help view is forced visible, although its click does nothing in onClick.
        mHelp_View.setVisibility(View.VISIBLE);
        
        mDisplay_View = (ResizeLayout)mView.findViewById(R.id.display_view);  
        mCancel_Text = (TextView)mView.findViewById(R.id.cancel_text);
        mSave_Text = (TextView)mView.findViewById(R.id.save_text); 

		addEventListener();
		
		// Needs mDisplay_View, found above, and reads the chapter's mHvFlag from the activity.
		calculateGlSurfaceView();
		
		// Content is set last, after the GL surface has been added to the display container.
		mContext.setContentView(mView);
	}

	/**
	 * 区分横竖屏
	 */
	private void calculateGlSurfaceView(){
		
		// A flag of 0 takes the 480x320 base; any other value takes the 400x480 base. The smaller
		// of the two scale factors is applied to both sides so the base aspect ratio is kept and
		// the surface fits the screen, e.g. a 960x1280 screen with the 480x320 base gives factors
		// 2 and 4, so the surface is 960x640.
		if(((Cocos2dxActivity)mContext).mChapterInfo.mHvFlag==0){
			float ratio_width = (float)mScreenWidth/480;
			float ratio_height = (float)mScreenHeight/320;
			
			if(ratio_width<ratio_height){
				mSurfaceWidth = (int)(480*ratio_width);
				mSurfaceHeight = (int)(320*ratio_width);
			}else{
				mSurfaceWidth = (int)(480*ratio_height);
				mSurfaceHeight = (int)(320*ratio_height);
			}
		}else{
			float ratio_width = (float)mScreenWidth/400;
			float ratio_height = (float)mScreenHeight/480;
			if(ratio_width < ratio_height){
				mSurfaceWidth = (int)(400*ratio_width);
				mSurfaceHeight = (int)(480*ratio_width);
			}else{
				mSurfaceWidth = (int)(400*ratio_height);
				mSurfaceHeight = (int)(480*ratio_height);
			}
		}

		// The cast requires display_view's parent to be a LinearLayout. The container takes the
		// full screen width but only the surface height, so a narrower surface leaves side
		// margins.
		LinearLayout.LayoutParams params = (LinearLayout.LayoutParams)mDisplay_View.getLayoutParams();
		params.width = mScreenWidth;
		params.height = mSurfaceHeight;
		mDisplay_View.setLayoutParams(params);
		
        // The surface keeps its computed size and is centred, e.g. 960x640 centred in a 960-wide
        // container.
        RelativeLayout.LayoutParams params_gl = new RelativeLayout.LayoutParams(mSurfaceWidth,mSurfaceHeight);
        params_gl.addRule(RelativeLayout.CENTER_HORIZONTAL);
        
        mGLSurfaceView.setLayoutParams(params_gl);      
        // If the surface already has a parent, addView throws IllegalStateException.
        mDisplay_View.addView(mGLSurfaceView);     
        
        // Created once and bound to the display container.
        if(mVideoHelper == null) {
        	mVideoHelper = new Cocos2dxVideoHelper(mContext, mDisplay_View);
        }

        // On an emulator this asks for 8-bit RGBA, a 16-bit depth buffer and no stencil.
        if (mContext.isAndroidEmulator())
           mGLSurfaceView.setEGLConfigChooser(8, 8, 8, 8, 16, 0);
        
        // The config chooser is set before the renderer because GLSurfaceView rejects a chooser
        // once a renderer is set.
        mGLSurfaceView.setCocos2dxRenderer(new Cocos2dxRenderer());
	}

	private void addEventListener() {

		mBack_View.setOnClickListener(this);
		mHelp_View.setOnClickListener(this);
		mCancel_Text.setOnClickListener(this);
		mSave_Text.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {

		// Clicks that Util.isFastDoubleClick flags are dropped.
		if(!Util.isFastDoubleClick()){
			switch (v.getId()) {
			case R.id.back_view:
			case R.id.cancel_text:

				// The static display teardown runs before the activity is finished.
				Cocos2dxActivity.closeDisplay();
				if(mContext != null){
					mContext.finish();
				}
				break;
			default:
				break;
			}
		}
	}
}
