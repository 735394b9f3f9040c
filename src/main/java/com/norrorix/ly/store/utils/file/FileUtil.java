/*
 * File helpers shared across the app. All reads and writes go through readBytes and writeBytes.
 * These load a whole file into memory, or overwrite a target after creating missing parent
 * directories. Text is UTF-8 both ways. Bitmaps are compressed to PNG at quality 100 or JPEG at
 * 90, and files can be named by content MD5 so identical content maps to one name. Most errors are
 * swallowed and turned into null, "", or no effect.
 */
package com.norrorix.ly.store.utils.file;

import android.content.Context;
import android.graphics.Bitmap;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.Charset;
import java.util.Locale;

/**
 * 文件工具：缓存目录、图片和音乐的保存、文本文件读写、删除目录。
 */
public class FileUtil {

	private static final Charset mCharset = Charset.forName("UTF-8");

	private static FileUtil mIntance;

	public FileUtil() {
	}

	public static synchronized FileUtil getIntance() {
		if (mIntance == null) {
			mIntance = new FileUtil();
		}
		return mIntance;
	}

	/** 应用的缓存目录（图片缓存、头像 headimage.png），以分隔符结尾 */
	public String getCachePath(Context context) {
		File dir = context.getCacheDir();
		if (!dir.exists()) {
			dir.mkdirs();
		}
		return dir.getAbsolutePath() + File.separator;
	}

	/** 同 getCachePath 的目录，作为 File（图片加载库的磁盘缓存目录） */
	public File getCacheFile(Context context) {
		return new File(getCachePath(context));
	}

	/**
	 * 把图片保存到 dir 目录。
	 *
	 * @param name
	 *            文件名；为空时用图片字节的 MD5 加扩展名，相同的图片得到相同的文件名
	 * @param type
	 *            0 保存为 PNG，1 保存为 JPEG
	 * @return 保存的文件名，失败时为 null
	 */
	public String saveBitmapToLocal(Bitmap bitmap, String dir, String name, int type) {
		ByteArrayOutputStream output = new ByteArrayOutputStream();
		boolean isPng = type == 0;
		// If compression fails, nothing is written and null is returned.
		if (!bitmap.compress(isPng ? Bitmap.CompressFormat.PNG : Bitmap.CompressFormat.JPEG, isPng ? 100 : 90, output)) {
			return null;
		}
		byte[] bytes = output.toByteArray();
		// A blank name becomes the MD5 of the compressed bytes plus the extension, e.g. 32 hex
		// characters followed by ".png".
		String fileName = (name == null || name.trim().length() == 0)
				? MD5Util.encode(bytes) + (isPng ? ".png" : ".jpg") : name;
		try {
			writeBytes(new File(dir, fileName), bytes);
			return fileName;
		} catch (IOException e) {
			return null;
		}
	}

	/** 把图片保存到 file，按扩展名选择 PNG（.png）或 JPEG */
	public void saveBitmapToLocal(Bitmap bitmap, File file) {
		boolean isPng = file.getName().toLowerCase(Locale.US).endsWith(".png");
		ByteArrayOutputStream output = new ByteArrayOutputStream();
		if (bitmap.compress(isPng ? Bitmap.CompressFormat.PNG : Bitmap.CompressFormat.JPEG, isPng ? 100 : 90, output)) {
			try {
				writeBytes(file, output.toByteArray());
			} catch (IOException e) {
				// 保存失败时不留下文件
				file.delete();
			}
		}
	}

	/**
	 * 把音乐文件复制到 dir 目录。
	 *
	 * @param name
	 *            文件名；为空时用文件内容的 MD5 加原扩展名
	 * @return 复制后的文件名（作品 JSON 的 music 字段），失败时为空串
	 */
	public String saveMusicToLocal(File file, String dir, String name) {
		String fileName = name;
		if (fileName == null || fileName.trim().length() == 0) {
			String md5 = FileMD5.getMD5(file);
			if (md5 == null) {
				return "";
			}
			String oldName = file.getName();
			int index = oldName.lastIndexOf('.');
			// "song.mp3" becomes the MD5 plus ".mp3", and a name without a dot gives the bare MD5.
			// lastIndexOf makes "a.b.mp3" keep only ".mp3".
			fileName = md5 + (index >= 0 ? oldName.substring(index) : "");
		}
		File target = new File(dir, fileName);
		// A target that already exists with the same byte length is returned as is, without
		// copying.
		if (target.exists() && target.length() == file.length()) {
			return fileName;
		}
		try {
			writeBytes(target, readBytes(file));
			return fileName;
		} catch (IOException e) {
			// The target is deleted so no partial copy is left behind.
			target.delete();
			return "";
		}
	}

	/** 读文本文件，文件不存在或读失败时返回空串 */
	public String readFile(String path) {
		return readFile(new File(path));
	}

	public String readFile(File file) {
		// A null file, a missing path or a directory all give "".
		if (file == null || !file.isFile()) {
			return "";
		}
		try {
			return new String(readBytes(file), mCharset);
		} catch (IOException e) {
			return "";
		}
	}

	/** 写文本文件（覆盖），需要时先建上级目录 */
	public void writeFile(File file, String content) {
		try {
			// Null content writes an empty file.
			writeBytes(file, (content == null ? "" : content).getBytes(mCharset));
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	public void writeFile(String path, String content) {
		writeFile(new File(path), content);
	}

	/** 删除文件；是目录时连同其中所有内容一起删除 */
	public void deleteFile(String path) {
		if (path == null || path.length() == 0) {
			return;
		}
		deleteFile(new File(path));
	}

	/**
	 * Recurses depth first so children are removed before their directory, since File.delete does
	 * nothing to a non-empty directory. The results of delete are not checked.
	 */
	private void deleteFile(File file) {
		if (file.isDirectory()) {
			File[] children = file.listFiles();
			if (children != null) {
				for (File child : children) {
					deleteFile(child);
				}
			}
		}
		file.delete();
	}

	/** 本地是否已有这个文件 */
	public boolean isLocal(String path) {
		return path != null && new File(path).isFile();
	}

	public void createDirs(String path) {
		File dir = new File(path);
		if (!dir.exists()) {
			dir.mkdirs();
		}
	}

	/**
	 * The whole file is held in memory before it is returned.
	 */
	private static byte[] readBytes(File file) throws IOException {
		InputStream input = new FileInputStream(file);
		try {
			ByteArrayOutputStream output = new ByteArrayOutputStream();
			byte[] buffer = new byte[8192];
			int len;
			while ((len = input.read(buffer)) != -1) {
				output.write(buffer, 0, len);
			}
			return output.toByteArray();
		} finally {
			input.close();
		}
	}

	private static void writeBytes(File file, byte[] bytes) throws IOException {
		File parent = file.getParentFile();
		if (parent != null && !parent.exists()) {
			parent.mkdirs();
		}
		OutputStream output = new FileOutputStream(file);
		try {
			output.write(bytes);
		} finally {
			output.close();
		}
	}
}
