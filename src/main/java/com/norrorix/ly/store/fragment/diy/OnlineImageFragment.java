/*
 * Shows a paged four-column staggered grid of images for the image dictionary id passed in the
 * fragment arguments, fetched by HTTP POST. onActivityCreated wires the views, then either
 * rebuilds the grid from a saved list or calls lazyLoad, which fetches only once the fragment is
 * both prepared and visible. getDatas runs one request at a time through mIsLoadFlags, and
 * mIsLoaded decides whether a request starts at row 0 behind the full-screen loader or continues
 * from the current list size behind the footer spinner. Scrolling to the bottom asks for the next
 * page only while the footer view is visible, and onDestroy cancels every request sent under mTAG.
 */
package com.norrorix.ly.store.fragment.diy;

import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norrorix.ly.store.R;
import com.norrorix.ly.store.adapter.diy.OnlineImageAdapter;
import com.norrorix.ly.store.bean.DiyInfo;
import com.norrorix.ly.store.bean.ImageInfo;
import com.norrorix.ly.store.utils.Util;
import com.norrorix.ly.store.utils.json.JsonDataUtil;
import com.norrorix.ly.store.utils.recyclerview.ExStaggeredGridLayoutManager;
import com.norrorix.ly.store.utils.recyclerview.RecyclerScrollListener;
import com.norrorix.ly.store.utils.recyclerview.RecyclerViewAdapter;
import com.norrorix.ly.store.utils.recyclerview.RecyclerViewUtils;
import com.norrorix.ly.store.utils.recyclerview.SpanSizeLookup;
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

public class OnlineImageFragment extends BaseFragment implements RecyclerScrollListener.ScrollCustomFilter{
	/**
	 * Every request of this instance carries this tag so onDestroy can cancel them together; the
	 * creation time is appended to tell instances of the class apart.
	 */
	private final String mTAG = OnlineImageFragment.class.getSimpleName() + System.currentTimeMillis();
	
	private View mView;
	private RecyclerView mRecycler_View;
	private RelativeLayout mLoad_View,mLoadIng_View;
	private AnimationDrawable mAnimationDrawable,mFooterAnimationDrawable;
	private ImageView mReload_Img;
	private TextView mLoadMore_Text;
	private View mFooter_View;
	private RecyclerViewAdapter mAdapter;
	private ExStaggeredGridLayoutManager mManager;
	private LayoutInflater mInflater;
	
	private ArrayList<ImageInfo> mImageList = new ArrayList<ImageInfo>();
	private String mImgDictId = "";
	private int mFooterHeight;
	/**
	 * Count returned by the JSON parser; it feeds the footer visibility check, and a negative
	 * value on the first load leaves only the reload button.
	 */
	private int mFooterLen;
	

	/**
	 * Set once the views are wired; lazyLoad needs it together with the inherited mIsVisible.
	 */
	private boolean mIsPrepared = false;
	private boolean mIsLoaded = false;//是否已经加载完成
	private boolean mIsLoadFlags = false;//是否正在加载

	@Override
	public void onDestroy() {
		super.onDestroy();
		OkHttpUtils.getInstance().cancelTag(mTAG);
	}	
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// The inflated view is kept across view recreation; it is detached from its old parent
		// first because a view with a parent cannot be added to another one.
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
		outState.putSerializable("imageList", mImageList);
		outState.putBoolean("isPrepared", mIsPrepared);
		outState.putSerializable("isLoaded", mIsLoaded);
		outState.putInt("footerLen", mFooterLen);
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		getIntentData();
		initUI();
		addEventListener();
		// A null bundle means a fresh start; otherwise the saved list is reused only if the
		// previous instance had finished its first load, else data is fetched again.
		if(null == savedInstanceState){
			mIsPrepared = true;
			lazyLoad();
		}else {
			mIsPrepared = savedInstanceState.getBoolean("isPrepared");
			mIsLoaded = savedInstanceState.getBoolean("isLoaded");
			if(mIsLoaded && mIsPrepared){
				mImageList = (ArrayList<ImageInfo>) savedInstanceState.getSerializable("imageList");
				mFooterLen = savedInstanceState.getInt("footerLen");
				showUI();
				Util.isShowFooterView(mFooter_View, mFooterLen, mFooterHeight);
			}else {
				lazyLoad();
			}
		}
	}
	
	private void getIntentData(){
		mImgDictId = getArguments().getString("imgDictId");
		// 60dp in pixels, passed with mFooterLen to decide whether the footer shows.
		mFooterHeight = Util.dip2px(getActivity(), 60);
		mInflater = LayoutInflater.from(getActivity());
	}
	
	private void initUI(){
		mRecycler_View = (RecyclerView) mView.findViewById(R.id.recycler_view);
		mLoad_View = (RelativeLayout) mView.findViewById(R.id.load_view);
		mAnimationDrawable = (AnimationDrawable) ((ImageView) mView.findViewById(R.id.load_img)).getDrawable();
		mReload_Img = (ImageView) mView.findViewById(R.id.reload_img);
		
		// The footer is inflated once per instance and reused if initUI runs again, since the
		// field survives view recreation.
		if(mFooter_View == null){
			mFooter_View = mInflater.inflate(R.layout.layout_load_more, null);
		}
		mLoadMore_Text = (TextView) mFooter_View.findViewById(R.id.loadmore_text);
		mLoadIng_View = (RelativeLayout) mFooter_View.findViewById(R.id.loading_view);
		mFooterAnimationDrawable = (AnimationDrawable) ((ImageView) mFooter_View.findViewById(R.id.load_img)).getDrawable();
	}
	
	private void addEventListener(){
		mRecycler_View.addOnScrollListener(new RecyclerScrollListener(this));	
		mReload_Img.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				getDatas();
			}
		});
	}

	@Override
	protected void lazyLoad() {
		if(getActivity() == null || getActivity().isFinishing()){
			return;
		}
		// A non-empty list means the adapter already exists, so it is only refreshed instead of
		// fetching again.
		if(mIsPrepared && mIsVisible){
			if(mImageList.size() == 0){
				getDatas();
			}else {
				mAdapter.notifyDataSetChanged();
			}
		}
	}

	private void getDatas(){
		// Drops calls while a request is in flight; onAfter clears the flag.
		if(mIsLoadFlags){
			return;
		}
		mIsLoadFlags = true;
		HashMap<String, String> map = DiyInfo.getHashMap(getActivity());
		map.put("bgimgdictid", mImgDictId);
		// Paging offset: before the first successful load it is always 0, so a retry fetches the
		// first page again; after a first page of 20 items the next request sends startrow=20,
		// querynum=20.
		map.put("startrow", mIsLoaded ? String.valueOf(mImageList.size()) : String.valueOf(0));
		map.put("querynum", String.valueOf(20));

		OkHttpUtils.post()
		.url("http://store.example:8080/app/json/querybgimgsofdict")
		.params(map)
		.tag(mTAG)
		.build()
		.execute(new StringCallback() {
			
			@Override
			public void onBefore(Request request) {
				// The first load uses the full-screen loader and hides the reload button; later
				// pages use the footer spinner instead.
				if(!mIsLoaded){
					mLoad_View.setVisibility(View.VISIBLE);
					mReload_Img.setVisibility(View.GONE);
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
				// Clearing mIsLoadFlags here is what lets getDatas run again for the next scroll
				// or reload.
				mIsLoadFlags = false;
				mLoad_View.setVisibility(View.GONE);
				mLoadMore_Text.setVisibility(View.VISIBLE);
				mLoadIng_View.setVisibility(View.INVISIBLE);
				if(mAnimationDrawable.isRunning()){
					mAnimationDrawable.stop();
				}
			}

			@Override
			public void onError(Call call, Exception e) {
				// The response can arrive after the activity has gone, so views and toasts are
				// skipped then.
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
					// A code of 0 shows the server message; there is no else, so the data array is
					// still read afterwards.
					if(code == 0){
						if(!mIsLoaded){
							mReload_Img.setVisibility(View.VISIBLE);
						}
						Util.toastMessage(getActivity(), json.getString("msg"));
					}
					JSONArray data_array = json.getJSONArray("data");
					// The parser is given mImageList to fill; its return value drives the footer
					// and the first-load check below.
					mFooterLen = JsonDataUtil.getIntance().jsonOnlineImageDatas(getActivity(), data_array, mImageList);
					if(!mIsLoaded){
						if(mFooterLen < 0){
							mReload_Img.setVisibility(View.VISIBLE);
							return;
						}
						// From now on getDatas requests from the list size and uses the footer
						// spinner.
						mIsLoaded = true;
						showUI();
					}else {
						// Later pages only refresh the adapter built by showUI.
						mAdapter.notifyDataSetChanged();
					}
					Util.isShowFooterView(mFooter_View, mFooterLen, mFooterHeight);
				} catch (JSONException e) {
					if(!mIsLoaded){
						mReload_Img.setVisibility(View.VISIBLE);
					}
					Util.toastMessage(getActivity(), e.toString());
				}
				
			}
		});
	}
	
	private void showUI(){
		// Called on the first successful load or on restore; it builds a new adapter over
		// mImageList, a four-span vertical staggered layout, and attaches the footer after the
		// adapter is set.
		mAdapter = new RecyclerViewAdapter(new OnlineImageAdapter(getActivity(), mRecycler_View, mImageList, 0));
		mRecycler_View.setAdapter(mAdapter);
		mManager = new ExStaggeredGridLayoutManager(4, StaggeredGridLayoutManager.VERTICAL);
		mManager.setSpanSizeLookup(new SpanSizeLookup(mAdapter, 4));
		mRecycler_View.setLayoutManager(mManager);
		RecyclerViewUtils.addFooterView(mRecycler_View, mFooter_View);
	}

	@Override
	public void onScrolledToBottom() {
		// A hidden footer stops paging.
		if(mFooter_View.getVisibility() == View.VISIBLE){
			getDatas();
		}
	}
}
