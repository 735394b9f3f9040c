package com.norrorix.ly.store.bean;

import java.io.Serializable;
import java.util.ArrayList;

/** 首页目录模型对象 */
public class CategoryInfo implements Serializable {

	private static final long serialVersionUID = 1L;
	
	public String mPlatform = "";
	public String mVersion = "";
	public String mTitle = "";
	public String mFilename = "";
	public String mBgimgname = "";//背景名字
	public String mBgimgprefix = "";//背景前缀 不换图换字时 需要显示
	public String mCoverimgname = "";
	public String mUsecount = "";
	/**
	 * This is a boxed Long with no default, so it can be null while the int flags start at 0.
	 */
	public Long mHvFlag;
	public int mCategoryType;
	public String mFileprefix = "";
	public String mCoverimgprefix = "";
	public String mAddtime = "";
	public int mTemplateid;
	public int mIsChoose , mImgscount;
	
	//保存dsp 的路径 如果为Null 则 就是UnZip 文件夹下的
	public String mFilePathSo = "";
	//保存PNG 的路径 如果为Null 就是UnZip 文件夹下的
	public String mFilePathImg = "";
	//该数据在断电下载时 候用到 默认情况下相等
	public String mBgPreFixDefault = "";
	/**
	 * Paired with mBgPreFixDefault. Both normally match the current background values and are used
	 * when a download resumes.
	 */
	public String mBgNameDefault = "";
	/**
	 * Both lists start empty and are never null on a fresh instance.
	 */
	public ArrayList<String> mImageInfos = new ArrayList<String>();
	public ArrayList<String> mTextList = new ArrayList<String>();
	public String mCombinationText = "";//合成文字 
	public int mCombinationType = 0;//1=只换字 2=只换图 3=图文
	public int mBgType = 0;//背景类型 1=使用接口返回 2=选取图片
	public boolean mCanEdit = false;

}
