/*
 * Vibrates the device for the given number of milliseconds through the system vibrator service,
 * and does nothing when the device has none.
 */
package com.norrorix.ly.store.adapter.helper;

import android.content.Context;
import android.os.Vibrator;

/**
 * 震动提示（拖动排序开始时）。
 */
public class VibratorUtil {

	/** 震动 milliseconds 毫秒 */
	public static void Vibrate(Context context, long milliseconds) {
		Vibrator vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
		if (vibrator != null) {
			vibrator.vibrate(milliseconds);
		}
	}
}
