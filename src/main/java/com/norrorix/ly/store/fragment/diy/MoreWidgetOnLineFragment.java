/*
 * Shows a three-column grid of online widget categories that it fetches from a server one page at
 * a time. The first page uses a full-screen loader and later pages use a footer spinner.
 * onActivityCreated reads the arguments, binds the views and listeners, marks the fragment
 * prepared and calls lazyLoad, which requests data only while the fragment is visible and the list
 * is empty. getDatas picks the endpoint from the type argument and starts each page after the rows
 * already held. It parses the response into mCategoryList, and showUI builds or refreshes the
 * adapter. Reaching the bottom of the grid requests the next page, and onDestroy cancels pending
 * requests by tag.
 */
package com.norrorix.ly.store.fragment.diy;

import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norrorix.ly.store.R;
import com.norrorix.ly.store.adapter.diy.TextTemplateAdapter;
import com.norrorix.ly.store.bean.CategoryInfo;
import com.norrorix.ly.store.bean.DiyInfo;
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

public class MoreWidgetOnLineFragment extends BaseFragment implements RecyclerScrollListener.ScrollCustomFilter {

    private View mView;
    /**
     * Request tag built in getIntentData from a class name, the current time and mType, so that
     * onDestroy cancels only this instance's calls.
     */
    private String mTAG = "";
    private LayoutInflater mInflater;
    /**
     * mType selects the endpoint, mMainType is sent as the "type" parameter and mLoginUid as
     * "loginuserid".
     */
    private int mMainType, mType, mLoginUid;
    private TextView mLoadMore_Text;
    /**
     * mFooterHeight is 60dp in pixels. mFooterLen holds the parser's return value for the last
     * response, or -1 when the data array's text is blank. Both go to Util.isShowFooterView, which
     * sets up the footer.
     */
    private int mFooterHeight, mFooterLen;
    private RecyclerViewAdapter mAdapter;
    private View mFooter_View = null;
    private GridLayoutManager mManager;
    private AnimationDrawable mAnimationDrawable, mFooterAnimationDrawable;
    private ArrayList<CategoryInfo> mCategoryList = new ArrayList<>();
    private RecyclerView mRecycler_View;
    private RelativeLayout mLoad_View, mLoadIng_View;
    private ImageView mReload_Img;

    /**
     * mIsPrepared is set once the views are bound. mIsLoaded turns true after the first page is
     * shown and switches requests to paging with the footer spinner. mIsLoadFlags blocks a second
     * request while one is in flight.
     */
    private boolean mIsPrepared = false, mIsLoaded = false, mIsLoadFlags = false;

    @Override
    protected void lazyLoad() {

        //准备完成&&对用户可见
        if (!mIsVisible || getActivity() == null || getActivity().isFinishing() || !mIsPrepared) {
            return;
        }

        // An empty list means nothing has been fetched yet, so the first page is requested;
        // otherwise the existing adapter just redraws.
        if (mCategoryList == null || mCategoryList.size() == 0) {
            getDatas();
        } else {
            mAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // The inflated view is kept for reuse. When reused, it is first detached from its old
        // parent, because a view that still has a parent cannot be returned for a new container.
        if (mView == null) {
            mView = LayoutInflater.from(getActivity()).inflate(R.layout.activity_normal_recyclerview_without_header, null);
        } else {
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
    }


    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        getIntentData();
        initUI();
        addEventListener();
        // Set only after initUI and addEventListener, so lazyLoad cannot reach getDatas while the
        // views are still unbound.
        mIsPrepared = true;
        lazyLoad();
    }

    private void getIntentData() {

        mLoginUid = Util.getLoginUserId(getActivity());
        mType = getArguments().getInt("type");
        mMainType = getArguments().getInt("maintype");

        // Footer height in pixels, e.g. 60dp at density 3 gives 180px.
        mFooterHeight = Util.dip2px(getActivity(), 60.0F);

        mInflater = LayoutInflater.from(getActivity());
        mTAG = DiyTemplateFragment.class.getSimpleName() + System.currentTimeMillis() + mType;
    }

    private void initUI() {

        mRecycler_View = (RecyclerView) mView.findViewById(R.id.recycler_view);
        mManager = new GridLayoutManager(getActivity(), 3);
        mRecycler_View.setLayoutManager(mManager);

        mLoad_View = (RelativeLayout) mView.findViewById(R.id.load_view);

        mAnimationDrawable = (AnimationDrawable) ((ImageView) mView.findViewById(R.id.load_img)).getDrawable();
        mReload_Img = (ImageView) mView.findViewById(R.id.reload_img);

        // The footer view is inflated only once, but its text, loading view and animation are
        // looked up again each time initUI runs.
        if (mFooter_View == null) {
            mFooter_View = mInflater.inflate(R.layout.layout_load_more, null);
        }
        mLoadMore_Text = (TextView) mFooter_View.findViewById(R.id.loadmore_text);
        mLoadIng_View = (RelativeLayout) mFooter_View.findViewById(R.id.loading_view);
        mFooterAnimationDrawable = (AnimationDrawable) ((ImageView) mFooter_View.findViewById(R.id.load_img)).getDrawable();
    }

    private void addEventListener() {
        RecyclerScrollListener scrollListener = new RecyclerScrollListener(this);

        mRecycler_View.addOnScrollListener(scrollListener);
        mReload_Img.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getDatas();
            }
        });
    }

    private void getDatas() {

        if (mIsLoadFlags) {
            return;
        }

        // Set before the request so that reload taps or bottom-scroll events during it return
        // early; onAfter clears it.
        mIsLoadFlags = true;

        HashMap<String, String> params = new HashMap<>();

        String mWebUrl = "";
        // mType 1, 2 or 3 selects one of three endpoints; any other value leaves the URL empty.
        switch (mType) {
            case 1:
                mWebUrl = "http://api.example:8080/jmtravel/json/querystickersoftype";
                break;
            case 2:
                mWebUrl = "http://api.example:8080/jmtravel/json/querytextboxesoftype";
                break;
            case 3:
                mWebUrl = "http://api.example:8080/jmtravel/json/queryanimatesoftype";
                break;
            default:
                break;
        }

        params.put("loginuserid", String.valueOf(mLoginUid));
        params.put("platform", "Android - 1.1.2");
        params.put("version", "1");
        params.put("hvflag", String.valueOf(DiyInfo.getmChapterType(getContext())));
        params.put("type", String.valueOf(mMainType));
        // Paging: the first request starts at row 0 and later ones at the count already held. E.g.
        // with 20 items loaded, startrow 20 and querynum 20 ask for rows 20 to 39.
        params.put("startrow", mIsLoaded ? String.valueOf(mCategoryList.size()) : String.valueOf(0));
        params.put("querynum", String.valueOf(20));

        OkHttpUtils.post().url(mWebUrl).params(params).tag(mTAG).build().execute(new StringCallback() {

            @Override
            public void onBefore(Request request) {

                // Until the first page succeeds, the full-screen loader is shown; after that, only
                // the footer swaps its text for the spinner.
                if (!mIsLoaded) {
                    mLoad_View.setVisibility(View.VISIBLE);
                    mReload_Img.setVisibility(View.GONE);

                    if (!mAnimationDrawable.isRunning()) {
                        mAnimationDrawable.start();
                    }

                } else {
                    mLoadMore_Text.setVisibility(View.INVISIBLE);
                    mLoadIng_View.setVisibility(View.VISIBLE);

                    if (!mFooterAnimationDrawable.isRunning()) {
                        mFooterAnimationDrawable.start();
                    }
                }
            }

            @Override
            public void onAfter() {
                // Runs after both success and error. It re-enables getDatas and puts the loaders
                // back to their idle look.
                mIsLoadFlags = false;
                mLoad_View.setVisibility(View.GONE);

                mLoadMore_Text.setVisibility(View.VISIBLE);
                mLoadIng_View.setVisibility(View.INVISIBLE);

                if (mAnimationDrawable.isRunning()) {
                    mAnimationDrawable.stop();
                }
            }

            @Override
            public void onError(Call call, Exception e) {

                // Nothing is shown once the activity is gone, since the toast needs it.
                if (getActivity() == null || getActivity().isFinishing()) {
                    return;
                }

                // The reload button is offered only while nothing is loaded; a failed later page
                // only toasts and keeps the list.
                if (!mIsLoaded) {
                    mReload_Img.setVisibility(View.VISIBLE);
                }
                Util.toastMessage(getActivity(), e.toString());
            }

            @Override
            public void onResponse(String response) {

                MoreWidgetOnLineFragment fragment = MoreWidgetOnLineFragment.this;

                if (fragment == null) {
                    return;
                }

                // 解析Json数据
                try {
                    JSONObject resultJsonObj = new JSONObject(response);
                    JSONArray resultArray = resultJsonObj.getJSONArray("data");

                    // A data array whose text is blank counts as no data (-1). Otherwise the
                    // parser appends entries to mCategoryList and returns the value used as
                    // mFooterLen.
                    if (resultArray != null && !resultArray.toString().trim().equals("")) {
                        mFooterLen = JsonDataUtil.getIntance().jsonCategoryDatas(getActivity(), resultArray, mCategoryList);
                    } else {
                        mFooterLen = -1;
                    }

                    // After the first page, every response refreshes the grid. On the first page,
                    // a -1 result returns without setting mIsLoaded, so the next request again
                    // starts at row 0.
                    if (mIsLoaded) {
                        showUI();

                    } else {

                        if (mFooterLen < 0) {
                            return;
                        }
                        showUI();
                        mIsLoaded = true;
                    }

                    Util.isShowFooterView(mFooter_View, mFooterLen, mFooterHeight);

                } catch (JSONException e) {
                    // Malformed JSON is handled like a network error.
                    if (!mIsLoaded) {
                        mReload_Img.setVisibility(View.VISIBLE);
                    }
                    Util.toastMessage(getActivity(), e.toString());
                }
            }
        });
    }

    private void showUI() {

        // An empty list hides the grid.
        if (mCategoryList.size() <= 0) {
            mRecycler_View.setVisibility(View.GONE);
        } else {
            // The adapter wraps mCategoryList itself, so later pages need only
            // notifyDataSetChanged. This early return also skips the scroll and footer steps
            // below.
            if (mAdapter != null) {
                mAdapter.notifyDataSetChanged();
                return;
            }
            // The hosting activity must implement TextTemplateAdapter.CategoryChooseCustomFilter,
            // or this cast throws ClassCastException.
            TextTemplateAdapter adapter = new TextTemplateAdapter(getActivity(),
                    (TextTemplateAdapter.CategoryChooseCustomFilter) getActivity(), mRecycler_View, mCategoryList);
            // Wrapped in RecyclerViewAdapter so that RecyclerViewUtils can attach the footer below
            // the grid.
            mAdapter = new RecyclerViewAdapter(adapter);
            mRecycler_View.setVisibility(View.VISIBLE);
            mRecycler_View.setAdapter(mAdapter);
        }

        // -1 means there is no position to scroll to.
        if (mCurrentIndex != -1) {
            mManager.scrollToPosition(mCurrentIndex);
        }

        RecyclerViewUtils.addFooterView(mRecycler_View, mFooter_View);

        Util.isShowFooterView(mFooter_View, mFooterLen, mFooterHeight);
    }

    private int mCurrentIndex = -1;

    @Override
    public void onScrolledToBottom() {

        // Loads another page only while both the grid and the footer are visible, so the footer's
        // visibility set from mFooterLen decides whether paging continues.
        if (mRecycler_View.getVisibility() != View.VISIBLE || mFooter_View.getVisibility() != View.VISIBLE) {
            return;
        }

        getDatas();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancels any request still pending under this instance's tag.
        OkHttpUtils.getInstance().cancelTag(mTAG);
    }
}
