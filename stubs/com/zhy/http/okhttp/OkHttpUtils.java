/*
 * Replacement for com.zhy:okhttputils (OkHttpUtils): written from the app's call sites, on okhttp3.
 * One shared OkHttpClient; post() and get() start a request, cancelTag cancels the calls of a tag,
 * setConnectTimeout changes the client's connect timeout. The system property stubs.server
 * (host:port), when set, sends every request to that address over http, path and query kept.
 */
package com.zhy.http.okhttp;

import android.os.Handler;
import android.os.Looper;

import com.zhy.http.okhttp.builder.GetBuilder;
import com.zhy.http.okhttp.builder.PostFormBuilder;

import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;

public class OkHttpUtils {

	private static OkHttpUtils mInstance;

	private OkHttpClient mOkHttpClient = new OkHttpClient();

	public static synchronized OkHttpUtils getInstance() {
		if (mInstance == null) {
			mInstance = new OkHttpUtils();
		}
		return mInstance;
	}

	public static GetBuilder get() {
		return new GetBuilder();
	}

	public static PostFormBuilder post() {
		return new PostFormBuilder();
	}

	public synchronized OkHttpClient getOkHttpClient() {
		return mOkHttpClient;
	}

	public synchronized void setConnectTimeout(long timeout, TimeUnit unit) {
		mOkHttpClient = mOkHttpClient.newBuilder().connectTimeout(timeout, unit).build();
	}

	/** 取消该 tag 的所有请求(排队中和进行中),被取消的请求不再回调 */
	public void cancelTag(Object tag) {
		// 按 tag 复制出来的客户端共用同一个 Dispatcher
		for (Call call : getOkHttpClient().dispatcher().queuedCalls()) {
			if (tag != null && tag.equals(call.request().tag())) {
				call.cancel();
			}
		}
		for (Call call : getOkHttpClient().dispatcher().runningCalls()) {
			if (tag != null && tag.equals(call.request().tag())) {
				call.cancel();
			}
		}
	}

	/** 设置了 stubs.server(host:port)时,把请求改发到该地址,路径和参数不变 */
	public static HttpUrl resolveUrl(String url) {
		HttpUrl httpUrl = HttpUrl.get(url);
		String server = System.getProperty("stubs.server");
		if (server != null && server.length() > 0) {
			HttpUrl.Builder builder = httpUrl.newBuilder().scheme("http");
			int colon = server.lastIndexOf(':');
			if (colon > 0) {
				builder.host(server.substring(0, colon)).port(Integer.parseInt(server.substring(colon + 1)));
			} else {
				builder.host(server).port(80);
			}
			httpUrl = builder.build();
		}
		return httpUrl;
	}

	/** 在主线程执行:已在主线程时直接执行,否则投递到主线程的 Handler */
	public static void runOnMain(Runnable runnable) {
		if (Looper.myLooper() == Looper.getMainLooper()) {
			runnable.run();
		} else {
			new Handler(Looper.getMainLooper()).post(runnable);
		}
	}

	/** 总是投递到主线程的 Handler(网络线程的结果用) */
	public static void postToMain(Runnable runnable) {
		new Handler(Looper.getMainLooper()).post(runnable);
	}
}
