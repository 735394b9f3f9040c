/*
 * Asks the server for the latest package version and compares its versioncode with this app's own
 * versionCode from PackageManager. Only a strictly higher server value calls apkUpdate, passing
 * the first data entry's url, message, size and version name. Every failure, whether network, JSON
 * or package lookup, ends silently with no callback.
 */
package com.norrorix.ly.store.utils.thread.user;

import android.content.Context;
import android.content.pm.PackageManager;

import com.norrorix.ly.store.utils.Util;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;

import okhttp3.Call;

/**
 * 检查新版本：服务器上的最新版本比本应用新时回调 apkUpdate
 */
public class ApkUpdateThread {

	public interface ApkCustomFilter {
		void apkUpdate(String apkUrl, String apkMsg, long apkSize, String versionName);
	}

	private Context mContext;
	private ApkCustomFilter mCustomFilter;

	public ApkUpdateThread(Context context, ApkCustomFilter customFilter) {
		this.mContext = context;
		this.mCustomFilter = customFilter;
	}

	public void start() {
		HashMap<String, String> mParams = new HashMap<String, String>();
		mParams.put("loginuserid", String.valueOf(Util.getLoginUserId(mContext)));
		mParams.put("platform", "Android - 1.1.2");
		mParams.put("version", "1");
		OkHttpUtils.post().url("http://api.example:8080/jmtravel/json/queryapkversion").params(mParams).build().execute(new StringCallback() {
			@Override
			public void onError(Call call, Exception e) {
				// 检查更新失败时不打扰用户
			}

			@Override
			public void onResponse(String response) {
				try {
					JSONObject mJsonObject = new JSONObject(response);
					// data is read before code is checked, so a reply without a data array ends in
					// the catch below even when code is 0.
					JSONArray mData = mJsonObject.getJSONArray("data");
					if (mJsonObject.getInt("code") == 0 || mData.length() == 0) {
						return;
					}
					JSONObject mApk = mData.getJSONObject(0);
					int mOwnVersion = mContext.getPackageManager().getPackageInfo(mContext.getPackageName(), 0).versionCode;
					// A server value of 12 against this app's 11 calls apkUpdate; 11 against 11
					// does not.
					if (mApk.getInt("versioncode") > mOwnVersion) {
						mCustomFilter.apkUpdate(mApk.getString("apkurl"), mApk.getString("apkmsg"), mApk.getLong("apksize"),
								mApk.getString("versionname"));
					}
				} catch (JSONException | PackageManager.NameNotFoundException e) {
					// 数据不完整时同样不提示
				}
			}
		});
	}
}
