/*
 * Replacement for com.zhy:okhttputils (FileCallBack): written from the app's call sites. Writes the
 * response body to destFileDir/destFileName (the folder is created), reports the share received
 * (0..1) to inProgress on the main thread, once per whole percent, then hands the file to onResponse.
 */
package com.zhy.http.okhttp.callback;

import com.zhy.http.okhttp.OkHttpUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import okhttp3.Response;

public abstract class FileCallBack extends Callback<File> {

	private final String mDestFileDir;

	private final String mDestFileName;

	public FileCallBack(String destFileDir, String destFileName) {
		mDestFileDir = destFileDir;
		mDestFileName = destFileName;
	}

	@Override
	public File parseNetworkResponse(Response response) throws IOException {
		File dir = new File(mDestFileDir);
		if (!dir.exists()) {
			dir.mkdirs();
		}
		File file = new File(dir, mDestFileName);
		long total = response.body().contentLength();
		long sum = 0;
		int lastPercent = -1;
		byte[] buf = new byte[8192];
		InputStream in = response.body().byteStream();
		FileOutputStream out = new FileOutputStream(file);
		try {
			int len;
			while ((len = in.read(buf)) != -1) {
				out.write(buf, 0, len);
				sum += len;
				// Posts progress only when the length is known, and only once per whole percent,
				// where okhttputils posts after every read. For example, 8192 of 100000 bytes
				// gives 8, reported as 0.08.
				if (total > 0) {
					final int percent = (int) (100 * sum / total);
					if (percent != lastPercent) {
						lastPercent = percent;
						OkHttpUtils.postToMain(new Runnable() {
							@Override
							public void run() {
								inProgress(percent / 100f);
							}
						});
					}
				}
			}
			out.flush();
		} finally {
			out.close();
			in.close();
		}
		return file;
	}
}
