/*
 * Uploads a user's edited profile, optionally with a new avatar file, to the update URL held in
 * DynamicInfo. Two constructors choose the listener: the login-flow listener gets loginSuccess in
 * onAfter, and the edit-flow listener gets updateUserSuccess after the returned data is parsed.
 * Both constructors take an existing WaitDialog, make it cancelable and route its cancel to
 * onCancel, which closes it and cancels requests with the static tag. On a response the uploaded
 * file is deleted, and the server data is parsed back into the same UserInfo.
 */
package com.norrorix.ly.store.utils.thread.user;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;

import com.norrorix.ly.store.R;
import com.norrorix.ly.store.bean.DynamicInfo;
import com.norrorix.ly.store.bean.UserInfo;
import com.norrorix.ly.store.dialog.WaitDialog;
import com.norrorix.ly.store.utils.Util;
import com.norrorix.ly.store.utils.json.JsonDataUtil;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.builder.PostFormBuilder;
import com.zhy.http.okhttp.callback.StringCallback;

import java.io.File;
import java.util.HashMap;

import okhttp3.Call;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UpdateUserThread implements DialogInterface.OnCancelListener {
    //取消请求Tag
    public static final String mTAG = UpdateUserThread.class.getSimpleName() + System.currentTimeMillis();
    private Context mContext;
    private AuthLoginThread.LoginCustomFilter mLoginCustomFilter;
    private File mFile;
    private UserInfo mUserInfo;
    private DynamicInfo mDynamicInfo;
    private WaitDialog mWaitDialog;
    /**
     * 60000 ms, applied alike to the connect, read and write timeouts of this request.
     */
    private final int mMaxConnectTime = 60 * 1000;
    /**
     * Only one of the two listeners is set, depending on which constructor ran; the other stays
     * null and is checked before every use.
     */
    private UpdateUserCustomFilter mUpdateCustomFilter;
    private String mAccount = "", mPassword = "";

    /**
     * The dialog must be non-null, because it is configured right away in the constructor.
     */
    public UpdateUserThread(Context context, AuthLoginThread.LoginCustomFilter loginCustomFilter, File file, UserInfo userInfo, DynamicInfo dynamicInfo, String account, String password, WaitDialog waitDialog) {
        this.mContext = context;
        this.mLoginCustomFilter = loginCustomFilter;
        this.mFile = file;
        this.mUserInfo = userInfo;
        this.mDynamicInfo = dynamicInfo;
        this.mAccount = account;
        this.mPassword = password;
        this.mWaitDialog = waitDialog;
        // 设置,等待框能否取消
        mWaitDialog.setCancelable(true);
        // 设置等待框取消时监听
        mWaitDialog.setOnCancelListener(this);
    }

    public UpdateUserThread(Context context, UpdateUserCustomFilter customFilter, File file, UserInfo userInfo, DynamicInfo dynamicInfo, String account, String password, WaitDialog waitDialog) {
        this.mContext = context;
        this.mUpdateCustomFilter = customFilter;
        this.mFile = file;
        this.mUserInfo = userInfo;
        this.mDynamicInfo = dynamicInfo;
        this.mAccount = account;
        this.mPassword = password;
        this.mWaitDialog = waitDialog;
        // 设置,等待框能否取消
        mWaitDialog.setCancelable(true);
        // 设置等待框取消时监听
        mWaitDialog.setOnCancelListener(this);
    }

    public void start() {
        PostFormBuilder mPostFormBuilder = OkHttpUtils.post();
        HashMap<String, String> mParams = new HashMap<String, String>();
        mParams.put("userid", String.valueOf(mUserInfo.mUserId));
        if (mFile != null && mFile.length() > 0) {
            // 添加图片文件
            mPostFormBuilder.addFile("avatarimgfile", mFile.getName(), mFile);
        }
        // The account is sent only when the stored profile has none and a non-empty one was
        // supplied. For example, stored "" with input "abc" is sent, while stored "abc" is omitted
        // whatever the input is.
        if (mUserInfo.mAccount.length() == 0 && mAccount.length() > 0) {
            mParams.put("account", mAccount);
        }
        // mPassword must be non-null. When it equals the placeholder string from resources, an
        // empty password is sent; any other text is sent as given.
        if (!mPassword.equals(mContext.getResources().getString(R.string.jm_normal_password_str))) {
            mParams.put("password", mPassword);
        } else {
            mParams.put("password", "");
        }
        mParams.put("name", mUserInfo.mName);
        mParams.put("address", mUserInfo.mAddress);
        mParams.put("sex", mUserInfo.mSex);
        mParams.put("sign", mUserInfo.mSign);
        // loginuserid comes from the profile being edited, not from the stored login id that the
        // other requests read through Util.
        mParams.put("loginuserid", String.valueOf(mUserInfo.mUserId));
        mParams.put("platform", "Android - 1.1.2");
        mParams.put("version", "1");
        // mTAG is static and so shared by all instances, which means cancelTag also drops any
        // other UpdateUserThread request still running.
        mPostFormBuilder.url(mDynamicInfo.mUpdateUser).params(mParams).tag(mTAG).build().connTimeOut(mMaxConnectTime).readTimeOut(mMaxConnectTime).writeTimeOut(mMaxConnectTime).execute(new StringCallback() {
            @Override
            public void onAfter() {
                // onAfter runs once the request finishes, whether it succeeded or failed, so in
                // the login flow loginSuccess is reported with mUserInfo on every outcome.
                Util.closeDialog(mWaitDialog);
                if (mLoginCustomFilter != null) {
                    mLoginCustomFilter.loginSuccess(mUserInfo);
                }
            }

            @Override
            public void onError(Call call, Exception e) {
                // This requires an Activity Context, and it shows the exception through
                // toastDialogMessage rather than a plain toast.
                if (mContext != null && !((Activity) mContext).isFinishing() && mWaitDialog != null) {
                    Util.closeDialog(mWaitDialog);
                    Util.toastDialogMessage(mContext, e.toString());
                }
            }

            @Override
            public void onResponse(String response) {
                if (mContext != null && !((Activity) mContext).isFinishing()) {
                    try {
                        // The file is deleted after any response, before its code is checked, but
                        // it is kept after a network error.
                        if (mFile != null && mFile.length() > 0) {
                            //需要上传的文件
                            mFile.delete();
                        }
                        JSONObject mJsonObject = new JSONObject(response);
                        if (mJsonObject.getInt("code") == 0) {
                            Util.toastDialogMessage(mContext, mJsonObject.getString("msg"));
                        } else {
                            JSONArray mJsonArray = mJsonObject.getJSONArray("data");
                            // 解析用户数据
                            int mUserId = JsonDataUtil.getIntance().jsonUserData(mContext, mJsonArray, mUserInfo, 1);
                            if (mUserId >= 0 && mUpdateCustomFilter != null) {
                                Util.toastMessage(mContext, mContext.getResources().getString(R.string.jm_upload_success_str));
                                // The File is passed after its disk copy was deleted above, so the
                                // listener gets its path but cannot read its content.
                                mUpdateCustomFilter.updateUserSuccess(mFile);
                            }
                        }
                    } catch (JSONException e) {
                        // A malformed body or missing data ends here; the dialog is left for
                        // onAfter to close.
                        Util.toastDialogMessage(mContext, e.toString());
                    }
                }
            }
        });
    }

    /**
     * 点击返回键时,会回调此方法
     */
    @Override
    public void onCancel(DialogInterface dialog) {
        //关闭等待框
        Util.closeDialog(mWaitDialog);
        //取消该请求
        OkHttpUtils.getInstance().cancelTag(mTAG);
    }

    /**
     * updateUserSuccess is called only for the edit-flow constructor, after a non-negative parse
     * result.
     */
    public interface UpdateUserCustomFilter {
        void updateUserSuccess(File file);
    }
}
