/*
 * Sets up process-wide services when the app starts: it turns on debug mode for the Umeng
 * MobclickAgent, gives the shared OkHttpUtils client a one-minute connect timeout, and starts the
 * singleton ImageLoader. On terminate it clears the image memory cache and cancels OkHttp requests
 * tagged with this Application.
 */
package com.norrorix.ly.store.a;

import android.app.Application;

import com.norrorix.ly.store.utils.file.FileUtil;
import com.nostra13.universalimageloader.cache.disc.impl.UnlimitedDiskCache;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.nostra13.universalimageloader.core.download.BaseImageDownloader;
import com.umeng.analytics.MobclickAgent;
import com.zhy.http.okhttp.OkHttpUtils;

import java.util.concurrent.TimeUnit;

public class JMApplication extends Application {
	@Override
	public void onCreate() {
		super.onCreate();
		MobclickAgent.setDebugMode(true);
		// 设置网络连接超时
		initHttps();
		// 加载图片加载框架
		initImageLoader();
	}

	@Override
	public void onTerminate() {
		super.onTerminate();
		ImageLoader.getInstance().clearMemoryCache();
		OkHttpUtils.getInstance().cancelTag(this);
	}

	/**
	 * 60 * 1000 = 60000 ms, shared by the OkHttp connect timeout and by both the connect and read
	 * timeouts of the image downloader.
	 */
	private static final int mMaxConnectTime = 60 * 1000;

	private void initHttps() {
		OkHttpUtils.getInstance().setConnectTimeout(mMaxConnectTime, TimeUnit.MILLISECONDS);
	}

	private void initImageLoader() {
		// Three download threads just below normal priority; LIFO order loads the most recently
		// requested images first; the disk cache has no size limit and lives in the directory
		// FileUtil.getCacheFile returns.
		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(this).threadPoolSize(3)
				.threadPriority(Thread.NORM_PRIORITY - 1).diskCache(new UnlimitedDiskCache(new FileUtil().getCacheFile(this)))
				.tasksProcessingOrder(QueueProcessingType.LIFO)
				.imageDownloader(new BaseImageDownloader(this, mMaxConnectTime, mMaxConnectTime))
				.build();
		// Initialize ImageLoader with configuration.
		ImageLoader.getInstance().init(config);
	}
}
