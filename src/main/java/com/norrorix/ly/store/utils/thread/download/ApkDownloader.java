/*
 * Downloads one APK over HTTP into a fixed file on external storage, resuming from a byte offset
 * kept through ApkDao, and shows progress in a notification. The constructor posts the first
 * notification and seeds the stored record; download() reloads that record, registers a DLThread
 * with ApkDownloadManager and starts it. The worker writes chunks at the saved offset, saves
 * progress at most every 1.5 seconds and posts DOWNING, DOWND or PAUSE_DOWNING to the Handler. The
 * Handler then refreshes the notification, or unregisters the thread and stops ApkDownloadService,
 * and on completion also clears the record and opens the installer. mApkInfo is shared by the
 * worker and the Handler.
 */
package com.norrorix.ly.store.utils.thread.download;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.widget.RemoteViews;

import com.norrorix.ly.store.R;
import com.norrorix.ly.store.bean.ApkInfo;
import com.norrorix.ly.store.db.ApkDao;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.ProtocolException;
import java.net.URL;
import java.text.DecimalFormat;

public class ApkDownloader {
	private ApkInfo mApkInfo = new ApkInfo();
	private DecimalFormat df = new DecimalFormat("#.#");
	private Context context;	
	private static final int DOWNING = 0;
	private static final int DOWND = 1;
	private static final int PAUSE_DOWNING = 2;
	private static final int ID = 0;
	private static final String TAG = "APK_DOWNING";
	private Notification m_Notification;
	private NotificationManager m_NotificationManager;
	private ApkDownloadManager mDownloadManager;
    private String title;
    /**
     * When no record is stored or the target file is empty, the file is deleted and the passed-in
     * info is inserted, so the next download() starts from that info instead of from an old
     * offset.
     */
    public ApkDownloader(Context context,ApkInfo mApkInfo) {
    	m_NotificationManager= (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
    	mDownloadManager = ApkDownloadManager.getInstantce();
    	this.context = context;
    	this.mApkInfo = mApkInfo;
    	title = context.getResources().getString(R.string.app_name);
    	showDownloadNotification();
    	File file = new File("/mnt/sdcard/9man/9man_ly.apk");
    	if(!ApkDao.getInstan(context).isExistApkInfo() || file.length() == 0){
    		file.delete();
    		ApkDao.getInstan(context).insertApkInfo(mApkInfo);
    	}
    }
    
    /**
     * Percent is 100 * completeSize / apkSize in double arithmetic; for example, 2,500,000 of
     * 10,000,000 bytes shows "25" through the "#.#" format and sets the bar to 25.
     */
    void showDownloadNotification() {
		m_Notification = new Notification(R.drawable.ic_download, "下载开始", System.currentTimeMillis());
		m_Notification.defaults = Notification.DEFAULT_VIBRATE;
		m_Notification.contentIntent = PendingIntent.getActivity(context, 0,
	           	  new Intent(context, ApkDownloadService.class),
	              PendingIntent.FLAG_UPDATE_CURRENT);
		RemoteViews mRemoteView = new RemoteViews(context.getPackageName(),R.layout.layout_notification);
		float proValue = (float) (100D * mApkInfo.completeSize / mApkInfo.apkSize );
		m_Notification.contentView = mRemoteView;
		m_Notification.contentView.setTextViewText(R.id.titleTextView,title+"("+context.getResources().getString(R.string.jm_download_str)+")");
		m_Notification.contentView.setTextViewText(R.id.progressTextView,context.getResources().getString(R.string.jm_download_str)+df.format(proValue)+"%");
		m_Notification.contentView.setProgressBar(R.id.progress, 100, (int)proValue, false);
		m_NotificationManager.notify(TAG,ID,m_Notification);
    }
    
    
    /**
     * Setting defaults to 0 keeps the repeated progress updates from vibrating again, and the
     * RemoteViews is rebuilt on each call.
     */
    void showDowningdNotification(){
		float proValue = (float) (100D * mApkInfo.completeSize / mApkInfo.apkSize);
		m_Notification.contentView = new RemoteViews(context.getPackageName(),R.layout.layout_notification);
		m_Notification.defaults = 0;
		m_Notification.contentView.setTextViewText(R.id.progressTextView,context.getResources().getString(R.string.jm_download_str)+df.format(proValue)+"%");
		m_Notification.contentIntent = PendingIntent.getActivity(context, 0,
	           	  new Intent(context, ApkDownloadService.class),
	              PendingIntent.FLAG_UPDATE_CURRENT);
		m_Notification.contentView.setTextViewText(R.id.titleTextView,title+"("+context.getResources().getString(R.string.jm_download_str)+")");
	    m_Notification.contentView.setProgressBar(R.id.progress, 100, (int)proValue, false);
	    m_NotificationManager.notify(TAG,ID,m_Notification);
	}
	
	/**
	 * Replaces the custom-view notification with a builder notification whose tap opens the
	 * package installer for the downloaded file. loadApk() also opens the installer right away.
	 */
	void showDowndNotification(){
		Intent intent = new Intent();
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.setAction(android.content.Intent.ACTION_VIEW);
		intent.setDataAndType(Uri.fromFile(new File("/mnt/sdcard/9man/9man_ly.apk")), "application/vnd.android.package-archive");
		m_Notification.contentView = null;
		m_Notification.defaults = Notification.DEFAULT_VIBRATE;
		PendingIntent pend = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
	    m_Notification =new Notification.Builder(context)  
                 .setContentTitle(title+"("+context.getResources().getString(R.string.jm_download_success_str)+")")  
                 .setContentText("点击安装")
                 .setSmallIcon(R.drawable.ic_download)
                 .setContentIntent(pend)
                 .build(); 
	    m_NotificationManager.notify(TAG,ID,m_Notification);
	    loadApk();
	} 
    
    private void loadApk(){
  	  	Intent intent = new Intent();
  		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
  		intent.setAction(android.content.Intent.ACTION_VIEW);
  		intent.setDataAndType(Uri.fromFile(new File("/mnt/sdcard/9man/9man_ly.apk")), "application/vnd.android.package-archive");
  		context.startActivity(intent);
    } 
    
    /**
     * Created without a Looper argument, so it binds to the thread that builds this ApkDownloader,
     * which must have a Looper. Notification and service calls from the worker thread go through
     * it.
     */
    private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case DOWNING:
				showDowningdNotification();
				break;
			case DOWND:
				// Drops the registration keyed by the download URL, so a later download() can
				// register a new thread under the same key.
				if(mDownloadManager.isExist(mApkInfo.apkPath)){
					mDownloadManager.removeAndReturnThreadByKey(mApkInfo.apkPath);
				}
				context.stopService(new Intent(context, ApkDownloadService.class));//任务完成，终止服务
				ApkDao.getInstan(context).deleteApkInfo();//完成后直接删除表中的信息
				showDowndNotification();
				break;
			case PAUSE_DOWNING:
				if(mDownloadManager.isExist(mApkInfo.apkPath)){
					mDownloadManager.removeAndReturnThreadByKey(mApkInfo.apkPath);
				}
				context.stopService(new Intent(context, ApkDownloadService.class));//下载中断，终止服务，下次下载从已完成处继续
				break;
			}
		};
	};
	
	/**
	 * Reloading the record picks up the last saved completeSize, so a restarted download continues
	 * from that offset.
	 */
	public void download() {
		mApkInfo = ApkDao.getInstan(context).getApkInfo();
		DLThread thread = new DLThread();
		mDownloadManager.addThread(mApkInfo.apkPath, thread, this);
		thread.start();
	}
    
	public class DLThread extends Thread {
		@Override
		public void run() {

			System.out.println("ApkDownloader.DLThread.run() startdownload");
			HttpURLConnection conn = null;
			RandomAccessFile raf = null;
			InputStream is = null;

			try {
				URL url = new URL(mApkInfo.apkPath);
				System.out
						.println("ApkDownloader.DLThread.run()"
								+ mApkInfo.apkPath);
				conn = (HttpURLConnection) url.openConnection();
				conn.setConnectTimeout(30000);
				conn.setRequestMethod("GET");
				// Asks the server for the remaining bytes only; with completeSize 4096 and apkSize
				// 10000 the header is "bytes=4096-10000".
				String range = "bytes=" + mApkInfo.completeSize + "-" + mApkInfo.apkSize;
				conn.setRequestProperty("Range", range);
				// "rwd" mode writes file content synchronously, and the seek places new bytes
				// right after the part already saved.
				raf = new RandomAccessFile("/mnt/sdcard/9man/9man_ly.apk", "rwd");
				raf.seek(mApkInfo.completeSize);
				is = conn.getInputStream();
				byte[] buff = new byte[4096];
				int length = -1;
				long time = System.currentTimeMillis();
				while ((length = is.read(buff)) != -1) {
					raf.write(buff, 0, length);
					mApkInfo.completeSize = mApkInfo.completeSize + length;
					// 每1.5秒或下载完成时才更新进度
					if ((System.currentTimeMillis() - time <1500) && (mApkInfo.completeSize != mApkInfo.apkSize)) {
						continue;
					}
					time = System.currentTimeMillis();
					// The multiply is done in long before the cast, so large sizes such as
					// 3,000,000 * 100 do not overflow int.
					int progress = (int) (mApkInfo.completeSize * 100L / mApkInfo.apkSize);
					ApkDao.getInstan(context).updateProValue(mApkInfo.completeSize, progress);
					handler.sendEmptyMessage(DOWNING);
				}
				// DOWND is sent only when the byte count matches apkSize exactly. If the stream
				// ends early, no message is sent and the saved offset stays for a resume.
				if(mApkInfo.completeSize == mApkInfo.apkSize){
					handler.sendEmptyMessage(DOWND);
				}
			} catch (MalformedURLException e) {
			    handler.sendEmptyMessage(PAUSE_DOWNING);
			} catch (ProtocolException e) {
               handler.sendEmptyMessage(PAUSE_DOWNING);
			} catch (FileNotFoundException e) {
			} catch (IOException e) {
			    handler.sendEmptyMessage(PAUSE_DOWNING);
			} finally {
				// Streams and the connection are closed here on both the success path and the
				// error path. IOExceptions thrown while closing are ignored.
				try{
					if(is!=null)
						is.close();
					if(raf!=null)
						raf.close();
					if(conn!=null)
						conn.disconnect();
				}catch(IOException e){
				}
			}
		}
	}
}
