/*
 * Shows the images of one directory in a grid with sticky headers grouped by each image's
 * mAddTime, fetched by ImageUtil.getImagesByDirPath in an AsyncTask. After a load, and after
 * restoring the list from saved state, sortList numbers the groups and marks alternate items
 * before ImageShowAdapter is attached. The fragment also serves as the adapter's choose callback
 * and keeps the picked image in mImageInfo. The host activity must implement
 * ImageShowAdapter.ChangeTitleFilter.
 */
package com.norrorix.ly.store.fragment.diy;

import android.graphics.drawable.AnimationDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.norrorix.ly.store.R;
import com.norrorix.ly.store.adapter.diy.ImageShowAdapter;
import com.norrorix.ly.store.bean.ImageInfo;
import com.norrorix.ly.store.utils.diy.ImageUtil;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.PauseOnScrollListener;
import com.tonicartos.widget.stickygridheaders.StickyGridHeadersGridView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.ListIterator;
import java.util.Map;

public class ImageShowFragment extends Fragment implements ImageShowAdapter.ImageChooseCustomFilter{
	private ArrayList<ImageInfo> mImageList = new ArrayList<ImageInfo>();
	/**
	 * Maps each mAddTime value to its section number, while mSection is the next number to hand
	 * out, starting at 1. Both persist across sortList calls and are not saved in the bundle.
	 */
	private Map<String, Integer> mSectionMap = new HashMap<String, Integer>();

	public ImageInfo mImageInfo = null;
	private View mView;
	private AnimationDrawable mAnimationDrawable;
	private StickyGridHeadersGridView mGrid_View;
	private RelativeLayout mLoad_View;

	/**
	 * Item counts per section, filled by sortList for every section except the last.
	 */
	private int[] mSectionCount;
	private String mDirPath = "";
	private String mDraftName = "";
	private String mGroupName = "";
	private String mFilePath = null;
	private boolean mIsLoaded = false;
	private int mSection = 1;
	private int mFromType;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
		if(mView == null){
			mView = LayoutInflater.from(getActivity()).inflate(R.layout.layout_image_show_fragment, null);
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
		// Grid scroll state is saved only once initUI has bound the grid.
		if(mGrid_View != null){
			outState.putParcelable("keepPos", mGrid_View.onSaveInstanceState());
		}
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		
		getIntentData();
		initUI();
		addEventListener();
		
		if(savedInstanceState == null){
			getDatas();
		}else{
			mIsLoaded = savedInstanceState.getBoolean("isLoaded");
			if(mIsLoaded){
				mImageList = (ArrayList<ImageInfo>) savedInstanceState.getSerializable("imageList");
				sortList();
				showUI();
				Parcelable parcelable = savedInstanceState.getParcelable("keepPos");
				if(parcelable != null){
					// Scroll state is restored onto the grid after the adapter is set.
					mGrid_View.onRestoreInstanceState(parcelable);
				}
			}else{
				getDatas();
			}
		}
	}

	private void getIntentData() {
		Bundle bundle = getArguments();
		// Keys missing from the arguments come back null and replace the empty-string defaults;
		// LocalImageFragment supplies only fromType.
		mDirPath = bundle.getString("dirPath");
		mFilePath = bundle.getString("filePath");
		mDraftName = bundle.getString("draftName");
		mGroupName = bundle.getString("groupName");
		mFromType = bundle.getInt("fromType",0);
	}

	private void initUI() {
		mGrid_View = (StickyGridHeadersGridView) mView.findViewById(R.id.grid_view);
		mLoad_View = (RelativeLayout) mView.findViewById(R.id.load_view);
		mAnimationDrawable = (AnimationDrawable) ((ImageView) mView.findViewById(R.id.load_img)).getDrawable();
	}

	private void addEventListener() {
		// PauseOnScrollListener pauses Universal Image Loader during scrolling and flinging, so
		// grid images load once the grid settles.
		mGrid_View.setOnScrollListener(new PauseOnScrollListener(ImageLoader.getInstance(), true, true));
	}

	private void getDatas() {
		new AsyncTask<Void, Void, ArrayList<ImageInfo>>() {
			@Override
			protected void onPreExecute() {
				mGrid_View.setVisibility(View.GONE);
				mLoad_View.setVisibility(View.VISIBLE);
				if (!mAnimationDrawable.isRunning()) {
					mAnimationDrawable.start();
				}
			}

			@Override
			protected ArrayList<ImageInfo> doInBackground(Void... params) {
				return ImageUtil.getIntance().getImagesByDirPath(getActivity(), mDirPath,mFilePath,mDraftName,mGroupName);
			}

			@Override
			protected void onPostExecute(ArrayList<ImageInfo> result) {
				mImageList = result;
				mIsLoaded = true;
				
				mGrid_View.setVisibility(View.VISIBLE);
				mLoad_View.setVisibility(View.GONE);
				if (mAnimationDrawable.isRunning()) {
					mAnimationDrawable.stop();
				}

				sortList();
				showUI();
			}
		}.execute();
	}

	/**
	 * Sections are numbered in order of first appearance, and the second loop assumes items with
	 * the same mAddTime sit next to each other. For times A,A,B,B,B the sections are 1,1,2,2,2,
	 * mSection ends at 3 and mSectionCount gets length 1. Items 1 and 3 get mPosition 1 as the
	 * second of their run. At item 2 the section changes, so mSectionCount[0] becomes 2 and the
	 * count restarts at 1.
	 */
	private void sortList(){
		ListIterator<ImageInfo> listIterator = mImageList.listIterator();
		
		while (listIterator.hasNext()) {
			ImageInfo imageInfo = listIterator.next();
			String ym = imageInfo.mAddTime;
			if(!mSectionMap.containsKey(ym)){
				imageInfo.mSection = mSection;
				mSectionMap.put(ym, mSection);
				++mSection;
			}else{
				imageInfo.mSection = mSectionMap.get(ym);
			}
		}
		
		// An empty first load leaves mSection at 1, so no counts are built.
		if (mSection >= 2) {
			mSectionCount = new int[mSection - 2];
			
			int number = 1;
			int count = 0;
			for (int i = 0; i < mImageList.size(); i++) {
				if (number == (mImageList.get(i).mSection)) {
					++count;
					if(count%2 == 0){
						mImageList.get(i).mPosition = 1;
					}
				} else {
					mSectionCount[number - 1] = count;
					count = 1;
					number++;
				}
			}
		}
	}

	private void showUI() {
		// The cast requires the host activity to implement ChangeTitleFilter, otherwise it throws
		// ClassCastException.
		mGrid_View.setAdapter(new ImageShowAdapter(getActivity(),this,(ImageShowAdapter.ChangeTitleFilter)getActivity(),mGrid_View,mImageList,mFilePath,mFromType));
	}

	@Override
	public void chooseImage(ImageInfo imageInfo) {
		mImageInfo = imageInfo;
	}

}
