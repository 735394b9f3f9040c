/*
 * Lists search results for a city keyword and chapter type, fetched 20 at a time and extended when
 * the list is scrolled to its end. getDate is the single loader. Before the first successful page
 * it drives a full-screen spinner and a reload button; after that it drives a spinner in the list
 * footer. mIsLoaded marks that first page, mIsLoadFlags blocks overlapping requests, and
 * mFooterLen, returned by the parser, decides whether the footer stays visible, which in turn
 * gates further paging. The loaded list, mIsLoaded and mFooterLen survive a configuration change
 * through the saved instance state.
 */
package com.norrorix.ly.store.a.user;

import android.app.Activity;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norrorix.ly.store.R;
import com.norrorix.ly.store.adapter.user.UserCityLocalSearchAdapter;
import com.norrorix.ly.store.bean.ChapterInfo;
import com.norrorix.ly.store.bean.DiyInfo;
import com.norrorix.ly.store.utils.Util;
import com.norrorix.ly.store.utils.json.JsonDataUtil;
import com.norrorix.ly.store.utils.recyclerview.RecyclerScrollListener;
import com.norrorix.ly.store.utils.recyclerview.RecyclerViewAdapter;
import com.norrorix.ly.store.utils.recyclerview.RecyclerViewUtils;
import com.norrorix.ly.store.utils.thread.user.ReverseConcernThread;
import com.umeng.analytics.MobclickAgent;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.util.ArrayList;
import java.util.HashMap;

import okhttp3.Call;
import okhttp3.Request;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ChapterListActivity extends Activity implements View.OnClickListener,RecyclerScrollListener.ScrollCustomFilter,ReverseConcernThread.ReverseConcernCustomFilter {
    /**
     * Per-instance tag, so onDestroy cancels only this screen's requests.
     */
    private final String mTAG = ChapterListActivity.class.getSimpleName() + System.currentTimeMillis();
    private ArrayList<ChapterInfo> mChapterList = new ArrayList<ChapterInfo>();
    private int mType;
    private String mTitle = "",mCity = "";
    /**
     * mIsLoaded becomes true once a first page has been parsed; mIsLoadFlags is true while a
     * request is in flight and is cleared in onAfter.
     */
    private boolean mIsLoaded = false,mIsLoadFlags = false;

    private RelativeLayout mBack_View;
    private TextView mTitle_Text;
    private RelativeLayout mLoad_View;
    private ImageView mLoad_Img,mReload_Img;
    private AnimationDrawable mAnimationDrawable;

    private LayoutInflater mInflater;
    private View mFooter_View;
    private AnimationDrawable mFooterAnimationDrawable;
    /**
     * mFooterHeight is 60dp converted to pixels. mFooterLen is the parser's result for the latest
     * page, and a negative value on the first load is treated as a failure.
     */
    private int mFooterHeight,mFooterLen;
    private RecyclerView mRecycler_View;
    private LinearLayoutManager mManager;
    private RecyclerViewAdapter mAdapter;

    private TextView mLoadMore_Text;
    private RelativeLayout mLoadIng_View;

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_normal_recyclerview_with_header_padding_6dp);
        getIntentDate();
        initUI();
        addEventListener();
        // With saved state, the fetch decision moves to onRestoreInstanceState, which either
        // restores the list or fetches again.
        if (savedInstanceState == null) {
            getDate();
        }
    }

    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
    }

    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    protected void onDestroy() {
        super.onDestroy();
        OkHttpUtils.getInstance().cancelTag(mTAG);
    }

    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // mIsLoadFlags is not saved, so a restored screen starts with no request marked in flight.
        outState.putSerializable("chapterList", mChapterList);
        outState.putBoolean("isLoaded", mIsLoaded);
        outState.putInt("footerLen", mFooterLen);
    }

    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        mIsLoaded = savedInstanceState.getBoolean("isLoaded");
        if (mIsLoaded) {
            // The list is replaced before showUI builds the adapter, so the new adapter wraps the
            // restored list.
            mChapterList = (ArrayList<ChapterInfo>) savedInstanceState.getSerializable("chapterList");
            mFooterLen = savedInstanceState.getInt("footerLen");
            showUI();
        } else {
            getDate();
        }
    }

    private void getIntentDate() {
        // The type defaults to 1 when no "chapterTpye" extra is passed.
        mType = getIntent().getIntExtra("chapterTpye", 1);
        mTitle = getIntent().getStringExtra("Title");
        mCity = getIntent().getStringExtra("City");
        mInflater = LayoutInflater.from(this);
        mFooterHeight = Util.dip2px(this, 60);
    }

    private void initUI() {
        mBack_View = (RelativeLayout) findViewById(R.id.back_view);
        mTitle_Text = (TextView) findViewById(R.id.title_text);
        mTitle_Text.setText(mTitle);
        mRecycler_View = (RecyclerView) findViewById(R.id.recycler_view);
        // Inflated without a parent; it is attached to the list only in showUI, as a footer of the
        // wrapping adapter.
        mFooter_View = mInflater.inflate(R.layout.layout_load_more, null);
        mLoadMore_Text = (TextView) mFooter_View.findViewById(R.id.loadmore_text);
        mLoadIng_View = (RelativeLayout) mFooter_View.findViewById(R.id.loading_view);
        ImageView mFooterImageView = (ImageView) mFooter_View.findViewById(R.id.load_img);
        mFooterAnimationDrawable = (AnimationDrawable) (mFooterImageView).getDrawable();
        mLoad_View = (RelativeLayout) findViewById(R.id.load_view);
        mLoad_Img = (ImageView) mLoad_View.findViewById(R.id.load_img);
        mReload_Img = (ImageView) findViewById(R.id.reload_img);
        // Both casts need the layout's load images to hold AnimationDrawable resources.
        mAnimationDrawable = (AnimationDrawable) (mLoad_Img)
                .getDrawable();
    }

    private void addEventListener() {
        mBack_View.setOnClickListener(this);
        mReload_Img.setOnClickListener(this);
        mRecycler_View.addOnScrollListener(new RecyclerScrollListener(this));
    }

    private void getDate() {
        // Guards against overlapping requests from repeated scroll-to-bottom events or reload
        // taps.
        if (!mIsLoadFlags) {
            mIsLoadFlags = true;
            HashMap<String, String> map = DiyInfo.getHashMap(this);
            // Offset paging: before the first page startrow is 0, and after that it is the count
            // already held, for example 40 after two pages of 20.
            map.put("startrow", !mIsLoaded ? String.valueOf(0) : String.valueOf(mChapterList.size()));
            map.put("querynum", String.valueOf(20));
            map.put("keyword", mCity);
            map.put("type", String.valueOf(mType));
            OkHttpUtils.post().url("http://api.store.example:8080/jmtravel/json/searchworks").params(map).tag(mTAG).build()
                    .execute(new StringCallback() {
                        @Override
                        public void onBefore(Request request) {
                            // Before the first page the whole screen shows the loader; for later
                            // pages only the footer swaps its text for a spinner.
                            if (!mIsLoaded) {
                                mLoad_View.setVisibility(View.VISIBLE);
                                mReload_Img.setVisibility(View.GONE);
                                if (!mAnimationDrawable.isRunning()) {
                                    mAnimationDrawable.start();
                                }
                            } else {
                                mLoadMore_Text.setVisibility(View.GONE);
                                mLoadIng_View.setVisibility(View.VISIBLE);
                                if (!mFooterAnimationDrawable.isRunning()) {
                                    mFooterAnimationDrawable.start();
                                }
                            }
                        }

                        @Override
                        public void onResponse(String response) {
                            if (ChapterListActivity.this != null && !isFinishing()) {
                                try {
                                    JSONArray jsonArray = new JSONObject(response).getJSONArray("data");
                                    // The parser appends into mChapterList and returns the footer
                                    // value that showUI uses.
                                    mFooterLen = JsonDataUtil.getIntance().jsonChapterDatas(ChapterListActivity.this, jsonArray, mChapterList);
                                    if (!mIsLoaded) {
                                        // A negative value on the first load leaves mIsLoaded
                                        // false and shows the reload button, so the next getDate
                                        // starts again at row 0.
                                        if (mFooterLen < 0) {
                                            mReload_Img.setVisibility(View.VISIBLE);
                                            return;
                                        } else {
                                            mIsLoaded = true;
                                        }
                                    }
                                    // Later pages are shown whatever mFooterLen is, and showUI
                                    // uses that value to show or hide the footer.
                                    showUI();
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                    if (!mIsLoaded) {
                                        mReload_Img.setVisibility(View.VISIBLE);
                                    }
                                }
                            }
                        }

                        @Override
                        public void onError(Call call, Exception e) {
                            // Once a page is shown, a failed request only raises the toast and the
                            // list stays as it was.
                            if (ChapterListActivity.this != null && !isFinishing()) {
                                if (!mIsLoaded) {
                                    mReload_Img.setVisibility(View.VISIBLE);
                                    showErrorUI();
                                }
                                Util.toastMessage(ChapterListActivity.this, e.toString());
                            }
                        }

                        @Override
                        public void onAfter() {
                            // Clearing the flag here allows the next request after either outcome.
                            // Both spinners stop and the footer text returns.
                            mIsLoadFlags = false;
                            mLoad_View.setVisibility(View.GONE);
                            mLoadMore_Text.setVisibility(View.VISIBLE);
                            mLoadIng_View.setVisibility(View.GONE);
                            if (mAnimationDrawable.isRunning()) {
                                mAnimationDrawable.stop();
                            }
                            if (mFooterAnimationDrawable.isRunning()) {
                                mFooterAnimationDrawable.stop();
                            }
                        }
                    });
        }
    }

    private void showUI() {
        // The footer is updated before the adapter refresh so the visible footer matches the new
        // mFooterLen.
        Util.isShowFooterView(mFooter_View, mFooterLen, mFooterHeight);
        // The first call builds the layout manager, the adapter and the footer; later calls only
        // refresh the existing adapter.
        if (mAdapter != null) {
            mAdapter.notifyDataSetChanged();
        } else {
            mManager = new LinearLayoutManager(this);
            mRecycler_View.setLayoutManager(mManager);
            mAdapter = new RecyclerViewAdapter(new UserCityLocalSearchAdapter(this, this, mRecycler_View, mChapterList, null, 1));
            mRecycler_View.setAdapter(mAdapter);
            RecyclerViewUtils.addFooterView(mRecycler_View, mFooter_View);
        }
    }

    private void showErrorUI() {
        mLoad_View.setVisibility(View.GONE);
        if (mAnimationDrawable.isRunning()) {
            mAnimationDrawable.stop();
        }
    }

    public void onClick(View v) {
        // Rapid repeated taps are ignored, so one tap on reload starts at most one load.
        if (!Util.isFastDoubleClick()) {
            switch (v.getId()) {
                case R.id.back_view:
                    onBackPressed();
                    break;
                case R.id.reload_img:
                    getDate();
                    break;
            }
        }
    }

    public void onBackPressed() {
        // Closing goes through Util.closeActivity instead of the default back handling.
        Util.closeActivity(this);
    }

    @Override
    public void onScrolledToBottom() {
        // Paging depends on the footer: once showUI hides it, reaching the bottom loads nothing
        // more.
        if (mFooter_View.getVisibility() == View.VISIBLE) {
            getDate();
        }
    }

    @Override
    public void reverseConcernSuccess() {

    }

    @Override
    public void cancelConcernSuccess(int position) {

    }
}
