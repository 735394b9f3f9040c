/*
 * Replacement for com.zhy:okhttputils (GetBuilder): written from the app's call sites. A GET
 * request whose params go into the query string.
 */
package com.zhy.http.okhttp.builder;

import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.Callback;

import java.util.Map;

import okhttp3.HttpUrl;
import okhttp3.Request;

public class GetBuilder extends OkHttpRequestBuilder<GetBuilder> {

	@Override
	public Request createRequest(Callback<?> callback) {
		HttpUrl.Builder urlBuilder = OkHttpUtils.resolveUrl(mUrl).newBuilder();
		for (Map.Entry<String, String> entry : mParams.entrySet()) {
			urlBuilder.addQueryParameter(entry.getKey(), entry.getValue());
		}
		return new Request.Builder().url(urlBuilder.build()).tag(mTag).get().build();
	}
}
