/*
 * Serializable record of one local audio file: an MD5 path, a file name and an existence flag that
 * starts false.
 */
package com.norrorix.ly.store.bean;

import java.io.Serializable;

/** 本地音频模型对象 */
public class VoiceInfo implements Serializable {

	private static final long serialVersionUID = 1L;

	public String mMd5Path = ""; //MD5路径
	public String mFileName = ""; //文件名字
	public boolean mIsExist = false; //是否存在
	
}
