/*
 * A home-page list fragment that loads pages of chapters from a server by POST and shows them in a
 * pull-to-refresh RecyclerView, with a load-more footer. The layout is chosen by the "fromType"
 * argument: 0 gives a single-column list, and other values give a two-column staggered grid. Type
 * 2 also adds a header with a city label and three category buttons, and it finds the device's
 * city before the first request. Loading starts in lazyLoad after onActivityCreated has read the
 * arguments, built the views and restored any saved state. The fragment keeps the loaded list,
 * paging flags and scroll index across recreation.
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

public class HomePageFragment extends BaseFragment implements SwipeRefreshLayout.OnRefreshListener,RecyclerScrollListener.ScrollCustomFilter,View.OnClickListener,LocationUtil.LocationCustomFilter, ReverseConcernThread.ReverseConcernCustomFilter{
    /**
     * Tag attached to every request from this instance; the timestamp keeps each instance's tag
     * distinct.
     */
    private final String mTAG = UserDownloadFragment.class.getSimpleName() + System.currentTimeMillis();
    
    private int mUserId;
    private String mUrl = "", mCity = "";
    /**
     * Layout and behaviour switch: 0 is a linear list, 2 is the city-wide grid with header, and
     * other values are a plain grid.
     */
    private int mFromType;
    private SwipeRefreshLayout mSwipe_View;
    private View mHeader_View, mFooter_View, mView;
    private RecyclerView mRecycler_View;
    private RecyclerView.LayoutManager mManager;
    private RecyclerViewAdapter mAdapter = null;
    private LinearLayout mFirst_View, mSecond_View, mThird_View;

    private ArrayList<ChapterInfo> mChapterList = new ArrayList<ChapterInfo>();

    private TextView mLocation_Text, mLoadMore_Text;
    private RelativeLayout mLoading_View;

    private Bundle mSavedInstanceState;
    /**
     * mFooterLen is the value the parser returned for the last page, and showUI uses it to decide
     * footer visibility; mFooterHeight is 60dp converted to pixels.
     */
    private int mFooterLen, mFooterHeight;
    private LayoutInflater mInflater;
    /**
     * mIsPrepared gates lazyLoad, mIsLoaded marks that the first page has arrived, mIsLoadFlags
     * blocks overlapping requests, and while mIsRefresh is false onBefore shows a loading
     * indicator.
     */
    private boolean mIsPrepared = false, mIsLoaded = false, mIsLoadFlags = false, mIsRefresh = false;

    /**
     * First visible adapter position, or -1 when none is recorded; it is restored by scrolling to
     * it when the layout manager is created.
     */
    private int mCurrentIdex = -1;

    private AnimationDrawable mFooterAnimationDrawable;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The root view is inflated once and reused, so the fragment keeps its views when the
        // system calls onCreateView again.
        if (mView == null) {
            mView = LayoutInflater.from(getActivity()).inflate(R.layout.activity_normal_pullrefresh_recyclerview_without_header, null);
        } else {
            // A reused view may still be attached to its old container, and it must be detached
            // before it can be returned and added again.
            ViewGroup parent = (ViewGroup) mView.getParent();
            if (parent != null) {
                parent.removeView(mView);
            }
        }
        return mView;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putSerializable("chapterList", mChapterList);
        outState.putString("city", mCity);
        outState.putBoolean("isPrepared", mIsPrepared);
        outState.putBoolean("isLoaded", mIsLoaded);
        outState.putInt("footerLen", mFooterLen);
        // The saved index is clamped to the list size, because header and footer rows can put the
        // visible position past the data; for example, index 25 with 20 chapters saves 20.
        outState.putInt("currentIdex", mCurrentIdex > mChapterList.size() ? mChapterList.size() : mCurrentIdex);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        getIntentData();
        initUI();
        addEventListener();
        mSavedInstanceState = savedInstanceState;
        // A fresh start only marks the fragment as prepared, while a restore brings back the list,
        // city, flags and scroll index so lazyLoad can redraw without a request.
        if (savedInstanceState == null) {
            mIsPrepared = true;
        } else {
            mChapterList = (ArrayList<ChapterInfo>) savedInstanceState.getSerializable("chapterList");
            mIsPrepared = savedInstanceState.getBoolean("isPrepared");
            mIsLoaded = savedInstanceState.getBoolean("isLoaded");
            mCity = savedInstanceState.getString("city");
            mFooterLen = savedInstanceState.getInt("footerLen");
            mCurrentIdex = savedInstanceState.getInt("currentIdex");
        }
        lazyLoad();
    }

    private void getIntentData() {
        Bundle bundle = getArguments();
        // getArguments must supply "url" and "fromType"; a missing bundle would fail here.
        mUrl = bundle.getString("url");
        mFromType = bundle.getInt("fromType");

        mFooterHeight = Util.dip2px(getActivity(), 60);

        mInflater = getActivity().getLayoutInflater();

        mUserId = Util.getLoginUserId(getActivity());
    }

    private void initUI() {
        mSwipe_View = (SwipeRefreshLayout) mView.findViewById(R.id.swipe_view);
        mSwipe_View.setColorSchemeResources(R.color.color_title_headbg);
        mSwipe_View.setOnRefreshListener(this);
        mRecycler_View = (RecyclerView) mView.findViewById(R.id.recycler_view);

        // Only type 2 builds the header, so mLocation_Text and the three category views stay null
        // for other types.
        if (mFromType == 2) {
            mHeader_View = mInflater.inflate(R.layout.layout_home_page_citywide_header, null);
            mLocation_Text = (TextView) mHeader_View.findViewById(R.id.location_text);
            mFirst_View = (LinearLayout) mHeader_View.findViewById(R.id.first_view);
            mSecond_View = (LinearLayout) mHeader_View.findViewById(R.id.second_view);
            mThird_View = (LinearLayout) mHeader_View.findViewById(R.id.third_view);
            mFirst_View.setOnClickListener(this);
            mSecond_View.setOnClickListener(this);
            mThird_View.setOnClickListener(this);
        }

        // The footer is inflated only once, but its child views are looked up again on every call.
        if (mFooter_View == null) {
            mFooter_View = mInflater.inflate(R.layout.layout_load_more, null);
        }
        mLoadMore_Text = (TextView) mFooter_View.findViewById(R.id.loadmore_text);
        mLoading_View = (RelativeLayout) mFooter_View.findViewById(R.id.loading_view);
        mFooterAnimationDrawable = (AnimationDrawable) ((ImageView) mFooter_View.findViewById(R.id.load_img)).getDrawable();
    }

    private void addEventListener() {
        // RecyclerScrollListener reports the bottom of the list through onScrolledToBottom; the
        // second listener only records the first visible position when the scroll state changes.
        mRecycler_View.addOnScrollListener(new RecyclerScrollListener(this));
        mRecycler_View.setOnScrollListener(new RecyclerView.OnScrollListener() {

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
            }

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
                if (layoutManager instanceof LinearLayoutManager) {
                    LinearLayoutManager manager = ((LinearLayoutManager) layoutManager);
                    mCurrentIdex = manager.findFirstVisibleItemPosition();
                } else if (layoutManager instanceof ExStaggeredGridLayoutManager) {
                    ExStaggeredGridLayoutManager manager = ((ExStaggeredGridLayoutManager) layoutManager);
                    int[] arrays = manager.findFirstVisibleItemPositions(null);
                    // The staggered manager has two spans, so the smaller of the two spans' first
                    // visible positions is the topmost item.
                    mCurrentIdex = Math.min(arrays[0], arrays[1]);
                }

            }
        });
    }

    @Override
    protected void lazyLoad() {
        // Network callbacks and restores can call this after the activity is gone, so it stops
        // early in that case.
        if (getActivity() == null || getActivity().isFinishing()) {
            return;
        }
        if (!mIsPrepared || !mIsVisible) {
            return;
        }

        // On the first load it draws the empty list and starts a request; after a restore it
        // redraws the saved data once and then clears mSavedInstanceState, so later calls do
        // nothing.
        if (!mIsLoaded) {
            showUI();
            getDatas();
        } else {
            if (mSavedInstanceState != null && mIsLoaded) {//防止旋转屏幕或其他因素重载操作
                mSavedInstanceState = null;
                showUI();
                setLocationCity();
            }
        }
    }

    private void getDatas() {
        // Only one request runs at a time, and the flag is cleared in onAfter, or in
        // getLocationInfo when a location lookup stands in for the request.
        if (!mIsLoadFlags) {
            if (!Util.networkStatusOK(getContext())) {
                Util.toastMessage(getContext(), R.string.jm_please_connect_internet_str);
                mSwipe_View.setRefreshing(false);
                return;
            }
            mIsLoadFlags = true;
            // For type 2 the city must be known first: this starts a location lookup and returns
            // with the flag still set, and getLocationInfo calls getDatas again once a city has
            // been found.
            if (mFromType == 2 && mCity.length() == 0) {
                if (!mSwipe_View.isRefreshing()) {
                    mSwipe_View.setRefreshing(true);
                }
                LocationUtil.getIntance().initLocation(getActivity(), this);
                return;
            }

            // Captured before the request, because onRefresh can reset mIsLoaded while this
            // request is in flight.
            final boolean firstPage = !mIsLoaded;
            HashMap<String, String> map = new HashMap<String, String>();
            // Paging is by offset: a refresh starts at row 0, and a next page starts at the
            // current count, so 40 loaded chapters ask for rows 40 to 59.
            map.put("startrow", !mIsLoaded ? String.valueOf(0) : String.valueOf(mChapterList.size()));
            map.put("querynum", String.valueOf(20));
            map.put("loginuserid", String.valueOf(mUserId));
            map.put("platform", "Android - 1.1.2");
            map.put("version", "1");
            // The keyword is the city without its last character; an empty city sends an empty
            // keyword.
            map.put("keyword", mCity.length() == 0 ? "" : mCity.substring(0, mCity.length() - 1));
            OkHttpUtils.post().url(mUrl).params(map).tag(mTAG).build().execute(new StringCallback() {
                @Override
                public void onBefore(Request request) {
                    // The first page shows the swipe spinner, and later pages swap the footer text
                    // for the animated loading view.
                    if (!mIsRefresh) {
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
                }

                @Override
                public void onAfter() {
                    // Runs after both success and error, so the spinner, footer and request flag
                    // are always reset.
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
                        JSONObject jsonObject = new JSONObject(result);
                        int resultState = jsonObject.getInt("code");
                        // A code of 0 shows the server's message, but the data array is still
                        // parsed.
                        if (resultState == 0) {
                            Util.toastDialogMessage(getActivity(), jsonObject.getString("msg"));
                        }
                        JSONArray jsonArray = jsonObject.getJSONArray("data");
                        // A refresh replaces the list, while a next page appends to it.
                        if (firstPage) {
                            mChapterList.clear();
                        }
                        mFooterLen = JsonDataUtil.getIntance().jsonChapterDatas(getActivity(), jsonArray, mChapterList);
                        if (firstPage) {
                            // A negative parser result on the first page leaves mIsLoaded false,
                            // so the next pull or scroll retries from row 0.
                            if (mFooterLen < 0) {
                                if (mAdapter != null) {
                                    mAdapter.notifyDataSetChanged();
                                }
                                return;
                            }
                            mIsLoaded = true;
                            setLocationCity();
                        }
                        // showUI creates the adapter on the first call and afterwards only
                        // notifies it, with footer visibility taken from mFooterLen.
                        showUI();
                        mRecycler_View.scrollBy(0, 0);
                    } catch (JSONException e) {
                        Util.toastDialogMessage(getActivity(), e.toString());
                    }
                }
            });
        }
    }

    private void showUI() {
        // The footer is shown or hidden from the last page result; onScrolledToBottom loads more
        // only while it is visible.
        Util.isShowFooterView(mFooter_View, mFooterLen, mFooterHeight);

        if (mAdapter != null) {
            mAdapter.notifyDataSetChanged();
        } else {
            // HomePageAdapter is wrapped in RecyclerViewAdapter, which is the adapter that
            // RecyclerViewUtils adds header and footer views to.
            mAdapter = new RecyclerViewAdapter(new HomePageAdapter(getActivity(), this, mRecycler_View, mChapterList, mFromType, mUserId));
            mRecycler_View.setAdapter(mAdapter);

            if (mFromType == 0) {
                mManager = new LinearLayoutManager(getActivity());
            } else {
                // Two columns; SpanSizeLookup receives the wrapping adapter and the span count of
                // 2.
                mManager = new ExStaggeredGridLayoutManager(2, 1);
                ((ExStaggeredGridLayoutManager) mManager).setSpanSizeLookup(new SpanSizeLookup(mAdapter, 2));
            }

            // The saved position is applied before the manager is attached, so a restored list
            // opens where it was left.
            if (mCurrentIdex != -1) {
                mManager.scrollToPosition(mCurrentIdex);
            }
            mRecycler_View.setLayoutManager(mManager);
            if (mFromType == 2) {
                RecyclerViewUtils.addHeaderView(mRecycler_View, mHeader_View);
            }
            RecyclerViewUtils.addFooterView(mRecycler_View, mFooter_View);
        }
    }

    private void setLocationCity() {
        if (mFromType == 2) {
            // Null is turned into an empty string, which keeps the length checks in getDatas and
            // onClick valid.
            mCity = mCity == null ? "" : mCity;
            mLocation_Text.setText(mCity);
        }
    }

    @Override
    public void onRefresh() {
        // Forces the next request to start at row 0 and clear the list; if a page is already
        // loading, the new request is sent from that page's onAfter.
        mIsLoaded = false;
        getDatas();
    }

    @Override
    public void onScrolledToBottom() {
        // A hidden footer means there is nothing more to load, so bottom scrolls are ignored.
        if (mFooter_View.getVisibility() == View.VISIBLE) {
            getDatas();
        }
    }

    @Override
    public void getLocationInfo(BDLocation location) {
        // Clearing the flag here lets the getDatas call below send the real request. A null
        // location or one without a city only stops the spinner, and mCity stays empty.
        mIsLoadFlags = false;
        if (location == null || location.getCity() == null || location.getCity().length() == 0) {
            if (mSwipe_View.isRefreshing()) {
                mSwipe_View.setRefreshing(false);
            }
            return;
        }
        // The longitude, latitude and address are only printed to standard output.
        System.out.println("HomePageFragment 经度" + location.getLongitude());
        System.out.println("HomePageFragment 纬度" + location.getLatitude());
        System.out.println("HomePageFragment 当前地址" + location.getAddrStr());
        mCity = location.getCity();
        setLocationCity();
        // mCity is now set, so this call skips the location step and sends the chapter request.
        getDatas();
    }

    @Override
    public void onClick(View v) {
        // Repeated taps within the debounce window are ignored, so the activity is not opened
        // twice.
        if (Util.isFastDoubleClick()) {
            return;
        }

        // Each category view opens the chapter list with its own type number (1, 2 or 5), a title
        // and the city trimmed the same way as the request keyword.
        Intent intent = new Intent(getActivity(), ChapterListActivity.class);
        switch (v.getId()) {
            case R.id.first_view:
                intent.putExtra("chapterTpye", 1);
                intent.putExtra("Title", "旅游");
                intent.putExtra("City", mCity.length() == 0 ? "" : mCity.substring(0, mCity.length() - 1));
                break;
            case R.id.second_view:
                intent.putExtra("chapterTpye", 2);
                intent.putExtra("Title", "生活");
                intent.putExtra("City", mCity.length() == 0 ? "" : mCity.substring(0, mCity.length() - 1));
                break;
            case R.id.third_view:
                intent.putExtra("chapterTpye", 5);
                intent.putExtra("Title", "其他");
                intent.putExtra("City", mCity.length() == 0 ? "" : mCity.substring(0, mCity.length() - 1));
                break;
            default:
                break;
        }
        startActivity(intent);
        Util.openActivity(getActivity());

    }

    /**
     * 由adapter调用通知适配对象作出相应的更改
     */
    @Override
    public void reverseConcernSuccess() {
        // The whole list is redrawn so the changed follow state shows.
        if (mAdapter != null) {
            mAdapter.notifyDataSetChanged();
        }
    }

    /**
     * 由adapter调用通知适配对象作出相应的更改
     */
    @Override
    public void cancelConcernSuccess(int position) {
        // The position is not used: the whole list is redrawn, just as after a successful follow.
        if (mAdapter != null) {
            mAdapter.notifyDataSetChanged();
        }
    }
}
