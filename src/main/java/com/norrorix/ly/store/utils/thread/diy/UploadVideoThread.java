/*
 * Uploads one video file as a multipart POST to the URL in mDynamicInfo.mUploadImage and reports
 * success through the filter's imageUploadSuccess. start sends the file at mMd5Path under the name
 * mFileName, along with the user id and fixed platform and version fields, using 60-second
 * timeouts. A reply code of 0 closes the dialog and shows the server's msg. When only one video is
 * being uploaded, the library's progress fraction is shown as a percentage on the UploadDialog.
 * Cancelling the dialog both closes it and cancels the tagged request.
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

import java.io.File;
import java.util.HashMap;

import okhttp3.Call;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 上传视频线程
 * 
 */

public class UploadVideoThread implements DialogInterface.OnCancelListener
{
	/**
	 * Tag built from a class name and construction time, used by onCancel to cancel this request.
	 */
	private final String mTAG = UploadImageThread.class.getSimpleName() + System.currentTimeMillis();
	private Context mContext;
	private DiyCustomFilter mCustomFilter; // 回调接口
	private VideoInfo mVideoInfo; // 单个视频信息
	private DynamicInfo mDynamicInfo; // 动态信息
	private UploadDialog mUploadDialog; // 上传等待框
	private int mLoginUid;
	/**
	 * Compared with 1 in inProgress to decide whether progress is shown.
	 */
	private int mVideoCount; // 视频数
	/**
	 * 1000 * 60 = 60000 ms for each timeout.
	 */
	private final int mMaxConnectTime = 1000 * 60; // 默认超时时间

	/**
	 * 构造函数
	 * 
	 * @param context
	 * @param loginUid
	 * @param dynamicInfo
	 */
	public UploadVideoThread(Context context, DiyCustomFilter filter, DynamicInfo dynamicInfo, VideoInfo videoInfo, int loginUid, int videoCount, UploadDialog dialog)
	{
		mContext = context;
		mCustomFilter = filter;
		mDynamicInfo = dynamicInfo;
		mVideoInfo = videoInfo;
		mLoginUid = loginUid;
		mVideoCount = videoCount;
		mUploadDialog = dialog;
	}

	/**
	 * 开始请求数据
	 * 
	 */
	public void start()
	{
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("videofilename", mVideoInfo.mFileName);
		params.put("loginuserid", String.valueOf(mLoginUid));
		params.put("platform", "Android - 1.1.2");
		params.put("version", "1");
		OkHttpUtils.post()
				.url(mDynamicInfo.mUploadImage)
				.addFile("videofile", mVideoInfo.mFileName, new File(mVideoInfo.mMd5Path))
				.params(params)
				.tag(mTAG)
				.build()
				.connTimeOut(mMaxConnectTime)
				.readTimeOut(mMaxConnectTime)
				.writeTimeOut(mMaxConnectTime)
				.execute(new StringCallback() {

					@Override
					public void onError(Call call, Exception e)
					{
						// Unlike onResponse, this also requires a dialog; with a null dialog the
						// error is not shown.
						if (mContext != null && !((Activity) mContext).isFinishing() && mUploadDialog != null)
						{
							Util.closeDialog(mUploadDialog);
							Util.toastMessage(mContext, e.toString());
						}
					}

					@Override
					public void onResponse(String result)
					{
						if (mContext != null && !((Activity) mContext).isFinishing())
						{
							try
							{
								JSONObject dataJson = new JSONObject(result);
								// A code of 0 carries an error msg; any other code is reported as
								// success.
								if (dataJson.getInt("code") == 0)
								{
									Util.closeDialog(mUploadDialog);
									Util.toastMessage(mContext, dataJson.getString("msg"));
								}
								else
								{
									mCustomFilter.imageUploadSuccess();
								}
							}
							catch (JSONException e)
							{
								// A reply that is not JSON, or that lacks code or msg, ends up
								// here.
								Util.closeDialog(mUploadDialog);
								Util.toastMessage(mContext, e.toString());

							}
						}
					}

					@Override
					public void inProgress(float progress)
					{
						// With several videos, this single request's fraction would not match the
						// overall progress, so the bar is left alone.
						if (mVideoCount == 1)
						{
							// The fraction is scaled and truncated: (int) (100 * 0.375) is 37.
							mUploadDialog.setProgress((int) (100 * progress));
						}
					}
				});
	}

	/**
	 * Closes the dialog, then cancels the request by tag, so no later callback runs for it.
	 */
	@Override
	public void onCancel(DialogInterface dialogInterface)
	{
		Util.closeDialog(mUploadDialog);
		OkHttpUtils.getInstance().cancelTag(mTAG);
	}
}
