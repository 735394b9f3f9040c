/*
 * Posts the given tag with the login user's id to the wealth endpoint and calls addWealthSuccess
 * only when the JSON reply's code is not 0. A code of 0 shows the server's msg as a toast. Network
 * and parse failures show the exception text and never reach the filter.
 */
package com.norrorix.ly.store.utils.thread.user;

import android.content.Context;

import com.norrorix.ly.store.utils.Util;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;

import okhttp3.Call;

/**
 * 微信分享奖励：服务器为登录用户增加财富值
 */
public class AddWealthThread {

	public interface AddWealthCustomFilter {
		void addWealthSuccess();
	}

	private Context mContext;
	private AddWealthCustomFilter mCustomFilter;
	private String mTag;

	public AddWealthThread(Context context, AddWealthCustomFilter customFilter, String tag) {
		this.mContext = context;
		this.mCustomFilter = customFilter;
		this.mTag = tag;
	}

	public void start() {
		HashMap<String, String> mParams = new HashMap<String, String>();
		mParams.put("tag", mTag);
		mParams.put("loginuserid", String.valueOf(Util.getLoginUserId(mContext)));
		mParams.put("platform", "Android - 1.1.2");
		mParams.put("version", "1");
		OkHttpUtils.post().url("http://api.example:8080/jmtravel/json/addwealth").params(mParams).build().execute(new StringCallback() {
			@Override
			public void onError(Call call, Exception e) {
				// Unlike QueryDynamicApisThread, the filter is not called here, so a caller
				// waiting for the result hears nothing.
				Util.toastMessage(mContext, e.toString());
			}

			@Override
			public void onResponse(String response) {
				try {
					JSONObject mJsonObject = new JSONObject(response);
					if (mJsonObject.getInt("code") == 0) {
						Util.toastMessage(mContext, mJsonObject.getString("msg"));
					} else {
						// Any non-zero code counts as success; the reply's data is not read.
						mCustomFilter.addWealthSuccess();
					}
				} catch (JSONException e) {
					Util.toastMessage(mContext, e.toString());
				}
			}
		});
	}
}
