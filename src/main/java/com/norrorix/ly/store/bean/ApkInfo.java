/*
 * Mutable holder for an APK path with its total size, completed size and a progress value; the
 * path starts empty.
 */
package com.norrorix.ly.store.bean;

public class ApkInfo {
	
	public String apkPath = "";
	
	public long completeSize;
	
	public long apkSize;
	
	public int proValue;

}
