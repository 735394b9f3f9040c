/*
 * Edits the texts, photos and background of one scene, previews it in an embedded Cocos2d-x
 * display, and writes every change into the scene JSON held by JsonDataUtil. Creation reads the
 * intent, seeds or updates the scene JSON, builds the text rows and the scaled display, then loads
 * the photo list in the background and shows the photo editor. Typed text goes into
 * mTextList_Later, and setPramas merges it with the original texts in mTextList_Before before each
 * replay or save. Other screens reach the live instance through getIntance to add or replace
 * photos and to change the background.
 */
package com.norrorix.ly.store.a.diy;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.OrientationHelper;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norrorix.ly.store.R;
import com.norrorix.ly.store.adapter.diy.ImageNomalEditAdapter;
import com.norrorix.ly.store.adapter.diy.ImageTouchEditAdapter;
import com.norrorix.ly.store.adapter.helper.ItemDragHelperCallback;
import com.norrorix.ly.store.adapter.helper.OnRecyclerItemClickListener;
import com.norrorix.ly.store.adapter.helper.VibratorUtil;
import com.norrorix.ly.store.bean.CategoryInfo;
import com.norrorix.ly.store.bean.ChapterInfo;
import com.norrorix.ly.store.bean.DiyInfo;
import com.norrorix.ly.store.bean.ImageInfo;
import com.norrorix.ly.store.dialog.WaitDialog;
import com.norrorix.ly.store.utils.Util;
import com.norrorix.ly.store.utils.display.Cocos2dxDisplayUtil;
import com.norrorix.ly.store.utils.json.JsonDataUtil;
import com.norrorix.ly.store.utils.recyclerview.RecyclerViewAdapter;
import com.norrorix.ly.store.utils.thread.display.CheckVersionThread;
import com.norrorix.ly.store.view.imageview.MyImageView;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.cocos2dx.lib.Cocos2dxHelper;
import org.cocos2dx.lib.Cocos2dxRenderer;
import org.cocos2dx.lib.Cocos2dxVideoHelper;
import org.cocos2dx.lib.ResizeLayout;
import org.json.JSONObject;

/**
 * Only one live instance is reachable through mIntance, which is set while reading the intent and
 * cleared in onDestroy.
 */
public class TextEditActivity extends Cocos2dxActivity implements OnClickListener {
	private TextView mTitle_Text, mOperate_Text, mEdit_Text, mImgCount_Text,
			mChangeBg_Text, mNormalBg_Text;
	private RelativeLayout mOperate_View, mBack_View, mChangeBg_View,
			mNormalBg_View;
	private MyImageView mAddimg_Img;
	private ImageView mPlay_Img, mChangeBg_Img, mNormalBg_Img;
	private View mChangeBg_Light, mNormalBg_Light;

	private LayoutInflater mInflater;
	private RecyclerView mTouch_Recycler_View, mNomal_Recycler_View;
	private LinearLayout mTexts_View, mTextedit_View, mImageEdit_View;

	private ChapterInfo mChapterInfo;
	private CategoryInfo mCategoryInfo;
	/****** 对于图片的信息 ****/
	private LinearLayoutManager mManager;
	/**
	 * Original texts from the intent; a blank edit at the same index falls back to these.
	 */
	private ArrayList<String> mTextList_Before = new ArrayList<String>();

	private RecyclerViewAdapter mNomalAdapter;
	private ImageTouchEditAdapter mTouchEditAdapter;
	private int mTextSize;
	/**
	 * mIsSame and mFromType come from the intent and default to 1; mImgSize is the number of photo
	 * slots the template has.
	 */
	private int mIsSame, mFromType, mImgSize;

	private long mHvflag;
	private int mWidth;
	private int mHight;
	private Cocos2dxVideoHelper mVideoHelper;
	private ResizeLayout mDisPlay_View;// 播放的地方
	/**
	 * Static handle used by getIntance; it is null before creation and after destruction, so
	 * callers must check it.
	 */
	private static TextEditActivity mIntance;
	private WaitDialog mWaitDialog;
	private boolean isTouchEdit = false;
	/**
	 * Maximum characters per text row, applied through an InputFilter.LengthFilter in
	 * addSupportView.
	 */
	private int mMaxSize = 20;
	/**
	 * Scene codes: mFromType is compared with mScene_IMGADD and mScene_TEXT, and the codes are
	 * passed to prepareChapterInfo and startPlayScene.
	 */
	private static final int mScene_IMGADD = 1;
	private static final int mScene_TEXT = 2;
	private static final int mScene_DEFAULT = 3;

	/** 大片 **/
	public static final int mType_BigImg = 2;
	/** 欢迎页 **/
	public static final int mType_Lucency = 3;

	/**
	 * Set again from mImgSize in getIntentData: any photo slots mean mType_BigImg, otherwise
	 * mType_Lucency.
	 */
	private int mType = mType_BigImg;

	/**
	 * Returns the current instance, or null when none is alive.
	 */
	public static TextEditActivity getIntance() {
		return mIntance;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_text_edit);
		getIntentData();
		initUI();
		addEventListener();
		// The display and the async image load are set up on every creation, including after a
		// recreation.
		if (this != null) {
			createDisplayEvent();
			getdates();
		}
	}

	/**
	 * Must run before initUI and showUI, which read mCategoryInfo, mImgSize and both text lists
	 * set here.
	 */
	private void getIntentData() {
		mIntance = this;
		mInflater = LayoutInflater.from(this);
		mIsSame = getIntent().getIntExtra("issame", 1);
		mFromType = getIntent().getIntExtra("fromtype", 1);
		mCategoryInfo = (CategoryInfo) getIntent().getSerializableExtra(
				"template");
		mTextList_Before = getIntent().getStringArrayListExtra("textlist");
		mTextList_Later = getIntent().getStringArrayListExtra("textlist");
		// A missing "textlist" extra gives zero text rows instead of a null dereference here.
		mTextSize = mTextList_Later == null ? 0 : mTextList_Later.size();
		mImgSize = mCategoryInfo.mImgscount;
		mType = (mImgSize > 0) ? mType_BigImg : mType_Lucency;
		mHvflag = DiyInfo.getmChapterType(this);
		mWidth = Util.getScreenWidth(this);
		mHight = Util.getScreenWidth(this);
		preparedPlayPramas();
	}

	/**
	 * A scene opened from the image-add flow is appended to the scene JSON as new. Any other
	 * scene, unless issame is 2, has its texts reset to the originals and is written back as an
	 * update.
	 */
	private void preparedPlayPramas() {
		if (mFromType == mScene_IMGADD) {
			JSONObject jsonObject = JsonDataUtil.getIntance()
					.jsonCreateSenceObject(mCategoryInfo);
			JsonDataUtil.getIntance().jsonAddSence(this, jsonObject);
		} else {
			if (mIsSame != 2) {
				if (mCategoryInfo.mTextList != null
						&& mCategoryInfo.mTextList.size() > 0) {
					mCategoryInfo.mTextList.clear();
				}
				for (int i = 0; i < mTextList_Before.size(); i++) {
					mCategoryInfo.mTextList.add(mTextList_Before.get(i));
				}
				JSONObject jsonObject = JsonDataUtil.getIntance()
						.jsonCreateSenceObject(mCategoryInfo);
				JsonDataUtil.getIntance().jsonUpdateSence(this, jsonObject);
			}
		}
	}

	/**
	 * Sizes the GL view to the largest box with the design aspect ratio that fits the measured
	 * size. Landscape uses 1152x768: with 1080 by 1080 the horizontal scale 0.9375 is smaller,
	 * giving 1080x720. Portrait uses 768x922: with 922 by 922 the vertical scale 1.0 is smaller,
	 * giving 768x922.
	 */
	private void createDisplayEvent() {
		new CheckVersionThread(this, mChapterInfo, 1).start();
		setPramas();
		if (mHvflag == 0) {// 横屏
			float screenScale_H = mWidth / 1152.0f;
			float screenScale_V = mHight / 768.0f;
			if (screenScale_H < screenScale_V) {
				mWidth = (int) (screenScale_H * 1152.0f);
				mHight = (int) (screenScale_H * 768.0f);
			} else {
				mWidth = (int) (screenScale_V * 1152.0f);
				mHight = (int) (screenScale_V * 768.0f);
			}
		} else {// 竖屏
			float screenScale_H = mWidth / 768.0f;
			float screenScale_V = mHight / 922.0f;
			if (screenScale_H < screenScale_V) {
				mWidth = (int) (screenScale_H * 768.0f);
				mHight = (int) (screenScale_H * 922.0f);
			} else {
				mWidth = (int) (screenScale_V * 768.0f);
				mHight = (int) (screenScale_V * 922.0f);
			}
		}
		RelativeLayout.LayoutParams paramsDisPlay = new RelativeLayout.LayoutParams(
				mWidth, mHight);
		paramsDisPlay.addRule(RelativeLayout.CENTER_IN_PARENT);
		LinearLayout.LayoutParams paramsSurface = new LinearLayout.LayoutParams(
				mWidth, mHight);
		mGLSurfaceView.setLayoutParams(paramsSurface);
		mDisPlay_View = (ResizeLayout) findViewById(R.id.display_view);
		mDisPlay_View.setLayoutParams(paramsDisPlay);
		mDisPlay_View.addView(mGLSurfaceView);
		// The video helper is created only once for the lifetime of this object.
		if (mVideoHelper == null)
			mVideoHelper = new Cocos2dxVideoHelper(this, mDisPlay_View);
		mGLSurfaceView.setCocos2dxRenderer(new Cocos2dxRenderer());
		// Stops the grandparent from intercepting touches on the GL view. Returning false leaves
		// the event for the view's own handling.
		mGLSurfaceView.setOnTouchListener(new OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				v.getParent().getParent()
						.requestDisallowInterceptTouchEvent(true);
				return false;
			}

		});
	}

	/**
	 * Edited texts, one per index; each text row's watcher overwrites its own index, so the list
	 * must be at least as long as the number of rows.
	 */
	private ArrayList<String> mTextList_Later = new ArrayList<String>();;

	/**
	 * Rebuilds mCategoryInfo.mTextList index by index, taking the edited text unless it is null or
	 * blank. For example, before ["A","B"] and later ["","X"] become ["A","X"]. mTextList_Before
	 * must be at least as long as mTextList_Later, and mCategoryInfo.mTextList must be non-null.
	 * The merged texts are then written to the scene JSON and turned into fresh display
	 * parameters.
	 */
	private void setPramas() {
		if (mCategoryInfo.mTextList != null
				&& mCategoryInfo.mTextList.size() > 0) {
			mCategoryInfo.mTextList.clear();
		}
		for (int i = 0; i < mTextList_Later.size(); i++) {
			if (mTextList_Later.get(i) == null
					|| mTextList_Later.get(i).trim().equals("")) {
				mCategoryInfo.mTextList.add(mTextList_Before.get(i));
			} else {
				mCategoryInfo.mTextList.add(mTextList_Later.get(i));
			}
		}
		JsonDataUtil.getIntance().jsonUpdateText(this, mCategoryInfo.mTextList);
		mChapterInfo = Util.prepareChapterInfo(this, mScene_TEXT, mScene_DEFAULT);
		Cocos2dxDisplayUtil.getIntance().setWrapDisplayParams(this, mChapterInfo);
	}

	/**
	 * The adapters keep this list object, so later reloads refill it in place instead of assigning
	 * a new list.
	 */
	private ArrayList<String> mImageList = new ArrayList<String>();/** 图片列表 **/

	/**
	 * Photos are read only for a text-scene edit with issame 2 on a big-image template; otherwise
	 * an empty list is used. The result replaces mImageList before showUI creates any adapter, so
	 * the adapters receive the loaded list.
	 */
	private void getdates() {
		new AsyncTask<Void, Void, ArrayList<String>>() {

			@Override
			protected void onPreExecute() {
			}

			@Override
			protected ArrayList<String> doInBackground(Void... params) {
				ArrayList<String> imageList = new ArrayList<String>();
				if (mFromType == mScene_TEXT && mIsSame == 2
						&& mType == mType_BigImg) {
					JsonDataUtil.getIntance().jsonGetAllPhoto(
							TextEditActivity.this, imageList);
				}
				return imageList;
			}

			@Override
			protected void onPostExecute(ArrayList<String> result) {
				mImageList = result;
				showUI();
			}

		}.execute();
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		Util.hideSoftInputView2(this);
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
	}

	@Override
	protected void onRestart() {
		super.onRestart();
	}

	/**
	 * Resets the shared DiyInfo photo counters to -1 and clears the static instance.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		mIntance = null;
		DiyInfo.setmImageIndex(-1);
		DiyInfo.setmImgCanAddNum(-1);
		DiyInfo.setmImgMaxNum(-1);

	}

	private void initUI() {
		mTitle_Text = (TextView) findViewById(R.id.title_text);
		mOperate_Text = (TextView) findViewById(R.id.operate_text);
		mOperate_View = (RelativeLayout) findViewById(R.id.operate_view);
		mOperate_View.setVisibility(View.VISIBLE);
		mTitle_Text.setText(R.string.jm_user_textedit_str);
		mOperate_Text.setText(R.string.jm_save_str);
		mBack_View = (RelativeLayout) findViewById(R.id.back_view);
		mAddimg_Img = (MyImageView) findViewById(R.id.addimgs_img);
		mEdit_Text = (TextView) findViewById(R.id.edit_text);
		mNormalBg_View = (RelativeLayout) findViewById(R.id.normalbg_view);
		mChangeBg_View = (RelativeLayout) findViewById(R.id.changebg_view);
		mImgCount_Text = (TextView) findViewById(R.id.imgcount_text);
		mPlay_Img = (ImageView) findViewById(R.id.play_img);

		mImgCount_Text.setText("(" + mImgSize + ")");

		mChangeBg_Img = (ImageView) findViewById(R.id.changebg_img);
		mNormalBg_Img = (ImageView) findViewById(R.id.normalbg_img);
		mChangeBg_Light = findViewById(R.id.changebg_light);
		mNormalBg_Light = findViewById(R.id.normalbg_light);
		mChangeBg_Text = (TextView) findViewById(R.id.changebg_text);
		mNormalBg_Text = (TextView) findViewById(R.id.normalbg_text);

		mTouch_Recycler_View = (RecyclerView) findViewById(R.id.touch_recycler_view);
		mTouch_Recycler_View.setVisibility(View.GONE);
		mNomal_Recycler_View = (RecyclerView) findViewById(R.id.nomal_recycler_view);
		mNomal_Recycler_View.setVisibility(View.GONE);
		mTexts_View = (LinearLayout) findViewById(R.id.texts_view);
		mTextedit_View = (LinearLayout) findViewById(R.id.textedit_view);
		mImageEdit_View = (LinearLayout) findViewById(R.id.imageedit_view);

		// Highlights the default-background option when the current background name equals the
		// default name, otherwise the custom one.
		if (mCategoryInfo.mBgimgname.equals(mCategoryInfo.mBgNameDefault)) {
			changeBgChooseLinearBackGround(1);
		} else {
			changeBgChooseLinearBackGround(2);
		}

	}

	private void addEventListener() {
		mOperate_View.setOnClickListener(this);
		mBack_View.setOnClickListener(this);
		mAddimg_Img.setOnClickListener(this);
		mEdit_Text.setOnClickListener(this);
		mChangeBg_View.setOnClickListener(this);
		mNormalBg_View.setOnClickListener(this);
		mPlay_Img.setOnClickListener(this);
	}

	/**
	 * When issame is 2 the photos already exist, so the add button is hidden and the photo strip
	 * and sort toggle are shown instead.
	 */
	private void showUI() {
		if (mImgSize <= 0) {
			mImageEdit_View.setVisibility(View.GONE);
		} else {
			mImageEdit_View.setVisibility(View.VISIBLE);
			mAddimg_Img.setVisibility(View.VISIBLE);
		}
		for (int i = 0; i < mTextSize; i++) {
			addSupportView(i);
		}
		if (mIsSame == 2) {
			mAddimg_Img.setVisibility(View.GONE);
			showRecyclerView();
			mTextedit_View.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * isTouchEdit chooses between the draggable strip, whose button reads "done", and the plain
	 * strip, whose button reads "sort". Only one strip is visible at a time.
	 */
	private void showRecyclerView() {
		if (isTouchEdit) {
			/**** 显示完成 ****/
			mEdit_Text.setText(R.string.jm_complish_str);
			showTouchRecyclerView();
		} else {
			/**** 显示排序 ****/
			mEdit_Text.setText(R.string.jm_sort_str);
			showNomalRecyclerView();
		}
	}

	/**
	 * The adapter and layout manager are built on first use; later calls only refresh the existing
	 * adapter.
	 */
	private void showNomalRecyclerView() {
		mNomal_Recycler_View.setVisibility(View.VISIBLE);
		if (mTouch_Recycler_View != null) {
			mTouch_Recycler_View.setVisibility(View.GONE);
		}
		if (mNomalAdapter != null) {
			mNomalAdapter.notifyDataSetChanged();
		} else {
			mManager = new LinearLayoutManager(this);
			mManager.setOrientation(OrientationHelper.HORIZONTAL);
			mNomal_Recycler_View.setLayoutManager(mManager);
			mNomalAdapter = new RecyclerViewAdapter(new ImageNomalEditAdapter(
					this, 2, 0, mImageList, mNomal_Recycler_View));
			mNomal_Recycler_View.setAdapter(mNomalAdapter);
		}
	}

	/**
	 * Builds the drag-enabled strip once and attaches an ItemTouchHelper. Drag starts on long
	 * press only.
	 */
	private void showTouchRecyclerView() {
		mTouch_Recycler_View.setVisibility(View.VISIBLE);
		if (mNomal_Recycler_View != null) {
			mNomal_Recycler_View.setVisibility(View.GONE);
		}
		if (mTouchEditAdapter != null) {
			mTouchEditAdapter.notifyDataSetChanged();
		} else {
			mManager = new LinearLayoutManager(this);
			mManager.setOrientation(OrientationHelper.HORIZONTAL);
			mTouch_Recycler_View.setLayoutManager(mManager);
			ItemTouchHelper itemTouchHelper = new ItemTouchHelper(new ItemDragHelperCallback());
			mTouchEditAdapter = new ImageTouchEditAdapter(mIntance, itemTouchHelper, 2,
					mImageList, mTouch_Recycler_View);
			mTouch_Recycler_View.setAdapter(mTouchEditAdapter);
			itemTouchHelper.attachToRecyclerView(mTouch_Recycler_View);
			mTouch_Recycler_View
					.addOnItemTouchListener(new OnRecyclerItemClickListener(
							mTouch_Recycler_View) {
						@Override
						public void onLongClick(RecyclerView.ViewHolder vh) {
							// The last position in the list is excluded from dragging; the others
							// vibrate for 70 ms when a drag begins.
							if (vh.getLayoutPosition() != mImageList.size() - 1) {
								itemTouchHelper.startDrag(vh);
								VibratorUtil.Vibrate(TextEditActivity.this, 70);
							}
						}
					});
		}
	}

	/**
	 * Inflates one editable row for the text at this index and appends it to mTexts_View. The
	 * divider is hidden for the first row.
	 */
	private void addSupportView(final int position) {
		View supportView = mInflater.inflate(R.layout.layout_textedit_item,
				null);
		View whiteLine_View = supportView.findViewById(R.id.whiteline_view);
		if (position == 0) {
			whiteLine_View.setVisibility(View.GONE);
		} else {
			whiteLine_View.setVisibility(View.VISIBLE);
		}
		final EditText editText = (EditText) supportView
				.findViewById(R.id.message_dt);
		editText.setFilters(new InputFilter[] { new InputFilter.LengthFilter(
				mMaxSize) });
		final ImageView cleartext_Img = (ImageView) supportView
				.findViewById(R.id.cleartext_img);
		cleartext_Img.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				editText.setText("");
			}
		});
		// The watcher is attached before the initial setText, so filling the row also copies the
		// original text into mTextList_Later and shows the clear icon.
		editText.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable text) {
				if (text.length() > 0) {
					cleartext_Img.setVisibility(View.VISIBLE);
				} else {
					cleartext_Img.setVisibility(View.GONE);
				}
				mTextList_Later.set(position, text.toString());
			}
		});
		String strHint = mTextList_Before.get(position);
		editText.setText(strHint);
		mTexts_View.addView(supportView);
	}

	/**
	 * Key code 66 is Enter: it hides the keyboard, applies the typed texts, replays the default
	 * scene and shows the play button again. The event is consumed and not passed on.
	 */
	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		if (event.getKeyCode() == 66) {
			InputMethodManager inputMan = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			if (inputMan.isActive()) {
				inputMan.hideSoftInputFromWindow(getCurrentFocus()
						.getWindowToken(), 0);
			}
			setPramas();
			Cocos2dxHelper.startPlayScene(DiyInfo.getmGroupIndex(this),
					DiyInfo.getmSceneIndex(), mScene_DEFAULT);
			mPlay_Img.setVisibility(View.VISIBLE);
			return true;
		}
		return super.dispatchKeyEvent(event);
	}

	@Override
	public void onClick(View v) {
		// Rapid repeated clicks are dropped before any handling.
		if (Util.isFastDoubleClick())
			return;
		switch (v.getId()) {
		case R.id.play_img:
			// A big-image template can only be played once every photo slot is filled, for example
			// 3 of 3.
			if (mType == mType_BigImg && mImageList.size() < mImgSize) {
				Util.toastMessage(this, "请先将图片选择完整！");
			} else {
				setPramas();
				Cocos2dxHelper.startPlayScene(DiyInfo.getmGroupIndex(this),
						DiyInfo.getmSceneIndex(), mScene_TEXT);
				mPlay_Img.setVisibility(View.GONE);
			}
			break;
		case R.id.normalbg_view:
			// Resets the background to the template default with type 0, stores it in the scene
			// JSON, then replays the scene through setBgImage.
			mCategoryInfo.mBgimgname = mCategoryInfo.mBgNameDefault;
			mCategoryInfo.mBgimgprefix = mCategoryInfo.mBgPreFixDefault;
			mCategoryInfo.mBgType = 0;
			changeBgChooseLinearBackGround(1);
			JsonDataUtil.getIntance().jsonChangesSenceBG(this,
					0,
					mCategoryInfo.mBgimgprefix, mCategoryInfo.mBgimgname);
			setBgImage(0);
			break;
		case R.id.changebg_view:
			DiyInfo.setmSwitchType(92);
			Intent intent2 = new Intent(this, BackGroundImageActivity.class);
			startActivity(intent2);
			break;
		case R.id.edit_text:
			if (mImageList.size() <= 0) {
				Util.toastMessage(this, "请先选择照片");
			} else {
				// Sorting is only offered once at least one photo exists.
				isTouchEdit = !isTouchEdit ? true : false;
				showRecyclerView();
			}
			break;
		case R.id.addimgs_img:
			DiyInfo.setmSwitchType(4);
			// Tells the image picker how many slots remain, for example 5 slots with 2 photos
			// gives 3.
			DiyInfo.setmImgCanAddNum(mImgSize - mImageList.size());
			DiyInfo.setmImgMaxNum(mImgSize);
			Intent intent = new Intent(this, ImageCategoryActivity.class);
			startActivity(intent);
			break;
		case R.id.back_view:
			onBackPressed();
			break;
		case R.id.operate_view:
			saveText();
			break;
		}
	}

	/**
	 * A value of 1 highlights the default-background option; any other value highlights the
	 * custom-background option.
	 */
	private void changeBgChooseLinearBackGround(int which) {
		if (which == 1) {
			mNormalBg_View
					.setBackgroundResource(R.drawable.bg_corners_10px_solid_32c27c_d9e8e4);
			mNormalBg_Img.setBackgroundResource(R.drawable.ic_selected);
			mNormalBg_Text.setTextColor(Color.WHITE);
			mNormalBg_Light.setBackgroundColor(Color.WHITE);
			mChangeBg_View
					.setBackgroundResource(R.drawable.bg_corners_10px_solid_ffffffff_stoke_2px_3ec784);
			mChangeBg_Img.setBackgroundResource(R.drawable.ic_unselected);
			mChangeBg_Text.setTextColor(getResources().getColor(
					R.color.color_title_headbg));
			mChangeBg_Light.setBackgroundColor(getResources().getColor(
					R.color.color_title_headbg));
		} else {
			mChangeBg_View
					.setBackgroundResource(R.drawable.bg_corners_10px_solid_32c27c_d9e8e4);
			mChangeBg_Img.setBackgroundResource(R.drawable.ic_selected);
			mChangeBg_Text.setTextColor(Color.WHITE);
			mChangeBg_Light.setBackgroundColor(Color.WHITE);
			mNormalBg_View
					.setBackgroundResource(R.drawable.bg_corners_10px_solid_ffffffff_stoke_2px_3ec784);
			mNormalBg_Img.setBackgroundResource(R.drawable.ic_unselected);
			mNormalBg_Text.setTextColor(getResources().getColor(
					R.color.color_title_headbg));
			mNormalBg_Light.setBackgroundColor(getResources().getColor(
					R.color.color_title_headbg));
		}
	}

	/**
	 * Stores the chosen background on the template, marks the custom option as selected and
	 * replays the scene with it.
	 */
	public void changeBgImage(int type, String bgPreFix, String bgName) {
		mCategoryInfo.mBgType = type;
		mCategoryInfo.mBgimgprefix = bgPreFix;
		mCategoryInfo.mBgimgname = bgName;
		changeBgChooseLinearBackGround(2);
		setBgImage(type);
	}

	/**
	 * Writes the background to the scene JSON, merges the texts, replays the default scene and
	 * shows the play button.
	 */
	public void setBgImage(int type) {
		JsonDataUtil.getIntance().jsonChangesSenceBG(this, type,
				mCategoryInfo.mBgimgprefix, mCategoryInfo.mBgimgname);
		setPramas();
		Cocos2dxHelper.startPlayScene(DiyInfo.getmGroupIndex(this),
				DiyInfo.getmSceneIndex(), mScene_DEFAULT);
		mPlay_Img.setVisibility(View.VISIBLE);
	}

	/**
	 * Updates the photo at this position in the scene JSON and reloads the list in place.
	 * mNomalAdapter must already exist or the refresh throws.
	 */
	public void replaceImage(int position, String fileName) {
		JsonDataUtil.getIntance().jsonUpDatePhoto(this, position, fileName);
		JsonDataUtil.getIntance().jsonGetAllPhoto(this, mImageList);
		mNomalAdapter.notifyDataSetChanged();
	}

	/**
	 * Runs only when photos are pending, the template has slots and issame is 1. Each pending file
	 * is appended to the scene, the list is reloaded, and the pending selection is cleared so the
	 * same files are not added twice.
	 */
	public void addImage() {
		if (DiyInfo.getmImageList().size() <= 0 || mImgSize <= 0
				|| mIsSame != 1)
			return;
		for (int i = 0; i < DiyInfo.getmImageList().size(); i++) {
			JsonDataUtil.getIntance().jsonAddPhoto(this,
					((ImageInfo) DiyInfo.getmImageList().get(i)).mFileName);
		}
		JsonDataUtil.getIntance().jsonGetAllPhoto(this, mImageList);
		DiyInfo.getmImageList().clear();
		showRecyclerView();
		mAddimg_Img.setVisibility(View.GONE);
		mTextedit_View.setVisibility(View.VISIBLE);
	}

	/**
	 * Saving is refused until every photo slot of a big-image template is filled. Otherwise the
	 * merged texts are written in the background; afterwards the template screen is finished if it
	 * is alive, pending photos are cleared, and the display is closed.
	 */
	private void saveText() {
		if (mType == mType_BigImg && mImageList.size() < mImgSize) {
			Util.toastMessage(this, R.string.jm_photo_not_full_str);
		} else {
			new AsyncTask<Void, Void, ArrayList<String>>() {

				@Override
				protected void onPreExecute() {
					mWaitDialog = new WaitDialog(TextEditActivity.this);
					mWaitDialog.setMessage(R.string.jm_save_date_str);
					mWaitDialog.setCancelable(false);
				}

				@Override
				protected ArrayList<String> doInBackground(Void... params) {
					setPramas();
					return null;
				}

				@Override
				protected void onPostExecute(ArrayList<String> result) {
					if (DiyTemplateActivity.getIntance() != null) {
						DiyTemplateActivity.getIntance().finish();
					}
					DiyInfo.getmImageList().clear();
					Util.closeDialog(mWaitDialog);
					Cocos2dxActivity.closeDisplay();
				}

			}.execute();
		}
	}

	/**
	 * A scene created by the image-add flow is deleted again. Any other scene is restored from the
	 * JSON kept in DiyInfo, then the texts are merged and the display is closed.
	 */
	@Override
	public void onBackPressed() {
		if (mFromType == mScene_IMGADD) {
			JsonDataUtil.getIntance().jsonDeleteScene(this, DiyInfo.getmSceneIndex(),
					DiyInfo.getmChapterJson());
		} else {
			JsonDataUtil.getIntance().jsonUpdateSence(this,
					DiyInfo.getmSenceJson());
		}
		setPramas();
		Cocos2dxActivity.closeDisplay();
	}
}
