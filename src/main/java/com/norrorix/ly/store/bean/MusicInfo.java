/*
 * Serializable record of one music file: its path, MD5 path, file name, song name and singer.
 */
package com.norrorix.ly.store.bean;

import java.io.Serializable;

/** 音乐模型对象 */
public class MusicInfo implements Serializable {

	private static final long serialVersionUID = 1L;

	public String mFilePath = "";
	public String mMd5Path = "";
	public String mFileName = "";
	public String mSongName = "";
	public String mSingerName = "";

}
