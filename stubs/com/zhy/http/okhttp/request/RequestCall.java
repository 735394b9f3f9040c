/*
 * Replacement for com.zhy:okhttputils (RequestCall): written from the app's call sites. Per-call
 * timeouts, then execute(callback): the call runs on okhttp's threads and every callback arrives on
 * the main thread: onBefore, then onResponse or onError (HTTP status >= 400 is an error), then
 * onAfter. A call cancelled through OkHttpUtils.cancelTag gets no further callback.
 */
package com.zhy.http.okhttp.request;

import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.builder.OkHttpRequestBuilder;
import com.zhy.http.okhttp.callback.Callback;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class RequestCall {

	private final OkHttpRequestBuilder<?> mBuilder;

	private long mConnTimeOut;

	private long mReadTimeOut;

	private long mWriteTimeOut;

	public RequestCall(OkHttpRequestBuilder<?> builder) {
		mBuilder = builder;
	}

	/** 毫秒 */
	public RequestCall connTimeOut(long connTimeOut) {
		mConnTimeOut = connTimeOut;
		return this;
	}

	/** 毫秒 */
	public RequestCall readTimeOut(long readTimeOut) {
		mReadTimeOut = readTimeOut;
		return this;
	}

	/** 毫秒 */
	public RequestCall writeTimeOut(long writeTimeOut) {
		mWriteTimeOut = writeTimeOut;
		return this;
	}

	public <T> void execute(final Callback<T> callback) {
		final Request request;
		try {
			request = mBuilder.createRequest(callback);
		} catch (final IllegalArgumentException e) {
			// 地址无效:没有请求可发,直接报错
			OkHttpUtils.postToMain(new Runnable() {
				@Override
				public void run() {
					callback.onError(null, e);
					callback.onAfter();
				}
			});
			return;
		}
		OkHttpUtils.runOnMain(new Runnable() {
			@Override
			public void run() {
				callback.onBefore(request);
			}
		});
		Call call = client().newCall(request);
		call.enqueue(new okhttp3.Callback() {
			@Override
			public void onFailure(Call call, IOException e) {
				sendError(call, e, callback);
			}

			@Override
			public void onResponse(Call call, Response response) {
				try {
					// A cancelled call ends here with no callback at all, whereas okhttputils
					// still reports a cancelled call to onError.
					if (call.isCanceled()) {
						return;
					}
					// Only status 400 and above counts as a failure here, whereas okhttputils by
					// default treats any status outside 200–299 as an error.
					if (response.code() >= 400) {
						sendError(call, new IOException("HTTP " + response.code() + " " + response.message()), callback);
						return;
					}
					T result = callback.parseNetworkResponse(response);
					sendResponse(call, result, callback);
				} catch (Exception e) {
					sendError(call, e, callback);
				} finally {
					response.close();
				}
			}
		});
	}

	private OkHttpClient client() {
		OkHttpClient client = OkHttpUtils.getInstance().getOkHttpClient();
		if (mConnTimeOut > 0 || mReadTimeOut > 0 || mWriteTimeOut > 0) {
			// newBuilder 共用 Dispatcher,cancelTag 照样能取消
			OkHttpClient.Builder builder = client.newBuilder();
			if (mConnTimeOut > 0) {
				builder.connectTimeout(mConnTimeOut, TimeUnit.MILLISECONDS);
			}
			if (mReadTimeOut > 0) {
				builder.readTimeout(mReadTimeOut, TimeUnit.MILLISECONDS);
			}
			if (mWriteTimeOut > 0) {
				builder.writeTimeout(mWriteTimeOut, TimeUnit.MILLISECONDS);
			}
			client = builder.build();
		}
		return client;
	}

	private static <T> void sendResponse(final Call call, final T result, final Callback<T> callback) {
		OkHttpUtils.postToMain(new Runnable() {
			@Override
			public void run() {
				if (call.isCanceled()) {
					return;
				}
				callback.onResponse(result);
				callback.onAfter();
			}
		});
	}

	private static void sendError(final Call call, final Exception e, final Callback<?> callback) {
		OkHttpUtils.postToMain(new Runnable() {
			@Override
			public void run() {
				if (call.isCanceled()) {
					return;
				}
				callback.onError(call, e);
				callback.onAfter();
			}
		});
	}
}
