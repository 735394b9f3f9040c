/*
 * Pages through a list of chapters of one type from a server and shows them in a RecyclerView with
 * a load-more footer. getDate posts a request with a start row, a page size of 20 and the type
 * taken from the Intent. Its callback shows either a full-screen loader for the first page or the
 * footer spinner for later pages, appends parsed chapters to mChapterList through JsonDataUtil,
 * and calls showUI, which builds the adapter once and afterwards only notifies it. mIsLoaded tells
 * the first page from later ones, while mIsLoadFlags blocks a second request while one is in
 * flight. Reaching the list bottom while the footer is visible asks for the next page, and the
 * list, flag and footer count are kept across recreation through the saved-state bundle.
 */
package com.norrorix.ly.store.a.user;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norrorix.ly.store.R;
import com.norrorix.ly.store.adapter.user.UserSearchAdapter;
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

public class UserSearchChapterItemActivity extends Activity implements View.OnClickListener,RecyclerScrollListener.ScrollCustomFilter,ReverseConcernThread.ReverseConcernCustomFilter{
    private RelativeLayout mFirst_View;
    private LinearLayout mSecond_View;
    private RelativeLayout mBack_View,mLoadIng_View,mLoad_View;
    private TextView mRandom_Text,mLoadMore_Text;     
    //页脚
    private View mFooter_View;
    private ImageView mReload_Img,mLoad_Img;       
    /**
     * mType is sent with every request, mFooterHeight is 60dp in pixels, and mFooterLen keeps the
     * value JsonDataUtil returned for the latest page.
     */
    private int mType,mFooterHeight,mFooterLen;
    private RecyclerViewAdapter mAdapter;
    /**
     * The adapter built in showUI is handed this same list, so appending parsed chapters in place
     * and then notifying is enough to refresh the screen.
     */
    private ArrayList<ChapterInfo> mChapterList=new ArrayList<ChapterInfo>();
    private LayoutInflater mInflater; 
    /**
     * mIsLoaded turns true once the first page parses with a non-negative count. mIsLoadFlags is
     * true from the start of getDate until onAfter runs.
     */
    private boolean mIsLoaded=false,mIsLoadFlags=false;
    /**
     * The time suffix gives each instance its own tag, so onDestroy cancels only the requests this
     * screen started.
     */
    private final String mTAG = UserSearchChapterItemActivity.class.getSimpleName()+System.currentTimeMillis();
    private AnimationDrawable mAnimationDrawable,mFooterAnimationDrawable;
    private LinearLayout mSearchEdit_View;
    private RecyclerView mRecycler_View;
    private LinearLayoutManager mManager;    

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_search_chapter);
        getIntentDate();
        initUI();
        addEventListener();
        // On recreation nothing is fetched here, because onRestoreInstanceState decides whether to
        // restore the data or fetch it again.
        if(savedInstanceState==null) {
            getDate();
        }        
    }
    
    @Override 
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
    }
     
    @Override 
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }
    
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Drops the calls still tagged with mTAG so their callbacks do not run against this
        // destroyed screen.
        OkHttpUtils.getInstance().cancelTag(mTAG);
    }
    
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Stored as a Serializable, so every ChapterInfo in it must serialize; restore reads it
        // back with an unchecked cast.
        outState.putSerializable("chapterList", mChapterList);
        outState.putBoolean("isLoaded", mIsLoaded);
        outState.putInt("footerLen", mFooterLen);
    }
    
    @SuppressWarnings("unchecked")
    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        mIsLoaded=savedInstanceState.getBoolean("isLoaded");
        // If the first page had not loaded before recreation, nothing is restored and fetching
        // starts again from row 0.
        if(mIsLoaded) {
            mChapterList = (ArrayList<ChapterInfo>) savedInstanceState.getSerializable("chapterList");
            mFooterLen=savedInstanceState.getInt("footerLen");
            // mAdapter is null in the new instance, so showUI builds the adapter and footer here
            // around the restored list.
            showUI();
        }else {
            getDate();
        }
    } 

    private void getIntentDate() {  
        // Falls back to type 1 when the Intent carries no "type" extra.
        mType=getIntent().getIntExtra("type", 1);
        mInflater = LayoutInflater.from(this);
        mFooterHeight=Util.dip2px(this, 60.0F);
    }

    private void initUI() {
        mFirst_View=(RelativeLayout) findViewById(R.id.title_first_view);
        mSecond_View=(LinearLayout) findViewById(R.id.title_second_view);
        mFirst_View.setVisibility(View.VISIBLE);
        mSecond_View.setVisibility(View.GONE);

        mBack_View=(RelativeLayout) findViewById(R.id.back_view);
        mRandom_Text=(TextView) findViewById(R.id.random_text);
        mRandom_Text.setVisibility(View.GONE);
        mSearchEdit_View=(LinearLayout) findViewById(R.id.searchedit_view);

        mRecycler_View=(RecyclerView) findViewById(R.id.recycler_view);

        //页脚
        mFooter_View=mInflater.inflate(R.layout.layout_load_more, null);
        mLoadMore_Text=(TextView) mFooter_View.findViewById(R.id.loadmore_text);
        mLoadIng_View=(RelativeLayout) mFooter_View.findViewById(R.id.loading_view);
        ImageView loadImg=(ImageView) mFooter_View.findViewById(R.id.load_img);
        // The cast requires the footer image's drawable to be an AnimationDrawable; it is started
        // and stopped around later-page requests.
        mFooterAnimationDrawable=(AnimationDrawable) loadImg.getDrawable();

        //整个
        mLoad_View=(RelativeLayout) findViewById(R.id.load_view);
        mLoad_Img=(ImageView) mLoad_View.findViewById(R.id.load_img);
        mReload_Img=(ImageView) findViewById(R.id.reload_img);
        mAnimationDrawable=(AnimationDrawable) mLoad_Img.getDrawable();
    }

    private void addEventListener() {
        mBack_View.setOnClickListener(this);
        mSearchEdit_View.setOnClickListener(this);
        mReload_Img.setOnClickListener(this);
        // RecyclerScrollListener reports back through onScrolledToBottom, which drives the paging.
        mRecycler_View.addOnScrollListener(new RecyclerScrollListener(this));
    }


    private void getDate() {
        // While a request is in flight, further calls from scrolling or reload taps are ignored,
        // so the same page is not requested twice.
        if(!mIsLoadFlags) {
            mIsLoadFlags=true;
            HashMap<String, String> map=DiyInfo.getHashMap(this);
            // The start row is 0 for the first page and the current list size afterwards. For
            // example, after two pages of 20 the next request asks for 20 rows from row 40.
            map.put("startrow",!mIsLoaded?String.valueOf(0):String.valueOf(mChapterList.size()));
            map.put("querynum",String.valueOf(20));
            map.put("type",String.valueOf(mType));
            OkHttpUtils.post()//
            .url("http://store.example:8080/app/json/queryworksoftype")//
            .params(map)//
            .tag(mTAG)//
            .build()//
            .execute(new StringCallback() {
                @Override
                public void onBefore(Request request) {
                    // The first page uses the full-screen loader and hides the reload image. Later
                    // pages swap the footer text for its spinner.
                    if(!mIsLoaded) {
                        mLoad_View.setVisibility(View.VISIBLE);
                        mReload_Img.setVisibility(View.GONE);
                        if(!mAnimationDrawable.isRunning()) {
                            mAnimationDrawable.start();
                        }
                    }else {
                        mLoadMore_Text.setVisibility(View.GONE);
                        mLoadIng_View.setVisibility(View.VISIBLE);
                        if(!mFooterAnimationDrawable.isRunning()) {
                            mFooterAnimationDrawable.start();
                        }
                    }
                }

                @Override
                public void onResponse(String response) {
                    if(UserSearchChapterItemActivity.this!=null&&!UserSearchChapterItemActivity.this.isFinishing()) {  
                        try {
                            JSONObject jsonObject=new JSONObject(response);
                            JSONArray jsonArray=jsonObject.getJSONArray("data");
                            // Parsed chapters are appended to mChapterList, and the returned value
                            // is kept for showUI's footer decision.
                            mFooterLen=JsonDataUtil.getIntance().jsonChapterDatas(UserSearchChapterItemActivity.this, jsonArray, mChapterList);
                            if(!mIsLoaded) {
                                // A negative count on the first page leaves mIsLoaded false and
                                // shows the reload image, so a tap retries from row 0. onAfter
                                // still hides the loader.
                                if(mFooterLen<0) {
                                    mReload_Img.setVisibility(View.VISIBLE);
                                    return;
                                }
                                mIsLoaded=true;
                            }
                            // On later pages the count is not checked here and showUI always runs
                            // with it.
                            showUI();
                        } catch (JSONException e) {
                            // A malformed response is only logged; onAfter still releases the
                            // request guard.
                            e.printStackTrace();
                        }      
                    }

                }

                @Override
                public void onError(Call call, Exception e) { 
                    if(UserSearchChapterItemActivity.this!=null&&!UserSearchChapterItemActivity.this.isFinishing()) {
                        // Only a first-page failure shows the reload image. A later-page failure
                        // keeps the list as it is and shows only the toast.
                        if(!mIsLoaded) {
                            mReload_Img.setVisibility(View.VISIBLE);
                            showErrorUI();
                        }
                        Util.toastMessage(UserSearchChapterItemActivity.this, e.toString());
                    }
                }

                @Override
                public void onAfter() {  
                    // Runs after both success and error, so it releases the guard and resets both
                    // loaders whichever one was shown.
                    mIsLoadFlags=false;
                    mLoad_View.setVisibility(View.GONE);
                    mLoadMore_Text.setVisibility(View.VISIBLE);
                    mLoadIng_View.setVisibility(View.GONE);
                    if(mAnimationDrawable.isRunning()) {mAnimationDrawable.stop();}
                    if(mFooterAnimationDrawable.isRunning()) {mFooterAnimationDrawable.stop();}
                }
            });
        }
    }

    private void showUI() {
        // Hands the latest page count and the footer height to Util.isShowFooterView;
        // onScrolledToBottom later depends on the footer's visibility.
        Util.isShowFooterView(mFooter_View, mFooterLen, mFooterHeight);
        if(mAdapter!=null) {
            mAdapter.notifyDataSetChanged(); 
        }else {
            mManager = new LinearLayoutManager(this);
            mRecycler_View.setLayoutManager(mManager);
            mAdapter=new RecyclerViewAdapter(new UserSearchAdapter(this,this,mRecycler_View, mChapterList,null, 1));
            mRecycler_View.setAdapter(mAdapter);
            // The footer is added only once, when the adapter is first created.
            RecyclerViewUtils.addFooterView(mRecycler_View, mFooter_View);
        }
    }

    private void showErrorUI() {
        // Hides the full-screen loader as soon as the error arrives; onAfter does the same again.
        mLoad_View.setVisibility(View.GONE);
        if(mAnimationDrawable.isRunning()) {
            mAnimationDrawable.stop();
        }
    }

    @Override
    public void onClick(View v) {
        // Util.isFastDoubleClick filters rapid repeated taps before any branch runs.
        if (!Util.isFastDoubleClick()) {
            Intent intent;
            switch (v.getId()) {
            case R.id.back_view:
                onBackPressed();
                break;
            case R.id.reload_img:
                // Retrying goes through getDate, and because mIsLoaded is still false it asks for
                // rows from 0.
                getDate();
                break;
            case R.id.searchedit_view:
                intent=new Intent(this,UserSearchThreeActivity.class);
                startActivity(intent);
                // Opens the search screen with a bottom slide-in animation.
                overridePendingTransition(R.anim.layout_bottom_in, R.anim.layout_bottom_out);
                break;
            default:
                break;
            }
        } 
    }

    @Override
    public void onBackPressed() {
        Util.closeActivity(this);
    }

    /**
     * No action here; the method is required by ReverseConcernThread.ReverseConcernCustomFilter.
     */
    @Override
    public void reverseConcernSuccess() {

    }

    @Override
    public void cancelConcernSuccess(int position) {

    }

    @Override
    public void onScrolledToBottom() {
        // More rows are requested only while the footer is visible, so the footer visibility set
        // from mFooterLen in showUI is what ends paging.
        if(mFooter_View.getVisibility()==View.VISIBLE) {
            getDate();
        }      
    }
}
