// Stand-in for the Weibo SDK: the access token of a Weibo sign-in (user id and token).
package com.sina.weibo.sdk.auth;

import android.os.Bundle;

public class Oauth2AccessToken {

	private String mUid;
	private String mToken;

	/**
	 * Only the uid and the token are read. The SDK also reads the expiry and the refresh token.
	 */
	public static Oauth2AccessToken parseAccessToken(Bundle values) {
		Oauth2AccessToken accessToken = new Oauth2AccessToken();
		accessToken.mUid = values.getString("uid", "");
		accessToken.mToken = values.getString("access_token", "");
		return accessToken;
	}

	public String getUid() {
		return mUid;
	}

	public String getToken() {
		return mToken;
	}
}
