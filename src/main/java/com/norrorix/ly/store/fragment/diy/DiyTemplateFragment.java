/*
 * Shows a paged grid of text templates for one category, fetched by HTTP POST 20 rows at a time
 * with startrow set to the number of items already held. Three flags coordinate loading:
 * mIsPrepared blocks lazyLoad until onActivityCreated has found the views, mIsLoadFlags blocks
 * overlapping requests, and mIsLoaded switches between the full-screen loading and reload UI of
 * the first fetch and the footer spinner of later pages. Scrolling to the bottom with the footer
 * visible fetches the next page. The list, flags, footer state and scroll position are saved in
 * onSaveInstanceState and restored in onActivityCreated. Requests carry a per-instance tag that
 * onDestroy cancels.
 */
package com.norrorix.ly.store.fragment.diy;

import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norrorix.ly.store.R;
import com.norrorix.ly.store.adapter.diy.TextTemplateAdapter;
import com.norrorix.ly.store.bean.CategoryInfo;
import com.norrorix.ly.store.bean.DiyInfo;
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

/**
 * 模板列表
 */
public class DiyTemplateFragment extends BaseFragment implements RecyclerScrollListener.ScrollCustomFilter{

	private View                   mView;
	
	private RelativeLayout         mLoad_View;
	private ImageView              mReload_Img;
	
	private RecyclerView           mRecycler_View;
	private RecyclerViewAdapter    mAdapter;
	private GridLayoutManager      mManager;
	
	private View                   mFooter_View;
	private TextView               mLoadMore_Text;
	private RelativeLayout         mLoadIng_View;
	
	private ArrayList<CategoryInfo> mCategoryList = new ArrayList<>();
	
	/**
	 * Set only in onActivityCreated; until then lazyLoad returns at once.
	 */
	private boolean    mIsPrepared = false;
	
	/**
	 * 数据是否成功获取
	 */
	private boolean mIsLoaded = false;
	
	/**
	 * 判断数据是否正在加载
	 */
	private boolean mIsLoadFlags = false;
	
	/**
	 * 底部加载更多占位View的高度
	 */
	private int   mFooterHeight;
	
	/**
	 * 底部加载更多标志(－1表示已加载所有数据,否则表示已加载的数据长度)
	 */
	private int mFooterLen;

	/**
	 * 用户ID、分类ID
	 */
	private int mLoginUid,mCategoryId;
	
	/**
	 * 记录当前停留页面
	 */
	private int mCurrentIndex = -1;
	
	/**
	 * 网络加载要绑定标志(管理网络)
	 */
	private String   mTAG="";
	
	/**
	 * Used to inflate the footer view in initUI.
	 */
	private LayoutInflater mInflater;
	
    /**
     * 界面销毁时停止网络请求
     */
	@Override
	public void onDestroy() {
		super.onDestroy();
		// Cancels only this instance's pending requests, since mTAG is unique per instance.
		OkHttpUtils.getInstance().cancelTag(mTAG);
	}

	@Override
	protected void lazyLoad() {

		// Returns until views exist and the activity is alive, so no request can touch null views.
		if(!mIsVisible || getActivity() == null || getActivity().isFinishing() || (!mIsPrepared)){
			return;
		}
		
		// An empty list triggers a fetch; a cached list only refreshes the adapter.
		if(mCategoryList == null || mCategoryList.size() == 0){
			getDatas();
		}else{//缓存不为空
			mAdapter.notifyDataSetChanged();
		}
	}
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {

		if(mView == null){
			mView = LayoutInflater.from(getActivity()).inflate(R.layout.activity_normal_recyclerview_without_header, null);  
		}else{
			ViewGroup vg = (ViewGroup) mView.getParent();  
			if(vg != null){  
				vg.removeView(mView);  
			}  
		}
		return mView;
	}
	
	@Override
	public void onSaveInstanceState(Bundle outState) {
		
		super.onSaveInstanceState(outState);
		outState.putSerializable("categoryList", mCategoryList);
		outState.putBoolean("isPrepared", mIsPrepared);
		outState.putSerializable("isLoaded", mIsLoaded);
		outState.putInt("footerLen", mFooterLen);
		outState.putInt("currentIndex", mCurrentIndex);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		getIntentData();
		initUI();
		addEventListener();
		
		// A fresh start marks the fragment prepared and tries a first load.
		if(savedInstanceState == null){
			mIsPrepared = true;
			lazyLoad();
		}else{
			mIsPrepared = savedInstanceState.getBoolean("isPrepared");
			mIsLoaded = savedInstanceState.getBoolean("isLoaded");
			mCurrentIndex = savedInstanceState.getInt("currentIndex");
			
			// The saved list is restored only if a load had completed; otherwise data is fetched
			// again.
			if(mIsLoaded && mIsPrepared){
				
				mCategoryList = (ArrayList<CategoryInfo>) savedInstanceState.getSerializable("categoryList");
				mFooterLen = savedInstanceState.getInt("footerLen");
				showUI();
				Util.isShowFooterView(mFooter_View, mFooterLen, mFooterHeight);
			}else{
				lazyLoad();
			}
		}
	}

	private void getIntentData(){
		
		mLoginUid = Util.getLoginUserId(getActivity());
		mCategoryId = getArguments().getInt("categoryId");
		// Footer height is 60dp converted to pixels for the current density.
		mFooterHeight = Util.dip2px(getActivity(), 60);
		mInflater = LayoutInflater.from(getActivity());
		// Class name, current millis and category id make the tag distinct per instance, e.g.
		// category 7 gives the class name followed by the millis and "7".
		mTAG = DiyTemplateFragment.class.getSimpleName()+System.currentTimeMillis()+mCategoryId;
	}
	
	private void initUI(){
		
		mRecycler_View = (RecyclerView)mView.findViewById(R.id.recycler_view);
		// Two columns when the chapter type is 0, three otherwise.
		mManager = new GridLayoutManager(getActivity(),DiyInfo.getmChapterType(getContext())==0?2:3);
		mRecycler_View.setLayoutManager(mManager);
		
		mLoad_View = (RelativeLayout)mView.findViewById(R.id.load_view); 
		// Both load images must hold AnimationDrawables or these casts fail.
		mAnimationDrawable = (AnimationDrawable)((ImageView)mView.findViewById(R.id.load_img)).getDrawable();  
        mReload_Img = (ImageView)mView.findViewById(R.id.reload_img);
        
        //底部加载更多View
        mFooter_View = mInflater.inflate(R.layout.layout_load_more,null);
        mLoadMore_Text = (TextView)mFooter_View.findViewById(R.id.loadmore_text);
		mLoadIng_View = (RelativeLayout)mFooter_View.findViewById(R.id.loading_view);
		mFooterAnimationDrawable = (AnimationDrawable)((ImageView)mFooter_View.findViewById(R.id.load_img)).getDrawable();  
	}
	
	private void addEventListener(){
		
		// Registers this fragment as the ScrollCustomFilter; onScrolledToBottom below implements
		// it.
		mRecycler_View.addOnScrollListener(new RecyclerScrollListener(this));
		mReload_Img.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				getDatas();
			}
		});
		mRecycler_View.setOnScrollListener(new RecyclerView.OnScrollListener() {
			@Override
			public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
				super.onScrolled(recyclerView, dx, dy);
			}
			@Override
			public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
				super.onScrollStateChanged(recyclerView, newState);		
				RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
	            if(layoutManager instanceof GridLayoutManager){
	            	GridLayoutManager gridManager = ((GridLayoutManager) layoutManager);     
	            	// Records the first visible position on each scroll-state change so showUI can
	            	// scroll back to it after recreation.
	            	mCurrentIndex = gridManager.findFirstVisibleItemPosition(); 
	            }
			}
		});
	}
	
	/**
	 * 获取网络数据
	 */
	private void getDatas(){
		
		// Drops a call while a request is in flight; onAfter clears the flag.
		if(mIsLoadFlags){
			return;
		}
		mIsLoadFlags = true;

		HashMap<String, String> map=new HashMap<String, String>();   
        String url = "http://api.example:8080/jmtravel/json/querypuretexttemplatesofdict";
        // Fills map in place with the request parameters.
        rebuiltParams(map);
		OkHttpUtils.post().url(url).params(map).tag(mTAG).build().execute(new StringCallback() {
					@Override
					public void onBefore(Request request) {

						// The first load uses the full-screen spinner; later pages use the footer
						// spinner.
						if(!mIsLoaded){
							mLoad_View.setVisibility(View.VISIBLE);
							mReload_Img.setVisibility(View.GONE);
							if(!mAnimationDrawable.isRunning()){
								mAnimationDrawable.start();
							}
						}else{
							mLoadMore_Text.setVisibility(View.INVISIBLE);
							mLoadIng_View.setVisibility(View.VISIBLE);
							if(!mFooterAnimationDrawable.isRunning()){
								mFooterAnimationDrawable.start();
							}
						}
					}

					@Override
					public void onAfter() {
						// Resets the in-flight flag so the next getDatas can run.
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

						if(getActivity() == null || getActivity().isFinishing() ){
							return;
						}
						// The reload button appears only if nothing has been shown yet; later
						// failures only toast.
						if(!mIsLoaded){
							mReload_Img.setVisibility(View.VISIBLE);
						}
						Util.toastMessage(getActivity(), e.toString());
					}

					@Override
					public void onResponse(String result) {

						final DiyTemplateFragment context = DiyTemplateFragment.this;
						try {
							if(getActivity() == null || getActivity().isFinishing() ){
								return;
							}
							JSONObject json = new JSONObject(result);
							// getJSONArray throws JSONException when "data" is missing or not an
							// array, handled in the catch below.
							JSONArray jsonArray =json.getJSONArray("data");
							if(jsonArray == null || jsonArray.toString().trim().equals("")){
								// -1 marks that all data has been loaded.
								mFooterLen = -1;
							}else{
								mFooterLen = JsonDataUtil.getIntance().jsonCategoryDatas(context.getActivity(), jsonArray, context.mCategoryList);
							}
							if(mIsLoaded){
								showUI();
							}else{
								// A first load that returns -1 leaves mIsLoaded false, so the next
								// request starts at row 0 again.
								if(mFooterLen<0){
									return;
								}
								showUI();
								mIsLoaded = true;
							}
							// The footer is shown or hidden from the updated mFooterLen.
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

	/**
	 * 封装请求参数
	 */
	private HashMap<String,String> rebuiltParams(HashMap<String,String > map){

		//uid,platform,version,templatedictid,hvflag,startrow,querynum
		map.put("loginuserid", String.valueOf(mLoginUid));
		map.put("platform", "Android - 1.1.2");
		map.put("version", "1");
		map.put("templatedictid", String.valueOf(mCategoryId));
		map.put("hvflag",String.valueOf(DiyInfo.getmChapterType(getContext())));
		// Page offset: 0 before the first successful load, then the item count, e.g. 20 after one
		// full page.
		map.put("startrow", mIsLoaded?String.valueOf(mCategoryList.size()):String.valueOf(0));
		map.put("querynum", String.valueOf(20));
		return map;
	}

	private AnimationDrawable mAnimationDrawable,mFooterAnimationDrawable;
	
	/**
	 * 显示UI界面
	 */
	private void showUI(){
		
		// An empty list hides the grid.
		if(mCategoryList.size()<=0){
			mRecycler_View.setVisibility(View.GONE);
		}else{		
			// With an adapter in place, only a refresh is done; the early return skips the scroll
			// restore and footer insertion, which run only on the first build.
			if(mAdapter != null){
				mAdapter.notifyDataSetChanged();
				return;
			}
			// The host activity must implement CategoryChooseCustomFilter or this cast fails.
			mAdapter = new RecyclerViewAdapter(new TextTemplateAdapter(getActivity(),(TextTemplateAdapter.CategoryChooseCustomFilter)getActivity(),mRecycler_View,mCategoryList));
			mRecycler_View.setVisibility(View.VISIBLE);
			mRecycler_View.setAdapter(mAdapter);	
		}
		
		// Restores the scroll position saved or recorded before.
		if(mCurrentIndex != -1){
			mManager.scrollToPosition(mCurrentIndex);	
		}
		RecyclerViewUtils.addFooterView(mRecycler_View,mFooter_View);
		Util.isShowFooterView(mFooter_View, mFooterLen, mFooterHeight);
	}

	@Override
	public void onScrolledToBottom() {

		// Only a visible grid whose footer is visible triggers the next page, so footer visibility
		// is what gates paging.
		if(mRecycler_View.getVisibility() == View.VISIBLE){
			
			if(mFooter_View.getVisibility() == View.VISIBLE){
				getDatas();
			}	
		}
	}
}
