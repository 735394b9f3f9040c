/*
 * Shows the logged-in user's mission groups. getDatas posts the user id with OkHttpUtils,
 * JsonDataUtil parses the returned data array into mMessionList, and showUI inflates one titled
 * RecyclerView per group inside a ScrollView. A loading view covers the first fetch, a reload
 * image replaces the content after any error, and mIsLoaded tracks whether content is on screen.
 * The list, the load state, the pending-refresh flag and the scroll offset are saved across
 * recreation, so a restored screen can rebuild without a request. Other code can reach the live
 * instance through getIntance and set mIsNeedRefresh to force a reload on the next onResume.
 */
package com.norrorix.ly.store.a.user;

import android.app.Activity;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.norrorix.ly.store.R;
import com.norrorix.ly.store.adapter.user.UserMessionAdapter;
import com.norrorix.ly.store.bean.MessionInfo;
import com.norrorix.ly.store.utils.Util;
import com.norrorix.ly.store.utils.json.JsonDataUtil;
import com.norrorix.ly.store.utils.recyclerview.ScrollLinearLayoutManager;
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

public class UserMessionActivity extends Activity implements View.OnClickListener,
		View.OnTouchListener {
	/**
	 * Set in getIntentData during onCreate and set back to null in onDestroy.
	 */
	public static UserMessionActivity mIntance;

	public static UserMessionActivity getIntance() {
		return mIntance;
	}

	/**
	 * Built from the class name plus the creation time in milliseconds. It is used as the tag of
	 * every request this screen sends.
	 */
	private final String mTAG = new StringBuilder(UserMessionActivity.class.getSimpleName()).append(System.currentTimeMillis()).toString();
	private RelativeLayout mBack_View;
	private TextView mTitle_Text;
	private ScrollView mScroll_View;
	private RelativeLayout mMessionHeader_View;
	private TextView mFirst_Text;
	private TextView mSecond_Text;
	private TextView mThird_Text;
	private LinearLayout mItem_View;
	private RelativeLayout mLoad_View;
	private AnimationDrawable mAnimationDrawable;
	private ImageView mReload_Img;

	private int mHeaderViewWidth;
	private int mHeaderViewHeight;
	private int mItemWidth;
	private LayoutInflater mInflater;

	private int mLoginUid;
	private ArrayList<MessionInfo> mMessionList = new ArrayList<MessionInfo>();
	/**
	 * Becomes true only after a successful parse, and showErrorUI resets it. While it is true,
	 * onBefore leaves the current content visible instead of showing the loading view.
	 */
	private boolean mIsLoaded = false;
	/**
	 * Public so other code can ask for a reload. onResume fetches when it is set and then clears
	 * it.
	 */
	public boolean mIsNeedRefresh = false;
	/**
	 * Last vertical scroll offset recorded by onTouch. showUI scrolls back to it.
	 */
	private int mScrollTop;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_user_mession);

		getIntentData();

		initUI();

		addEventListener();
		
		// After recreation, onRestoreInstanceState chooses between restoring and fetching. The
		// request is skipped here so the data is not fetched twice.
		if (savedInstanceState == null) {
			getDatas();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
		if (mIsNeedRefresh) {
			getDatas();
			mIsNeedRefresh = false;
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		mIntance = null;
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);

		outState.putSerializable("messionList", mMessionList);
		outState.putBoolean("isLoaded", mIsLoaded);
		outState.putBoolean("isNeedRefresh", mIsNeedRefresh);
		outState.putInt("scrollTop", mScrollTop);
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);

		mIsLoaded = savedInstanceState.getBoolean("isLoaded");
		mIsNeedRefresh = savedInstanceState.getBoolean("isNeedRefresh");
		// Saved data is reused only when it was fully loaded and no refresh was pending. Otherwise
		// the flag is cleared and the data is fetched. Clearing it matters because
		// onRestoreInstanceState runs before onResume, which would otherwise fetch a second time.
		if (mIsLoaded && !mIsNeedRefresh) {
			mMessionList = (ArrayList<MessionInfo>) savedInstanceState.getSerializable("messionList");
			mScrollTop = savedInstanceState.getInt("scrollTop");
			showUI();
		} else {
			mIsNeedRefresh = false;
			getDatas();
		}
	}

	private void getIntentData() {
		mIntance = UserMessionActivity.this;

		mLoginUid = Util.getLoginUserId(this);

		mHeaderViewWidth = Util.getScreenWidth(this);
		// Keeps a width-to-height ratio of 2.1814516, rounded to nearest. For example, a 1080 px
		// screen gives 1080 / 2.1814516 = 495.08, plus 0.5 = 495.58, which truncates to 495.
		mHeaderViewHeight = (int) (mHeaderViewWidth / 2.1814516F + 0.5f);
		// Three equal columns after 45 dp of spacing. If dip2px returns 135 for 45 dp, a 1080 px
		// screen gives (1080 - 135) / 3 = 315 px per column.
		mItemWidth = (mHeaderViewWidth - Util.dip2px(this, 45)) / 3;

		mInflater = LayoutInflater.from(this);
	}

	private void initUI() {
		mBack_View = (RelativeLayout) this.findViewById(R.id.back_view);
		mTitle_Text = (TextView) this.findViewById(R.id.title_text);
		mTitle_Text.setText(R.string.jm_user_mession_str);

		mScroll_View = (ScrollView) this.findViewById(R.id.scroll_view);

		mMessionHeader_View = (RelativeLayout) this.findViewById(R.id.messionheader_view);
		((RelativeLayout.LayoutParams) mMessionHeader_View.getLayoutParams()).width = mHeaderViewWidth;
		((RelativeLayout.LayoutParams) mMessionHeader_View.getLayoutParams()).height = mHeaderViewHeight;
		mFirst_Text = (TextView) this.findViewById(R.id.first_text);
		mSecond_Text = (TextView) this.findViewById(R.id.second_text);
		mThird_Text = (TextView) this.findViewById(R.id.third_text);
		mFirst_Text.getLayoutParams().width = mItemWidth;
		mSecond_Text.getLayoutParams().width = mItemWidth;
		mThird_Text.getLayoutParams().width = mItemWidth;
		
		mItem_View = (LinearLayout) this.findViewById(R.id.item_view);

		mLoad_View = (RelativeLayout) this.findViewById(R.id.load_view);
		mReload_Img = (ImageView) this.findViewById(R.id.reload_img);
		ImageView loadingImg = (ImageView) this.findViewById(R.id.load_img);
		// The loading image's drawable must be an AnimationDrawable, or this cast throws.
		mAnimationDrawable = (AnimationDrawable) loadingImg.getDrawable();
	}

	private void addEventListener() {
		mBack_View.setOnClickListener(this);
		mScroll_View.setOnTouchListener(this);
		mReload_Img.setOnClickListener(this);
	}

	private void getDatas() {
		HashMap<String, String> params = new HashMap<String, String>();
		// The same logged-in id is sent as both the queried user and the requesting user.
		params.put("userid", String.valueOf(mLoginUid));
		params.put("loginuserid", String.valueOf(mLoginUid));
		params.put("platform", "Android - 1.1.2");
		params.put("version", "1");

		OkHttpUtils.post().url("http://api.example:8080/app/json/querymession").params(params).tag(mTAG).build().execute(new StringCallback() {
			@Override
			public void onBefore(Request request) {
				// The loading view appears only before the first successful load. A later refresh
				// keeps the existing list on screen until the response arrives.
				if (!mIsLoaded) {
					mScroll_View.setVisibility(View.GONE);
					mLoad_View.setVisibility(View.VISIBLE);
					mReload_Img.setVisibility(View.GONE);
					if (!mAnimationDrawable.isRunning()) {
						mAnimationDrawable.start();
					}
				}
			}

			@Override
			public void onAfter() {
				// Hides the loading view and stops its animation once the request ends.
				mLoad_View.setVisibility(View.GONE);
				if (mAnimationDrawable.isRunning()) {
					mAnimationDrawable.stop();
				}
			}

			@Override
			public void onError(Call call, Exception e) {
				if (UserMessionActivity.this != null && !UserMessionActivity.this.isFinishing()) {
					showErrorUI();
					Util.toastMessage(UserMessionActivity.this, e.toString());
				}
			}

			@Override
			public void onResponse(String response) {
				if (UserMessionActivity.this != null && !UserMessionActivity.this.isFinishing()) {
					try {
						JSONObject jsonObject = new JSONObject(response);
						int code = jsonObject.getInt("code");

						// A code of 0 is treated as a failure, and its msg field is shown to the
						// user.
						if (code == 0) {
							showErrorUI();
							Util.toastMessage(UserMessionActivity.this, jsonObject.getString("msg"));
						} else {
							JSONArray messionArray = jsonObject.getJSONArray("data");
							// The list is cleared first so a refresh replaces the groups instead
							// of appending to them. A negative size from the parser is treated as
							// a failure.
							mMessionList.clear();
							int messionSize = JsonDataUtil.getIntance().jsonMessionDatas(UserMessionActivity.this, messionArray, mMessionList);

							if (messionSize < 0) {
								showErrorUI();
							} else {
								mIsLoaded = true;

								mScroll_View.setVisibility(View.VISIBLE);
								showUI();
							}
						}
					} catch (JSONException e) {
						showErrorUI();
						Util.toastMessage(UserMessionActivity.this, e.toString());
					}
				}
			}
		});
	}

	private void showErrorUI() {
		mIsLoaded = false;
		mScroll_View.setVisibility(View.GONE);
		mReload_Img.setVisibility(View.VISIBLE);
	}

	private void showUI() {
		// Old rows are removed first, because showUI runs again on every successful refresh and on
		// restore.
		mItem_View.removeAllViews();
		for (int i = 0; i < mMessionList.size(); i++) {
			MessionInfo messionInfo = mMessionList.get(i);
			View v = mInflater.inflate(R.layout.layout_user_mession_recyclerview,
					null);

			TextView name_text = (TextView) v.findViewById(R.id.name_text);
			RecyclerView recyclerView = (RecyclerView) v.findViewById(R.id.recycler_view);

			name_text.setText(messionInfo.mName);
			recyclerView.setAdapter(new UserMessionAdapter(this, messionInfo.mMessionList, mItemWidth));
			// Each group gets its own UserMessionAdapter sized by mItemWidth, and a
			// ScrollLinearLayoutManager nested inside the outer ScrollView.
			recyclerView.setLayoutManager(new ScrollLinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
			mItem_View.addView(v);
		}

		// The scroll waits 200 ms so the newly added rows can be laid out first. ScrollView clamps
		// scrollTo to its content, so an earlier call could land short of the saved offset.
		mScroll_View.postDelayed(new Runnable() {
			@Override
			public void run() {
				mScroll_View.scrollTo(0, mScrollTop);
			}
		}, 200);
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_MOVE:
			// Only ACTION_MOVE updates the offset, so it holds the position from the last drag.
			mScrollTop = v.getScrollY();
			break;
		}

		// Returning false leaves the event to the ScrollView, so scrolling itself still works.
		return false;
	}

	@Override
	public void onClick(View v) {
		if (!Util.isFastDoubleClick()) {
			switch (v.getId()) {
			// The reload image is made visible by showErrorUI and sends the same request again.
			case R.id.reload_img:
				getDatas();
				break;
				
			case R.id.back_view:
				onBackPressed();
				break;
			}
		}
	}

	@Override
	public void onBackPressed() {
		Util.closeActivity(this);
	}
}
