/*
 * Serializable record of one local video file with its path, folder, name, modification time and
 * list-position fields. All string fields start empty and numeric ones start at 0.
 */
package com.norrorix.ly.store.bean;

import java.io.Serializable;

/** 本地视频模型对象 */
public class VideoInfo implements Serializable {

	private static final long serialVersionUID = 1L;

	public long mLastModified; // 文件最后修改时间
	public int mPosition; // checkbox的位置
	public int mSection; // 哪个小标题是否选中，0=选定时间管理,1=专属故事
	public int mFileTime;
	public int mFileCounts; // 显示视频名字对应文件数量
	public String mFilePath = ""; // 文件路径
	public String mMd5Path = ""; // MD5路径
	public String mDirPath = ""; // 文件夹路径
	public String mFolderName = ""; // 文件夹名字
	public String mFileName = ""; // 文件名字
	public String mAddTime = ""; // 年份月份

}
