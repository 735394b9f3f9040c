/*
 * Reads DIY component data from local storage. One method decodes a single image into a map under
 * "picmap", and two others list a directory's entries sorted by name. The listing methods return
 * an empty list when the path is not a readable directory. The singleton holds no state.
 */
package com.norrorix.ly.store.utils.diy;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * DIY 组件（贴图、文本框、动画）本地数据的读取。
 */
public class DiyHelper {

	private static DiyHelper mIntance;

	private DiyHelper() {
	}

	public static synchronized DiyHelper getIntance() {
		if (mIntance == null) {
			mIntance = new DiyHelper();
		}
		return mIntance;
	}

	/**
	 * 读一张本地图片，放在返回的 Map 的 "picmap" 下；文件不存在或无法解码时那一项为 null。
	 */
	public Map<String, Object> getDiskBitmapSingle(String path) {
		Map<String, Object> map = new HashMap<String, Object>();
		Bitmap bitmap = null;
		// Checking isFile first skips decoding for missing paths and directories. decodeFile still
		// yields null for data it cannot decode.
		if (path != null && new File(path).isFile()) {
			bitmap = BitmapFactory.decodeFile(path);
		}
		map.put("picmap", bitmap);
		return map;
	}

	/** 目录下所有子目录的名字（按名字排序），目录不存在时为空列表 */
	public ArrayList<String> getlocialDir(String path) {
		ArrayList<String> names = new ArrayList<String>();
		File[] files = new File(path).listFiles();
		if (files != null) {
			for (File file : files) {
				if (file.isDirectory()) {
					names.add(file.getName());
				}
			}
		}
		// Uses natural String order, so "10" sorts before "2".
		Collections.sort(names);
		return names;
	}

	/** 目录下所有条目（文件和子目录）的名字（按名字排序），目录不存在时为空列表 */
	public ArrayList<String> getlocialFileName(String path) {
		ArrayList<String> names = new ArrayList<String>();
		String[] list = new File(path).list();
		if (list != null) {
			Collections.addAll(names, list);
		}
		Collections.sort(names);
		return names;
	}
}
