// Stand-in for the Weibo SDK: a sign-in answers with the user id that the system property stubs.wb.uid names (digits, as Weibo's) and a new access token each time, or is cancelled when it is not set. The answer reaches the app's WeiboAuthListener on the main thread.
package com.sina.weibo.sdk.auth.sso;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.sina.weibo.sdk.auth.AuthInfo;
import com.sina.weibo.sdk.auth.WeiboAuthListener;

public class SsoHandler {

	public SsoHandler(Activity activity, AuthInfo authInfo) {
	}

	/**
	 * Unlike the Weibo SDK, which opens the Weibo app or a login page, this answers straight from
	 * the system property.
	 */
	public void authorize(final WeiboAuthListener listener) {
		final String uid = System.getProperty("stubs.wb.uid");
		final Bundle values = new Bundle();
		if (uid != null && uid.length() != 0) {
			values.putString("uid", uid);
			values.putString("access_token", "wbtoken-" + uid + "-" + System.currentTimeMillis());
		}
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				if (values.isEmpty()) {
					listener.onCancel();
				} else {
					listener.onComplete(values);
				}
			}
		});
	}

	/** 登录结果已在 authorize 里直接回调（没有微博应用返回结果） */
	public void authorizeCallBack(int requestCode, int resultCode, Intent data) {
	}
}
