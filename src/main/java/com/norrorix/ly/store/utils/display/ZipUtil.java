/*
 * Handles zip work for works and engine resources. zipFiles writes one file as a single-entry
 * archive, and unZip extracts an archive into a directory. isNeedCopy uses unZip to restore the
 * engine resource tree from the downloaded package, or else clears the stored resource version.
 * All stream copying goes through the shared 8 KB copy helper.
 */
package com.norrorix.ly.store.utils.display;

import android.content.Context;

import com.norrorix.ly.store.utils.SharedPreferenceUtil;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

/**
 * 压缩工具：上传前把作品 JSON 打成 zip，解开引擎资源更新包，播放前检查引擎资源是否齐全。
 */
public class ZipUtil {

	/** 引擎资源根目录，资源更新包解压到这里 */
	private static final String mResourceDir = "/mnt/sdcard/9man/ly/";

	/** 下载的资源更新包（DownloadZipThread） */
	private static final String mUpdateZip = mResourceDir + "update_ly.zip";

	/** 资源齐全的标志：组件数据目录 */
	private static final String mUnitDir = mResourceDir + "unit";

	private static ZipUtil mIntance;

	private ZipUtil() {
	}

	public static synchronized ZipUtil getIntance() {
		if (mIntance == null) {
			mIntance = new ZipUtil();
		}
		return mIntance;
	}

	/**
	 * 把文件 file 压缩成 zipFile，条目名就是文件名（例如 s0.so）。
	 */
	public void zipFiles(File file, File zipFile) throws IOException {
		// Missing parent directories are created first so FileOutputStream can open the zip file.
		File parent = zipFile.getParentFile();
		if (parent != null && !parent.exists()) {
			parent.mkdirs();
		}
		ZipOutputStream output = new ZipOutputStream(new BufferedOutputStream(new FileOutputStream(zipFile)));
		try {
			// The entry name is only the file's own name, with no directory part.
			zipFile(output, file, file.getName());
		} finally {
			output.close();
		}
	}

	private void zipFile(ZipOutputStream output, File file, String entryName) throws IOException {
		output.putNextEntry(new ZipEntry(entryName));
		InputStream input = new BufferedInputStream(new FileInputStream(file));
		try {
			copy(input, output);
		} finally {
			input.close();
		}
		output.closeEntry();
	}

	/**
	 * 把 zipPath 解压到 outDir（覆盖同名文件）。成功返回 true。
	 */
	public boolean unZip(String zipPath, String outDir) {
		File dir = new File(outDir);
		try {
			ZipInputStream input = new ZipInputStream(new BufferedInputStream(new FileInputStream(zipPath)));
			try {
				ZipEntry entry;
				while ((entry = input.getNextEntry()) != null) {
					File target = new File(dir, entry.getName());
					// Each entry's canonical path must lie under outDir plus a separator. Names
					// that climb out with ".." abort the whole extraction and return false. The
					// separator also keeps a sibling directory such as "ly2" from passing a prefix
					// check against "ly".
					if (!target.getCanonicalPath().startsWith(dir.getCanonicalPath() + File.separator)) {
						throw new IOException("Entry outside target directory: " + entry.getName());
					}
					if (entry.isDirectory()) {
						target.mkdirs();
						continue;
					}
					File parent = target.getParentFile();
					if (parent != null && !parent.exists()) {
						parent.mkdirs();
					}
					OutputStream output = new BufferedOutputStream(new FileOutputStream(target));
					try {
						// copy stops at the end of the current entry, because ZipInputStream
						// reports end of stream at each entry boundary.
						copy(input, output);
					} finally {
						output.close();
					}
				}
			} finally {
				input.close();
			}
			// Files written before a failure stay on disk, so a false result can leave a partly
			// extracted tree.
			return true;
		} catch (IOException e) {
			e.printStackTrace();
			return false;
		}
	}

	/**
	 * 播放前（在子线程）检查引擎资源：资源根目录不存在时建好；组件数据目录 unit 不在时，若已下载过资源更新包
	 * 就重新解压它，否则清掉记下的资源版本号，让 CheckVersionThread 比较版本后重新下载更新包。
	 */
	public void isNeedCopy(Context context) {
		File root = new File(mResourceDir);
		if (!root.exists()) {
			root.mkdirs();
		}
		if (new File(mUnitDir).isDirectory()) {
			return;
		}
		File zip = new File(mUpdateZip);
		// The package is used only if it is a non-empty file, extracts without error, and actually
		// produces the unit directory.
		if (zip.isFile() && zip.length() > 0 && unZip(mUpdateZip, mResourceDir) && new File(mUnitDir).isDirectory()) {
			return;
		}
		// Also reached when extraction succeeded but produced no unit directory.
		SharedPreferenceUtil.getIntance().insertStringData(context, "version", "");
	}

	private static void copy(InputStream input, OutputStream output) throws IOException {
		byte[] buffer = new byte[8192];
		int len;
		while ((len = input.read(buffer)) != -1) {
			output.write(buffer, 0, len);
		}
	}
}
