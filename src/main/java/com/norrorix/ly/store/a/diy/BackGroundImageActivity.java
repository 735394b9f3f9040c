/*
 * Lets the user pick a background image from two pager tabs, local images and online image
 * categories, and hands the choice to one of three editor screens. The running instance sits in a
 * static field from onCreate until onDestroy, so other code can reach it through getIntance and
 * report a pick with setBgImage. Tapping the operate view reads DiyInfo's switch type to choose
 * which editor's changeBgImage gets the file path and name, then closes the screen. The pager is
 * built once per instance: in onCreate on a fresh start, or in onRestoreInstanceState after
 * recreation, reusing fragments the manager restored.
 */
package com.norrorix.ly.store.a.diy;

import android.content.Intent;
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
import com.norrorix.ly.store.bean.DiyInfo;
import com.norrorix.ly.store.bean.ImageInfo;
import com.norrorix.ly.store.fragment.diy.ImageCategoryFragment;
import com.norrorix.ly.store.fragment.diy.LocalImageFragment;
import com.norrorix.ly.store.fragment.diy.OnlineImageCateogryFragment;
import com.norrorix.ly.store.utils.Util;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

public class BackGroundImageActivity extends FragmentActivity implements View.OnClickListener, ViewPager.OnPageChangeListener {
    private TextView mTitle_Text, mOperate_Text, mFirst_Text, mSecond_Text;
    private RelativeLayout mBack_View, mOperate_View;
    private ViewPager mView_Pager;
    /**
     * Pager position written to the saved-state bundle under "currentIndex", read back on restore
     * and passed to setCurrentItem when the pager is built.
     */
    private int mCurrentIndex;
    /**
     * Static handle to the live activity; null before the first onCreate and after onDestroy, so
     * callers of getIntance must check for null.
     */
    private static BackGroundImageActivity mIntance;
    private ArrayList<Fragment> mViewList = new ArrayList<Fragment>();
    private LocalImageFragment mLocalFragment;
    private OnlineImageCateogryFragment mOnlineFragment;
    //选择图片的类型
    private int mType;
    /**
     * Last image reported through setBgImage; saveBgImage refuses to save or finish while this is
     * null.
     */
    private ImageInfo mImageInfo;

    /**
     * Returns the instance stored by getIntentDate, or null once onDestroy has run.
     */
    public static BackGroundImageActivity getIntance() {
        return mIntance;
    }

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_normal_tab_with_header);
        getIntentDate();
        initUI();
        addEventListener();
        // On recreation the pager is built in onRestoreInstanceState instead, after the saved
        // index is read, so it is built exactly once per instance.
        if (savedInstanceState == null) {
            initViewPager();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(BackGroundImageActivity.this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(BackGroundImageActivity.this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clears the static handle so the finished activity is no longer returned by getIntance.
        mIntance = null;
    }

    // 拍照（ImageCategoryAdapter 以本页发起，请求码 10）的结果交给本地图片页里的照片目录页
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Forwarded for every request and result code; the lookup goes through the local tab's
        // child fragment manager, so the category page must be registered there under this tag.
        mLocalFragment.getChildFragmentManager().findFragmentByTag(ImageCategoryFragment.class.getSimpleName()).onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Only the pager index is saved; mType and mImageInfo are not, so a pick made before
        // recreation is lost.
        outState.putInt("currentIndex", mCurrentIndex);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        mCurrentIndex = savedInstanceState.getInt("currentIndex");
        initViewPager();
    }

    /**
     * 保存当前实例
     */
    private void getIntentDate() {
        // Runs first in onCreate, so the static handle is set before the UI and fragments exist.
        mIntance = this;
    }

    // 初始化UI
    private void initUI() {
        mBack_View = (RelativeLayout) findViewById(R.id.back_view);
        mTitle_Text = (TextView) findViewById(R.id.title_text);
        mTitle_Text.setText(R.string.jm_choose_background_image_str);
        mOperate_View = (RelativeLayout) findViewById(R.id.operate_view);
        // Shows the complete button, whose click runs saveBgImage.
        mOperate_View.setVisibility(View.VISIBLE);
        mOperate_Text = (TextView) findViewById(R.id.operate_text);
        mFirst_Text = (TextView) findViewById(R.id.first_text);
        mOperate_Text.setText(R.string.jm_complish_str);
        mFirst_Text.setText(R.string.jm_local_background_image_str);
        mSecond_Text = (TextView) findViewById(R.id.second_text);
        mSecond_Text.setText(R.string.jm_online_background_image_str);
        mView_Pager = (ViewPager) findViewById(R.id.view_pager);
    }

    // 添加事件监听
    private void addEventListener() {
        mBack_View.setOnClickListener(this);
        mView_Pager.addOnPageChangeListener(this);
        mFirst_Text.setOnClickListener(this);
        mSecond_Text.setOnClickListener(this);
        mOperate_View.setOnClickListener(this);
    }

    // 初始化ViewPager
    private void initViewPager() {
        // The first tab is highlighted unconditionally; if the index is nonzero, setCurrentItem
        // below changes the page, and onPageSelected, registered earlier in addEventListener,
        // moves the highlight.
        mFirst_Text.setBackgroundColor(ContextCompat.getColor(BackGroundImageActivity.this, R.color.color_tab_text_bg));
        addFragment();
        mView_Pager.setAdapter(new FragmentAdapter(mViewList, getSupportFragmentManager()));
        mView_Pager.setCurrentItem(mCurrentIndex);
    }

    // 添加Fragment
    private void addFragment() {
        // After recreation the manager already holds the restored pages, so they are reused by
        // position rather than duplicated. Any exception, such as a null list, a missing index or
        // a fragment of another class, falls back to a new instance.
        List<Fragment> fragmentList = getSupportFragmentManager().getFragments();
        try {
            mLocalFragment = (LocalImageFragment) fragmentList.get(0);
        } catch (Exception e) {
            mLocalFragment = new LocalImageFragment();
        }
        try {
            mOnlineFragment = (OnlineImageCateogryFragment) fragmentList.get(1);
        } catch (Exception e) {
            mOnlineFragment = new OnlineImageCateogryFragment();
        }
        // Order fixes the page index: local images are page 0 under the first tab, online
        // categories page 1 under the second, matching onPageSelected and onClick.
        mViewList.add(mLocalFragment);
        mViewList.add(mOnlineFragment);
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }

    @Override
    public void onPageSelected(int index) {
        // Both tabs are cleared before one is tinted, so only one stays highlighted; any index
        // other than 0 tints the second tab.
        mFirst_Text.setBackgroundColor(ContextCompat.getColor(BackGroundImageActivity.this, android.R.color.transparent));
        mSecond_Text.setBackgroundColor(ContextCompat.getColor(BackGroundImageActivity.this, android.R.color.transparent));
        if (index == 0) {
            mFirst_Text.setBackgroundColor(ContextCompat.getColor(BackGroundImageActivity.this, R.color.color_tab_text_bg));
        } else {
            mSecond_Text.setBackgroundColor(ContextCompat.getColor(BackGroundImageActivity.this, R.color.color_tab_text_bg));
        }
    }

    @Override
    public void onClick(View v) {
        // Taps for which Util.isFastDoubleClick returns true are ignored entirely.
        if (!Util.isFastDoubleClick()) {
            switch (v.getId()) {
                case R.id.back_view:
                    // 点击返回按钮
                    onBackPressed();
                    break;
                case R.id.first_text:
                    // 本地图库
                    mView_Pager.setCurrentItem(0);
                    break;
                case R.id.second_text:
                    // 在线场景
                    mView_Pager.setCurrentItem(1);
                    break;
                case R.id.operate_view:
                    // 点击保存按钮
                    saveBgImage();
                    break;
                default:
                    break;
            }
        }
    }

    // 保存背景图
    private void saveBgImage() {
        // mType is only compared with -1, so the field's default 0 passes and the guard before any
        // pick is the null image. For example, setBgImage(0, info) with switch type 92 sends
        // info's path and name to TextEditOneActivity.changeBgImage and finishes.
        if (mType != -1 && mImageInfo != null) {
            switch (DiyInfo.getmSwitchType()) {
                case 91:
                    // Each editor is reached through its static instance and skipped if it is
                    // gone; the screen finishes either way.
                    if (ImageEditActivity.getIntance() != null) {
                        ImageEditActivity.getIntance().changeBgImage(1, mImageInfo.mFilePath, mImageInfo.mFileName);
                    }
                    finish();
                    break;
                case 92:
                    if (TextEditOneActivity.getIntance() != null) {
                        TextEditOneActivity.getIntance().changeBgImage(1, mImageInfo.mFilePath, mImageInfo.mFileName);
                    }
                    finish();
                    break;
                case 93:
                    if (TextEditTwoActivity.getIntance() != null) {
                        TextEditTwoActivity.getIntance().changeBgImage(1, mImageInfo.mFilePath, mImageInfo.mFileName);
                    }
                    finish();
                    break;
                // An unrecognised switch type leaves the screen open and does nothing with the
                // pick.
                default:
                    break;
            }
        } else {
            Util.toastMessage(BackGroundImageActivity.this, "请先选择图片");
        }
    }

    /**
     * Records the pick without applying it; it takes effect only when the operate view is tapped.
     */
    public void setBgImage(int type, ImageInfo imageInfo) {
        mType = type;
        mImageInfo = imageInfo;
    }

    @Override
    public void onBackPressed() {
        // Replaces the default back handling, so the back key and the back view both close the
        // screen through Util.closeActivity.
        Util.closeActivity(this);
    }

}
