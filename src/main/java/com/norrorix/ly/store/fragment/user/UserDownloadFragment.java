/*
 * Shows a paged list of downloads fetched by POST from the exports endpoint, using the "own" and
 * "fromType" arguments, and updates row progress live through changeProgress. onActivityCreated
 * reads arguments, builds views once, restores saved state, then calls lazyLoad, which shows the
 * list and fetches the first page or redraws restored data. mIsLoaded separates the first load,
 * shown with a full-screen animation and a reload image on failure, from next-page loads shown in
 * the list footer; mIsLoadFlags keeps one request in flight. Scrolling to the bottom and tapping
 * the reload image both reenter getDatas.
 */
package com.norrorix.ly.store.fragment.user;

import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norrorix.ly.store.R;
import com.norrorix.ly.store.adapter.user.UserDownloadAdapter;
import com.norrorix.ly.store.bean.ChapterInfo;
import com.norrorix.ly.store.bean.Mp4Info;
import com.norrorix.ly.store.utils.Util;
import com.norrorix.ly.store.utils.json.JsonDataUtil;
import com.norrorix.ly.store.utils.recyclerview.RecyclerScrollListener;
import com.norrorix.ly.store.utils.recyclerview.RecyclerViewAdapter;
import com.norrorix.ly.store.utils.recyclerview.RecyclerViewUtils;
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
 * 用户下载列表
 */
public class UserDownloadFragment extends BaseFragment implements View.OnClickListener,RecyclerScrollListener.ScrollCustomFilter {

    // TAG
    private final String mTAG = UserDownloadFragment.class.getSimpleName() + System.currentTimeMillis();

    // 视图
    private View mView;
    private RecyclerView mRecycler_View;
    private RelativeLayout mLoading_View;
    private TextView mLoadMore_Text;
    private View mFooter_View;
    private RelativeLayout mLoad_View;
    private ImageView mReload_Img;

    // UI
    private AnimationDrawable mFooterAnimationDrawable;
    private AnimationDrawable mAnimationDrawable;

    // 列表
    private RecyclerViewAdapter mAdapter;
    private ArrayList<ChapterInfo> mChapterList= new ArrayList<>();

    // 数据
    private int mOwn;
    private int mLoginUid;// 当前登录用户id
    private int mFooterHeight;
    private int mFooterLen;
    private int mFromType;

    //标志
    private boolean mIsPrepared = false;
    private boolean mIsLoaded = false;
    private boolean mIsLoadFlags = false;
    private boolean mIsFirst = true;

    // Fragment生命周期
    private Bundle mSavedInstanceState;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The inflated root view is reused across onCreateView calls and detached from any
        // previous parent, since a view cannot be added to two parents.
        if (null == mView) {
            mView = LayoutInflater.from(getActivity()).inflate(R.layout.activity_normal_recyclerview_without_header, null);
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
        // Unlike a plain true, this stores the current flag, so a restore keeps whatever prepared
        // state was reached.
        outState.putBoolean("isPrepared",mIsPrepared);
        outState.putBoolean("isLoaded", mIsLoaded);
        outState.putBoolean("isFirst", mIsFirst);
        outState.putInt("footerLen",mFooterLen);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        getIntentData();
        // Views and listeners are set up only when no footer exists yet, so a reused root view
        // keeps its existing references and listeners are not added twice.
        if (null == mFooter_View) {
            initUI();
            addEventListener();
        }

        mSavedInstanceState = savedInstanceState;
        if (null == mSavedInstanceState) {
            mIsPrepared = true;
        } else {
            mIsPrepared = savedInstanceState.getBoolean("isPrepared");
            mIsLoaded = savedInstanceState.getBoolean("isLoaded");
            mIsFirst = savedInstanceState.getBoolean("isFirst");
            // Replaces the list with the saved copy before lazyLoad, so showUI binds the adapter
            // to this restored list.
            mChapterList = (ArrayList<ChapterInfo>) savedInstanceState.getSerializable("chapterList");
            mFooterLen = savedInstanceState.getInt("footerLen");
        }
        lazyLoad();

    }

    /**
     * 获取传递过来的数据
     */
    private void getIntentData() {
        // getArguments must be non-null or this throws NullPointerException; absent keys read as
        // 0.
        Bundle bundle = getArguments();
        mFromType = bundle.getInt("fromType");
        mOwn = bundle.getInt("own");
        mLoginUid = Util.getLoginUserId(getActivity());
        mFooterHeight = Util.dip2px(getActivity(),60.0F);
    }

    /**
     * 初始化UI
     */
    private void initUI() {
        mRecycler_View = (RecyclerView) mView.findViewById(R.id.recycler_view);

        mFooter_View = LayoutInflater.from(getActivity()).inflate(R.layout.layout_load_more, null);
        mLoadMore_Text = (TextView) mFooter_View.findViewById(R.id.loadmore_text);
        mLoading_View = (RelativeLayout) mFooter_View.findViewById(R.id.loading_view);
        ImageView load_Img = (ImageView) mFooter_View.findViewById(R.id.load_img);
        mFooterAnimationDrawable = (AnimationDrawable) load_Img.getDrawable();

        mLoad_View = (RelativeLayout) mView.findViewById(R.id.load_view);
        mReload_Img = (ImageView) mView.findViewById(R.id.reload_img);
        ImageView load_img = (ImageView) mView.findViewById(R.id.load_img);
        mAnimationDrawable = (AnimationDrawable) load_img.getDrawable();

    }

    /**
     * 添加事件
     */
    private void addEventListener() {
        mRecycler_View.addOnScrollListener(new RecyclerScrollListener(this));
        mReload_Img.setOnClickListener(this);
    }

    /**
     * 懒加载
     */
    @Override
    protected void lazyLoad() {
        if (null == getActivity() || getActivity().isFinishing()) {
            return;
        }
        if (!mIsPrepared || !mIsVisible) {
            return;
        }
        // 如果没有请求过数据，就显示UI，然后请求数据
        if (!mIsLoaded) {
            showUI();
            getDatas();
        } else if (null != mSavedInstanceState && mIsLoaded) {// 如果销毁后重建，而且数据已经加载过，就不再次请求
            mSavedInstanceState = null;
            showUI();
            if (mChapterList.size() > 0) {
                // The row background color is applied only when there is at least one row.
                mRecycler_View.setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.color_tab_item_under_bg));
            }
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

        // 请求数据
        mIsLoadFlags = true;
        HashMap<String, String> map = new HashMap<>();
        map.put("own", String.valueOf(mOwn));
        // Row 0 for the first page, otherwise the current count, e.g. 20 loaded rows gives
        // startrow 20 with querynum 20.
        map.put("startrow", !mIsLoaded ? String.valueOf(0) : String.valueOf(mChapterList.size()));
        map.put("querynum", String.valueOf(20));
        map.put("loginuserid", String.valueOf(mLoginUid));
        map.put("platform", "Android - 1.1.2");
        map.put("version", "1");

        OkHttpUtils.post().url("http://api.store.example:8080/jmtravel/json/queryexports").params(map).tag(mTAG).build().execute(new StringCallback() {
            @Override
            public void onBefore(Request request) {
                // The first load shows the full-screen load view and hides the reload image; later
                // loads animate only the footer.
                if (!mIsLoaded) {
                    mLoad_View.setVisibility(View.VISIBLE);
                    mReload_Img.setVisibility(View.GONE);
                    if (!mAnimationDrawable.isRunning()) {
                        mAnimationDrawable.start();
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
                // Resets both loading indicators after success or failure and clears the in-flight
                // flag so a new request can start.
                mIsLoadFlags = false;
                mLoad_View.setVisibility(View.GONE);

                mLoadMore_Text.setVisibility(View.VISIBLE);
                mLoading_View.setVisibility(View.GONE);
                if (mAnimationDrawable.isRunning()) {
                    mAnimationDrawable.stop();
                }
                if (mFooterAnimationDrawable.isRunning()) {
                    mFooterAnimationDrawable.stop();
                }
            }

            @Override
            public void onError(Call call, Exception e) {
                if (null == getActivity() || getActivity().isFinishing()) {
                    return;
                }
                // The reload image reappears only if the first load failed, giving the user a way
                // to retry through onClick.
                if (!mIsLoaded) {
                    mReload_Img.setVisibility(View.VISIBLE);
                }
                Util.toastMessage(getActivity(), e.toString());
            }

            @Override
            public void onResponse(String response) {
                if (null == getActivity() || getActivity().isFinishing()) {
                    return;
                }
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    // A code of 0 shows the message, and the reload image on a first load, yet the
                    // "data" array is still parsed.
                    if (jsonObject.getInt("code") == 0) {
                        if (!mIsLoaded) {
                            mReload_Img.setVisibility(View.VISIBLE);
                        }
                        Util.toastMessage(getActivity(), jsonObject.getString("msg"));
                    }
                    JSONArray data = jsonObject.getJSONArray("data");

                    // Parsed downloads are appended to mChapterList, filtered by mFromType, and
                    // the result drives footer visibility.
                    mFooterLen = JsonDataUtil.getIntance().jsonDownloadDatas(getActivity(), data, mChapterList, mFromType);
                    if (!mIsLoaded) {
                        // A negative result on the first load returns before showUI and leaves
                        // mIsLoaded false, so a retry starts again at row 0.
                        if (mFooterLen < 0) {
                            return;
                        }
                        mIsLoaded = true;
                        if (mChapterList.size() > 0) {
                            mRecycler_View.setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.color_tab_item_under_bg));
                        }
                    }

                    // 显示页面
                    showUI();

                } catch (JSONException e) {
                    // A malformed response on the first load also brings back the reload image.
                    if (!mIsLoaded) {
                        mReload_Img.setVisibility(View.VISIBLE);
                    }
                    Util.toastMessage(getActivity(), e.toString());
                }
            }
        });
    }

    /**
     * 显示页面
     */
    private void showUI() {
        // Updates footer visibility from mFooterLen before the list is redrawn, which gates
        // onScrolledToBottom.
        Util.isShowFooterView(mFooter_View,mFooterLen, mFooterHeight);
        if (null != mAdapter) {
            mAdapter.notifyDataSetChanged();
        } else {
            // Created once over the shared list; the footer is attached only here, so it is never
            // added twice.
            mAdapter = new RecyclerViewAdapter(new UserDownloadAdapter(getActivity(), mChapterList));
            mRecycler_View.setAdapter(mAdapter);
            mRecycler_View.setLayoutManager(new LinearLayoutManager(getActivity()));
            RecyclerViewUtils.addFooterView(mRecycler_View, mFooter_View);
        }
    }

    /**
     * 下载过程进度变化
     * @param mp4Info
     */
    public void changeProgress(Mp4Info mp4Info) {
        // Finds the visible row whose view tag equals the download URL; rows that are off screen
        // or of another source type are skipped.
        View itemView = mRecycler_View.findViewWithTag(mp4Info.mDownloadUrl);
        if (null != itemView && mFromType == mp4Info.mFromType && mp4Info.mDownloadStatus == 1) {
            // While bytes remain, only the progress bar and texts of that one row are changed,
            // e.g. mProValue 45 shows "45%"; once complete equals total, every row is rebound so
            // the finished state is drawn.
            if (mp4Info.mCompleteSize != mp4Info.mFileSize) {
                ProgressBar progressBar = (ProgressBar) itemView.findViewById(R.id.progress_bar);
                progressBar.setProgress(mp4Info.mProValue);
                TextView progressText = (TextView) itemView.findViewById(R.id.progress_text);
                progressText.setText(Util.getDownloadText(mp4Info.mCompleteSize,mp4Info.mFileSize));
                TextView percentText = (TextView) itemView.findViewById(R.id.percent_text);
                percentText.setText(String.valueOf(mp4Info.mProValue) + "%");
            } else {
                mAdapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * 滚动到底部回调
     */
    @Override
    public void onScrolledToBottom() {
        // Loads the next page only while the footer is visible.
        if (View.VISIBLE == mFooter_View.getVisibility()) {
            getDatas();
        }
    }


    /**
     * 点击监听
     * @param v
     */
    @Override
    public void onClick(View v) {
        // Ignores rapid repeated taps so one click starts at most one reload.
        if (Util.isFastDoubleClick()) {
            return;
        }
        switch (v.getId()) {
            // 重新加载
            case R.id.reload_img:
                getDatas();
                break;
        }

    }


}
