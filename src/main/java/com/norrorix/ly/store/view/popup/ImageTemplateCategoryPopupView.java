/*
 * Shows template categories in a three-column grid and swaps itself with an ImageCategoryPopupView
 * inside the container mPlace when the adapter calls the reverse callback. The first callback adds
 * the second view to mPlace, hides this one and sends message 1 to mHandler. The next callback, or
 * backPressed, removes the second view and shows this one again. mIsImageCategoryShow tracks which
 * of the two is visible.
 */
package com.norrorix.ly.store.view.popup;

import android.content.Context;
import android.os.Handler;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.norrorix.ly.store.R;
import com.norrorix.ly.store.adapter.diy.TemplateCategoryAdapter;
import com.norrorix.ly.store.utils.Util;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 模版内抠图分类Pop
 * 
 */
public class ImageTemplateCategoryPopupView extends LinearLayout {

	private Context mContext;
	private LinearLayout mPlace;
	private ImageTemplateCategoryPopupView mFirstView;
	private ImageCategoryPopupView mSecondView;
	private RecyclerView mRecycler_View;
	private ArrayList<HashMap<String, String>> mTemplates = new ArrayList<HashMap<String, String>>();
	private ImageCategoryPopupView.ChooseActionFilter mChooseFilter;
	private Handler mHandler;
	private int mFromType;
	private int mFlag;
	private int mImgCount;
	private boolean mIsImageCategoryShow = false;

	public ImageTemplateCategoryPopupView(Context context, ImageCategoryPopupView.ChooseActionFilter chooseFilter,
			Handler handler,int fromType,int flag,int imgCount,ArrayList<HashMap<String, String>> Templates,LinearLayout place) {
		super(context);
		mContext = context;
		mChooseFilter = chooseFilter;
		mHandler= handler;
		mFromType=fromType;
		mFlag=flag;
		mImgCount=imgCount;
		mTemplates = Templates;
		setFocusable(false);
		mPlace=place;
		mFirstView=this;
		initViews();
		showUI();
	}

	public void initViews() {
		LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Inflated straight into this view, which then gets full parent width and a fixed 162 dp
		// height.
		inflater.inflate(R.layout.activity_ceshi, ImageTemplateCategoryPopupView.this);
		LayoutParams lp = new LayoutParams(LayoutParams.MATCH_PARENT, Util.dip2px(mContext, 162));
		setLayoutParams(lp);
		mRecycler_View = (RecyclerView) findViewById(R.id.recycler_view);
		mRecycler_View.setLayoutManager(new GridLayoutManager(mContext, 3));
		mRecycler_View.setHasFixedSize(true);
	}

	private void showUI() {
		mRecycler_View.setAdapter(new TemplateCategoryAdapter(mContext, mChooseFilter,mFromType,mFlag,mImgCount,mTemplates,
				 new TemplateCategoryAdapter.ReverseImageCategoryWindowFilter() {

					@Override
					public void reverseImageCategoryWindow(ImageCategoryPopupView pop) {
						// The callback toggles on mIsImageCategoryShow: it adds the passed view
						// the first time and removes the passed view, not mSecondView, the next
						// time.
						if(!mIsImageCategoryShow){
							//显示第二页
							mPlace.addView(pop);
							mSecondView=pop;
							mFirstView.setVisibility(View.GONE);
							mIsImageCategoryShow=true;
							mHandler.sendEmptyMessage(1);
						}else{
							//删除第二页
							mFirstView.setVisibility(View.VISIBLE);
							mPlace.removeView(pop);
							mIsImageCategoryShow=false;
						}
					}
		}));
		mRecycler_View.setVisibility(View.VISIBLE);
	}
	
	/**
	 * Returns true when it closed the second view, so the caller knows the back press was used;
	 * false leaves the press to the caller.
	 */
	public boolean backPressed(){
		if(mIsImageCategoryShow){
			mFirstView.setVisibility(View.VISIBLE);
			mPlace.removeView(mSecondView);
			mIsImageCategoryShow=false;
			return true;
		}else{
			return false;
		}
	}
}
