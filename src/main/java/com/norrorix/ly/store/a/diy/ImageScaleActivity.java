/*
 * Shows one local image in a zoomable view. onCreate reads the "filePath" extra, looks up the
 * ZoomImageView, and hands the path to Universal Image Loader as a file-scheme URI. Back finishes
 * the activity with a fade-out exit.
 */
package com.norrorix.ly.store.a.diy;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.norrorix.ly.store.R;
import com.norrorix.ly.store.view.imageview.ZoomImageView;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.download.ImageDownloader;
import com.umeng.analytics.MobclickAgent;

public class ImageScaleActivity extends Activity {

	private String mFilePath;
	private ZoomImageView mZoom_Img;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_image_scale);
		// 获取Intent传递过来的值
		getIntentData();
		// 初始化UI
		initUI();
		// 加载图片
		loadImage();
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	// 获取Intent传递过来的值
	private void getIntentData() {
		// 得到从上一个页面传过来的Intent对象
		Intent intent = getIntent();
		// 通过Intent对象拿到它所携带的数据包
		mFilePath = intent.getStringExtra("filePath");
	}

	// 初始化UI
	private void initUI() {
		mZoom_Img = (ZoomImageView) findViewById(R.id.zoom_img);
	}

	// 加载图片
	private void loadImage() {
		// wrap turns the plain path into a file-scheme URI, which the loader needs to read from
		// local storage rather than the network.
		ImageLoader.getInstance().displayImage(ImageDownloader.Scheme.FILE.wrap(mFilePath), mZoom_Img);
	}

	// 重写back键方法
	public void onBackPressed() {
		finish();
		// Passing 0 gives the revealed activity no enter animation, while this one fades out.
		overridePendingTransition(0, R.anim.layout_alpha_out);
	}

}
