/*
 * Shows works from the newest-works endpoint in a two-column staggered grid, with pull-to-refresh
 * and a load-more footer. onActivityCreated builds views and listeners, restores saved state when
 * present, then calls lazyLoad, which either rebuilds from restored data or calls getDatas.
 * getDatas sends one paged request at a time, guarded by mIsLoadFlags; its callback fills
 * mChapterList and calls showUI, which creates the adapter and grid on first use and only
 * refreshes them afterwards. mIsLoaded decides between a first page and the next page, and
 * onRefresh clears it to restart paging.
 */
package com.norrorix.ly.store.fragment.user;

import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norrorix.ly.store.R;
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
 * 网络请求，刷新策略：下啦刷新，清除所有数据；上啦加载更多，将无效条目过滤掉。
 */
public class HomeNewFragment extends BaseFragment implements SwipeRefreshLayout.OnRefreshListener
        , RecyclerScrollListener.ScrollCustomFilter, ReverseConcernThread.ReverseConcernCustomFilter {
    /**
     * Class simple name plus the current time in milliseconds, giving each instance its own tag
     * for the requests it sends.
     */
    private final String mTAG = UserDownloadFragment.class.getSimpleName() + System.currentTimeMillis();
    private SwipeRefreshLayout mSwipe_View;//下啦刷新
    private RecyclerView mRecycler_View;
    private View mView;

    private RecyclerViewAdapter mAdapter = null;
    private RecyclerView.LayoutManager mManager;
    /**
     * Shared with the adapter created in showUI; it is changed in place by clear and by the JSON
     * parser.
     */
    private ArrayList<ChapterInfo> mChapterList = new ArrayList<>();
    private View mFooter_View;//footview
    private TextView mLoadMore_Text;
    private RelativeLayout mLoading_View;
    private LayoutInflater mInflater;
    private AnimationDrawable mFooterAnimationDrawable;

    private boolean mIsPrepared = false;//是否初始化
    private boolean mIsLoaded = false;//是否被加载过
    private boolean mIsLoadFlags = false;//网络请求标志位
    private boolean mIsRefresh = false;//是否在下拉刷新，不需要显示footerView
    private Bundle mSavedInstanceState;

    /**
     * Result of the JSON parse; a negative value on the first page keeps the grid hidden, and
     * Util.isShowFooterView receives it to decide on the footer.
     */
    private int mFooterLen; //footView加载判定，去除无效的条目
    private int mFooterHeight;
    private int mUserId;
    private int mCurrentIdex = -3; //记录当前可见view的idex

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle
            savedInstanceState) {

        // The view tree is kept in a field, so a recreated fragment view reuses the same widgets
        // and bound data.
        if (mView == null) {
            mView = LayoutInflater.from(getActivity()).inflate(R.layout.activity_normal_pullrefresh_recyclerview_without_header, null);
        } else {
            // A view can have only one parent, so the kept root is removed from its old container
            // first.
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
        outState.putBoolean("isPrepared", true);
        outState.putBoolean("isLoaded", mIsLoaded);
        outState.putInt("footerLen", mFooterLen);
        // Saves at most the list size, e.g. a position of 30 with 20 loaded items is stored as 20.
        int idex = mCurrentIdex > mChapterList.size() ? mChapterList.size() : mCurrentIdex; //进行容错处理
        outState.putInt("currentIdex", idex);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        getIntentData();
        initUI();
        addEventListener();
        // A null Bundle means a fresh start; otherwise data, flags and position are read back
        // under the keys written in onSaveInstanceState.
        mSavedInstanceState = savedInstanceState;
        if (mSavedInstanceState == null) {
            mIsPrepared = true;
        } else {
            mChapterList = (ArrayList) savedInstanceState.getSerializable("chapterList");
            mIsPrepared = savedInstanceState.getBoolean("isPrepared");
            mIsLoaded = savedInstanceState.getBoolean("isLoaded");
            mFooterLen = savedInstanceState.getInt("footerLen");
            mCurrentIdex = savedInstanceState.getInt("currentIdex");
        }

        lazyLoad();
    }

    private void getIntentData() {
        // 60dp converted to device pixels, passed to Util.isShowFooterView.
        mFooterHeight = Util.dip2px(getActivity(), 60);
        mInflater = getActivity().getLayoutInflater();
        mUserId = Util.getLoginUserId(getActivity());
    }

    private void initUI() {
        mSwipe_View = (SwipeRefreshLayout) mView.findViewById(R.id.swipe_view);
        mSwipe_View.setColorSchemeResources(R.color.color_title_headbg);
        mSwipe_View.setOnRefreshListener(this);
        mRecycler_View = (RecyclerView) mView.findViewById(R.id.recycler_view);
        // Inflated once and kept, since the footer is attached to the grid only when the adapter
        // is first built.
        if (mFooter_View == null)
            mFooter_View = mInflater.inflate(R.layout.layout_load_more, null);
        mLoadMore_Text = (TextView) mFooter_View.findViewById(R.id.loadmore_text);
        mLoading_View = (RelativeLayout) mFooter_View.findViewById(R.id.loading_view);
        ImageView load_img = (ImageView) mFooter_View.findViewById(R.id.load_img);
        mFooterAnimationDrawable = (AnimationDrawable) load_img.getDrawable();
        // The swipe container stays hidden until there is something to show.
        if (!mIsLoaded && (mChapterList == null || mChapterList.size() == 0))
            mSwipe_View.setVisibility(View.GONE);
    }

    private void addEventListener() {
        mRecycler_View.addOnScrollListener(new RecyclerScrollListener(this));
        // This deprecated setter fills a single slot that is separate from the list used by
        // addOnScrollListener, so the bottom-of-list listener above is kept.
        mRecycler_View.setOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
            }

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                //newState:1~拖动,2~惯性移动,0~静止
                super.onScrollStateChanged(recyclerView, newState);
                RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
                // Handles both linear and staggered managers; showUI only installs the staggered
                // grid.
                if (layoutManager instanceof LinearLayoutManager) {
                    LinearLayoutManager linearManager = (LinearLayoutManager) layoutManager;
                    mCurrentIdex = linearManager.findFirstVisibleItemPosition();
                } else if (layoutManager instanceof ExStaggeredGridLayoutManager) {
                    // One entry per span; taking the smaller of the two picks the item nearest the
                    // top, e.g. 7 and 6 give 6.
                    int[] lastVisiblePositions = ((ExStaggeredGridLayoutManager) layoutManager).findFirstVisibleItemPositions(null);
                    int idex = Math.min(lastVisiblePositions[0], lastVisiblePositions[1]);
                    mCurrentIdex = idex;
                }
            }
        });
    }

    @Override
    protected void lazyLoad() {
        // Returns when there is no live activity, because the steps below need one.
        if (getActivity() == null || getActivity().isFinishing()) {
            return;
        }
        if (!mIsPrepared || !mIsVisible) {
            return;
        }

        if (mSavedInstanceState != null && mIsLoaded) { //保存instance状态，如果已经加载过，则直接显示UI
            mSavedInstanceState = null;
            showUI();
            return;
        }

        getDatas();
    }

    /**
     * 获取数据，包括下拉刷新、加载更多
     */
    private void getDatas() {
        // Drops the call while a request is already running, so the same page is never fetched
        // twice at once.
        if (mIsLoadFlags) {
            return;
        }

        // Offline: the user is told and the pull spinner is stopped.
        if (!Util.networkStatusOK(getContext())) {
            Util.toastMessage(getContext(), R.string.jm_please_connect_internet_str);
            mSwipe_View.setRefreshing(false);
            return;
        }

        // Set before sending and cleared only in onAfter.
        mIsLoadFlags = true;
        // Frozen at send time, since onRefresh can reset mIsLoaded during the request; the
        // response must be handled as the page that was requested.
        final boolean firstPage = !mIsLoaded;

        // startrow is 0 for a first page, otherwise the number of rows already held, e.g. 20 after
        // one page; querynum fixes the page size at 20.
        HashMap<String, String> map = new HashMap<>();
//        ("请输入从0开始的行号");
        map.put("startrow", !mIsLoaded ? String.valueOf(0) : String.valueOf(mChapterList.size()));
//        ("一次性加载多少条");
        map.put("querynum", String.valueOf(20));
//        ("用户id");
        map.put("loginuserid", String.valueOf(mUserId));
//      ("[android设备准备是 Android; ios设备准备是IOS],[手机客户端：-->1.1.1 ; 电视客户端：--> 1.1.2]")
        map.put("platform", "Android - 1.1.2");
//      ("默认1")
        map.put("version", "1");
        OkHttpUtils.post().url("http://api.example:8080/jmtravel/json/querynewestworks").params(map).tag(mTAG)
                .build().execute(new StringCallback() {
            @Override
            public void onBefore(Request request) {
                // A first page shows the pull spinner; a next page switches the footer from its
                // text to the animated loading view.
                if (!mIsRefresh) {
                    if (!mIsLoaded) {//加载第一页的
                        if (!mSwipe_View.isRefreshing())
                            mSwipe_View.setRefreshing(true);

                    } else {//加载更多
                        // The loading animation runs only while a next page is being fetched.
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
                // Called after both success and failure, so the flag is always cleared and both
                // indicators are always reset.
                mIsLoadFlags = false;

                if (mSwipe_View.isRefreshing())
                    mSwipe_View.setRefreshing(false);
                mLoadMore_Text.setVisibility(View.VISIBLE);
                mLoading_View.setVisibility(View.GONE);
                if (mFooterAnimationDrawable.isRunning()) {
                    mFooterAnimationDrawable.stop();
                }
                // A refresh asked for while a next page was loading runs now.
                if (!firstPage && !mIsLoaded && getActivity() != null)
                    getDatas();
            }

            @Override
            public void onError(Call call, Exception e) {
                // The error dialog needs a live activity.
                if (getActivity() != null && !getActivity().isFinishing())
                    Util.toastDialogMessage(getActivity(), e.toString());
            }

            @Override
            public void onResponse(String result) {

                try {
                    // A late response after leaving the screen is ignored.
                    if (getActivity() == null || getActivity().isFinishing()) {
                        return;
                    }

                    JSONObject jsonObject = new JSONObject(result);
                    // A code of 0 shows the server message, yet the data array is still read.
                    if (jsonObject.getInt("code") == 0) {
                        Util.toastDialogMessage(getActivity(), jsonObject.getString("msg"));
                    }
                    // If there is no data array, JSONException is thrown and shown in the catch
                    // below.
                    JSONArray jsonArray = jsonObject.getJSONArray("data");
                    if (firstPage) { //下拉刷新，清除所有数据
                        mChapterList.clear();
                    }
                    // The parser appends to mChapterList and returns the value that drives the
                    // footer.
                    mFooterLen = JsonDataUtil.getIntance().jsonChapterDatas(getActivity(), jsonArray, mChapterList);//对于无效数据不进行转换
                    if (firstPage) {
                        // A negative first-page result keeps mIsLoaded false, so the next attempt
                        // asks again from row 0 and the grid is not shown.
                        if (mFooterLen < 0) {
                            if (mAdapter != null)
                                mAdapter.notifyDataSetChanged();
                            return;
                        } else {
                            mIsLoaded = true;
                        }
                    }

                    // Shows the grid for every next page and for a first page that parsed with a
                    // non-negative result.
                    showUI();

                    mRecycler_View.scrollBy(0, 0);//重新绘制，为了使footerview显示

                } catch (JSONException e) {
                    Util.toastDialogMessage(getActivity(), e.toString());
                }
            }
        });
    }

    /**
     * 显示UI
     */
    private void showUI() {
        // The grid becomes visible here for the first time, after initUI hid it.
        mSwipe_View.setVisibility(View.VISIBLE);
        // Footer visibility is set from mFooterLen before the adapter is refreshed.
        Util.isShowFooterView(mFooter_View, mFooterLen, mFooterHeight);
        if (mAdapter != null) {
            mAdapter.notifyDataSetChanged();
        } else {
            // Created only once; this screen passes 3 to HomePageAdapter, where HomeHotFragment
            // passes 1.
            mAdapter = new RecyclerViewAdapter(new HomePageAdapter(getActivity(), this, mRecycler_View, mChapterList, 3, mUserId));
            mRecycler_View.setAdapter(mAdapter);

            // Two vertical columns, with SpanSizeLookup built from the adapter and the same column
            // count.
            mManager = new ExStaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL);
            ((ExStaggeredGridLayoutManager) mManager).setSpanSizeLookup(new SpanSizeLookup(mAdapter, 2));
            // scrollToPosition on the new manager only records a pending position, which is
            // applied at its first layout once it is attached below.
            if (mCurrentIdex != -1) {
                mManager.scrollToPosition(mCurrentIdex);
            }
            mRecycler_View.setLayoutManager(mManager);

            // The footer is added after the adapter and layout manager are in place.
            RecyclerViewUtils.addFooterView(mRecycler_View, mFooter_View);
        }
    }

    @Override
    public void onRefresh() {
        // Forces a first-page request; if a next page is loading, getDatas returns and onAfter
        // runs the refresh when that load ends.
        mIsLoaded = false;
        getDatas();
    }

    @Override
    public void onScrolledToBottom() {
        // The footer is visible only when more pages are expected, so this gates load-more.
        if (mFooter_View.getVisibility() == View.VISIBLE) {
            getDatas();
        }
    }

    @Override
    public void reverseConcernSuccess() {
        // After a follow change only the rows are redrawn.
        if (mAdapter != null) {
            mAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void cancelConcernSuccess(int friendId) {
        // An unfollow is handled the same way; friendId is not used here.
        if (mAdapter != null) {
            mAdapter.notifyDataSetChanged();
        }
    }
}
