/*
 * Receives the answer WeChat sends back to the app and turns a successful one into either a login
 * or a wealth-add request, closing itself on every other path. onCreate builds the WeChat API
 * handle and passes it the launching intent, which calls onResp with this activity as the handler.
 * The transaction tag picks the route: a tag ending in the package name trades the auth code for
 * an openid and access token, then starts AuthLoginThread. Other tags start AddWealthThread with
 * their last dash-separated part, and the thread callbacks finish the activity.
 */
package com.norrorix.ly.store.wxapi;

import android.app.Activity;
import android.os.Bundle;
import android.view.Window;

import com.norrorix.ly.store.bean.DiyInfo;
import com.norrorix.ly.store.bean.UserInfo;
import com.norrorix.ly.store.utils.Util;
import com.norrorix.ly.store.utils.thread.user.AddWealthThread;
import com.norrorix.ly.store.utils.thread.user.AuthLoginThread;
import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.util.HashMap;

import okhttp3.Call;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 微信服务
 */
public class WXEntryActivity extends Activity implements IWXAPIEventHandler, AddWealthThread.AddWealthCustomFilter,
        AuthLoginThread.LoginCustomFilter {

    private IWXAPI mIwxapi;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        doInitSDK();
    }

    private void doInitSDK() {
        mIwxapi = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID");
        // handleIntent reads the intent WeChat launched this activity with and calls onReq or
        // onResp on this handler.
        mIwxapi.handleIntent(getIntent(), this);
    }

    @Override
    public void onReq(BaseReq baseReq) {
    }


    @Override
    public void onResp(BaseResp baseResp) {
        // Denied, communication-error and any unlisted codes all just close the activity.
        switch (baseResp.errCode) {
            case BaseResp.ErrCode.ERR_AUTH_DENIED:
                finish();
                break;
            case BaseResp.ErrCode.ERR_COMM:
                finish();
                break;
            case BaseResp.ErrCode.ERR_OK:
                final String mTag = baseResp.transaction;
                // A null tag gives no route to follow, so nothing else runs.
                if (mTag == null) {
                    finish();
                } else if (mTag.endsWith("com.norrorix.ly.store")) {
                    HashMap<String, String> mMap = DiyInfo.getHashMap(this);
                    mMap.put("appid", "YOUR_WECHAT_APP_ID");
                    mMap.put("secret", "YOUR_WECHAT_APP_SECRET");
                    // The cast works only when the response is a SendAuth.Resp; the package-name
                    // suffix on the tag is what this branch takes as the mark of one.
                    mMap.put("code", ((SendAuth.Resp) baseResp).code);
                    mMap.put("grant_type", "authorization_code");
                    OkHttpUtils.get().url("https://api.weixin.qq.com/sns/oauth2/access_token").params(mMap)
                            .build().execute(new StringCallback() {
                        @Override
                        public void onResponse(String response) {
                            try {
                                JSONObject mJsonObject = new JSONObject(response);
                                // getString throws JSONException when a field is absent, for
                                // example in an error body, and the catch below then shows it and
                                // finishes.
                                String mOpenId = mJsonObject.getString("openid");
                                String mAccess_Token = mJsonObject.getString("access_token");
                                // The activity stays open until loginSuccess finishes it.
                                new AuthLoginThread(WXEntryActivity.this, WXEntryActivity.this, mOpenId, mAccess_Token, null, null, null, null, 1).start();
                            } catch (JSONException e) {
                                Util.toastDialogMessage(WXEntryActivity.this, e.toString());
                                finish();
                            }
                        }

                        @Override
                        public void onError(Call call, Exception e) {
                            Util.toastDialogMessage(WXEntryActivity.this, e.toString());
                            finish();
                        }
                    });
                } else {
                    // For example "pay-42" splits into two parts, so "42" goes to AddWealthThread;
                    // a tag with no dash gives one part and finishes.
                    final String[] mTags = mTag.split("-");
                    if (mTags != null && mTags.length != 0 && mTags.length >= 2) {
                        new AddWealthThread(this, this, mTags[mTags.length - 1]).start();
                    } else {
                        finish();
                    }
                }
                break;
            default:
                finish();
                break;
        }
    }

    @Override
    public void loginSuccess(UserInfo userinfo) {
        Util.isNeedOpenActivity(this, userinfo);
        finish();
    }

    @Override
    public void addWealthSuccess() {
        finish();
    }
}
