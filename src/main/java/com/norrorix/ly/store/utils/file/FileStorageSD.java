/*
 * Thin text-file helpers over FileUtil. Reads return the file content, with an empty result
 * normalised to the "" literal. Saves write by file name under a fixed root directory.
 */
package com.norrorix.ly.store.utils.file;

import java.io.File;

/**
 * SD 卡上的文本文件读写（引擎的组件数据 /mnt/sdcard/9man/ly/unit/... 等）。
 */
public class FileStorageSD {

	/** saveSDcardFileString 按文件名保存到这个目录（引擎数据的根目录） */
	private static final String mSaveDir = "/mnt/sdcard/9man/ly/";

	/**
	 * 读文件全部内容。文件不存在、为空或读失败时返回字面量 ""（调用方用 == "" 判断）。
	 */
	public static String readSDcardFile(String path) {
		String content = FileUtil.getIntance().readFile(path);
		// Any empty content is replaced by the literal "", so callers that compare with == "" see
		// a match.
		if (content.length() == 0) {
			return "";
		}
		return content;
	}

	/** 把内容写到 /mnt/sdcard/9man/ly/&lt;fileName&gt;（覆盖） */
	public static void saveSDcardFileString(String fileName, String content) {
		FileUtil.getIntance().writeFile(new File(mSaveDir, fileName), content);
	}
}
