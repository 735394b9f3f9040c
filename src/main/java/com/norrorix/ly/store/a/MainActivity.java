/*
 * Hosts the home screen: a four-page ViewPager of home fragments with an underline that slides
 * under the tab labels, a left sliding menu holding UserSlidMenuFragment, and a pop-up album
 * chooser opened from the make image. onCreate wires views and listeners and builds the menu; only
 * on a fresh start does it create the pages, select tab 1, ask for storage permission and start an
 * ApkUpdateThread, while on recreation onRestoreInstanceState does the page setup. The underline's
 * x offset passes between the three page-change callbacks through mBeginPosition and mEndPosition.
 * Back presses close the chooser first, then need a second press within 1.5 seconds to finish.
 */
package com.norrorix.ly.store.a;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.ViewPager;
import android.text.TextPaint;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;
import com.jeremyfeinstein.slidingmenu.lib.app.SlidingFragmentActivity;
import com.norrorix.ly.store.R;
import com.norrorix.ly.store.a.diy.ImageCategoryActivity;
import com.norrorix.ly.store.a.user.UserSearchChapterActivity;
import com.norrorix.ly.store.bean.DiyInfo;
import com.norrorix.ly.store.dialog.NormalDialog;
import com.norrorix.ly.store.dialog.user.ApkUpdateDialog;
import com.norrorix.ly.store.fragment.user.HomeCityWideFragment;
import com.norrorix.ly.store.fragment.user.HomeHotFragment;
import com.norrorix.ly.store.fragment.user.HomeNewFragment;
import com.norrorix.ly.store.fragment.user.HomeTalentShowFragment;
import com.norrorix.ly.store.fragment.user.UserSlidMenuFragment;
import com.norrorix.ly.store.utils.Util;
import com.norrorix.ly.store.utils.thread.user.ApkUpdateThread;
import com.norrorix.ly.store.view.toast.AppMsg;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;

public class MainActivity extends SlidingFragmentActivity
		implements View.OnClickListener, ViewPager.OnPageChangeListener, Animation.AnimationListener, ApkUpdateThread.ApkCustomFilter {

	/**
	 * Set in getIntentData and cleared in onDestroy, so getIntance returns null before onCreate
	 * runs or after the activity is destroyed.
	 */
	public static MainActivity mIntance = null;

	public static MainActivity getIntance() {
		return mIntance;
	}

	public SlidingMenu mSlidingMenu;

	public UserSlidMenuFragment mUserSlidMenuFragment;

	private RelativeLayout mBack_View,mUserCenter_View,mSearch_View;

	private TextView mFirst_Text,mSecond_Text,mThird_Text,mFourth_Text,mTitle_Text;

	private ImageView mMake_Img;

	private TextView[] mTextViews;

	private View mUnderLine_View;

	private ViewPager mView_Pager;

	private final int mTabCount = 4;

	private ArrayList<Fragment> mViewList = new ArrayList<Fragment>();

	private int mScreenWidth;

	private int mItemWidth;

	private boolean mIsExit = false;

	private HomeHotFragment mHotFragment;

	private HomeNewFragment mNewFragment;

	private HomeCityWideFragment mCityWideFragment;

	private HomeTalentShowFragment mTalentShowFragment;

	private boolean mIsShow = false;

	private TranslateAnimation mTranslateAnimation;

	/**
	 * Underline x offset where the next translate animation starts; each page-change callback
	 * moves it to where the underline was left.
	 */
	private int mBeginPosition;

	private int mEndPosition;

	private LinearLayout mLandscapeAlbum_View,mVerticalAlbum_View,mChooseAlbum_View,mChooseAlbumSon_View;

	private boolean mIsIn = false;

	private boolean mIsStartAnim = false;

	private Animation mAnimation;

	/**
	 * True while the pager is settling, which stops onPageScrolled from moving the underline so
	 * onPageSelected and onPageScrollStateChanged place it.
	 */
	private boolean mIsEnd = false;

	/**
	 * Index of the selected tab, 0 to 3 once pages exist; it is saved and restored across
	 * recreation.
	 */
	private int mCurrentIndex = -1;

	private ScaleAnimation mScaleAnimation;

	private AppMsg mAppMsg = null;

	/**
	 * Request code that ties the storage permission request to its result in
	 * onRequestPermissionsResult.
	 */
	private int CODE_FOR_RECORD_AUDIO = 3;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		getIntentData();
		initUI();
		addEventListener();
		initSlidingMenu();
		// A non-null bundle means the activity is being recreated; page setup then happens in
		// onRestoreInstanceState, which runs after onCreate.
		if (savedInstanceState == null) {
			addFragment();
			mCurrentIndex = 1;
			mView_Pager.setCurrentItem(mCurrentIndex);
			setPosition();
			if (!hasPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
				requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},CODE_FOR_RECORD_AUDIO);
			}
			new ApkUpdateThread(this, this).start();
		}
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		if (requestCode == CODE_FOR_RECORD_AUDIO) {
			// A first result other than 0 (PERMISSION_GRANTED) means storage access was refused;
			// when the system will not show a rationale either, the app builds its own explanation
			// dialog.
			if(grantResults.length > 0 && grantResults[0] != 0) {
				if (!ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
					goToSetVoicePermission();
				}
			}
		}
	}

	private void goToSetVoicePermission() {
		final NormalDialog dialog = new NormalDialog(this);
		// Both buttons only close the dialog.
		dialog.setWhichType(2);
		dialog.setMessage(R.string.jm_writepermission_str);
		dialog.setPositiveButton(R.string.jm_cancel_str, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.closeDialog();
			}
		});
		dialog.setNegativeButton(R.string.jm_sure_str, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.closeDialog();
			}
		});
	}

	private boolean hasPermission(String permission) {
		// When Util.canMakeSmores() returns false the permission counts as granted without any
		// runtime check.
		if (Util.canMakeSmores()) {
			return (checkSelfPermission(permission) == PackageManager.PERMISSION_GRANTED);
		}
		return true;
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		mIntance = null;
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putBoolean("isShow", mIsShow);
		outState.putInt("currentIndex", mCurrentIndex);
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		mIsShow = savedInstanceState.getBoolean("isShow");
		mCurrentIndex = savedInstanceState.getInt("currentIndex");
		addFragment();
		if (mIsShow) {
			mSlidingMenu.showMenu();
		}
		mView_Pager.setCurrentItem(mCurrentIndex);
		setPosition();
	}

	private void getIntentData() {
		// Also fixes the tab width: a 1080 px wide screen gives mItemWidth 1080 / 4 = 270, which
		// the underline math and the menu offset both use.
		mCurrentIndex = -1;
		mIntance = this;
		mScreenWidth = getResources().getDisplayMetrics().widthPixels;
		mItemWidth = mScreenWidth / 4;
	}

	private void initUI() {
		mBack_View = (RelativeLayout) findViewById(R.id.back_view);
		mBack_View.setVisibility(View.GONE);
		mTitle_Text = (TextView) findViewById(R.id.title_text);
		mTitle_Text.setText(R.string.jm_home_page_str);
		mUserCenter_View = (RelativeLayout) findViewById(R.id.usercenter_view);
		mUserCenter_View.setVisibility(View.VISIBLE);
		mSearch_View = (RelativeLayout) findViewById(R.id.search_view);
		mSearch_View.setVisibility(View.VISIBLE);
		mFirst_Text = (TextView) findViewById(R.id.first_text);
		mFirst_Text.setTextColor(ContextCompat.getColor(this,R.color.color_title_headbg));
		mSecond_Text = (TextView) findViewById(R.id.second_text);
		mThird_Text = (TextView) findViewById(R.id.third_text);
		mFourth_Text = (TextView) findViewById(R.id.fourth_text);
		mView_Pager = (ViewPager) findViewById(R.id.view_pager);
		mUnderLine_View = findViewById(R.id.underline_view);
		mTextViews = new TextView[]{mFirst_Text, mSecond_Text, mThird_Text, mFourth_Text};
		mChooseAlbum_View = (LinearLayout) findViewById(R.id.choosealbum_view);
		mChooseAlbumSon_View = (LinearLayout) findViewById(R.id.choosealbumson_view);
		mLandscapeAlbum_View = (LinearLayout) findViewById(R.id.landscapealbum_view);
		mVerticalAlbum_View = (LinearLayout) findViewById(R.id.verticalalbum_view);
		mMake_Img = (ImageView) findViewById(R.id.make_img);
	}

	private void addEventListener() {
		mUserCenter_View.setOnClickListener(this);
		mSearch_View.setOnClickListener(this);
		mFirst_Text.setOnClickListener(this);
		mSecond_Text.setOnClickListener(this);
		mThird_Text.setOnClickListener(this);
		mFourth_Text.setOnClickListener(this);
		mView_Pager.addOnPageChangeListener(this);
		mMake_Img.setOnClickListener(this);
		mLandscapeAlbum_View.setOnClickListener(this);
		mVerticalAlbum_View.setOnClickListener(this);
		mChooseAlbum_View.setOnClickListener(this);
	}

	private void addFragment() {
		// Reuses fragments the fragment manager restored, reading pages from list slots 1 to 4; if
		// a slot is absent or holds another type, the catch creates a fresh fragment instead.
		ArrayList<Fragment> fragments = new ArrayList<Fragment>(getSupportFragmentManager().getFragments());
		try {
			mTalentShowFragment = (HomeTalentShowFragment) fragments.get(1);
		} catch (Exception e) {
			mTalentShowFragment = new HomeTalentShowFragment();
		}
		try {
			mHotFragment = (HomeHotFragment) fragments.get(2);
		} catch (Exception e) {
			mHotFragment = new HomeHotFragment();
		}
		try {
			mCityWideFragment = (HomeCityWideFragment) fragments.get(3);
		} catch (Exception e) {
			mCityWideFragment = new HomeCityWideFragment();
		}
		try {
			mNewFragment = (HomeNewFragment) fragments.get(4);
		} catch (Exception e) {
			mNewFragment = new HomeNewFragment();
		}
		// This append order fixes the page order: 0 talent show, 1 hot, 2 city wide, 3 new,
		// matching the four tab labels in mTextViews.
		mViewList.add(mTalentShowFragment);
		mViewList.add(mHotFragment);
		mViewList.add(mCityWideFragment);
		mViewList.add(mNewFragment);
		mView_Pager.setAdapter(new FragmentAdapter(mViewList, getSupportFragmentManager()));
	}

	private void setPosition() {
		LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) mUnderLine_View.getLayoutParams();
		lp.width = mItemWidth;
		// Because lp.width was just set to mItemWidth, this margin works out to (270 - 270) / 2 =
		// 0, so all horizontal placement comes from the translate animations.
		lp.leftMargin = (mItemWidth - lp.width) / 2;
		mUnderLine_View.setLayoutParams(lp);
	}

	private void initSlidingMenu() {
		mUserSlidMenuFragment = new UserSlidMenuFragment();
		mSlidingMenu = getSlidingMenu();
		mSlidingMenu.setMode(SlidingMenu.LEFT);
		// Margin touch mode lets the menu be dragged open only from the screen edge, so horizontal
		// swipes elsewhere still reach the ViewPager.
		mSlidingMenu.setTouchModeAbove(SlidingMenu.TOUCHMODE_MARGIN);
		mSlidingMenu.setFadeDegree(0.35f);
		// The content keeps a quarter of the screen visible when the menu is open, for example 270
		// px of 1080.
		mSlidingMenu.setBehindOffset(mScreenWidth / 4);
		setBehindContentView(R.layout.layout_main_fragment_without_header);
		// commitAllowingStateLoss lets the menu fragment be attached even if state has already
		// been saved.
		getSupportFragmentManager().beginTransaction().replace(R.id.content_view, mUserSlidMenuFragment).commitAllowingStateLoss();
	}

	private void startAnim() {
		// mIsIn false means the chooser is closed, so the rotate-in animation plays; otherwise
		// rotate-out plays, and the listener callbacks below change the panel's state.
		if (!mIsIn) {
			mAnimation = AnimationUtils.loadAnimation(this, R.anim.layout_rotate_in);
		} else {
			mAnimation = AnimationUtils.loadAnimation(this, R.anim.layout_rotate_out);
		}
		mAnimation.setAnimationListener(this);
		mMake_Img.startAnimation(mAnimation);
	}

	@Override
	public void onAnimationStart(Animation animation) {
		mIsStartAnim = true;
		if (!mIsIn) {
			// Grows the chooser from nothing to full size around its own centre (pivot type 1,
			// relative to self, at 0.5); the panel is made visible first so the growth can be
			// seen.
			mScaleAnimation = new ScaleAnimation(0f, 1f, 0f, 1f, 1, 0.5f, 1, 0.5f);
			mChooseAlbum_View.setVisibility(View.VISIBLE);
			mChooseAlbumSon_View.setVisibility(View.VISIBLE);
		} else {
			// Shrinks the chooser around its centre; the views stay visible until onAnimationEnd
			// hides them.
			mScaleAnimation = new ScaleAnimation(1f, 0f, 1f, 0f, 1, 0.5f, 1, 0.5f);
		}
		mScaleAnimation.setDuration(400);
		mChooseAlbumSon_View.startAnimation(mScaleAnimation);
	}

	@Override
	public void onAnimationRepeat(Animation animation) {

	}

	@Override
	public void onAnimationEnd(Animation animation) {
		mIsStartAnim = false;
		// The open/closed flag flips only when the rotation ends, so mIsStartAnim blocks back
		// presses in between.
		mIsIn = !mIsIn;
		if (!mIsIn) {
			mChooseAlbumSon_View.setVisibility(View.GONE);
			mChooseAlbum_View.setVisibility(View.GONE);
		}
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		if (!mIsEnd) {
			// Dragging towards the next page: with mItemWidth 270, mCurrentIndex 1 and offset 0.5
			// the underline goes to 270 + 135 = 405.
			if (mCurrentIndex == position) {
				mEndPosition = mItemWidth * mCurrentIndex + (int) (mItemWidth * positionOffset);
			}
			// Dragging towards the previous page: with mCurrentIndex 1, position 0 and offset 0.75
			// the underline goes to 270 - (int)(270 * 0.25) = 270 - 67 = 203.
			if (mCurrentIndex == position + 1) {
				mEndPosition = mItemWidth * mCurrentIndex - (int) (mItemWidth * (1 - positionOffset));
			}
			mTranslateAnimation = new TranslateAnimation(mBeginPosition, mEndPosition, 0, 0);
			mTranslateAnimation.setFillAfter(true);
			// A zero-length animation with fillAfter jumps the underline straight to the new
			// offset on each scroll frame; mBeginPosition then becomes that offset so the next
			// frame starts from it.
			mTranslateAnimation.setDuration(0);
			mUnderLine_View.startAnimation(mTranslateAnimation);
			mBeginPosition = mEndPosition;
		}
	}

	@Override
	public void onPageScrollStateChanged(int state) {
		// 1 and 2 are the ViewPager's dragging and settling states; dragging hands the underline
		// back to onPageScrolled.
		if (state == 1) {
			mIsEnd = false;
		} else if (state == 2) {
			mIsEnd = true;
			mBeginPosition = (mCurrentIndex) * mItemWidth;
			// If the drag settles back on the same page, the underline returns to that tab's slot,
			// for example 1 * 270 = 270, over 1 ms.
			if (mView_Pager.getCurrentItem() == mCurrentIndex) {
				mUnderLine_View.clearAnimation();
				mTranslateAnimation = new TranslateAnimation(mEndPosition, mCurrentIndex * mItemWidth, 0, 0);
				mTranslateAnimation.setFillAfter(true);
				mTranslateAnimation.setDuration(1);
				mUnderLine_View.startAnimation(mTranslateAnimation);
				mEndPosition = mCurrentIndex * mItemWidth;
			}
		}
	}

	@Override
	public void onPageSelected(int index) {
		// Colours the selected label and draws it fake-bold; every other label gets the normal
		// colour and plain weight.
		for (int i = 0; i < mTextViews.length; i++) {
			if (i == index) {
				mTextViews[i].setTextColor(ContextCompat.getColor(this,R.color.color_title_headbg));
				TextPaint tp = mTextViews[i].getPaint();
				tp.setFakeBoldText(true);
			} else {
				mTextViews[i].setTextColor(ContextCompat.getColor(this,R.color.color_tv_normal));
				mTextViews[i].getPaint().setFakeBoldText(false);
			}
		}
		// Jumps the underline from where scrolling left it to the chosen tab's slot, and resets
		// the begin offset and current index so later scroll math starts from that tab.
		mTranslateAnimation = new TranslateAnimation(mEndPosition, mItemWidth * index, 0, 0);
		mBeginPosition = mItemWidth * index;
		mCurrentIndex = index;
		mTranslateAnimation.setFillAfter(true);
		mTranslateAnimation.setDuration(0);
		mUnderLine_View.startAnimation(mTranslateAnimation);
	}

	@Override
	public void onClick(View v) {
		// Util.isFastDoubleClick filters out rapid repeated taps, so a quick double tap runs only
		// one action.
		if (!Util.isFastDoubleClick()) {
			switch (v.getId()) {
			case R.id.first_text:
				// setCurrentItem then calls onPageSelected, which colours the tab labels and moves
				// the underline.
				mCurrentIndex = 0;
				mView_Pager.setCurrentItem(mCurrentIndex);
				break;
			case R.id.second_text:
				mCurrentIndex = 1;
				mView_Pager.setCurrentItem(mCurrentIndex);
				break;
			case R.id.third_text:
				mCurrentIndex = 2;
				mView_Pager.setCurrentItem(mCurrentIndex);
				break;
			case R.id.fourth_text:
				mCurrentIndex = 3;
				mView_Pager.setCurrentItem(mCurrentIndex);
				break;
			case R.id.make_img:
				startAnim();
				break;
			case R.id.search_view:
				Intent intent = new Intent(MainActivity.this, UserSearchChapterActivity.class);
				startActivity(intent);
				Util.openActivity(MainActivity.this);
				break;
			case R.id.choosealbum_view:
				startAnim();
				break;
			case R.id.landscapealbum_view:
				// Both album entries clear the stored DiyInfo state and set a chapter type, 0 for
				// landscape here and 1 for vertical below, before opening ImageCategoryActivity.
				DiyInfo.clearAllMessage(MainActivity.this);// 新相册：清掉上次未保存也未放弃的相册状态
				DiyInfo.setmChapterType(MainActivity.this, 0);
				Intent intent1 = new Intent(MainActivity.this, ImageCategoryActivity.class);
				startActivity(intent1);
				Util.openActivity(MainActivity.this);
				break;
			case R.id.verticalalbum_view:
				Util.isAlreadyLogin(MainActivity.this);
				DiyInfo.clearAllMessage(MainActivity.this);
				DiyInfo.setmChapterType(MainActivity.this, 1);
				Intent intent3 = new Intent(MainActivity.this, ImageCategoryActivity.class);
				startActivity(intent3);
				Util.openActivity(MainActivity.this);
				break;
			case R.id.usercenter_view:
				// mIsShow changes only through this button, and onRestoreInstanceState uses it to
				// reopen the menu after recreation.
				if (!mIsShow) {
					mSlidingMenu.showMenu();
				} else {
					mSlidingMenu.showContent();
				}
				mIsShow = !mIsShow ? true : false;
				break;
			default:
				break;
			}

		}
	}

	@Override
	public void onBackPressed() {
		// Back presses are ignored while the chooser animation is running.
		if (!mIsStartAnim) {
			// An open chooser is closed by the back press instead of leaving the screen.
			if (mIsIn) {
				startAnim();
			} else if (!mIsExit) {
				mIsExit = true;
				if (mAppMsg == null) {
					mAppMsg = new AppMsg(this);
				}
				// The first press shows a 1500 ms hint and posts message 13 after the same 1500 ms
				// to clear mIsExit; a second press inside that window cancels the hint and
				// finishes.
				mAppMsg = AppMsg.makeText(this, getString(R.string.jm_double_exit_str), 1500);
				mAppMsg.show();
				mHandler.sendEmptyMessageDelayed(13, 1500);
			} else {
				mAppMsg.cancel();
				finish();
			}
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Results for request code 32973 with RESULT_OK are re-sent as a local broadcast with the
		// action "action.weiboCallback", carrying the request code, result code and data for
		// receivers registered with LocalBroadcastManager.
		if (requestCode == 32973 && resultCode == RESULT_OK) {
			Intent mIntent = new Intent("action.weiboCallback");
			mIntent.putExtra("requestCode", requestCode);
			mIntent.putExtra("resultCode", resultCode);
			mIntent.putExtra("data", data);
			LocalBroadcastManager.getInstance(this).sendBroadcast(mIntent);
		}
	}

	// Resets the double-back exit flag after the delay
	private Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			// Any message clears the flag, not only message 13.
			mIsExit = false;
		}
	};

	/**
	 * Pages come from the activity's mViewList, not from the constructor argument, so the page
	 * count and order follow what addFragment added.
	 */
	public class FragmentAdapter extends FragmentPagerAdapter {

		public FragmentAdapter(ArrayList<Fragment> viewList, FragmentManager fm) {
			super(fm);
		}

		@Override
		public Fragment getItem(int position) {
			return mViewList.get(position);
		}

		@Override
		public int getCount() {
			return mViewList.size();
		}
	}

	@Override
	public void apkUpdate(String apkUrl, String apkMsg, long apk_Size, String viersionName) {
		new ApkUpdateDialog().update(this, apkUrl, apkMsg, apk_Size,viersionName);
	}

}
