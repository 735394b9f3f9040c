/*
 * Shows a paged list of users in one of three modes picked by the "fromType" extra: followed users
 * (1), fans (2), or users who liked the work given by "chapterId" (3). Each request asks for 20
 * rows starting at the current list size. The first page uses the full-screen loader and reload
 * image; later pages are fetched when the list is scrolled to the bottom while the footer is
 * visible, and they animate the footer instead. mIsLoaded separates those two phases, mIsLoadFlags
 * lets only one request run at a time, and the list and paging state are saved across recreation.
 */
package com.norrorix.ly.store.a.user;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norrorix.ly.store.R;
import com.norrorix.ly.store.adapter.user.UserListAdapter;
import com.norrorix.ly.store.bean.UserInfo;
import com.norrorix.ly.store.utils.Util;
import com.norrorix.ly.store.utils.json.JsonDataUtil;
import com.norrorix.ly.store.utils.recyclerview.RecyclerScrollListener;
import com.norrorix.ly.store.utils.recyclerview.RecyclerViewAdapter;
import com.norrorix.ly.store.utils.recyclerview.RecyclerViewUtils;
import com.norrorix.ly.store.utils.thread.user.ReverseConcernThread;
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
 * @Description 关注与粉丝界面
 * 
 */
public class UserListActivity extends Activity implements View.OnClickListener,ReverseConcernThread.ReverseConcernCustomFilter,RecyclerScrollListener.ScrollCustomFilter{
	
	/**
	 * The class name plus creation time makes the tag unique per instance, so onDestroy cancels
	 * only this screen's requests.
	 */
	private final String mTAG = UserListActivity.class.getSimpleName()+System.currentTimeMillis();
	private RelativeLayout mBack_View,mLoad_View,mLoadIng_View;
	private TextView mTitle_Text,mLoadMore_Text;
	private ImageView mReload_Img;
	private RecyclerView mRecycler_View;
	private RecyclerViewAdapter mAdapter;
	private ArrayList<UserInfo> mUserList = new ArrayList<UserInfo>();
	private AnimationDrawable mAnimationDrawable,mFooterAnimationDrawable;
	private String mCurActivityName ="";
	/**
	 * mIsLoaded becomes true after the first page parses; mIsLoadFlags is true while a request is
	 * in flight and is cleared in onAfter.
	 */
	private boolean mIsLoaded =false,mIsLoadFlags = false;
	/**
	 * mFooterLen is the parser's return for the last page and, with mFooterHeight, decides through
	 * Util.isShowFooterView whether the load-more footer stays visible.
	 */
	private int mFromType,mLoginUid,mChapterId,mUserId,mFooterHeight,mFooterLen;
	private View mFooter_View;
	private LayoutInflater mInflater;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.activity_normal_recyclerview_with_header);
		
		getIntentData();
		
		initUI();
		
		addEventListener();
		
		// On recreation the fetch is skipped here because onRestoreInstanceState either rebuilds
		// from the saved list or fetches again.
		if (savedInstanceState == null) {
			getDatas();
		}
		
	}
	//--------------------------------------------------------------------
	//-#
	//-#生命周期
	//-#
	//--------------------------------------------------------------------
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
		OkHttpUtils.getInstance().cancelTag(mTAG);
	}
	
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// The list, the first-load flag and the footer length are saved together, since showUI
		// needs all three to redraw the same page state.
		outState.putSerializable("userList", mUserList);
		outState.putBoolean("isLoaded", mIsLoaded);
		outState.putInt("footerLen", mFooterLen);
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		mIsLoaded = savedInstanceState.getBoolean("isLoaded");
		// If the first page never loaded, nothing was saved worth showing, so the first page is
		// requested again.
		if (mIsLoaded) {
			mUserList = (ArrayList<UserInfo>) savedInstanceState.getSerializable("userList");
			mFooterLen = savedInstanceState.getInt("footerLen");
			showUI();
			if (mUserList.size() > 0) {
				mRecycler_View.setBackgroundColor(ContextCompat.getColor(this, R.color.color_user_list_bg));
			}
		} else {
			getDatas();
		}
	}

	//--------------------------------------------------------------------
	//-#
	//-#获取传过来的值
	//-#
	//--------------------------------------------------------------------
	private void getIntentData() {

		Intent intent = getIntent();

		mCurActivityName = intent.getStringExtra("curActivityName");
		mFromType = intent.getIntExtra("fromType", 0);
		mChapterId = intent.getIntExtra("chapterId",0);
		
		mLoginUid = Util.getLoginUserId(this);
		
		mUserId = intent.getIntExtra("userId",0);
		// 60dp is converted to pixels once and handed to Util.isShowFooterView on each showUI.
		mFooterHeight = Util.dip2px(this, 60);
		
		mInflater = LayoutInflater.from(this);

	}
	//--------------------------------------------------------------------
	//-#
	//-#初始化UI
	//-#
	//--------------------------------------------------------------------
	private void initUI() {
		
		mBack_View = (RelativeLayout) findViewById(R.id.back_view);
		mTitle_Text = (TextView) findViewById(R.id.title_text);
		mTitle_Text.setText(mCurActivityName);

		mRecycler_View = (RecyclerView)findViewById(R.id.recycler_view);
		mRecycler_View.setBackgroundColor(Color.WHITE);
		
		// The footer has no parent when inflated and is attached to the list only once, when
		// showUI first builds the adapter.
		mFooter_View = mInflater.inflate(R.layout.layout_load_more, null);
		mLoadMore_Text = (TextView) mFooter_View.findViewById(R.id.loadmore_text);
		mLoadIng_View = (RelativeLayout) mFooter_View.findViewById(R.id.loading_view);
		mFooterAnimationDrawable = (AnimationDrawable) ((ImageView)mFooter_View.findViewById(R.id.load_img)).getDrawable();
		
		mLoad_View = (RelativeLayout)findViewById(R.id.load_view);
		mReload_Img = (ImageView)findViewById(R.id.reload_img);
		mAnimationDrawable = (AnimationDrawable) ((ImageView)findViewById(R.id.load_img)).getDrawable();
		
	}
	//--------------------------------------------------------------------
	//-#
	//-#为各个控件添加监听事件
	//-#
	//--------------------------------------------------------------------
	private void addEventListener() {
		
		mBack_View.setOnClickListener(this);
		mReload_Img.setOnClickListener(this);
		// The scroll listener calls back onScrolledToBottom, which drives the loading of later
		// pages.
		mRecycler_View.addOnScrollListener(new RecyclerScrollListener(this));
		
	}

	//--------------------------------------------------------------------
	//-#
	//-#获取数据
	//-#
	//--------------------------------------------------------------------
	private void getDatas() {
		
		// Calls made while a request is in flight are dropped, so scroll events cannot request the
		// same page twice.
		if (!mIsLoadFlags) {//判断数据是否在加载数据(没有加载相同的数据)
			mIsLoadFlags = true;
			
			HashMap<String, String> map = new HashMap<String, String>();
			
			String url = "";
			switch (mFromType) {
			case 1: //关注
				url = "http://api.appserver.example:8080/jmtravel/json/queryconcerns";
				break;
			case 2: //粉丝
				url = "http://api.appserver.example:8080/jmtravel/json/queryfans";
				break;
			case 3: //喜欢
				url = "http://api.appserver.example:8080/jmtravel/json/queryworksupports";
				map.put("workid", String.valueOf(mChapterId));
				break;
			default:
				break;
			}
			map.put("userid", String.valueOf(mUserId));
			// Paging is by offset: before the first load the start is 0, afterwards it is the
			// current list size, for example 40 after two full pages, with 20 more rows asked for.
			map.put("startrow", !mIsLoaded ? String.valueOf(0) : String.valueOf(mUserList.size()));
			map.put("querynum", String.valueOf(20));
			map.put("loginuserid", String.valueOf(mLoginUid));
			map.put("platform", "Android - 1.1.2");
			map.put("version", "1");

			OkHttpUtils.post().url(url).params(map).tag(mTAG).build()
			.execute(new StringCallback() {
				@Override
				public void onBefore(Request request) {
					
					// Before the first page loads the full-screen loader is used; later pages swap
					// the footer's load-more text for its own animation.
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
					
					// Clearing the flag here, whether the request succeeded or failed, is what
					// lets the next scroll or reload call through.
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

				@Override
				public void onError(Call call, Exception e) {
					
					if (UserListActivity.this != null && !UserListActivity.this.isFinishing()) {
						
						// The reload image is only useful before the first page; failures on later
						// pages only show a toast and keep the loaded rows.
						if (!mIsLoaded) {
							mReload_Img.setVisibility(View.VISIBLE);
						}
						Util.toastMessage(UserListActivity.this, e.toString());
						
					}
					
				}

				@Override
				public void onResponse(String result) {
					
					if (UserListActivity.this != null && !UserListActivity.this.isFinishing()) {
						
						try {
							JSONObject jsonObject = new JSONObject(result);
							int code = jsonObject.getInt("code");
							// Code 0 means failure, with the text in "msg"; any other code means
							// success, with the users in the "data" array.
							if (code == 0) {
								
								if (!mIsLoaded) {
									mReload_Img.setVisibility(View.VISIBLE);
								}
								Util.toastMessage(UserListActivity.this, jsonObject.getString("msg"));
								
								
							} else {//成功获得数据
								
								JSONArray jsonArray = jsonObject.getJSONArray("data");
								// The parser appends to mUserList and returns the value used for
								// the footer.
								mFooterLen = JsonDataUtil.getIntance().jsonUserListDatas(UserListActivity.this, jsonArray, mUserList);
								
								if (!mIsLoaded) {
									// A negative result on the first page leaves mIsLoaded false,
									// so the next attempt again starts from row 0.
									if (mFooterLen < 0) {
										mReload_Img.setVisibility(View.VISIBLE);
										return;
									}
									mIsLoaded = true;
									// The list background changes from white to color_user_list_bg
									// only when the first page has at least one user.
									if (mUserList.size() > 0) {
										mRecycler_View.setBackgroundColor(ContextCompat.getColor(UserListActivity.this, R.color.color_user_list_bg));
									}
								}
								showUI();
								
							}
						} catch (JSONException e) {
								
							if (!mIsLoaded) {
								mReload_Img.setVisibility(View.VISIBLE);
							}
							Util.toastMessage(UserListActivity.this, e.toString());
							
						}
						
					}
					
				}
			});
		}
		
	}
	
	private void showUI() {
		
		// The footer is shown or hidden before the rows are redrawn.
		Util.isShowFooterView(mFooter_View, mFooterLen, mFooterHeight);
		
		// The adapter wraps mUserList itself, so later pages appended to that list only need a
		// notify; the adapter, layout manager and footer are set up only on the first call.
		if (mAdapter != null) {
			
			mAdapter.notifyDataSetChanged();
			
		} else {
			
			mAdapter = new RecyclerViewAdapter(new UserListAdapter(UserListActivity.this, UserListActivity.this, mUserList, mFromType));
			
			mRecycler_View.setAdapter(mAdapter);
			mRecycler_View.setLayoutManager(new LinearLayoutManager(this));
			
			RecyclerViewUtils.addFooterView(mRecycler_View, mFooter_View);
			
		}
		
	}
	@Override
	public void reverseConcernSuccess() {
		
		mAdapter.notifyDataSetChanged();
		
	}
	@Override
	public void cancelConcernSuccess(int position) {
		
		// A row is removed only on the logged-in user's own followed list; in other lists the row
		// stays and is only redrawn.
		if (mUserId == mLoginUid && mFromType == 1) {
			mUserList.remove(position);
			// If fewer than 20 rows remain and more pages exist, the next page is fetched from the
			// new size; with 20 rows loaded and one removed, it asks from row 19.
			if (mUserList.size() < 20) {
				if (mFooter_View.getVisibility() == View.VISIBLE) {
					getDatas();
				}
			}
		}
		
		mAdapter.notifyDataSetChanged();
		
	}

	@Override
	public void onScrolledToBottom() {
		
		// A visible footer means more pages can exist, so reaching the bottom fetches the next
		// one; a hidden footer stops paging.
		if (mFooter_View.getVisibility() == View.VISIBLE) {
			getDatas();
		}
		
	}
	@Override
	public void onClick(View v) {
		if (!Util.isFastDoubleClick()) {
			switch (v.getId()) {
			case R.id.back_view:
				onBackPressed();
				break;
			case R.id.reload_img:
				getDatas();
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
}
