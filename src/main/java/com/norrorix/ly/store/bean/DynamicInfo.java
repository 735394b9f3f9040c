package com.norrorix.ly.store.bean;

import java.io.Serializable;

/** 资源更新推送模型对象 */
public class DynamicInfo implements Serializable {

	/**
	 * Each field holds one resource check or upload value, grouped by media type: images, voices,
	 * music, videos and zips.
	 */
	private static final long serialVersionUID = 1L;

	public String mCheckImage = ""; //检测图片
	public String mUploadImage = ""; //上传图片
	public String mCheckVoice = ""; //检测声音
	public String mUploadVoice = ""; //上传声音
	public String mCheckMusic = ""; //检测音乐
	public String mUploadMusic = ""; //上传音乐
	public String mCheckVideo = ""; //检测视频
	public String mUploadVideo = ""; //上传视频
	public String mUpdateUser = ""; //更新用户
	public String mUploadZip = ""; //上传zip
	public String mUpdateZip = ""; //更新zip

}
