/*
 * Orders videos newest first: it compares the right-hand mLastModified against the left, so larger
 * timestamps sort earlier.
 */
package com.norrorix.ly.store.utils.diy;

import com.norrorix.ly.store.bean.VideoInfo;

import java.util.Comparator;

public class VideoComparator implements Comparator<VideoInfo>{

	@Override
	public int compare(VideoInfo lhs, VideoInfo rhs) {
		return Long.valueOf(rhs.mLastModified).compareTo(Long.valueOf(lhs.mLastModified));
	}

}
