/*
 * Replacement for com.zhy:okhttputils (PostFormBuilder): written from the app's call sites. A POST
 * that sends the params as a url-encoded form, or as multipart/form-data once a file is added (the
 * params as text parts, then the files; upload progress goes to the callback's inProgress).
 */
package com.zhy.http.okhttp.builder;

import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.Callback;
import com.zhy.http.okhttp.request.CountingRequestBody;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import okhttp3.FormBody;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.Request;
import okhttp3.RequestBody;

public class PostFormBuilder extends OkHttpRequestBuilder<PostFormBuilder> {

	private static final MediaType mOctetStream = MediaType.get("application/octet-stream");

	private final List<FileInput> mFiles = new ArrayList<FileInput>();

	public PostFormBuilder addFile(String name, String filename, File file) {
		mFiles.add(new FileInput(name, filename, file));
		return this;
	}

	@Override
	public Request createRequest(Callback<?> callback) {
		RequestBody body;
		if (mFiles.isEmpty()) {
			FormBody.Builder form = new FormBody.Builder();
			for (Map.Entry<String, String> entry : mParams.entrySet()) {
				form.add(entry.getKey(), entry.getValue());
			}
			body = form.build();
		} else {
			MultipartBody.Builder multipart = new MultipartBody.Builder().setType(MultipartBody.FORM);
			for (Map.Entry<String, String> entry : mParams.entrySet()) {
				multipart.addFormDataPart(entry.getKey(), entry.getValue());
			}
			for (FileInput input : mFiles) {
				// Every file goes as application/octet-stream, where okhttputils guesses the type
				// from the file name.
				multipart.addFormDataPart(input.mName, input.mFilename, RequestBody.create(mOctetStream, input.mFile));
			}
			body = new CountingRequestBody(multipart.build(), callback);
		}
		return new Request.Builder().url(OkHttpUtils.resolveUrl(mUrl)).tag(mTag).post(body).build();
	}

	private static class FileInput {
		final String mName;
		final String mFilename;
		final File mFile;

		FileInput(String name, String filename, File file) {
			mName = name;
			mFilename = filename;
			mFile = file;
		}
	}
}
