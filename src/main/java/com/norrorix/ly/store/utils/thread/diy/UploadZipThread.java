/*
 * Sends a chapter's zip archive and its metadata to a server as a multipart POST, then reports the
 * result. The constructor stores the chapter, the upload URLs and the user id, and reads the
 * "whichinto" preference, which picks between the update URL and the upload URL. start() builds
 * the form and sends it asynchronously. On a success code the callback writes the server's work
 * id, cover image and share URL back into the same ChapterInfo and passes it to the filter's
 * zipUploadSuccess. On an error or a parse failure it closes the dialog and shows the message in a
 * toast.
 */
package com.norrorix.ly.store.utils.thread.diy;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;

import com.norrorix.ly.store.R;
import com.norrorix.ly.store.bean.ChapterInfo;
import com.norrorix.ly.store.bean.DynamicInfo;
import com.norrorix.ly.store.dialog.diy.UploadDialog;
import com.norrorix.ly.store.utils.SharedPreferenceUtil;
import com.norrorix.ly.store.utils.Util;
import com.norrorix.ly.store.utils.customfilter.DiyCustomFilter;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.io.File;
import java.util.HashMap;

import okhttp3.Call;
import okhttp3.Request;

import org.json.JSONException;
import org.json.JSONObject;

public class UploadZipThread implements DialogInterface.OnCancelListener {
	/**
	 * Tag attached to the request; the millisecond suffix makes it differ between instances.
	 */
	private final String mTAG = UploadMusicThread.class.getSimpleName()+System.currentTimeMillis();
	private Context mContext;
	private DiyCustomFilter mCustomFilter;
	private UploadDialog mUploadDialog;
	private DynamicInfo mDynamicInfo;
	private ChapterInfo mChapterInfo;
	private int mLoginUid,mWhichInto;
	/**
	 * Sixty seconds in milliseconds, used alike for the connect, read and write timeouts.
	 */
	private final int mMaxConnectTime = 60*1000;

	public UploadZipThread(Context context, DiyCustomFilter customFilter,
			UploadDialog uploadDialog, DynamicInfo dynamicInfo,ChapterInfo chapterInfo,int loginUid){
		this.mWhichInto = 3;
		this.mContext = context;
		this.mCustomFilter = customFilter;
		this.mUploadDialog = uploadDialog;
		this.mDynamicInfo = dynamicInfo;
		this.mChapterInfo = chapterInfo;
		this.mLoginUid = loginUid;
		// The stored preference replaces the value set above; it also falls back to 3 when the key
		// is absent.
		this.mWhichInto = SharedPreferenceUtil.getIntance().getIntegerData(mContext, "whichinto", 3);
	}
	
	/**
	 * Precondition: mChapterInfo.mMusicInfo must be non-null, since its song and singer names are
	 * read while the form is built.
	 */
	public void start(){
		//发布参数
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("title", mChapterInfo.mTitle);
		params.put("workid", String.valueOf(mChapterInfo.mChapterId));
		params.put("content", mChapterInfo.mContent);
		params.put("songname", mChapterInfo.mMusicInfo.mSongName);
		params.put("singername", mChapterInfo.mMusicInfo.mSingerName);
		params.put("hvflag", String.valueOf(mChapterInfo.mHvFlag));
		params.put("coverimg", mChapterInfo.mCoverFileName);
		params.put("address", String.valueOf(mChapterInfo.mAddress));
		params.put("ispublic",String.valueOf(mChapterInfo.mIsPublic));
		params.put("type", String.valueOf(mChapterInfo.mType));
		params.put("loginuserid", String.valueOf(mLoginUid));
		params.put("platform", "Android - 1.1.2");
		params.put("version", "1");
		
		// For example, a stored value of 2 sends to mUpdateZip; any other value, such as the
		// default 3, sends to mUploadZip.
		String zipUrl = mWhichInto == 2 ? mDynamicInfo.mUpdateZip : mDynamicInfo.mUploadZip;//更新作品和上传作品通道不一样
		
		// The file at mMd5Path goes under field "zipfile" with the fixed name "diy0.zip". execute
		// returns at once, and the callbacks below run when the request ends.
		OkHttpUtils.post().url(zipUrl).addFile("zipfile", "diy0.zip", new File(mChapterInfo.mMd5Path)).params(params).tag(mTAG).build().
		connTimeOut(mMaxConnectTime).readTimeOut(mMaxConnectTime).writeTimeOut(mMaxConnectTime).execute(new StringCallback() {
			@Override
			public void onBefore(Request request) {
			}

			@Override
			public void inProgress(float progress) {

			}

			@Override
			public void onError(Call call, Exception e) {
				// The cast requires the context to be an Activity. Skipping a finishing Activity
				// keeps the dialog and toast away from a closing screen.
				if(mContext!=null&&!((Activity) mContext).isFinishing()){
					mUploadDialog.closeDialog();
					Util.toastMessage(mContext, e.toString());
				}
			}

			@Override
			public void onResponse(String response) {
				if(mContext!=null&&!((Activity) mContext).isFinishing()){
						JSONObject jsonObject;
						try {
							jsonObject = new JSONObject(response);
							// A code of 0 means failure and any other code means success. On
							// success the dialog is not closed here.
							if(jsonObject.getInt("code")==0){//上传失败
								mUploadDialog.closeDialog();
								Util.toastMessage(mContext, jsonObject.getString("msg"));
						    }else{
						    	Util.toastMessage(mContext, mContext.getResources().getString(R.string.jm_upload_success_str));
						    	// Each success response needs a "data" array whose first object
						    	// holds workid, coverimgprefix, coverimg and shareprefix. A
						    	// missing key throws JSONException, which is caught below after
						    	// the success toast has already shown.
						    	JSONObject jsonobj = jsonObject.getJSONArray("data").getJSONObject(0);
						    	mChapterInfo.mChapterId = jsonobj.getInt("workid");
						    	mChapterInfo.mCoverImage = jsonobj.getString("coverimgprefix")+jsonobj.getString("coverimg");
						    	// Example: with prefix P, workid 42 and logged-in user 7, this
						    	// gives P + "workid=42&userid=7". The user id comes from
						    	// Util.getLoginUserId, not from mLoginUid.
						    	mChapterInfo.mShareUrl  = jsonobj.getString("shareprefix")+"workid="+mChapterInfo.mChapterId+"&"+"userid="+Util.getLoginUserId(mContext);
						    	mCustomFilter.zipUploadSuccess(mChapterInfo);
							}
						} catch (JSONException e) {
							mUploadDialog.closeDialog();
							Util.toastMessage(mContext, e.toString());
						}
					}
				}
		 });
	}
	
	/**
	 * Cancelling the dialog does nothing here, so a request already sent keeps running.
	 */
	@Override
	public void onCancel(DialogInterface dialog) {
	}
}
