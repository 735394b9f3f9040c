/*
 * Serializable model of one video file with owner and chapter ids, a download address, a local
 * file, byte counts, a progress value and status codes.
 */
package com.norrorix.ly.store.bean;

import java.io.Serializable;

/** 视频模型对象 */
public class Mp4Info implements Serializable {

	private static final long serialVersionUID = 1L;

	/** 状态：0=未下载、1=下载中、2=下载完成 */
	public int mStatus;
	public int mUserId; //用户ID
	public int mChapterId; //合成ID
	public int mIsRegular; //是否正式，1=正式，2=非正式
	public int mFromType; //来源类型，1=自制，2=下载',
	public long mCompleteSize;
	public long mFileSize;
	public int mProValue;
	public String mDownloadUrl = "";
	public String mFilePath = "";
	public String mFileName = "";
	public int mDownloadStatus;//开始下载=1、等待下载=2、停止下载=3
	
}
