/*
 * Decides whether a fresh display data package must be fetched before a chapter is shown. start
 * runs an AsyncTask: on the UI thread it builds a non-cancelable wait dialog, in the background it
 * asks ZipUtil.isNeedCopy to check local data, and back on the UI thread it requests the server
 * version with the DiyInfo parameters. A version that differs from the one in SharedPreferences
 * hands the still-open dialog to DownloadZipThread. Otherwise, or on a network error, the dialog
 * is closed and, for the full type, DisplayThread opens the chapter. The per-instance request tag
 * lets onCancel abort the request when the user dismisses the dialog.
 */
package com.norrorix.ly.store.utils.thread.display;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;

import com.norrorix.ly.store.R;
import com.norrorix.ly.store.bean.ChapterInfo;
import com.norrorix.ly.store.bean.DiyInfo;
import com.norrorix.ly.store.dialog.WaitDialog;
import com.norrorix.ly.store.utils.SharedPreferenceUtil;
import com.norrorix.ly.store.utils.Util;
import com.norrorix.ly.store.utils.display.ZipUtil;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.util.HashMap;

import okhttp3.Call;
import okhttp3.Request;

public class CheckVersionThread implements DialogInterface.OnCancelListener {

	private Context mContext;

	private ChapterInfo mChapterInfo;

	private WaitDialog mWaitDialog;

	/**
	 * The timestamp suffix makes the tag unique per instance, so cancelTag in onCancel aborts only
	 * this object's request and not one started by another CheckVersionThread.
	 */
	private final String mTAG = CheckVersionThread.class.getSimpleName()+System.currentTimeMillis();

	/**
	 * Only this type value leads to DisplayThread; with any other type the version check and
	 * download still run, but no chapter screen is opened.
	 */
	private final int FULLTYPE = 2;

	private int mTpye = FULLTYPE;

	public CheckVersionThread(Context context, ChapterInfo chapterInfo,
			int type) {

		this.mContext = context;

		this.mChapterInfo = chapterInfo;

		this.mTpye = type;
	}

	public void start() {

		new AsyncTask<Void, Void, Void>() {

			@Override
			protected void onPreExecute() {

				mWaitDialog = new WaitDialog(mContext);
				mWaitDialog
						.setMessage(R.string.jm_init_data_loading_dialog_str);
				// The dialog cannot be cancelled while the local copy check runs; onBefore makes
				// it cancelable only once there is a network request for onCancel to abort.
				mWaitDialog.setCancelable(false);

			}

			@Override
			protected Void doInBackground(Void... params) {

				// Runs off the UI thread; the version request is sent only after this returns,
				// from onPostExecute.
				ZipUtil.getIntance().isNeedCopy(mContext);

				return null;
			}

			@Override
			protected void onPostExecute(Void result) {

				HashMap<String, String> paramsMap = DiyInfo.getHashMap(mContext);

				OkHttpUtils
						.get()
						.url("http://www.storehost.example:8080/jmcomicv2/comics/moban/versionly.so")
						.params(paramsMap).tag(mTAG).build()
						.execute(new StringCallback() {

							@Override
							public void onBefore(Request request) {

								mWaitDialog.setCancelable(true);
								mWaitDialog.setOnCancelListener(CheckVersionThread.this);
							}

							@Override
							public void onError(Call call, Exception e) {

								Util.closeDialog(mWaitDialog);

								// The context is cast to Activity, so callers must pass an
								// Activity; a finishing activity gets no new screen.
								if (mContext != null
										&& !((Activity) mContext).isFinishing()) {

									if (mWaitDialog != null) {

										if (mTpye == FULLTYPE) {

											new DisplayThread(mContext,
													mChapterInfo).start();
										}

									}
								}

							}

							@Override
							public void onResponse(String response) {

								if (mContext != null
										&& !((Activity) mContext).isFinishing()) {

									String version;

									if (response != null
											&& response.length() != 0) {

										version = response;

									} else {
										version = "1";
									}
									String versionPre = SharedPreferenceUtil
											.getIntance().getStringData(
													mContext, "version", "1");
									// a server version differing from the stored one triggers a download of the update package
									if (!version.equals(versionPre)) {

										// The dialog is not closed here; DownloadZipThread takes
										// it over, re-points its cancel listener and closes it
										// when the download or unzip ends.
										new DownloadZipThread(mContext,
												mChapterInfo, version,
												mWaitDialog, mTpye).start();

									} else {

										Util.closeDialog(mWaitDialog);

										if (mTpye == FULLTYPE) {

											new DisplayThread(mContext,
													mChapterInfo).start();
										}

									}
								}

							}

						});
			}

		}.execute();
	}
	
	@Override
	public void onCancel(DialogInterface dialog) {
		
		// Dismissing the dialog closes it and cancels the tagged request, so neither callback
		// opens the chapter afterwards.
		Util.closeDialog(mWaitDialog);
		
		OkHttpUtils.getInstance().cancelTag(mTAG);
	}
}
