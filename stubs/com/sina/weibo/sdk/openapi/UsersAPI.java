// Stand-in for the Weibo SDK: the signed-in user's Weibo profile, answered with the nickname that the system property stubs.wb.nickname names and, if set, the avatar URL of stubs.wb.avatar.
package com.sina.weibo.sdk.openapi;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.net.RequestListener;

import org.json.JSONException;
import org.json.JSONObject;

public class UsersAPI {

	public UsersAPI(Context context, String appKey, Oauth2AccessToken accessToken) {
	}

	/**
	 * Unlike the Weibo SDK, this asks no server. The reply is built here, and the constructor's
	 * key and token are ignored.
	 */
	public void show(long uid, final RequestListener listener) {
		final JSONObject response = new JSONObject();
		try {
			response.put("id", uid);
			response.put("screen_name", System.getProperty("stubs.wb.nickname", ""));
			String avatar = System.getProperty("stubs.wb.avatar");
			if (avatar != null && avatar.length() != 0) {
				response.put("avatar_large", avatar);
			}
		} catch (JSONException e) {
			throw new IllegalStateException(e);
		}
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				listener.onComplete(response.toString());
			}
		});
	}
}
