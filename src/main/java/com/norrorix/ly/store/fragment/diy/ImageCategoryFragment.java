/*
 * Shows the device's images in a vertical RecyclerView list, loading them off the main thread
 * through ImageUtil: a cursor from getCursor is kept in mCursor and turned into ImageInfo items by
 * getImages. onActivityCreated reads the arguments and binds the views, then either loads or
 * restores the list from the saved bundle. showUI attaches a fresh ImageCategoryAdapter after each
 * load or restore. The image count at load time is kept in mLastCount, so that onActivityResult
 * reloads only when the cursor has grown.
 */
package com.norrorix.ly.store.fragment.diy;

import android.content.Intent;
import android.database.Cursor;
import android.graphics.drawable.AnimationDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.norrorix.ly.store.R;
import com.norrorix.ly.store.adapter.diy.ImageCategoryAdapter;
import com.norrorix.ly.store.bean.ImageInfo;
import com.norrorix.ly.store.utils.diy.ImageUtil;
import com.norrorix.ly.store.utils.recyclerview.RecyclerScrollListener;

import java.util.ArrayList;

public class ImageCategoryFragment extends Fragment{
	private ArrayList<ImageInfo> mImageList = new ArrayList<ImageInfo>();

	private View mView;
	private AnimationDrawable mAnimationDrawable;
	private RecyclerView mRecycler_View;
	private RelativeLayout mLoad_View;

	private int mLastCount;
	private String mFilePath = null;
	private boolean mIsLoaded = false;
	private int mFromType;
	private int mPosition;
	private Cursor mCursor = null;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
		// The inflated view is cached across onCreateView calls. On reuse it is first detached
		// from its old parent, because a View can have only one parent and adding it again would
		// throw.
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
		outState.putSerializable("imageList",mImageList);
		outState.putBoolean("isLoaded", mIsLoaded);
		outState.putInt("lastCount", mLastCount);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		
		getIntentData();
		initUI();
		addEventListener();
		
		// A fresh start always loads. After recreation, the saved list is reused only if the
		// earlier load had finished; otherwise the load is started again.
		if(savedInstanceState == null){
			getDatas();
		}else{
			mIsLoaded = savedInstanceState.getBoolean("isLoaded");
			if(mIsLoaded){
				mImageList = (ArrayList<ImageInfo>) savedInstanceState.getSerializable("imageList");
				mLastCount = savedInstanceState.getInt("lastCount");
				showUI();
			}else{
				getDatas();
			}
		}
	}
	
	private void getIntentData() {
		Bundle bundle = getArguments();
		// LocalImageFragment puts only fromType in these arguments, so filePath comes back null
		// and position falls back to -1.
		mFilePath = bundle.getString("filePath");
		mFromType = bundle.getInt("fromType",0);
		mPosition = bundle.getInt("position", -1);
	}

	private void initUI() {
		mRecycler_View = (RecyclerView) mView.findViewById(R.id.recycler_view);
		mLoad_View = (RelativeLayout) mView.findViewById(R.id.load_view);
		mAnimationDrawable = (AnimationDrawable) ((ImageView) mView.findViewById(R.id.load_img)).getDrawable();
	}

	private void addEventListener() {
		mRecycler_View.addOnScrollListener(new RecyclerScrollListener());
	}

	private void getDatas() {
		new AsyncTask<Void, Void, ArrayList<ImageInfo>>() {
			@Override
			protected void onPreExecute() {
				mImageList.clear();
				
				mRecycler_View.setVisibility(View.GONE);
				mLoad_View.setVisibility(View.VISIBLE);
				if (!mAnimationDrawable.isRunning()) {
					mAnimationDrawable.start();
				}
			}

			@Override
			protected ArrayList<ImageInfo> doInBackground(Void... params) {
				// A cursor already set by onActivityResult is reused here rather than queried
				// again.
				if(mCursor == null){
					mCursor = ImageUtil.getIntance().getCursor(getActivity(), "");
				}
				
				mLastCount = mCursor == null ? 0 : mCursor.getCount();
				return ImageUtil.getIntance().getImages(getActivity(),mCursor);
			}

			@Override
			protected void onPostExecute(ArrayList<ImageInfo> result) {
				mImageList = result;
				mIsLoaded = true;
				
				mRecycler_View.setVisibility(View.VISIBLE);
				mLoad_View.setVisibility(View.GONE);
				if (mAnimationDrawable.isRunning()) {
					mAnimationDrawable.stop();
				}

				showUI();
			}
		}.execute();
	}

	private void showUI() {
		// A new adapter is built on every call, over the current mImageList and the argument
		// values.
		mRecycler_View.setAdapter(new ImageCategoryAdapter(getActivity(),mRecycler_View,mImageList,mFilePath,mFromType,mPosition));
		mRecycler_View.setLayoutManager(new LinearLayoutManager(getActivity()));
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// On request code 10 a new cursor replaces mCursor. For example, with 40 images loaded and
		// 41 rows now, getDatas runs and reuses that cursor; with 40 rows the list is left as is.
		if(requestCode == 10){
			mCursor = ImageUtil.getIntance().getCursor(getActivity(), "");
			if(mCursor != null && mCursor.getCount() > mLastCount){
				getDatas();
			}
		}
	}
	
}
