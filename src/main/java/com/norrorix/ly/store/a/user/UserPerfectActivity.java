/*
 * Lets the logged-in user view and edit their profile: avatar, account, password, name, sex and
 * signature. On creation it loads the stored UserInfo for the login id and fills the form. The
 * save button validates the form and then calls checkThread, which either reuses the cached
 * DynamicInfo or starts QueryDynamicApisThread; its callback, queryDynamicApis, starts
 * UpdateUserThread. On success, updateUserSuccess writes the edited UserInfo back through UserDao,
 * refreshes the slide menu and redraws the form. A static reference to the live screen is set in
 * initUI, cleared in onDestroy and returned by getIntance.
 */
package com.norrorix.ly.store.a.user;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norrorix.ly.store.R;
import com.norrorix.ly.store.a.diy.ImageCategoryActivity;
import com.norrorix.ly.store.bean.DynamicInfo;
import com.norrorix.ly.store.bean.UserInfo;
import com.norrorix.ly.store.db.UserDao;
import com.norrorix.ly.store.dialog.WaitDialog;
import com.norrorix.ly.store.dialog.user.SexDialog;
import com.norrorix.ly.store.fragment.user.UserSlidMenuFragment;
import com.norrorix.ly.store.utils.Util;
import com.norrorix.ly.store.utils.cache.ImageLoadUtil;
import com.norrorix.ly.store.utils.thread.QueryDynamicApisThread;
import com.norrorix.ly.store.utils.thread.user.UpdateUserThread;
import com.norrorix.ly.store.view.imageview.CircleImageView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.umeng.analytics.MobclickAgent;

import java.io.File;

public class UserPerfectActivity extends Activity implements View.OnClickListener,
        QueryDynamicApisThread.DynamicApisCustomFilter, UpdateUserThread.UpdateUserCustomFilter,
        TextWatcher {

    private RelativeLayout mBack_View, mOperate_View, mUser_View, mSex_View ,mPasswrod_View;
    private TextView mTitle_Text, mOperate_Text, mSex_Text, mSignCount_Text;
    private CircleImageView mUser_Img;
    private EditText mAccount_Edit, mName_Edit, mSign_Edit,mPassword_Edit;
    private UserInfo mUserInfo;
    private DisplayImageOptions mOptions;
    private WaitDialog mWaitDialog;
    /**
     * Image file last passed to checkThread; it is kept so that a later save (type 2) hands the
     * same file to UpdateUserThread.
     */
    private File mFile;
    /**
     * 1 means only show the picked image, while any other value runs the user update; it also
     * picks the wait dialog text.
     */
    private int mThreadType;
    /**
     * Value of the fromType extra, 0 when absent; 1 makes a successful save with no file close the
     * screen.
     */
    private int mFromType;
    private int mLoginUid;
    /**
     * Cached after the first query so that later checkThread calls skip QueryDynamicApisThread.
     */
    private DynamicInfo mDynamicInfo;
    /**
     * Lowercased account and password read in checkForm and passed to UpdateUserThread.
     */
    private String mAccount = "";
    private String mPassword;
    /**
     * True while the password box may still show the text set by showUI; the first focus clears it
     * and sets this false, so typed text is not wiped again.
     */
    private boolean mIsFirst = true;

    /**
     * Set in initUI and set to null in onDestroy, so getIntance returns null once this screen is
     * destroyed.
     */
    public static UserPerfectActivity mIntance = null;

    public static UserPerfectActivity getIntance() {
        return mIntance;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_perfect);
        // Order matters: getIntentData loads mUserInfo, which showUI reads, and initUI must find
        // the views before listeners are attached or fields filled.
        getIntentData();
        initUI();
        addEventListener();
        showUI();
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
        mIntance = null;
    }

    private void getIntentData() {
        mFromType = getIntent().getIntExtra("fromType", 0);
        mLoginUid = Util.getLoginUserId(this);
        // showUI calls length() on mAccount and mPassword, so the stored user for the login id
        // must exist with both set.
        mUserInfo = UserDao.getInstan(this).getUserByUserId(mLoginUid);

        // 头像图片加载配置
        mOptions = ImageLoadUtil.getIntance().initImgOptinos(
                R.drawable.ic_user_before_loading, true, true, false,
                ImageScaleType.IN_SAMPLE_INT, 0);
    }

    private void initUI() {
        mIntance = this;
        mBack_View = (RelativeLayout) findViewById(R.id.back_view);
        mOperate_View = (RelativeLayout) findViewById(R.id.operate_view);
        mOperate_View.setVisibility(View.VISIBLE);

        mTitle_Text = (TextView) findViewById(R.id.title_text);
        mTitle_Text.setText(R.string.jm_perfect_userinfo_str);
        mOperate_Text = (TextView) findViewById(R.id.operate_text);
        mOperate_Text.setText(R.string.jm_save_str);

        mUser_View = (RelativeLayout) findViewById(R.id.user_view);
        mUser_Img = (CircleImageView) findViewById(R.id.user_img);
        mSex_View = (RelativeLayout) findViewById(R.id.sex_view);
        mSex_Text = (TextView) findViewById(R.id.sex_text);
        mAccount_Edit = (EditText) findViewById(R.id.account_edit);

        mPasswrod_View = (RelativeLayout) findViewById(R.id.password_view);
        mPassword_Edit = (EditText) findViewById(R.id.password_edit);

        mName_Edit = (EditText) findViewById(R.id.name_edit);
        mSign_Edit = (EditText) findViewById(R.id.sign_edit);
        mSignCount_Text = (TextView) findViewById(R.id.signcount_text);
    }

    private void addEventListener() {
        mBack_View.setOnClickListener(this);
        mOperate_View.setOnClickListener(this);
        mUser_View.setOnClickListener(this);
        mSex_View.setOnClickListener(this);
        mSign_Edit.addTextChangedListener(this);

        mPassword_Edit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if(hasFocus) {
                    if(mIsFirst) {
                        mPassword_Edit.setText("");
                        mIsFirst = false;
                    }
                }
            }
        });
    }

    /**
     * 显示界面
     */
    private void showUI() {
        // The avatar is only requested when Util accepts the URL; otherwise nothing is loaded into
        // the view.
        if (Util.isAvailableImgUrl(mUserInfo.mAvatarImage)) {
            ImageLoader.getInstance().displayImage(mUserInfo.mAvatarImage,
                    mUser_Img, mOptions);
        }

        // An existing account can't be changed, so the box is locked; a user with no account may
        // type one, which checkForm then validates.
        if(mUserInfo.mAccount.length() != 0) {
            mAccount_Edit.setEnabled(false);
        }

        mAccount_Edit.setText(mUserInfo.mAccount);
        // The real password is never put in the box; a fixed resource string is shown instead when
        // one is set, and mIsFirst lets the first focus clear it.
        if(mUserInfo.mPassword.length() > 0) {
            mPassword_Edit.setText(R.string.jm_normal_password_str);
        }
        mName_Edit.setText(mUserInfo.mName);

        String mNameString = mName_Edit.getText().toString();
        // Moves the cursor after the name so typing appends to it.
        mName_Edit.setSelection(mNameString.length());

        mSex_Text.setText(mUserInfo.mSex);
        mSign_Edit.setText(mUserInfo.mSign);
    }

    @Override
    public void afterTextChanged(Editable s) {

    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count,
            int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // Shows the signature length against 50; for example, 12 characters gives "12/50", because
        // File.separator is "/" on Android.
        mSignCount_Text.setText(s.toString().length() + File.separator + 50);
    }

    /**
     * 检查是否需要请求Apis
     */
    public void checkThread(File file, int threadType) {
        // Stores the file and type for queryDynamicApis, which may run later when the query thread
        // answers, so both must be set before it starts.
        mFile = file;
        mThreadType = threadType;
        mWaitDialog = new WaitDialog(this);
        mWaitDialog
                .setMessage(mThreadType == 1 ? R.string.jm_upload_head_loading_dialog_str
                        : R.string.jm_update_user_loading_dialog_str);
        // The first call fetches DynamicInfo on a thread that reports back through
        // queryDynamicApis; later calls reuse the cached value and continue at once.
        if (mDynamicInfo == null) {
            // 采用自定义监听器返回信息
            new QueryDynamicApisThread(this, this, mWaitDialog).start();
        } else {
            queryDynamicApis(mDynamicInfo);
        }
    }

    @Override
    public void queryDynamicApis(DynamicInfo dynamicInfo) {
        this.mDynamicInfo = dynamicInfo;
        // Type 1 only decodes the picked file and shows it in the avatar view, with no upload; the
        // file stays in mFile for the next save.
        if (mThreadType == 1) {
            Bitmap myBitmap = BitmapFactory.decodeFile(mFile.getAbsolutePath());
            mUser_Img.setImageBitmap(myBitmap);
            mWaitDialog.closeDialog();
        } else {
            // Other types send the profile update; the thread gets the wait dialog and reports to
            // this listener's updateUserSuccess.
            new UpdateUserThread(this, this, mFile, mUserInfo,
                    dynamicInfo,mAccount,mPassword, mWaitDialog).start();
        }
    }

    @Override
    public void updateUserSuccess(File file) {
        // 数据库更新用户信息
        UserDao.getInstan(this).updateUserByUserId(mUserInfo);
        // The slide menu is only refreshed while its static instance exists.
        if (UserSlidMenuFragment.getIntance() != null) {
            UserSlidMenuFragment.getIntance().isLogin(mUserInfo);
        }
        // Re-arms the clearing of the password box, since showUI puts the fixed text back.
        mIsFirst = true;
        showUI();

        // Leaves only when opened with fromType 1 and the callback reports no file; otherwise the
        // refreshed form stays.
        if (mFromType == 1 && file == null) {
            onBackPressed();
        }
    }

    /**
     * 检查输入框
     */
    private void checkForm() {
        // Account and password are lowercased before they are validated and sent.
        mAccount = mAccount_Edit.getText().toString().toLowerCase();
        mPassword = mPassword_Edit.getText().toString().toLowerCase();

        mUserInfo.mName = mName_Edit.getText().toString();
        mUserInfo.mSex = mSex_Text.getText().toString();
        mUserInfo.mSign = mSign_Edit.getText().toString();
        // Checks run in order: account, password, name (1 to 20 characters), then sex. The first
        // failure shows its message and stops, and only a full pass hides the keyboard and saves
        // with type 2. The account check passes outright when the user already has an account.
        if (mUserInfo.mAccount.length() != 0 || Util.isAccount(mAccount)) {
            if (Util.isPassword(this, mPassword)) {
                if (mUserInfo.mName.length() != 0 && mUserInfo.mName.length() <= 20) {
                    if (mUserInfo.mSex.length() != 0) {
                        Util.hideSoftInputView(this);
                        checkThread(mFile, 2);
                    } else {
                        Util.toastDialogMessage(this,
                                R.string.jm_check_sex_str);
                    }
                } else {
                    Util.toastDialogMessage(this,
                            R.string.jm_check_name_error_str);
                }
            } else {
                Util.toastDialogMessage(this,
                        R.string.jm_check_password_error_str);
            }
        } else {
            Util.toastDialogMessage(this,
                    R.string.jm_check_account_error_str);
        }
    }

    @Override
    public void onClick(View v) {
        // Util.isFastDoubleClick filters rapid repeat taps, so a save or a screen change isn't
        // triggered twice.
        if (!Util.isFastDoubleClick()) {
            switch (v.getId()) {
                case R.id.operate_view:
                    Util.hideSoftInputView(this);
                    checkForm();
                    break;
                case R.id.user_view:
                    Intent intent = new Intent(this,
                            ImageCategoryActivity.class);
                    intent.putExtra("fromType", 1);
                    startActivity(intent);
                    Util.openActivity(this);
                    break;
                case R.id.sex_view:
                    // mSex_Text is handed to the dialog, and checkForm later reads the sex from
                    // that text.
                    new SexDialog(this, mSex_Text);
                    break;
                case R.id.password_view:
                    System.out.println("UserPerfectActivity.onClick()");
                    // Same one-time clearing as the focus listener, guarded by mIsFirst.
                    if(mIsFirst) {
                        mPassword_Edit.setText("");
                        mIsFirst = false;
                    }
                    break;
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
        // The back view and the system back button both go through Util.closeActivity.
        Util.closeActivity(this);
    }
}
