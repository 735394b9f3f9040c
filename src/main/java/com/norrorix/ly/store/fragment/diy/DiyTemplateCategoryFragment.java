/*
 * Hosts two tabs of text templates for one category: two tab labels above a ViewPager whose two
 * pages are DiyTemplateFragment instances that share the category id and differ only in "fromtype"
 * (0 and 1). onActivityCreated fixes the order: read the id from arguments, find views and build
 * the page list, attach tab listeners, then set the adapter and select page 0. Tab clicks only
 * move the pager; onPageSelected keeps the tab highlight in step with the shown page.
 */
package com.norrorix.ly.store.fragment.diy;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.norrorix.ly.store.R;
import com.norrorix.ly.store.adapter.viewpager.FragmentAdapter;
import com.norrorix.ly.store.view.BaseFragment;

import java.util.ArrayList;
import java.util.List;

/**
 * 模板分类
 */
public class DiyTemplateCategoryFragment extends BaseFragment implements View.OnClickListener,ViewPager.OnPageChangeListener{

	/**
	 * Kept across view recreation so the same layout is returned again.
	 */
	private View         mView;
	
	private TextView     mFirst_Text,mSecond_Text;
	private ViewPager    mView_Pager;

	private DiyTemplateFragment  mFirstFragment,mSecondFragment;
	private List<Fragment> mFragmentList = new ArrayList<>();
	
	/**
	 * 记录当前停留页面
	 */
	private int mCurrentIndex;
	
	private int mCategoryId;
	
	/**
	 * 创建带分类ID的实例
	 */
	public static DiyTemplateCategoryFragment newInstance(int categoryId){

		// Arguments are used so the category id survives fragment recreation.
		DiyTemplateCategoryFragment fragment = new DiyTemplateCategoryFragment();  
		Bundle bundle = new Bundle();  
		bundle.putInt("categoryId", categoryId);
		fragment.setArguments(bundle);  
		return fragment;  
	}

	/**
	 * Loads nothing itself; each page loads its own data.
	 */
	@Override
	protected void lazyLoad() {}

	private void getIntentData(){
		
		// Requires arguments set by newInstance; without them getArguments returns null.
		mCategoryId = getArguments().getInt("categoryId");
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {

		if(mView == null){
			mView = LayoutInflater.from(getActivity()).inflate(R.layout.activity_tab_normal_without_header, null);  
		}else{
			// A view can have only one parent, so the cached view is detached before being
			// returned again.
			ViewGroup vg = (ViewGroup) mView.getParent();  
			if(vg != null){  
				vg.removeView(mView);  
			}  
		}
		return mView;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		getIntentData();
		initUI();
		addEventListener();
		showUI();
	}

	private void initUI(){
		
		mFirst_Text = (TextView)mView.findViewById(R.id.first_text);
		mSecond_Text = (TextView)mView.findViewById(R.id.second_text);
		mView_Pager = (ViewPager)mView.findViewById(R.id.view_pager);
		addFragment();
	}

	private void addEventListener(){
		
		mFirst_Text.setOnClickListener(this);
		mSecond_Text.setOnClickListener(this);
	}
	/**
	 * 添加对应界面
	 */
	private void addFragment() {
		// Reuses pages already in the fragment manager at index 0 and 1; any exception, such as an
		// empty list, a missing index or a wrong type, creates a fresh page instead, e.g. an empty
		// list yields two new pages.
		List<Fragment>  list = getFragmentManager().getFragments();  
		try{
			mFirstFragment = (DiyTemplateFragment)list.get(0);
		}catch(Exception e){
			mFirstFragment = new DiyTemplateFragment();
			Bundle bd = new Bundle();
			bd.putInt("categoryId", mCategoryId);
			bd.putInt("fromtype", 0);
			mFirstFragment.setArguments(bd);
		}
		
		try{
			mSecondFragment = (DiyTemplateFragment)list.get(1);
		}catch(Exception e){
			mSecondFragment = new DiyTemplateFragment();
			Bundle bd = new Bundle();
			bd.putInt("categoryId", mCategoryId);
			bd.putInt("fromtype", 1);
			mSecondFragment.setArguments(bd);
		}

		// Cleared so repeated calls keep exactly two pages.
		mFragmentList.clear();
		mFragmentList.add(mFirstFragment);
		mFragmentList.add(mSecondFragment);
		mView_Pager.setOnPageChangeListener(this);
	}
	
	private void showUI(){
		
		mFirst_Text.setText("照片文字模版");
		mSecond_Text.setText("全文字模版");
		// The cast holds because mFragmentList is created as an ArrayList.
		mView_Pager.setAdapter(new FragmentAdapter((ArrayList<Fragment>)mFragmentList,getChildFragmentManager()));
		mCurrentIndex = 0;
		mView_Pager.setCurrentItem(mCurrentIndex);
		// Highlights the first tab directly to match item 0.
		mFirst_Text.setBackgroundColor(getResources().getColor(R.color.color_tab_text_bg));
		 
	}

	@Override
	public void onClick(View v) {

		switch (v.getId()) {
		case R.id.first_text:

			mCurrentIndex = 0;
			mView_Pager.setCurrentItem(mCurrentIndex);
			break;
		case R.id.second_text:

			mCurrentIndex = 1;
			mView_Pager.setCurrentItem(mCurrentIndex);
			break;
		default:
			break;
		}
	}

	@Override
	public void onPageScrollStateChanged(int state) {}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {}

	@Override
	public void onPageSelected(int index) {
		
		// Both tabs are cleared first, so only one is ever highlighted; any index other than 0
		// highlights the second tab.
		mFirst_Text.setBackgroundColor(getResources().getColor(android.R.color.transparent));
		mSecond_Text.setBackgroundColor(getResources().getColor(android.R.color.transparent));
		if(index == 0){
			mFirst_Text.setBackgroundColor(getResources().getColor(R.color.color_tab_text_bg));
		}else{
			mSecond_Text.setBackgroundColor(getResources().getColor(R.color.color_tab_text_bg));
		}
	}

	
}
