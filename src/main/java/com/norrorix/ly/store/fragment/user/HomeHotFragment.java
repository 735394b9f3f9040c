/*
 * Shows works from the recommend-works endpoint in a two-column staggered grid, with
 * pull-to-refresh and a load-more footer. onActivityCreated prepares views and listeners, restores
 * any saved state, then calls lazyLoad, which either rebuilds the grid from restored data or calls
 * getDatas. getDatas posts one page request at a time, guarded by mIsLoadFlags, and its callback
 * appends to or replaces mChapterList before showUI creates or refreshes the adapter. mIsLoaded
 * tells getDatas whether to ask for the first page or the next one, and onRefresh resets it to
 * force a reload.
 */
package com.norrorix.ly.store.fragment.user;

import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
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
 * 首页最热
 */
public class HomeHotFragment extends BaseFragment implements SwipeRefreshLayout.OnRefreshListener
        , RecyclerScrollListener.ScrollCustomFilter, ReverseConcernThread.ReverseConcernCustomFilter {

    /**
     * Class simple name plus the creation time in milliseconds, so each instance gets its own tag
     * for the requests it sends.
     */
    private final String mTAG = UserDownloadFragment.class.getSimpleName() + System.currentTimeMillis();
    private SwipeRefreshLayout mSwipe_View;
    private RecyclerView mRecycler_View;
    private View mView;

    private RecyclerViewAdapter mAdapter = null;
    private RecyclerView.LayoutManager mManager;
    /**
     * The one list handed to the adapter in showUI; pages are appended in place, so any
     * replacement must happen before the adapter is built.
     */
    private ArrayList<ChapterInfo> mChapterList = new ArrayList<>();
    private View mFooter_View;
    private TextView mLoadMore_Text;
    private RelativeLayout mLoading_View;
    private LayoutInflater mInflater;
    private AnimationDrawable mFooterAnimationDrawable;

    private boolean mIsPrepared = false;
    private boolean mIsLoaded = false;//是否被加载过
    private boolean mIsLoadFlags = false;//是否正在加载
    private boolean mIsRefresh = false;//是否在下拉刷新，不需要显示footerView
    private Bundle mSavedInstanceState;

    /**
     * Filled from the JSON parse result; a negative value on the first page stops the grid from
     * being shown, and it is passed to Util.isShowFooterView to size the footer.
     */
    private int mFooterLen;
    private int mFooterHeight;
    private int mUserId;
    /**
     * Topmost visible grid position, kept up to date by the scroll-state listener and saved on
     * rotation; -1 means none was recorded.
     */
    private int mCurrentIdex = -1;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle
            savedInstanceState) {

        // The inflated root is kept across view recreations, so a recreated view reuses the old
        // tree and the data bound to it.
        if (mView == null) {
            mView = LayoutInflater.from(getActivity()).inflate(R.layout.activity_normal_pullrefresh_recyclerview_without_header, null);
        } else {
            // A View may have only one parent, so the kept root is detached from its previous
            // container before it is returned again.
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
        // Clamps the saved position to the list size, e.g. a position of 25 with 20 items is saved
        // as 20.
        int idex = mCurrentIdex > mChapterList.size() ? mChapterList.size() : mCurrentIdex; //进行容错处理
        outState.putInt("currentIdex", idex);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        getIntentData();
        initUI();
        addEventListener();
        mSavedInstanceState = savedInstanceState;
        // With no saved state this is a fresh start; otherwise the list, flags and scroll position
        // come back from the Bundle written in onSaveInstanceState.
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
        // Footer height is 60dp converted to pixels for the device density.
        mFooterHeight = Util.dip2px(getActivity(), 60);
        mInflater = getActivity().getLayoutInflater();
        mUserId = Util.getLoginUserId(getActivity());
    }

    private void initUI() {
        mSwipe_View = (SwipeRefreshLayout) mView.findViewById(R.id.swipe_view);
        mSwipe_View.setColorSchemeResources(R.color.color_title_headbg);
        mSwipe_View.setOnRefreshListener(this);
        mRecycler_View = (RecyclerView) mView.findViewById(R.id.recycler_view);
        // The footer is inflated once and reused, so it keeps its state across view recreations.
        if (mFooter_View == null)
            mFooter_View = mInflater.inflate(R.layout.layout_load_more, null);
        mLoadMore_Text = (TextView) mFooter_View.findViewById(R.id.loadmore_text);
        mLoading_View = (RelativeLayout) mFooter_View.findViewById(R.id.loading_view);
        ImageView load_img = (ImageView) mFooter_View.findViewById(R.id.load_img);
        mFooterAnimationDrawable = (AnimationDrawable) load_img.getDrawable();
        // The list stays hidden until the first page arrives or restored data exists.
        if (!mIsLoaded && (mChapterList == null || mChapterList.size() == 0))
            mSwipe_View.setVisibility(View.GONE);
    }

    private void addEventListener() {
        mRecycler_View.addOnScrollListener(new RecyclerScrollListener(this));
        // setOnScrollListener fills a separate single slot in RecyclerView, so the
        // RecyclerScrollListener added above keeps firing as well.
        mRecycler_View.setOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
            }

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
                if (layoutManager instanceof ExStaggeredGridLayoutManager) {
                    int[] lastVisiblePositions = ((ExStaggeredGridLayoutManager) layoutManager).findFirstVisibleItemPositions(null);
                    // With two spans the array has two entries, and the smaller one is the topmost
                    // item, e.g. spans at 4 and 5 give 4.
                    mCurrentIdex = Math.min(lastVisiblePositions[0], lastVisiblePositions[1]);
                }
            }
        });
    }

    @Override
    protected void lazyLoad() {
        // Stops when the fragment is detached or its activity is closing, since later steps need a
        // live activity.
        if (getActivity() == null || getActivity().isFinishing()) {
            return;
        }
        if (!mIsPrepared || !mIsVisible) {
            return;
        }

        // After a restore with data already loaded, the grid is rebuilt from the saved list
        // without a network call; clearing the Bundle makes later calls fetch normally.
        if (mSavedInstanceState != null && mIsLoaded) {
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
        // Only one request may be in flight; a scroll or refresh during a load is dropped here.
        if (mIsLoadFlags) {
            return;
        }

        // With no network the refresh spinner is stopped so it does not keep turning.
        if (!Util.networkStatusOK(getContext())) {
            Util.toastMessage(getContext(), R.string.jm_please_connect_internet_str);
            mSwipe_View.setRefreshing(false);
            return;
        }

        mIsLoadFlags = true;
        // Captured at send time, because onRefresh can reset mIsLoaded while the request is still
        // running; the callbacks must act on the kind of page that was actually asked for.
        final boolean firstPage = !mIsLoaded;

        // Paging is by row offset: the first page starts at 0, and later pages start at the
        // current list size, e.g. after two pages of 20 rows the next startrow is 40.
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
        OkHttpUtils.post().url("http://api.example:8080/jmtravel/json/queryrecommendworks").params(map).tag(mTAG)
                .build().execute(new StringCallback() {
            @Override
            public void onBefore(Request request) {
                // A first page shows the pull spinner; a next page instead swaps the footer text
                // for its animated loading view.
                if (!mIsRefresh) {
                    if (!mIsLoaded) {//加载第一页的
                        if (!mSwipe_View.isRefreshing())
                            mSwipe_View.setRefreshing(true);

                    } else {//加载更多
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
                // Runs after success or failure, clearing the in-flight flag and resetting both
                // loading indicators.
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
                // Errors are shown only while the activity is alive to host the dialog.
                if (getActivity() != null && !getActivity().isFinishing())
                    Util.toastDialogMessage(getActivity(), e.toString());
            }

            @Override
            public void onResponse(String response) {
                // The response can arrive after the user has left, so nothing is touched once the
                // activity is gone.
                if (getActivity() == null || getActivity().isFinishing()) {
                    return;
                }
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    // A code of 0 shows the server message, but parsing still continues with the
                    // data array.
                    if (jsonObject.getInt("code") == 0) {
                        Util.toastDialogMessage(getActivity(), jsonObject.getString("msg"));
                    }
                    // A missing data array throws JSONException, which is caught below and shown
                    // to the user.
                    JSONArray jsonArray = jsonObject.getJSONArray("data");
                    // A first page replaces the whole list, covering both the initial load and a
                    // pull-to-refresh.
                    if (firstPage) {
                        mChapterList.clear();
                    }

                    mFooterLen = JsonDataUtil.getIntance().jsonChapterDatas(getActivity(), jsonArray, mChapterList);//对于无效数据不进行转换
                    if (firstPage) {
                        // A negative result on the first page leaves mIsLoaded false and skips
                        // showUI, so the cleared list is only redrawn if an adapter already
                        // exists.
                        if (mFooterLen < 0) {
                            if (mAdapter != null)
                                mAdapter.notifyDataSetChanged();
                            return;
                        } else {
                            mIsLoaded = true;
                        }
                    }

                    // Reached for every next page and for a first page with a non-negative result.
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
        mSwipe_View.setVisibility(View.VISIBLE);
        // Footer visibility and size depend on mFooterLen, and onScrolledToBottom reads that
        // visibility to decide whether to load more.
        Util.isShowFooterView(mFooter_View, mFooterLen, mFooterHeight);
        if (mAdapter != null) {
            mAdapter.notifyDataSetChanged();
        } else {
            // Built only once and wrapped in RecyclerViewAdapter; later calls only notify it. This
            // screen passes 1 to HomePageAdapter, where HomeNewFragment passes 3.
            mAdapter = new RecyclerViewAdapter(new HomePageAdapter(getActivity(), this, mRecycler_View, mChapterList, 1, mUserId));
            mRecycler_View.setAdapter(mAdapter);

            mManager = new ExStaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL);
            ((ExStaggeredGridLayoutManager) mManager).setSpanSizeLookup(new SpanSizeLookup(mAdapter, 2));
            // scrollToPosition only stores a pending position, which the grid applies at its first
            // layout after being attached on the next line.
            if (mCurrentIdex != -1) {
                mManager.scrollToPosition(mCurrentIdex);
            }
            mRecycler_View.setLayoutManager(mManager);

            // The footer is added after the adapter and layout manager are set.
            RecyclerViewUtils.addFooterView(mRecycler_View, mFooter_View);
        }
    }

    @Override
    public void onRefresh() {
        // Marks the next request as a first page; if a next page is already loading, getDatas
        // returns and onAfter runs the refresh later.
        mIsLoaded = false;
        getDatas();
    }

    @Override
    public void onScrolledToBottom() {
        // A visible footer means more pages are expected, so reaching the bottom fetches the next
        // one.
        if (mFooter_View.getVisibility() == View.VISIBLE) {
            getDatas();
        }
    }

    @Override
    public void reverseConcernSuccess() {
        // Follow or unfollow results only need the existing rows redrawn; nothing is fetched
        // again.
        if (mAdapter != null) {
            mAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void cancelConcernSuccess(int friendId) {
        if (mAdapter != null) {
            mAdapter.notifyDataSetChanged();
        }
    }
}
