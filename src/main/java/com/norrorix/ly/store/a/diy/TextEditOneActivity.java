/*
 * Shows an editor for the text lines of one scene template, with a Cocos2d-x player above the
 * fields that previews the scene. In onCreate the template arrives as the "template" intent extra,
 * and the player surface is sized to a fixed aspect ratio. The template's strings are then copied
 * into mTextList_Later, which builds one EditText row per line. Edits go into mTextList_Later, and
 * setPramas copies that list into the template, writes it to the scene JSON and restarts playback.
 * Background choice, template swaps (picked or random), saving and cancelling all reach the scene
 * JSON through JsonDataUtil.
 */
package com.norrorix.ly.store.a.diy;

import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.norrorix.ly.store.R;
import com.norrorix.ly.store.bean.CategoryInfo;
import com.norrorix.ly.store.bean.ChapterInfo;
import com.norrorix.ly.store.bean.DiyInfo;
import com.norrorix.ly.store.dialog.NormalDialog;
import com.norrorix.ly.store.dialog.WaitDialog;
import com.norrorix.ly.store.utils.Util;
import com.norrorix.ly.store.utils.display.Cocos2dxDisplayUtil;
import com.norrorix.ly.store.utils.json.JsonDataUtil;
import com.norrorix.ly.store.utils.thread.display.CheckVersionThread;
import com.norrorix.ly.store.utils.thread.diy.RandomGetTemplateThread;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.cocos2dx.lib.Cocos2dxHelper;
import org.cocos2dx.lib.Cocos2dxRenderer;
import org.cocos2dx.lib.Cocos2dxVideoHelper;
import org.cocos2dx.lib.ResizeLayout;

/**
 * 自编式模块，文本编辑
 */
public class TextEditOneActivity extends Cocos2dxActivity implements View.OnClickListener, View.OnLayoutChangeListener ,RandomGetTemplateThread.RandomGetTemplateFilter {

    /**
     * Static handle to the live instance, set in getIntentData and cleared in onDestroy, so that
     * getIntance returns null once the screen is destroyed.
     */
    private static TextEditOneActivity mIntance;

    // RelativeLayout
    private RelativeLayout mBack_View,mOperate_View,mNormalBg_View,mChangeBg_View;
    // GLSurfaceView单独占的区域
    private ResizeLayout mDisPlay_View;
    // TextView
    private TextView mTitle_Text, mOperate_Text,mChangeBg_Text,mNormalBg_Text, mCategoryName_Text,mChange_Text,mRandom_Text;
    // View
    private View mChangeBg_Light,mNormalBg_Light;
    // ImageView
    private ImageView mPlay_Img,mChangeBg_Img,mNormalBg_Img;
    // LinearLayout
    private LinearLayout mTextedit_View,mTexts_View;
    // ScrollView
    private ScrollView mScroll_View;

    // 场景模版实体类信息
    private CategoryInfo mCategoryInfo;
    // 场景章节信息,1.读取json时用,2.传参数时用
    private ChapterInfo mChapterInfo;
    // 章节索引
    private int mGroupIndex;
    // 场景索引
    private int mSenceIndex;
    // 填充器
    private LayoutInflater mInflater;
    // 显示等待框
    private WaitDialog mWaitDialog;
    // 视频加载帮助类
    private Cocos2dxVideoHelper mVideoHelper;
    // 存储Text后的文字列表
    private ArrayList<String> mTextList_Later = new ArrayList<String>();
    // 章节类型（0为横版）
    private long mHvflag;
    // 屏幕的宽
    private int mWidth;
    // 屏幕的高
    private int mHight;
    // 从哪个界面过来的
    private int mFromType;
    // 判断是否需要重新设置背景
    private int mIsChangeBg = 1; // 1表示无需重新设置,2表示需要重新设置

    /**
     * Lets other screens reach this activity; callers must expect null before creation or after
     * destruction.
     */
    public static TextEditOneActivity getIntance() {
        return mIntance;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_text_edit);
        // Must run before initUI, because initUI reads mCategoryInfo and dereferences it without a
        // null check.
        getIntentData();
        initUI();
        addEventListener();
        // Display setup and data loading run on every creation, including after a recreate.
        if (this != null) {
            createDisplayEvent();
            getdates();
        }
    }

    /**
     * 获取intent传递的参数信息
     */
    private void getIntentData() {
        mIntance = this;
        mGroupIndex = DiyInfo.getmGroupIndex(TextEditOneActivity.this);
        mSenceIndex = DiyInfo.getmSceneIndex();
        mInflater = LayoutInflater.from(this);
        // Defaults to 1, which onBackPressed treats as "a new template was added to the chapter".
        mFromType = getIntent().getIntExtra("fromtype", 1);
        // The template must be passed as a serializable CategoryInfo under "template", or initUI
        // fails on its fields.
        mCategoryInfo = (CategoryInfo) getIntent().getSerializableExtra("template");
        mHvflag = DiyInfo.getmChapterType(TextEditOneActivity.this);
        mWidth = Util.getScreenWidth(TextEditOneActivity.this);// 获取屏幕宽度
        // Both fields start from the screen width, so createDisplayEvent fits the player into a
        // square box of that side.
        mHight = Util.getScreenWidth(TextEditOneActivity.this);// 获取屏幕高度(先获取宽度，再定播放器的宽高)
    }


    private void createDisplayEvent() {
        new CheckVersionThread(TextEditOneActivity.this, mChapterInfo, 1).start();
        // Scales the design size (1152x768 when mHvflag is 0, otherwise 768x922) by the smaller of
        // the two ratios so it fits both dimensions. Example: 1080x1080 in landscape gives ratio1
        // 0.9375 and ratio2 1.40625, so the player becomes 1080x720.
        if (mHvflag == 0) {
            float ratio1 = mWidth / 1152f;
            float ratio2 = mHight / 768f;
            if (ratio1 < ratio2) {
                mWidth = (int) (ratio1 * 1152);
                mHight = (int) (ratio1 * 768);
            } else {
                mWidth = (int) (ratio2 * 1152);
                mHight = (int) (ratio2 * 768);
            }
        } else {
            // Portrait design size; the same smaller-ratio rule applies.
            float ratio1 = mWidth / 768f;
            float ratio2 = mHight / 922f;
            if (ratio1 < ratio2) {
                mWidth = (int) (ratio1 * 768);
                mHight = (int) (ratio1 * 922);
            } else {
                mWidth = (int) (ratio2 * 768);
                mHight = (int) (ratio2 * 922);
            }
        }
        // The container is centred in its parent, and the GL surface inside it gets exactly the
        // same computed size.
        RelativeLayout.LayoutParams mParamsDisPlay = new RelativeLayout.LayoutParams(mWidth, mHight);
        mParamsDisPlay.addRule(RelativeLayout.CENTER_IN_PARENT);
        android.widget.LinearLayout.LayoutParams mParamsSurface = new LinearLayout.LayoutParams(mWidth, mHight);
        mGLSurfaceView.setLayoutParams(mParamsSurface);
        mDisPlay_View = (ResizeLayout) findViewById(R.id.display_view);
        mDisPlay_View.setLayoutParams(mParamsDisPlay);
        mDisPlay_View.addView(mGLSurfaceView);
        // The video helper is created only once per instance and is attached to the same container
        // as the GL surface.
        if (mVideoHelper == null) {
            mVideoHelper = new Cocos2dxVideoHelper(this, mDisPlay_View);
        }
        mGLSurfaceView.setCocos2dxRenderer(new Cocos2dxRenderer());
        /*
         * GLSurfaceView嵌套在ScrollView中，触摸时禁止外层容器拦截触摸事件
         */
        mGLSurfaceView.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // The GL surface's grandparent is stopped from intercepting this gesture, so drags
                // reach the scene instead of scrolling the page. Returning false still lets the
                // view run its normal touch handling.
                v.getParent().getParent().requestDisallowInterceptTouchEvent(true);
                return false;
            }
        });
    }

    /**
     * 在Json中对应好文字与图片参数
     */
    private void setPramas() {
        // 清空列表
        Util.clearArrayList(mCategoryInfo.mTextList);
        // 添加新的列表
        for (int i = 0; i < mTextList_Later.size(); i++) {
            // Lines that are null or only whitespace are stored as empty strings. For example,
            // ["Hi", "  ", null] becomes ["Hi", "", ""], so the template keeps one entry per edit
            // row.
            if (mTextList_Later.get(i) == null || mTextList_Later.get(i).trim().equals("")) {
                mCategoryInfo.mTextList.add("");
            } else {
                mCategoryInfo.mTextList.add(mTextList_Later.get(i));
            }
        }
        // 修改Json里的Text文字
        JsonDataUtil.getIntance().jsonUpdateText(TextEditOneActivity.this, mCategoryInfo.mTextList);
        // 播放场景封装类
        mChapterInfo = Util.prepareChapterInfo(TextEditOneActivity.this, 2, 3);
        // 设置图片，替换Json的值。
        Cocos2dxDisplayUtil.getIntance().setWrapDisplayParams(TextEditOneActivity.this, mChapterInfo);
        // 播放界面
        Cocos2dxHelper.startPlayScene(mGroupIndex, mSenceIndex, 3);
    }

    /**
     * 获取TextList的值，以及图片的值
     */
    private void getdates() {
        // The copy runs in the background. Rows are built only in onPostExecute on the UI thread,
        // after mTextList_Later has been filled.
        new AsyncTask<Void, Void, Void>() {

            @Override
            protected void onPreExecute() {

            }

            @Override
            protected Void doInBackground(Void... params) {
                // A null or empty template list leaves mTextList_Later empty, so showUI adds no
                // rows.
                if (mCategoryInfo.mTextList != null && mCategoryInfo.mTextList.size() > 0) {
                    for (int i = 0; i < mCategoryInfo.mTextList.size(); i++) {
                        mTextList_Later.add(mCategoryInfo.mTextList.get(i));
                    }
                }
                return null;
            }

            @Override
            protected void onPostExecute(Void result) {
                // Pushes the initial text to the scene before the rows exist, so the first preview
                // matches the template.
                setPramas();
                showUI();
            }

        }.execute();
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
    }

    @Override
    public void setBgImagess() {
        super.setBgImagess();
        // 需要时重新设置背景
        if (mIsChangeBg != 1) {
            setBgImage(mCategoryInfo.mBgType);
            mIsChangeBg = 1;
        }
    }

    /**
     * 友盟统计
     */
    @Override
    protected void onPause() {
        super.onPause();
        // Hides the soft keyboard so it does not stay open over the next screen.
        Util.hideSoftInputView2(TextEditOneActivity.this);
        MobclickAgent.onPause(this);
    }

    /**
     * 防止系统内存不足，activity被回收时候处理回调
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    /**
     * 防止系统内存不足，activity被回收时候处理回调
     */
    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
    }

    @Override
    protected void onRestart() {
        super.onRestart();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mIntance = null;
        // Resets the shared image-selection state to -1 so the next editing session does not
        // inherit this one's values.
        DiyInfo.setmImageIndex(-1);
        DiyInfo.setmImgCanAddNum(-1);
        DiyInfo.setmImgMaxNum(-1);
    }

    /**
     * 初始化UI控件
     */
    private void initUI() {
        // ScrollView
        mScroll_View = (ScrollView) findViewById(R.id.scroll_view);
        // Title上的控件
        mTitle_Text = (TextView) findViewById(R.id.title_text);
        mOperate_Text = (TextView) findViewById(R.id.operate_text);
        mOperate_View = (RelativeLayout) findViewById(R.id.operate_view);
        mOperate_View.setVisibility(View.VISIBLE);
        mTitle_Text.setText(R.string.jm_user_textedit_str);
        mOperate_Text.setText(R.string.jm_complish_str);
        mBack_View = (RelativeLayout) findViewById(R.id.back_view);
        // 播放
        mNormalBg_View = (RelativeLayout) findViewById(R.id.normalbg_view);
        mChangeBg_View = (RelativeLayout) findViewById(R.id.changebg_view);
        mPlay_Img = (ImageView) findViewById(R.id.play_img);
        // 背景
        mChangeBg_Img = (ImageView) findViewById(R.id.changebg_img);
        mNormalBg_Img = (ImageView) findViewById(R.id.normalbg_img);
        mChangeBg_Light = findViewById(R.id.changebg_light);
        mNormalBg_Light = findViewById(R.id.normalbg_light);
        mChangeBg_Text = (TextView) findViewById(R.id.changebg_text);
        mNormalBg_Text = (TextView) findViewById(R.id.normalbg_text);
        // 随机与换模版
        mChange_Text = (TextView) findViewById(R.id.change_text);
        mRandom_Text = (TextView) findViewById(R.id.random_text);
        // 编辑文本
        mTexts_View = (LinearLayout) findViewById(R.id.texts_view);
        mTextedit_View = (LinearLayout) findViewById(R.id.textedit_view);
        // 标题
        mCategoryName_Text = (TextView) findViewById(R.id.categoryname_text);
        mCategoryName_Text.setText(mCategoryInfo.mTitle);
        // The "default background" option is highlighted only when the current image name equals
        // the template's default name; any other name selects "changed background".
        if (mCategoryInfo.mBgimgname.equals(mCategoryInfo.mBgNameDefault)) {
            changeBgChooseLinearBackGround(1);
        } else {
            changeBgChooseLinearBackGround(2);
        }
    }

    /**
     * 为各个控件添加监听事件
     */
    private void addEventListener() {
        mOperate_View.setOnClickListener(this);
        mBack_View.setOnClickListener(this);
        mChangeBg_View.setOnClickListener(this);
        mNormalBg_View.setOnClickListener(this);
        mPlay_Img.setOnClickListener(this);
        mRandom_Text.setOnClickListener(this);
        mChange_Text.setOnClickListener(this);
        // The ScrollView's layout changes are used to detect the soft keyboard opening and
        // closing; see onLayoutChange.
        mScroll_View.addOnLayoutChangeListener(this);
    }

    /**
     * 添加UI,包括图片与文字相应的UI;
     */
    private void showUI() {
        // One row per entry in mTextList_Later, in order, so row index and list index always
        // match.
        for (int i = 0; i < mTextList_Later.size(); i++) {
            addSupportView(i);
        }
        mTextedit_View.setVisibility(View.VISIBLE);
    }

    /**
     * 添加视图
     */
    private void addSupportView(final int position) { // 添加文本编辑视图
        // The position is captured by the listeners, so this row always writes its own slot in
        // mTextList_Later. The list must already hold an entry at that index.
        View mSupportView_Edit = mInflater.inflate(R.layout.layout_textedit_item, null);
        View mWhiteLine_View = mSupportView_Edit.findViewById(R.id.whiteline_view);
        TextView mPosition_Text = (TextView) mSupportView_Edit.findViewById(R.id.position_text);
        final EditText mMessage_dt = (EditText) mSupportView_Edit.findViewById(R.id.message_dt);
        // The white divider line is hidden on the first row only.
        if (position == 0) {
            mWhiteLine_View.setVisibility(View.GONE);
        } else {
            mWhiteLine_View.setVisibility(View.VISIBLE);
        }
        final ImageView mCleartext_Img = (ImageView) mSupportView_Edit.findViewById(R.id.cleartext_img);
        mCleartext_Img.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mMessage_dt.setText("");
            }
        });
        // The listener is attached before the row's initial setText, so loading the text also sets
        // the clear-icon visibility.
        mMessage_dt.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable text) {
                if (text.length() > 0) {
                    mCleartext_Img.setVisibility(View.VISIBLE);
                } else {
                    mCleartext_Img.setVisibility(View.GONE);
                }
                // Only updates the working list. The scene sees the change when setPramas next
                // runs, from play, background changes, keyboard close or save.
                mTextList_Later.set(position, text.toString());
            }
        });
        // 设置提示
        final String strHint = mTextList_Later.get(position);
        // Only the last field gets the Done action; earlier fields keep the default IME action.
        if (position == mTextList_Later.size() - 1) {
            mMessage_dt.setImeOptions(EditorInfo.IME_ACTION_DONE);
        }
        // 设置值
        mPosition_Text.setText(String.valueOf(position + 1));
        mMessage_dt.setText(strHint);
        mTexts_View.addView(mSupportView_Edit);
    }

    @Override
    public void onClick(View v) {
        // Clicks that come too soon after the previous one are dropped by Util.isFastDoubleClick.
        if (Util.isFastDoubleClick()) {
            return;
        }
        Intent intent;
        switch (v.getId()) {
            case R.id.play_img: // 播放
                Util.hideSoftInputView(TextEditOneActivity.this);
                // Keyboard first, then the current text is applied; the play button hides until a
                // later change shows it again.
                setPramas();
                Cocos2dxHelper.startPlayScene(mGroupIndex, mSenceIndex, 2);
                mPlay_Img.setVisibility(View.GONE);
                break;
            case R.id.normalbg_view:
                // Restores the default background, read from the scene (a template changed here
                // writes its own there), writes it into the scene JSON, and replays the scene.
                CategoryInfo scene = JsonDataUtil.getIntance().jsonRecoverCategoryInfo(this);
                mCategoryInfo.mBgimgname = scene.mBgNameDefault;
                mCategoryInfo.mBgimgprefix = scene.mBgPreFixDefault;
                mCategoryInfo.mBgType = 0;
                changeBgChooseLinearBackGround(1);
                JsonDataUtil.getIntance().jsonChangesSenceBG(TextEditOneActivity.this, 0, mCategoryInfo.mBgimgprefix,
                        mCategoryInfo.mBgimgname);
                setBgImage(0);
                break;
            case R.id.changebg_view:
                // The switch type is stored in DiyInfo before the background picker opens.
                // changeBgImage is public so a chosen background can be handed back to this
                // screen.
                DiyInfo.setmSwitchType(92);
                intent = new Intent(TextEditOneActivity.this, BackGroundImageActivity.class);
                startActivity(intent);
                break;
            case R.id.change_text: // 换模版操作：点击事件
                intent = new Intent(TextEditOneActivity.this, DiyTemplateActivity.class);
                // The current template is passed on so the template picker knows what is being
                // replaced.
                intent.putExtra("template", mCategoryInfo);
                startActivity(intent);
                Util.openActivity(TextEditOneActivity.this);
                break;
            case R.id.random_text: // 随机模版
                // This activity is passed as the filter, so the picked template returns through
                // afterGetTemplate into refreshCoC.
                new RandomGetTemplateThread(TextEditOneActivity.this, this, null, null, 3, 0, 0).start();
                break;
            case R.id.back_view: // 返回
                onBackPressed();
                break;
            case R.id.operate_view:
                saveText();
                break;
        }
    }

    /**
     * 背景选择
     */
    private void changeBgChooseLinearBackGround(int index) {
        // Index 1 highlights the "default background" option; any other value highlights "changed
        // background".
        if (index == 1) {
            mNormalBg_View.setBackgroundResource(R.drawable.bg_corners_10px_solid_32c27c_d9e8e4);
            mNormalBg_Img.setBackgroundResource(R.drawable.ic_selected);
            mNormalBg_Text.setTextColor(Color.WHITE);
            mNormalBg_Light.setBackgroundColor(Color.WHITE);
            mChangeBg_View.setBackgroundResource(R.drawable.bg_corners_10px_solid_ffffffff_stoke_2px_3ec784);
            mChangeBg_Img.setBackgroundResource(R.drawable.ic_unselected);
            mChangeBg_Text.setTextColor(getResources().getColor(R.color.color_title_headbg));
            mChangeBg_Light.setBackgroundColor(getResources().getColor(R.color.color_title_headbg));
        } else {
            mChangeBg_View.setBackgroundResource(R.drawable.bg_corners_10px_solid_32c27c_d9e8e4);
            mChangeBg_Img.setBackgroundResource(R.drawable.ic_selected);
            mChangeBg_Text.setTextColor(Color.WHITE);
            mChangeBg_Light.setBackgroundColor(Color.WHITE);
            mNormalBg_View.setBackgroundResource(R.drawable.bg_corners_10px_solid_ffffffff_stoke_2px_3ec784);
            mNormalBg_Img.setBackgroundResource(R.drawable.ic_unselected);
            mNormalBg_Text.setTextColor(getResources().getColor(R.color.color_title_headbg));
            mNormalBg_Light.setBackgroundColor(getResources().getColor(R.color.color_title_headbg));
        }
    }

    /**
     * 切换背景//背景
     */
    public void changeBgImage(int bgtype, String strbgimgprx, String strbgimg) {
        // Only records the choice and sets the flag. The scene JSON is written later, when
        // setBgImagess sees mIsChangeBg set to 2.
        mCategoryInfo.mBgType = bgtype;
        mCategoryInfo.mBgimgprefix = strbgimgprx;
        mCategoryInfo.mBgimgname = strbgimg;
        changeBgChooseLinearBackGround(2);
        mIsChangeBg = 2;
    }

    /**
     * 设置背景
     */
    public void setBgImage(int bgType) {
        // Writes the background type, prefix and name into the scene JSON, then replays through
        // setPramas and shows the play button again.
        JsonDataUtil.getIntance().jsonChangesSenceBG(TextEditOneActivity.this, bgType, mCategoryInfo.mBgimgprefix,
                mCategoryInfo.mBgimgname);
        setPramas();
        mPlay_Img.setVisibility(View.VISIBLE);
    }

    /**
     * 刷新c++中关于场景的数据
     */
    public void refreshCoC(CategoryInfo mcategoryInfo) {
        // Runs only when the template file changes; picking the current template again does
        // nothing.
        if (!mCategoryInfo.mFilename.equals(mcategoryInfo.mFilename)) {
            mCategoryInfo.mBgimgprefix = mcategoryInfo.mBgimgprefix;
            mCategoryInfo.mBgimgname = mcategoryInfo.mBgimgname;
            mCategoryInfo.mFilename = mcategoryInfo.mFilename;
            mCategoryInfo.mBgType = 0;
            mCategoryInfo.mTitle = mcategoryInfo.mTitle;
            mCategoryName_Text.setText(mCategoryInfo.mTitle);
            Util.clearArrayList(mCategoryInfo.mTextList);
            // mTextList_Later is read again from the scene JSON before it is resized to the new
            // template's line count below.
            JsonDataUtil.getIntance().jsonGetTextTemaplateTextList(TextEditOneActivity.this, mTextList_Later);
            int numberNew = mcategoryInfo.mTextList.size();
            int numberOld = mTextList_Later.size();
            // Existing text is kept where the new template has a slot, and the extra slots are
            // filled from the new template. Example: current ["A","B"] with new template
            // ["x","y","z"] gives ["A","B","z"].
            if (numberNew >= numberOld) {
                for (int i = 0; i < numberNew; i++) {
                    if (i < numberOld && numberOld > 0) {

                    } else {
                        mTextList_Later.add(mcategoryInfo.mTextList.get(i));
                    }
                }
            } else {
                // Trailing entries are dropped by removing index numberNew repeatedly. Example:
                // four current lines and a two-line template leave the first two.
                int count = numberOld - numberNew;
                for (int i = 0; i < count; i++) {
                    mTextList_Later.remove(numberNew);
                }
            }
            // mCategoryInfo.mTextList was cleared above, so here it gets exactly numberNew
            // entries.
            for (int i = 0; i < numberNew; i++) {
                mCategoryInfo.mTextList.add(mTextList_Later.get(i));
            }
            JsonDataUtil.getIntance().jsonReplaceTextTemplate(TextEditOneActivity.this, mCategoryInfo);
            mPlay_Img.setVisibility(View.VISIBLE);
            // Old rows are removed before showUI rebuilds them, because row indexes must match the
            // resized list.
            mTexts_View.removeAllViews();
            showUI();
            // Flags the background for the next setBgImagess and selects the default option, since
            // mBgType was reset to 0 above.
            mIsChangeBg = 2;
            changeBgChooseLinearBackGround(1);
        }
    }

    /**
     * 点击完成时，保存数据
     */
    private void saveText() {
        // Saves in two steps: a JSON check in the background, then in onPostExecute, on the UI
        // thread, the scene update, closing the template picker, clearing images and closing the
        // display.
        new AsyncTask<Void, Void, ArrayList<String>>() {

            @Override
            protected void onPreExecute() {
                mWaitDialog = new WaitDialog(TextEditOneActivity.this);
                mWaitDialog.setMessage(R.string.jm_save_date_str);
                mWaitDialog.setCancelable(false);
            }

            @Override
            protected ArrayList<String> doInBackground(Void... params) {
                // The background result is always null; onPostExecute does not use it.
                JsonDataUtil.getIntance().jsonIsTitleTemplate(TextEditOneActivity.this);
                return null;
            }

            @Override
            protected void onPostExecute(ArrayList<String> result) {
                // Applies the final text before the template picker is finished and the display
                // closes.
                setPramas();
                if (DiyTemplateActivity.getIntance() != null) {
                    DiyTemplateActivity.getIntance().finish();
                }
                DiyInfo.getmImageList().clear();
                Util.closeDialog(mWaitDialog);
                closeDisplay();
            }

        }.execute();
    }

    /**
     * 按返回键进行取消操作
     */
    @Override
    public void onBackPressed() {
        // Replaces the default back behaviour with a confirmation; only the positive button
        // reverts the JSON and closes.
        final NormalDialog dialog = new NormalDialog(mContext);
        if (mFromType == 1) {
            dialog.setMessage(R.string.jm_is_cancel_add_template_str);
        } else {
            dialog.setMessage(R.string.jm_is_cancel_edit_str);
        }
        dialog.setPositiveButton(R.string.jm_yes_str, new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dialog.closeDialog();
                // When the template was just added (mFromType 1), the scene is deleted from the
                // chapter JSON. Otherwise the scene JSON saved in DiyInfo is written back, undoing
                // this session's edits.
                if (mFromType == 1) {
                    // 当前操作是添加自编模版到章节中
                    JsonDataUtil.getIntance().jsonDeleteScene(TextEditOneActivity.this, DiyInfo.getmSceneIndex(), DiyInfo.getmChapterJson());
                } else {
                    JsonDataUtil.getIntance().jsonUpdateSence(TextEditOneActivity.this, DiyInfo.getmSenceJson());
                }
                // The reverted data is written to local storage before the display closes.
                Util.writeSoToLocal(TextEditOneActivity.this);
                closeDisplay();
            }
        });
        dialog.setNegativeButton(R.string.jm_no_str, new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dialog.closeDialog();
            }
        });
    }

    @Override
    public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
        // A bottom edge that moves up, or the first layout (oldBottom 0), counts as the keyboard
        // opening and is ignored. A bottom that moves down counts as closing. Example: 1200 to 700
        // is ignored; 700 back to 1200 applies the text and shows the play button.
        if (oldBottom - bottom > 0 || oldBottom == 0) {// 弹出
        } else if (bottom - oldBottom > 0) {// 收回
            setPramas();
            mPlay_Img.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void afterGetTemplate(CategoryInfo categoryInfo) {
        // Callback from RandomGetTemplateThread; the picked template is applied through
        // refreshCoC.
        refreshCoC(categoryInfo);
    }


}
