/*
 * Lists online music with load-more paging and lets the user switch between the normal list and
 * keyword search results. Focusing the search field shrinks the search bar horizontally and shows
 * a cancel button; Enter runs a search from row 0, and cancel expands the bar again and, if
 * results were showing, reloads the normal list. getDatas posts startrow and querynum, plus the
 * keyword when searching, guarded by mIsLoadFlags, while mIsLoaded picks the starting row and the
 * loading indicator. mType remembers which list the current items belong to, so a response for a
 * different mode replaces them instead of appending. Requests share mTAG and are cancelled in
 * onDestroy.
 */
package com.norrorix.ly.store.fragment.diy;

import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norrorix.ly.store.R;
import com.norrorix.ly.store.adapter.diy.MusicAdapter;
import com.norrorix.ly.store.bean.DiyInfo;
import com.norrorix.ly.store.bean.MusicInfo;
import com.norrorix.ly.store.utils.Util;
import com.norrorix.ly.store.utils.json.JsonDataUtil;
import com.norrorix.ly.store.utils.recyclerview.RecyclerScrollListener;
import com.norrorix.ly.store.utils.recyclerview.RecyclerViewAdapter;
import com.norrorix.ly.store.utils.recyclerview.RecyclerViewUtils;
import com.norrorix.ly.store.view.BaseFragment;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.util.ArrayList;
import java.util.HashMap;

import okhttp3.Call;
import okhttp3.Request;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OnlineMusicFragment extends BaseFragment implements Animation.AnimationListener, RecyclerScrollListener.ScrollCustomFilter, View.OnClickListener{
	/**
	 * Shared tag for this instance's requests so onDestroy cancels them together; the time keeps
	 * instances apart.
	 */
	private final String mTAG = OnlineMusicFragment.class.getSimpleName() + System.currentTimeMillis();
	
	private View mView;
	private LinearLayout mSearch_View,mSearch_Tab;//向伸缩部分、根视图
	private TextView mCancel_Text;//取消按钮
	private EditText mSearch_Edit;//输入框
	private RecyclerView mRecycler_View;
	private RelativeLayout mLoad_View,mLoadIng_View;
	private ImageView mReload_Img;
	private AnimationDrawable mAnimationDrawable,mFooterAnimationDrawable;
	private TextView mLoadMore_Text;
	private View mFooter_View;
	private RecyclerViewAdapter mAdapter;
	
	private ArrayList<MusicInfo> mMusicList = new ArrayList<MusicInfo>();
	private int mFooterHeight;
	private int mFooterLen; 
	private String mSearchWord = "";
	

	private boolean mIsPrepared = false;//当前页面是否初始化工作
	private boolean mIsLoaded = false;//当前页面是否已经加载完毕
	private boolean mIsLoadFlags = false;//标记是否加载数据标记
	/**
	 * Flipped in onAnimationEnd; true means the bar is shrunk with the cancel button showing, and
	 * startAnimaTion reads it to pick the direction.
	 */
	private boolean mIsAnimation = false;//是否存在动画
	/**
	 * Mode of the next request; mType is the mode of the items already in the list, and its -1
	 * start guarantees the first response clears the list.
	 */
	private int mWhichMusic = 0;//搜索与非搜索
	private int mType = -1;//上次加载的列表类型
	private final int NORMAL_TYPE = 0;//普通
	private final int SELECT_TYPE = 1;//搜索

	@Override
	public void onDestroy() {
		super.onDestroy();
		OkHttpUtils.getInstance().cancelTag(mTAG);
	}	
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// The inflated view is reused; it is detached from its old parent because a view can have
		// only one parent.
		if(null == mView){
			mView = LayoutInflater.from(getActivity()).inflate(R.layout.activity_normal_recyclerview_without_header, null);
		}else {
			ViewGroup viewGroup = (ViewGroup) mView.getParent();
			if(viewGroup != null){
				viewGroup.removeView(mView);
			}
		}
		return mView;
	}
	
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putSerializable("musicList", mMusicList);
		outState.putString("searchWord", mSearchWord);
		outState.putBoolean("isPrepared", mIsPrepared);
		outState.putBoolean("isLoaded", mIsLoaded);
		outState.putInt("footerLen", mFooterLen);
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		getIntentData();
		initUI();
		addEventListener();
		// Prepared is set before lazyLoad, which still waits for mIsVisible.
		mIsPrepared = true;
		lazyLoad();
	}
	
	private void getIntentData(){
		mFooterHeight = Util.dip2px(getActivity(), 60);
	}
	
	private void initUI(){
		mSearch_View = (LinearLayout) mView.findViewById(R.id.search_view);
		mSearch_Tab = (LinearLayout) mView.findViewById(R.id.search_tab);
		mCancel_Text = (TextView) mView.findViewById(R.id.cancel_text);
		mSearch_Edit = (EditText) mView.findViewById(R.id.search_edit);
		// This fragment turns the shared layout's search tab visible; the image fragment leaves it
		// untouched.
		mSearch_Tab.setVisibility(View.VISIBLE);
		
		mRecycler_View = (RecyclerView) mView.findViewById(R.id.recycler_view);
		// Unlike the image fragment, the footer is inflated anew on each initUI call.
		mFooter_View = getActivity().getLayoutInflater().inflate(R.layout.layout_load_more, null);
		mLoadMore_Text = (TextView) mFooter_View.findViewById(R.id.loadmore_text);
		mLoadIng_View = (RelativeLayout) mFooter_View.findViewById(R.id.loading_view);
		mFooterAnimationDrawable = (AnimationDrawable) ((ImageView) mFooter_View.findViewById(R.id.load_img)).getDrawable();

		mLoad_View = (RelativeLayout) mView.findViewById(R.id.load_view);
		mAnimationDrawable = (AnimationDrawable) ((ImageView) mView.findViewById(R.id.load_img)).getDrawable();
		mReload_Img = (ImageView) mView.findViewById(R.id.reload_img);
	}
	
	private void addEventListener(){
		mRecycler_View.addOnScrollListener(new RecyclerScrollListener(this));
		mSearch_Edit.setOnKeyListener(onKeyListener);
		mCancel_Text.setOnClickListener(this);
		mSearch_View.setOnClickListener(this);
		mReload_Img.setOnClickListener(this);
		// Only gaining focus animates; the cancel button runs the reverse animation itself.
		mSearch_Edit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if(hasFocus){
					startAnimaTion();
				}
			}
		});
	}

	@Override
	protected void lazyLoad() {
		if(getActivity() == null || getActivity().isFinishing()){
			return;
		}
		if(mIsPrepared && mIsVisible){
			// On the first visible load the adapter is built over the still-empty list before
			// fetching, so the response only has to notify it.
			if(!mIsLoaded){
				showUI();
				mWhichMusic = NORMAL_TYPE;
				getDatas();
			}else if(mIsLoaded){
				mAdapter.notifyDataSetChanged();
			}
		}
	}
	
	private void getDatas(){
		if(mIsLoadFlags){
			return;
		}
		mIsLoadFlags = true;
		HashMap<String, String> map = DiyInfo.getHashMap(getActivity());
		// The keyword is read at request time, so paging search results sends whatever the field
		// holds now.
		if(mWhichMusic == SELECT_TYPE){
			map.put("keyword", mSearch_Edit.getText().toString());
		}
		// A new search or cancel sets mIsLoaded false, so startrow is 0; once 20 results are
		// loaded, scrolling sends startrow=20.
		map.put("startrow", mIsLoaded ? String.valueOf(mMusicList.size()) : String.valueOf(0));
		map.put("querynum", String.valueOf(20));

		OkHttpUtils.post()
		.url("http://store.example:8080/app/json/searchonlinemusics")
		.params(map)
		.tag(mTAG)
		.build()
		.execute(new StringCallback() {
			
			@Override
			public void onBefore(Request request) {
				// The full-screen loader is used until the current mode has loaded; later pages
				// use the footer spinner.
				if(!mIsLoaded){
					mLoad_View.setVisibility(View.VISIBLE);
					if(!mAnimationDrawable.isRunning()){
						mAnimationDrawable.start();
					}
				}else {
					mLoadMore_Text.setVisibility(View.INVISIBLE);
					mLoadIng_View.setVisibility(View.VISIBLE);
					if(!mFooterAnimationDrawable.isRunning()){
						mFooterAnimationDrawable.start();
					}
				}
			}

			@Override
			public void onAfter() {
				mIsLoadFlags = false;
				mLoad_View.setVisibility(View.GONE);
				if(mAnimationDrawable.isRunning()){
					mAnimationDrawable.stop();
				}
				mLoadMore_Text.setVisibility(View.VISIBLE);
				mLoadIng_View.setVisibility(View.INVISIBLE);
			}

			@Override
			public void onError(Call call, Exception e) {
				if(getActivity() == null || getActivity().isFinishing()){
					return;
				}
				if(!mIsLoaded){
					mReload_Img.setVisibility(View.VISIBLE);
				}
				Util.toastMessage(getActivity(), e.toString());
			}

			@Override
			public void onResponse(String response) {
				if(getActivity() == null || getActivity().isFinishing()){
					return;
				}
				try {
					JSONObject json = new JSONObject(response);
				
					int code = json.getInt("code");
					// Code 0 shows the server message and leaves the list as it was.
					if(code == 0){
						if(!mIsLoaded){
							mReload_Img.setVisibility(View.VISIBLE);
						}
						Util.toastMessage(getActivity(), json.getString("msg"));
					}else {
						JSONArray data_array = json.getJSONArray("data");
						// A fresh list (first load, a new search, or back to the normal list) drops
						// the old items; a further page is appended.
						if(mType != mWhichMusic || !mIsLoaded){
							mMusicList.clear();
						}
						mFooterLen = JsonDataUtil.getIntance().jsonOnlineMusicDatas(getActivity(), data_array, mMusicList);
						if(!mIsLoaded){
							// A negative count on a fresh list still refreshes the adapter so the
							// cleared list shows empty, then offers reload without marking the
							// list loaded.
							if(mFooterLen < 0){
								mAdapter.notifyDataSetChanged();
								mReload_Img.setVisibility(View.VISIBLE);
								return;
							}
							mReload_Img.setVisibility(View.GONE);
							mIsLoaded = true;
						}
						// Records which mode the list now holds, so switching mode next time
						// clears it.
						mType = mWhichMusic;
						showUI();
					}
				} catch (JSONException e) {
					if(!mIsLoaded){
						mReload_Img.setVisibility(View.VISIBLE);
					}
					Util.toastMessage(getActivity(), e.toString());
				}	
			}
		});
	}
	
	//键盘值
	private View.OnKeyListener onKeyListener = new View.OnKeyListener() {
		
		// Only Enter's key-down starts a search and consumes the event; other keys pass through.
		@Override
		public boolean onKey(View v, int keyCode, KeyEvent event) {
			boolean flags = false;
			if(KeyEvent.KEYCODE_ENTER == keyCode && KeyEvent.ACTION_DOWN == event.getAction()){//搜索
				Util.hideSoftInputView2(getActivity());
				// Resetting mIsLoaded makes the search start at row 0 and clear the old items even
				// when repeating the same mode with a new word.
				mIsLoaded = false;
				mWhichMusic = SELECT_TYPE;
				getDatas();
				flags = true;
			}
			return flags;
		}
	};
	
	
	/**
	 * 开始动画效果
	 */
	private void startAnimaTion(){
		// With mIsAnimation false the bar shrinks from 1.0 to 0.95 of its width about its centre;
		// with it true it grows back; height stays 1.0, and fillAfter keeps the end scale.
		ScaleAnimation anima = null;
		if(mIsAnimation){
			anima = new ScaleAnimation(0.95f, 1.0f, 1.0f, 1.0f, ScaleAnimation.RELATIVE_TO_SELF, 0.5f,ScaleAnimation.RELATIVE_TO_SELF, 0.5f);
		}else {
			anima = new ScaleAnimation(1.0f, 0.95f, 1.0f, 1.0f, ScaleAnimation.RELATIVE_TO_SELF, 0.5f,ScaleAnimation.RELATIVE_TO_SELF, 0.5f); 
		}
		anima.setDuration(300);
		anima.setRepeatCount(0);
		anima.setFillAfter(true);
		anima.setAnimationListener(this);
		mSearch_View.startAnimation(anima);
	}
	
	private void showUI(){
		// The footer is updated first; the adapter is created once and later calls only notify it.
		Util.isShowFooterView(mFooter_View, mFooterLen, mFooterHeight);
		if(mAdapter != null){
			mAdapter.notifyDataSetChanged();
		}else {
			// The host activity must implement MusicAdapter.ControlMediaPlayerFilter, or this cast
			// throws ClassCastException.
			mAdapter = new RecyclerViewAdapter(new MusicAdapter(getActivity(), mRecycler_View, (MusicAdapter.ControlMediaPlayerFilter) getActivity(),  mMusicList, 1));
			mRecycler_View.setAdapter(mAdapter);
			mRecycler_View.setLayoutManager(new LinearLayoutManager(getActivity()));
			RecyclerViewUtils.addFooterView(mRecycler_View, mFooter_View);
		}
	}

	@Override
	public void onAnimationStart(Animation animation) {}

	@Override
	public void onAnimationEnd(Animation animation) {
		// Example: focus shrinks the bar, this flips to true and shows cancel; cancel grows it
		// back, this flips to false, hides cancel and recentres.
		mIsAnimation = !mIsAnimation;
		if(mIsAnimation){
			mSearch_View.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
			mCancel_Text.setVisibility(View.VISIBLE);
		}else {
			Util.hideSoftInputView2(getActivity());
			mCancel_Text.setVisibility(View.GONE);
			mSearch_View.setGravity(Gravity.CENTER);
		}
	}

	@Override
	public void onAnimationRepeat(Animation animation) {}

	@Override
	public void onScrolledToBottom() {
		// Next page only while the footer is visible.
		if(mFooter_View.getVisibility() == View.VISIBLE){
			getDatas();
		}
	}

	@Override
	public void onClick(View v) {
		// Rapid repeat taps are ignored.
		if(Util.isFastDoubleClick()){
			return;
		}
		switch (v.getId()) {
		case R.id.search_view:
			mSearch_Edit.requestFocus();
			break;
		case R.id.reload_img:
			getDatas();
			break;
		case R.id.cancel_text://清空数据
			mSearch_Edit.clearFocus();
			mSearch_Edit.setText("");
			startAnimaTion();
			Util.hideSoftInputView2(getActivity());
			// Only when search results are showing is the normal list reloaded from row 0; the old
			// items are cleared in onResponse because mType no longer matches.
			if(mWhichMusic == SELECT_TYPE){
				mWhichMusic = NORMAL_TYPE;
				mIsLoaded = false;
				getDatas();
			}
			break;
		default:
			break;
		}
	}
	
}
