/*
 * A search screen that sends a keyword to one of two server endpoints and pages the results into a
 * RecyclerView, showing either chapter cards or user rows. Pressing Enter copies the type picked
 * in the drop-down (mNowType) into mLaterType, clears both lists and calls getDate. The request
 * callback parses each page into the matching list and calls showUI, which creates or refreshes
 * the adapter. Scrolling to the bottom while the footer is visible asks for the next page,
 * starting at the current list size. The flags mIsLoadFlags, mIsLoaded and mIsOk are shared by the
 * callbacks, the scroll handler and the saved-state methods: they decide whether a request may
 * start, whether it is a first page, and whether saved lists can be restored.
 */
package com.norrorix.ly.store.a.user;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norrorix.ly.store.R;
import com.norrorix.ly.store.bean.ChapterInfo;
import com.norrorix.ly.store.bean.DiyInfo;
import com.norrorix.ly.store.bean.UserInfo;
import com.norrorix.ly.store.dialog.NormalDialog;
import com.norrorix.ly.store.utils.Util;
import com.norrorix.ly.store.utils.cache.ImageLoadUtil;
import com.norrorix.ly.store.utils.cache.NativeImageLoader;
import com.norrorix.ly.store.utils.json.JsonDataUtil;
import com.norrorix.ly.store.utils.recyclerview.RecyclerScrollListener;
import com.norrorix.ly.store.utils.recyclerview.RecyclerViewAdapter;
import com.norrorix.ly.store.utils.recyclerview.RecyclerViewUtils;
import com.norrorix.ly.store.utils.thread.user.ReverseConcernThread;
import com.norrorix.ly.store.view.imageview.CircleImageView;
import com.norrorix.ly.store.view.popup.UserSearchPopupWindow;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.umeng.analytics.MobclickAgent;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.util.ArrayList;
import java.util.HashMap;

import okhttp3.Call;
import okhttp3.Request;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as the click listener for its own views and for the popup's items, and as the scroll
 * listener's bottom callback. It is also the result target of the follow thread and the popup's
 * animation callback.
 */
public class UserSearchThreeActivity extends Activity implements
				View.OnClickListener,RecyclerScrollListener.ScrollCustomFilter,ReverseConcernThread.ReverseConcernCustomFilter,UserSearchPopupWindow.PopupWindowFilter{

	/**
	 * The current time is appended so that each instance gets its own tag. Cancelling by this tag,
	 * in onDestroy or on a new search, therefore only cancels this screen's requests.
	 */
	private final String mTAG = UserSearchThreeActivity.class.getSimpleName()+System.currentTimeMillis();
	private LayoutInflater mInflater;
	private RelativeLayout mFirst_View;
	private LinearLayout mSecond_View;
	private TextView mRandom_Text;
	private RelativeLayout mCancel_View;
	private LinearLayout mSelectType_View;
	private TextView mSelect_Text;
	private EditText mSearch_Edit;
	private RecyclerView mRecycler_View;
	private View mFooter_View;
	private TextView mLoadMore_Text;
	private RelativeLayout mLoadIng_View;
	private AnimationDrawable mFooterAnimationDrawable;
	private RelativeLayout mLoad_View;
	private ImageView mLoad_Img;
	private ImageView mReload_Img;
	private AnimationDrawable mAnimationDrawable;
	
	private LinearLayoutManager mManager;
	private RecyclerViewAdapter mAdapter;
	
	private UserSearchPopupWindow mPopupWindow;
	
	/**
	 * Both lists are kept, but only the one matching mLaterType is shown. They are ArrayLists so
	 * that onSaveInstanceState can store them as Serializable.
	 */
	private ArrayList<ChapterInfo> mChapterList = new ArrayList<ChapterInfo>();
	private ArrayList<UserInfo> mUserList = new ArrayList<UserInfo>();
	
	/**
	 * Target image sizes in pixels, filled in getIntentDate: 70dp for chapter covers and 50dp for
	 * avatars.
	 */
	private Point mPointChapter = new Point(0, 0);
	private Point mPointPerson = new Point(0, 0);
	/**
	 * Footer height in pixels (60dp), passed with mFooterLen to Util.isShowFooterView in showUI.
	 */
	private int mFooterHeight;
	/**
	 * Becomes true after a first page parses with a non-negative count. From then on startrow is
	 * the list size and progress shows in the footer rather than full screen.
	 */
	private boolean mIsLoaded = false;
	/**
	 * In-flight guard: set before a request is posted and cleared in onAfter, and getDate returns
	 * early while it is true.
	 */
	private boolean mIsLoadFlags = false;
	private boolean mIsIn = false;
	private boolean mIsOk = false;
	
	/**
	 * Search type codes. A mLaterType of 0 means no search has been submitted yet, which
	 * onRestoreInstanceState checks.
	 */
	private final int CHAPTER_TYPE = 1;
	private final int USERS_TYEP = 2;
	private final int CITYS_TYPE = 3;
	
	/**
	 * Type chosen in the popup, chapters by default. It only takes effect when Enter copies it
	 * into mLaterType.
	 */
	private int mNowType = 1;
	//type of the last submitted search, used by the list
	private int mLaterType;
	/**
	 * Value returned by the JsonDataUtil parsers. A negative value on the first page shows the
	 * reload button instead of the list; otherwise it decides in showUI whether the footer is
	 * shown.
	 */
	private int mFooterLen;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must run before setContentView, or the window feature request is rejected.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_user_search_chapter);
		
		// Order matters: getIntentDate creates the inflater that initUI uses for the footer, and
		// addEventListener needs the views that initUI finds.
		getIntentDate();
		initUI();
		addEventListener();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Drops pending requests for this instance so their callbacks do not update a destroyed
		// screen.
		OkHttpUtils.getInstance().cancelTag(mTAG);
	}
	
	/**
	 * Lists and flags are always saved, but onRestoreInstanceState only reads the lists back when
	 * mIsOk was true.
	 */
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putSerializable("chapterList", mChapterList);
		outState.putSerializable("userList", mUserList);
		outState.putBoolean("isLoaded", mIsLoaded);
		outState.putBoolean("isOk", mIsOk);
		outState.putBoolean("isLoadFlags", mIsLoadFlags);
		outState.putInt("footerLen", mFooterLen);
		outState.putInt("nowType", mNowType);
		outState.putInt("laterType", mLaterType);
	}
	
	/**
	 * If the last page finished well, the lists are restored and showUI rebuilds the adapter with
	 * no network call. Otherwise, if a search had been submitted, the first page is fetched again;
	 * mIsLoaded is still false, so startrow is 0.
	 */
	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		mIsOk = savedInstanceState.getBoolean("isOk");
		if(mIsOk){
			mIsLoaded = savedInstanceState.getBoolean("isLoaded");
			mIsLoadFlags = savedInstanceState.getBoolean("isLoadFlags");
			mChapterList = (ArrayList<ChapterInfo>) savedInstanceState.getSerializable("chapterList");
			mUserList = (ArrayList<UserInfo>) savedInstanceState.getSerializable("userList");
			mNowType = savedInstanceState.getInt("nowType");
			mLaterType = savedInstanceState.getInt("laterType");
			mFooterLen = savedInstanceState.getInt("footerLen");
			showUI();
		}else{
			mLaterType = savedInstanceState.getInt("laterType");
			if(mLaterType!=0){getDate();}
		}
	}

	/**
	 * Computes the inflater and the dp-to-pixel sizes used later by the footer and the image
	 * loads. No intent data is read here.
	 */
	private void getIntentDate() {
		mInflater = LayoutInflater.from(this);
		mFooterHeight = Util.dip2px(this, 60);
		
		mPointChapter.set(Util.dip2px(this, 70), Util.dip2px(this, 70));
		mPointPerson.set(Util.dip2px(this, 50), Util.dip2px(this, 50));
	}

	/**
	 * Shows the search title bar and hides the other bar and the random text. The footer is
	 * inflated without a parent because RecyclerViewUtils.addFooterView attaches it later in
	 * showUI.
	 */
	private void initUI() {
		mFirst_View = (RelativeLayout) findViewById(R.id.title_first_view);
		mSecond_View = (LinearLayout) findViewById(R.id.title_second_view);
		mFirst_View.setVisibility(View.GONE);
		mSecond_View.setVisibility(View.VISIBLE);
		
		mRandom_Text = (TextView) findViewById(R.id.random_text);
		mRandom_Text.setVisibility(View.GONE);
		
		mCancel_View = (RelativeLayout) findViewById(R.id.cancel_view);
		mSelectType_View = (LinearLayout) findViewById(R.id.selecttype_view);
		mSelect_Text = (TextView) findViewById(R.id.select_text);
		mSearch_Edit= (EditText) findViewById(R.id.search_edit);
		
		mRecycler_View = (RecyclerView) findViewById(R.id.recycler_view);
		mRecycler_View.setBackgroundColor(Color.WHITE);
		
		mFooter_View = mInflater.inflate(R.layout.layout_load_more, null);
		mLoadMore_Text = (TextView) mFooter_View.findViewById(R.id.loadmore_text);
		mLoadIng_View = (RelativeLayout) mFooter_View.findViewById(R.id.loading_view);
		ImageView footerLoad_Img = (ImageView) mFooter_View.findViewById(R.id.load_img);
		// Both load images must hold an AnimationDrawable, or these casts throw
		// ClassCastException.
		mFooterAnimationDrawable = (AnimationDrawable)footerLoad_Img.getDrawable();
		
		mLoad_View = (RelativeLayout) findViewById(R.id.load_view);
		mLoad_Img = (ImageView) mLoad_View.findViewById(R.id.load_img);
		mReload_Img = (ImageView) findViewById(R.id.reload_img);
		
		mAnimationDrawable = (AnimationDrawable)mLoad_Img.getDrawable();
	}

	private void addEventListener() {
		// RecyclerScrollListener reports reaching the bottom through onScrolledToBottom.
		mRecycler_View.addOnScrollListener(new RecyclerScrollListener(this));
		
		mCancel_View.setOnClickListener(this);
		mSelectType_View.setOnClickListener(this);
		mReload_Img.setOnClickListener(this);
	}
	
	/**
	 * Only the release of Enter is consumed as a search submit. Enter's key-down and every other
	 * key go to the default dispatch.
	 */
	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		if(event.getKeyCode()==KeyEvent.KEYCODE_ENTER
				&&event.getAction()==KeyEvent.ACTION_UP){
			if(mSearch_Edit.getText().toString().trim().equals("")){
				// Blank or whitespace-only input shows a toast and sends nothing.
				Util.toastMessage(this,"请输入内容！");
			}else{  
				InputMethodManager imm = (InputMethodManager) this.getSystemService(Context.INPUT_METHOD_SERVICE); 
		        //强制隐藏键盘  
				if(imm.isActive()){
					imm.hideSoftInputFromWindow(this.getCurrentFocus().getWindowToken(), 0);
				}
				// The submitted type is set before the lists are cleared, so the adapter's
				// getItemCount reads the new type when notified. Resetting mIsLoaded makes the
				// query start at row 0 with the full-screen loader.
				mLaterType = mNowType;
				mIsLoaded = false;
				mUserList.clear();
				mChapterList.clear();
				if(mAdapter!=null){mAdapter.notifyDataSetChanged();}
				// The old request is cancelled and the guard is cleared, or getDate would return
				// early while the previous search is still pending.
				OkHttpUtils.getInstance().cancelTag(mTAG);
				mIsLoadFlags = false;
				getDate();
			}
		}else{
			return super.dispatchKeyEvent(event);
		}
		return true;
	}

	/**
	 * Back is routed through onBackPressed so the keyboard is hidden and the exit animation runs.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			onBackPressed();
			break;
		default:
			break;
		}
		return false;
	}

	/**
	 * Builds the post parameters from DiyInfo's base map plus startrow, a page size of 20 and the
	 * trimmed keyword. For example, with 20 users already loaded and mIsLoaded true, startrow is
	 * "20" and the next 20 rows are requested.
	 */
	private void getDate() {
		if(mIsLoadFlags){return;}
		HashMap<String, String> hashMap = DiyInfo.getHashMap(this);
			if(mLaterType==USERS_TYEP||mLaterType==CITYS_TYPE){
				hashMap.put("startrow",!mIsLoaded? String.valueOf(0):String.valueOf(mUserList.size()));
			}else{
				hashMap.put("startrow",!mIsLoaded? String.valueOf(0):String.valueOf(mChapterList.size()));
			}
			hashMap.put("querynum", String.valueOf(20));
			hashMap.put("keyword", mSearch_Edit.getText().toString().trim());
		String url = "http://api.example:8080/travel/json/searchworks";
		// The endpoint, the startrow above and the parser in onResponse all follow the submitted
		// type (mLaterType), so a type picked in the popup after a search does not break its paging.
		if(mLaterType==USERS_TYEP||mLaterType==CITYS_TYPE){
			url = "http://api.example:8080/travel/json/searchusers";
		}
		// Set before execute, so a second call made while this one is pending returns at the
		// guard.
		mIsLoadFlags = true;
		OkHttpUtils
		.post()
		.url(url)
		.params(hashMap)
		.tag(mTAG)
		.build()
		.execute(new StringCallback() {
			
			// Clearing mIsOk means a state save made during the request will re-query on restore
			// instead of restoring a half-loaded list. First pages use the full-screen loader,
			// later pages the footer spinner.
			@Override
			public void onBefore(Request request) {
				mIsOk = false;
				if(!mIsLoaded){
					mLoad_View.setVisibility(View.VISIBLE);
					mReload_Img.setVisibility(View.GONE);
					if(!mAnimationDrawable.isRunning()){mAnimationDrawable.start();}
				}else{
					mLoadMore_Text.setVisibility(View.GONE);
					mLoadIng_View.setVisibility(View.VISIBLE);
					if(!mFooterAnimationDrawable.isRunning()){mFooterAnimationDrawable.start();}
				}
			}

			// Parses the "data" array and appends it to the list of the submitted type. A
			// JSONException is only logged, which leaves mIsOk false and the list unchanged.
			@Override
			public void onResponse(String response) {
				if(UserSearchThreeActivity.this!=null&&!UserSearchThreeActivity.this.isFinishing()){
					try {
						JSONObject jsonObject = new JSONObject(response);
						JSONArray jsonArray = jsonObject.getJSONArray("data");
						if(mLaterType==USERS_TYEP||mLaterType==CITYS_TYPE){
							mFooterLen = JsonDataUtil.getIntance().jsonUserListDatas(UserSearchThreeActivity.this, jsonArray, mUserList);
						}else{
							mFooterLen = JsonDataUtil.getIntance().jsonChapterDatas(UserSearchThreeActivity.this, jsonArray, mChapterList);
						}
					
						if(!mIsLoaded){
							// A negative count on the first page shows reload and skips showUI.
							// mIsLoaded stays false, so a retry starts again at row 0.
							if(mFooterLen<0){
								mReload_Img.setVisibility(View.VISIBLE);
								return;
							}else{
								// mIsLoaded is set only after a good first page. mIsOk is set after
								// every good page; onSaveInstanceState and onRestoreInstanceState rely on it.
								mIsLoaded = true;
							}
						}
						mIsOk = true;
						showUI();
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}

			// On a first-page failure the reload button appears and the animation stops. On later
			// pages rows already loaded stay shown. The exception text is toasted in both cases.
			@Override
			public void onError(Call call, Exception e) {
				mIsOk = false;
				if(UserSearchThreeActivity.this!=null&&!UserSearchThreeActivity.this.isFinishing()){
					if(!mIsLoaded){
						mReload_Img.setVisibility(View.VISIBLE);
						if(mAnimationDrawable.isRunning()){mAnimationDrawable.stop();}
					}
					Util.toastMessage(UserSearchThreeActivity.this, e.toString());
				}
			}

			// Resets the in-flight guard and both loading indicators when the request ends, so the
			// next getDate call can proceed.
			@Override
			public void onAfter() {
				mIsLoadFlags = false;
				mLoad_View.setVisibility(View.GONE);
				
				mLoadMore_Text.setVisibility(View.VISIBLE);
				mLoadIng_View.setVisibility(View.GONE);
				
				if(mAnimationDrawable.isRunning()){mAnimationDrawable.stop();}
				if(mFooterAnimationDrawable.isRunning()){mFooterAnimationDrawable.stop();}
			}
		});
	}
	
	/**
	 * The first call creates the layout manager and wraps UserSearchThreeAdapter in
	 * RecyclerViewAdapter so the footer can be attached. Later calls only notify. Footer
	 * visibility is updated from mFooterLen first.
	 */
	private void showUI(){
		Util.isShowFooterView(mFooter_View,mFooterLen,mFooterHeight);
		if(mAdapter!=null){mAdapter.notifyDataSetChanged();}else{
			mManager = new LinearLayoutManager(this);
			mRecycler_View.setLayoutManager(mManager);
			mAdapter = new RecyclerViewAdapter(new UserSearchThreeAdapter(this, this));
			mRecycler_View.setAdapter(mAdapter);
			RecyclerViewUtils.addFooterView(mRecycler_View, mFooter_View);
		}
	}
	
	/**
	 * One item layout holds both the chapter card and the user row, and onBindViewHolder shows one
	 * of them depending on mLaterType. The adapter reads the activity's lists and type directly.
	 */
	public class UserSearchThreeAdapter extends RecyclerView.Adapter<UserSearchThreeAdapter.MyViewHolder> {
		
		private LayoutInflater mInflater;
		private Context mContext;
		private ReverseConcernThread.ReverseConcernCustomFilter mCustomFilter;
		private DisplayImageOptions mUserOptions;
		private DisplayImageOptions mCoverOptions;
		
		/**
		 * Two option sets: avatars use the user placeholder, covers use the image placeholder.
		 * Both are passed to NativeImageLoader when loading.
		 */
		public UserSearchThreeAdapter(Context context,ReverseConcernThread.ReverseConcernCustomFilter customFilter) {
			mContext = context;
			mCustomFilter = customFilter;
			mInflater = LayoutInflater.from(mContext);
			mUserOptions = ImageLoadUtil.getIntance().initImgOptinos(R.drawable.ic_user_before_loading, true,true, false, ImageScaleType.IN_SAMPLE_INT, 0);
			mCoverOptions = ImageLoadUtil.getIntance().initImgOptinos(R.drawable.ic_image_before_loading, true,true, false, ImageScaleType.IN_SAMPLE_INT, 200);
		}
		
		@Override
		public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
			return new MyViewHolder(mInflater.inflate(R.layout.layout_search_chapter_long_item_search, parent, false));
		}

		@Override
		public void onBindViewHolder(MyViewHolder holder, int position) {
			// Listeners are created on every bind so each one holds the item currently bound to
			// this recycled holder.
			if(mLaterType==CHAPTER_TYPE){
				holder.mChapterItem_View.setVisibility(View.VISIBLE);
				holder.mItem_View.setVisibility(View.GONE);
				ChapterInfo chapterInfo = mChapterList.get(position);
				loadChapterImages(holder,chapterInfo.mCoverImage);
				holder.mTitle_Text.setText("《"+chapterInfo.mTitle+"》");
				holder.mWatchCount_Text.setText(String.valueOf(chapterInfo.mWatchsCount));
				holder.mPlace_Text.setText(chapterInfo.mUserInfo.mName);
				holder.mLikeCount_Text.setText(String.valueOf(chapterInfo.mSupportsCount));
				holder.mChapterItem_View.setOnClickListener(new ChapterOnClickListener(chapterInfo));
				holder.mTitle_Text.setOnClickListener(new ChapterOnClickListener(chapterInfo));
				holder.mCover_Img.setOnClickListener(new ChapterOnClickListener(chapterInfo));
			}else{
				holder.mChapterItem_View.setVisibility(View.GONE);
				holder.mItem_View.setVisibility(View.VISIBLE);
				UserInfo userInfo= mUserList.get(position);
				holder.mName_Text.setText(Util.getDefaultName(mContext, userInfo.mName));
				loadPersonImages(holder,userInfo.mAvatarImage);
				
				// A mConcernStatus of 1 shows the cancel icon, the already-following text and the
				// split-line color. Any other value shows the add-follow look.
				holder.mOperate_Img.setImageResource(userInfo.mConcernStatus==1?R.drawable.ic_user_cancel_concern:R.drawable.ic_user_add_concern);
				holder.mOperate_Text.setText(userInfo.mConcernStatus==1?R.string.jm_already_concern_str:R.string.jm_add_concern_str);
				holder.mOperate_Text.setTextColor(userInfo.mConcernStatus==1?mContext.getResources().getColor(R.color.color_home_page_splitline):mContext.getResources().getColor(R.color.color_title_headbg));
				holder.mItem_View.setOnClickListener(new UserOnClickListenerImpl(userInfo, position));
				holder.mUser_Img.setOnClickListener(new UserOnClickListenerImpl(userInfo, position));
				holder.mName_Text.setOnClickListener(new UserOnClickListenerImpl(userInfo, position));
				holder.mOperate_View.setOnClickListener(new UserOnClickListenerImpl(userInfo, position));
			}
		}
		
		/**
		 * The view is tagged with the path before loading. The async callback looks the view up by
		 * that tag, so if the holder has since been rebound to another path, no view is found and
		 * the late bitmap is not placed on the wrong row.
		 */
		private void loadChapterImages(MyViewHolder vh, String imagePath) {
			vh.mCover_Img.setTag(imagePath);
			Bitmap bitmap = NativeImageLoader.getInstance().loadOnLineImage(imagePath, mPointChapter, mCoverOptions,
					new NativeImageLoader.NativeImageCallBack() {

						@Override
						public void onImageLoader(Bitmap bitmap, String path) {
							ImageView mImageView = (ImageView) mRecycler_View.findViewWithTag(path);
							if (bitmap != null && mImageView != null) {
								mImageView.setImageBitmap(bitmap);
							}
						}
					});
			// A bitmap returned at once is shown directly; otherwise the placeholder replaces
			// whatever image the recycled view showed before.
			if(bitmap!=null){vh.mCover_Img.setImageBitmap(bitmap);}else{vh.mCover_Img.setImageDrawable(mContext.getResources().getDrawable(R.drawable.ic_image_before_loading));}
		}
		
		/**
		 * Same tag-and-callback scheme as loadChapterImages, using the avatar size and
		 * placeholder.
		 */
		private void loadPersonImages(MyViewHolder vh, String imagePath) {
			vh.mUser_Img.setTag(imagePath);
			Bitmap bitmap = NativeImageLoader.getInstance().loadOnLineImage(imagePath, mPointPerson, mUserOptions,
					new NativeImageLoader.NativeImageCallBack() {

						@Override
						public void onImageLoader(Bitmap bitmap, String path) {
							ImageView mImageView = (ImageView) mRecycler_View.findViewWithTag(path);
							if (bitmap != null && mImageView != null) {
								mImageView.setImageBitmap(bitmap);
							}
						}
					});
			if(bitmap!=null){vh.mUser_Img.setImageBitmap(bitmap);}else{vh.mUser_Img.setImageDrawable(mContext.getResources().getDrawable(R.drawable.ic_user_before_loading));}
		}
		
		/**
		 * Confirmation before unfollowing. Only the positive button starts ReverseConcernThread,
		 * and both buttons close the dialog.
		 */
		private void showTipDialog(final UserInfo userInfo ,final int position){
			final NormalDialog normalDialog = new NormalDialog(mContext);
			normalDialog.setPositiveButton(R.string.jm_sure_str,new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					normalDialog.closeDialog();
					new ReverseConcernThread(mContext,mCustomFilter, userInfo, position).start();
				}
			});
			normalDialog.setNegativeButton(R.string.jm_cancel_str,new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					normalDialog.closeDialog();
				}
			});
		}

		@Override
		public int getItemCount() {
			// Only CHAPTER_TYPE counts chapters; users and cities both count mUserList.
			return mLaterType ==CHAPTER_TYPE?mChapterList.size():mUserList.size();
		}
		
		public class MyViewHolder extends RecyclerView.ViewHolder{
			
			public LinearLayout mChapterItem_View;
			public ImageView mCover_Img;
			public TextView mTitle_Text;
			public TextView mWatchCount_Text;
			public TextView mPlace_Text;
			public TextView mLikeCount_Text;
			
			public LinearLayout mItem_View;
			public CircleImageView mUser_Img;
			public TextView mName_Text;
			public LinearLayout mOperate_View;
			public ImageView mOperate_Img;
			public TextView mOperate_Text;
			
			public MyViewHolder(View itemView) {
				super(itemView);
				
				mChapterItem_View = (LinearLayout) itemView.findViewById(R.id.chapteritem_view);
				mCover_Img = (ImageView) itemView.findViewById(R.id.cover_img);
				mTitle_Text = (TextView) itemView.findViewById(R.id.title_text);
				mWatchCount_Text = (TextView) itemView.findViewById(R.id.watchcount_text);
				mPlace_Text = (TextView) itemView.findViewById(R.id.place_text);
				mLikeCount_Text = (TextView) itemView.findViewById(R.id.likecount_text);
				
				mItem_View = (LinearLayout) itemView.findViewById(R.id.item_view);
				mUser_Img = (CircleImageView) itemView.findViewById(R.id.user_img);
				mName_Text = (TextView) itemView.findViewById(R.id.name_text);
				mOperate_View = (LinearLayout) itemView.findViewById(R.id.operate_view);
				mOperate_Img = (ImageView) itemView.findViewById(R.id.operate_img);
				mOperate_Text = (TextView) itemView.findViewById(R.id.operate_text);
			}
		}
		
	  /**
	   * Cover, title and card all open the chapter detail screen with the title and chapter id.
	   * Fast repeated taps are ignored.
	   */
	  private class ChapterOnClickListener implements View.OnClickListener{
			
			private ChapterInfo chapterInfo;
			
			public ChapterOnClickListener(ChapterInfo chapterInfo) {
				this.chapterInfo = chapterInfo;
			}

			@Override
			public void onClick(View v) {
				if(Util.isFastDoubleClick()){return;}
				switch (v.getId()) {
				case R.id.cover_img:
				case R.id.title_text:
				case R.id.chapteritem_view:
					Intent intent = new Intent(mContext,UserChapterDetailActivity.class);
					intent.putExtra("curActivityName", chapterInfo.mTitle);
					intent.putExtra("chapterId", chapterInfo.mChapterId);
					mContext.startActivity(intent);
					Util.openActivity(mContext);
					break;

				default:
					break;
				}
			}
			
		}
		
		/**
		 * Name, row and avatar open the user's chapter screen. The operate button follows at once
		 * when the status is 0, and otherwise asks for confirmation first.
		 */
		private class UserOnClickListenerImpl implements View.OnClickListener{
			
			private UserInfo userInfo;
			private int position;
			
			public UserOnClickListenerImpl(UserInfo userInfo,int position) {
				this.userInfo = userInfo;
				this.position = position;
			}

			@Override
			public void onClick(View v) {
				if(Util.isFastDoubleClick()){return;}
				switch (v.getId()) {
				case R.id.name_text:
				case R.id.item_view:
				case R.id.user_img:

					Intent intent2 = new Intent(mContext,UserChapterActivity.class);
					intent2.putExtra("userId", userInfo.mUserId);
					mContext.startActivity(intent2);
					Util.openActivity(mContext);
					break;
				case R.id.operate_view:
					if(userInfo.mConcernStatus==0){
						new ReverseConcernThread(mContext,mCustomFilter, userInfo, position).start();
					}else{
						showTipDialog(userInfo, position);
					}
					break;

				default:
					break;
				}
			}
			
		}
	}

		
	/**
	 * The chapter, user and city ids belong to popup views; the popup gets this activity as its
	 * listener. A second tap on the type selector while the popup is showing only dismisses it.
	 */
	@Override
	public void onClick(View v) {
		if(Util.isFastDoubleClick()){return;}
		switch (v.getId()) {
		case R.id.cancel_view:
			onBackPressed();
			break;
		case R.id.reload_img:
			getDate();
			break;
		case R.id.selecttype_view:
			if(mPopupWindow!=null&&mPopupWindow.isShowing()){mPopupWindow.dismiss();return;}
			startAnim();
			mPopupWindow = new UserSearchPopupWindow(this, this,this);
			mPopupWindow.showAsDropDown(mSelectType_View);
			break;
		case R.id.chapter_view:
			selectFromPopupWindow(CHAPTER_TYPE);
			break;
		case R.id.user_view:
			selectFromPopupWindow(USERS_TYEP);
			break;
		case R.id.city_view:
			selectFromPopupWindow(CITYS_TYPE);
			break;

		default:
			break;
		}
	}
	
	/**
	 * Only changes mNowType and the label. The shown results keep mLaterType until the next Enter.
	 */
	private void selectFromPopupWindow(int type) {
		mNowType = type;
		if(mPopupWindow!=null&&mPopupWindow.isShowing()){mPopupWindow.dismiss();}
		switch (type) {
		case CHAPTER_TYPE:
			mSelect_Text.setText(R.string.jm_chapter_str);
			break;
		case USERS_TYEP:
			mSelect_Text.setText(R.string.jm_username_str);
			break;
		case CITYS_TYPE:
			mSelect_Text.setText(R.string.jm_city_str);
			break;

		default:
			break;
		}
	}
	
	/**
	 * Toggles mIsIn when the popup is opened and when the popup calls controlAnimation.
	 */
	private void startAnim() {
		mIsIn = !mIsIn;
	}
	
	/**
	 * Hides the keyboard, finishes, and swaps in the bottom transition animations.
	 */
	@Override
	public void onBackPressed() {
		InputMethodManager imm = (InputMethodManager) this.getSystemService(Context.INPUT_METHOD_SERVICE); 
        //强制隐藏键盘  
		if(imm.isActive()){
			imm.hideSoftInputFromWindow(this.getCurrentFocus().getWindowToken(), 0);
		}
		finish();
		overridePendingTransition(R.anim.layout_bottom_in,R.anim.layout_bottom_out);
	}

	/**
	 * Pages are requested only while the footer is visible. getDate's guard still blocks a second
	 * request while one is pending.
	 */
	@Override
	public void onScrolledToBottom() {
		if(mFooter_View.getVisibility()==View.VISIBLE){
			getDate();
		}
	}

	/**
	 * Both follow callbacks refresh every row, not just the changed position, so the follow
	 * buttons are rebound from the current UserInfo values.
	 */
	@Override
	public void reverseConcernSuccess() {
		if(mAdapter!=null){mAdapter.notifyDataSetChanged();}
	}

	@Override
	public void cancelConcernSuccess(int position) {
		if(mAdapter!=null){mAdapter.notifyDataSetChanged();}
	}

	@Override
	public void controlAnimation() {
		startAnim();
	}
}
