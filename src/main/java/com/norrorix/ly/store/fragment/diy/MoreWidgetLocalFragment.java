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
import com.norrorix.ly.store.utils.recyclerview.RecyclerViewAdapter;
import com.norrorix.ly.store.view.BaseFragment;

import java.util.ArrayList;

/**
 * A three-column grid of categories, selected by the "type" argument. getDatas starts no load for
 * any type, so the list stays empty.
 */
public class MoreWidgetLocalFragment extends BaseFragment{
	private ArrayList<CategoryInfo> mCategoryList = new ArrayList<CategoryInfo>();
	
	private View mView;
	private RecyclerViewAdapter mAdapter;
	private GridLayoutManager mManager;
	private RecyclerView mRecycler_View;
	private RelativeLayout mLoad_View,mLoadIng_View;
	private TextView mLoadMore_Text;
	private ImageView mReload_Img;
	private AnimationDrawable mAnimationDrawable,mFooterAnimationDrawable;

	private int mType,mCurrentIndex = -1;
	/**
	 * mIsLoadFlags guards getDatas so it takes effect only once per instance. Later calls return
	 * at once.
	 */
	private boolean mIsPrepared = false,mIsLoaded = false,mIsLoadFlags=false;

	@Override
	protected void lazyLoad() {
		if(!mIsVisible || getActivity() == null || getActivity().isFinishing() || !mIsPrepared){
			return;
		}
		
		// The null check covers a list replaced by a null result. Refreshing the existing adapter
		// assumes showUI already created it.
		if(mCategoryList == null || mCategoryList.size() == 0){
			getDatas();
		}else{
			mAdapter.notifyDataSetChanged();
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
		if(mView == null){
			mView = LayoutInflater.from(getActivity()).inflate(R.layout.activity_normal_recyclerview_without_header, null);
		}else{
			ViewGroup parent = (ViewGroup) mView.getParent();
			if(parent != null){
				parent.removeView(mView);
			}
		}
		return mView;
	}
	
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		getIntentData();
		initUI();
		addEventListener();
		mIsPrepared = true;
		lazyLoad();
	}
	
	private void getIntentData() {
		Bundle bundle = getArguments();
		// With no "type" argument, Bundle.getInt returns 0.
		mType = bundle.getInt("type");
	}

	private void initUI() {
		mRecycler_View = (RecyclerView) mView.findViewById(R.id.recycler_view);
		mManager = new GridLayoutManager(getActivity(), 3);
		mRecycler_View.setLayoutManager(mManager);
		
		mLoad_View = (RelativeLayout) mView.findViewById(R.id.load_view);
		mAnimationDrawable = (AnimationDrawable)((ImageView) mView.findViewById(R.id.load_img)).getDrawable();
		mReload_Img = (ImageView) mView.findViewById(R.id.reload_img);
	}

	private void addEventListener() {
	}

	private void getDatas() {
		if(!mIsLoadFlags){
			mIsLoadFlags = true;
			switch (mType) {
			default:
				break;
			}
		}
	}

	private void showUI() {
		// An empty list hides the grid. When an adapter already exists it is only refreshed, and
		// the scroll restore below is skipped.
		if(mCategoryList.size() <= 0){
			mRecycler_View.setVisibility(View.GONE);
		}else{
			if(mAdapter != null){
				mAdapter.notifyDataSetChanged();
				return;
			}else{
				// The activity must implement CategoryChooseCustomFilter, or this cast throws.
				mAdapter = new RecyclerViewAdapter(new TextTemplateAdapter(getActivity(), (TextTemplateAdapter.CategoryChooseCustomFilter)getActivity(),mRecycler_View,mCategoryList));
				mRecycler_View.setVisibility(View.VISIBLE);
				mRecycler_View.setAdapter(mAdapter);
			}
		}
		
		// -1 means no position to restore.
		if(mCurrentIndex != -1){
			mManager.scrollToPosition(mCurrentIndex);
		}
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
	}

}
