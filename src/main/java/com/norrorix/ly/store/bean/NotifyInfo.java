package com.norrorix.ly.store.bean;

import java.io.Serializable;

/** 消息模型对象 */
public class NotifyInfo implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * Only type 1, a comment, uses mContent. mMD5 names the chapter concerned.
	 */
	public int mNotifyType; //消息类型 1=评论,2=关注,3=赞 
	/**
	 * Unlike the other strings, this one has no default and starts as null.
	 */
	public String mNotifyTime; //消息时间
	public int mFromUserId; //来源用户ID
	public String mFromUserName = ""; //来源用户名字
	public String mFromAvatarImage = ""; //来源用户头像
	public int mToUserId; //目标用户ID
	public String mToUserName = ""; //目标用户名字
	public String mToAvatarImage = ""; //目标用户头像
	public String mContent = ""; //评论内容
	public String mMD5 = ""; //章回MD5
}
