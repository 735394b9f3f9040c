/*
 * Shows a two-column grid of works for the user's located city, with a header holding the city
 * name and three category buttons and a footer that loads further pages. Loading starts in
 * lazyLoad once the view is prepared and visible: if no city is known yet, getDatas asks
 * LocationUtil for a location, and getLocationInfo stores the city and calls getDatas again to
 * post the search. Each response is added to mChapterList, which the shared adapter draws; a
 * pull-down refresh restarts from the first page, and reaching the bottom asks for the next page.
 * The list, city, footer state and scroll position are saved in the bundle so a recreated fragment
 * can redraw without going to the network.
 */
package com.norrorix.ly.store.fragment.user;

import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baidu.location.BDLocation;
import com.norrorix.ly.store.R;
import com.norrorix.ly.store.a.user.ChapterListActivity;
import com.norrorix.ly.store.adapter.user.HomePageAdapter;
import com.norrorix.ly.store.bean.ChapterInfo;
import com.norrorix.ly.store.utils.Util;
import com.norrorix.ly.store.utils.json.JsonDataUtil;
import com.norrorix.ly.store.utils.recyclerview.ExStaggeredGridLayoutManager;
import com.norrorix.ly.store.utils.recyclerview.RecyclerScrollListener;
import com.norrorix.ly.store.utils.recyclerview.RecyclerViewAdapter;
import com.norrorix.ly.store.utils.recyclerview.RecyclerViewUtils;
import com.norrorix.ly.store.utils.recyclerview.SpanSizeLookup;
import com.norrorix.ly.store.utils.thread.user.ReverseConcernThread;
import com.norrorix.ly.store.utils.user.LocationUtil;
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

/**
 * 同城页面
 * 按定位城市加载作品列表
 *
 */
public class HomeCityWideFragment extends  BaseFragment implements SwipeRefreshLayout.OnRefreshListener,
        RecyclerScrollListener.ScrollCustomFilter, View.OnClickListener, LocationUtil.LocationCustomFilter, ReverseConcernThread.ReverseConcernCustomFilter {

    private SwipeRefreshLayout mSwipe_View;// 下拉刷新

    private RecyclerView mRecycler_View;// 列表
    private RecyclerView.LayoutManager mManager;
    private RecyclerViewAdapter mAdapter = null;

    private LayoutInflater mInflater;
    private View mHeader_View;// 头部
    private TextView mLocation_Text;// 定位城市

    private LinearLayout mFirst_View;// 旅游分类
    private LinearLayout mSecond_View;// 生活分类
    private LinearLayout mThird_View;// 其他分类

    private View mFooter_View;// 底部
    private RelativeLayout mLoading_View;
    private TextView mLoadMore_Text;// 加载更多
    private AnimationDrawable mFooterAnimationDrawable;

    /**
     * Held from onActivityCreated until lazyLoad uses it once to choose the restore path, then
     * cleared so later lazyLoad calls fetch normally.
     */
    private Bundle mSavedInstanceState;
    private ArrayList<ChapterInfo> mChapterList = new ArrayList<ChapterInfo>();// 内容集合

    private int mUserId;
    /**
     * Result of the last JSON parse; it decides whether the footer shows, and the footer's
     * visibility in turn gates loading more pages in onScrolledToBottom.
     */
    private int mFooterLen;// 底部
    private int mFooterHeight;
    /**
     * First visible adapter position, -1 until the user scrolls; it is saved and used to scroll
     * back after the grid is rebuilt.
     */
    private int mCurrentIdex = -1;// 记住滚动的位置

    private String mCity = "";// 定位城市
    private View mView;

    /**
     * Set once the views exist; lazyLoad does nothing before then.
     */
    private boolean mIsPrepared = false;
    /**
     * True once a first page has been parsed; it chooses between startrow 0 and appending, and
     * onRefresh clears it to start over.
     */
    private boolean mIsLoaded = false;
    /**
     * Set while a location lookup or request is in flight so that overlapping calls to getDatas
     * return at once.
     */
    private boolean mIsLoadFlags = false;
    private boolean mIsRefresh = false;

    /**
     * Appending the creation time makes the tag differ per instance, so this fragment's requests
     * are told apart from any other instance's.
     */
    private final String mTAG = UserDownloadFragment.class.getSimpleName() + System.currentTimeMillis();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The inflated view is kept across onCreateView calls; when it is reused it must first be
        // detached from its old parent, or adding it to the new container would fail because it
        // already has one.
        if (mView == null) {
            mView = LayoutInflater.from(getActivity()).inflate(R.layout.activity_normal_pullrefresh_recyclerview_without_header, null);
        } else {
            ViewGroup vp = (ViewGroup) mView.getParent();
            if (vp != null) {
                vp.removeView(mView);
            }
        }
        return mView;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putSerializable("chapterList", mChapterList);
        outState.putString("city", mCity);
        outState.putBoolean("isPrepared", true);
        outState.putBoolean("isLoaded", mIsLoaded);
        outState.putInt("footerLen", mFooterLen);
        // The saved index is capped at the list size; for example, a position of 25 with 20 saved
        // items is stored as 20.
        outState.putInt("currentIdex", mCurrentIdex > mChapterList.size() ? mChapterList.size() : mCurrentIdex);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Order matters: getIntentData sets the inflater that initUI uses, and addEventListener
        // needs the RecyclerView found by initUI.
        getIntentData();
        initUI();
        addEventListener();
        mSavedInstanceState = savedInstanceState;
        if (mSavedInstanceState == null) {
            mIsPrepared = true;
        } else {
            // Restored values replace the defaults before lazyLoad, so a fragment that had loaded
            // redraws the saved list instead of fetching.
            mChapterList = (ArrayList<ChapterInfo>) savedInstanceState.getSerializable("chapterList");
            mIsPrepared = savedInstanceState.getBoolean("isPrepared");
            mIsLoaded = savedInstanceState.getBoolean("isLoaded");
            mCity = savedInstanceState.getString("city");
            mFooterLen = savedInstanceState.getInt("footerLen");
            mCurrentIdex = savedInstanceState.getInt("currentIdex");
        }
        lazyLoad();
    }

    // 初始化基础数据
    private void getIntentData() {
        mFooterHeight = Util.dip2px(getActivity(), 60.0F);
        mInflater = getActivity().getLayoutInflater();
        mUserId = Util.getLoginUserId(getActivity());
    }

    // 初始化控件
    private void initUI() {
        mSwipe_View = (SwipeRefreshLayout) mView.findViewById(R.id.swipe_view);
        mSwipe_View.setColorSchemeResources(R.color.color_title_headbg);
        mSwipe_View.setOnRefreshListener(this);
        mRecycler_View = (RecyclerView) mView.findViewById(R.id.recycler_view);

        // 头部
        mHeader_View = mInflater.inflate(R.layout.layout_home_page_citywide_header, null);
        mLocation_Text = (TextView) mHeader_View.findViewById(R.id.location_text);
        mFirst_View = (LinearLayout) mHeader_View.findViewById(R.id.first_view);
        mSecond_View = (LinearLayout) mHeader_View.findViewById(R.id.second_view);
        mThird_View = (LinearLayout) mHeader_View.findViewById(R.id.third_view);
        mFirst_View.setOnClickListener(this);
        mSecond_View.setOnClickListener(this);
        mThird_View.setOnClickListener(this);

        // 底部
        if (mFooter_View == null) {
            mFooter_View = mInflater.inflate(R.layout.layout_load_more, null);
        }
        mLoadMore_Text = (TextView) mFooter_View.findViewById(R.id.loadmore_text);
        mLoading_View = (RelativeLayout) mFooter_View.findViewById(R.id.loading_view);
        ImageView footerload_img_view = (ImageView) mFooter_View.findViewById(R.id.load_img);
        mFooterAnimationDrawable = (AnimationDrawable) footerload_img_view.getDrawable();

        // The list stays hidden until showUI has real data to draw.
        if (!mIsLoaded && (mChapterList == null || mChapterList.size() == 0)) {
            mSwipe_View.setVisibility(View.GONE);
        }
    }

    // 增加监听器
    private void addEventListener() {
        mRecycler_View.addOnScrollListener(new RecyclerScrollListener(this));
        mRecycler_View.setOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
            }

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                LinearLayoutManager linearManager;
                ExStaggeredGridLayoutManager staggeredGridLayoutManager;
                int[] lastVisiblePositions;
                RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
                if (layoutManager instanceof LinearLayoutManager) {
                    linearManager = (LinearLayoutManager) layoutManager;
                    // The first visible position is what onSaveInstanceState stores and showUI
                    // scrolls back to.
                    mCurrentIdex = linearManager.findFirstVisibleItemPosition();
                } else if (layoutManager instanceof ExStaggeredGridLayoutManager) {
                    staggeredGridLayoutManager = (ExStaggeredGridLayoutManager) layoutManager;
                    lastVisiblePositions = staggeredGridLayoutManager.findFirstVisibleItemPositions(null);
                    // The grid returns one first-visible position per column, and the smaller one
                    // is kept; for example, columns at 4 and 3 give 3.
                    mCurrentIdex = Math.min(lastVisiblePositions[0], lastVisiblePositions[1]);
                }
            }
        });
    }

    @Override
    protected void lazyLoad() {
        if (getActivity() == null || getActivity().isFinishing()) {
            return;
        }
        if (!mIsPrepared || !mIsVisible) {
            return;
        }
        // Only a restored fragment that had already loaded takes this path; it redraws from the
        // bundle, and clearing the bundle makes any later call fetch normally.
        if (mSavedInstanceState != null && mIsLoaded) {
            mSavedInstanceState = null;
            showUI();
            setLocationCity();
            return;
        }
        getDatas();
    }

    // 下载数据，未定位时先定位城市
    private void getDatas() {
        if (mIsLoadFlags) {
            return;
        }
        // Without a network the spinner is stopped and the flag is left clear, so a later refresh
        // can try again.
        if (!Util.networkStatusOK(getContext())) {
            Util.toastMessage(getContext(), R.string.jm_please_connect_internet_str);
            mSwipe_View.setRefreshing(false);
            return;
        }
        mIsLoadFlags = true;
        // With no city yet, only a location lookup starts here; the request is posted when
        // getLocationInfo calls back into this method.
        if (mCity.length() == 0) {
            if (!mSwipe_View.isRefreshing()) {
                mSwipe_View.setRefreshing(true);
            }
            LocationUtil.getIntance().initLocation(getActivity(), this);
        } else {
            // Captured when the request is sent, so a refresh that clears mIsLoaded while this
            // request runs does not make the response clear the list.
            final boolean firstPage = !mIsLoaded;
            HashMap<String, String> map = new HashMap<String, String>();
            // Pages of 20 rows: the first page starts at 0, and later ones start at the number
            // already held, so with 40 items loaded the next request asks from row 40.
            map.put("startrow", !mIsLoaded ? String.valueOf(0) : String.valueOf(mChapterList.size()));
            map.put("querynum", String.valueOf(20));
            map.put("loginuserid", String.valueOf(mUserId));
            map.put("platform", "Android - 1.1.2");
            map.put("version", "1");
            // The last character of the city name is dropped, so a three-character name sends only
            // its first two.
            map.put("keyword", mCity.length() == 0 ? "" : mCity.substring(0, mCity.length() - 1));

            OkHttpUtils.post().url("http://api.example:8080/travel/json/searchworks").params(map).tag(mTAG).build().execute(new StringCallback() {
                @Override
                public void onBefore(Request request) {
                    // When the request is not a refresh, a first page shows the pull-down spinner
                    // and a later page shows the footer's loading animation instead of its text.
                    if (mIsRefresh) {
                        return;
                    }
                    if (!mIsLoaded) {
                        if (!mSwipe_View.isRefreshing()) {
                            mSwipe_View.setRefreshing(true);
                        }
                    } else {
                        mLoadMore_Text.setVisibility(View.GONE);
                        mLoading_View.setVisibility(View.VISIBLE);
                        if (!mFooterAnimationDrawable.isRunning()) {
                            mFooterAnimationDrawable.start();
                        }
                    }
                }

                @Override
                public void onAfter() {
                    // Runs after success or failure, clearing the in-flight flag and resetting
                    // both loading indicators so the next request can start.
                    mIsLoadFlags = false;
                    if (mSwipe_View.isRefreshing()) {
                        mSwipe_View.setRefreshing(false);
                    }
                    mLoadMore_Text.setVisibility(View.VISIBLE);
                    mLoading_View.setVisibility(View.GONE);
                    if (mFooterAnimationDrawable.isRunning()) {
                        mFooterAnimationDrawable.stop();
                    }
                    // A refresh asked for while a next page was loading runs now.
                    if (!firstPage && !mIsLoaded && getActivity() != null) {
                        getDatas();
                    }
                }

                @Override
                public void onError(Call call, Exception e) {
                    // A response arriving after the activity is gone is dropped, since the toast
                    // needs a live activity.
                    if (getActivity() == null || getActivity().isFinishing()) {
                        return;
                    }
                    Util.toastDialogMessage(getActivity(), e.toString());
                }

                @Override
                public void onResponse(String result) {
                    if (getActivity() == null || getActivity().isFinishing()) {
                        return;
                    }
                    try {
                        JSONObject mJsonObj = new JSONObject(result);
                        // A code of 0 shows the server message, but the data array is still parsed
                        // after it.
                        if (mJsonObj.getInt("code") == 0) {
                            Util.toastDialogMessage(getActivity(), mJsonObj.getString("msg"));
                        }
                        JSONArray mJsonDataArray = mJsonObj.getJSONArray("data");
                        // Only a first page replaces the list; later pages are appended by the
                        // parser to the same list.
                        if (firstPage) {
                            mChapterList.clear();
                        }
                        mFooterLen = JsonDataUtil.getIntance().jsonChapterDatas(getActivity(), mJsonDataArray, mChapterList);
                        if (firstPage) {
                            // A negative parse result on the first page leaves mIsLoaded false and
                            // skips showUI, so the next getDatas asks for the first page again.
                            if (mFooterLen < 0) {
                                if (mAdapter != null) {
                                    mAdapter.notifyDataSetChanged();
                                }
                                return;
                            }
                            mIsLoaded = true;
                            setLocationCity();
                        }
                        showUI();
                        mRecycler_View.scrollBy(0, 0);
                    } catch (JSONException e) {
                        Util.toastDialogMessage(getActivity(), e.toString());
                    }
                }
            });
        }
    }

    // 显示控件视图
    private void showUI() {
        mSwipe_View.setVisibility(View.VISIBLE);
        // The footer is shown or hidden from mFooterLen, which in turn decides whether reaching
        // the bottom loads more.
        Util.isShowFooterView(mFooter_View, mFooterLen, mFooterHeight);
        if (mAdapter != null) {
            mAdapter.notifyDataSetChanged();
        } else {
            // The adapter is built once around the shared mChapterList; later calls only notify
            // it, since the parser changes that same list in place.
            mAdapter = new RecyclerViewAdapter(new HomePageAdapter(getActivity(), this, mRecycler_View, mChapterList, 2, mUserId));
            mRecycler_View.setAdapter(mAdapter);
            mManager = new ExStaggeredGridLayoutManager(2, ExStaggeredGridLayoutManager.VERTICAL);
            ((ExStaggeredGridLayoutManager) mManager).setSpanSizeLookup(new SpanSizeLookup(mAdapter, 2));
            if (mCurrentIdex != -1) {
                // The saved position is applied before the layout manager is attached, so the
                // restored grid opens where the user left it.
                mManager.scrollToPosition(mCurrentIdex);
            }
            mRecycler_View.setLayoutManager(mManager);
            // Header and footer are added after the adapter and layout manager are set.
            RecyclerViewUtils.addHeaderView(mRecycler_View, mHeader_View);
            RecyclerViewUtils.addFooterView(mRecycler_View, mFooter_View);
        }
    }

    // 设置用户当前的城市
    private void setLocationCity() {
        // A null city, for example from a restored bundle, is stored as an empty string. The next
        // getDatas then looks the location up again.
        mCity = mCity == null ? "" : mCity;
        mLocation_Text.setText(mCity);
    }

    @Override
    public void onRefresh() {
        // Clearing mIsLoaded makes the next request a first page; if a next-page request is still
        // running, getDatas returns early and that request's onAfter starts the first-page load.
        mIsLoaded = false;
        getDatas();
    }

    @Override
    public void onScrolledToBottom() {
        // A footer hidden by showUI marks the end of the data, so no further page is asked for.
        if (mFooter_View.getVisibility() == View.VISIBLE) {
            getDatas();
        }
    }

    @Override
    public void getLocationInfo(BDLocation location) {
        // The flag is cleared before the recursive getDatas below, which would otherwise return at
        // once.
        mIsLoadFlags = false;
        // A failed lookup only stops the spinner; the city stays empty, so the next refresh tries
        // locating again.
        if (location == null || location.getCity() == null || location.getCity().length() == 0) {
            if (mSwipe_View.isRefreshing()) {
                mSwipe_View.setRefreshing(false);
            }
        } else {
            System.out.println("HomePageFragment 经度" + location.getLongitude());
            System.out.println("HomePageFragment 纬度" + location.getLatitude());
            System.out.println("HomePageFragment 当前地址" + location.getAddrStr());

            mCity = location.getCity();
            setLocationCity();
            getDatas();
        }
    }

    @Override
    public void onClick(View v) {
        // Taps in quick succession are ignored so that one action does not open the list twice.
        if (Util.isFastDoubleClick()) {
            return;
        }
        Intent intent = new Intent(getActivity(), ChapterListActivity.class);
        // Each category button passes its own type code (1, 2 or 5), a title and the city without
        // its last character, as the search request does.
        switch (v.getId()) {
            case R.id.first_view:// 旅游
                intent.putExtra("chapterTpye", 1);
                intent.putExtra("Title", "旅游");
                intent.putExtra("City", mCity.substring(0, mCity.length() - 1));
                break;
            case R.id.second_view:// 生活
                intent.putExtra("chapterTpye", 2);
                intent.putExtra("Title", "生活");
                intent.putExtra("City", mCity.substring(0, mCity.length() - 1));
                break;
            case R.id.third_view:// 其他
                intent.putExtra("chapterTpye", 5);
                intent.putExtra("Title", "其他");
                intent.putExtra("City", mCity.substring(0, mCity.length() - 1));
                break;
        }
        startActivity(intent);
        Util.openActivity(getActivity());
    }

    @Override
    public void reverseConcernSuccess() {
        // A follow change only alters row content, so the whole list is redrawn.
        if (mAdapter != null) {
            mAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void cancelConcernSuccess(int aPosition) {
        // The given position is not used; the whole list is redrawn as on a follow.
        if (mAdapter != null) {
            mAdapter.notifyDataSetChanged();
        }
    }
}
