/*
 * Posts a work id and the login user's id to toggle that user's support for the work, then passes
 * the new supportstatus from the reply's first data entry to the filter. A WaitDialog is created
 * in onBefore and closed on both the error path and the response path. The context is treated as
 * an Activity: if it is finishing, there is no toast and no callback.
 */
package com.norrorix.ly.store.utils.thread.user;

import android.app.Activity;
import android.content.Context;

import com.norrorix.ly.store.dialog.WaitDialog;
import com.norrorix.ly.store.utils.Util;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;

import okhttp3.Call;
import okhttp3.Request;

/**
 * 点赞 / 取消点赞：服务器切换登录用户对作品的点赞，回调新的状态（1 已点赞，0 未点赞）
 */
public class ApplySupportThread {

	public interface SupportCustomFilter {
		void applySupportSuccess(int supportstatus);
	}

	private Context mContext;
	private SupportCustomFilter mCustomFilter;
	/**
	 * Sent as the workid form parameter and fixed at construction, so one instance toggles one
	 * work.
	 */
	private int mWorkId;
	private WaitDialog mWaitDialog;

	public ApplySupportThread(Context context, SupportCustomFilter customFilter, int workId) {
		this.mContext = context;
		this.mCustomFilter = customFilter;
		this.mWorkId = workId;
	}

	public void start() {
		HashMap<String, String> mParams = new HashMap<String, String>();
		mParams.put("workid", String.valueOf(mWorkId));
		mParams.put("loginuserid", String.valueOf(Util.getLoginUserId(mContext)));
		mParams.put("platform", "Android - 1.1.2");
		mParams.put("version", "1");
		OkHttpUtils.post().url("http://api.example:8080/jmtravel/json/applysupport").params(mParams).build().execute(new StringCallback() {
			@Override
			public void onBefore(Request request) {
				mWaitDialog = new WaitDialog(mContext);
				mWaitDialog.setCancelable(false);
			}

			@Override
			public void onError(Call call, Exception e) {
				Util.closeDialog(mWaitDialog);
				Util.toastMessage(mContext, e.toString());
			}

			@Override
			public void onResponse(String response) {
				Util.closeDialog(mWaitDialog);
				// The cast requires the context to be an Activity; any other context throws
				// ClassCastException here.
				if (((Activity) mContext).isFinishing()) {
					return;
				}
				try {
					JSONObject mJsonObject = new JSONObject(response);
					if (mJsonObject.getInt("code") == 0) {
						Util.toastMessage(mContext, mJsonObject.getString("msg"));
					} else {
						// A missing data array or supportstatus field lands in the catch and shows
						// the exception text.
						mCustomFilter.applySupportSuccess(mJsonObject.getJSONArray("data").getJSONObject(0).getInt("supportstatus"));
					}
				} catch (JSONException e) {
					Util.toastMessage(mContext, e.toString());
				}
			}
		});
	}
}
