/*
 * Loads bitmaps for list rows off the main thread. Every public entry point funnels into load,
 * which checks one shared LruCache keyed by path plus target size. On a miss, load queues a Loader
 * strategy on a three-thread pool, caches any non-null result and posts the callback to the main
 * looper. Local files are decoded with integer sampling and optional EXIF rotation, videos become
 * mini thumbnails, and URLs go through Universal-Image-Loader's synchronous load. A cache hit is
 * returned directly and fires no callback, so callers must handle both the return value and the
 * callback.
 */
package com.norrorix.ly.store.utils.cache;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.Point;
import android.media.ExifInterface;
import android.media.ThumbnailUtils;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v7.widget.RecyclerView;
import android.util.LruCache;
import android.widget.ImageView;

import com.norrorix.ly.store.R;
import com.norrorix.ly.store.utils.Util;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageSize;

import java.io.IOException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/**
 * 列表图片加载：本地图片（照片、视频缩略图）和网络图片在子线程解码成接近目标尺寸的位图，放进内存 LruCache，
 * 再在主线程回调，回调带回调用方传入的同一个路径/地址字符串（调用方用它作为 tag 找到对应的 ImageView）。
 */
public class NativeImageLoader {

	/** 图片加载完成的回调，在主线程执行；加载失败时 bitmap 为 null */
	public interface NativeImageCallBack {
		void onImageLoader(Bitmap bitmap, String path);
	}

	private static NativeImageLoader mInstance;

	/**
	 * The budget and the per-entry sizes are both counted in kilobytes; the LruCache max size and
	 * sizeOf must stay in the same unit.
	 */
	private final LruCache<String, Bitmap> mMemoryCache;

	private final ExecutorService mImageThreadPool;

	private NativeImageLoader() {
		// 内存缓存最多占可用内存的 1/8（单位 KB）
		int cacheSize = (int) (Runtime.getRuntime().maxMemory() / 1024 / 8);
		mMemoryCache = new LruCache<String, Bitmap>(cacheSize) {
			@Override
			protected int sizeOf(String key, Bitmap bitmap) {
				// Sizes under one kilobyte round up to 1, so every entry counts against the
				// budget. A 100x100 ARGB_8888 bitmap is 40000 bytes, which counts as 39.
				return Math.max(1, bitmap.getByteCount() / 1024);
			}
		};
		// At most three decodes run at once. The workers are daemon threads, so they do not keep
		// the process alive.
		mImageThreadPool = Executors.newFixedThreadPool(3, new ThreadFactory() {
			@Override
			public Thread newThread(Runnable runnable) {
				Thread thread = new Thread(runnable, "NativeImageLoader");
				thread.setDaemon(true);
				return thread;
			}
		});
	}

	public static synchronized NativeImageLoader getInstance() {
		if (mInstance == null) {
			mInstance = new NativeImageLoader();
		}
		return mInstance;
	}

	/**
	 * 加载本地图片（视频文件取缩略图）。缓存里有就直接返回；否则返回 null，解码完成后回调。
	 *
	 * @param size
	 *            目标尺寸，解码时按它缩小；为 null 或 0 时按原尺寸
	 * @param options
	 *            considerExifParams 为 true 时按照片的 EXIF 方向旋转
	 */
	public Bitmap loadNativeImage(final String path, final Point size, final DisplayImageOptions options,
			final NativeImageCallBack callBack) {
		// Null options means no EXIF rotation.
		final boolean considerExif = options != null && options.isConsiderExifParams();
		return load(path, size, callBack, new Loader() {
			@Override
			public Bitmap load(int width, int height) {
				// Video paths ignore the target size and use a mini thumbnail. Other paths are
				// sampled down toward width x height.
				return Util.isVideo(path) ? decodeVideo(path) : decodeFile(path, width, height, considerExif);
			}
		});
	}

	/**
	 * 在列表行里显示本地图片：缓存里有就直接显示，否则先显示加载中的占位图，解码完成后按 tag（路径）
	 * 找回该行的 ImageView 再显示。
	 */
	public void showNativeImage(ImageView imageView, final RecyclerView list, String path, Point size, DisplayImageOptions options) {
		// The tag must be set before loading, because the callback finds the row by path tag. If
		// the row is recycled for another path, its tag changes, findViewWithTag misses, and the
		// late bitmap is not shown in the wrong row.
		imageView.setTag(path);
		Bitmap bitmap = loadNativeImage(path, size, options, new NativeImageCallBack() {
			@Override
			public void onImageLoader(Bitmap bitmap, String path) {
				ImageView view = (ImageView) list.findViewWithTag(path);
				if (bitmap != null && view != null) {
					view.setImageBitmap(bitmap);
				}
			}
		});
		if (bitmap != null) {
			imageView.setImageBitmap(bitmap);
		} else {
			// On a miss, the placeholder stays until the callback replaces it.
			imageView.setImageResource(R.drawable.ic_image_before_loading);
		}
	}

	/** 加载本地视频的缩略图 */
	public Bitmap loadNativeImage(Context context, final String path, Point size, NativeImageCallBack callBack) {
		// This always decodes as a video thumbnail, whatever the path's type. The size only
		// affects the cache key.
		return load(path, size, callBack, new Loader() {
			@Override
			public Bitmap load(int width, int height) {
				return decodeVideo(path);
			}
		});
	}

	/**
	 * 加载网络图片，经 Universal-Image-Loader 下载和解码（按 options 决定它自己的内存/磁盘缓存）。
	 * 缓存里有就直接返回；否则返回 null，下载完成后回调。
	 */
	public Bitmap loadOnLineImage(final String url, Point size, final DisplayImageOptions options,
			NativeImageCallBack callBack) {
		return load(url, size, callBack, new Loader() {
			@Override
			public Bitmap load(int width, int height) {
				// A zero on either axis passes a null ImageSize, leaving the size choice to the
				// library.
				ImageSize imageSize = (width > 0 && height > 0) ? new ImageSize(width, height) : null;
				try {
					return ImageLoader.getInstance().loadImageSync(url, imageSize, options);
				} catch (RuntimeException e) {
					// 图片加载库未初始化或地址无效
					return null;
				}
			}
		});
	}

	/** 清空内存缓存（图片很多的页面退出时调用）；已显示的位图不回收 */
	public void trimMemCache() {
		mMemoryCache.evictAll();
	}

	private interface Loader {
		Bitmap load(int width, int height);
	}

	/**
	 * A null or empty path returns null without queuing work or calling back.
	 */
	private Bitmap load(final String path, Point size, final NativeImageCallBack callBack, final Loader loader) {
		if (path == null || path.length() == 0) {
			return null;
		}
		final int width = size == null ? 0 : size.x;
		final int height = size == null ? 0 : size.y;
		// The key includes the size, so the same path at two sizes is cached separately, e.g.
		// "/a.jpg#200x200" and "/a.jpg#0x0".
		final String key = path + "#" + width + "x" + height;
		Bitmap bitmap = mMemoryCache.get(key);
		if (bitmap != null) {
			return bitmap;
		}
		mImageThreadPool.execute(new Runnable() {
			@Override
			public void run() {
				Bitmap result = null;
				try {
					result = loader.load(width, height);
				} catch (OutOfMemoryError e) {
					mMemoryCache.evictAll();
				}
				if (result != null) {
					mMemoryCache.put(key, result);
				}
				final Bitmap loaded = result;
				// The callback runs on the main thread so it can touch views. It is posted even
				// when the result is null.
				new Handler(Looper.getMainLooper()).post(new Runnable() {
					@Override
					public void run() {
						if (callBack != null) {
							callBack.onImageLoader(loaded, path);
						}
					}
				});
			}
		});
		// A miss always returns null; the bitmap arrives only through the callback.
		return null;
	}

	/** 按目标尺寸取整数倍缩小解码，需要时按 EXIF 方向旋转 */
	private static Bitmap decodeFile(String path, int width, int height, boolean considerExif) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, options);
		// The bounds-only pass reads the dimensions without allocating pixels. A non-positive size
		// means the file could not be read, so the method returns null.
		if (options.outWidth <= 0 || options.outHeight <= 0) {
			return null;
		}
		int sampleSize = 1;
		if (width > 0 && height > 0) {
			// The smaller ratio is used so neither side drops below the target. For example,
			// 4000x3000 toward 400x400 gives min(10, 7) = 7. A target larger than the image gives
			// 0, which is clamped to 1.
			sampleSize = Math.max(1, Math.min(options.outWidth / width, options.outHeight / height));
		}
		options.inJustDecodeBounds = false;
		options.inSampleSize = sampleSize;
		Bitmap bitmap = BitmapFactory.decodeFile(path, options);
		if (bitmap == null || !considerExif) {
			return bitmap;
		}
		int degrees = getExifDegrees(path);
		if (degrees == 0) {
			return bitmap;
		}
		Matrix matrix = new Matrix();
		matrix.postRotate(degrees);
		// The source is recycled only when createBitmap returned a different object, so the bitmap
		// handed back is never recycled.
		Bitmap rotated = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
		if (rotated != bitmap) {
			bitmap.recycle();
		}
		return rotated;
	}

	/**
	 * Maps the EXIF orientation to clockwise degrees. Mirrored or unknown orientations, and read
	 * failures, give 0, meaning no rotation.
	 */
	private static int getExifDegrees(String path) {
		try {
			int orientation = new ExifInterface(path).getAttributeInt(ExifInterface.TAG_ORIENTATION,
					ExifInterface.ORIENTATION_NORMAL);
			switch (orientation) {
			case ExifInterface.ORIENTATION_ROTATE_90:
				return 90;
			case ExifInterface.ORIENTATION_ROTATE_180:
				return 180;
			case ExifInterface.ORIENTATION_ROTATE_270:
				return 270;
			default:
				return 0;
			}
		} catch (IOException e) {
			return 0;
		}
	}

	/**
	 * ThumbnailUtils can return null when no frame is available; load then caches nothing and
	 * calls back with null.
	 */
	private static Bitmap decodeVideo(String path) {
		return ThumbnailUtils.createVideoThumbnail(path, MediaStore.Images.Thumbnails.MINI_KIND);
	}
}
