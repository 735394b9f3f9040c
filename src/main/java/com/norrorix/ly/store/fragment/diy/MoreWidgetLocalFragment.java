/*
 * Builds a three-column grid of locally stored widgets for the category given in the type
 * argument, by reading their JSON descriptors from files under ROOT. The read runs synchronously
 * in getDatas once lazyLoad sees the fragment prepared and visible, and each match becomes a
 * CategoryInfo via addWidget. showUI hides the list when nothing was found. Otherwise it wraps a
 * TextTemplateAdapter in RecyclerViewAdapter on the first filled load and only notifies it
 * afterwards. The host activity must implement TextTemplateAdapter.CategoryChooseCustomFilter.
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
import com.norrorix.ly.store.utils.diy.DiyHelper;
import com.norrorix.ly.store.utils.file.FileStorageSD;
import com.norrorix.ly.store.utils.recyclerview.RecyclerViewAdapter;
import com.norrorix.ly.store.view.BaseFragment;
import com.nostra13.universalimageloader.core.download.ImageDownloader;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A three-column grid of the widgets of the "type" argument that the user has downloaded (where
 * WidgetClassifyActivity.chooseCategory unzips them).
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

	/**
	 * mCurrentIndex is a grid position to scroll to after the first adapter is set; -1 means no
	 * scroll.
	 */
	private int mType,mCurrentIndex = -1;
	/**
	 * mIsLoadFlags is set while getDatas reads the downloaded widgets.
	 */
	private boolean mIsPrepared = false,mIsLoaded = false,mIsLoadFlags=false;

	@Override
	protected void lazyLoad() {
		if(!mIsVisible || getActivity() == null || getActivity().isFinishing() || !mIsPrepared){
			return;
		}
		
		// getDatas only appends to mCategoryList, so it runs only while the list is empty, which
		// keeps a repeat visit from adding duplicates.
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
		// getInt returns 0 when type is absent, which matches no case in getDatas and leaves the
		// grid hidden.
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
			// 已下载的组件：贴图、文本框是 unit/more/<名>.so（type 为类别，mypath 为图片），动画是 unit/mlabel/<名>/data.so
			switch (mType) {
			case 1:
			case 2:
				// For types 1 and 2, each .so descriptor is parsed and kept only if its type field
				// equals mType. Removing the three-character extension gives the name, so star.so
				// becomes star and later star.zip. A file that fails to parse, or lacks type or
				// mypath, is skipped silently.
				for (String file : DiyHelper.getIntance().getlocialFileName(ROOT + "unit/more/")) {
					try {
						if (file.endsWith(".so")) {
							JSONObject unit = new JSONObject(FileStorageSD.readSDcardFile(ROOT + "unit/more/" + file));
							if (unit.getInt("type") == mType) {
								addWidget(file.substring(0, file.length() - 3), unit.getString("mypath"));
							}
						}
					} catch (JSONException e) {}
				}
				break;
			case 3:
				for (String name : DiyHelper.getIntance().getlocialDir(ROOT + "unit/mlabel/")) {
					try {
						// The preview path joins the descriptor's name and ext fields under the
						// widget's folder. For folder wave with name cover and ext .png it is
						// unit/mlabel/wave/cover.png, relative to ROOT.
						JSONObject cartoon = new JSONObject(FileStorageSD.readSDcardFile(ROOT + "unit/mlabel/" + name + "/data.so"));
						addWidget(name, "unit/mlabel/" + name + "/" + cartoon.getString("name") + cartoon.getString("ext"));
					} catch (JSONException e) {}
				}
				break;
			default:
				break;
			}
			// showUI runs even when nothing matched, so an empty result hides the list.
			showUI();
			mIsLoadFlags = false;
		}
	}

	private static final String ROOT = "/mnt/sdcard/9man/ly/";

	/** 一个已下载的组件：zip 名与预览图；没有下载地址（mFilePathSo 为空），点选时不再下载 */
	private void addWidget(String name, String image) {
		CategoryInfo categoryInfo = new CategoryInfo();
		categoryInfo.mFilename = name + ".zip";
		categoryInfo.mBgimgprefix = ImageDownloader.Scheme.FILE.wrap(ROOT);
		categoryInfo.mBgimgname = image;
		mCategoryList.add(categoryInfo);
	}

	private void showUI() {
		if(mCategoryList.size() <= 0){
			mRecycler_View.setVisibility(View.GONE);
		}else{
			if(mAdapter != null){
				mAdapter.notifyDataSetChanged();
				// An existing adapter is only refreshed, and the return skips the scroll to
				// mCurrentIndex.
				return;
			}else{
				mAdapter = new RecyclerViewAdapter(new TextTemplateAdapter(getActivity(), (TextTemplateAdapter.CategoryChooseCustomFilter)getActivity(),mRecycler_View,mCategoryList));
				mRecycler_View.setVisibility(View.VISIBLE);
				mRecycler_View.setAdapter(mAdapter);
			}
		}
		
		if(mCurrentIndex != -1){
			mManager.scrollToPosition(mCurrentIndex);
		}
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
	}

}
