/*
 * Replacement for com.zhy:okhttputils (upload progress): written from the app's call sites. Wraps
 * a multipart body and reports the share written so far (0..1) to the callback's inProgress on the
 * main thread, once per whole percent.
 */
package com.zhy.http.okhttp.request;

import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.Callback;

import java.io.IOException;

import okhttp3.MediaType;
import okhttp3.RequestBody;
import okio.Buffer;
import okio.BufferedSink;
import okio.ForwardingSink;
import okio.Okio;

public class CountingRequestBody extends RequestBody {

	private final RequestBody mDelegate;

	private final Callback<?> mCallback;

	public CountingRequestBody(RequestBody delegate, Callback<?> callback) {
		mDelegate = delegate;
		mCallback = callback;
	}

	@Override
	public MediaType contentType() {
		return mDelegate.contentType();
	}

	@Override
	public long contentLength() throws IOException {
		return mDelegate.contentLength();
	}

	@Override
	public void writeTo(BufferedSink sink) throws IOException {
		final long total = contentLength();
		BufferedSink counting = Okio.buffer(new ForwardingSink(sink) {
			private long mWritten;
			private int mLastPercent = -1;

			@Override
			public void write(Buffer source, long byteCount) throws IOException {
				super.write(source, byteCount);
				mWritten += byteCount;
				if (total > 0) {
					final int percent = (int) (100 * mWritten / total);
					if (percent != mLastPercent) {
						mLastPercent = percent;
						OkHttpUtils.postToMain(new Runnable() {
							@Override
							public void run() {
								mCallback.inProgress(percent / 100f);
							}
						});
					}
				}
			}
		});
		mDelegate.writeTo(counting);
		counting.flush();
	}
}
