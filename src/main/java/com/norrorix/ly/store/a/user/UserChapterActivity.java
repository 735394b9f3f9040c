/*
 * Shows one user's profile header above a two-column staggered grid of that user's works, either
 * for the logged-in user or for someone else. Data arrives through a chain of POST requests driven
 * by mThreadType: step 1 loads the user, step 2 (only for another user) loads the follow status,
 * and step 3 loads pages of works. mIsLoaded and mIsLoadFlags decide which loading view is shown
 * and whether a works request may start. The screen also handles following and unfollowing, and
 * editing a work. After an edit it can parse the work's saved file in the background and then open
 * the group editing screen.
 */
package com.norrorix.ly.store.a.user;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.AnimationDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norrorix.ly.store.R;
import com.norrorix.ly.store.a.diy.GroupMainActivity;
import com.norrorix.ly.store.adapter.user.UserChapterAdapter;
import com.norrorix.ly.store.bean.ChapterInfo;
import com.norrorix.ly.store.bean.DiyInfo;
import com.norrorix.ly.store.bean.UserInfo;
import com.norrorix.ly.store.db.UserDao;
import com.norrorix.ly.store.dialog.NormalDialog;
import com.norrorix.ly.store.dialog.user.EditChapterUploadDialog;
import com.norrorix.ly.store.utils.SharedPreferenceUtil;
import com.norrorix.ly.store.utils.Util;
import com.norrorix.ly.store.utils.cache.ImageLoadUtil;
import com.norrorix.ly.store.utils.date.DateUtil;
import com.norrorix.ly.store.utils.file.FileUtil;
import com.norrorix.ly.store.utils.json.JsonDataUtil;
import com.norrorix.ly.store.utils.recyclerview.ExStaggeredGridLayoutManager;
import com.norrorix.ly.store.utils.recyclerview.RecyclerScrollListener;
import com.norrorix.ly.store.utils.recyclerview.RecyclerViewAdapter;
import com.norrorix.ly.store.utils.recyclerview.RecyclerViewUtils;
import com.norrorix.ly.store.utils.recyclerview.SpanSizeLookup;
import com.norrorix.ly.store.utils.thread.user.ReverseConcernThread;
import com.norrorix.ly.store.utils.user.BitMapToDrawable;
import com.norrorix.ly.store.view.imageview.CircleImageView;
import com.norrorix.ly.store.view.popup.ChapterPopupWindow;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.umeng.analytics.MobclickAgent;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

import okhttp3.Call;
import okhttp3.Request;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

//个人作品列表页面
public class UserChapterActivity extends Activity implements View.OnClickListener, RecyclerScrollListener.ScrollCustomFilter,ChapterPopupWindow.ChapterCustomFilter, ReverseConcernThread.ReverseConcernCustomFilter {

	/**
	 * The class name plus the creation time gives each instance its own request tag, so onDestroy
	 * cancels only this page's requests.
	 */
	private final String mTAG = UserChapterActivity.class.getSimpleName()+System.currentTimeMillis();

	private RelativeLayout mTitleBg_View;
	private ImageView mMain_View;

	private RelativeLayout mBack_View;
	private TextView mTitle_Text;
	private RelativeLayout mOperate_View;
	private TextView mOperate_Text;

	private RecyclerView mRecycler_View;
	private RecyclerViewAdapter mAdapter;
	private ExStaggeredGridLayoutManager mManager;
	/**
	 * The adapter shares this list. jsonChapterDatas appends to it, deleteChapterSuccess removes
	 * from it, and its size is the startrow of the next works page.
	 */
	private ArrayList<ChapterInfo> mChapterList = new ArrayList<ChapterInfo>();

	private View mHeader_View;
	private UserInfo mUserInfo = new UserInfo();
	private CircleImageView mUser_Img;
	private ImageView mVip_Img;
	private ImageView mSex_Img;
	private TextView mVisitCount_Text;
	private TextView mSign_Text;

	private LinearLayout mMyConcern_View;
	private LinearLayout mFans_View;
	private LinearLayout mRiches_View;

	private LinearLayout mConcern_View;
	private TextView mReverseConcern_Text;
	private TextView mToday_Visitcount_Text;

	private TextView mFansNum_Text;
	private TextView mRichesNum_Text;
	private TextView mConcernNum_Text;

	private RelativeLayout mLoad_View;
	private ImageView mReload_Img;

	private LayoutInflater mInflater;
	private ChapterInfo mChapterInfo;

	private DisplayImageOptions mOptions;

	private View mFooter_View;
	private RelativeLayout mLoadIng_View;
	private TextView mLoadMore_Text;
	/**
	 * Holds the value returned by jsonChapterDatas for the last page. A negative value on the
	 * first load shows the reload icon. Util.isShowFooterView combines it with mFooterHeight to
	 * show or hide the footer, and footer visibility then gates further paging.
	 */
	private int mFooterLen;
	private int mFooterHeight;
	private AnimationDrawable mFooterAnimationDrawable;

	private AnimationDrawable mAnimationDrawable;
	private int mLoginUid;
	private int mUserId;
	/**
	 * 1 when the page belongs to the logged-in user and 2 otherwise. It picks the header layout,
	 * whether step 2 runs, and the adapter's mode.
	 */
	private int mFromType;

	/**
	 * Becomes true once the first works page parses. It then switches loading feedback from the
	 * full-screen view to the footer, and startrow from 0 to the list size.
	 */
	private boolean mIsLoaded = false;
	/**
	 * Blocks a second works request while one is in flight. It is set in getDatas and cleared in
	 * onAfter only for step 3.
	 */
	private boolean mIsLoadFlags = false;

	/**
	 * 1 = user info, 2 = follow status, 3 = works list. Reload and state restore re-run whichever
	 * step is stored here.
	 */
	private int mThreadType;//线程类型
	/**
	 * The scroll distance in pixels over which the title bar fades from transparent to opaque.
	 */
	private int mLightHeight;

	/**
	 * When true on the user's own page, onResume reloads the profile from the local user database.
	 * Every resume clears it.
	 */
	private boolean mIsNeedRefresh = false;

	/**
	 * Any message opens the group editing screen. continueMake sends one after its background
	 * parse ends.
	 */
	Handler mHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			startActivity(new Intent(UserChapterActivity.this,GroupMainActivity.class));
		};
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_normal_recyclerview_with_header_and_bg);

		getIntentData();
		initUI();
		addEventListener();

		// On a fresh start the chain begins at step 1. After recreation, onRestoreInstanceState
		// decides instead.
		if (savedInstanceState == null) {
			mThreadType = 1;
			getDatas();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);

		if (mUserId == mLoginUid && mIsNeedRefresh) {
			mUserInfo =UserDao.getInstan(this).getUserByUserId(mLoginUid);
			showUserUI();
		}

		mIsNeedRefresh = false;
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Pending requests tagged for this instance are cancelled when the screen goes away.
		OkHttpUtils.getInstance().cancelTag(mTAG);
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Saved so a recreated screen can redraw without the network, once the first page has
		// loaded.
		outState.putSerializable("chapterList", mChapterList);
		outState.putSerializable("userInfo", mUserInfo);
		outState.putSerializable("chapterInfo", mChapterInfo);

		outState.putBoolean("isLoaded", mIsLoaded);
		outState.putBoolean("isNeedRefresh", mIsNeedRefresh);
		outState.putInt("footerLen", mFooterLen);
		outState.putInt("threadType", mThreadType);
		outState.putInt("userId", mUserId);
	}

	@SuppressWarnings("unchecked")
	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		mIsLoaded = savedInstanceState.getBoolean("isLoaded");
		mThreadType = savedInstanceState.getInt("threadType");
		mIsNeedRefresh = savedInstanceState.getBoolean("isNeedRefresh");

		// With a loaded first page, the list, user and paging state come back and the UI is
		// rebuilt directly. Otherwise getDatas resumes at the saved step. mUserId is read here
		// only in the first branch; in the other it keeps the intent value set in onCreate.
		if (mIsLoaded) {
			mChapterList = (ArrayList<ChapterInfo>) savedInstanceState.getSerializable("chapterList");
			mUserInfo =(UserInfo) savedInstanceState.getSerializable("userInfo");
			mFooterLen = savedInstanceState.getInt("footerLen");
			mUserId = savedInstanceState.getInt("userId");
			mChapterInfo = (ChapterInfo) savedInstanceState.getSerializable("chapterInfo");
			showUserUI();
			showUI();
		}else {
			getDatas();
		}
	}

	private void getIntentData() {
		// 95dp in pixels; at a density of 2 this is 190px.
		mLightHeight = Util.dip2px(UserChapterActivity.this, 95);
		mLoginUid = Util.getLoginUserId(this);
		// A missing extra gives 0, which is then compared with the logged-in id.
		mUserId = getIntent().getIntExtra("userId", 0);
		mFooterHeight = Util.dip2px(this, 60);
		mOptions = ImageLoadUtil.getIntance().initImgOptinos(R.drawable.ic_user_before_loading, true, true, false, ImageScaleType.IN_SAMPLE_INT, 0);
		mInflater = LayoutInflater.from(this);
		// Own page (1) when the intent's user id equals the logged-in id, otherwise another user's
		// page (2).
		mFromType = ((mUserId != Util.getLoginUserId(this))?2:1);
	}

	private void initUI() {
		mTitleBg_View = (RelativeLayout) findViewById(R.id.titlebg_view);
		mMain_View = (ImageView) findViewById(R.id.main_view);

		mBack_View = (RelativeLayout) findViewById(R.id.back_view);
		mTitle_Text = (TextView) findViewById(R.id.title_text);
		mOperate_View = (RelativeLayout) findViewById(R.id.operate_view);
		mOperate_Text = (TextView) findViewById(R.id.operate_text);
		mOperate_Text.setText(R.string.jm_notify_str);

		mRecycler_View = (RecyclerView) findViewById(R.id.recycler_view);

		// Inflated without a parent and kept hidden until showUserUI has filled it.
		mHeader_View = mInflater.inflate(R.layout.layout_user_chapter_header, null);
		mHeader_View.setVisibility(View.GONE);
		mUser_Img = (CircleImageView) mHeader_View.findViewById(R.id.user_img);
		mVip_Img = (ImageView) mHeader_View.findViewById(R.id.vip_img);
		mSex_Img = (ImageView) mHeader_View.findViewById(R.id.sex_img);
		mVisitCount_Text = (TextView) mHeader_View.findViewById(R.id.visitcount_text);
		mSign_Text = (TextView) mHeader_View.findViewById(R.id.sign_text);

		mMyConcern_View = (LinearLayout) mHeader_View.findViewById(R.id.my_concern_view);
		mFans_View = (LinearLayout) mHeader_View.findViewById(R.id.fans_view);
		mRiches_View = (LinearLayout) mHeader_View.findViewById(R.id.riches_view);

		mConcern_View = (LinearLayout) mHeader_View.findViewById(R.id.concern_view);
		mReverseConcern_Text = (TextView) mHeader_View.findViewById(R.id.reverse_concern_text);
		mToday_Visitcount_Text = (TextView) mHeader_View.findViewById(R.id.today_visitcount_text);

		mFansNum_Text = (TextView) mHeader_View.findViewById(R.id.fansnum_text);
		mRichesNum_Text = (TextView) mHeader_View.findViewById(R.id.richesnum_text);
		mConcernNum_Text = (TextView) mHeader_View.findViewById(R.id.concernnum_text);

		//--加载更多组件
		mFooter_View = mInflater.inflate(R.layout.layout_load_more, null);
		mLoadMore_Text = (TextView) mFooter_View.findViewById(R.id.loadmore_text);
		mLoadIng_View = (RelativeLayout) mFooter_View.findViewById(R.id.loading_view);

		ImageView loadImg = (ImageView) mFooter_View.findViewById(R.id.load_img);
		// Both the footer and the full-screen loading images must hold an AnimationDrawable, or
		// these casts throw.
		mFooterAnimationDrawable = (AnimationDrawable)loadImg.getDrawable();

		//--第一次加载
		mLoad_View = (RelativeLayout) findViewById(R.id.load_view);
		mReload_Img = (ImageView) findViewById(R.id.reload_img);

		ImageView registerImg = (ImageView) findViewById(R.id.load_img);
		mAnimationDrawable = (AnimationDrawable)registerImg.getDrawable();
	}

	private void addEventListener() {
		mBack_View.setOnClickListener(this);
		// Calls onScrolledToBottom for paging. The fading listener set later in showUI is a
		// separate slot, so both keep running.
		mRecycler_View.addOnScrollListener(new RecyclerScrollListener(this));

		mReload_Img.setOnClickListener(this);
		mOperate_Text.setOnClickListener(this);

		mConcern_View.setOnClickListener(this);

		mMyConcern_View.setOnClickListener(this);
		mFans_View.setOnClickListener(this);
	}

	/**
	 * Chooses the endpoint from mThreadType. Only the works step is guarded against overlap and
	 * paged. Each successful step starts the next one by changing mThreadType and calling back
	 * into this method.
	 */
	private void getDatas() {
		String url;
		HashMap<String, String> map = new HashMap<String, String>();
		if (mThreadType == 1) {//用户信息
			url = "http://server.example:8080/jmtravel/json/queryuser";
		}else if (mThreadType == 2) {//关注状态
			url = "http://server.example:8080/jmtravel/json/queryconcernstatus";
		}else {//作品列表
			if (mIsLoadFlags) {
				return;
			}
			mIsLoadFlags = true;
			url = "http://server.example:8080/jmtravel/json/queryworksofuser";
			// The first page asks from row 0. Later pages ask from the current count; for example,
			// with 20 works held it sends "20".
			map.put("startrow", !mIsLoaded?String.valueOf(0):String.valueOf(mChapterList.size()));
		}

		// The follow-status query names the viewed user touserid and the logged-in user userid.
		// The other two queries use userid and loginuserid instead.
		if (mThreadType == 2) {
			map.put("touserid", String.valueOf(mUserId));
			map.put("userid", String.valueOf(mLoginUid));
		}else {
			map.put("userid", String.valueOf(mUserId));
			map.put("loginuserid", String.valueOf(mLoginUid));
		}
		// Every request carries these fixed platform and version parameters.
		map.put("platform", "Android - 1.1.2");
		map.put("version", "1");

		OkHttpUtils
		.post()
		.url(url)
		.params(map)
		.tag(mTAG)
		.build()
		.execute(new StringCallback() {

			@Override
			public void onBefore(Request request) {
				// Before the first works page, every step (1, 2 and 3) uses the full-screen
				// loader. After that only the footer spinner shows.
				if (!mIsLoaded) {
					mLoad_View.setVisibility(View.VISIBLE);
					mReload_Img.setVisibility(View.GONE);

					if (!mAnimationDrawable.isRunning()) {
						mAnimationDrawable.start();
					}

				}else {
					mLoadMore_Text.setVisibility(View.GONE);
					mLoadIng_View.setVisibility(View.VISIBLE);

					if (!mFooterAnimationDrawable.isRunning()) {
						mFooterAnimationDrawable.start();
					}
				}
			}

			@Override
			public void onAfter() {
				// Only step 3 stops the loaders, because steps 1 and 2 lead on to another request.
				// A failure at step 2 is instead handled by the reload icon shown in onError or
				// onResponse.
				if (mThreadType == 3) {
					mIsLoadFlags = false;
					mLoad_View.setVisibility(View.GONE);

					mLoadMore_Text.setVisibility(View.VISIBLE);
					mLoadIng_View.setVisibility(View.GONE);

					if (mAnimationDrawable.isRunning()) {
						mAnimationDrawable.stop();
					}
					if (mFooterAnimationDrawable.isRunning()) {
						mFooterAnimationDrawable.stop();
					}
				}
			}

			@Override
			public void onError(Call call, Exception e) {
				if (UserChapterActivity.this == null || isFinishing()) 
					return;

				// Before the first page, a failure shows the reload icon. Tapping it re-runs the
				// failed step, because mThreadType was not advanced.
				if (!mIsLoaded) {
					showErrorUI();
					mReload_Img.setVisibility(View.VISIBLE);
				}
				Util.toastMessage(UserChapterActivity.this, e.toString());
			}

			@Override
			public void onResponse(String response) {
				if (UserChapterActivity.this == null || isFinishing()) 
					return;

				try {
					JSONObject jsonObject = new JSONObject(response);
					int code = jsonObject.getInt("code");
					// The server reports failure with code 0 and a message in msg.
					if (code == 0) {
						if (!mIsLoaded) {
							showErrorUI();
							mReload_Img.setVisibility(View.VISIBLE);
						}
						Util.toastMessage(UserChapterActivity.this, jsonObject.getString("msg"));
					}else {
						JSONArray array = jsonObject.getJSONArray("data");
						if (mThreadType == 1) {
							// Fills mUserInfo from the data array; a negative result means the
							// user could not be read.
							int userResult = JsonDataUtil.getIntance().jsonUserData(UserChapterActivity.this, array, mUserInfo,1);
							if (userResult < 0) {
								showErrorUI();
								mReload_Img.setVisibility(View.VISIBLE);
							}else {
								// Another user's page fetches the follow status before drawing the
								// header. The user's own page draws the header and goes straight
								// to the works.
								if (mFromType == 2) {
									mThreadType = 2;
									getDatas();
								}else {
									mThreadType = 3;
									showUserUI();
									getDatas();
								}
							}

						}else if (mThreadType == 2) {
							// The first element's concernstatus is stored; showUserUI treats 1 as
							// already followed.
							mUserInfo.mConcernStatus = array.getJSONObject(0).getInt("concernstatus");
							mThreadType = 3;
							showUserUI();
							getDatas();

						}else {
							// Appends the new page to mChapterList and keeps the page result used
							// for footer visibility.
							mFooterLen = JsonDataUtil.getIntance().jsonChapterDatas(UserChapterActivity.this, array, mChapterList);
							if (!mIsLoaded) {
								// A bad first page leaves mIsLoaded false, so a later reload
								// starts again at row 0.
								if (mFooterLen < 0) {
									mReload_Img.setVisibility(View.VISIBLE);
									return;
								}
								mIsLoaded = true;
							}
							showUI();
						}
					}
				} catch (JSONException e) {
					if (!mIsLoaded) {
						showErrorUI();
						mReload_Img.setVisibility(View.VISIBLE);
					}
					Util.toastMessage(UserChapterActivity.this, e.toString());
				}
			}
		});
	}

	/**
	 * Only hides the full-screen loader when the failure happened at step 1; for step 3, onAfter
	 * does this.
	 */
	private void showErrorUI() {
		if (mThreadType == 1) {
			mLoad_View.setVisibility(View.GONE);
			if (mAnimationDrawable.isRunning()) {
				mAnimationDrawable.stop();
			}
		}
	}

	private void showUI() {
		// Footer visibility follows the last page result, and onScrolledToBottom and
		// deleteChapterSuccess rely on it.
		Util.isShowFooterView(mFooter_View, mFooterLen, mFooterHeight);

		// The list is shared with the adapter, so later pages only need a refresh. The first call
		// builds the wrapped adapter, the grid, the header and footer, and the fading title bar.
		if (mAdapter != null) {
			mAdapter.notifyDataSetChanged();
		}else {
			mAdapter = new RecyclerViewAdapter(new UserChapterAdapter(this, this, mRecycler_View, mChapterList,mFromType));
			mRecycler_View.setAdapter(mAdapter);
			// two columns, vertical orientation
			mManager = new ExStaggeredGridLayoutManager(2, 1);
			// The span lookup receives the wrapping adapter and the grid's span count of 2.
			mManager.setSpanSizeLookup(new SpanSizeLookup(mAdapter, 2));
			mRecycler_View.setLayoutManager(mManager);
			RecyclerViewUtils.addHeaderView(mRecycler_View, mHeader_View);
			RecyclerViewUtils.addFooterView(mRecycler_View, mFooter_View);

			mTitleBg_View.setBackgroundResource(R.color.color_title_headbg);
			// The title bar starts fully transparent over the blurred background image.
			mTitleBg_View.getBackground().setAlpha(0);
			mTitleBg_View.invalidate();

			mRecycler_View.setOnScrollListener(new RecyclerView.OnScrollListener() {  
				private int alpha = 0;
				private int totalDy = 0;

				@Override  
		        public void onScrolled(RecyclerView recyclerView, int dx, int dy){ 
					// totalDy sums the scroll offsets. Between 0 and mLightHeight, alpha =
					// totalDy*255/mLightHeight; for example, 95 of 190px gives 127. At or beyond
					// mLightHeight it is 255, and at exactly 0 a translucent dark colour is used
					// instead.
					totalDy += dy;

					if(totalDy == 0) {
						mTitleBg_View.setBackgroundColor(0x4D000000);
					}else {
						mTitleBg_View.setBackgroundColor(0xFF32C27C);
						if (totalDy >= mLightHeight) {
							mTitleBg_View.getBackground().setAlpha(255);
						}else {
							alpha = (totalDy*255)/mLightHeight;
							mTitleBg_View.getBackground().setAlpha(alpha);
						}
					}
					mTitleBg_View.invalidate();
				}
			});
		}
	}

	private void showUserUI() {
		// The own page shows the title string, total visits and wealth, and hides the follow
		// button. Another user's page shows that user's name and the follow button.
		if (mFromType == 1) {
			mTitle_Text.setText(R.string.jm_user_chapter_str);
			mOperate_View.setVisibility(View.GONE);

			mVisitCount_Text.setVisibility(View.VISIBLE);
			mRiches_View.setVisibility(View.VISIBLE);

			mConcern_View.setVisibility(View.GONE);
			mRichesNum_Text.setText(String.valueOf(mUserInfo.mWealth));
		}else {
			mTitle_Text.setText(mUserInfo.mName);
			mOperate_View.setVisibility(View.GONE);

			mVisitCount_Text.setVisibility(View.GONE);
			mToday_Visitcount_Text.setVisibility(View.GONE);
			mRiches_View.setVisibility(View.GONE);

			mConcern_View.setVisibility(View.VISIBLE);
		}

		mFansNum_Text.setText(Util.editCount(mUserInfo.mFansCount));
		mConcernNum_Text.setText(Util.editCount(mUserInfo.mConcernCount));

		mHeader_View.setVisibility(View.VISIBLE);

		// On success the listener blurs the loaded avatar into the page background. When the
		// avatar URL is not usable, the placeholder image is blurred instead.
		ImageLoader.getInstance().displayImage(mUserInfo.mAvatarImage, mUser_Img, mOptions, new SimpleImageLoadingListenerImpl());
		if (!Util.isAvailableImgUrl(mUserInfo.mAvatarImage)) {
			Bitmap bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.ic_user_before_loading);
			mMain_View.setImageBitmap(BitMapToDrawable.BoxBlurFilter(bitmap));
		}

		// The VIP badge shows only when total time is positive and isDeadTime returns a non-empty
		// string.
		String deadTime = DateUtil.isDeadTime(this, mUserInfo.mDeadLine);
		if (mUserInfo.mTotalTime >0 && deadTime.length() != 0) {
			mVip_Img.setVisibility(View.VISIBLE);
		}else {
			mVip_Img.setVisibility(View.GONE);
		}

		if (mUserInfo.mSex.length() == 0) {
			mSex_Img.setVisibility(View.GONE);
		}else {
			mSex_Img.setVisibility(View.VISIBLE);
			// Any value other than the localized male string gets the female icon.
			mSex_Img.setImageResource((mUserInfo.mSex.equals(getString(R.string.jm_male_str))? R.drawable.ic_male : R.drawable.ic_female));
		}
		mVisitCount_Text.setText(getString(R.string.jm_total_visit_str) + Util.editCount(mUserInfo.mVisitsCount));
		if (mUserInfo.mSign.length() == 0) {
			mSign_Text.setText(R.string.jm_signf_str);
		}else {
			mSign_Text.setText("个性签名：“" + mUserInfo.mSign + "”");
		}

		// Status 1 draws the followed style; any other value draws the follow button.
		if (mUserInfo.mConcernStatus == 1) {
			mReverseConcern_Text.setText(getResources().getString(R.string.jm_already_concern_str));
			mReverseConcern_Text.setTextColor(getResources().getColor(R.color.color_title_headbg));
			mReverseConcern_Text.setBackgroundResource(R.drawable.bg_corners_10px_hollow_32c27c);
		}else {
			mReverseConcern_Text.setText(getResources().getString(R.string.jm_add_to_concern_str));
			mReverseConcern_Text.setTextColor(getResources().getColor(android.R.color.white));
			mReverseConcern_Text.setBackgroundResource(R.drawable.bg_corners_10px_hollow_ffffff);
		}
	}

	@Override
	public void closePopup() {
		((UserChapterAdapter)mAdapter.getInnerAdapter()).mCurrentPostion = -1;
		mAdapter.notifyDataSetChanged();
	}

	@Override
	public void deleteChapterSuccess(int position) {
		// Deleting shrinks the list, and so the next startrow. If fewer than 20 works remain and
		// more pages exist, one more is fetched; with 20 held, one deletion asks from row 19.
		mChapterList.remove(position);
		mAdapter.notifyDataSetChanged();

		if (mChapterList.size() < 20 && mFooter_View.getVisibility() == View.VISIBLE) {
			getDatas();
		}
	}

	@Override
	public void onScrolledToBottom() {
		// A visible footer means more pages may exist; getDatas itself drops calls made while a
		// request is running.
		if (mFooter_View.getVisibility() == View.VISIBLE) {
			getDatas();
		}
	}

	@Override
	public void onClick(View v) {
		// Taps that come too fast after the last one are ignored.
		if (!Util.isFastDoubleClick()) {
			switch (v.getId()) {
			case R.id.back_view:
				onBackPressed();
				break;

			case R.id.reload_img:
				getDatas();
				break;

			case R.id.operate_text:
				Intent intent = new Intent();
				intent.setClass(this, UserNotifyActivity.class);
				startActivity(intent);
				break;

			case R.id.concern_view:
				// Status 0 follows at once. Otherwise a confirmation dialog comes first, and its
				// button starts the same thread. The result comes back through
				// reverseConcernSuccess or cancelConcernSuccess.
				if (mUserInfo.mConcernStatus == 0) {
					ReverseConcernThread reverseConcernThread = new ReverseConcernThread(this, this, mUserInfo, 0);
					reverseConcernThread.start();
				}else {
					showTipDialog(mUserInfo, 0);
				}
				break;

			case R.id.my_concern_view:
				Intent intent1 = new Intent(this,UserListActivity.class);
				intent1.putExtra("fromType", 1);
				intent1.putExtra("userId", mUserId);
				// The list screen's title depends on whether this is the user's own page.
				intent1.putExtra("curActivityName", (mFromType == 1?"我的关注":(mUserInfo.mName + "的关注")));
				startActivity(intent1);
				break;

			case R.id.fans_view:
				Intent intent2 = new Intent(this,UserListActivity.class);
				intent2.putExtra("fromType", 2);
				intent2.putExtra("userId", mUserId);
				intent2.putExtra("curActivityName", (mFromType == 1?"我的粉丝":(mUserInfo.mName + "的粉丝")));
				startActivity(intent2);
				break;

			default:
				break;
			}
		}
	}

	@Override
	public void onBackPressed() {
		Util.closeActivity(this);
	}

	@Override
	public void reverseConcernSuccess() {
		// Applies the same followed style as showUserUI, so the header matches without a reload.
		mUserInfo.mConcernStatus = 1;
		mReverseConcern_Text.setText(getResources().getString(R.string.jm_already_concern_str));
		mReverseConcern_Text.setTextColor(getResources().getColor(R.color.color_title_headbg));
		mReverseConcern_Text.setBackgroundResource(R.drawable.bg_corners_10px_hollow_32c27c);
	}

	@Override
	public void cancelConcernSuccess(int position) {
		// Applies the same unfollowed style as showUserUI; position is not used here.
		mUserInfo.mConcernStatus = 0;
		mReverseConcern_Text.setText(getResources().getString(R.string.jm_add_to_concern_str));
		mReverseConcern_Text.setTextColor(getResources().getColor(android.R.color.white));
		mReverseConcern_Text.setBackgroundResource(R.drawable.bg_corners_10px_hollow_ffffff);
	}

	private void showTipDialog(UserInfo userInfo, int position) {
		// The confirm button closes the dialog and runs the thread on the mUserInfo field.
		final NormalDialog normalDialog = new NormalDialog(this);
		normalDialog.setPositiveButton(R.string.jm_sure_str, new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				normalDialog.closeDialog();

				//反向关注
				ReverseConcernThread reverseConcernThread = new ReverseConcernThread(UserChapterActivity.this, UserChapterActivity.this, mUserInfo,0);
				reverseConcernThread.start();
			}
		});

		normalDialog.setNegativeButton(R.string.jm_cancel_str, new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				normalDialog.closeDialog();
			}
		});
	}

	@Override
	public void editMyChapter(ChapterInfo chapterInfo) {
		// Keeps the chapter so onActivityResult can continue it. Request code 1 identifies the
		// edit screen.
		mChapterInfo = chapterInfo;
		Intent intentEdit = new Intent(this,EditChapterUploadDialog.class);
		intentEdit.putExtra("chapterInfo", chapterInfo);
		startActivityForResult(intentEdit, 1);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only result code 0 from the edit screen is acted on, and only when the stored
		// ActivityResult flag is 0 (it defaults to 1). In that case the remembered chapter is
		// reopened.
		switch (requestCode) {
		case 1:
			switch (resultCode) {
			case 0:
				int activityResult = SharedPreferenceUtil.getIntance().getIntegerData(this, "ActivityResult", 1);
				if (activityResult == 0) {
					continueMake(mChapterInfo);
				}
				break;

			default:
				break;
			}
			break;

		default:
			break;
		}
	}

	private void continueMake(final ChapterInfo chapterInfo) {
		//文件的位置
		chapterInfo.mMd5Path = "/mnt/sdcard/9man/ly/datas/recorder/" + chapterInfo.mUserId + File.separator +  
		chapterInfo.mChapterId + File.separator + "s0.so";

		final File file = new File(chapterInfo.mMd5Path);
		if (!file.exists()) {
			Util.toastMessage(this, "该作品不存在！");
			return;
		}

		new AsyncTask<Void, Void, Void>() {

			@Override
			protected void onPreExecute() {

			}

			@Override
			protected Void doInBackground(Void... params) {
				// Reads the saved file as JSON and passes it to DiyInfo.createAllMessage with mode
				// 2. A parse failure is only logged, and onPostExecute still opens the group
				// screen.
				String so = FileUtil.getIntance().readFile(chapterInfo.mMd5Path);
				try {
					JSONObject jsonObject = new JSONObject(so);
					DiyInfo.createAllMessage(UserChapterActivity.this, jsonObject, 2,chapterInfo.mUserId,chapterInfo.mChapterId);
				} catch (JSONException e) {
					Log.i("ZYK", e.toString());
				}
				return null;
			}

			@Override
			protected void onPostExecute(Void result) {
				mHandler.sendEmptyMessage(1);
			}
		}.execute();
	}

	private class SimpleImageLoadingListenerImpl extends
	SimpleImageLoadingListener {

		@Override
		public void onLoadingComplete(String imageUri, View view,
				Bitmap loadedImage) {
			// A blurred copy of the loaded avatar becomes the page's background image.
			mMain_View.setImageBitmap(BitMapToDrawable.BoxBlurFilter(loadedImage));
		}

	}
}
