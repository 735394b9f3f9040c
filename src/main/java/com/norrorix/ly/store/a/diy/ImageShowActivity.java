/*
 * Lets the user confirm the photos picked in a hosted ImageShowFragment. It crops each photo into
 * the current group image folder on a background thread, then acts on the switch type kept in
 * DiyInfo. Types below 90 work on the shared DiyInfo image list: they either fetch template groups
 * from the server and write them into the chapter JSON, or open or update an editor screen. Types
 * 90 and above take the single image chosen in the fragment and push it into an open editor as a
 * new background or a replacement image. Other screens are reached through their static
 * getIntance() references, and this screen publishes itself the same way while it is alive.
 */
package com.norrorix.ly.store.a.diy;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norrorix.ly.store.R;
import com.norrorix.ly.store.adapter.diy.ImageShowAdapter;
import com.norrorix.ly.store.bean.CategoryInfo;
import com.norrorix.ly.store.bean.DiyInfo;
import com.norrorix.ly.store.bean.ImageInfo;
import com.norrorix.ly.store.dialog.WaitDialog;
import com.norrorix.ly.store.fragment.diy.ImageShowFragment;
import com.norrorix.ly.store.utils.Util;
import com.norrorix.ly.store.utils.cache.NativeImageLoader;
import com.norrorix.ly.store.utils.diy.ImageUtil;
import com.norrorix.ly.store.utils.file.FileUtil;
import com.norrorix.ly.store.utils.json.JsonDataUtil;
import com.umeng.analytics.MobclickAgent;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

import okhttp3.Call;
import okhttp3.Request;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 描述  图片查看界面
 */
public class ImageShowActivity extends FragmentActivity implements View.OnClickListener, ImageShowAdapter.ChangeTitleFilter {
    /**
     * 实例化自己
     */
    public static ImageShowActivity mIntance;
    /**
     * 网络请求标识TAG
     */
    private String mTAG = ImageShowActivity.class.getSimpleName() + System.currentTimeMillis();
    /**
     * 图片展示的fragment
     */
    public ImageShowFragment mFragment;
    /**
     * 返回视图
     */
    private RelativeLayout mBack_View;
    /**
     * 标题
     */
    private TextView mTitle_Text;
    /**
     * 图片列表
     */
    private ArrayList<ImageInfo> mImageList = new ArrayList<>();
    /**
     * 模板分组信息
     */
    ArrayList<CategoryInfo> mCategoryInfos = new ArrayList<>();
    /**
     * 用户登录ID
     */
    private int mLoginUid;
    /**
     * 图片所在目录
     */
    private String mDirPath = "";
    /**
     * 切换类型
     */
    private int mSwitchType;
    /**
     * 切图之后的地址
     */
    private String mGroupImagePath = "";
    /**
     * 文件路径
     */
    private String mFilePath = null;
    /**
     * 等待框
     */
    private WaitDialog mWaitDialog;
    /**
     * 图片信息
     */
    private ImageInfo mImageInfo;
    /**
     * 确定视图
     */
    private RelativeLayout mOperate_View;
    /**
     * 确定文字
     */
    private TextView mOperate_Text;
    /**
     * 当前图片来源类型
     */
    private int mFromType;

    /**
     * @return 单例
     */
    public static ImageShowActivity getIntance() {
        // Returns null before getIntentData has run in onCreate and again after onDestroy, which
        // is why other screens check it before using it.
        return mIntance;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_main_fragment_with_header);
        // getIntentData must run first because initUI reads mFromType and setTabSelection hands
        // the paths to the fragment; addEventListener must follow initUI, which looks up the views
        // it registers.
        getIntentData();//获取数据
        initUI();//初始化控件
        addEventListener();
        // On recreation the fragment manager restores the fragment, and onRestoreInstanceState
        // re-binds mFragment instead of adding a second copy.
        if (savedInstanceState == null) {
            setTabSelection();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Paired with the onPause call so the analytics library can time the visit to this screen.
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
        //清空缓存
        NativeImageLoader.getInstance().trimMemCache();
        // Clearing the static reference stops other screens from reaching this finished activity,
        // and cancelTag drops any template request still running so its callbacks do not act on
        // it.
        mIntance = null;
        OkHttpUtils.getInstance().cancelTag(mTAG);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // mTAG changes on recreation, so the fragment is looked up by its container instead.
        mFragment = (ImageShowFragment) getSupportFragmentManager().findFragmentById(R.id.content_view);
        // Because mFragment was found, setTabSelection only shows it; if the lookup returned null,
        // a new fragment is added.
        setTabSelection();
    }

    /**
     * 获取意图数据
     */
    private void getIntentData() {
        // Published first so other screens can reach this activity as soon as it starts.
        mIntance = this;
        Intent intent = getIntent();
        mLoginUid = Util.getLoginUserId(this);//获取用户登录信息
        mDirPath = intent.getStringExtra("dirPath");
        // Ensures a trailing separator so that file names can be appended directly, e.g.
        // "/sdcard/DCIM" becomes "/sdcard/DCIM/".
        mDirPath = mDirPath.endsWith("/") ? mDirPath : mDirPath + File.separator;
        mFilePath = intent.getStringExtra("filePath");
        mFromType = intent.getIntExtra("fromType", 0);
        //如果是第一次创建
        if (DiyInfo.getmIsFirstCreate(this)) {
            // For a new chapter, the chapter number is taken from the draft count, and directories
            // are created before mGroupImagePath is read below.
            DiyInfo.setmChapter(this, Util.getDraftNum(this));
            DiyInfo.setmAllPath_DirCreate(this, 3, 0, DiyInfo.getmChapter(this));//创建目录
        }
        mGroupImagePath = DiyInfo.getmImgPath(this);
        // mSwitchType is captured once here and used in the request's onAfter, while the other
        // methods read DiyInfo.getmSwitchType() again each time.
        mSwitchType = DiyInfo.getmSwitchType();
    }

    /**
     * 初始化控件
     */
    private void initUI() {
        mBack_View = (RelativeLayout) findViewById(R.id.back_view);
        mTitle_Text = (TextView) findViewById(R.id.title_text);
        // The default branch covers every switch type not listed below. Within it, fromType 1
        // shows the plain title, and any other fromType adds the picked count in parentheses, e.g.
        // "(3)".
        switch (DiyInfo.getmSwitchType()) {
            default:
                if (mFromType == 1) {
                    mTitle_Text.setText(R.string.jm_choose_photo_str);
                } else {
                    mTitle_Text.setText(getResources().getString(R.string.jm_choose_photo_str) + "(" + DiyInfo.getmImageList().size() + ")");
                }
                break;
            case 4:
            case 5:
                // Shows used slots over the limit: picked count plus slots already taken (max
                // minus can-add). With max 9, canAdd 6 and 2 picked, this reads "5/9";
                // File.separator serves as the slash.
                mTitle_Text.setText(getResources().getString(R.string.jm_choose_photo_str) + " " + (DiyInfo.getmImageList().size() + DiyInfo.getmImgMaxNum() - DiyInfo.getmImgCanAddNum()) + File.separator + DiyInfo.getmImgMaxNum());
                break;
            case 91:
            case 92:
            case 93:
                mTitle_Text.setText(R.string.jm_change_background_str);
                break;
            case 98:
            case 99:
                mTitle_Text.setText(R.string.jm_replace_image_str);
                break;
        }
        mOperate_View = (RelativeLayout) findViewById(R.id.operate_view);
        // The header's confirm button is made visible here, and its click starts cropping through
        // onClick.
        mOperate_View.setVisibility(View.VISIBLE);
        mOperate_Text = (TextView) findViewById(R.id.operate_text);
        mOperate_Text.setText(R.string.jm_sure_str);
    }

    /**
     * 添加事件监听
     */
    private void addEventListener() {
        mBack_View.setOnClickListener(this);
        mOperate_View.setOnClickListener(this);
    }

    /**
     * 设置选中的界面
     */
    private void setTabSelection() {
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        // Creates the fragment only once, passing it the same folder, file path and source type
        // this screen received.
        if (mFragment == null) {
            mFragment = new ImageShowFragment();
            Bundle bundle = new Bundle();
            bundle.putString("dirPath", mDirPath);
            bundle.putString("filePath", mFilePath);
            bundle.putInt("fromType", mFromType);
            mFragment.setArguments(bundle);
            // The fragment tag matches the request tag; onRestoreInstanceState finds the fragment
            // again by its container.
            transaction.add(R.id.content_view, mFragment, mTAG);
        } else {
            transaction.show(mFragment);
        }
        // commitAllowingStateLoss lets the transaction go through without throwing even when it
        // runs from onRestoreInstanceState, after state may already be saved.
        transaction.commitAllowingStateLoss();
    }

    @Override
    public void onClick(View v) {
        // A second tap that Util.isFastDoubleClick treats as too quick is ignored, so cropping is
        // not started twice.
        if (Util.isFastDoubleClick()) {
            return;
        }
        switch (v.getId()) {
            case R.id.back_view:
                onBackPressed();
                break;
            case R.id.operate_view:
                // Types below 90 are multi-photo flows using the shared DiyInfo list; types 90 and
                // above replace one background or image, taken from the fragment's current
                // selection.
                if (DiyInfo.getmSwitchType() < 90) {
                    mImageList = DiyInfo.getmImageList();
                    if (mImageList.size() == 0) {
                        // With nothing picked, only a hint is shown and no cropping starts.
                        Util.toastMessage(ImageShowActivity.this, R.string.jm_please_choose_photo_str);
                    } else {
                        clipImages();
                    }
                } else {
                    //单张图片（替换背景或替换图片）
                    mImageInfo = mFragment.mImageInfo;
                    if (mImageInfo == null) {
                        Util.toastMessage(this, R.string.jm_please_choose_photo_str);
                    } else {
                        clipImages();
                    }
                }
                break;

        }
    }

    /**
     * 进行切图操作
     */
    private void clipImages() {
        new AsyncTask<Void, Void, Void>() {
            @Override
            protected void onPreExecute() {
                // The dialog is built non-cancelable. It is closed in repetitionAction or, for the
                // types that fetch templates, in the request's onAfter.
                mWaitDialog = new WaitDialog(ImageShowActivity.this);
                mWaitDialog.setMessage(R.string.jm_clip_image_loading_dialog_str);
                mWaitDialog.setCancelable(false);
            }

            @Override
            protected Void doInBackground(Void... params) {
                // Runs off the main thread because decoding, cropping and saving each bitmap can
                // be slow; photos are handled one at a time, in list order.
                if (DiyInfo.getmSwitchType() < 90) {
                    for (int i = 0; i < mImageList.size(); i++) {
                        ImageInfo imageInfo = mImageList.get(i);
                        clipSimpleImage(imageInfo);
                    }
                } else {
                    clipSimpleImage(mImageInfo);
                }
                return null;
            }

            @Override
            protected void onPostExecute(Void result) {
                // Back on the main thread, the switch type picks the next step: 1, 2, 3 and 6
                // fetch template groups, 4 and 7 open the text-image editor, 5 adds the crops to
                // the image editor, 91 to 93 set a background, and 98 and 99 replace one image. No
                // branch runs for any other type.
                switch (DiyInfo.getmSwitchType()) {
                    case 1:
                        getCategoryList();
                        break;
                    case 2:
                        getCategoryList();
                        break;
                    case 3:
                        getCategoryList();
                        break;
                    case 4:
                        startActivity(new Intent(ImageShowActivity.this, DiyTextImageEditActivity.class).putExtra("fromType", 3));
                        repetitionAction();
                        break;
                    case 5:
                        if (ImageEditActivity.getIntance() != null) {
                            ImageEditActivity.getIntance().addImages();
                        }
                        repetitionAction();
                        break;
                    case 6:
                        getCategoryList();
                        break;
                    case 7:
                        startActivity(new Intent(ImageShowActivity.this, DiyTextImageEditActivity.class));
                        Util.openActivity(ImageShowActivity.this);
                        repetitionAction();
                        break;
                    case 91:
                        //修改图片编辑界面的背景
                        if (ImageEditActivity.getIntance() != null) {
                            // Passes the file name written by clipSimpleImage; if cropping
                            // returned no bitmap, this is whatever mFileName held before.
                            ImageEditActivity.getIntance().changeBgImage(2, " ", mImageInfo.mFileName);
                        }
                        if (BackGroundImageActivity.getIntance() != null) {
                            // The background chooser is closed as well, so finishing this screen
                            // returns the user straight to the editor.
                            BackGroundImageActivity.getIntance().finish();
                        }
                        repetitionAction();
                        break;
                    case 92:
                        //修改TextEditOne界面的背景
                        if (TextEditOneActivity.getIntance() != null) {
                            TextEditOneActivity.getIntance().changeBgImage(2, " ", mImageInfo.mFileName);
                        }
                        if (BackGroundImageActivity.getIntance() != null) {
                            BackGroundImageActivity.getIntance().finish();
                        }
                        repetitionAction();
                        break;
                    case 93:
                        //修改TextEditTwo界面的背景
                        if (TextEditTwoActivity.getIntance() != null) {
                            TextEditTwoActivity.getIntance().changeBgImage(2, " ", mImageInfo.mFileName);
                        }
                        if (BackGroundImageActivity.getIntance() != null) {
                            BackGroundImageActivity.getIntance().finish();
                        }
                        repetitionAction();
                        break;
                    case 98:
                        //替换图文编辑界面中的图片
                        if (DiyTextImageEditActivity.getIntance() != null) {
                            // The slot to replace is read from DiyInfo.getmImageIndex(), not from
                            // anything on this screen.
                            DiyTextImageEditActivity.getIntance().replaceImage(DiyInfo.getmImageIndex(), mImageInfo.mFileName);
                        }
                        repetitionAction();
                        break;
                    case 99:
                        //替换图片编辑界面中的图片
                        if (ImageEditActivity.getIntance() != null) {
                            ImageEditActivity.getIntance().replaceImage(DiyInfo.getmImageIndex(), mImageInfo.mFileName);
                        }
                        repetitionAction();
                        break;
                }
            }
        }.execute();
    }

    /**
     * 重复执行的动作
     */
    public void repetitionAction() {
        // Closes the wait dialog, then the category picker if it is still open, then this screen.
        Util.closeDialog(mWaitDialog);
        if (ImageCategoryActivity.getIntance() != null) {
            ImageCategoryActivity.getIntance().finish();
        }
        finish();
    }

    /**
     * 获取模板分组的信息
     */
    public void getCategoryList() {
        HashMap<String, String> map = new HashMap<>();
        // Sends the chapter type, the number of picked photos, the user id and fixed platform and
        // version fields as form parameters.
        map.put("hvflag", String.valueOf(DiyInfo.getmChapterType(this)));
        map.put("imgscount", String.valueOf(DiyInfo.getmImageList().size()));
        map.put("loginuserid", String.valueOf(mLoginUid));
        map.put("platform", "Android - 1.1.2");
        map.put("version", "1");
        // Tagged with mTAG so that onDestroy can cancel the request.
        OkHttpUtils.post().url("http://api.example:8080/jmtravel/json/queryrandtemplatealloc1")
                .params(map)
                .tag(mTAG)
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onBefore(Request request) {
                    }

                    @Override
                    public void onAfter() {
                        // onAfter runs once the response or error has been handled, so
                        // mCategoryInfos already holds whatever onResponse parsed.
                        Util.closeDialog(mWaitDialog);
                        // With no groups laid out (the request failed or its answer could not be
                        // read), nothing is built and the picked photos stay chosen.
                        if (mCategoryInfos == null || mCategoryInfos.isEmpty()) {
                            mCategoryInfos = new ArrayList<>();
                            return;
                        }
                        Intent intent = new Intent();
                        if (mFilePath == null) {
                            if (DiyInfo.getmIsFirstCreate(ImageShowActivity.this)) {
                                // A new chapter gets a fresh root object with these groups as its
                                // first group. The group index is set to 0, and the first-create
                                // flag is cleared so later passes take the else branch.
                                JSONObject jsonSo = JsonDataUtil.getIntance().jsonCreateSoObject(DiyInfo.getmChapterType(ImageShowActivity.this), "", 3);
                                DiyInfo.setmChapterJson(JsonDataUtil.getIntance().jsonCreateGroupObject(1, mCategoryInfos, null, jsonSo));
                                DiyInfo.setmGroupIndex(ImageShowActivity.this, 0);
                                DiyInfo.setmIsFirstCreate(ImageShowActivity.this, false);
                                // Both lists are emptied once their contents are in the JSON, so
                                // the next selection starts from nothing.
                                mCategoryInfos.clear();
                                DiyInfo.getmImageList().clear();
                                intent.setClass(ImageShowActivity.this, GroupMainActivity.class);
                            } else {
                                switch (mSwitchType) {
                                    case 2:
                                        DiyInfo.setmChapterJson(JsonDataUtil.getIntance().jsonCreateGroupObject(1, mCategoryInfos, null, DiyInfo.getmChapterJson()));
                                        // The new group is appended, so its index is the group
                                        // count minus one: with three groups after appending,
                                        // index 2 is selected.
                                        DiyInfo.setmGroupIndex(ImageShowActivity.this, JsonDataUtil.getIntance().jsonGetGroupNum(DiyInfo.getmChapterJson()) - 1);
                                        mCategoryInfos.clear();
                                        DiyInfo.getmImageList().clear();
                                        intent.setClass(ImageShowActivity.this, GroupMainActivity.class);
                                        DiyInfo.setmSceneIndex(0);
                                        GroupMainActivity.getIntance().refreshRecyclerView();
                                        break;
                                    case 3:
                                        // Type 3 adds the groups as scenes and only refreshes the
                                        // GroupMainActivity that is already open; no activity is
                                        // started for it.
                                        JSONArray jsonArray = JsonDataUtil.getIntance().jsonCreateSenceArrayObject(mCategoryInfos);
                                        JsonDataUtil.getIntance().jsonAddSenceArray(ImageShowActivity.this, jsonArray);
                                        mCategoryInfos.clear();
                                        DiyInfo.getmImageList().clear();
                                        GroupMainActivity.getIntance().refreshRecyclerView();
                                        break;
                                    case 6:
                                        // Type 6 adds scenes in the same way but resets the scene
                                        // index to 0 and opens GroupMainActivity.
                                        JSONArray jsonArrays = JsonDataUtil.getIntance().jsonCreateSenceArrayObject(mCategoryInfos);
                                        JsonDataUtil.getIntance().jsonAddSenceArray(ImageShowActivity.this, jsonArrays);
                                        mCategoryInfos.clear();
                                        DiyInfo.getmImageList().clear();
                                        DiyInfo.setmSceneIndex(0);
                                        intent.setClass(ImageShowActivity.this, GroupMainActivity.class);
                                        break;
                                }
                            }
                        }
                        // The intermediate category and chapter-create screens are closed, so
                        // going back skips past them.
                        if (ImageCategoryActivity.getIntance() != null) {
                            ImageCategoryActivity.getIntance().finish();
                        }
                        if (DiyChapterCreateActivity.getIntance() != null) {
                            DiyChapterCreateActivity.getIntance().finish();
                        }
                        // Types 2 and 3 refresh the existing GroupMainActivity instead of starting
                        // a new one.
                        if (mSwitchType != 3 && mSwitchType != 2) {
                            startActivity(intent);
                            Util.openActivity(ImageShowActivity.this);
                        }
                        ImageShowActivity.this.finish();
                    }

                    @Override
                    public void onError(Call call, Exception e) {
                        // Skips the toast once this screen is finishing.
                        if (ImageShowActivity.this == null || ImageShowActivity.this.isFinishing()) {
                            return;
                        }
                        Util.toastMessage(ImageShowActivity.this, e.toString());
                    }

                    @Override
                    public void onResponse(String result) {
                        try {
                            JSONObject jsonObject = new JSONObject(result);
                            // Expects a top-level "data" array. A missing key or malformed text
                            // goes to the catch and leaves mCategoryInfos as it was, so an empty
                            // list makes onAfter stop early.
                            JSONArray jsonData = jsonObject.getJSONArray("data");
                            // jsonCategoryData receives the current list and the picked photos,
                            // and its return value replaces mCategoryInfos.
                            mCategoryInfos =
                                    JsonDataUtil.getIntance().jsonCategoryData(ImageShowActivity.this, jsonData, mCategoryInfos, DiyInfo.getmImageList());

                        } catch (JSONException e) {
                            Log.i("ImageShowActivity  onResponse", e.toString());
                            Util.toastMessage(ImageShowActivity.this, e.toString());
                        }
                    }
                });
    }

    /**
     * 简单切图
     */
    private void clipSimpleImage(ImageInfo imageInfo) {
        // Crops from the photo's original path; a null result leaves imageInfo unchanged.
        Bitmap bitmap = ImageUtil.getIntance().clipPhoto(imageInfo.mFilePath);
        if (bitmap != null) {
            // The saved file's name is kept for the editors, and mMd5Path joins it to the group
            // folder to give the full path.
            imageInfo.mFileName = FileUtil.getIntance().saveBitmapToLocal(bitmap, mGroupImagePath, "", 1);
            imageInfo.mMd5Path = mGroupImagePath + imageInfo.mFileName;
            // Recycled right after saving to free its pixel memory, so a loop over many photos
            // does not hold them all at once.
            bitmap.recycle();
        }
    }

    @Override
    public void onBackPressed() {
        // Closing goes through Util.closeActivity, which is also what the header's back view
        // reaches through onClick.
        Util.closeActivity(this);
    }

    @Override
    public void changeTitle(int type, int imagesize) {
        if (type == 1) {
            mTitle_Text.setText(getResources().getString(R.string.jm_choose_photo_str) + "(" + DiyInfo.getmImageList().size() + ")");
        } else {
            mTitle_Text.setText(getResources().getString(R.string.jm_choose_photo_str) + " " + (DiyInfo.getmImgMaxNum() + imagesize - DiyInfo.getmImgCanAddNum()) + File.separator + DiyInfo.getmImgMaxNum());
        }
    }
}
