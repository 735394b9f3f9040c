/*
 * Computes MD5 digests and formats them as lowercase hex. encode(String) hashes the UTF-8 bytes.
 * The package-private helpers are shared with FileUtil and FileMD5, so all content-based names use
 * the same digest and hex form.
 */
package com.norrorix.ly.store.utils.file;

import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * MD5 摘要，结果为 32 位小写十六进制字符串。
 */
public class MD5Util {

	private static final char[] mHexDigits = "0123456789abcdef".toCharArray();

	/** 字符串按 UTF-8 编码后的 MD5 */
	public static String encode(String string) {
		return encode(string.getBytes(Charset.forName("UTF-8")));
	}

	/** 字节的 MD5（本包内 FileUtil 给图片起名用） */
	static String encode(byte[] bytes) {
		MessageDigest digest = newDigest();
		digest.update(bytes);
		return toHex(digest.digest());
	}

	static MessageDigest newDigest() {
		try {
			return MessageDigest.getInstance("MD5");
		} catch (NoSuchAlgorithmException e) {
			// 每个 Java 平台都必须提供 MD5
			throw new IllegalStateException(e);
		}
	}

	static String toHex(byte[] digest) {
		char[] chars = new char[digest.length * 2];
		for (int i = 0; i < digest.length; i++) {
			// Each byte yields two characters, high nibble then low. Masking with 0x0f removes the
			// sign extension of negative bytes: byte -1 shifted right by 4 is -1, and -1 & 0x0f is
			// 15, so the byte prints as "ff".
			chars[i * 2] = mHexDigits[(digest[i] >> 4) & 0x0f];
			chars[i * 2 + 1] = mHexDigits[digest[i] & 0x0f];
		}
		return new String(chars);
	}
}
