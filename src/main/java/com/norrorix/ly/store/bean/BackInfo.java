/*
 * Serializable holder of an MD5 string together with an id, a type value and a last-time value.
 */
package com.norrorix.ly.store.bean;

import java.io.Serializable;

public class BackInfo implements Serializable {

	private static final long serialVersionUID = 1L;
	
	public int mStype;
	public int mLastTime;
	public int mId;
	public String mMd5;

	/**
	 * Arguments come in the order md5, id, type, time, which differs from the order the fields are
	 * declared.
	 */
	public BackInfo(String mMd5 ,int mId, int mStype, int mLastTime) {
		super();
		this.mMd5 = mMd5;
		this.mId = mId;
		this.mStype = mStype;
		this.mLastTime = mLastTime;
	}

}
