/*
 * Streams the file through an MD5 digest in 8 KB chunks, so large files are never fully loaded.
 * The result is hex-encoded with MD5Util, and any read failure gives null.
 */
package com.norrorix.ly.store.utils.file;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.MessageDigest;

/**
 * 文件内容的 MD5，用作录音、音乐等文件的文件名，相同内容得到相同名字。
 */
public class FileMD5 {

	/** 32 位小写十六进制；文件读不了时返回 null */
	public static String getMD5(File file) {
		MessageDigest digest = MD5Util.newDigest();
		InputStream input = null;
		try {
			input = new FileInputStream(file);
			byte[] buffer = new byte[8192];
			int len;
			while ((len = input.read(buffer)) != -1) {
				digest.update(buffer, 0, len);
			}
			return MD5Util.toHex(digest.digest());
		} catch (IOException e) {
			return null;
		} finally {
			if (input != null) {
				try {
					input.close();
				} catch (IOException e) {
					// 已经读完，关闭失败不影响结果
				}
			}
		}
	}
}
