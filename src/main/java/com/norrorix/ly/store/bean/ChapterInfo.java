/*
 * Serializable model for one composed chapter: ids, text, file locations, review and sharing state
 * and counters, plus nested music, video and author objects and lists of comments and supporters.
 * Every string except mCoverFileName starts empty, and every nested object and list is created
 * with the instance, so these fields are non-null on construction.
 */
package com.norrorix.ly.store.bean;

import java.io.Serializable;
import java.util.ArrayList;

/** 合成模型对象 */
public class ChapterInfo implements Serializable {

	private static final long serialVersionUID = 1L;

	public int mUserId;
	public int mChapterId;
	public String mTitle = "";
	public String mContent = "";
	public String mSoFile  = ""; //so路径
	public String mSoFilePrefix = "";
	public String mShareUrl = "";
	public String mAddress = "";
	public String mUploadTime = "";
	public String mMd5Path = ""; //md5路径
	public String mCoverImage = "";//封面图片
	public int mType; // 1=正常，2=审核未通过，3=审核中
	public int mIsPublic; //是否发布到广场,0=否，1=是
	public int mShareType; //分享方式,0=无，1=社交，2=系统,3=社交+系统
	public int mDisplayType; //展示方式,1=视频，2=静态
	public int mSupportsCount;
	public int mWatchsCount;
	public int mCommentsCount;
	public int mHvFlag;
	public int mCoverImageWidth;
	public int mCoverImageHeight;
	public String mChapterPath = "";//合成下载或 本地开启时该路径是存在的
	public String mS0Path = "";//sO 解压后路径
	public String mS1Path = "";//s1 解压后路径
	
	public String mCoverFileName;
	public int mConcernstatus = 0;//0=未关注,1=已关注
	public int mSupportstatus = 0;//0=未赞,1=已赞
	/**
	 * Each ChapterInfo gets its own new nested objects, so two instances share none of them unless
	 * a field is reassigned.
	 */
	public MusicInfo mMusicInfo = new MusicInfo();
	public Mp4Info mMp4Info = new Mp4Info();
	public int mPlayFlag = 0;//播放标记 1=视频，2=静态
	public ArrayList<CommentInfo> mCommentList = new ArrayList<CommentInfo>();
	public ArrayList<UserInfo> mSupportList = new ArrayList<UserInfo>();
	public UserInfo mUserInfo = new UserInfo();

}
