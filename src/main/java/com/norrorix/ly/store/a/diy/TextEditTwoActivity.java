/*
 * Android screen that previews a text template scene in a Cocos2dx surface, above a horizontal
 * strip of the scene's imported photos that the user can reorder, add to, or pair with another
 * template and background. onCreate reads the intent and DiyInfo state, builds the views, fits the
 * GL surface to the design aspect ratio, and then loads the photo list in the background. Template
 * switches arrive from the category panel (chooseActionFilter), from RandomGetTemplateThread
 * (afterGetTemplate) or from other screens through refreshCoC. All of these paths mutate the
 * shared mCategoryInfo and mImageList. Before each scene replay, setPramas must rebuild
 * mChapterInfo so the replay reflects the JSON that was just written.
 */
package com.norrorix.ly.store.a.diy;

import android.content.Intent;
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
import com.norrorix.ly.store.dialog.NormalDialog;
import com.norrorix.ly.store.dialog.WaitDialog;
import com.norrorix.ly.store.utils.Util;
import com.norrorix.ly.store.utils.display.Cocos2dxDisplayUtil;
import com.norrorix.ly.store.utils.json.JsonDataUtil;
import com.norrorix.ly.store.utils.recyclerview.RecyclerViewAdapter;
import com.norrorix.ly.store.utils.recyclerview.RecyclerViewUtils;
import com.norrorix.ly.store.utils.thread.display.CheckVersionThread;
import com.norrorix.ly.store.utils.thread.diy.RandomGetTemplateThread;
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

/**
 * 文本融合
 */
public class TextEditTwoActivity extends Cocos2dxActivity implements View.OnClickListener,
		ImageCategoryPopupView.ChooseActionFilter, RandomGetTemplateThread.RandomGetTemplateFilter 
{
	/**
	 * Static pointer to the live instance, set in getIntentData and cleared in onDestroy, so other
	 * screens can reach it through getIntance; it is null when no instance exists.
	 */
	public static TextEditTwoActivity mIntance;
	/**
	 * The timestamp suffix gives each instance its own request tag, so onDestroy cancels only this
	 * instance's pending template-dictionary request.
	 */
	private final String mTAG = TextEditTwoActivity.class.getSimpleName() + System.currentTimeMillis();
	private LinearLayoutManager mManager;
	private ArrayList<String> mImageList = new ArrayList<String>();
	private RecyclerViewAdapter mNomalEditAdapter;
	private ImageTouchEditAdapter mTouchEditAdapter;
	private ItemTouchHelper mItemTouchHelper;

	private RelativeLayout mBack_View;
	private TextView mTitle_Text;
	private TextView mOperate_Text;
	private TextView mChange_Tv;
	private TextView mRandom_Tv;
	private RecyclerView mTouch_Recycler_View;
	private RecyclerView mNomal_Recycler_View;
	private MyImageView mAddMore_Img;
	private View mFooter_View;
	private int mFooterHeight;
	private TextView mCategoryName_Text;
	private ImageView mPlay_Img;
	private TextView mImgCount_Text;
	private RelativeLayout mOperate_View;
	private AnimationDrawable mAnimationDrawable;
	private RelativeLayout mLoad_View;
	private TextView mEdit_Text;
	private CategoryInfo mCategoryInfo;
	private LinearLayout mCategory_layout;
	/**
	 * Filled by jsonTemplateCategory on the first successful fetch and reused by every later panel
	 * opening once mIsLoad is true.
	 */
	private ArrayList<HashMap<String, String>> mTemplates = new ArrayList<HashMap<String, String>>();
	private int mHight;
	private int mWidth;
	private long mHvflag;
	/**
	 * Chooses which strip showRecyclerView displays: false gives the normal strip, true gives the
	 * drag-to-sort strip. The edit_text button flips it.
	 */
	private boolean isTouchEdit = false;
	/**
	 * Photo count last seen by the normal strip; showRecyclerView compares it with the current
	 * list size to detect added or removed photos.
	 */
	private int mImgCount;
	private Cocos2dxVideoHelper mVideoHelper;
	private ResizeLayout mDisPlay_View;
	/**
	 * True after a template-dictionary response was parsed with a positive result; until then
	 * every panel opening refetches.
	 */
	private boolean mIsLoad = false;
	private ImageTemplateCategoryPopupView mPopupWindow;
	private LayoutInflater mInflater;
	/**
	 * True while the category panel is attached to mCategory_layout. The handler sets it after the
	 * panel is added, and every removal path clears it.
	 */
	private boolean mIsShowWindow = false;
	private TextView mCombination_Text;
	private ScrollView mScrollView;
	/**
	 * A value of 1 shows the combination text. The value is also handed to the normal adapter, the
	 * category panel and the random template thread.
	 */
	private int mCombinationType;
	private int mLoginUid, mFromType, mGroupIndex, mSenceIndex;
	private WaitDialog mWaitDialog;
	private int mPadding;
	private ImageView mChangeBg_Img;
	private TextView mChangeBg_Text;
	private View mChangeBg_Light;
	private ImageView mNormalBg_Img;
	private TextView mNormalBg_Text;
	private View mNormalBg_Light;
	private RelativeLayout mNormalBg_View;
	private RelativeLayout mChangeBg_View;
	/**
	 * changeBgImage and refreshCoC set this to 2; setBgImagess applies the background only in that
	 * state and then resets it, so repeated calls do not replay the scene.
	 */
	private int mIsChangeBg = 1;//1表示默认背景，2表示换背景

	/**
	 * Whatever the message, the handler scrolls to the bottom so a freshly added panel is visible,
	 * and then marks the panel as shown. Queuing the message lets the scroll run after the current
	 * call has returned.
	 */
	Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			mScrollView.fullScroll(ScrollView.FOCUS_DOWN);
			mIsShowWindow = true;
		}
	};

	public static TextEditTwoActivity getIntance()
	{
		return mIntance;
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 加载布局
		setContentView(R.layout.activity_image_edit);
		// 保持屏幕一直处于点亮的状态
		this.setKeepScreenOn(true);
		// Order matters: initUI reads mCategoryInfo, which getIntentData loads, and getDatas
		// touches mLoad_View and mAnimationDrawable, which initUI looks up.
		getIntentData();// 获取传递过来的数据
		initUI();// 初始化UI
		addEventListener();// 添加监听
		// The display and the first data load happen on every creation, including recreation
		// with saved state.
		if (this != null) {
			createDisplayEvent();
			getDatas(1);
		}
	}

	// 获取传递过来的数据
	private void getIntentData() {
		//设置mIntance
		mIntance = this;
		// Defaults to 2 when the extra is absent. A value of 1 makes back-navigation delete the
		// scene instead of restoring it.
		mFromType = getIntent().getIntExtra("fromType", 2);
		mLoginUid = Util.getLoginUserId(this);
		mFooterHeight = Util.dip2px(this, 90.0F);
		mPadding = Util.dip2px(this, 10.0F);
		mInflater = LayoutInflater.from(this);
		mCategoryInfo = (CategoryInfo) getIntent().getSerializableExtra(
				"template");
		// A value of 0 selects the landscape sizing in createDisplayEvent; any other value uses
		// portrait.
		mHvflag = DiyInfo.getmChapterType(this);
		mWidth = Util.getScreenWidth(this);
		// Both dimensions start at the screen width, and createDisplayEvent then shrinks them to
		// the design ratio.
		mHight = Util.getScreenWidth(this);
		mGroupIndex = DiyInfo.getmGroupIndex(this);
		mSenceIndex = DiyInfo.getmSceneIndex();
		mCombinationType = mCategoryInfo.mCombinationType;
	}

	private void createDisplayEvent() {
		Util.writeSoToLocal(this);
		// Started before the scene is sized, so it receives whatever mChapterInfo holds at this
		// point.
		new CheckVersionThread(this, mChapterInfo, 1).start();
		//判断是横屏还是竖屏模板
		if (mHvflag == 0)// 横屏
		{
			// Landscape scenes are sized against a 1152x768 design. The smaller of the two ratios
			// is used so the scene fits both ways. Example: a width of 1080 gives widthRatio=0.9375 and
			// heightRatio=1.40625, so the size becomes 1080x720.
			float widthRatio = mWidth / 1152.0F;
			float heightRatio = mHight / 768.0F;

			if (widthRatio < heightRatio) {
				mWidth = (int) (widthRatio * 1152.0F);
				mHight = (int) (widthRatio * 768.0F);
			} else {
				mWidth = (int) (heightRatio * 1152.0F);
				mHight = (int) (heightRatio * 768.0F);
			}

		} else // 竖屏
		{
			// Portrait scenes use a 768x922 design. For the same 1080 width, widthRatio=1.40625 and
			// heightRatio≈1.171, so the size becomes 899x1079 and height is the limiting side.
			float widthRatio = mWidth / 768.0F;
			float heightRatio = mHight / 922.0F;
			if (widthRatio < heightRatio) {
				mWidth = (int) (widthRatio * 768.0F);
				mHight = (int) (widthRatio * 922.0F);
			} else {
				mWidth = (int) (heightRatio * 768.0F);
				mHight = (int) (heightRatio * 922.0F);
			}
		}


		// The display container is centred in its parent, and the GL surface inside it gets the
		// same fitted size.
		RelativeLayout.LayoutParams paramsDisPlay = new RelativeLayout.LayoutParams(
				mWidth, mHight);
		paramsDisPlay.addRule(RelativeLayout.CENTER_IN_PARENT);
		
		LinearLayout.LayoutParams paramsSurface = new LinearLayout.LayoutParams(
				mWidth, mHight);
		mGLSurfaceView.setLayoutParams(paramsSurface);

		mDisPlay_View = (ResizeLayout) findViewById(R.id.display_view);
		mDisPlay_View.setLayoutParams(paramsDisPlay);
		mDisPlay_View.addView(mGLSurfaceView);
		// The video helper is created only once per instance, even if this method ran again.
		if(mVideoHelper == null)
		{
			mVideoHelper = new Cocos2dxVideoHelper(this, this.mDisPlay_View);
		}
		mGLSurfaceView.setCocos2dxRenderer(new Cocos2dxRenderer());
		mGLSurfaceView.setOnTouchListener(new View.OnTouchListener() {
	
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// 播放区域的触摸不交给外层滚动视图
				v.getParent().getParent().requestDisallowInterceptTouchEvent(true);
				// Returning false keeps the GL surface's own touch handling; the only effect of
				// this listener is to stop the parent scroll view from intercepting the touch.
				return false;
			}
		});
		setPramas();
	}
	
	/**
	 * Rebuilds mChapterInfo from the stored chapter data and pushes the wrap-display parameters.
	 * Every startPlayScene and closeDisplay path calls it first, so the scene reads the latest
	 * JSON.
	 */
	private void setPramas()
	{
		mChapterInfo = Util.prepareChapterInfo(this, 2, 3);
        Cocos2dxDisplayUtil.getIntance().setWrapDisplayParams(this, mChapterInfo);
	}
	
    /**
     * A type of 1 is the first load from onCreate. A type of 2 follows a template switch from
     * refreshCoC: it discards both adapters, shows the play button and refreshes the combination
     * text.
     */
    private void getDatas(final int type)
    {
		new AsyncTask<Void, Void, ArrayList<String>>() 
		{
			@Override
			protected void onPreExecute() 
			{
				// Both strips stay hidden while the loading animation runs; showRecyclerView makes
				// one of them visible again.
				mLoad_View.setVisibility(View.VISIBLE);
				mTouch_Recycler_View.setVisibility(View.GONE);
				mNomal_Recycler_View.setVisibility(View.GONE);
				if (!mAnimationDrawable.isRunning())
				{
					mAnimationDrawable.start();// 启动动画
				}
			}

			@Override
			protected ArrayList<String> doInBackground(Void... params)
			{
				// The list is built fresh on the worker thread, so mImageList is never touched off
				// the main thread.
				ArrayList<String> imageList = new ArrayList<String>();
				JsonDataUtil.getIntance().jsonGetAllPhoto(
						TextEditTwoActivity.this, imageList);
				return imageList;
			}

			@Override
			protected void onPostExecute(ArrayList<String> result) 
			{
				if (mImageList!=null&&mImageList.size()>0) 
				{
					mImageList.clear();
				}
				// The list reference is replaced, so any existing adapter still points at the old,
				// now-cleared list; this is why type 2 nulls both adapters before showing them.
				mImageList = result;
				// Matching mImgCount to the new size stops showRecyclerView from picking a random
				// template right after a load.
				mImgCount = mImageList.size();

				mLoad_View.setVisibility(View.GONE);
				if (mAnimationDrawable.isRunning())
				{
					mAnimationDrawable.stop();// 停止动画
				}
				
				// The two template buttons are shown only when at least one photo exists; an empty
				// list leaves them as the layout set them.
				if (mImageList!=null&&mImageList.size()>0) 
				{
					mChange_Tv.setVisibility(View.VISIBLE);
					mRandom_Tv.setVisibility(View.VISIBLE);
				}
				if (type == 1)
				{
				  showRecyclerView();
				}
				if (type == 2)
				{
					mTouchEditAdapter = null;
					mNomalEditAdapter = null;
					showRecyclerView();
					mPlay_Img.setVisibility(View.VISIBLE);
					//判断是否有套话
					isShowifCombinationText();
				}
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
	public void setBgImagess() {
		super.setBgImagess();
		// The background is reapplied only after changeBgImage or a refreshCoC template switch has
		// set 2; resetting the flag to 1 makes the next call a no-op.
		if (mIsChangeBg != 1) 
		{
			setBgImage();
			mIsChangeBg = 1;
		}
	}
	
	@Override
	protected void onPause()
	{
		super.onPause();
		// Pausing drops the category panel, so it never survives a trip to another screen.
		if (mIsShowWindow)
		{
			mCategory_layout.removeAllViews();
			mIsShowWindow = false;
		}
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onDestroy() 
	{
		super.onDestroy();
		// Clearing the static pointer stops other screens from calling into a destroyed instance.
		// The DiyInfo import counters are reset to -1, and pending requests are cancelled so their
		// callbacks do not touch dead views.
		mIntance = null;
		//清空导入图片的全局变量
		DiyInfo.setmImageIndex(-1);
		DiyInfo.setmImgCanAddNum(-1);
		DiyInfo.setmImgMaxNum(-1);
		OkHttpUtils.getInstance().cancelTag(mTAG);
	}
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
	}

	private void initUI() {
		mScrollView = (ScrollView) findViewById(R.id.scroll_view);
		mBack_View = (RelativeLayout) findViewById(R.id.back_view);
		mTitle_Text = (TextView) findViewById(R.id.title_text);
		mOperate_Text = (TextView) findViewById(R.id.operate_text);
		mOperate_View = (RelativeLayout) findViewById(R.id.operate_view);
		mChange_Tv = (TextView) findViewById(R.id.change_tv);
		mRandom_Tv = (TextView) findViewById(R.id.random_tv);
		mEdit_Text = (TextView) findViewById(R.id.edit_text);
		mOperate_View.setVisibility(View.VISIBLE);
		mNormalBg_View = (RelativeLayout) findViewById(R.id.normalbg_view);
		mChangeBg_View = (RelativeLayout) findViewById(R.id.changebg_view);
		// 设置值
		mTitle_Text.setText(R.string.jm_image_text_edit_str);
		mOperate_Text.setText(R.string.jm_complish_str);
		mCategoryName_Text = (TextView) findViewById(R.id.categoryname_text);
		mCategoryName_Text.setText(mCategoryInfo.mTitle);
		//顶部显示张数
		mImgCount_Text = (TextView) findViewById(R.id.imgcount_text);
		//底部背景选择状态图标
		mChangeBg_Img = (ImageView) findViewById(R.id.changebg_img);
		mNormalBg_Img = (ImageView) findViewById(R.id.normalbg_img);
		mChangeBg_Light = findViewById(R.id.changebg_light);
		mNormalBg_Light = findViewById(R.id.normalbg_light);
		mChangeBg_Text = (TextView) findViewById(R.id.changebg_text);
		mNormalBg_Text = (TextView) findViewById(R.id.normalbg_text);
		mPlay_Img = (ImageView) findViewById(R.id.play_img);
		mCombination_Text = (TextView) findViewById(R.id.combination_text);
		// mCombination_Text is assigned on the line above and mCombinationType in getIntentData,
		// so this call must come after both.
		isShowifCombinationText();
		mTouch_Recycler_View = (RecyclerView) findViewById(R.id.touch_recycler_view);
		mNomal_Recycler_View = (RecyclerView) findViewById(R.id.nomal_recycler_view);
		// The add-more view is inflated without a parent and later attached to the normal strip
		// through RecyclerViewUtils.addHeaderView.
		mFooter_View = mInflater.inflate(R.layout.layout_imgedit_footer_view, null);
		mAddMore_Img = (MyImageView) mFooter_View.findViewById(R.id.addmore_img);
		mCategory_layout = (LinearLayout) findViewById(R.id.category_layout);
		mLoad_View = (RelativeLayout) findViewById(R.id.load_view);
		// This assumes the load_img drawable is an AnimationDrawable; any other drawable makes the
		// cast throw.
		mAnimationDrawable = (AnimationDrawable) ((ImageView) findViewById(R.id.load_img)).getDrawable();
		//-- 处理选中背景
		if (mCategoryInfo.mBgimgname.equals(mCategoryInfo.mBgNameDefault)) {
			changeBgChooseLinearBackGround(1);
		}else{
			changeBgChooseLinearBackGround(2);
		}
	}

	private void addEventListener() {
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

	private void showRecyclerView() 
	{
		// The count is wrapped in full-width parentheses: with 3 photos, for example, it shows
		// "（3）".
		mImgCount_Text.setText("（"+String.valueOf(mImageList.size())+"）");
		if (isTouchEdit)
		{
			// Entering sort mode records the current size, so returning to the normal strip only
			// rerolls the template if the count changed afterwards.
			mImgCount = mImageList.size();
			mEdit_Text.setText(R.string.jm_complish_str);
			showTouchRecyclerView();	
		} 
		else 
		{
			// Example: 3 photos are loaded, then refreshCoC type 2 appends 2 more. The size is now
			// 5 while mImgCount is still 3, so a random template matching 5 photos is requested.
			if (mImgCount != mImageList.size()) 
			{
				changeTemplate();
			}
			mEdit_Text.setText(R.string.jm_sort_str);
			showNomalRecyclerView();
		}
	}

	/**
	 * 展示nomal的RecyclerView
	 */
	private void showNomalRecyclerView() {
		if (mTouch_Recycler_View != null) {
			mTouch_Recycler_View.setVisibility(View.GONE);
		}
		mNomal_Recycler_View.setVisibility(View.VISIBLE);
		// A reused adapter shares mImageList, so a notify is enough; the add-more view's text is
		// refreshed because it depends on the photo count.
		if (mNomalEditAdapter != null) 
		{
			mNomalEditAdapter.notifyDataSetChanged();
			Util.isShowFooterViewText(mFooter_View, mImageList.size(), mFooterHeight);
		} 
		else 
		{
			mManager = new LinearLayoutManager(this);
			mManager.setOrientation(LinearLayoutManager.HORIZONTAL);
			mNomal_Recycler_View.setLayoutManager(mManager);
			// RecyclerViewAdapter wraps the edit adapter so the add-more view can be inserted as a
			// header.
			mNomalEditAdapter = new RecyclerViewAdapter(new ImageNomalEditAdapter(
					this, 2,mCombinationType, mImageList, mNomal_Recycler_View));

			mNomal_Recycler_View.setAdapter(mNomalEditAdapter);
			RecyclerViewUtils.addHeaderView(mNomal_Recycler_View, mFooter_View);
			Util.isShowFooterViewText(mFooter_View, mImageList.size(), mFooterHeight);
		}
	}
	/**
	 * 展示Touch的RecyclerView
	 */
	private void showTouchRecyclerView() {
		if (mNomal_Recycler_View != null) {
			mNomal_Recycler_View.setVisibility(View.GONE);
		}
		mTouch_Recycler_View.setVisibility(View.VISIBLE);
		if (mTouchEditAdapter != null) {
			mTouchEditAdapter.notifyDataSetChanged();
		} else {
			mManager = new LinearLayoutManager(this);
			mManager.setOrientation(LinearLayoutManager.HORIZONTAL);

			// The ItemTouchHelper is attached once, when the first adapter is created. It is
			// passed to the adapter so the adapter can start drags itself.
			if (mItemTouchHelper == null) {
				ItemDragHelperCallback callback = new ItemDragHelperCallback();
				mItemTouchHelper = new ItemTouchHelper(callback);
				mItemTouchHelper.attachToRecyclerView(mTouch_Recycler_View);
			}
			mTouch_Recycler_View.setLayoutManager(mManager);

			mTouchEditAdapter = new ImageTouchEditAdapter(this, mItemTouchHelper,
					2, mImageList, mTouch_Recycler_View);
			mTouch_Recycler_View.setAdapter(mTouchEditAdapter);
		}
	}

	@Override
	public void onClick(View v) 
	{
		// Util.isFastDoubleClick filters rapid repeat taps, so every button below ignores a tap
		// that comes too soon after the previous one.
		if (!Util.isFastDoubleClick()) 
		{
			switch (v.getId()) 
			{
			case R.id.play_img:
				// Parameters are rebuilt before the replay, and the play button stays hidden until
				// setBgImage or getDatas(2) shows it again.
				setPramas();
				Cocos2dxHelper.startPlayScene(mGroupIndex, mSenceIndex, 2);
				mPlay_Img.setVisibility(View.GONE);
				break;
			case R.id.normalbg_view://默认背景
				//背景置空，背景类型默认（默认背景从场景读取：换过的模版把它的背景写在那里）
				CategoryInfo scene = JsonDataUtil.getIntance().jsonRecoverCategoryInfo(this);
				mCategoryInfo.mBgimgname = scene.mBgNameDefault;
				mCategoryInfo.mBgimgprefix = scene.mBgPreFixDefault;
				mCategoryInfo.mBgType = 0;
				//选中默认背景，不选中另外一个
				changeBgChooseLinearBackGround(1);
				//更新json
				JsonDataUtil.getIntance().jsonChangesSenceBG(this,0, mCategoryInfo.mBgimgprefix,mCategoryInfo.mBgimgname);
				//设置背景
				setBgImage();
				break;
			case R.id.changebg_view://换背景
				// The switch type tells BackGroundImageActivity which caller opened it; its choice
				// comes back through changeBgImage.
				DiyInfo.setmSwitchType(93);
				Intent intent = new Intent(this, BackGroundImageActivity.class);
				startActivity(intent);
				break;
			case R.id.edit_text:
				isTouchEdit = isTouchEdit ? false : true;
				showRecyclerView();
				break;
			case R.id.change_tv://套话
				// The button toggles: a second tap closes an open panel instead of fetching again.
				if (mIsShowWindow) {
					mCategory_layout.removeAllViews();
					mIsShowWindow = false;
				}else{
					changeActionChooseTextBackGround(1);
					getTemplateCategorys();
				}
				break;
			case R.id.random_tv://随机范文
				if (mIsShowWindow) {
					mCategory_layout.removeAllViews();
					mIsShowWindow = false;
				}
				// A random template resets mBgType to 0, so the default background is marked as
				// selected up front.
				changeBgChooseLinearBackGround(1);
				changeActionChooseTextBackGround(2);
				changeTemplate();
				break;
			case R.id.back_view:
				TextEditTwoActivity.this.onBackPressed();
				break;
			case R.id.addmore_img://添加张数
				// At most 5 photos are allowed. With 3 photos, for example, 2 more can be added;
				// with 5 or more the allowance is 0 or negative.
				DiyInfo.setmImgMaxNum(5);
				DiyInfo.setmImgCanAddNum(5-mImageList.size());
				DiyInfo.setmSwitchType(4);
				startActivity(new Intent(this, ImageCategoryActivity.class));
				Util.openActivity(this);
				break;
			case R.id.operate_view:
				saveDates();
				break;
			}
		}
	}
	/**
	 * 改变套话随机范文的按钮背景颜色
	 */
	
    private void changeActionChooseTextBackGround(int which)
    {
        // A value of 1 highlights the combination button; any other value highlights the random
        // button. Padding is reset because setBackgroundResource can replace it with the
        // drawable's padding.
        if (which == 1) 
        {
  	       mChange_Tv.setBackgroundResource(R.drawable.bg_corners_10px_solid_32c27c_d9e8e4);
  	       mRandom_Tv.setBackgroundResource(R.drawable.bg_corners_10px_solid_ffffffff_stoke_2px_3ec784);
           mRandom_Tv.setTextColor(getResources().getColor(R.color.color_tv_green_title));
  	       mChange_Tv.setTextColor(0xffffffff);
  	       mRandom_Tv.setPadding(mPadding, 0, mPadding, 0);
  	       mChange_Tv.setPadding(mPadding, 0, mPadding, 0);
        }else{
    	   mRandom_Tv.setBackgroundResource(R.drawable.bg_corners_10px_solid_32c27c_d9e8e4);
		   mChange_Tv.setBackgroundResource(R.drawable.bg_corners_10px_solid_ffffffff_stoke_2px_3ec784);
		   mChange_Tv.setTextColor(getResources().getColor(R.color.color_tv_green_title));
		   mRandom_Tv.setTextColor(0xffffffff);
		   mRandom_Tv.setPadding(mPadding, 0, mPadding, 0);
		   mChange_Tv.setPadding(mPadding, 0, mPadding, 0);
        }
	}
    /**
     * 底部背景选择状态
     * @param type 1--默认背景 2--换背景
     */
    private void changeBgChooseLinearBackGround(int type){
    	// Any type other than 1 is treated as "changed background".
    	if (type == 1) {
			mNormalBg_View.setBackgroundResource(R.drawable.bg_corners_10px_solid_32c27c_d9e8e4);
			mNormalBg_Img.setBackgroundResource(R.drawable.ic_selected);
			mNormalBg_Text.setTextColor(0xffffffff);
			mNormalBg_Light.setBackgroundColor(0xffffffff);
			mChangeBg_View.setBackgroundResource(R.drawable.bg_corners_10px_solid_ffffffff_stoke_2px_3ec784);
			mChangeBg_Img.setBackgroundResource(R.drawable.ic_unselected);
			mChangeBg_Text.setTextColor(getResources().getColor(R.color.color_title_headbg));
			mChangeBg_Light.setBackgroundColor(getResources().getColor(R.color.color_title_headbg));
		}else{
			mChangeBg_View.setBackgroundResource(R.drawable.bg_corners_10px_solid_32c27c_d9e8e4);
			mChangeBg_Img.setBackgroundResource(R.drawable.ic_selected);
			mChangeBg_Text.setTextColor(0xffffffff);
			mChangeBg_Light.setBackgroundColor(0xffffffff);
			mNormalBg_View.setBackgroundResource(R.drawable.bg_corners_10px_solid_ffffffff_stoke_2px_3ec784);
			mNormalBg_Img.setBackgroundResource(R.drawable.ic_unselected);
			mNormalBg_Text.setTextColor(getResources().getColor(R.color.color_title_headbg));
			mNormalBg_Light.setBackgroundColor(getResources().getColor(R.color.color_title_headbg));
		}
    }
	/**
	 * 菜单栏数据
	 */
	public void getTemplateCategorys()
	{
		// Cached categories open the panel immediately; otherwise the dictionary is fetched first.
		if (mIsLoad) 
		{
			mPopupWindow = new ImageTemplateCategoryPopupView(this,this, mHandler, 1,mCombinationType,mImageList.size(), mTemplates, mCategory_layout);
			mCategory_layout.addView(mPopupWindow);
			// The message goes through mHandler, which scrolls the panel into view and sets
			// mIsShowWindow.
			mHandler.sendEmptyMessage(1);
		} 
		else 
		{
			Map<String, String> map = new HashMap<String, String>();
			String url = "http://api.example:8080/jmtravel/json/querytexttemplatedicts";
			// The request is tagged with mTAG, so onDestroy can cancel it.
			map.put("loginuserid", String.valueOf(mLoginUid));
			map.put("platform", "Android - 1.1.2");
			map.put("version", "1");
			OkHttpUtils.post().url(url).params(map).tag(mTAG).build().execute(new StringCallback() {

				@Override
				public void onError(Call call, Exception e) {
				}

				@Override
				public void onResponse(String response) {
					try {
						JSONObject mJsonObject = new JSONObject(response);
						JSONArray jsonArray = mJsonObject.getJSONArray("data");
						int isOK = JsonDataUtil.getIntance().jsonTemplateCategory(
								TextEditTwoActivity.this, jsonArray, mTemplates);
						// A non-positive result leaves mIsLoad false, so the next tap fetches
						// again.
						if (isOK > 0) 
						{
							mIsLoad = true;
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
				
				@Override
				public void onBefore(Request request) {
				}
				
				@Override
				public void onAfter() {
					// The panel is built in onAfter, which the library calls after either
					// onResponse or onError, so it also opens after a failed request, with
					// whatever mTemplates holds.
					mPopupWindow = new ImageTemplateCategoryPopupView(TextEditTwoActivity.this,TextEditTwoActivity.this, mHandler, 1,mCombinationType,mImageList.size(), mTemplates, mCategory_layout);
					mCategory_layout.addView(mPopupWindow);
					mHandler.sendEmptyMessage(1);
				}

			});
		}
	}

	@Override
	public void chooseActionFilter(CategoryInfo categoryInfo) 
	{
		// A panel selection follows the same path as a random pick.
		afterGetTemplate(categoryInfo);
	}
	
	@Override
	public void afterGetTemplate(CategoryInfo mTemplateInfo) 
	{
		// A null result or the same file name is ignored. Only the title, the background and the
		// file name are copied, so mCombinationType stays as it was.
		if (mTemplateInfo!=null&&!mCategoryInfo.mFilename.equals(mTemplateInfo.mFilename))
    	{
            mCategoryInfo.mTitle = mTemplateInfo.mTitle;
    		mCategoryInfo.mBgimgprefix = mTemplateInfo.mBgimgprefix;
            mCategoryInfo.mBgimgname = mTemplateInfo.mBgimgname;
            mCategoryInfo.mFilename = mTemplateInfo.mFilename;
            //--类型置为默认
            mCategoryInfo.mBgType = 0;
            // The template is written to the scene JSON before setBgImage writes the background
            // and replays the scene.
            JsonDataUtil.getIntance().jsonReplaceTextTemplate(this, mTemplateInfo);
            mCategoryName_Text.setText(mCategoryInfo.mTitle);
            //设置背景
            setBgImage();
            //切换套话，选中默认背景，不选中另外一个
            changeBgChooseLinearBackGround(1);
    	}
	}
	
    /**
     * 更换背景
     * @param bgImagePrefix 背景图片前缀
     * @param bgImageName 背景图片名字
     */
    public void changeBgImage(int type,String bgImagePrefix,String bgImageName)
    {
    	// Only the choice is recorded and the selector highlighted; the scene is not redrawn until
    	// setBgImagess sees mIsChangeBg equal to 2.
    	mCategoryInfo.mBgType = type;
    	mCategoryInfo.mBgimgprefix = bgImagePrefix;
    	mCategoryInfo.mBgimgname = bgImageName;
    	changeBgChooseLinearBackGround(2);
    	mIsChangeBg = 2;
    }
    
    /**
     * 设置背景
     */
    public void setBgImage()
    {
    	System.out.println("TextEditTwoActivity.setBgImage()");
    	//改变背景
		JsonDataUtil.getIntance().jsonChangesSenceBG(this,mCategoryInfo.mBgType,mCategoryInfo.mBgimgprefix, mCategoryInfo.mBgimgname);
		setPramas();
        Cocos2dxHelper.startPlayScene(mGroupIndex, mSenceIndex,3);
        mPlay_Img.setVisibility(View.VISIBLE);
    }
	
	public void refreshCoC(int StoryTwoViewType,CategoryInfo categoryInfo) 
	{
		// A type of 2 means the photo set changed: photos are read into the existing mImageList,
		// which the adapters share, and showRecyclerView then compares the size with mImgCount.
		// Any other type is a template switch, which reloads only when the file name differs.
		if (StoryTwoViewType == 2) 
		{
			JsonDataUtil.getIntance().jsonGetAllPhoto(this, mImageList);
			mCategoryInfo.mCombinationType = categoryInfo.mCombinationType;
			mCategoryInfo.mCombinationText = categoryInfo.mCombinationText;
			mCombinationType = categoryInfo.mCombinationType;
			showRecyclerView();
			isShowifCombinationText();
		}
		else
		{
			if (!mCategoryInfo.mFilename.equals(categoryInfo.mFilename)) 
			{
				mCategoryInfo.mBgimgprefix = categoryInfo.mBgimgprefix;
				mCategoryInfo.mBgimgname = categoryInfo.mBgimgname;
				mCategoryInfo.mFilename = categoryInfo.mFilename;
				mCategoryInfo.mCombinationType = categoryInfo.mCombinationType;
				mCategoryInfo.mCombinationText = categoryInfo.mCombinationText;
				mCombinationType = categoryInfo.mCombinationType;
				//展示需要改变为0，那么需要重置为默认类型
	            mCategoryInfo.mBgType = 0;
	            // Marking 2 makes the next setBgImagess apply the new template's background.
	            mIsChangeBg = 2;
	            getDatas(2);
			}
		}
	}
	/**
	 * 随机范文
	 */
	private void changeTemplate() 
	{
		// The thread receives the current photo count and combination type, and its pick arrives
		// in afterGetTemplate.
		new RandomGetTemplateThread(this, this, null, null,2,mImageList.size(),mCombinationType).start();
	}
	
	/**
	 * 保存数据
	 */
	private void saveDates()
	{
		// A wait dialog is prepared, parameters are rebuilt on the worker thread, and then the
		// dialog is closed and the display shut with closeDisplay.
		new AsyncTask<Void, Void, ArrayList<String>>() 
		{
			@Override
			protected void onPreExecute() 
			{
				 mWaitDialog = new WaitDialog(TextEditTwoActivity.this);
				 mWaitDialog.setMessage(R.string.jm_save_date_str);
				 mWaitDialog.setCancelable(false);
			}
			@Override
			protected ArrayList<String> doInBackground(Void... params) 
			{
			   //调用设置参数方法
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
	public void onBackPressed() {
		//弹出的菜单栏按下返回键的特殊处理
		if (mIsShowWindow) 
		{
			// A false result from the panel's backPressed means it has nothing left to step back
			// through, so the panel itself is removed.
			if(!mPopupWindow.backPressed())
			{
				mCategory_layout.removeAllViews();
				mIsShowWindow = false;
			}
		}
		else
		{
			// mContext is inherited from the base activity.
			final NormalDialog dialog = new NormalDialog(mContext);
			if(mFromType == 1)
			{
				dialog.setMessage(R.string.jm_is_cancel_add_template_str);
			}else
			{
				dialog.setMessage(R.string.jm_is_cancel_edit_str);
			}
			dialog.setPositiveButton(R.string.jm_yes_str, new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					dialog.closeDialog();
					// A scene that was newly added (fromType 1) is deleted from the chapter JSON;
					// otherwise the scene JSON kept in DiyInfo is written back, undoing the edits.
					if(mFromType == 1)
					{
						JsonDataUtil.getIntance().jsonDeleteScene(TextEditTwoActivity.this, DiyInfo.getmSceneIndex(), DiyInfo.getmChapterJson());
					}else
					{
						JsonDataUtil.getIntance().jsonUpdateSence(TextEditTwoActivity.this, DiyInfo.getmSenceJson());
					}
					// Parameters are rebuilt from the restored JSON before closeDisplay.
					setPramas();
					closeDisplay();
				}
			});
			dialog.setNegativeButton(R.string.jm_no_str, new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							dialog.closeDialog();
						}
					});
		}
	}
	/**
	 * 显示套话
	 */
	private void isShowifCombinationText(){
		// Only a combination type of 1 shows the text, which comes from
		// mCategoryInfo.mCombinationText.
		if (mCombinationType == 1){
			mCombination_Text.setVisibility(View.VISIBLE);
			mCombination_Text.setText(mCategoryInfo.mCombinationText);
		}else{
			mCombination_Text.setVisibility(View.GONE);
		}
	}
}
