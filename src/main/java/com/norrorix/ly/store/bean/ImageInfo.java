/*
 * Serializable record for one image file with its location, grouping, text and selection fields.
 */
package com.norrorix.ly.store.bean;

import java.io.Serializable;

/** 图片模型对象 */
public class ImageInfo implements Serializable {

	private static final long serialVersionUID = 1L;

	public long mLastModified;
	public int mType = 0;//1代表正式包
	public int mSection;
	public int mFileCounts;
	public int mPosition;
	public int mIsChoose;
	public int mIsExistText;
	/**
	 * DiyInfo matches selected images by this path alone in isExist and deleteImage; it starts
	 * empty, not null.
	 */
	public String mFilePath = "";
	public String mMd5Path = "";
	public String mFileName = "";
	public String mDirPath = "";
	public String mFolderName = "";
	public String mAddTime = "";
	public String mDraftName = "";
	public String mGroupName = "";
	public String mContent = "";
	public boolean mIsExist = false;

}
