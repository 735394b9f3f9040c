/*
 * Runs an image-editing screen on a Cocos2dx activity. A resized GL surface shows the scene, while
 * two horizontal lists show the photos stored in the scene JSON: one is a drag-to-reorder list and
 * the other a normal list. Startup runs onCreate, getIntentData, initUI, addEventListener,
 * createDisplayEvent and then the getDatas load task. Template and background choices go into the
 * shared mCategoryInfo, are written to the scene JSON through JsonDataUtil, and are replayed
 * through setBgImage. Template requests are HTTP posts tagged with this instance's mTAG, and state
 * shared with other screens lives in DiyInfo and the static mIntance.
 */
package com.norrorix.ly.store.a.diy;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.norrorix.ly.store.R;
import com.norrorix.ly.store.adapter.diy.ImageNomalEditAdapter;
import com.norrorix.ly.store.adapter.diy.ImageTouchEditAdapter;
import com.norrorix.ly.store.adapter.helper.ItemDragHelperCallback;
import com.norrorix.ly.store.bean.CategoryInfo;
import com.norrorix.ly.store.bean.DiyInfo;
import com.norrorix.ly.store.bean.ImageInfo;
import com.norrorix.ly.store.dialog.NormalDialog;
import com.norrorix.ly.store.dialog.WaitDialog;
import com.norrorix.ly.store.utils.Util;
import com.norrorix.ly.store.utils.display.Cocos2dxDisplayUtil;
import com.norrorix.ly.store.utils.json.JsonDataUtil;
import com.norrorix.ly.store.utils.recyclerview.RecyclerViewAdapter;
import com.norrorix.ly.store.utils.recyclerview.RecyclerViewUtils;
import com.norrorix.ly.store.utils.thread.display.CheckVersionThread;
import com.norrorix.ly.store.view.imageview.MyImageView;
import com.norrorix.ly.store.view.popup.ImageCategoryPopupView;
import com.norrorix.ly.store.view.popup.ImageTemplateCategoryPopupView;
import com.umeng.analytics.MobclickAgent;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Request;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.cocos2dx.lib.Cocos2dxHelper;
import org.cocos2dx.lib.Cocos2dxRenderer;
import org.cocos2dx.lib.Cocos2dxVideoHelper;
import org.cocos2dx.lib.ResizeLayout;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ImageEditActivity extends Cocos2dxActivity  implements View.OnClickListener, ImageCategoryPopupView.ChooseActionFilter
{
	/**
	 * Appending the creation time makes the tag differ for each instance, so cancelTag in
	 * onDestroy drops only the requests this screen started.
	 */
	private final String mTAG = ImageEditActivity.class.getSimpleName()+System.currentTimeMillis();
	/**
	 * Set in getIntentData and cleared in onDestroy, so getIntance returns null before creation
	 * and after destruction.
	 */
	public static ImageEditActivity mIntance;
	private AnimationDrawable mAnimationDrawable;
	private ScrollView mScrollView;
	private RelativeLayout mLoad_View,mBack_View,mChangeBg_View,mNormalBg_View;
	private View mFooter_View,mChangeBg_Light,mNormalBg_Light;
	private TextView mTitle_Text,mOperate_Text,mChange_Tv,mRandom_Tv,mImgCount_Text,mChangeBg_Text,mNormalBg_Text,mCategoryName_Text,mEdit_Text;
	private RecyclerView mTouch_Recycler_View,mNomal_Recycler_View;
	private RecyclerViewAdapter mNomalEditAdapter;
	private ImageTouchEditAdapter mTouchEditAdapter;
	private LinearLayoutManager mManager;
	private RelativeLayout mOperate_View;
	private ImageView mChangeBg_Img,mNormalBg_Img,mPlay_Img;
	private MyImageView mAddMore_Img;
	private Cocos2dxVideoHelper mVideoHelper;
	private long mHvflag;
	private int mWidth,mHight;
	private ResizeLayout mDisPlay_View;
	private CategoryInfo mCategoryInfo;
	private WaitDialog mWaitDialog;
	/**
	 * mImgCount holds the photo count last recorded by the load task or by touch mode;
	 * showRecyclerView compares it with the live list to decide whether a new template is needed.
	 */
	private int mFooterHeight,mLoginUid,mImgCount,mPadding;
	private LayoutInflater mInflater;
	/**
	 * The load task replaces this list before either adapter is created. Both adapters are then
	 * built over that same object, and later refreshes pass it to jsonGetAllPhoto instead of
	 * assigning a new list.
	 */
	private ArrayList<String> mImageList = new ArrayList<String>();
	/**
	 * Template categories are cached here across popup openings; mIsLoad becomes true once
	 * jsonTemplateCategory reports a positive result.
	 */
	private ArrayList<HashMap<String, String>> mTemplates = new ArrayList<HashMap<String,String>>();
	//true为触摸编辑,false为普通编辑
	private boolean isTouchEdit = false,mIsLoad = false,mIsShowWindow = false;
	/**
	 * Hosts the category popup. Emptying this layout is how the popup closes, and every such place
	 * also clears mIsShowWindow.
	 */
	private LinearLayout mCategory_layout;
	private ImageTemplateCategoryPopupView mPopupWindow;
	/**
	 * 1 means nothing is waiting to be replayed. 2 means a background or photo changed, so the
	 * next setBgImagess call replays the scene once and then resets this to 1.
	 */
	private int mIsChangeBg = 1;
	
	public static ImageEditActivity getIntance()
	{
		return mIntance;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_image_edit);
		setKeepScreenOn(true);
		getIntentData();
		initUI();
		addEventListener();
		if (this != null)
		{
			createDisplayEvent();
			getDatas();
		}
	}
	
	private void getIntentData()
	{
		mIntance=this;
		mLoginUid = Util.getLoginUserId(this);
		// Pixel sizes are computed once: the 90dp footer height is passed to isShowFooterViewImg,
		// and the 10dp side padding is used by the template buttons.
		mFooterHeight = Util.dip2px(this, 90);
		mPadding = Util.dip2px(this, 10);
		mInflater = LayoutInflater.from(this);
		// The "template" extra must be present, because initUI reads its title and background
		// names directly.
		mCategoryInfo = (CategoryInfo) getIntent().getSerializableExtra("template");
		mHvflag=DiyInfo.getmChapterType(this);
		mWidth= Util.getScreenWidth(this);
		mHight=Util.getScreenWidth(this);
	}
	
	private void createDisplayEvent()
	{
		new CheckVersionThread(this,mChapterInfo,1).start();

		//横屏0、竖屏1
		if (mHvflag == 0) 
		{
			// Fits the largest 1152:768 box by using the smaller ratio. Both sizes start from the
			// screen width, so a width of 1080 gives widthRatio 0.9375 and heightRatio 1.40625;
			// the first is smaller, so the result is 1080 by 720.
			float widthRatio = (float) mWidth / 1152;
			float heightRatio = (float) mHight / 768;
			if (widthRatio < heightRatio)
			{
				mWidth = (int) (widthRatio * 1152);
				mHight = (int) (widthRatio * 768);
			} 
			else 
			{
				mWidth = (int) (heightRatio * 1152);
				mHight = (int) (heightRatio * 768);
			}
		} 
		else 
		{
			// Applies the same fit to a 768:922 box. Starting from 1080 by 1080, heightRatio
			// (about 1.171) is smaller than widthRatio (1.40625), which gives about 899 by 1080
			// after int truncation.
			float widthRatio = (float) mWidth / 768;
			float heightRatio = (float) mHight / 922;
			if (widthRatio < heightRatio) 
			{
				mWidth = (int) (widthRatio * 768);
				mHight = (int) (widthRatio * 922);
			} 
			else
			{
				mWidth = (int) (heightRatio * 768);
				mHight = (int) (heightRatio * 922);
			}
		}
		// The display container is centred in its parent, and the GL surface gets the same size so
		// it fills the container it is added to.
		RelativeLayout.LayoutParams paramsDisPlay = new RelativeLayout.LayoutParams(mWidth, mHight);
		paramsDisPlay.addRule(RelativeLayout.CENTER_IN_PARENT);
		android.widget.LinearLayout.LayoutParams paramsSurface=new android.widget.LinearLayout.LayoutParams(mWidth,mHight);
		mGLSurfaceView.setLayoutParams(paramsSurface);
		mDisPlay_View = (ResizeLayout) findViewById(R.id.display_view);
		mDisPlay_View.setLayoutParams(paramsDisPlay);
		mDisPlay_View.addView(mGLSurfaceView);
		if(mVideoHelper==null)
		{
			// Created only once per instance and bound to the display container.
			mVideoHelper = new Cocos2dxVideoHelper(this,mDisPlay_View);
		}

		mGLSurfaceView.setCocos2dxRenderer(new Cocos2dxRenderer());
		mGLSurfaceView.setOnTouchListener(new View.OnTouchListener() 
		{
			@Override
			public boolean onTouch(View v, MotionEvent event) 
			{
				// Stops the view two levels above the surface from intercepting the gesture.
				// Returning false still lets the surface handle the touch itself.
				v.getParent().getParent().requestDisallowInterceptTouchEvent(true);
				return false;
			}
		});
	}
	
	/**
	 * Rebuilds mChapterInfo through Util.prepareChapterInfo with arguments 2 and 3 and passes it
	 * to Cocos2dxDisplayUtil. The load task, the play button, setBgImage and saveDates all call
	 * this.
	 */
	private void setPramas()
	{
		mChapterInfo=Util.prepareChapterInfo(this, 2, 3);
		Cocos2dxDisplayUtil.getIntance().setWrapDisplayParams(this, mChapterInfo);
	}
	
	/**
	 * Loads the stored photo list on a worker thread while the loading animation runs and both
	 * lists are hidden.
	 */
	private void getDatas()
	{
		new AsyncTask<Void, Void, ArrayList<String>>()
		{
			@Override
			protected void onPreExecute()
			{
				mLoad_View.setVisibility(View.VISIBLE);
				mTouch_Recycler_View.setVisibility(View.GONE);
				mNomal_Recycler_View.setVisibility(View.GONE);
				if(!mAnimationDrawable.isRunning())
				{
					mAnimationDrawable.start();
				}
			}

			@Override
			protected ArrayList<String> doInBackground(Void... params)
			{
				ArrayList<String>mImages= new ArrayList<String>();
				JsonDataUtil.getIntance().jsonGetAllPhoto(ImageEditActivity.this, mImages);
				return mImages;
			}

			@Override
			protected void onPostExecute(ArrayList<String> mImages)
			{
				// Recording the loaded size here means the first showRecyclerView call in normal
				// mode sees no change and does not request a new template.
				mImageList=mImages;
				mImgCount = mImageList.size();
				mLoad_View.setVisibility(View.GONE);
				if(mAnimationDrawable.isRunning())
				{
					mAnimationDrawable.stop();
				}
				// With no photos, the lists and the change and random buttons are not made
				// visible, but setPramas still runs.
				if (mImageList!=null&&mImageList.size()>0) 
				{
					mChange_Tv.setVisibility(View.VISIBLE);
					mRandom_Tv.setVisibility(View.VISIBLE);
					showRecyclerView();
				}
				//设置参数
				setPramas();
			}
		}.execute();
	}
	
	@Override
	protected void onResume()
	{
		super.onResume();
		MobclickAgent.onResume(this);
	}
	
	@Override
	public void setBgImagess() 
	{
		super.setBgImagess();
		if(mIsChangeBg!=1)
		{
			setBgImage();
			mIsChangeBg=1;
		}
	}
	
	@Override
	protected void onPause()
	{
		super.onPause();
		// Closing the popup on pause keeps mIsShowWindow in step with an empty category layout.
		if(mIsShowWindow)
		{
			mCategory_layout.removeAllViews();
			mIsShowWindow=false;
		}
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		mIntance=null;
		//data
		DiyInfo.setmImageIndex(-1);
		DiyInfo.setmImgCanAddNum(-1);
		DiyInfo.setmImgMaxNum(-1);
		//网络请求
		OkHttpUtils.getInstance().cancelTag(mTAG);
	}
	
	@Override
	protected void onSaveInstanceState(Bundle outState)
	{
		super.onSaveInstanceState(outState);
	}
	
	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState)
	{
		super.onRestoreInstanceState(savedInstanceState);
	}

	private void initUI()
	{
		mScrollView = (ScrollView) findViewById(R.id.scroll_view);
		mBack_View = (RelativeLayout) findViewById(R.id.back_view);
		mTitle_Text = (TextView) findViewById(R.id.title_text);
		mOperate_Text = (TextView) findViewById(R.id.operate_text);
		mOperate_View=(RelativeLayout) findViewById(R.id.operate_view);
		mChange_Tv = (TextView) findViewById(R.id.change_tv);
		mRandom_Tv = (TextView) findViewById(R.id.random_tv);
		mEdit_Text = (TextView) findViewById(R.id.edit_text);
		mOperate_View.setVisibility(View.VISIBLE);
		mNormalBg_View = (RelativeLayout) findViewById(R.id.normalbg_view);
		mChangeBg_View = (RelativeLayout) findViewById(R.id.changebg_view);
		mTitle_Text.setText(R.string.jm_image_edit_str);
		mOperate_Text.setText(R.string.jm_complish_str);
		mImgCount_Text=(TextView) findViewById(R.id.imgcount_text);
		mChangeBg_Img= (ImageView) findViewById(R.id.changebg_img);
		mNormalBg_Img = (ImageView) findViewById(R.id.normalbg_img);
		mChangeBg_Light = findViewById(R.id.changebg_light);
		mNormalBg_Light = findViewById(R.id.normalbg_light);
		mChangeBg_Text = (TextView) findViewById(R.id.changebg_text);
		mNormalBg_Text = (TextView) findViewById(R.id.normalbg_text);
		mPlay_Img = (ImageView) findViewById(R.id.play_img);
		mCategoryName_Text = (TextView) findViewById(R.id.categoryname_text);
		mCategoryName_Text.setText(mCategoryInfo.mTitle);
		mTouch_Recycler_View= (RecyclerView) findViewById(R.id.touch_recycler_view);
		mNomal_Recycler_View= (RecyclerView) findViewById(R.id.nomal_recycler_view);
		// The footer is inflated without a parent and later attached to the normal list through
		// RecyclerViewUtils.addHeaderView; it holds the add-more image.
		mFooter_View=mInflater.inflate(R.layout.layout_imgedit_footer_view, null);
		mAddMore_Img=(MyImageView) mFooter_View.findViewById(R.id.addmore_img);
		mCategory_layout = (LinearLayout) findViewById(R.id.category_layout);
		
		mLoad_View=(RelativeLayout) findViewById(R.id.load_view);
		ImageView loadImageView = (ImageView) findViewById(R.id.load_img);
		// The loading image's drawable must be an AnimationDrawable or this cast fails; getDatas
		// starts and stops it.
		mAnimationDrawable = (AnimationDrawable) loadImageView.getDrawable();
		//是否选中了关联的背景图
		if(mCategoryInfo.mBgimgname.equals(mCategoryInfo.mBgNameDefault))
		{
			// Key 1 highlights the default-background button and dims the change-background
			// button; any other key does the reverse.
			changeBgChooseLinearBackGround(1);
		}
		else
		{
			changeBgChooseLinearBackGround(2);
		}
	}

	private void addEventListener() 
	{
		mBack_View.setOnClickListener(this);
		mChange_Tv.setOnClickListener(this);
		mEdit_Text.setOnClickListener(this);
		mAddMore_Img.setOnClickListener(this);
		mOperate_View.setOnClickListener(this);
		mRandom_Tv.setOnClickListener(this);
		mChangeBg_View.setOnClickListener(this);
		mNormalBg_View.setOnClickListener(this);
		mPlay_Img.setOnClickListener(this);
	}
	
	/**
	 * Each call rewrites the count label and shows the list for the current mode. Touch mode syncs
	 * mImgCount to the list size. In normal mode, a size change triggers a template request: 3
	 * loaded photos followed by adding 2 gives 3 != 5, so a template for 5 is requested.
	 */
	private void showRecyclerView()
	{
		mImgCount_Text.setText("（"+String.valueOf(mImageList.size())+"）");
		if (isTouchEdit) 
		{
			mImgCount = mImageList.size();
			mEdit_Text.setText(R.string.jm_complish_str);
			showTouchRecyclerView();
		}
		else
		{
			//图片数量不同时改变模板
			if(mImgCount!=mImageList.size())
			{
				changeTemplate();
			}
			mEdit_Text.setText(R.string.jm_sort_str);
			showNomalRecyclerView();
		}
	}
	
	private void showNomalRecyclerView()
	{
		if(mTouch_Recycler_View!=null)
		{
			mTouch_Recycler_View.setVisibility(View.GONE);
		}
		mNomal_Recycler_View.setVisibility(View.VISIBLE);
		// After the first call, the adapter and header already exist, so only a data refresh and a
		// footer update are needed. The first call wraps ImageNomalEditAdapter in
		// RecyclerViewAdapter and adds the footer as a header.
		if (mNomalEditAdapter != null) 
		{
			mNomalEditAdapter.notifyDataSetChanged();
			Util.isShowFooterViewImg(mFooter_View, mImageList.size(), mFooterHeight);
		}
		else 
		{
			mManager = new LinearLayoutManager(this);
			mManager.setOrientation(LinearLayoutManager.HORIZONTAL);
			mNomal_Recycler_View.setLayoutManager(mManager);
			mNomalEditAdapter = new RecyclerViewAdapter(new ImageNomalEditAdapter(this,1,0,mImageList,mNomal_Recycler_View));
			mNomal_Recycler_View.setAdapter(mNomalEditAdapter);
			RecyclerViewUtils.addHeaderView(mNomal_Recycler_View, mFooter_View);
			Util.isShowFooterViewImg(mFooter_View, mImageList.size(), mFooterHeight);
		}
	}
	
	private void showTouchRecyclerView()
	{
		if(mNomal_Recycler_View!=null)
		{
			mNomal_Recycler_View.setVisibility(View.GONE);
		}
		mTouch_Recycler_View.setVisibility(View.VISIBLE);
		// The drag helper is attached only once, together with the adapter, so later switches into
		// touch mode just refresh the data.
		if(mTouchEditAdapter!=null)
		{
			mTouchEditAdapter.notifyDataSetChanged();
		}
		else
		{
			// mManager is reassigned here, but each list keeps the manager it was given when it
			// was first built.
			mManager = new LinearLayoutManager(this);
			mManager.setOrientation(LinearLayoutManager.HORIZONTAL);
			ItemDragHelperCallback callback = new ItemDragHelperCallback();
			ItemTouchHelper helper = new ItemTouchHelper(callback);
			helper.attachToRecyclerView(mTouch_Recycler_View);
			mTouch_Recycler_View.setLayoutManager(mManager);
			mTouchEditAdapter = new ImageTouchEditAdapter(this, helper, 1, mImageList, mTouch_Recycler_View);
			mTouch_Recycler_View.setAdapter(mTouchEditAdapter);
		}
	}

	@Override
	public void onClick(View v)
	{
		// Clicks that Util.isFastDoubleClick reports as too rapid are dropped for every button.
		if(Util.isFastDoubleClick())
		{
			return;
		}
		switch (v.getId())
		{
		//播放视频
		case R.id.play_img:
			// Chapter params are rebuilt before the scene plays with mode 2. The play button stays
			// hidden until setBgImage shows it again.
			setPramas();
			Cocos2dxHelper.startPlayScene(DiyInfo.getmGroupIndex(ImageEditActivity.this), DiyInfo.getmSceneIndex(), 2);
			mPlay_Img.setVisibility(View.GONE);
			break;
		//关联场景背景
		case R.id.normalbg_view:
			// Restores the template's default background, read from the scene (dfbg, dfbgprefix: a
			// template changed here writes its own there), and sets the type to 0.
			CategoryInfo scene = JsonDataUtil.getIntance().jsonRecoverCategoryInfo(this);
			mCategoryInfo.mBgimgname=scene.mBgNameDefault;
			mCategoryInfo.mBgimgprefix=scene.mBgPreFixDefault;
			mCategoryInfo.mBgType=0;
			changeBgChooseLinearBackGround(1);
			// Type 0 is now in both mCategoryInfo and the scene JSON; setBgImage then writes the
			// same values again and replays the scene.
			JsonDataUtil.getIntance().jsonChangesSenceBG(this, 0,mCategoryInfo.mBgimgprefix, mCategoryInfo.mBgimgname);
			setBgImage();
			break;
		//选择背景
		case R.id.changebg_view:
			// Switch type 91 is stored in DiyInfo before the background picker opens.
			// changeBgImage records a choice and leaves the replay to setBgImagess through
			// mIsChangeBg.
			DiyInfo.setmSwitchType(91);
			Intent intent = new Intent(this, BackGroundImageActivity.class);
			startActivity(intent);
			break;
		//触摸编辑
		case R.id.edit_text:
			// Flips between touch (drag) editing and normal editing; showRecyclerView then swaps
			// the visible list.
			isTouchEdit=!isTouchEdit?true:false;
			showRecyclerView();
			break;
		//选择模板
		case R.id.change_tv:
			// This button toggles the popup: if it is open, it closes; if it is closed, the button
			// is highlighted and the categories are loaded.
			if(mIsShowWindow)
			{
				mCategory_layout.removeAllViews();
				mIsShowWindow=false;
			}
			else
			{
				changeActionChooseTextBackGround(1);
				getTemplateCategorys();
			}
			break;
		//随机模板
		case R.id.random_tv:
			// Closes any open popup, highlights the default-background and random buttons, and
			// requests a new template for the current photo count.
			if(mIsShowWindow)
			{
				mCategory_layout.removeAllViews();
				mIsShowWindow=false;
			}
			changeBgChooseLinearBackGround(1);
			changeActionChooseTextBackGround(2);
			changeTemplate();
			break;
		//返回
		case R.id.back_view:
			onBackPressed();
			break;
		case R.id.addmore_img:
			// Caps the total at 10 photos, so with 7 photos the picker may add 3. Switch type 5 is
			// stored in DiyInfo before ImageCategoryActivity opens.
			DiyInfo.setmImgMaxNum(10);
			DiyInfo.setmImgCanAddNum(10-mImageList.size());
			DiyInfo.setmSwitchType(5);
			startActivity(new Intent(this,ImageCategoryActivity.class));
			break;
		case R.id.operate_view:
			saveDates();
			break;
		default:
			break;
		}
	}
	
	/**
	 * Key 1 fills the change button and outlines the random button; any other key swaps them.
	 * Padding is set again after each change because setBackgroundResource can replace a view's
	 * padding.
	 */
	private void changeActionChooseTextBackGround(int Key)
	{
		if(Key==1)
		{
			mChange_Tv.setBackgroundResource(R.drawable.bg_corners_10px_solid_32c27c_d9e8e4);
			mRandom_Tv.setBackgroundResource(R.drawable.bg_corners_10px_solid_ffffffff_stoke_2px_3ec784);
			mRandom_Tv.setTextColor(getResources().getColor(R.color.color_tv_green_title));
			mChange_Tv.setTextColor(Color.WHITE);
			mRandom_Tv.setPadding(mPadding, 0, mPadding, 0);
			mChange_Tv.setPadding(mPadding, 0, mPadding, 0);
		}
		else
		{
			mRandom_Tv.setBackgroundResource(R.drawable.bg_corners_10px_solid_32c27c_d9e8e4);
			mChange_Tv.setBackgroundResource(R.drawable.bg_corners_10px_solid_ffffffff_stoke_2px_3ec784);
			mChange_Tv.setTextColor(getResources().getColor(R.color.color_tv_green_title));
			mRandom_Tv.setTextColor(Color.WHITE);
			mRandom_Tv.setPadding(mPadding, 0, mPadding, 0);
			mChange_Tv.setPadding(mPadding, 0, mPadding, 0);
		}
	}
	
	private void changeBgChooseLinearBackGround(int Key)
	{
		if(Key==1)
		{
			mNormalBg_View.setBackgroundResource(R.drawable.bg_corners_10px_solid_32c27c_d9e8e4);
			mNormalBg_Img.setBackgroundResource(R.drawable.ic_selected);
			mNormalBg_Text.setTextColor(Color.WHITE);
			mNormalBg_Light.setBackgroundColor(Color.WHITE);
			mChangeBg_View.setBackgroundResource(R.drawable.bg_corners_10px_solid_ffffffff_stoke_2px_3ec784);
			mChangeBg_Img.setBackgroundResource(R.drawable.ic_unselected);
			mChangeBg_Text.setTextColor(getResources().getColor(R.color.color_title_headbg));
			mChangeBg_Light.setBackgroundColor(getResources().getColor(R.color.color_title_headbg));
		}
		else
		{
			mChangeBg_View.setBackgroundResource(R.drawable.bg_corners_10px_solid_32c27c_d9e8e4);
			mChangeBg_Img.setBackgroundResource(R.drawable.ic_selected);
			mChangeBg_Text.setTextColor(Color.WHITE);
			mChangeBg_Light.setBackgroundColor(Color.WHITE);
			mNormalBg_View.setBackgroundResource(R.drawable.bg_corners_10px_solid_ffffffff_stoke_2px_3ec784);
			mNormalBg_Img.setBackgroundResource(R.drawable.ic_unselected);
			mNormalBg_Text.setTextColor(getResources().getColor(R.color.color_title_headbg));
			mNormalBg_Light.setBackgroundColor(getResources().getColor(R.color.color_title_headbg));
		}
	}
	
	@SuppressLint("HandlerLeak")
	Handler mHandler=new Handler()
	{
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// Runs after the popup view has been added: it scrolls to the bottom and only then
			// marks the popup as shown.
			mScrollView.fullScroll(ScrollView.FOCUS_DOWN);
			mIsShowWindow=true;
		}
	};
	
	//获取模板大类
	public void getTemplateCategorys()
	{
		// Cached categories are reused without a request. Otherwise the popup is built in onAfter,
		// which this library calls after both a response and an error, so the popup opens with
		// whatever mTemplates holds.
		if(mIsLoad)
		{
			mPopupWindow = new ImageTemplateCategoryPopupView(this,ImageEditActivity.this, mHandler, 0, 0, mImageList.size(), mTemplates, mCategory_layout);
			mCategory_layout.addView(mPopupWindow);
			mHandler.sendEmptyMessage(1);
		}
		else
		{
			String url="http://server.example:8080/travel/json/querytemplatedicts";
			Map<String, String> map = new HashMap<String, String>();
			map.put("loginuserid", String.valueOf(mLoginUid));
			map.put("platform", "Android - 1.1.2");
			map.put("version", "1");
			OkHttpUtils.post().url(url).params(map).tag(mTAG).build().execute(new StringCallback() 
			{
				@Override
				public void onBefore(Request request)
				{
				}
				@Override
				public void onError(Call call, Exception e)
				{
				}
				@Override
				public void onResponse(String response)
				{
					try 
					{
						JSONArray jsonArray=new JSONObject(response).getJSONArray("data");
						// mIsLoad is set only for a positive result, so a failed or empty parse
						// leads to a new request the next time the button is pressed.
						int isOK=JsonDataUtil.getIntance().jsonTemplateCategory(ImageEditActivity.this,jsonArray,mTemplates);
						if(isOK>0)
						{
							mIsLoad=true;
						}
					} 
					catch (JSONException e) 
					{
						e.printStackTrace();
					}
				}
				@Override
				public void onAfter() 
				{
					mPopupWindow = new ImageTemplateCategoryPopupView(ImageEditActivity.this,ImageEditActivity.this, mHandler, 0, 0, mImageList.size(), mTemplates, mCategory_layout);
					mCategory_layout.addView(mPopupWindow);
					mHandler.sendEmptyMessage(1);
				}
			});
		}
	}
	
	/**
	 * Stores a chosen background in mCategoryInfo and highlights the change-background button
	 * without replaying. Setting the flag to 2 makes the next setBgImagess call apply it.
	 */
	public void changeBgImage(int mBgType,String mBgImageprefix,String mBgImageName)
	{
		mCategoryInfo.mBgType=mBgType;
		mCategoryInfo.mBgimgprefix=mBgImageprefix;
		mCategoryInfo.mBgimgname=mBgImageName;
		changeBgChooseLinearBackGround(2);
		mIsChangeBg=2;
	}
	
	//设置背景图片
	public void setBgImage()
	{
		// Writes the current background to the scene JSON, rebuilds the chapter params, then plays
		// the scene with mode 3 and shows the play button.
		JsonDataUtil.getIntance().jsonChangesSenceBG(this, mCategoryInfo.mBgType,mCategoryInfo.mBgimgprefix, mCategoryInfo.mBgimgname);
		setPramas();
		Cocos2dxHelper.startPlayScene(DiyInfo.getmGroupIndex(ImageEditActivity.this), DiyInfo.getmSceneIndex(), 3);
		mPlay_Img.setVisibility(View.VISIBLE);
	}
	
	/**
	 * Updates the photo at position in the stored JSON, reloads mImageList and refreshes the
	 * normal list's adapter. The replay is left to setBgImagess through mIsChangeBg.
	 */
	public void replaceImage(int position,String mFileName)
	{
		JsonDataUtil.getIntance().jsonUpDatePhoto(this, position, mFileName);
		JsonDataUtil.getIntance().jsonGetAllPhoto(this, mImageList);
		mNomalEditAdapter.notifyDataSetChanged();
		mIsChangeBg=2;
	}
	
	public void addImages()
	{
		// Does nothing when DiyInfo holds no picked images. Otherwise each picked image is
		// appended, the list is reloaded and a template is requested for the new count. The picked
		// list is then cleared so a later call cannot add the same images twice.
		if(DiyInfo.getmImageList()==null||DiyInfo.getmImageList().size()<1)
		{
			return ;
		}
		for(int i=0;i<DiyInfo.getmImageList().size();i++)
		{
			JsonDataUtil.getIntance().jsonAddPhoto(this,((ImageInfo) DiyInfo.getmImageList().get(i)).mFileName);
		}
		JsonDataUtil.getIntance().jsonGetAllPhoto(this, mImageList);
		changeTemplate();
		DiyInfo.getmImageList().clear();
		showRecyclerView();
	}
	
	/**
	 * Posts the orientation flag and the current photo count. When jsonImageEditRandomTemplate
	 * fills mCategoryInfo, the title and scene are updated. JSON errors are only logged, and
	 * onAfter highlights the default-background button in every case.
	 */
	private void changeTemplate()
	{
		String url="http://server.example:8080/travel/json/queryrandtemplate";
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("loginuserid", String.valueOf(mLoginUid));
		map.put("platform", "Android - 1.1.2");
		map.put("version", "1");
		map.put("hvflag", String.valueOf(DiyInfo.getmChapterType(this)));
		map.put("imgscount", String.valueOf(mImageList.size()));
		OkHttpUtils.post().url(url).params(map).tag(mTAG).build().execute(new StringCallback() 
		{
			@Override
			public void onBefore(Request request)
			{
			}
			@Override
			public void onError(Call call, Exception e)
			{
			}
			@Override
			public void onResponse(String response)
			{
				try 
				{
					JSONArray jsonArray=new JSONObject(response).getJSONArray("data");
					boolean result=JsonDataUtil.getIntance().jsonImageEditRandomTemplate(ImageEditActivity.this, jsonArray, mCategoryInfo);
					if(result)
					{
						mCategoryName_Text.setText(mCategoryInfo.mTitle);
						setBgImage();
						mPlay_Img.setVisibility(View.VISIBLE);
					}
				} 
				catch (JSONException e) 
				{
					e.printStackTrace();
				}
			}
			@Override
			public void onAfter() 
			{
				changeBgChooseLinearBackGround(1);
			}
		});
	}
	
	/**
	 * Prepares a non-cancellable wait dialog, runs setPramas on a worker thread, then closes the
	 * dialog and calls closeDisplay on the main thread.
	 */
	private void saveDates()
	{
		new AsyncTask<Void, Void, ArrayList<String>>()
		{

			@Override
			protected void onPreExecute() 
			{
				mWaitDialog=new WaitDialog(ImageEditActivity.this);
				mWaitDialog.setMessage(R.string.jm_save_date_str);
				mWaitDialog.setCancelable(false);
			}
			@Override
			protected ArrayList<String> doInBackground(Void... params)
			{
				setPramas();
				return null;
			}
			@Override
			protected void onPostExecute(ArrayList<String> result) 
			{
				Util.closeDialog(mWaitDialog);
				closeDisplay();
			}
			
		}.execute();
	}
	
	@Override
	public void onBackPressed() 
	{
		// An open popup gets the back press first; if its backPressed returns false, the popup is
		// closed instead. Otherwise a dialog asks whether to cancel editing.
		if(mIsShowWindow)
		{
			if(!mPopupWindow.backPressed())
			{
				mCategory_layout.removeAllViews();
				mIsShowWindow=false;
			}
		}
		else
		{
			final NormalDialog dialog = new NormalDialog(mContext);
			dialog.setMessage(R.string.jm_is_cancel_edit_str);
			dialog.setPositiveButton(R.string.jm_yes_str, new View.OnClickListener() 
			{
				@Override
				public void onClick(View v) 
				{
					dialog.closeDialog();
					// Confirming writes DiyInfo's scene JSON back through jsonUpdateSence and
					// calls Util.writeSoToLocal before closing the display.
					JsonDataUtil.getIntance().jsonUpdateSence(ImageEditActivity.this, DiyInfo.getmSenceJson());
					Util.writeSoToLocal(ImageEditActivity.this);
					closeDisplay();
				}
			});
			
			dialog.setNegativeButton(R.string.jm_no_str, new View.OnClickListener() 
			{
				@Override
				public void onClick(View v) 
				{
					dialog.closeDialog();
				}
			});
		}
	}
	
	@Override
	public void chooseActionFilter(CategoryInfo mCategoryInfos)
	{
		// 替换模板
		if (mCategoryInfos != null) 
		{
			// Ignores null choices and re-picks of the current template file. Otherwise it copies
			// five template fields into the shared mCategoryInfo, replaces the text template and
			// replays the scene.
			if(!mCategoryInfo.mFilename.equals(mCategoryInfos.mFilename))
			{
				mCategoryInfo.mBgimgprefix = mCategoryInfos.mBgimgprefix;
				mCategoryInfo.mBgimgname = mCategoryInfos.mBgimgname;
				mCategoryInfo.mFilename = mCategoryInfos.mFilename;
				mCategoryInfo.mTitle = mCategoryInfos.mTitle;
				mCategoryInfo.mBgType = mCategoryInfos.mBgType;
				JsonDataUtil.getIntance().jsonReplaceTextTemplate(this,mCategoryInfos);
				mCategoryName_Text.setText(mCategoryInfo.mTitle);
				setBgImage();
				changeBgChooseLinearBackGround(1);
			}
		}
	}
}
