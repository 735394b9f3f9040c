/*
 * Uploads one music file as a multipart POST to the music upload URL in DynamicInfo and reports
 * the result through a DiyCustomFilter. Besides the file at mMd5Path, sent under the name
 * mFileName, start sends the song and singer names, the user id and fixed platform and version
 * fields, using 60-second timeouts. A reply code of 0 closes the shared UploadDialog and shows the
 * server's msg. Any other code calls musicUploadSuccess with the dialog still open. When
 * registered as the dialog's cancel listener, the object cancels its request by tag.
 */
package com.norrorix.ly.store.utils.thread.diy;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;

import com.norrorix.ly.store.bean.DynamicInfo;
import com.norrorix.ly.store.bean.MusicInfo;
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
 * 上传音乐线程
 * 
 */

public class UploadMusicThread implements DialogInterface.OnCancelListener
{
	/**
	 * Class name plus construction time, so each instance cancels only its own request.
	 */
	private final String mTAG = UploadMusicThread.class.getSimpleName() + System.currentTimeMillis();
	private Context mContext;
	private DiyCustomFilter mCustomFilter; // 回调接口
	private MusicInfo mMusicInfo; // 单个音乐信息
	private DynamicInfo mDynamicInfo; // 动态信息
	private UploadDialog mUploadDialog; // 上传等待框
	private int mLoginUid;
	/**
	 * 1000 * 60 = 60000 ms, applied to connect, read and write.
	 */
	private final int mMaxConnectTime = 1000 * 60; // 默认超时时间

	/**
	 * 构造函数
	 * 
	 * @param context
	 * @param loginUid
	 * @param dynamicInfo
	 */
	public UploadMusicThread(Context context, DiyCustomFilter filter, UploadDialog uploadDialog, DynamicInfo dynamicInfo, MusicInfo musicInfo, int loginUid)
	{
		mContext = context;
		mCustomFilter = filter;
		mUploadDialog = uploadDialog;
		mDynamicInfo = dynamicInfo;
		mMusicInfo = musicInfo;
		mLoginUid = loginUid;
	}

	/**
	 * 开始请求数据
	 * 
	 */
	public void start()
	{
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("songname", mMusicInfo.mSongName);
		params.put("singername", mMusicInfo.mSingerName);
		params.put("musicfilename", mMusicInfo.mFileName);
		params.put("loginuserid", String.valueOf(mLoginUid));
		params.put("platform", "Android - 1.1.2");
		params.put("version", "1");
		OkHttpUtils.post()
				.url(mDynamicInfo.mUploadMusic)
				.addFile("musicfile", mMusicInfo.mFileName, new File(mMusicInfo.mMd5Path))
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
						// The cast needs mContext to be an Activity; while it is finishing, the
						// error is dropped and the dialog stays as it is.
						if (mContext != null && !((Activity) mContext).isFinishing())
						{
							mUploadDialog.closeDialog();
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
								// Only a nonzero code reaches musicUploadSuccess; code 0 carries
								// an error msg to show.
								if (dataJson.getInt("code") == 0)
								{
									mUploadDialog.closeDialog();
									Util.toastMessage(mContext, dataJson.getString("msg"));
								}
								else
								{
									mCustomFilter.musicUploadSuccess();
								}
							}
							catch (JSONException e)
							{
								// Covers a reply that is not JSON or that lacks code or msg.
								mUploadDialog.closeDialog();
								Util.toastMessage(mContext, e.toString());

							}
						}
					}

					// Upload progress is ignored, so the dialog shows no percentage for music.
					@Override
					public void inProgress(float progress)
					{
					}
				});
	}

	/**
	 * Stops the tagged request without touching the dialog.
	 */
	@Override
	public void onCancel(DialogInterface dialogInterface)
	{
		OkHttpUtils.getInstance().cancelTag(mTAG);
	}
}
