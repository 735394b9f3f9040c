/*
 * Checks with the server whether a video file is already present before a DIY upload proceeds.
 * Unlike the other check classes, the constructor registers this object as the upload dialog's
 * cancel listener, so dismissing the dialog closes it and cancels the tagged request. start posts
 * the video file name, the login user id and fixed platform and version values to the video-check
 * URL from DynamicInfo. A code of 0 closes the dialog and shows the msg. Any other code hands the
 * first data entry's exist flag and the VideoInfo to DiyCustomFilter.checkVideoExist. Errors close
 * the dialog through Util.closeDialog and show the exception text.
 */
package com.norrorix.ly.store.utils.thread.diy;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;

import com.norrorix.ly.store.bean.DynamicInfo;
import com.norrorix.ly.store.bean.VideoInfo;
import com.norrorix.ly.store.dialog.diy.UploadDialog;
import com.norrorix.ly.store.utils.Util;
import com.norrorix.ly.store.utils.customfilter.DiyCustomFilter;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.util.HashMap;

import okhttp3.Call;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CheckVideoThread implements DialogInterface.OnCancelListener {

	/**
	 * The creation timestamp makes this tag unique, so onCancel aborts only this instance's check.
	 */
	private final String mTAG = CheckVideoThread.class.getSimpleName()+System.currentTimeMillis();

	private Context mContext;

	private DiyCustomFilter mCustomFilter;

	private UploadDialog mUploadDialog;

	private DynamicInfo mDynamicInfo;

	private VideoInfo mVideoInfo;

	private int mLoginUid;

	public CheckVideoThread(Context context, DiyCustomFilter customFilter,
			DynamicInfo dynamicInfo, VideoInfo videoInfo, int loginUid,
			UploadDialog dialog) {

		this.mContext = context;

		this.mCustomFilter = customFilter;

		this.mDynamicInfo = dynamicInfo;

		this.mVideoInfo = videoInfo;

		this.mLoginUid = loginUid;

		this.mUploadDialog = dialog;

		// Registering in the constructor means dismissing the dialog at any point after
		// construction runs onCancel, even before start is called.
		this.mUploadDialog.setOnCancelListener(this);
	}

	public void start() {

		HashMap<String, String> paramsMap = new HashMap<String, String>();
		// The file name travels under a video-specific key; only the name is sent.
		paramsMap.put("videofilename", mVideoInfo.mFileName);
		paramsMap.put("loginuserid", String.valueOf(mLoginUid));
		paramsMap.put("platform", "Android - 1.1.2");
		paramsMap.put("version", "1");

		OkHttpUtils.post().url(mDynamicInfo.mCheckVideo).params(paramsMap)
				.tag(mTAG).build().execute(new StringCallback() {

					@Override
					public void onError(Call call, Exception e) {

						if (mContext != null
								&& !((Activity) mContext).isFinishing()) {

							// The error path also requires a dialog to be present before closing
							// it and toasting.
							if (mUploadDialog != null) {

								Util.closeDialog(mUploadDialog);

								Util.toastMessage(mContext, e.toString());

							}

						}

					}

					@Override
					public void onResponse(String response) {

						if (mContext != null
								&& !((Activity) mContext).isFinishing()) {

							try {

								JSONObject jsonObject = new JSONObject(response);

								// A code of 0 closes the dialog and ends the flow; a missing code
								// key throws and is handled by the catch.
								if (jsonObject.getInt("code") == 0) {

									Util.closeDialog(mUploadDialog);

									Util.toastMessage(mContext,
											jsonObject.getString("msg"));

								} else {

									JSONArray jsonArray = jsonObject
											.getJSONArray("data");

									// Only index 0 is used; an empty array throws JSONException,
									// so the catch closes the dialog.
									JSONObject checkVideoObject = jsonArray
											.getJSONObject(0);

									mCustomFilter.checkVideoExist(
											checkVideoObject.getInt("exist"),
											mVideoInfo);

								}

							} catch (JSONException e) {

								Util.closeDialog(mUploadDialog);

								Util.toastMessage(mContext, e.toString());
							}

						}

					}

				});

	}

	@Override
	public void onCancel(DialogInterface dialog) {

		// Closes the dialog and cancels the request carrying this instance's tag, so a late reply
		// does not reach DiyCustomFilter.
		Util.closeDialog(mUploadDialog);

		OkHttpUtils.getInstance().cancelTag(mTAG);
	}

}
