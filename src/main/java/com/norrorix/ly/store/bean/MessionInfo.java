/*
 * Serializable model for one task with its reward, progress count, maximum count, name and
 * description.
 */
package com.norrorix.ly.store.bean;

import java.io.Serializable;
import java.util.ArrayList;

/** 任务对象实例 */
public class MessionInfo implements Serializable{

	private static final long serialVersionUID = 1L;

	//该任务奖励数量
	public int mInCome;
	//达到次数
	public int mCurrentCount;
	//最大次数
	public int mMaxCount;
	//任务名字
	public String mName = "";
	//任务描述
	public String mDescription = "";
	
	/**
	 * Nested list of the same type, created empty with each instance.
	 */
	public ArrayList<MessionInfo> mMessionList = new ArrayList<MessionInfo>();
}
