/*
 * Splits a list of image categories into pages of nine and shows them in a ViewPager, each page a
 * RecyclerView laid out as a three-row horizontal grid. Page views are built once in addFragment
 * and served by pagerAdapter from mViewLists. whereGo plays an arrow animation in mWhich_Img
 * whenever the selected page changes. chooseTemplate routes an item pick: null asks the reverse
 * filter to close this view, and anything else goes to mChooseFilter.
 */
package com.norrorix.ly.store.view.popup;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.norrorix.ly.store.R;
import com.norrorix.ly.store.adapter.diy.ImageEditPopupwindowAdapter;
import com.norrorix.ly.store.adapter.diy.TemplateCategoryAdapter;
import com.norrorix.ly.store.bean.CategoryInfo;
import com.norrorix.ly.store.utils.Util;
import com.norrorix.ly.store.utils.recyclerview.RecyclerViewAdapter;

import java.util.ArrayList;

/**
 * 模版内抠图分类Item Pop
 * 
 */
public class ImageCategoryPopupView extends LinearLayout implements ViewPager.OnPageChangeListener,ImageEditPopupwindowAdapter.ChooseTemplateFilter {

	private Context mContext;
	private ArrayList<View> mViewLists = new ArrayList<View>();
	private ArrayList<CategoryInfo> mImageCategoys=new ArrayList<CategoryInfo>();
	private AnimationDrawable mAnimationDrawable;
	
	private boolean isLeft = false;
	private int mCurrentIndex=0;
	
	private LayoutInflater mInflater;
	
	private ViewPager mView_Pager;
	private LinearLayout mAnimation_View;
	private ImageView mWhich_Img;
	
	private ChooseActionFilter mChooseFilter;
	
	private final int IS_LEFT=1;
	private final int IS_RIGHT=2;
	
	private int mLastNum;
	private int mFlagNum;
	
	public interface ChooseActionFilter {
		public void chooseActionFilter(CategoryInfo categoryInfo);
	}

	public ImageCategoryPopupView(Context context, ChooseActionFilter chooseFilter,ArrayList<CategoryInfo> imageCategoys,TemplateCategoryAdapter.ReverseImageCategoryWindowFilter reverseImageCategoryWindowFilter) {
		super(context);
		mContext = context;
		mChooseFilter = chooseFilter;
		mInflater = LayoutInflater.from(mContext);
		mImageCategoys=imageCategoys;
		// Paging math: with 20 categories, 20 % 9 = 2, so there are 20 / 9 + 1 = 3 pages and the
		// last holds 2. With 18 the remainder is 0, giving 2 full pages, and mLastNum is reset to
		// 9. An empty list gives 0 pages.
		mLastNum=mImageCategoys.size()%9;
		mFlagNum=mLastNum==0?mImageCategoys.size()/9:mImageCategoys.size()/9+1;
		mLastNum=mLastNum==0?9:mLastNum;
		setFocusable(false);
		// Set before initUI and addFragment, so it is in place before any page adapter exists.
		this.reverseImageCategoryWindowFilter=reverseImageCategoryWindowFilter;
		initUI();
		addEventListener();
		addFragment();
	}
	
	public void initUI() {
		LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		LayoutParams lp = new LayoutParams(LayoutParams.MATCH_PARENT, Util.dip2px(mContext, 150));
		setLayoutParams(lp);
		inflater.inflate(R.layout.layout_image_category_pop, ImageCategoryPopupView.this);
		mView_Pager = (ViewPager) findViewById(R.id.view_pager);
		mAnimation_View = (LinearLayout) findViewById(R.id.animation_view);
		mWhich_Img = (ImageView) findViewById(R.id.which_img);
	}
	
	
	private void addFragment(){
		// The arrow indicator is hidden only when there is exactly one page.
		if(mFlagNum==1){
			mAnimation_View.setVisibility(View.GONE);
		}else{
			mAnimation_View.setVisibility(View.VISIBLE);
		}
		
		int index=0;
		// index runs across all pages, so page i starts at item i*9. The last page takes mLastNum
		// items and every other page takes nine.
		for(int i=0;i<mFlagNum;i++){ 
			   ArrayList<CategoryInfo> cInfos=new ArrayList<CategoryInfo>();
			   if(i==mFlagNum-1){
				   for(int j=0;j<mLastNum;j++){
					   cInfos.add(mImageCategoys.get(index));
					   index++;
				   }
			   }else{
				   for(int j=0;j<9;j++){
					   cInfos.add(mImageCategoys.get(index));
					   index++;
				   }
			   }
			   // Only the first page gets IS_LEFT, and each adapter also receives the total page
			   // count.
			   int direction=i==0?IS_LEFT:IS_RIGHT;
			   View view = mInflater.inflate(R.layout.activity_ceshi2, null);
		       RecyclerView recyclerView = (RecyclerView)view.findViewById(R.id.recycler_view);
		       RecyclerViewAdapter ia=new RecyclerViewAdapter(new ImageEditPopupwindowAdapter(mContext, this,direction,cInfos,mFlagNum));
		       recyclerView.setAdapter(ia);
		       // Three spans in a horizontal grid mean three rows filled column by column, so a
		       // full page of nine is laid out three by three.
		       recyclerView.setLayoutManager(new GridLayoutManager(mContext, 3,GridLayoutManager.HORIZONTAL,false));
		       mViewLists.add(recyclerView);
		 }
		 showUI();
	}

	private void showUI() {
		// isLeft starts false, so this first call loads the left drawable, and mAnimationDrawable
		// is set before any page change calls whereGo again.
		whereGo(1);
		mView_Pager.setAdapter(pagerAdapter);
		mView_Pager.setOnPageChangeListener(ImageCategoryPopupView.this);
		mView_Pager.setCurrentItem(0);
	}

	private void addEventListener() {

	}

	/**
	 * isLeft records which drawable is loaded. An argument of 1 restarts or loads the left arrow
	 * animation, and 2 does the same for the right. Any running animation is stopped first.
	 */
	private void whereGo(int x) {
		if(mAnimationDrawable!=null){
			if(mAnimationDrawable.isRunning()){
				mAnimationDrawable.stop();
			}
		}
		switch (x) {
		case 1:
			if(isLeft==true){
				mAnimationDrawable.start();
			}else{
				mWhich_Img.setImageResource(R.drawable.bg_image_go_left);
				mAnimationDrawable = (AnimationDrawable) mWhich_Img.getDrawable();
				mAnimationDrawable.start();
				isLeft=true;
			}
			break;
		case 2:
			if(isLeft==false){
				mAnimationDrawable.start();
			}else{
				mWhich_Img.setImageResource(R.drawable.bg_image_go_right);
				mAnimationDrawable = (AnimationDrawable) mWhich_Img.getDrawable();
				mAnimationDrawable.start();
				isLeft=false;
			}
			break;
		}
		
	}
	
	/**
	 * Initialised as a field, so it already exists when the constructor body reaches showUI.
	 */
	PagerAdapter pagerAdapter = new PagerAdapter() {

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		@Override
		public int getCount() {
			return mViewLists.size();
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView(mViewLists.get(position));
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			container.addView(mViewLists.get(position));
			return mViewLists.get(position);
		}
	};

	@Override
	public void onPageScrollStateChanged(int position) {

	}

	@Override
	public void onPageScrolled(int position, float positionOffset,
			int positionOffsetPixels) {

	}

	@Override
	public void onPageSelected(int position) {
		// Moving to a lower page plays animation 1, and moving higher or reselecting the same
		// index plays 2. Going from page 0 to page 1, for example, runs whereGo(2).
		if(mCurrentIndex>position){
			whereGo(1);
		}else{
			whereGo(2);
		}
		mCurrentIndex=position;
	}
	@Override
	public void chooseTemplate(CategoryInfo categoryInfo) {
		// A null category is the signal to hand this view to the reverse filter instead of
		// reporting a choice.
		if(categoryInfo==null){
			reverseImageCategoryWindowFilter.reverseImageCategoryWindow(this);;
		}else{
			mChooseFilter.chooseActionFilter(categoryInfo);
		}
	}
	private TemplateCategoryAdapter.ReverseImageCategoryWindowFilter reverseImageCategoryWindowFilter;
}
