/*
 * Replacement for com.zhy:okhttputils (StringCallback): written from the app's call sites. The
 * response body as a string (charset of the response, else UTF-8).
 */
package com.zhy.http.okhttp.callback;

import java.io.IOException;

import okhttp3.Response;

public abstract class StringCallback extends Callback<String> {

	@Override
	public String parseNetworkResponse(Response response) throws IOException {
		return response.body().string();
	}
}
