package com.norrorix.ly.store.bean;

import java.io.Serializable;

/** 用户模型对象 */
public class UserInfo implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * Plain data holder. Unset strings are empty and unset counters are 0.
	 */
	public int mUserId; //用户Id
	public String mAccount = ""; //登陆账号
	public String mPassword = ""; //登陆密码
	public String mName = ""; //名称
	public String mAvatarImage = ""; //头像
	public String mAddress = ""; //地址
	public String mSex = ""; //性别
	public String mBirthDay = ""; //生日
	public String mSign = ""; //签名
	public String mDeadLine = ""; //注册时间
	public String mResId = ""; //资源包
	public int mWealth; //财富值
	public int mConcernCount; //关注人数
	public int mFansCount; //粉丝数量
	/**
	 * Two separate flags cover the two directions of following between the viewer and this user.
	 */
	public int mFansStatus; //关注状态,0=无关注，1=已关注
	public int mConcernStatus; //关注状态,0=无关注，1=已关注
	public double mLongitude; //地理位置-经度
	public double mLatitude; //地理位置-纬度
	public int mVisitsCount; //访问人数
	/**
	 * Measured in seconds.
	 */
	public int mTotalTime; //使用时长（秒）
	/**
	 * Despite the name, this holds the number of works.
	 */
	public int mColor; //作品数量
	/**
	 * Despite the name, this holds the draft count.
	 */
	public int mDrawable; //草稿箱
	public int mTalentLevel; //才艺值
	public int mBackGround; //做样 特殊要求
	

}
