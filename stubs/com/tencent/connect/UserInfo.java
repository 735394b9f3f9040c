// Stand-in for the QQ SDK (Tencent Connect): the signed-in user's QQ profile, answered with the nickname that the system property stubs.qq.nickname names and, if set, the avatar URL of stubs.qq.avatar.
package com.tencent.connect;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.tencent.connect.auth.QQToken;
import com.tencent.tauth.IUiListener;

import org.json.JSONException;
import org.json.JSONObject;

public class UserInfo {

	public UserInfo(Context context, QQToken token) {
	}

	/**
	 * Unlike the QQ SDK, this asks no server. The reply is built here, and the constructor's token
	 * is ignored.
	 */
	public void getUserInfo(final IUiListener listener) {
		final JSONObject response = new JSONObject();
		try {
			response.put("ret", 0);
			response.put("nickname", System.getProperty("stubs.qq.nickname", ""));
			String avatar = System.getProperty("stubs.qq.avatar");
			if (avatar != null && avatar.length() != 0) {
				response.put("figureurl_qq_2", avatar);
			}
		} catch (JSONException e) {
			throw new IllegalStateException(e);
		}
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				listener.onComplete(response);
			}
		});
	}
}
