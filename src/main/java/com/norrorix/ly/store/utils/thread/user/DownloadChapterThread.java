/*
 * Downloads one chapter's video to local storage on a background thread, resuming from the byte
 * count already stored in its Mp4Info, and reports progress through a status-bar notification and
 * the matching download fragment. download() registers a DLThread with the DownloadManager under
 * the download URL and then starts it. The thread writes to the file and posts messages to
 * mHandler, which does all notification and fragment work. Mp4Info is shared state: the worker
 * updates its sizes and progress, and the handler reads them for display, cleanup and the error
 * status.
 */
package com.norrorix.ly.store.utils.thread.user;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.widget.RemoteViews;

import com.norrorix.ly.store.R;
import com.norrorix.ly.store.a.user.UserDownloadActivity;
import com.norrorix.ly.store.bean.ChapterInfo;
import com.norrorix.ly.store.bean.Mp4Info;
import com.norrorix.ly.store.db.Mp4Dao;
import com.norrorix.ly.store.fragment.user.UserDownloadFragment;
import com.norrorix.ly.store.utils.file.FileUtil;
import com.norrorix.ly.store.utils.user.DownloadManager;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.ProtocolException;
import java.net.URL;
import java.text.DecimalFormat;

/**
 * 下载章节
 *
 */
public class DownloadChapterThread {

    /**
     * Message codes handled by mHandler: 1 is a progress update and 3 is a failure, while 2 below
     * reports the end of the loop with the pause flag in arg1.
     */
    public static final int mDowning_Hanlder = 1, mError_Handler = 3;
    private final int mPauseOrDownd_Handler = 2;
    /**
     * Keeps at most one decimal and drops a trailing zero, so 25.0 shows as "25" and 33.333 as
     * "33.3".
     */
    private DecimalFormat df = new DecimalFormat("#.#");
    private Context mContext;
    private Mp4Info mMp4Info;
    private DownloadManager mDownloadManager;
    private NotificationManager mNotificationManager;
    private Notification.Builder mBuilder;
    private ChapterInfo mChapterInfo;
    private UserDownloadFragment mDownloadFragment;

    @SuppressLint("NewApi")
    public DownloadChapterThread(Context context, ChapterInfo chapterInfo) {
        this.mContext = context;
        this.mChapterInfo = chapterInfo;
        this.mMp4Info = chapterInfo.mMp4Info;
        // Progress goes to the first fragment when mFromType is 0, and to the second for any other
        // value.
        this.mDownloadFragment = mMp4Info.mFromType == 0 ? UserDownloadActivity.getIntance().mFirstFragment : UserDownloadActivity.getIntance().mSecondFragment;
        this.mDownloadManager = DownloadManager.getInstantce();
        this.mNotificationManager = (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);
        // Makes sure the download folder exists before a RandomAccessFile is opened there; the
        // media title below is taken by stripping this same prefix from mFilePath.
        FileUtil.getIntance().createDirs("/mnt/sdcard/9manDownload/");
    }

    public void download() {
        DLThread dlThread = new DLThread();
        // Registered before start, so the handler's isExist and removeThreadByKey checks can find
        // this entry by the same URL key when the thread ends or fails.
        mDownloadManager.addThread(mMp4Info.mDownloadUrl, dlThread, this);
        dlThread.start();
    }

    /**
     * Built with the no-argument constructor, so it handles messages on the Looper of the thread
     * that constructs this object; the DLThread only sends messages to it.
     */
    private Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case mDowning_Hanlder:
                    showDowningNotification();
                    if (mDownloadFragment != null)
                        mDownloadFragment.changeProgress(mMp4Info);
                    break;
                case mPauseOrDownd_Handler:
                    // 0 means the stream ran to its end and 1 means a pause was requested; any
                    // other value leaves the notification as it was.
                    int flag = msg.arg1;
                    // Whether the download finished or paused, the URL's entry is dropped from the
                    // manager.
                    if (mDownloadManager != null && mDownloadManager.isExist(mMp4Info.mDownloadUrl)) {
                        mDownloadManager.removeThreadByKey(mMp4Info.mDownloadUrl);
                    }
                    if (flag == 0) {
                        ContentValues values = new ContentValues();
                        // The media title is the file name left after stripping the folder prefix,
                        // e.g. "/mnt/sdcard/9manDownload/a.mp4" gives "a.mp4".
                        values.put(MediaStore.Audio.Media.TITLE, mMp4Info.mFilePath.replace("/mnt/sdcard/9manDownload/", ""));
                        values.put(MediaStore.Audio.Media.DATE_ADDED, System.currentTimeMillis());
                        values.put(MediaStore.Audio.Media.DATA, mMp4Info.mFilePath);
                        try {
                            mContext.getContentResolver().insert(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, values);
                        } catch (IllegalArgumentException e) {
                            // 新系统的媒体库不许写 _data（文件路径），视频仍在下载目录里
                        }
                        showPauseDowndNotification(flag);
                    } else if (flag == 1) {
                        // A pause removes the progress notification, which uses the chapter id as
                        // its notification id.
                        mNotificationManager.cancel(mChapterInfo.mChapterId);
                    }
                    break;
                case mError_Handler:
                    if (mDownloadManager != null && mDownloadManager.isExist(mMp4Info.mDownloadUrl)) {
                        mDownloadManager.removeThreadByKey(mMp4Info.mDownloadUrl);
                    }
                    if (mDownloadFragment != null) {
                        // Status 3 marks the failure for the fragment, and it is only set when a
                        // fragment is attached.
                        mMp4Info.mDownloadStatus = 3;
                        mDownloadFragment.changeProgress(mMp4Info);
                    }
                    break;
            }
        }
    };

    @SuppressLint("NewApi")
    private void showDowningNotification() {
        // Percent as a float for the text, e.g. 2,621,440 of 10,485,760 bytes gives 25.0, shown as
        // "25%"; the progress bar gets the truncated int.
        float proValue = (float) (mMp4Info.mCompleteSize * 100.0 / mMp4Info.mFileSize);
        // The builder is created once and reused, so the ticker, icon and time stay from the first
        // update; only the custom content view is rebuilt each time.
        if (mBuilder == null)
            mBuilder = new Notification.Builder(mContext).setTicker(mChapterInfo.mTitle).setSmallIcon(R.drawable.ic_user_download_notification_tip).setWhen(System.currentTimeMillis());
        RemoteViews onMapRemoteView = new RemoteViews(mContext.getPackageName(), R.layout.layout_user_download_notification);
        onMapRemoteView.setTextViewText(R.id.progress_text, new StringBuilder(String.valueOf(mContext.getString(R.string.jm_download_ing_str))).append(df.format(proValue)).append("%").toString());
        onMapRemoteView.setTextViewText(R.id.title_text, mChapterInfo.mTitle);
        onMapRemoteView.setProgressBar(R.id.progress_bar, 100, (int) proValue, false);
        PendingIntent contentIntent = PendingIntent.getActivity(mContext, 0, new Intent(mContext, UserDownloadActivity.class), PendingIntent.FLAG_UPDATE_CURRENT);
        Notification notification = mBuilder.setContent(onMapRemoteView).setContentIntent(contentIntent).build();
        // Posting under the chapter id replaces the earlier progress notification instead of
        // adding a new one.
        mNotificationManager.notify(mChapterInfo.mChapterId, notification);
    }

    @SuppressLint({"NewApi", "StringFormatInvalid"})
    private void showPauseDowndNotification(int flag) {
        if (mBuilder == null) {
            mBuilder = new Notification.Builder(mContext).setTicker(mChapterInfo.mTitle).setSmallIcon(R.drawable.ic_user_download_notification_tip);
        }
        // Vibration is only added for a finished download; the shown code calls this method only
        // with flag 0.
        if (flag == 0)
            mBuilder.setDefaults(Notification.DEFAULT_VIBRATE);
        PendingIntent contentIntent = PendingIntent.getActivity(mContext, 0, new Intent(mContext, UserDownloadActivity.class), PendingIntent.FLAG_UPDATE_CURRENT);
        Notification notification = mBuilder.setContentIntent(contentIntent).setContentTitle(mChapterInfo.mTitle).setContentText(mContext.getString(R.string.jm_download_success_str)).build();
        mNotificationManager.notify(mChapterInfo.mChapterId, notification);
    }

    public class DLThread extends Thread {
        /**
         * Pause request, checked before every buffer read: a nonzero value ends the loop after the
         * current chunk and is passed on as arg1.
         */
        private int flag;

        public void setPause(int flag) {
            this.flag = flag;
        }

        @Override
        public void run() {
            HttpURLConnection mURLConnection = null;
            InputStream mInputStream = null;
            RandomAccessFile radFile = null;
            try {
                URL mURL = new URL(mMp4Info.mDownloadUrl);
                mURLConnection = (HttpURLConnection) mURL.openConnection();
                mURLConnection.setConnectTimeout(30 * 1000);
                mURLConnection.setRequestMethod("GET");
                try {
                    // The size comes from a separate request in getFileSize. On any failure the
                    // size is reset, the error message is sent and the run ends, and finally still
                    // closes the connection.
                    mMp4Info.mFileSize = getFileSize();
                } catch (Exception e1) {
                    mMp4Info.mFileSize = 0;
                    e1.printStackTrace();
                    mHandler.sendEmptyMessage(mError_Handler);
                    return;
                }
                // Asks only for the bytes not yet stored, e.g. "bytes=2621440-10485760" after 2.5
                // MB of a 10 MB file, so a paused download resumes.
                mURLConnection.setRequestProperty("Range", "bytes=" + mMp4Info.mCompleteSize + "-" + mMp4Info.mFileSize);
                // Mode "rwd" writes each chunk's content to storage synchronously, and seek puts
                // new data right after the bytes already saved.
                radFile = new RandomAccessFile(mMp4Info.mFilePath, "rwd");
                radFile.seek(mMp4Info.mCompleteSize);
                mInputStream = mURLConnection.getInputStream();
                byte[] buffer = new byte[4 * 1024];
                int offset = 0;
                long time = System.currentTimeMillis();
                // Stops when a pause is set or the stream returns -1; flag is tested first, so a
                // pause skips the next read.
                while (flag == 0 && (offset = mInputStream.read(buffer)) != -1) {
                    radFile.write(buffer, 0, offset);
                    mMp4Info.mCompleteSize += offset;
                    // Throttles database writes and UI messages to one every 2 seconds, plus one
                    // when the stored size equals the file size so that 100% is recorded.
                    if (System.currentTimeMillis() - time >= 2000 || mMp4Info.mCompleteSize == mMp4Info.mFileSize) {
                        time = System.currentTimeMillis();
                        // Integer percent for the stored record; a size of 0 or less gives 0
                        // instead of dividing by it.
                        mMp4Info.mProValue = mMp4Info.mFileSize > 0 ? (int) (mMp4Info.mCompleteSize * 100 / mMp4Info.mFileSize) : 0;
                        Mp4Dao.getInstan(mContext).updateMp4ByChapterId(mChapterInfo);
                        mHandler.sendEmptyMessage(mDowning_Hanlder);
                    }
                }
                // Sent both after a finished stream and after a pause, with the flag telling the
                // handler which one happened.
                Message message = Message.obtain();
                message.what = mPauseOrDownd_Handler;
                message.arg1 = flag;
                mHandler.sendMessage(message);
            } catch (MalformedURLException e) {
                mHandler.sendEmptyMessage(mError_Handler);
            } catch (ProtocolException e) {
                mHandler.sendEmptyMessage(mError_Handler);
            } catch (FileNotFoundException e) {
                mHandler.sendEmptyMessage(mError_Handler);
            } catch (IOException e) {
                mHandler.sendEmptyMessage(mError_Handler);
            } finally {
                // Closes the stream, file and connection on every path, including the early return
                // after a failed size request.
                try {
                    if (mInputStream != null)
                        mInputStream.close();
                    if (radFile != null)
                        radFile.close();
                    if (mURLConnection != null)
                        mURLConnection.disconnect();
                } catch (IOException e) {

                }
            }
        }
    }

    /**
     * Opens its own GET connection and returns the Content-Length only for a 200 response; any
     * other status gives 0, and an unknown length gives -1 from getContentLength. Identity
     * encoding asks for the raw length rather than a compressed one.
     */
    public long getFileSize() throws IOException, Exception {
        long size = 0;
        URL mUrl = new URL(mMp4Info.mDownloadUrl);
        HttpURLConnection mHttpURLConnection = (HttpURLConnection) mUrl.openConnection();
        mHttpURLConnection.setConnectTimeout(5 * 1000);
        mHttpURLConnection.setRequestMethod("GET");
        mHttpURLConnection.setRequestProperty("Accept-Encoding", "identity");
        mHttpURLConnection.setRequestProperty("Referer", mMp4Info.mDownloadUrl);
        mHttpURLConnection.setRequestProperty("Charset", "UTF-8");
        mHttpURLConnection.setRequestProperty("Connection", "Keep-Alive");
        mHttpURLConnection.connect();
        if (mHttpURLConnection.getResponseCode() == 200) {
            size = mHttpURLConnection.getContentLength();
        }
        return size;
    }
}
