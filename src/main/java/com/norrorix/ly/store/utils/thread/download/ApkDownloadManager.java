/*
 * Process-wide registry that maps a download key (ApkDownloader uses the APK URL) to its running
 * thread and its downloader, kept in two parallel maps. Adding and removing are synchronized and
 * always touch both maps together. The lookup methods read without the lock.
 */
package com.norrorix.ly.store.utils.thread.download;

import java.util.HashMap;

public class ApkDownloadManager {
	private static ApkDownloadManager instance = null;
	private HashMap<String, ApkDownloader.DLThread> tmap = new HashMap<String, ApkDownloader.DLThread>();
	private HashMap<String, ApkDownloader> dmap = new HashMap<String, ApkDownloader>();
	private ApkDownloadManager() {
	}
	/**
	 * Lazy singleton; the method lock ensures that concurrent first calls create only one
	 * instance.
	 */
	public static synchronized ApkDownloadManager getInstantce() {
		if (instance == null) {
			instance = new ApkDownloadManager();
		}
		return instance;
	}
	public synchronized void removeThreadByKey(String key) {
		tmap.remove(key);
		dmap.remove(key);
	}
	/**
	 * The thread is read before removal so the caller gets what was registered; the result is null
	 * if the key is absent.
	 */
	public synchronized ApkDownloader.DLThread removeAndReturnThreadByKey(String key) {
		ApkDownloader.DLThread tmp = tmap.get(key);
		removeThreadByKey(key);
		return tmp;
	}
	public synchronized void addThread(String key, ApkDownloader.DLThread thread,ApkDownloader dl) {
		tmap.put(key, thread);
		dmap.put(key, dl);
	}
	/**
	 * True only when both maps hold the key. addThread and removeThreadByKey keep this in step for
	 * both maps.
	 */
	public boolean isExist(String key) {
		return tmap.containsKey(key) && dmap.containsKey(key);

	}
	public int getdownCount() {
		return dmap.size();
	}
	public ApkDownloader.DLThread getThreadByKey(String key) {
			return tmap.get(key);
	}
	public ApkDownloader getDownloaderByKey(String key) {
		return dmap.get(key);
	}
}
