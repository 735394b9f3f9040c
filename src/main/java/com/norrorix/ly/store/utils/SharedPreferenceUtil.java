/*
 * Reads and writes single typed values in one private preferences file, always opened through the
 * application context so a passed Activity is never retained. The singleton holds no state of its
 * own. Each getter returns the given default when the key is absent, and each insert call writes
 * one key.
 */
package com.norrorix.ly.store.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 偏好设置工具：应用的所有键值（登录用户、DIY 状态、版本号等）都存放在同一个 SharedPreferences 文件里。
 */
public class SharedPreferenceUtil {

	/** 偏好设置文件名 */
	private static final String mFileName = "store_preferences";

	private static SharedPreferenceUtil mIntance;

	private SharedPreferenceUtil() {
	}

	/**
	 * Synchronized so that two threads calling first at the same time still share one instance.
	 */
	public static synchronized SharedPreferenceUtil getIntance() {
		if (mIntance == null) {
			mIntance = new SharedPreferenceUtil();
		}
		return mIntance;
	}

	private SharedPreferences getPreferences(Context context) {
		return context.getApplicationContext().getSharedPreferences(mFileName, Context.MODE_PRIVATE);
	}

	public int getIntegerData(Context context, String key, int defValue) {
		return getPreferences(context).getInt(key, defValue);
	}

	public void insertIntegerData(Context context, String key, int value) {
		// apply updates the in-memory copy at once, so a following get sees the value, and writes
		// it to disk in the background.
		getPreferences(context).edit().putInt(key, value).apply();
	}

	public String getStringData(Context context, String key, String defValue) {
		return getPreferences(context).getString(key, defValue);
	}

	public void insertStringData(Context context, String key, String value) {
		getPreferences(context).edit().putString(key, value).apply();
	}

	public boolean getBooleanData(Context context, String key, boolean defValue) {
		return getPreferences(context).getBoolean(key, defValue);
	}

	public void insertBooleanData(Context context, String key, boolean value) {
		getPreferences(context).edit().putBoolean(key, value).apply();
	}

	public long getLongData(Context context, String key, long defValue) {
		return getPreferences(context).getLong(key, defValue);
	}

	public void insertLongData(Context context, String key, long value) {
		getPreferences(context).edit().putLong(key, value).apply();
	}
}
