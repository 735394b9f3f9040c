/*
 * Logs a user in through one of four routes (WeChat, QQ, Weibo or account and password) and hands
 * the resulting UserInfo to a LoginCustomFilter. start() posts the route's credentials to the
 * server, fills the shared mUserInfo from the reply and saves it. If the server already holds a
 * usable avatar, the login finishes at once. Otherwise the third-party profile is fetched and the
 * avatar is downloaded to a local file. QueryDynamicApisThread then calls back into
 * queryDynamicApis, which either finishes directly or passes everything to UpdateUserThread. One
 * WaitDialog is shared across all these asynchronous steps.
 */
package com.norrorix.ly.store.utils.thread.user;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.View;

import com.norrorix.ly.store.R;
import com.norrorix.ly.store.bean.DiyInfo;
import com.norrorix.ly.store.bean.DynamicInfo;
import com.norrorix.ly.store.bean.UserInfo;
import com.norrorix.ly.store.db.UserDao;
import com.norrorix.ly.store.dialog.WaitDialog;
import com.norrorix.ly.store.utils.Util;
import com.norrorix.ly.store.utils.cache.ImageLoadUtil;
import com.norrorix.ly.store.utils.file.FileUtil;
import com.norrorix.ly.store.utils.json.JsonDataUtil;
import com.norrorix.ly.store.utils.thread.QueryDynamicApisThread;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.exception.WeiboException;
import com.sina.weibo.sdk.net.RequestListener;
import com.sina.weibo.sdk.openapi.UsersAPI;
import com.tencent.connect.auth.QQToken;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.UiError;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.io.File;
import java.util.HashMap;

import okhttp3.Call;
import okhttp3.Request;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as the wait dialog's cancel listener and as the callback target for QueryDynamicApisThread,
 * so both can reach back into this instance's shared state.
 */
public class AuthLoginThread implements DialogInterface.OnCancelListener, QueryDynamicApisThread.DynamicApisCustomFilter {

    private Context mContext;
    /**
     * Appending the current time gives each instance its own OkHttp tag, so onCancel cancels only
     * this login's requests; two instances created in the same millisecond would share a tag.
     */
    private String mTAG = AuthLoginThread.class.getSimpleName() + System.currentTimeMillis();
    private Oauth2AccessToken mAccessToken;
    private String mOpenId, mWxAccessToken;
    private QQToken mToken;
    /**
     * Stays null unless the avatar bitmap was downloaded and saved, so UpdateUserThread can
     * receive a null file.
     */
    private File mFile;
    /**
     * Filled in stages: first from the server's login reply, then overwritten field by field from
     * the third-party profile; every callback writes into this one object.
     */
    private UserInfo mUserInfo = new UserInfo();
    /**
     * 1 = WeChat, 2 = QQ, 3 = Weibo, 4 = account and password; it chooses both the login URL and
     * which profile lookup runs afterwards.
     */
    private int mFromType;
    private WaitDialog mWaitDialog;
    private LoginCustomFilter mCustomFilter;
    private DisplayImageOptions mOptions;
    private String mAccount, mPassword;

    /**
     * Called once the login is finished, including after a profile-fetch failure, because the
     * server login has already succeeded by then.
     */
    public interface LoginCustomFilter {
        void loginSuccess(UserInfo userInfo);
    }

    public AuthLoginThread(Context context, LoginCustomFilter customFilter, String openId, String wxAccessToken, QQToken token, Oauth2AccessToken accessToken, String account, String password, int fromType) {
        this.mContext = context;
        this.mCustomFilter = customFilter;
        this.mOpenId = openId;
        this.mWxAccessToken = wxAccessToken;
        this.mToken = token;
        this.mAccessToken = accessToken;
        this.mAccount = account;
        this.mPassword = password;
        this.mFromType = fromType;
        // The same decode options are reused for every avatar download this instance starts.
        this.mOptions = ImageLoadUtil.getIntance().initImgOptinos(false, false, false, ImageScaleType.IN_SAMPLE_INT, 0);
    }

    public void start() {
        // Starts from the shared base parameters, then adds only the identifier fields for the
        // chosen route.
        final HashMap<String, String> map = DiyInfo.getHashMap(mContext);
        String url = "";
        // For any fromType other than 1 to 4, url stays empty and the post goes out with only the
        // base parameters.
        if (mFromType == 1) {
            url = "http://api.example:8080/jmtravel/json/loginbywx";
            map.put("wxid", mOpenId);
        } else if (mFromType == 2) {
            url = "http://api.example:8080/jmtravel/json/loginbyqq";
            map.put("qqid", mOpenId);
        } else if (mFromType == 3) {
            url = "http://api.example:8080/jmtravel/json/loginbywb";
            map.put("wbid", mOpenId);
        } else if (mFromType == 4) {
            url = "http://api.example:8080/jmtravel/json/loginbyaccount";
            map.put("account", mAccount);
            map.put("password", mPassword);
        }
        // The request is tagged with mTAG so that onCancel can cancel it.
        OkHttpUtils//
                .post()//
                .url(url)//
                .params(map)//
                .tag(mTAG)//
                .build()//
                .execute(new StringCallback() {
                    @Override
                    public void onBefore(Request request) {
                        // The dialog is created here and passed down to later steps, which close
                        // it; cancelling it runs onCancel on this object.
                        mWaitDialog = new WaitDialog(mContext);
                        mWaitDialog.setMessage(R.string.jm_login_loading_dialog_str);
                        mWaitDialog.setCancelable(true);
                        mWaitDialog.setOnCancelListener(AuthLoginThread.this);
                    }

                    @Override
                    public void onError(Call call, Exception e) {
                        // The context is cast to Activity, so it must be an Activity, and nothing
                        // is shown once that Activity is finishing.
                        if (mContext != null && !((Activity) mContext).isFinishing()) {
                            if (mWaitDialog != null) {
                                Util.closeDialog(mWaitDialog);
                                Util.toastDialogMessage(mContext, e.toString());
                            }
                        }
                    }

                    @Override
                    public void onResponse(String response) {
                        if (mContext != null && !((Activity) mContext).isFinishing()) {
                            try {
                                JSONObject resObject = new JSONObject(response);
                                // A code of 0 means the server refused the login; its msg is shown
                                // and the flow stops without calling the filter.
                                if (resObject.getInt("code") == 0) {
                                    Util.closeDialog(mWaitDialog);
                                    Util.toastDialogMessage(mContext, resObject.getString("msg"));
                                    return;
                                }

                                JSONArray dataArray = resObject.getJSONArray("data");
                                // Copies the first data entry's fields into mUserInfo; a negative
                                // result ends the flow silently after closing the dialog.
                                int loginSuccess = JsonDataUtil.getIntance().jsonUserData(mContext, dataArray, mUserInfo, 1);
                                if (loginSuccess < 0) {
                                    Util.closeDialog(mWaitDialog);
                                    return;
                                }
                                // The user is stored and marked as logged in before any profile
                                // enrichment, so a later profile failure still leaves a saved
                                // login.
                                UserDao.getInstan(mContext).insertUser(mUserInfo);
                                Util.setLoginUserId(mContext, mUserInfo.mUserId);
                            } catch (JSONException e) {
                                Util.closeDialog(mWaitDialog);
                                Util.toastDialogMessage(mContext, e.toString());
                                return;
                            }
                            // A non-empty avatar path that does not end in a separator counts as
                            // an existing avatar, so no third-party lookup is needed; the password
                            // branches below do the same thing.
                            if (mUserInfo.mAvatarImage.length() != 0 && !mUserInfo.mAvatarImage.endsWith(File.separator)) {
                                if (mUserInfo.mPassword.length() == 0) {
                                    Util.closeDialog(mWaitDialog);
                                    mCustomFilter.loginSuccess(mUserInfo);
                                } else {
                                    Util.closeDialog(mWaitDialog);
                                    mCustomFilter.loginSuccess(mUserInfo);
                                }
                            } else {
                                // No usable avatar on the server: fetch the profile from the
                                // provider the user logged in with; the account route has none, so
                                // it finishes at once.
                                if (mFromType == 1) {
                                    getWxUserInfo();
                                } else if (mFromType == 2) {
                                    getQQUserInfo();
                                } else if (mFromType == 3) {
                                    UsersAPI mUsersAPI = new UsersAPI(mContext, "YOUR_WEIBO_APP_KEY", mAccessToken);
                                    // Looks up the Weibo user by the numeric uid carried in the
                                    // access token; the reply goes to RequestListenerImpl.
                                    mUsersAPI.show(Long.parseLong(mAccessToken.getUid()), new RequestListenerImpl());
                                } else if (mFromType == 4) {
                                    Util.closeDialog(mWaitDialog);
                                    mCustomFilter.loginSuccess(mUserInfo);
                                }
                            }
                        }
                    }
                });
    }

    //微博登录成功后获取用户信息回调
    private class RequestListenerImpl implements RequestListener {

        @Override
        public void onComplete(String response) {
            // An empty reply takes no action, so neither the dialog nor the filter is touched.
            if (!TextUtils.isEmpty(response)) {
                try {
                    JSONObject object = new JSONObject(response);
                    try {
                        // Each profile field is read on its own, so one missing key blanks only
                        // that field instead of failing the whole profile.
                        mUserInfo.mAddress = object.getString("location");
                    } catch (JSONException e) {
                        mUserInfo.mAddress = "";
                    }
                    try {
                        mUserInfo.mName = object.getString("screen_name");
                    } catch (JSONException e) {
                        mUserInfo.mName = "";
                    }
                    try {
                        // A gender of "m" becomes the male string; any other present value, such
                        // as "f" or "n", becomes the female string.
                        mUserInfo.mSex = object.getString("gender").equals("m") ? mContext.getString(R.string.jm_male_str) : mContext.getString(R.string.jm_female_str);
                    } catch (JSONException e) {
                        mUserInfo.mSex = "";
                    }
                    try {
                        mUserInfo.mAvatarImage = object.getString("avatar_large");
                    } catch (JSONException e) {
                        mUserInfo.mAvatarImage = "";
                    }
                    // When the avatar URL is not usable, the download is skipped and the flow goes
                    // straight to the upload-endpoint query with mFile still null.
                    if (!Util.isAvailableImgUrl(mUserInfo.mAvatarImage)) {
                        new QueryDynamicApisThread(mContext, AuthLoginThread.this, mWaitDialog).start();
                        return;
                    }
                    ImageLoader.getInstance().loadImage(mUserInfo.mAvatarImage, mOptions, new SimpleImageLoadingListenerImpl());
                } catch (JSONException e) {
                    // Only unparseable JSON reaches here; the login is still reported as
                    // successful with whatever fields were set.
                    loginSuccessByError(e.toString());
                }
            }
        }

        @Override
        public void onWeiboException(WeiboException e) {

        }
    }

    /**
     * Fetches the WeChat profile with GET using the stored access token and openid, using the same
     * tag as the login so a cancel covers it too.
     */
    private void getWxUserInfo() {
        HashMap<String, String> map = DiyInfo.getHashMap(mContext);
        map.put("access_token", mWxAccessToken);
        map.put("openid", mOpenId);
        OkHttpUtils//
                .get()//
                .url("https://api.weixin.qq.com/sns/userinfo")//
                .params(map)//
                .tag(mTAG)//
                .build()//
                .execute(new StringCallback() {

                    @Override
                    public void onResponse(String response) {
                        try {
                            JSONObject resObject = new JSONObject(response);
                            try {
                                mUserInfo.mName = resObject.getString("nickname");
                            } catch (JSONException e) {
                                mUserInfo.mName = "";
                            }
                            try {
                                // A sex of 1 becomes male and any other number becomes female; a
                                // missing key leaves the field blank.
                                mUserInfo.mSex = resObject.getInt("sex") == 1 ? mContext.getString(R.string.jm_male_str) : mContext.getString(R.string.jm_female_str);
                            } catch (JSONException e) {
                                mUserInfo.mSex = "";
                            }
                            try {
                                // With province "A" and city "B", the address is "A B"; if either
                                // key is missing, the whole address becomes blank.
                                mUserInfo.mAddress = resObject.getString("province") + " " + resObject.getString("city");
                            } catch (JSONException e) {
                                mUserInfo.mAddress = "";
                            }
                            try {
                                mUserInfo.mAvatarImage = resObject.getString("headimgurl");
                            } catch (JSONException e) {
                                mUserInfo.mAvatarImage = "";
                            }
                            if (!Util.isAvailableImgUrl(mUserInfo.mAvatarImage)) {
                                new QueryDynamicApisThread(mContext, AuthLoginThread.this, mWaitDialog).start();
                                return;
                            }
                            ImageLoader.getInstance().loadImage(mUserInfo.mAvatarImage, mOptions,
                                    new SimpleImageLoadingListenerImpl());
                        } catch (JSONException e) {
                            loginSuccessByError(e.toString());
                        }
                    }

                    @Override
                    public void onError(Call call, Exception e) {
                        // The error is reported only if the dialog was created by start(); the
                        // filter still receives the user from the server login.
                        if (mContext != null) {
                            if (mWaitDialog != null) {
                                loginSuccessByError(e.toString());
                            }
                        }
                    }
                });
    }

    /**
     * Fetches the QQ profile through the Tencent SDK with the stored token, then takes the same
     * avatar path as the other providers.
     */
    private void getQQUserInfo() {
        com.tencent.connect.UserInfo info = new com.tencent.connect.UserInfo(mContext, mToken);
        info.getUserInfo(new IUiListener() {

            @Override
            public void onError(UiError error) {
                loginSuccessByError(error.toString());
            }

            @Override
            public void onComplete(Object obj) {
                try {
                    JSONObject resObject = new JSONObject(obj.toString());
                    try {
                        mUserInfo.mName = resObject.getString("nickname");
                    } catch (JSONException e) {
                        mUserInfo.mName = "";
                    }
                    try {
                        // The gender text is stored exactly as the SDK returns it, unlike the
                        // Weibo and WeChat mappings.
                        mUserInfo.mSex = resObject.getString("gender");
                    } catch (JSONException e) {
                        mUserInfo.mSex = "";
                    }
                    try {
                        mUserInfo.mAddress = resObject.getString("province") + " " + resObject.getString("city");
                    } catch (JSONException e) {
                        mUserInfo.mAddress = "";
                    }
                    try {
                        // The avatar is taken from the figureurl_qq_2 field.
                        mUserInfo.mAvatarImage = resObject.getString("figureurl_qq_2");
                    } catch (JSONException e) {
                        mUserInfo.mAvatarImage = "";
                    }
                    if (!Util.isAvailableImgUrl(mUserInfo.mAvatarImage)) {
                        new QueryDynamicApisThread(mContext, AuthLoginThread.this, mWaitDialog).start();
                        return;
                    }
                    ImageLoader.getInstance().loadImage(mUserInfo.mAvatarImage, mOptions,
                            new SimpleImageLoadingListenerImpl());
                } catch (JSONException e) {
                    loginSuccessByError(e.toString());
                }
            }

            @Override
            public void onCancel() {
                // Cancelling the QQ lookup only closes the dialog; the filter is not called,
                // though the server login was already saved.
                Util.closeDialog(mWaitDialog);
            }
        });
    }

    //头像下载完成后保存到本地缓存，再查询上传接口
    private class SimpleImageLoadingListenerImpl extends SimpleImageLoadingListener {

        /**
         * Every outcome of the avatar download (success, failure or cancel) continues with the
         * upload-endpoint query, so the login never stops at this step.
         */
        @Override
        public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
            if (loadedImage != null) {
                // The file path is built by simple concatenation, so it matches the saved file
                // only if getCachePath returns a path ending in a separator.
                String savePath = FileUtil.getIntance().getCachePath(mContext);
                FileUtil.getIntance().saveBitmapToLocal(loadedImage, savePath, "headimage.png", 0);
                // The avatar is always saved as headimage.png, so each login overwrites the
                // previous cached avatar.
                mFile = new File(savePath + "headimage.png");
            }
            new QueryDynamicApisThread(mContext, AuthLoginThread.this, mWaitDialog).start();
        }

        @Override
        public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
            new QueryDynamicApisThread(mContext, AuthLoginThread.this, mWaitDialog).start();
        }

        @Override
        public void onLoadingCancelled(String imageUri, View view) {
            new QueryDynamicApisThread(mContext, AuthLoginThread.this, mWaitDialog).start();
        }
    }

    /**
     * Receives the result of QueryDynamicApisThread. A null result finishes with the profile
     * gathered so far. Otherwise the enriched user is saved again and UpdateUserThread uploads it,
     * with mFile possibly null.
     */
    @Override
    public void queryDynamicApis(DynamicInfo dynamicInfo) {
        if (dynamicInfo == null) {
            mCustomFilter.loginSuccess(mUserInfo);
        } else {
            UserDao.getInstan(mContext).insertUser(mUserInfo);
            // The wait dialog is handed on so that UpdateUserThread can close it when the upload
            // ends.
            new UpdateUserThread(mContext, mCustomFilter, mFile, mUserInfo, dynamicInfo, "", "",
                    mWaitDialog).start();
        }
    }

    /**
     * Used when only the profile enrichment failed: it shows the error and still completes the
     * login with the user filled from the server reply.
     */
    private void loginSuccessByError(String message) {
        Util.closeDialog(mWaitDialog);
        Util.toastDialogMessage(mContext, message);
        mCustomFilter.loginSuccess(mUserInfo);
    }

    /**
     * Closes the dialog and cancels every OkHttp request tagged with mTAG (the login post and the
     * WeChat profile request); the SDK lookups and the image download are not affected.
     */
    @Override
    public void onCancel(DialogInterface dialog) {
        Util.closeDialog(mWaitDialog);
        OkHttpUtils.getInstance().cancelTag(mTAG);
    }

}
