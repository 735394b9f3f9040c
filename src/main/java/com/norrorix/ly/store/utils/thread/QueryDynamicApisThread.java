/*
 * Posts one request for the dynamic interface addresses and hands the filter either a filled
 * DynamicInfo or null. The login user id, platform and version go as form parameters. The reply is
 * read as JSON in which code 0 means refusal, with msg shown as a toast; otherwise JsonDataUtil
 * parses the data array into the DynamicInfo. start only sends the request, and the callbacks run
 * when the server answers.
 */
package com.norrorix.ly.store.utils.thread;

import android.content.Context;

import com.norrorix.ly.store.bean.DynamicInfo;
import com.norrorix.ly.store.dialog.WaitDialog;
import com.norrorix.ly.store.utils.Util;
import com.norrorix.ly.store.utils.json.JsonDataUtil;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;

import okhttp3.Call;

/**
 * 获取动态接口（上传图片、声音、音乐、作品和更新用户的地址），失败时回调 null
 */
public class QueryDynamicApisThread {

	public interface DynamicApisCustomFilter {
		void queryDynamicApis(DynamicInfo dynamicInfo);
	}

	private Context mContext;
	private DynamicApisCustomFilter mCustomFilter;
	private WaitDialog mWaitDialog;

	public QueryDynamicApisThread(Context context, DynamicApisCustomFilter customFilter, WaitDialog waitDialog) {
		this.mContext = context;
		this.mCustomFilter = customFilter;
		this.mWaitDialog = waitDialog;
	}

	public void start() {
		HashMap<String, String> mParams = new HashMap<String, String>();
		mParams.put("loginuserid", String.valueOf(Util.getLoginUserId(mContext)));
		mParams.put("platform", "Android - 1.1.2");
		mParams.put("version", "1");
		OkHttpUtils.post().url("http://api.example:8080/jmtravel/json/querydynamicapis").params(mParams).build().execute(new StringCallback() {
			@Override
			public void onError(Call call, Exception e) {
				Util.toastMessage(mContext, e.toString());
				// A network failure still calls the filter, with null, so the caller gets an
				// answer on the error path too.
				mCustomFilter.queryDynamicApis(null);
			}

			@Override
			public void onResponse(String response) {
				DynamicInfo mDynamicInfo = new DynamicInfo();
				try {
					JSONObject mJsonObject = new JSONObject(response);
					if (mJsonObject.getInt("code") == 0) {
						Util.toastMessage(mContext, mJsonObject.getString("msg"));
						mDynamicInfo = null;
					} else if (JsonDataUtil.getIntance().jsonDynamicApiData(mContext, mJsonObject.getJSONArray("data"), mDynamicInfo) < 0) {
						mDynamicInfo = null;
					}
				} catch (JSONException e) {
					Util.toastMessage(mContext, e.toString());
					mDynamicInfo = null;
				}
				// Reached after every branch above, so the filter gets exactly one call per
				// response.
				mCustomFilter.queryDynamicApis(mDynamicInfo);
			}
		});
	}
}
