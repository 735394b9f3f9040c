/*
 * Orders images newest first: it compares the right-hand mLastModified against the left, so larger
 * timestamps sort earlier.
 */
package com.norrorix.ly.store.utils.diy;

import com.norrorix.ly.store.bean.ImageInfo;

import java.util.Comparator;

/**
 * 图片比较器
 */
public class ImageComparator implements Comparator<ImageInfo> {

	@Override
	public int compare(ImageInfo lhs, ImageInfo rhs) {
		return Long.valueOf(rhs.mLastModified).compareTo(Long.valueOf(lhs.mLastModified));
	}
}
