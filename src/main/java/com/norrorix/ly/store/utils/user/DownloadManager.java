/*
 * Process-wide singleton registry that pairs each download key with a DLThread and its
 * DownloadChapterThread, held in two parallel maps. addThread and the remove methods change both
 * maps under the instance lock. The read methods are not synchronized, and getThread hands out the
 * live map itself.
 */
package com.norrorix.ly.store.utils.user;

import com.norrorix.ly.store.utils.thread.user.DownloadChapterThread;
import com.norrorix.ly.store.utils.thread.user.DownloadChapterThread.DLThread;

import java.util.HashMap;

public class DownloadManager{
    private static DownloadManager instance = null;
    private HashMap<String, DownloadChapterThread.DLThread> tmap = new HashMap<String, DownloadChapterThread.DLThread>();
    private  HashMap<String, DownloadChapterThread> dmap = new HashMap<String,DownloadChapterThread>();
    private DownloadManager(){
    	
    }
    
	/**
	 * The instance is created lazily under the class lock, so concurrent first calls still get one
	 * instance.
	 */
	public  static synchronized DownloadManager getInstantce(){
        if(instance==null){
            instance = new DownloadManager();
        }
        return instance;
    }
	
    public synchronized void removeThreadByKey(String key){
          tmap.remove(key);
          dmap.remove(key);
    }
    
    /**
     * Reads before removing, so it returns the entry just dropped, or null if the key was absent.
     */
    public synchronized DLThread removeAndReturnThreadByKey(String key){
    	DLThread dlThread = tmap.get(key);
    	removeThreadByKey(key);
    	return dlThread;
    }
    
    public synchronized void addThread(String key,DLThread value,DownloadChapterThread dls){
    	 tmap.put(key, value);
         dmap.put(key,dls);
    }
    
    /**
     * True only when the key is in both maps.
     */
    public boolean isExist(String key){
    	return (tmap.containsKey(key)&&dmap.containsKey(key));
    }
    
    public int getdownCount(){
          return dmap.size();
    }
    
    public DLThread getThreadByKey(String key){
          return tmap.get(key);
    }
    
    public DownloadChapterThread getDownloaderByKey(String key){
          return dmap.get(key);
    }
    
    public HashMap<String, DLThread> getThread() {
    	return tmap ;
    }
}
