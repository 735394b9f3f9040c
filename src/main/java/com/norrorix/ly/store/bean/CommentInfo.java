/*
 * Serializable model for one comment with its author and addressee: ids, text, time, nicknames,
 * and avatar names and paths. String fields start empty and ids start at 0, so an unfilled comment
 * reads as blanks rather than nulls.
 */
package com.norrorix.ly.store.bean;

import java.io.Serializable;

/** 评论模型对象 */
public class CommentInfo implements Serializable {
	
	private static final long serialVersionUID = 1L;
	
	public int mWorkId;
	public int mWorkCommentId;
	public int mUserId;
	public int mParentCommentId;
	public String mContent = "";
	public String mCommentTime = "";
	public String mCommentName = "";
	public int mToUserId;
	public String mUserNickname = "";
	public String mToUserNickname = "";
	public String mUserAvatarImgName = "";
	public String mToUserAvatarImgName = "";
	public String mAvatarImgPrefix = "";
	public String mUserAvatarImgPath = "";
	public String mToUserAvatarImgPath = "";

}
