/*
 * Builds a tab strip and a ViewPager of image-category pages from a list fetched from the server.
 * Once the views are bound, lazyLoad requests the list while the fragment is visible and no list
 * is held. The response's data array is kept in mJsonArray, and initViewPager makes one
 * OnlineImageFragment page and one tab label per entry. onSaveInstanceState stores the array, the
 * flags and the index, so onActivityCreated can rebuild the pager from saved state without a new
 * request. Tapping a tab moves the pager, and onPageSelected highlights the matching tab.
 */
package com.norrorix.ly.store.fragment.diy;

import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norrorix.ly.store.R;
import com.norrorix.ly.store.adapter.viewpager.FragmentAdapter;
import com.norrorix.ly.store.bean.DiyInfo;
import com.norrorix.ly.store.utils.Util;
import com.norrorix.ly.store.view.BaseFragment;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.util.ArrayList;
import java.util.HashMap;

import okhttp3.Call;
import okhttp3.Request;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OnlineImageCateogryFragment extends BaseFragment implements ViewPager.OnPageChangeListener {

    private View mView;
    private int mScreenWidth;
    private ImageView mReload_Img;
    private LayoutInflater mInflater;
    private RelativeLayout mLoad_View;
    private ViewPager mView_Pager;
    private LinearLayout mTab_View;
    private HorizontalScrollView mScroll_View;
    private AnimationDrawable mAnimationDrawable;
    private OnlineImageFragment mOnlineFragment;

    /**
     * Per-instance tag attached to the list request.
     */
    private final String mTAG = OnlineImageCateogryFragment.class.getSimpleName() + System.currentTimeMillis();
    private ArrayList<Fragment> mViewList = new ArrayList<>();
    private ArrayList<TextView> mTextViews = new ArrayList<>();

    /**
     * Null until a response arrives or a saved copy is restored; lazyLoad reads null as "not
     * fetched yet".
     */
    private JSONArray mJsonArray = null;

    private boolean mIsPrepared = false, mIsLoaded = false, mIsLoadFlags = false;

    /**
     * mNormalCount is how many tabs share the screen width, at most 8, and mItemWidth is each
     * tab's width in pixels.
     */
    private int mCurrentIndex, mNormalCount = 8, mItemWidth;

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // Only a non-empty array is saved, so a restore with no saved array falls through to
        // lazyLoad.
        if (mJsonArray != null && mJsonArray.length() > 0) {
            outState.putString("jsonString", mJsonArray.toString());
        }

        outState.putBoolean("isPrepared", mIsPrepared);
        outState.putBoolean("isLoaded", mIsLoaded);
        outState.putInt("currentIndex", mCurrentIndex);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // The view is inflated once and detached from its old parent when reused, so it can be
        // returned again.
        if (mView == null) {
            mView = LayoutInflater.from(getActivity()).inflate(R.layout.layout_online_background_image_cateogry, null);
        } else {
            ViewGroup parent = (ViewGroup) mView.getParent();
            if (parent != null) {
                parent.removeView(mView);
            }
        }

        return mView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        getIntentData();
        initUI();

        // On a fresh start the fragment is marked prepared and may fetch. On a restore, the saved
        // array is reused only if it was prepared, loaded and non-empty, which rebuilds the tabs
        // without a network call.
        if (savedInstanceState == null) {
            mIsPrepared = true;

            lazyLoad();

        } else {

            try {
                // The list is only saved once it has been loaded
                String jsonString = savedInstanceState.getString("jsonString");
                mJsonArray = jsonString != null ? new JSONArray(jsonString) : null;
                mIsPrepared = savedInstanceState.getBoolean("isPrepared");
                mIsLoaded = savedInstanceState.getBoolean("isLoaded");

                if (mIsPrepared && mIsLoaded && mJsonArray != null && mJsonArray.length() > 0) {
                    mCurrentIndex = savedInstanceState.getInt("currentIndex");
                    initViewPager();
                } else {
                    // Here mIsPrepared comes from the saved state, so lazyLoad fetches only if it
                    // was saved as true.
                    lazyLoad();
                }
            } catch (JSONException e) {

            }
        }
    }

    private void getIntentData() {
        // Screen width in pixels, divided among the visible tabs in initViewPager.
        mScreenWidth = getActivity().getResources().getDisplayMetrics().widthPixels;
        mInflater = LayoutInflater.from(getActivity());
    }

    private void initUI() {

        mScroll_View = (HorizontalScrollView) mView.findViewById(R.id.scroll_view);
        mTab_View = (LinearLayout) mView.findViewById(R.id.tab_view);

        mView_Pager = (ViewPager) mView.findViewById(R.id.view_pager);
        mLoad_View = (RelativeLayout) mView.findViewById(R.id.load_view);
        mAnimationDrawable = (AnimationDrawable) ((ImageView) mView.findViewById(R.id.load_img)).getDrawable();
        mReload_Img = (ImageView) mView.findViewById(R.id.reload_img);
        mReload_Img.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getDatas();
            }
        });
    }

    @Override
    protected void lazyLoad() {

        if (getActivity() == null || getActivity().isFinishing() || !mIsPrepared || !mIsVisible) {
            return;
        }

        // Fetches only when no array is held, so becoming visible again after a load does nothing.
        if (mJsonArray == null) {
            getDatas();
        }
    }

    private void getDatas() {

        // Ignores reload taps while a request is in flight; onAfter clears the flag.
        if (mIsLoadFlags) {
            return;
        }

        mIsLoadFlags = true;

        // The request parameters come from DiyInfo.getHashMap.
        HashMap<String, String> params = DiyInfo.getHashMap(getActivity());

        OkHttpUtils.post().url("http://api.example:8080/jmtravel/json/querybgimgdicts").params(params).tag(mTAG).build().execute(new StringCallback() {

            @Override
            public void onBefore(Request request) {

                mLoad_View.setVisibility(View.VISIBLE);
                mReload_Img.setVisibility(View.GONE);

                if (!mAnimationDrawable.isRunning()) {
                    mAnimationDrawable.start();
                }
            }

            @Override
            public void onAfter() {
                mIsLoadFlags = false;
                mLoad_View.setVisibility(View.GONE);

                if (mAnimationDrawable.isRunning()) {
                    mAnimationDrawable.stop();
                }
            }

            @Override
            public void onError(Call call, Exception e) {

                if (getActivity() == null || getActivity().isFinishing()) {
                    return;
                }

                mReload_Img.setVisibility(View.VISIBLE);
                Util.toastMessage(getActivity(), e.toString());
            }

            @Override
            public void onResponse(String response) {

                if (getActivity() == null || getActivity().isFinishing()) {
                    return;
                }

                try {
                    JSONObject jsonObject = new JSONObject(response);
                    // A code of 0 toasts the server message and offers reload, but parsing still
                    // goes on to the data array.
                    if (jsonObject.getInt("code") == 0) {
                        Util.toastMessage(getActivity(), jsonObject.getString("msg"));
                        mReload_Img.setVisibility(View.VISIBLE);
                    }

                    // getJSONArray throws if "data" is missing or not an array, which leads to the
                    // catch below.
                    mJsonArray = jsonObject.getJSONArray("data");
                    initViewPager();

                } catch (JSONException e) {
                    Util.toastMessage(getActivity(), e.toString());
                    mReload_Img.setVisibility(View.VISIBLE);
                }
            }
        });
    }

    private void initViewPager() {

        // An empty array leaves the tabs and pager hidden and offers reload, but mIsLoaded is
        // still set, and the non-null array stops lazyLoad from fetching again.
        if (mJsonArray.length() > 0) {
            mScroll_View.setVisibility(View.VISIBLE);
            mView_Pager.setVisibility(View.VISIBLE);
        } else {
            mReload_Img.setVisibility(View.VISIBLE);
        }

        mIsLoaded = true;

        // E.g. 12 entries on a 1080px screen: 8 visible tabs, 1080/8 = 135 in integer division,
        // and adding 0.5 then casting gives 135. An empty array gives width 0 and avoids division
        // by zero.
        mNormalCount = mJsonArray.length() <= 8 ? mJsonArray.length() : 8;
        mItemWidth = mNormalCount > 0 ? (int) (mScreenWidth / mNormalCount + 0.5f) : 0;

        for (int i = 0; i < mJsonArray.length(); i++) {

            // Copied to a final local so the click listener can capture this tab's index.
            final int position = i;

            try {
                JSONObject jsonObject = mJsonArray.getJSONObject(i);

                mOnlineFragment = new OnlineImageFragment();

                Bundle bundle = new Bundle();

                // Each page receives its entry's bgimgdictid as the "imgDictId" argument.
                bundle.putString("imgDictId", jsonObject.getString("bgimgdictid"));

                mOnlineFragment.setArguments(bundle);

                View root = mInflater.inflate(R.layout.layout_online_background_image_category_item_tv, null);
                TextView tv = (TextView) root.findViewById(R.id.name_text);
                tv.setText(jsonObject.getString("name"));
                tv.getLayoutParams().width = mItemWidth;

                tv.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        mView_Pager.setCurrentItem(position);
                    }
                });

                // The last tab hides its separator line.
                if (i == mJsonArray.length() - 1) {
                    root.findViewById(R.id.splitline_view).setVisibility(View.INVISIBLE);
                }

                // The first tab starts highlighted.
                if (i == 0) {
                    tv.setBackgroundColor(getActivity().getResources().getColor(R.color.color_tab_text_bg));
                }

                mTextViews.add(tv);

                mTab_View.addView(root);

                mViewList.add(mOnlineFragment);

            } catch (JSONException e) {
                // An entry missing a field fails before it is added to either list, so tabs and
                // pages are always added in pairs.
                e.printStackTrace();
            }
        }

        // The child fragment manager is used because the pages are nested inside this fragment.
        mView_Pager.setAdapter(new FragmentAdapter(mViewList, getChildFragmentManager()));
        // Shows the restored index, or 0 on a fresh start, since the int field defaults to 0.
        mView_Pager.setCurrentItem(mCurrentIndex);

        mView_Pager.addOnPageChangeListener(this);
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {

        // Exactly one tab, the selected one, keeps the highlight color; all others are cleared.
        for (int i = 0; i < mTextViews.size(); i++) {
            if (i == position) {
                mTextViews.get(i).setBackgroundColor(getActivity().getResources().getColor(R.color.color_tab_text_bg));
            } else {
                mTextViews.get(i).setBackgroundColor(Color.TRANSPARENT);
            }
        }
    }
}
