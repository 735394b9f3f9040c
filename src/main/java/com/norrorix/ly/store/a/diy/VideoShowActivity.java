/*
 * Shows the videos of one folder in a grid with sticky section headers, titled with the folder
 * name. The folder path and name come from the launching Intent. getDatas loads the videos in the
 * background, then sortList assigns section numbers and marks alternating items before showUI
 * binds a VideoShowAdapter. On recreation, the saved list and the grid's scroll state are restored
 * instead of reloading, unless loading had not finished.
 */
package com.norrorix.ly.store.a.diy;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norrorix.ly.store.R;
import com.norrorix.ly.store.adapter.diy.VideoShowAdapter;
import com.norrorix.ly.store.bean.VideoInfo;
import com.norrorix.ly.store.utils.Util;
import com.norrorix.ly.store.utils.diy.VideoUtil;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.PauseOnScrollListener;
import com.tonicartos.widget.stickygridheaders.StickyGridHeadersGridView;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.ListIterator;
import java.util.Map;

public class VideoShowActivity extends Activity implements View.OnClickListener {

    private TextView mTitle_Text;
    private RelativeLayout mBack_View;
    private StickyGridHeadersGridView mGrid_View;
    private RelativeLayout mLoad_View;
    private AnimationDrawable mAnimationDrawable;
    private ArrayList<VideoInfo> mVideoList = new ArrayList<VideoInfo>();
    private boolean mIsLoaded = false;
    /**
     * Always ends with a separator once getIntentData has run, so VideoUtil gets a directory path.
     */
    private String mDirPath = "";
    private String mFolderName = "";
    private VideoShowAdapter mAdapter;
    /**
     * Next section number to hand out; starts at 1 and after sortList equals the number of
     * distinct add times plus one.
     */
    private int mSection = 1;
    /**
     * Maps each add time to its section number, so items sharing an add time share a section.
     */
    private Map<String, Integer> mSectionMap = new HashMap<String, Integer>();
    /**
     * Item count per section, filled by sortList; its length is one less than the number of
     * sections.
     */
    private int[] mSectionCount;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_main_fragment_with_header);
        // The image-show layout is inflated into the content_view container of the header layout,
        // so findViewById in initUI can reach grid_view and load_view.
        getLayoutInflater().inflate(R.layout.layout_image_show_fragment, (ViewGroup) findViewById(R.id.content_view));
        getIntentData();
        initUI();
        addEventListener();
        if (savedInstanceState == null) {
            getDatas();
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
        outState.putSerializable("videoList", mVideoList);
        outState.putBoolean("isLoaded", mIsLoaded);
        if (mGrid_View != null) {
            // The grid's own state holds the scroll position, so the user returns to the same
            // place after recreation.
            Parcelable mParcelable = mGrid_View.onSaveInstanceState();
            outState.putParcelable("keepPos", mParcelable);
        }
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        mIsLoaded = savedInstanceState.getBoolean("isLoaded");
        if (!mIsLoaded) {
            getDatas();
        } else {
            // Unchecked cast of the list written in onSaveInstanceState; sortList is not run again
            // on this path.
            mVideoList = (ArrayList<VideoInfo>) savedInstanceState.getSerializable("videoList");
            showUI();
            Parcelable mParcelable = savedInstanceState.getParcelable("keepPos");
            if (mParcelable != null) {
                // Applied after showUI so the grid already has its adapter when the saved position
                // is set.
                mGrid_View.onRestoreInstanceState(mParcelable);
            }
        }
    }

    private void getIntentData() {
        Intent paramsIntent = getIntent();
        mDirPath = paramsIntent.getStringExtra("dirPath");
        // The dirPath extra must be present, because endsWith is called on it directly; for
        // example "/sdcard/Movies" becomes "/sdcard/Movies/".
        mDirPath = mDirPath.endsWith("/") ? mDirPath : mDirPath + File.separator;
        mFolderName = paramsIntent.getStringExtra("folderName");
    }

    private void initUI() {
        mTitle_Text = (TextView) findViewById(R.id.title_text);
        mBack_View = (RelativeLayout) findViewById(R.id.back_view);
        mGrid_View = (StickyGridHeadersGridView) findViewById(R.id.grid_view);
        mLoad_View = (RelativeLayout) findViewById(R.id.load_view);
        mAnimationDrawable = (AnimationDrawable) ((ImageView) findViewById(R.id.load_img)).getDrawable();
        mTitle_Text.setText(mFolderName);
    }

    private void addEventListener() {
        mBack_View.setOnClickListener(this);
        mGrid_View.setOnScrollListener(new PauseOnScrollListener(ImageLoader.getInstance(), true, true));
    }

    private void getDatas() {
        new AsyncTask<Void, Void, ArrayList<VideoInfo>>() {

            @Override
            protected void onPreExecute() {
                // The grid is hidden while loading so only the animation shows, and it is made
                // visible again in onPostExecute.
                mGrid_View.setVisibility(View.GONE);
                mLoad_View.setVisibility(View.VISIBLE);
                if (!mAnimationDrawable.isRunning()) {
                    mAnimationDrawable.start();
                }
            }

            @Override
            protected ArrayList<VideoInfo> doInBackground(Void... params) {
                // Runs on a worker thread and only reads mDirPath, which was set in onCreate
                // before the task started.
                return VideoUtil.getIntance().getVideosByDirPath(VideoShowActivity.this, mDirPath);
            }

            @Override
            protected void onPostExecute(ArrayList<VideoInfo> result) {
                mVideoList = result;
                mIsLoaded = true;
                mGrid_View.setVisibility(View.VISIBLE);
                mLoad_View.setVisibility(View.GONE);
                if (mAnimationDrawable.isRunning()) {
                    mAnimationDrawable.stop();
                }
                // Sorting must come before showUI, because the adapter receives the list with its
                // section and position fields already set.
                sortList();
                showUI();
            }

        }.execute();
    }
    
    // Groups videos into sections by add time and marks every second item of a section
    private void sortList() {
        // Section numbers follow the order in which each add time first appears, so the list's
        // existing order decides the numbering.
        for (ListIterator<VideoInfo> it = mVideoList.listIterator(); it.hasNext();) {
            VideoInfo mVideoInfo = it.next();
            String ym = mVideoInfo.mAddTime;
            if (!mSectionMap.containsKey(ym)) {
                mVideoInfo.mSection = mSection;
                mSectionMap.put(ym, mSection);
                mSection++;
            } else {
                mVideoInfo.mSection = mSectionMap.get(ym);
            }
        }
        // With a single section, mSection is 2 and no counts or marks are made.
        if (mSection > 2) {
            int count = 0;
            int section = 1;
            // The second pass assumes that items of one section are next to each other and that
            // sections follow in the order 1, 2, 3.
            mSectionCount = new int[mSection - 2];
            for (int i = 0; i < mVideoList.size(); i++) {
                if (section == mVideoList.get(i).mSection) {
                    count++;
                    // For example, the add times A, A, A, B, B give the sections 1, 1, 1, 2, 2:
                    // the counts run 1, 2, 3, then reset for B to 1, 2, so items 1 and 4 get
                    // mPosition 1 and mSectionCount[0] becomes 3.
                    if (count % 2 == 0) {
                        mVideoList.get(i).mPosition = 1;
                    }
                } else {
                    // Reached on the first item of the next section; that item starts the new
                    // count at 1 and stays unmarked as an odd item.
                    mSectionCount[section - 1] = count;
                    count = 1;
                    section++;
                }
            }
        }
    }

    private void showUI() {
        // The adapter is kept in a field, unlike in the category screen, and is rebuilt from
        // mVideoList on both the load path and the restore path.
        mAdapter = new VideoShowAdapter(this, mGrid_View, mVideoList);
        mGrid_View.setAdapter(mAdapter);
    }

    @Override
    public void onClick(View v) {
        // Quick repeated clicks are dropped through Util.isFastDoubleClick, so back closes the
        // screen only once.
        if (!Util.isFastDoubleClick()) {
            switch (v.getId()) {
                case R.id.back_view :
                    onBackPressed();
                    break;
                default :
                    break;
            }
        }
    }

    @Override
    public void onBackPressed() {
        Util.closeActivity(this);
    }
}
