/*
 * Shows a two-page download screen whose tabs and swipe gestures stay in step. Each page is a
 * UserDownloadFragment with its own argument bundle. The fragment manager may already hold
 * fragments restored after recreation, and those are reused before new ones are built.
 * mCurrentIndex links the pieces: tab taps and page swipes both write it, onPageSelected uses it
 * to colour the matching tab, and the saved-state bundle carries it across recreation so the pager
 * reopens on the same page.
 */
package com.norrorix.ly.store.a.user;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norrorix.ly.store.R;
import com.norrorix.ly.store.adapter.viewpager.FragmentAdapter;
import com.norrorix.ly.store.fragment.user.UserDownloadFragment;
import com.norrorix.ly.store.utils.Util;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

public class UserDownloadActivity extends FragmentActivity implements
	View.OnClickListener,ViewPager.OnPageChangeListener
{
    
    /**
     * Set in getIntentData and cleared in onDestroy, so getIntance returns null before onCreate
     * has run or after the activity is destroyed.
     */
    public static UserDownloadActivity mIntance;
    
    private RelativeLayout 	mBack_View;
    
    private TextView 		mTitle_Text,mFirst_Text,mSecond_Text;
    
    private ViewPager 		mView_Pager;
    
    private ArrayList<Fragment> mViewList = new ArrayList<Fragment>();
    
    public UserDownloadFragment mFirstFragment,mSecondFragment;
    
    /**
     * Page position, 0 for the first tab and 1 for the second; stored under "currentIndex" in the
     * saved-state bundle.
     */
    private int mCurrentIndex;
    
    public static UserDownloadActivity getIntance()
    {
        return mIntance;
    }
    
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_normal_tab_with_header);
        getIntentData();
        initUI();
        addEventListener();
        // After recreation the pager is built in onRestoreInstanceState instead, once the saved
        // index is read; building it here as well would add both fragments to the list twice.
        if (savedInstanceState == null)
        {
        	initViewPager();
        }
    }
    
    @Override
    protected void onResume()
    {
        super.onResume();
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause()
    {
        super.onPause();
        MobclickAgent.onPause(this);
    }
    
    @Override
    protected void onSaveInstanceState(Bundle outState)
    {
    	super.onSaveInstanceState(outState);
    	outState.putInt("currentIndex", mCurrentIndex);
    }
    
    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState)
    {
    	super.onRestoreInstanceState(savedInstanceState);
    	// Read before initViewPager so that setCurrentItem opens the page shown before recreation.
    	mCurrentIndex = savedInstanceState.getInt("currentIndex");
    	initViewPager();
    }
    
    @Override
    protected void onDestroy()
    {
        super.onDestroy();
        mIntance = null;
    }
    
    private void getIntentData()
    {
        mIntance = this;
    }
    
    private void initUI()
    {
        mBack_View = (RelativeLayout) findViewById(R.id.back_view);
        mTitle_Text = (TextView) findViewById(R.id.title_text);
        mTitle_Text.setText(R.string.jm_user_download_str);
        mFirst_Text = (TextView) findViewById(R.id.first_text);
        mFirst_Text.setText(R.string.jm_my_video_str);
        mSecond_Text = (TextView) findViewById(R.id.second_text);
        mSecond_Text.setText(R.string.jm_other_video_str);
        mView_Pager = (ViewPager) findViewById(R.id.view_pager);
    }
    
    private void addEventListener()
    {
        mBack_View.setOnClickListener(this);
        mView_Pager.addOnPageChangeListener(this);
        mFirst_Text.setOnClickListener(this);
        mSecond_Text.setOnClickListener(this);
    }
    
    private void initViewPager()
    {
    	// The first tab is highlighted by default; when the restored index is 1, setCurrentItem
    	// changes the page and onPageSelected moves the highlight to the second tab.
    	mFirst_Text.setBackgroundColor(ContextCompat.getColor(this, R.color.color_tab_text_bg));
    	
    	addFragment();
    	mView_Pager.setAdapter(new FragmentAdapter(mViewList, getSupportFragmentManager()));
    	mView_Pager.setCurrentItem(mCurrentIndex);
    }
    
    // Reuse fragments restored by the fragment manager, otherwise create new ones
    private void addFragment()
    {
    	// Index 0 is taken as the first tab and index 1 as the second, so the order of this list
    	// decides which fragment lands on which page.
    	List<Fragment> fragmentList = getSupportFragmentManager().getFragments();
		
		try
		{
            // If the list is null, has no entry at this index or holds another fragment type, the
            // call throws and the catch block builds a fresh fragment instead.
            mFirstFragment = (UserDownloadFragment) fragmentList.get(0);
        } catch (Exception e)
        {
        	mFirstFragment = new UserDownloadFragment();
        	Bundle bundle = new Bundle();
        	// The first page gets fromType 0 and own 1; the second page below gets the opposite
        	// values, fromType 1 and own 0.
        	bundle.putInt("fromType", 0);
        	bundle.putInt("own", 1);
        	mFirstFragment.setArguments(bundle);
        }
		
		try 
		{
            mSecondFragment = (UserDownloadFragment) fragmentList.get(1);
        } catch (Exception e)
        {
        	mSecondFragment = new UserDownloadFragment();
        	Bundle bundle = new Bundle();
        	bundle.putInt("fromType", 1);
        	bundle.putInt("own", 0);
        	mSecondFragment.setArguments(bundle);
        }
		
		// Adding order fixes the page positions that onClick and onPageSelected depend on: 0 for
		// the first fragment and 1 for the second.
		mViewList.add(mFirstFragment);
		mViewList.add(mSecondFragment);
    }
    
    @Override
    public void onPageScrollStateChanged(int state)
    {
        
    }
    
    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels)
    {
        
    }
    
    @Override
    public void onPageSelected(int index)
    {
    	mCurrentIndex = index;
    	// Both tabs are cleared first and then one is highlighted; any index other than 0
    	// highlights the second tab.
    	mFirst_Text.setBackgroundColor(ContextCompat.getColor(this, android.R.color.transparent));
    	mSecond_Text.setBackgroundColor(ContextCompat.getColor(this, android.R.color.transparent));
    	
    	if (index == 0)
    	{
    		mFirst_Text.setBackgroundColor(ContextCompat.getColor(this, R.color.color_tab_text_bg));
    	} else
    	{
    		mSecond_Text.setBackgroundColor(ContextCompat.getColor(this, R.color.color_tab_text_bg));
    	}
    }

    @Override
    public void onClick(View v)
    {
        // Taps that Util.isFastDoubleClick marks as too quick are dropped entirely.
        if (Util.isFastDoubleClick() == false)
        {
            switch (v.getId())
            {
                case R.id.back_view:
                    onBackPressed();
                    break;
                case R.id.first_text:
                	mCurrentIndex = 0;
                	// setCurrentItem fires onPageSelected when the page changes, and that callback
                	// repaints the tab backgrounds.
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
    }

    @Override
    public void onBackPressed()
    {
        // Both the header back view and the system back key close the screen through
        // Util.closeActivity.
        Util.closeActivity(this);
    }
    
}
