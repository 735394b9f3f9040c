/*
 * Shows one published work together with its comments. A header holds the author's avatar, the
 * cover, the row of users who support the work and the action buttons; the comment list is paged
 * beneath it. From here the viewer can support the work, comment, share, export, edit or play it.
 * Loading is two chained requests in getDatas, selected by mThreadType: type 1 fetches the work
 * into mChapterInfo, then switches to type 2 and fetches comments 20 at a time, which showUI binds
 * to the list. mIsLoaded, mChapterInfo and mFooterLen survive recreation, so a restored screen
 * redraws without fetching again.
 */
package com.norrorix.ly.store.a.user;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norrorix.ly.store.R;
import com.norrorix.ly.store.a.diy.GroupMainActivity;
import com.norrorix.ly.store.adapter.user.UserCommentAdapter;
import com.norrorix.ly.store.bean.ChapterInfo;
import com.norrorix.ly.store.bean.DiyInfo;
import com.norrorix.ly.store.bean.UserInfo;
import com.norrorix.ly.store.db.UserDao;
import com.norrorix.ly.store.dialog.user.EditChapterUploadDialog;
import com.norrorix.ly.store.dialog.user.LoginDialog;
import com.norrorix.ly.store.dialog.user.ShareDialog;
import com.norrorix.ly.store.utils.SharedPreferenceUtil;
import com.norrorix.ly.store.utils.Util;
import com.norrorix.ly.store.utils.cache.ImageLoadUtil;
import com.norrorix.ly.store.utils.file.FileUtil;
import com.norrorix.ly.store.utils.json.JsonDataUtil;
import com.norrorix.ly.store.utils.recyclerview.RecyclerScrollListener;
import com.norrorix.ly.store.utils.recyclerview.RecyclerViewAdapter;
import com.norrorix.ly.store.utils.recyclerview.RecyclerViewUtils;
import com.norrorix.ly.store.utils.thread.display.CheckVersionThread;
import com.norrorix.ly.store.utils.thread.user.ApplySupportThread;
import com.norrorix.ly.store.view.imageview.CircleImageView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.umeng.analytics.MobclickAgent;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import okhttp3.Call;
import okhttp3.Request;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements the scroll, comment-adapter and support-thread callbacks itself, so those helpers
 * call straight back into this activity's fields and methods.
 */
public class UserChapterDetailActivity extends Activity implements View.OnClickListener, RecyclerScrollListener.ScrollCustomFilter, UserCommentAdapter.OpenWriteCommentFilter, ApplySupportThread.SupportCustomFilter {
    /**
     * Every request from this screen is tagged with this value; the millisecond suffix makes it
     * differ between two instances of the screen.
     */
    private final String mTAG = UserChapterDetailActivity.class.getSimpleName()+ System.currentTimeMillis();
    /**
     * Read from the "chapterId" extra, defaulting to 0, and sent as "workid" in every request.
     */
    private int mChapterId;
    /**
     * Filled by the work query; only the first parsed entry is used, and a count of zero means the
     * work is gone.
     */
    private ArrayList<ChapterInfo> mChapterList = new ArrayList<ChapterInfo>();
    /**
     * Starts empty and is replaced by the first parsed work. showUI hands its mCommentList to the
     * adapter once, so later pages must land in that same list for notifyDataSetChanged to show
     * them.
     */
    private ChapterInfo mChapterInfo = new ChapterInfo();
    private LayoutInflater mInflater;
    private DisplayImageOptions mUserOptions;
    private DisplayImageOptions mCoverOptions;
    private RecyclerView mRecycler_View;
    private TextView mLoadMore_Text;
    private TextView mComment_Text;
    private EditText mComment_Edit;
    private RelativeLayout mBack_View;
    private ImageView mReload_Img;
    private TextView mTitle_Text;
    private RecyclerViewAdapter mAdapter;
    private String mCommentHint = "";
    /**
     * 1 means query the work and 2 means query comments. The request callbacks read it when they
     * run, not when the request was sent, so any change made in between affects them.
     */
    private int mThreadType;
    /**
     * Reply target sent with a new comment; 0 together with mToUserId 0 is a top-level comment.
     */
    private int mParentCommentId;
    private int mToUserId;
    /**
     * Comment currently being answered (-1 for the header's comment button). mCommentIdBefor holds
     * the value from the last time the bar closed, and openWriteComment keeps the typed draft only
     * while the two are equal.
     */
    private int mCommentId;
    private int mCommentIdBefor;
    private RelativeLayout mLoading_View;
    private RelativeLayout mDisplay_View;
    private ImageView mCover_Img;
    private ImageView mSupport_Img;
    private LinearLayout mSupport_List_View;
    private TextView mSupport_Num_Text;
    private TextView mName_Text;
    private CircleImageView mUser_Img;
    private LinearLayout mOpenshare_View;
    private LinearLayout mExport_View;
    private LinearLayout mEdit_View;
    private LinearLayout mOpencomment_View;
    private LinearLayout mSupport_View;
    private AnimationDrawable mAnimationDrawable;
    private View mHeader_View;
    private View mFooter_View;
    private AnimationDrawable mFooterAnimationDrawable;
    /**
     * 60dp converted to pixels and passed to Util.isShowFooterView along with mFooterLen.
     */
    private int mFooterHeight;
    private int mOffset;
    /**
     * Count returned by the last comment-page parse; a negative value on the first page stops the
     * screen from being marked loaded.
     */
    private int mFooterLen;
    private LinearLayout mComment_View;
    private RelativeLayout mLoad_View;
    /**
     * True once the first comment page has parsed. It moves progress from the full-screen loader
     * to the footer and makes later pages start after the comments already held.
     */
    private boolean mIsLoaded = false;
    /**
     * Set while a request is in flight; sendCommentContent does nothing while it is true.
     */
    private boolean mIsLoadFlags = false;
    /**
     * Whether the comment input bar is open; it decides whether back or a scroll closes the bar
     * first.
     */
    private boolean mIsWriteComment = false;
    private RelativeLayout mMain_View;
    /**
     * Screen width in pixels, used both as the header display width and as the cover's maximum
     * width and height.
     */
    private int mMaxImageWidth;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_normal_recyclerview_with_header);
        getIntentData();
        initUI();
        addEventListener();
        // Only a fresh start counts a view and fetches data; after recreation
        // onRestoreInstanceState decides between redrawing and refetching.
        if (savedInstanceState == null) {
            updateWorkViewCount();
            mThreadType = 1;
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
        // Saving the whole work object requires ChapterInfo to be Serializable; it is cast back in
        // onRestoreInstanceState.
        outState.putSerializable("chapterInfo",mChapterInfo);
        outState.putBoolean("isLoaded",mIsLoaded);
        outState.putInt("footerLen",mFooterLen);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        mIsLoaded = savedInstanceState.getBoolean("isLoaded");
        // When the comments had loaded, the saved work, comments and footer count are redrawn
        // directly. Otherwise the whole two-step load starts again from the work query.
        if(mIsLoaded){
            mChapterInfo = (ChapterInfo) savedInstanceState.getSerializable("chapterInfo");
            mFooterLen = savedInstanceState.getInt("footerLen");
            showTopUI();
            showUI();
            mMain_View.setBackgroundColor(ContextCompat.getColor(this, R.color.color_tab_item_under_bg));
            mHeader_View.setVisibility(View.VISIBLE);
        }else{
            mThreadType = 1;
            getDatas();
        }
    }

    private void getIntentData() {
        Intent intent = getIntent();
        DisplayMetrics display = getResources().getDisplayMetrics();
        mChapterId = intent.getIntExtra("chapterId", 0);
        // The 0.5 rounds to the nearest pixel. For example, at density 2.0 the result is 0.5 + 120
        // = 120.5, truncated to 120 px; the offset below gives 10 px.
        mFooterHeight = (int) (0.5f + display.density * 60);
        mOffset = (int) (0.5f + display.density * 5);
        mMaxImageWidth = display.widthPixels;
        // Avatar and cover options differ only in their placeholder drawable.
        mUserOptions = ImageLoadUtil.getIntance().initImgOptinos(R.drawable.ic_user_before_loading, true, true, false, ImageScaleType.IN_SAMPLE_INT, 0);
        mCoverOptions = ImageLoadUtil.getIntance().initImgOptinos(R.drawable.ic_image_before_loading,true, true, false, ImageScaleType.IN_SAMPLE_INT,0);
        mInflater = LayoutInflater.from(this);
    }

    private void initUI() {
        mMain_View = (RelativeLayout) findViewById(R.id.main_view);
        mBack_View = (RelativeLayout) findViewById(R.id.back_view);
        mTitle_Text = (TextView) findViewById(R.id.title_text);
        mTitle_Text.setText(R.string.jm_details_str);
        mRecycler_View = (RecyclerView) findViewById(R.id.recycler_view);
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) mRecycler_View.getLayoutParams();
        // Leaves a 5dp gap under the list.
        layoutParams.setMargins(0, 0, 0, mOffset);

        // Inflated without a parent, because RecyclerViewUtils attaches it to the list in showUI.
        // It is made visible only once the first comment page has parsed.
        mHeader_View = mInflater.inflate(R.layout.layout_user_chapter_detail_header, null);
        mUser_Img = (CircleImageView) mHeader_View.findViewById(R.id.user_img);
        mName_Text = (TextView) mHeader_View.findViewById(R.id.name_text);
        mDisplay_View = (RelativeLayout) mHeader_View.findViewById(R.id.display_view);
        mDisplay_View.getLayoutParams().width = mMaxImageWidth;
        mCover_Img = (ImageView) mHeader_View.findViewById(R.id.cover_img);
        mSupport_Img = (ImageView) mHeader_View.findViewById(R.id.support_img);
        mSupport_List_View = (LinearLayout) mHeader_View.findViewById(R.id.support_list_view);
        mSupport_Num_Text = (TextView) mHeader_View.findViewById(R.id.support_num_text);
        mOpenshare_View = (LinearLayout) mHeader_View.findViewById(R.id.openshare_view);
        mExport_View = (LinearLayout) mHeader_View.findViewById(R.id.export_view);
        mEdit_View = (LinearLayout) mHeader_View.findViewById(R.id.edit_view);
        mOpencomment_View = (LinearLayout) mHeader_View.findViewById(R.id.opencomment_view);
        mSupport_View = (LinearLayout) mHeader_View.findViewById(R.id.support_view);

        mFooter_View = mInflater.inflate(R.layout.layout_load_more, null);
        mLoadMore_Text = (TextView) mFooter_View.findViewById(R.id.loadmore_text);
        mLoading_View = (RelativeLayout) mFooter_View.findViewById(R.id.loading_view);
        // The cast requires the footer's load_img to carry an animation drawable; it is started
        // and stopped around comment-page requests.
        mFooterAnimationDrawable = (AnimationDrawable) ((ImageView) mFooter_View.findViewById(R.id.load_img)).getDrawable();

        mComment_View = (LinearLayout) findViewById(R.id.comment_view);
        mComment_Edit = (EditText) findViewById(R.id.comment_edit);
        mComment_Text = (TextView) findViewById(R.id.comment_text);
        // The comment bar stays hidden until openWriteComment shows it.
        mComment_View.setVisibility(View.GONE);

        mLoad_View = (RelativeLayout) findViewById(R.id.load_view);
        mReload_Img = (ImageView) findViewById(R.id.reload_img);
        // Looked up in the activity layout, so this is the full-screen loader, separate from the
        // footer's animation of the same id.
        mAnimationDrawable = (AnimationDrawable) ((ImageView) findViewById(R.id.load_img)).getDrawable();
    }

    private void addEventListener() {
        mBack_View.setOnClickListener(this);
        mDisplay_View.setOnClickListener(this);
        mComment_Text.setOnClickListener(this);
        mUser_Img.setOnClickListener(this);
        mDisplay_View.setOnClickListener(this);
        mOpenshare_View.setOnClickListener(this);
        mExport_View.setOnClickListener(this);
        mEdit_View.setOnClickListener(this);
        mOpencomment_View.setOnClickListener(this);
        mSupport_View.setOnClickListener(this);
        mSupport_Num_Text.setOnClickListener(this);
        mReload_Img.setOnClickListener(this);
        // Registered with this activity as its callback; onScrolledToBottom then asks for the next
        // comment page.
        mRecycler_View.addOnScrollListener(new RecyclerScrollListener(this));
        mRecycler_View.setOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // a real scroll closes the comment input; a relayout (the input bar or the keyboard
                // resizing the list) is reported with dx == dy == 0 and keeps it open
                if(mIsWriteComment && (dx != 0 || dy != 0)){
                    closeWriteComment();
                }
            }
        });
        mComment_Edit.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // A tap released above the edit box closes the comment input
                int height =  mComment_Edit.getTop();
                int y = (int) event.getY();
                if(event.getAction() == MotionEvent.ACTION_UP){
                    if (y<height) {
                        closeWriteComment();
                    }
                }
                // Returning false lets the edit box still handle the touch itself, so focus and
                // cursor placement keep working.
                return false;
            }
        });
    }

    /**
     * Posts a view count for the work once per fresh creation; the response and any error are
     * ignored. It still raises mIsLoadFlags while in flight, which blocks sending a comment until
     * it finishes.
     */
    private void updateWorkViewCount() {
        String url = "http://api.server.example:8080/jmtravel/json/updateworkviewcount";
        HashMap<String, String> map = DiyInfo.getHashMap(this);
        map.put("workid", String.valueOf(mChapterId));
        OkHttpUtils.post().url(url).params(map).tag(mTAG).build().execute(new StringCallback() {
            @Override
            public void onBefore(Request request) {
                mIsLoadFlags = true;
            }
            @Override
            public void onError(Call call, Exception e) {
            }
            @Override
            public void onResponse(String response) {
            }
            @Override
            public void onAfter() {
                mIsLoadFlags = false;
            }
        });
    }



    /**
     * Builds either the work query or a comment-page query from the shared base parameters. The
     * callbacks then update the loaders and parse the result, and a successful work query chains
     * into the first comment request.
     */
    private void getDatas() {
        String url;
        HashMap<String, String> map = DiyInfo.getHashMap(this);
        if (mThreadType == 1) {
            url = "http://api.server.example:8080/jmtravel/json/querywork";
        } else {
            url = "http://api.server.example:8080/jmtravel/json/queryworkcomments";
            // Comment pages start after the comments already held. For example, with 20 loaded the
            // next request asks for rows 20 to 39. Before loading, or after sendCommentContent
            // clears the list, the start row is 0.
            map.put("startrow", mIsLoaded? String.valueOf(mChapterInfo.mCommentList.size()):String.valueOf(0));
            map.put("querynum", String.valueOf(20));
        }
        map.put("workid", String.valueOf(mChapterId));
        OkHttpUtils.post().url(url).params(map).tag(mTAG).build().execute(new StringCallback() {
            @Override
            public void onBefore(Request request) {
                mIsLoadFlags = true;
                // Before the first page, progress shows as the full-screen loader with the reload
                // button hidden; afterwards it shows in the footer instead of the "load more"
                // text.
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
                // Only comment requests clear the flag and both loaders here. A successful work
                // query chains straight into a comment query whose onAfter clears them, and a
                // failed one hides its loader through showErrorUI.
                if (mThreadType == 2) {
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
            }

            @Override
            public void onError(Call call, Exception e) {
                if(UserChapterDetailActivity.this == null || UserChapterDetailActivity.this.isFinishing()){
                    return;
                }
                if (!mIsLoaded) {
                    showErrorUI();
                    mReload_Img.setVisibility(View.VISIBLE);
                }
                Util.toastMessage(UserChapterDetailActivity.this, e.toString());
            }

            @Override
            public void onResponse(String result) {
                if(UserChapterDetailActivity.this == null || UserChapterDetailActivity.this.isFinishing()){
                    return;
                }
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    // A code of 0 shows the server's message; parsing still goes on to read "data"
                    // afterwards.
                    if (jsonObject.getInt("code") == 0) {
                        if (!mIsLoaded) {
                            showErrorUI();
                            mReload_Img.setVisibility(View.VISIBLE);
                        }
                        Util.toastMessage(UserChapterDetailActivity.this, jsonObject.getString("msg"));
                    }
                    JSONArray jsonArray = jsonObject.getJSONArray("data");
                    if (mThreadType == 1) {
                        // A negative count means the parse failed and offers reload. Zero means
                        // the work was deleted or does not exist, so the screen closes. Otherwise
                        // the first work is shown and its comments are requested.
                        int len = JsonDataUtil.getIntance().jsonChapterDatas(UserChapterDetailActivity.this, jsonArray,
                                mChapterList);
                        if (len < 0) {
                            showErrorUI();
                            mReload_Img.setVisibility(View.VISIBLE);
                        } else if (len == 0){
                            Util.toastMessage(UserChapterDetailActivity.this, R.string.jm_chapter_delete_or_not_exist_str);
                            finish();
                        } else {
                            mChapterInfo = mChapterList.get(0);
                            mThreadType = 2;
                            getDatas();
                            showTopUI();
                        }
                    } else {
                        // Adds the page's comments into mChapterInfo and keeps the returned count
                        // for the footer decision in showUI.
                        mFooterLen = JsonDataUtil.getIntance().jsonChapterCommentDatas(UserChapterDetailActivity.this, jsonArray,
                                mChapterInfo);
                        if (!mIsLoaded) {
                            // Returning here leaves mIsLoaded false, so the header stays hidden
                            // and the next comment request starts at row 0 again.
                            if (mFooterLen < 0)
                                return;
                            mIsLoaded = true;
                            mMain_View.setBackgroundColor(ContextCompat.getColor(UserChapterDetailActivity.this, R.color.color_tab_item_under_bg));
                            mHeader_View.setVisibility(View.VISIBLE);
                        }
                        showUI();
                    }
                } catch (JSONException e) {
                    // Malformed JSON is treated like a failed request: reload is offered only if
                    // nothing has loaded yet, and the exception text is shown as a toast.
                    if (!mIsLoaded) {
                        showErrorUI();
                        mReload_Img.setVisibility(View.VISIBLE);
                    }
                    Util.toastMessage(UserChapterDetailActivity.this, e.toString());
                }
            }
        });

    }

    /**
     * Only hides the full-screen loader, and only for the work query; for a comment query it
     * changes nothing. Callers show the reload button themselves.
     */
    private void showErrorUI() {
        if (mThreadType == 1) {
            mLoad_View.setVisibility(View.GONE);
            if (mAnimationDrawable.isRunning()) {
                mAnimationDrawable.stop();
            }
        }
    }

    /**
     * The first call builds the adapter over mChapterInfo's comment list and wraps it with the
     * header and footer; later calls only refresh it. The footer's visibility is decided first,
     * and onScrolledToBottom loads more only while the footer is visible.
     */
    private void showUI() {
        Util.isShowFooterView(mFooter_View, mFooterLen, mFooterHeight);
        if (mAdapter != null) {
            mAdapter.notifyDataSetChanged();
        } else {
            mAdapter = new RecyclerViewAdapter(new UserCommentAdapter(this, this, mChapterInfo.mCommentList, mChapterInfo.mUserId));
            mRecycler_View.setAdapter(mAdapter);
            mRecycler_View.setLayoutManager(new LinearLayoutManager(this));
            // The header and footer are attached after the adapter and layout manager are set on
            // the list.
            RecyclerViewUtils.addHeaderView(mRecycler_View,mHeader_View);
            RecyclerViewUtils.addFooterView(mRecycler_View, mFooter_View);
        }
    }

    private void showTopUI() {
        // The avatar is requested only for a URL that Util.isAvailableImgUrl accepts.
        if (Util.isAvailableImgUrl(mChapterInfo.mUserInfo.mAvatarImage)) {
            ImageLoader.getInstance().displayImage(mChapterInfo.mUserInfo.mAvatarImage, mUser_Img, mUserOptions);
        }
        // Sizes the cover's layout params from the work, bounded by the screen width in both
        // directions, before the image is requested.
        Util.calculateImageSize(mCover_Img.getLayoutParams(), mChapterInfo, mMaxImageWidth, mMaxImageWidth);
        ImageLoader.getInstance().displayImage(mChapterInfo.mCoverImage, mCover_Img, mCoverOptions);
        mName_Text.setText(mChapterInfo.mUserInfo.mName + " - 《" + mChapterInfo.mTitle + "》");
        // A support status of 1 shows the already-supported icon; any other value shows the plain
        // one.
        if (mChapterInfo.mSupportstatus == 1) {
            mSupport_Img.setBackground(getResources().getDrawable(R.drawable.ic_support_already));
        } else {
            mSupport_Img.setBackground(getResources().getDrawable(R.drawable.ic_support));
        }
        // The author sees the edit button instead of the support button; everyone else sees
        // support.
        if (mChapterInfo.mUserId == Util.getLoginUserId(this)) {
            mEdit_View.setVisibility(View.VISIBLE);
            mSupport_View.setVisibility(View.GONE);
        } else {
            mEdit_View.setVisibility(View.GONE);
            mSupport_View.setVisibility(View.VISIBLE);
        }
        // Counts of 0 or less hide the number, 1 to 99 show it as is, and 100 or more show an
        // ellipsis string. For example, 57 shows "57" and 150 shows the ellipsis.
        if (mChapterInfo.mSupportsCount <= 0) {
            mSupport_Num_Text.setVisibility(View.GONE);
        } else if (mChapterInfo.mSupportsCount < 100) {
            mSupport_Num_Text.setVisibility(View.VISIBLE);
            mSupport_Num_Text.setText(String.valueOf(mChapterInfo.mSupportsCount));
        } else {
            mSupport_Num_Text.setVisibility(View.VISIBLE);
            mSupport_Num_Text.setText(getResources().getString(R.string.jm_ellipsis_str));
        }
        setSupportView();
    }
    /**
     * Rebuilds the whole avatar row from mSupportList on every call, so add and remove only need
     * to edit the list and call this.
     */
    private void setSupportView(){
        mSupport_List_View.removeAllViews();
        for (int i = 0;i<mChapterInfo.mSupportList.size();i++) {
            addSupportView(mChapterInfo.mSupportList.get(i));
        }
    }
    /**
     * Adds one supporter's avatar to the row; tapping it opens that user's works.
     */
    private void addSupportView(final UserInfo userInfo) {
        View supportView = mInflater.inflate(R.layout.layout_user_chapter_detail_header_support_user_image_item, null);
        CircleImageView user_Img = (CircleImageView) supportView.findViewById(R.id.user_img);
        mSupport_List_View.addView(supportView);
        if (Util.isAvailableImgUrl(userInfo.mAvatarImage)) {
            ImageLoader.getInstance().displayImage(userInfo.mAvatarImage, user_Img, mUserOptions);
        }
        user_Img.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.putExtra("userId", userInfo.mUserId);
                intent.setClass(UserChapterDetailActivity.this, UserChapterActivity.class);
                startActivity(intent);
                Util.openActivity(UserChapterDetailActivity.this);
            }
        });
    }
    /**
     * Sets a new hint and clears the text only when the target comment changed since the bar last
     * closed. A mToUserId of 0 gives the plain hint; any other value gets the reply prefix.
     */
    private void openWriteComment() {
        if(mCommentIdBefor != mCommentId){
            mComment_Edit.setText("");
            if(mToUserId == 0) {
                mComment_Edit.setHint(mCommentHint + ":");
            }else{
                mComment_Edit.setHint("回复 "+mCommentHint + ":");
            }
        }
        mComment_View.setVisibility(View.VISIBLE);
        mComment_Edit.requestFocus();
        // The bar is already visible and focused by this point; the keyboard itself appears 300 ms
        // later through openSoftInput.
        openSoftInput(this);
        mIsWriteComment = true;
    }

    /**
     * Records the current target so that reopening the bar for the same comment keeps the unsent
     * text.
     */
    private void closeWriteComment() {
        mComment_View.setVisibility(View.GONE);
        Util.hideSoftInputView2(this);
        mIsWriteComment = false;
        mCommentIdBefor = mCommentId;
    }
    /**
     * Runs on the Timer's thread 300 ms later. toggleSoftInput flips the keyboard, so the keyboard
     * appears only if it was hidden at that moment.
     */
    public static void openSoftInput(final Activity acitivity) {
        Timer timer = new Timer();
        timer.schedule(new TimerTask() {
            public void run() {
                InputMethodManager inputManager = (InputMethodManager) acitivity.getSystemService(Context.INPUT_METHOD_SERVICE);
                inputManager.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
            }
        }, 300);
    }

    /**
     * Ignored while any request is in flight. It posts the typed text with the current reply
     * target; the response body is ignored.
     */
    private void sendCommentContent() {
        if (!mIsLoadFlags) {
            String url = "http://api.server.example:8080/jmtravel/json/insertcomment";
            HashMap<String, String> map = DiyInfo.getHashMap(this);
            map.put("workid", String.valueOf(mChapterId));
            map.put("touserid", String.valueOf(mToUserId));
            map.put("parentcommentid", String.valueOf(mParentCommentId));
            map.put("content", mComment_Edit.getText().toString());
            OkHttpUtils.post().url(url).params(map).tag(mTAG).build().execute(new StringCallback() {
                @Override
                public void onBefore(Request request) {
                    mIsLoadFlags = true;
                }
                @Override
                public void onError(Call call, Exception e) {
                    Util.toastMessage(UserChapterDetailActivity.this, e.toString());
                }
                @Override
                public void onResponse(String response) {
                }
                @Override
                public void onAfter() {
                    mIsLoadFlags = false;
                    // Runs after both success and error: it closes the bar, empties the comments,
                    // and reloads them from row 0 so the new comment appears in server order.
                    closeWriteComment();
                    mChapterInfo.mCommentList.clear();
                    // the list is shown by mAdapter: tell it before the next layout (hiding the input bar)
                    mAdapter.notifyDataSetChanged();
                    // Only the count is reset here; the reload that follows does not set it in the
                    // code shown.
                    mChapterInfo.mCommentsCount = 0;
                    mThreadType = 2;
                    getDatas();
                }
            });
        }
    }

    /**
     * The footer being visible is the signal that more comment pages exist.
     */
    @Override
    public void onScrolledToBottom() {
        if (mFooter_View.getVisibility() == View.VISIBLE) {
            mThreadType = 2;
            getDatas();
        }
    }

    @Override
    public void onClick(View v) {
        // Taps that Util.isFastDoubleClick reports as too fast are dropped for every button.
        if (Util.isFastDoubleClick())
            return;
        switch (v.getId()) {
            case R.id.back_view:
                onBackPressed();
                break;
            case R.id.reload_img:
                mThreadType = 1;
                getDatas();
                break;
            case R.id.user_img:
                Intent intent2 = new Intent(this, UserChapterActivity.class);
                intent2.putExtra("userId", mChapterInfo.mUserId);
                startActivity(intent2);
                Util.openActivity(this);
                break;
            case R.id.support_view:
                // Supporting requires login; ApplySupportThread reports the new status back
                // through applySupportSuccess.
                if (!Util.isAlreadyLogin(this)) {
                    new LoginDialog(this);
                } else {
                    new ApplySupportThread(this, this, mChapterInfo.mChapterId).start();
                }
                break;
            case R.id.support_num_text:
                Intent intent3 = new Intent(this, UserListActivity.class);
                intent3.putExtra("fromType", 3);
                intent3.putExtra("chapterId", mChapterId);
                // The list title is built from the count after Util.editCount formats it.
                intent3.putExtra("curActivityName", "有" + Util.editCount(mChapterInfo.mSupportsCount)+ "人点赞");
                startActivity(intent3);
                break;
            case R.id.openshare_view:
                ShareDialog shareDialog = new ShareDialog(this, mChapterInfo, 1);
                shareDialog.setTitle(R.string.jm_share_detail_str);
                break;
            case R.id.export_view:
                if(!Util.isAlreadyLogin(this)){
                    new LoginDialog(this);
                }else{
                    Intent intent = new Intent(this, UserExportActivity.class);
                    intent.putExtra("chapterId", mChapterInfo.mChapterId);
                    startActivity(intent);
                    Util.openActivity(this);
                }
                break;
            case R.id.edit_view:
                // The editor is launched as an activity with request code 1; its result is handled
                // in onActivityResult.
                Intent intentEdit = new Intent(this,EditChapterUploadDialog.class);
                intentEdit.putExtra("chapterInfo",mChapterInfo);
                startActivityForResult(intentEdit, 1);
                break;
            case R.id.comment_text:
                sendCommentContent();
                break;
            case R.id.opencomment_view:
                if (!Util.isAlreadyLogin(UserChapterDetailActivity.this)) {
                    new LoginDialog(UserChapterDetailActivity.this);
                } else {
                    // The header button always starts a top-level comment: target -1, no receiving
                    // user and no parent comment.
                    mCommentHint = "说点什么";
                    mCommentId = -1;
                    mToUserId = 0;
                    mParentCommentId = 0;
                    openWriteComment();
                }
                break;
            case R.id.comment_view:
                sendCommentContent();
                break;
            case R.id.display_view:
                // Clears the local-preview flag and the play flag and sets display type 1 before
                // CheckVersionThread is given the work.
                DiyInfo.setmIslocalPreview(0);
                mChapterInfo.mPlayFlag = 0;
                mChapterInfo.mDisplayType = 1;
                new CheckVersionThread(this, mChapterInfo, 2).start();
                break;
            default:
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // For the editor request, result code 0 continues editing only if the stored
        // "ActivityResult" preference is 0. Its default is 1, so a missing value does nothing.
        if (requestCode == 1) {
            switch (resultCode) {
                case 0:
                    int activityResult = SharedPreferenceUtil.getIntance().getIntegerData(this, "ActivityResult", 1);
                    if (activityResult == 0) {
                        continueMake(mChapterInfo);
                    }
                    break;
                default:
                    break;
            }
        } else if (requestCode == 32973) {
            // Forward the Weibo share result to the registered receiver
            if (resultCode == RESULT_OK) {
                Intent mIntent = new Intent("action.weiboCallback");
                mIntent.putExtra("requestCode", requestCode);
                mIntent.putExtra("resultCode", resultCode);
                mIntent.putExtra("data", data);
                LocalBroadcastManager.getInstance(this).sendBroadcast(mIntent);
            }
        }
    }

    /**
     * Builds the recorder file path from the work's user and chapter ids and stops with a toast if
     * that file is missing. Otherwise it reads the file as JSON on a background thread, rebuilds
     * the editing state with DiyInfo.createAllMessage, and then opens GroupMainActivity.
     */
    private void continueMake(ChapterInfo chapterInfo) {
        chapterInfo.mMd5Path = "/mnt/sdcard/9man/ly/datas/recorder/" + chapterInfo.mUserId + File.separator
                + chapterInfo.mChapterId + File.separator + "s0.so";
        File file = new File(chapterInfo.mMd5Path);
        if (!file.exists()) {
            Util.toastMessage(this, "该作品不存在！");
            return;
        }
        new AsyncTask<Void, Void, Void>() {
            protected void onPreExecute() {
            }

            protected Void doInBackground(Void... params) {
                String so = FileUtil.getIntance().readFile(chapterInfo.mMd5Path);
                try {
                    JSONObject jsonObject = new JSONObject(so);
                    DiyInfo.createAllMessage(UserChapterDetailActivity.this, jsonObject, 2, chapterInfo.mUserId, chapterInfo.mChapterId);
                } catch (JSONException e) {
                    // A JSON failure is only logged; onPostExecute still posts the message, so the
                    // next screen opens anyway.
                    Log.i("ContinueMake", e.toString());
                }
                return null;
            }

            protected void onPostExecute(Void result) {
                // onPostExecute runs on the main thread; the message hands off to mHandler, which
                // starts the next screen.
                mHandler.sendEmptyMessage(1);
            }
        }.execute();
    }

    /**
     * Created on the thread that constructs the activity. Every message starts GroupMainActivity,
     * whatever its what value.
     */
    Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {
            startActivity(new Intent(UserChapterDetailActivity.this, GroupMainActivity.class));
        }
    };

    @Override
    public void onBackPressed() {
        // Closes the comment bar and keyboard before the activity is closed.
        closeWriteComment();
        Util.closeActivity(this);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                // While the bar is open, back only closes it; otherwise it leaves through
                // onBackPressed. False is returned for every key.
                if (mIsWriteComment){
                    closeWriteComment();
                } else{
                    onBackPressed();
                }
                break;
        }
        return false;
    }

    /**
     * Called by the comment adapter to reply to a given comment; it stores the target and hint,
     * then opens the bar.
     */
    @Override
    public void openWriteComment(int commentId, int toUserId, int parentCommentId, String commentHint) {
        mCommentId = commentId;
        mToUserId = toUserId;
        mParentCommentId = parentCommentId;
        mCommentHint = commentHint;
        openWriteComment();
    }

    @Override
    public void closeComment() {
        closeWriteComment();
    }

    /**
     * Status 1 adds one support and appends the logged-in user's stored UserInfo to the row;
     * status 0 subtracts one and removes that user. Both use the same display thresholds as
     * showTopUI: going from 99 to 100 switches the number to the ellipsis.
     */
    @Override
    public void applySupportSuccess(int supportstatus) {
        UserInfo mUserInfo = UserDao.getInstan(this).getUserByUserId(Util.getLoginUserId(this));
        if (supportstatus == 1) {
            mSupport_Img.setBackground(getResources().getDrawable(R.drawable.ic_support_already));
            mChapterInfo.mSupportsCount++;
            if (mChapterInfo.mSupportsCount <= 0) {
                mSupport_Num_Text.setVisibility(View.GONE);
            } else if (mChapterInfo.mSupportsCount < 100) {
                mSupport_Num_Text.setVisibility(View.VISIBLE);
                mSupport_Num_Text.setText(String.valueOf(mChapterInfo.mSupportsCount));
            } else {
                mSupport_Num_Text.setVisibility(View.VISIBLE);
                mSupport_Num_Text.setText(getResources().getString(R.string.jm_ellipsis_str));
            }
            mChapterInfo.mSupportList.add(mUserInfo);
            setSupportView();
        } else if(supportstatus == 0){
            mSupport_Img.setBackground(getResources().getDrawable(R.drawable.ic_support));
            mChapterInfo.mSupportsCount--;
            if (mChapterInfo.mSupportsCount <= 0) {
                mSupport_Num_Text.setVisibility(View.GONE);
            } else if (mChapterInfo.mSupportsCount < 100) {
                mSupport_Num_Text.setVisibility(View.VISIBLE);
                mSupport_Num_Text.setText(String.valueOf(mChapterInfo.mSupportsCount));
            } else {
                mSupport_Num_Text.setVisibility(View.VISIBLE);
                mSupport_Num_Text.setText(getResources().getString(R.string.jm_ellipsis_str));
            }
            List<UserInfo> supportList = mChapterInfo.mSupportList;
            if(supportList != null){
                UserInfo userInfo;
                for(int i = 0;i<supportList.size();i++){
                    userInfo = supportList.get(i);
                    // Only the first entry with the user's id is removed; the break stops the loop
                    // once removal has shifted the indices.
                    if(userInfo.mUserId == mUserInfo.mUserId){
                        supportList.remove(i);
                        break;
                    }
                }
                setSupportView();
            }
        }
    }
}
