/*
 * Callback contract for the upload steps. Each check*Exist reports whether the server already has
 * the file, each *UploadSuccess signals that one upload finished, and zipUploadSuccess delivers
 * the created work's details.
 */
package com.norrorix.ly.store.utils.customfilter;

import com.norrorix.ly.store.bean.ChapterInfo;
import com.norrorix.ly.store.bean.ImageInfo;
import com.norrorix.ly.store.bean.MusicInfo;
import com.norrorix.ly.store.bean.VideoInfo;
import com.norrorix.ly.store.bean.VoiceInfo;

/**
 * 上传作品各步骤的回调（DiyUploadActivity 实现，Check*Thread / Upload*Thread 调用）。
 * exist 为服务端返回的 exist 字段：1 表示服务端已有同名文件，不用再上传。
 */
public interface DiyCustomFilter {

	void checkImageExist(int exist, ImageInfo imageInfo);

	void imageUploadSuccess();

	void checkVoiceExist(int exist, VoiceInfo voiceInfo);

	void voiceUploadSuccess();

	void checkMusicExist(int exist, MusicInfo musicInfo);

	void musicUploadSuccess();

	void checkVideoExist(int exist, VideoInfo videoInfo);

	/** 作品 zip 上传成功，chapterInfo 带服务端返回的作品 id、封面和分享地址 */
	void zipUploadSuccess(ChapterInfo chapterInfo);
}
