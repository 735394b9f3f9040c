/*
 * Builds Universal-Image-Loader DisplayImageOptions from the caching, EXIF, scale and fade-in
 * choices. Both public overloads share one builder setup in newBuilder and differ only in whether
 * a single placeholder resource covers the loading, empty-URI and failure states. The singleton
 * holds no state, so every call returns a new options object.
 */
package com.norrorix.ly.store.utils.cache;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.display.SimpleBitmapDisplayer;

/**
 * 生成 Universal-Image-Loader 的显示配置。
 */
public class ImageLoadUtil {

	private static ImageLoadUtil mIntance;

	private ImageLoadUtil() {
	}

	/**
	 * Lazily creates the one instance. The method is synchronized, so concurrent first calls still
	 * get the same object.
	 */
	public static synchronized ImageLoadUtil getIntance() {
		if (mIntance == null) {
			mIntance = new ImageLoadUtil();
		}
		return mIntance;
	}

	/**
	 * @param resId
	 *            加载中、地址为空和加载失败时显示的图片
	 * @param cacheInMemory
	 *            是否缓存到内存
	 * @param cacheOnDisk
	 *            是否缓存到磁盘
	 * @param considerExif
	 *            是否按照片的 EXIF 方向旋转
	 * @param scaleType
	 *            解码时的缩放方式
	 * @param fadeInTime
	 *            淡入动画时长（毫秒），0 表示直接显示
	 */
	public DisplayImageOptions initImgOptinos(int resId, boolean cacheInMemory, boolean cacheOnDisk,
			boolean considerExif, ImageScaleType scaleType, int fadeInTime) {
		return newBuilder(cacheInMemory, cacheOnDisk, considerExif, scaleType, fadeInTime).showImageOnLoading(resId)
				.showImageForEmptyUri(resId).showImageOnFail(resId).build();
	}

	/** 同上，不设占位图 */
	public DisplayImageOptions initImgOptinos(boolean cacheInMemory, boolean cacheOnDisk, boolean considerExif,
			ImageScaleType scaleType, int fadeInTime) {
		return newBuilder(cacheInMemory, cacheOnDisk, considerExif, scaleType, fadeInTime).build();
	}

	private DisplayImageOptions.Builder newBuilder(boolean cacheInMemory, boolean cacheOnDisk, boolean considerExif,
			ImageScaleType scaleType, int fadeInTime) {
		// A fadeInTime of 0 or below selects SimpleBitmapDisplayer, which shows the bitmap at
		// once. A value such as 300 gives FadeInBitmapDisplayer a 300 ms fade.
		return new DisplayImageOptions.Builder().cacheInMemory(cacheInMemory).cacheOnDisk(cacheOnDisk)
				.considerExifParams(considerExif).imageScaleType(scaleType)
				.displayer(fadeInTime > 0 ? new FadeInBitmapDisplayer(fadeInTime) : new SimpleBitmapDisplayer());
	}
}
