/*
 * Shows a pull-to-refresh, paged list of chapters fetched by POST from the talent-works endpoint,
 * loading only once the fragment is both prepared and visible. onActivityCreated wires views,
 * restores list state if any, then calls lazyLoad, which either redraws restored data or calls
 * getDatas. getDatas, its callbacks, onRefresh and onScrolledToBottom share mChapterList,
 * mIsLoaded and mIsLoadFlags: mIsLoaded picks first page versus next page, and mIsLoadFlags keeps
 * one request in flight. showUI builds the adapter over the shared list once, and later calls only
 * notify it.
 */
package com.norrorix.ly.store.fragment.user;

import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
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
import com.norrorix.ly.store.utils.recyclerview.RecyclerScrollListener;
import com.norrorix.ly.store.utils.recyclerview.RecyclerViewAdapter;
import com.norrorix.ly.store.utils.recyclerview.RecyclerViewUtils;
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
 * 首页-达人秀
 */
public class HomeTalentShowFragment extends BaseFragment implements SwipeRefreshLayout.OnRefreshListener, RecyclerScrollListener.ScrollCustomFilter,ReverseConcernThread.ReverseConcernCustomFilter {

    // TAG
    private final String mTAG = UserDownloadFragment.class.getSimpleName() + System.currentTimeMillis();

    // 视图
    private View mView;
    private SwipeRefreshLayout mSwipe_View;
    private RecyclerView mRecycler_View;
    private RelativeLayout mLoading_View;
    private TextView mLoadMore_Text;
    private View mFooter_View;


    // UI
    private AnimationDrawable mFooterAnimationDrawable;

    // 列表
    private RecyclerViewAdapter mAdapter = null;
    private RecyclerView.LayoutManager mManager;
    private ArrayList<ChapterInfo> mChapterList = new ArrayList<>();

    private int mFooterHeight;
    private LayoutInflater mInflater;

    // 数据
    private int mUserId;// 当前登录用户id

    //标志
    private boolean mIsPrepared = false;// 是否创建视图
    private boolean mIsLoaded = false;// 是否请求数据成功
    private boolean mIsLoadFlags = false;// 是否正在请求数据
    private boolean mIsRefresh = false;// 是否正在刷新

    // 数据
    private int mFooterLen;
    private int mCurrentIdex = -1;

    // Fragment生命周期
    private Bundle mSavedInstanceState;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The inflated view is kept on the instance and reused, so a second onCreateView call
        // detaches it from its old parent first; a view can have only one parent, and adding it
        // again would throw IllegalStateException.
        if (null == mView) {
            mView = LayoutInflater.from(getActivity()).inflate(R.layout.activity_normal_pullrefresh_recyclerview_without_header, null);
        } else {
            ViewGroup viewGroup = (ViewGroup) mView.getParent();
            if (null != viewGroup) {
                viewGroup.removeView(mView);
            }
        }
        return mView;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putSerializable("chapterList", mChapterList);
        outState.putBoolean("isPrepared",true);
        outState.putBoolean("isLoaded", mIsLoaded);
        outState.putInt("footerLen",mFooterLen);
        //恢复position
        int lastIdex = mCurrentIdex > mChapterList.size() ? mChapterList.size() : mCurrentIdex;
        outState.putInt("currentIdex", lastIdex);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        getIntentData();
        initUI();
        addEventListener();

        mSavedInstanceState = savedInstanceState;
        if (null == mSavedInstanceState) {
            mIsPrepared = true;
        } else {
            // Replaces the list with the saved copy, so the adapter created later in showUI binds
            // to this restored instance.
            mChapterList = (ArrayList<ChapterInfo>) savedInstanceState.getSerializable("chapterList");
            mIsPrepared = savedInstanceState.getBoolean("isPrepared");
            mIsLoaded = savedInstanceState.getBoolean("isLoaded");
            mFooterLen = savedInstanceState.getInt("footerLen");
            mCurrentIdex = savedInstanceState.getInt("currentIdex");
        }
        // Runs after all state is restored, because lazyLoad reads mIsPrepared, mIsLoaded and
        // mSavedInstanceState to choose between redrawing and fetching.
        lazyLoad();

    }

    /**
     * 获取传递过来的数据
     */
    private void getIntentData() {
        // Footer height of 60dp converted to pixels, later passed with mFooterLen to
        // Util.isShowFooterView.
        mFooterHeight = Util.dip2px(getActivity(),60.0F);
        mInflater = getActivity().getLayoutInflater();
        mUserId = Util.getLoginUserId(getActivity());
    }

    /**
     * 初始化UI
     */
    private void initUI() {
        mSwipe_View = (SwipeRefreshLayout) mView.findViewById(R.id.swipe_view);
        mSwipe_View.setColorSchemeResources(R.color.color_title_headbg);
        mSwipe_View.setOnRefreshListener(this);

        mRecycler_View = (RecyclerView) mView.findViewById(R.id.recycler_view);

        // The footer is inflated only once per instance, so the same footer view is found again on
        // later initUI calls.
        if (null == mFooter_View) {
            mFooter_View = mInflater.inflate(R.layout.layout_load_more, null);
        }
        mLoadMore_Text = (TextView) mFooter_View.findViewById(R.id.loadmore_text);
        mLoading_View = (RelativeLayout) mFooter_View.findViewById(R.id.loading_view);
        ImageView load_Img = (ImageView) mFooter_View.findViewById(R.id.load_img);
        mFooterAnimationDrawable = (AnimationDrawable) load_Img.getDrawable();

        // Keeps the list hidden until something can be shown; showUI makes it visible again.
        if (!mIsLoaded && (null == mChapterList || mChapterList.size() == 0)) {
            mSwipe_View.setVisibility(View.GONE);
        }

    }

    /**
     * 添加事件
     */
    private void addEventListener() {
        mRecycler_View.addOnScrollListener(new RecyclerScrollListener(this));

        //记录第一个可见项的位置，用于重建后恢复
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
                    LinearLayoutManager linearManager = (LinearLayoutManager) layoutManager;
                    // 获取第一个可见view的位置
                    mCurrentIdex = linearManager.findFirstVisibleItemPosition();
                }

            }
        });

    }


    /**
     * 懒加载
     */
    @Override
    protected void lazyLoad() {
        if (null == getActivity() || getActivity().isFinishing()) {
            return;
        }
        // mIsVisible comes from BaseFragment; nothing is fetched until the view is prepared and
        // the fragment is visible.
        if (!mIsPrepared || !mIsVisible) {
            return;
        }
        // After a restore with data already loaded, the saved list is redrawn without a request,
        // and mSavedInstanceState is cleared so later calls fetch normally.
        if (null != mSavedInstanceState && mIsLoaded) {
            mSavedInstanceState = null;
            showUI();
        } else {
            getDatas();
        }
    }

    /**
     * 网络请求获取数据
     */
    private void getDatas() {
        // 正在请求
        if (mIsLoadFlags) {
            return;
        }

        // 网络不可用
        if (!Util.networkStatusOK(getContext())) {
            Util.toastMessage(getContext(), R.string.jm_please_connect_internet_str);
            // Stops a pull-to-refresh spinner that the user may have started, since no request
            // will follow.
            mSwipe_View.setRefreshing(false);
            return;
        }

        // 请求数据
        mIsLoadFlags = true;
        // Captured before the request so the callbacks know which kind of load this was, even if
        // onRefresh changes mIsLoaded meanwhile.
        final boolean firstPage = !mIsLoaded;
        HashMap<String, String> map = new HashMap<>();
        // First page starts at row 0; a next page starts at the current size, e.g. 40 items gives
        // startrow 40 and asks for 20 more.
        map.put("startrow", !mIsLoaded ? String.valueOf(0) : String.valueOf(mChapterList.size()));
        map.put("querynum", String.valueOf(20));
        map.put("loginuserid", String.valueOf(Util.getLoginUserId(getActivity())));
        map.put("platform", "Android - 1.1.2");
        map.put("version", "1");

        OkHttpUtils.post().url("http://api.store.example:8080/jmtravel/json/querytalentworks").params(map).tag(mTAG).build().execute(new StringCallback() {
            @Override
            public void onBefore(Request request) {
                // A first load shows the swipe spinner; a next-page load swaps the footer text for
                // its loading animation.
                if (!mIsRefresh) {
                    if (!mIsLoaded) {// 没有请求成功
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
                // Clears the in-flight flag and resets every indicator whether the request
                // succeeded or failed.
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
                if (!firstPage && !mIsLoaded && null != getActivity()) {
                    getDatas();
                }
            }

            @Override
            public void onError(Call call, Exception e) {
                if (null == getActivity() || getActivity().isFinishing()) {
                    return;
                }
                // 弹框提示
                Util.toastDialogMessage(getActivity(),e.toString());
            }

            @Override
            public void onResponse(String response) {
                if (null == getActivity() || getActivity().isFinishing()) {
                    return;
                }
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    // A code of 0 only shows the server message; parsing of "data" continues
                    // afterward.
                    if (jsonObject.getInt("code") == 0) {
                        // 弹框提示
                        Util.toastDialogMessage(getActivity(),jsonObject.getString("msg"));
                    }
                    JSONArray data = jsonObject.getJSONArray("data");

                    // 是否是刷新
                    if (firstPage) {
                        // Only a first-page load discards old rows; next pages append to the
                        // existing list.
                        mChapterList.clear();
                    }

                    // Appends parsed chapters into mChapterList and returns the value that decides
                    // footer visibility.
                    mFooterLen = JsonDataUtil.getIntance().jsonChapterDatas(getActivity(), data, mChapterList);
                    if (firstPage) {
                        // A negative result on a first page leaves mIsLoaded false, so the next
                        // request again starts at row 0.
                        if (mFooterLen < 0) {
                            if (null != mAdapter) {
                                mAdapter.notifyDataSetChanged();
                            }
                            return;
                        }
                        mIsLoaded = true;
                    }

                    // 显示页面
                    showUI();
                    mRecycler_View.scrollBy(0, 0);

                } catch (JSONException e) {
                    Util.toastDialogMessage(getActivity(),e.toString());
                }
            }
        });

    }

    /**
     * 显示页面
     */
    private void showUI() {
        mSwipe_View.setVisibility(View.VISIBLE);
        Util.isShowFooterView(mFooter_View,mFooterLen, mFooterHeight);
        if (null != mAdapter) {
            mAdapter.notifyDataSetChanged();
        } else {
            // The adapter wraps the shared mChapterList, so later list changes appear after
            // notifyDataSetChanged without rebuilding it.
            mAdapter = new RecyclerViewAdapter(new HomePageAdapter(getActivity(),this, mRecycler_View, mChapterList,0,mUserId));
            mRecycler_View.setAdapter(mAdapter);
            mManager = new LinearLayoutManager(getActivity());
            // A saved position is applied only when the adapter is first built, before the layout
            // manager is attached.
            if (mCurrentIdex != -1) {
                mManager.scrollToPosition(mCurrentIdex);
            }
            mRecycler_View.setLayoutManager(mManager);
            // The footer is added once with the adapter, and its visibility is what
            // onScrolledToBottom checks before paging.
            RecyclerViewUtils.addFooterView(mRecycler_View, mFooter_View);
        }

    }

    /**
     * SwipeRefreshLayout刷新事件
     */
    @Override
    public void onRefresh() {
        // Forces the next request to start at row 0 and clear the list on success; if a request is
        // in flight, onAfter reruns it.
        mIsLoaded = false;
        getDatas();
    }

    /**
     * 滑动到底部
     */
    @Override
    public void onScrolledToBottom() {
        // Loads the next page only while the footer is visible.
        if (View.VISIBLE == mFooter_View.getVisibility()) {
            getDatas();
        }
    }

    /**
     * 取消关注成功监听
     * @param index
     */
    @Override
    public void cancelConcernSuccess(int index) {
        // Redraws all rows after a concern change reported through ReverseConcernThread.
        if (null != mAdapter) {
            mAdapter.notifyDataSetChanged();
        }
    }

    /**
     * 关注成功监听
     */
    @Override
    public void reverseConcernSuccess() {
        if (null != mAdapter) {
            mAdapter.notifyDataSetChanged();
        }
    }
}
