/*
 * Shows a list of video categories loaded in the background through VideoUtil. On a fresh start,
 * onCreate starts getData, which shows an animated loading view, fetches the list off the UI
 * thread and then hands it to showUI to bind a VideoCategoryAdapter. On recreation, onCreate skips
 * loading, and onRestoreInstanceState either reuses the saved list or loads again, depending on
 * the saved loaded flag.
 */
package com.norrorix.ly.store.a.diy;

import android.app.Activity;
import android.graphics.drawable.AnimationDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.norrorix.ly.store.R;
import com.norrorix.ly.store.adapter.diy.VideoCategoryAdapter;
import com.norrorix.ly.store.bean.VideoInfo;
import com.norrorix.ly.store.utils.Util;
import com.norrorix.ly.store.utils.diy.VideoUtil;
import com.norrorix.ly.store.utils.recyclerview.RecyclerScrollListener;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;

public class VideoCategoryActivity extends Activity implements View.OnClickListener {

    private RelativeLayout mBack_View;
    private RecyclerView mRecycler_View;
    private RelativeLayout mLoad_View;
    private AnimationDrawable mAnimationDrawable;
    /**
     * Replaced as a whole by the loaded or restored list rather than changed in place, and written
     * into the saved state as a Serializable.
     */
    private ArrayList<VideoInfo> mVideoList = new ArrayList<VideoInfo>();
    /**
     * Set only after a background load finishes, so a recreation during loading starts the load
     * again instead of showing a partial list.
     */
    private boolean mIsLoaded = false;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_normal_recyclerview_with_header);
        initUI();
        addEventListener();
        
        // When a saved state exists, loading is left to onRestoreInstanceState so the data is not
        // fetched twice.
        if (savedInstanceState == null) {
            getData();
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
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        
        // Saved even before loading finishes; the restore path then reads the flag and ignores the
        // empty list.
        outState.putSerializable("videoList", mVideoList);
        outState.putBoolean("isLoaded", mIsLoaded);
    }
    
    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        
        mIsLoaded = savedInstanceState.getBoolean("isLoaded");
        
        if (mIsLoaded) {
            // Unchecked cast; the key holds the ArrayList written in onSaveInstanceState.
            mVideoList = (ArrayList<VideoInfo>)savedInstanceState.getSerializable("videoList");
            showUI();
        } else {
            getData();
        }
    }

    private void initUI() {
        mBack_View = (RelativeLayout) findViewById(R.id.back_view);
        mRecycler_View = (RecyclerView) findViewById(R.id.recycler_view);
        mLoad_View = (RelativeLayout) findViewById(R.id.load_view);
        ImageView mLoad_Image = (ImageView) findViewById(R.id.load_img);
        // The cast needs the load_img drawable to be an AnimationDrawable, otherwise startup fails
        // with a ClassCastException.
        mAnimationDrawable = (AnimationDrawable) mLoad_Image.getDrawable();
    }

    private void addEventListener() {
        mBack_View.setOnClickListener(this);
        mRecycler_View.addOnScrollListener(new RecyclerScrollListener());
    }

    private void getData() {
        new AsyncTask<Void, Void, ArrayList<VideoInfo>>() {

            @Override
            protected void onPreExecute() {
                mLoad_View.setVisibility(View.VISIBLE);
                // The running check makes a repeated load safe while the animation is already
                // playing.
                if (!mAnimationDrawable.isRunning()) {
                    mAnimationDrawable.start();
                }
            }

            @Override
            protected ArrayList<VideoInfo> doInBackground(Void... params) {
                // Runs on a worker thread, so it must not touch views; the Activity is passed as
                // the context for the query.
                return VideoUtil.getIntance().getVideos(VideoCategoryActivity.this);
            }

            @Override
            protected void onPostExecute(ArrayList<VideoInfo> result) {
                // Runs back on the UI thread, so fields and views can be updated here without
                // extra synchronization.
                mVideoList = result;
                mIsLoaded = true;
                mLoad_View.setVisibility(View.GONE);
                if (mAnimationDrawable.isRunning()) {
                    mAnimationDrawable.stop();
                }
                showUI();
            }

        }.execute();
    }
    
    /**
     * Builds a new adapter each time it is called, so the restore path and the load path both
     * rebind the RecyclerView from the current mVideoList.
     */
    private void showUI() {
        VideoCategoryAdapter mAdapter = new VideoCategoryAdapter(this, mRecycler_View, mVideoList);
        mRecycler_View.setAdapter(mAdapter);
        mRecycler_View.setLayoutManager(new LinearLayoutManager(this));
    }

    @Override
    public void onClick(View v) {
        // Clicks that Util.isFastDoubleClick reports as too quick are dropped, so a double tap on
        // back closes only once.
        if (!Util.isFastDoubleClick()) {
            switch (v.getId()) {
            case R.id.back_view:
                onBackPressed();
                break;
            default:
                break;
            }
        }
    }
    
    @Override
    public void onBackPressed() {
        // Closing goes through Util.closeActivity instead of the default back handling, for both
        // the hardware back key and the header back view.
        Util.closeActivity(this);
    }
}
