// Stand-in for the QQ SDK (Tencent Connect): a sign-in answers with the open id that the system property stubs.qq.openid names, or is cancelled when it is not set; a share to QQ or Qzone is answered as done. Answers reach the app's IUiListener on the main thread.
package com.tencent.tauth;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.tencent.connect.auth.QQToken;

import org.json.JSONException;
import org.json.JSONObject;

public class Tencent {

	private QQToken mToken;

	public static Tencent createInstance(String appId, Context context) {
		return new Tencent();
	}

	public boolean isSessionValid() {
		return mToken != null;
	}

	public void logout(Context context) {
		mToken = null;
	}

	public QQToken getQQToken() {
		return mToken;
	}

	/**
	 * Unlike the QQ SDK, this opens neither QQ nor a login page. The answer comes from the system
	 * property, and 0 is always returned.
	 */
	public int login(Activity activity, String scope, final IUiListener listener) {
		final String openId = System.getProperty("stubs.qq.openid");
		if (openId == null || openId.length() == 0) {
			post(new Runnable() {
				@Override
				public void run() {
					listener.onCancel();
				}
			});
			return 0;
		}
		mToken = new QQToken();
		JSONObject response = new JSONObject();
		try {
			response.put("ret", 0);
			response.put("openid", openId);
			response.put("access_token", "qqtoken-" + openId);
		} catch (JSONException e) {
			throw new IllegalStateException(e);
		}
		complete(listener, response);
		return 0;
	}

	/** 登录结果已在 login 里直接回调（没有 QQ 应用返回结果） */
	public void handleLoginData(Intent data, IUiListener listener) {
	}

	/**
	 * Params are ignored and nothing is sent. Every share is answered as done.
	 */
	public void shareToQQ(Activity activity, Bundle params, IUiListener listener) {
		answerShare(listener);
	}

	public void shareToQzone(Activity activity, Bundle params, IUiListener listener) {
		answerShare(listener);
	}

	private void answerShare(IUiListener listener) {
		JSONObject response = new JSONObject();
		try {
			response.put("ret", 0);
		} catch (JSONException e) {
			throw new IllegalStateException(e);
		}
		complete(listener, response);
	}

	private static void complete(final IUiListener listener, final JSONObject response) {
		post(new Runnable() {
			@Override
			public void run() {
				listener.onComplete(response);
			}
		});
	}

	private static void post(Runnable runnable) {
		new Handler(Looper.getMainLooper()).post(runnable);
	}
}
