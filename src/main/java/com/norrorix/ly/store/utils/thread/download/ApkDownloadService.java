/*
 * Started service that resumes the APK download each time it is started. It makes sure the
 * download directory exists, rebuilds an ApkInfo from the URL and size saved in shared
 * preferences, and starts a new ApkDownloader with it. Binding is not supported.
 */
package com.norrorix.ly.store.utils.thread.download;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

import com.norrorix.ly.store.bean.ApkInfo;
import com.norrorix.ly.store.utils.SharedPreferenceUtil;

import java.io.File;

public class ApkDownloadService extends Service{
	
	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
	
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		File file = new File("/mnt/sdcard/9man/mcomics/");
		if (!file.exists()) {
			// The directory is created ahead of time because ApkDownloader's RandomAccessFile can
			// create the file but not missing parent directories.
			file.mkdirs();
		}
		Context context = getApplicationContext();
		ApkInfo mApkInfo = new ApkInfo();
		// If these were never saved, the path is empty and the size is 0.
		mApkInfo.apkPath = SharedPreferenceUtil.getIntance().getStringData(context, "apkPath", "");
		mApkInfo.apkSize = SharedPreferenceUtil.getIntance().getLongData(context, "apkSize", 0L);
		new ApkDownloader(context, mApkInfo).download();
		return super.onStartCommand(intent, Service.START_REDELIVER_INTENT, startId);
	}
}
