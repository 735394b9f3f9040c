/*
 * Replacement for com.zhy:okhttputils (Callback): written from the app's call sites. Every method
 * but parseNetworkResponse is called on the main thread; parseNetworkResponse runs on okhttp's
 * thread and turns the response into the result handed to onResponse.
 */
package com.zhy.http.okhttp.callback;

import okhttp3.Call;
import okhttp3.Request;
import okhttp3.Response;

public abstract class Callback<T> {

	public void onBefore(Request request) {
	}

	public void onAfter() {
	}

	/** 进度 0..1:上传(有文件的 post)或下载(FileCallBack) */
	public void inProgress(float progress) {
	}

	public abstract T parseNetworkResponse(Response response) throws Exception;

	/** call 为 null 表示请求没能生成(地址无效) */
	public abstract void onError(Call call, Exception e);

	public abstract void onResponse(T response);
}
