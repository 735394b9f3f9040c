/*
 * Replacement for com.zhy:okhttputils (the builders' common part): written from the app's call
 * sites. Holds url, params and tag; build() gives the RequestCall.
 */
package com.zhy.http.okhttp.builder;

import com.zhy.http.okhttp.callback.Callback;
import com.zhy.http.okhttp.request.RequestCall;

import java.util.LinkedHashMap;
import java.util.Map;

import okhttp3.Request;

public abstract class OkHttpRequestBuilder<T extends OkHttpRequestBuilder<T>> {

	protected String mUrl;

	protected Object mTag;

	protected Map<String, String> mParams = new LinkedHashMap<String, String>();

	@SuppressWarnings("unchecked")
	public T url(String url) {
		mUrl = url;
		return (T) this;
	}

	@SuppressWarnings("unchecked")
	public T params(Map<String, String> params) {
		// Merges into params already set, where okhttputils replaces the whole map. A key given
		// twice keeps its later value.
		mParams.putAll(params);
		return (T) this;
	}

	@SuppressWarnings("unchecked")
	public T tag(Object tag) {
		mTag = tag;
		return (T) this;
	}

	public RequestCall build() {
		return new RequestCall(this);
	}

	/**
	 * 生成 okhttp 请求;有文件时上传进度报给 callback 的 inProgress
	 * @throws IllegalArgumentException 地址无效时
	 */
	public abstract Request createRequest(Callback<?> callback);
}
