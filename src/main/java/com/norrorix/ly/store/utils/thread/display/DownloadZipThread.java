/*
 * Downloads the update archive, unpacks it and records the new version, then shows the chapter.
 * CheckVersionThread creates it with its own wait dialog, and the constructor makes this object
 * the dialog's cancel listener, so dismissing the dialog cancels the tagged download. start saves
 * the response to a fixed file in a fixed directory on external storage. onResponse unzips it on a
 * background AsyncTask and, back on the UI thread, closes the dialog and starts DisplayThread for
 * the full type. A failed download also closes the dialog and, for the full type, starts
 * DisplayThread, without storing a version.
 */
package com.norrorix.ly.store.utils.thread.display;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;

import com.norrorix.ly.store.bean.ChapterInfo;
import com.norrorix.ly.store.bean.DiyInfo;
import com.norrorix.ly.store.dialog.WaitDialog;
import com.norrorix.ly.store.utils.SharedPreferenceUtil;
import com.norrorix.ly.store.utils.Util;
import com.norrorix.ly.store.utils.display.ZipUtil;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.FileCallBack;

import java.io.File;
import java.util.HashMap;

import okhttp3.Call;

public class DownloadZipThread implements DialogInterface.OnCancelListener {

	/**
	 * Static, so the tag is fixed once when the class loads and shared by all instances; cancelTag
	 * therefore aborts any download started by this class.
	 */
	public static final String mTAG = DownloadZipThread.class.getSimpleName()+System.currentTimeMillis();

	public Context mContext;

	private ChapterInfo mChapterInfo;

	private String mVersion;

	private WaitDialog mWaitDialog;

	/**
	 * Used for the connect, read and write timeouts in milliseconds, so each phase may take up to
	 * 60 seconds.
	 */
	private final int mMaxConnectTime = 60000;

	private int mTpye;

	private final int FULLTYPE = 2;

	public DownloadZipThread(Context context, ChapterInfo chapterInfo,
			String version, WaitDialog dialog, int type) {

		this.mContext = context;

		this.mChapterInfo = chapterInfo;

		this.mVersion = version;

		mTpye = FULLTYPE;

		this.mTpye = type;

		this.mWaitDialog = dialog;

		// Re-pointing the listener makes a cancel during the download run this class's onCancel
		// instead of CheckVersionThread's.
		mWaitDialog.setCancelable(true);
		
		mWaitDialog.setOnCancelListener(this);
	}

	public void start() {
		
		final HashMap<String, String> paramsMap = DiyInfo.getHashMap(mContext);

		OkHttpUtils.get()
				.url("http://www.storehost.example:8080/jmcomicv2/comics/moban/updately.dat")
				.params(paramsMap)
				.tag(mTAG)
				.build()
				.connTimeOut(mMaxConnectTime)
				.readTimeOut(mMaxConnectTime)
				.writeTimeOut(mMaxConnectTime)
				.execute(new FileCallBack("/mnt/sdcard/9man/ly/", "update_ly.zip") {

					@Override
					public void inProgress(float progress) {
					}

					@Override
					public void onError(Call call, Exception e) {

						Util.closeDialog(mWaitDialog);

						if (mContext != null
								&& !((Activity) mContext).isFinishing()) {

							if (mTpye == FULLTYPE) {

								new DisplayThread(mContext, mChapterInfo)
										.start();
							}

						}
					}

					@Override
					public void onResponse(File response) {

						new AsyncTask<Void, Void, Void>() {

							@Override
							protected Void doInBackground(Void... params) {

								// An empty file is neither unpacked nor recorded, so the stored
								// version stays old and the next check tries the download again.
								if (response.length() > 0) {

									ZipUtil.getIntance()
											.unZip(response.getAbsolutePath(),
													"/mnt/sdcard/9man/ly/");

									// Saved after unpacking, so the next CheckVersionThread run
									// skips the download while the server keeps reporting this
									// version.
									SharedPreferenceUtil.getIntance()
											.insertStringData(mContext,
													"version", mVersion);
								}

								return null;
							}

							@Override
							protected void onPostExecute(Void result) {

								if (mContext != null
										&& !((Activity) mContext).isFinishing()) {

									// Here the dialog is closed only while the activity is alive,
									// whereas onError closes it before checking.
									Util.closeDialog(mWaitDialog);

									if (mTpye == FULLTYPE) {

										new DisplayThread(mContext,
												mChapterInfo).start();
									}

								}
							}

						}.execute();

					}

				});

	}

	@Override
	public void onCancel(DialogInterface dialog) {
		
		Util.closeDialog(mWaitDialog);
		
		OkHttpUtils.getInstance().cancelTag(mTAG);
	}

}
