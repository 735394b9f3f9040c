/*
 * Starts QQ, WeChat and Weibo login flows and passes the QQ and Weibo results to one
 * AuthCustomFilter callback. initSdk must run before any auth method, because it stores the
 * callback and creates the Tencent instance, the WeChat API object and the Weibo SsoHandler that
 * those methods use. The context must be an Activity, since it is cast when building the
 * SsoHandler and when starting QQ login. The host Activity has to forward its activity results to
 * onActivityResult so that the QQ and Weibo listeners fire.
 */
package com.norrorix.ly.store.utils.user;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.sina.weibo.sdk.auth.AuthInfo;
import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.auth.WeiboAuthListener;
import com.sina.weibo.sdk.auth.sso.SsoHandler;
import com.sina.weibo.sdk.exception.WeiboException;
import com.tencent.connect.auth.QQToken;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import org.json.JSONException;
import org.json.JSONObject;

@SuppressWarnings("deprecation")
public class AuthLoginUtil  {

	/**
	 * Used both as a plain Context and, by cast, as an Activity.
	 */
	private Context mContext ;
	private Tencent mTencent;
	private SsoHandler mSsoHandler ;
	private IWXAPI mIwxapi ;
	private AuthCustomFilter mCustomFilter ;
	
	public AuthLoginUtil(Context context) {
		mContext = context ;
	}

	public void initSdk(AuthCustomFilter authCustomFilter) {
		mCustomFilter = authCustomFilter ;
		mTencent = Tencent.createInstance("YOUR_QQ_APP_ID", mContext.getApplicationContext());
		mIwxapi = WXAPIFactory.createWXAPI(mContext, "YOUR_WX_APP_ID");
		mIwxapi.registerApp("YOUR_WX_APP_ID");
		// Fails with ClassCastException when the context is not an Activity.
		mSsoHandler = new SsoHandler((Activity) mContext, new AuthInfo(mContext, "YOUR_WEIBO_APP_KEY", "https://api.weibo.com/oauth2/default.html",
				"email,direct_messages_read,direct_messages_write,"
				+ "friendships_groups_read,friendships_groups_write,statuses_to_me_read,"
				+ "follow_app_official_microblog," + "invitation_write"));
	}
	
	public void wxAuth() {
		// The WeChat request is built and sent off the calling thread, and its boolean send result
		// is posted to mHandler as the message object.
		new Thread() {
			@Override
			public void run() {
				final SendAuth.Req req = new SendAuth.Req();
				req.scope = "snsapi_userinfo";
				req.state = "com.norrorix.ly.store";
				// Prefixing the current millis makes each request's transaction differ from calls
				// made in other milliseconds.
				req.transaction = String.valueOf(System.currentTimeMillis())+ "com.norrorix.ly.store";
				Message message = Message.obtain();
				message.obj = mIwxapi.sendReq(req);
				mHandler.sendMessage(message);
			}
		}.start();
	}

	public void qqAuth() {
		// An existing valid session is logged out first, so every call runs a fresh login with the
		// "all" scope.
		if (mTencent.isSessionValid()) {
			mTencent.logout(mContext);
		}

		mTencent.login((Activity) mContext, "all", new BaseUiListener());
	}

	public void wbAuth() {
		// The result arrives only when the host forwards its activity result to onActivityResult
		// or weiboLoginCallback.
		mSsoHandler.authorize(new AuthListener());
	}

	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only this exact request and result code pair is handed to the Tencent SDK. Every result
		// still goes on to the Weibo handler below.
		if (requestCode == 10100 && resultCode == 10101) {
			mTencent.handleLoginData(data, new BaseUiListener());
		}

		if (mSsoHandler != null) {
			// mSsoHandler stays null until initSdk runs, so results that arrive earlier are
			// dropped here.
			mSsoHandler.authorizeCallBack(requestCode, resultCode, data);
		}
	}
	
	/**
	 * Repeats the Weibo half of onActivityResult, so calling both for one result passes it to
	 * authorizeCallBack twice.
	 */
	public void weiboLoginCallback(int requestCode, int resultCode, Intent data){
		if (mSsoHandler != null) {
			mSsoHandler.authorizeCallBack(requestCode, resultCode, data);
		}
	}
	
	/**
	 * The no-argument Handler binds to the Looper of the thread that constructs this object, so
	 * construction must happen on a thread that has a Looper.
	 */
	private Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
		}
		
	};
	
	public class AuthListener implements WeiboAuthListener {

		@Override
		public void onWeiboException(WeiboException exceptione) {
		}

		@Override
		public void onComplete(Bundle values) {
			Oauth2AccessToken accessToken = Oauth2AccessToken.parseAccessToken(values);
			// Weibo's user id (uid) goes in the openid slot: the token changes at each login.
			mCustomFilter.onComplete(accessToken.getUid(), null, null, accessToken, 3);
		}

		@Override
		public void onCancel() {
		}
	}

	private class BaseUiListener implements IUiListener {

		@Override
		public void onComplete(Object response) {
			JSONObject jsonObject;
			try {
				// A response without "openid", or one that is not JSON, throws JSONException. It
				// is printed, and the filter is never called.
				jsonObject = new JSONObject(response.toString());
				mCustomFilter.onComplete(jsonObject.getString("openid"), mTencent.getQQToken(), null, null, 2);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		@Override
		public void onCancel() {
		}

		@Override
		public void onError(UiError uiError) {
		}
	}
	
	public interface AuthCustomFilter {
		// authType 2为Qq，3为微博
		public abstract void onComplete(String openid, QQToken qqToken,
				String nickname, Oauth2AccessToken wbToken, int authType);
	}
}
