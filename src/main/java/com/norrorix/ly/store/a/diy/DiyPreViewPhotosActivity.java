/*
 * Shows the photo files named in the intent as full-screen pages and tracks the visible page in
 * mPosition. mPosition starts from the "position" extra and changes in onPageSelected. It drives
 * the n/total title and is the index handed over for a replacement. Tapping a page opens
 * decoration for that page's own file. The operate button stores the index and switch type in
 * DiyInfo, then finishes, so this page is not returned to after picking a photo.
 */
package com.norrorix.ly.store.a.diy;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norrorix.ly.store.R;
import com.norrorix.ly.store.bean.DiyInfo;
import com.norrorix.ly.store.display.Cocos2dxDisplayPSActivity;
import com.norrorix.ly.store.utils.Util;
import com.norrorix.ly.store.utils.json.JsonDataUtil;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.download.ImageDownloader;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.util.ArrayList;

/**
 * 图文编辑页的照片预览（DiyTextImageEditActivity.gotoPreviewPhotos 打开）：extra "imageList" 为照片文件名
 * （作品 images/ 下），"position" 为先显示的那张。一页一张照片，标题显示序号。
 * 点照片进入照片装饰（Cocos2dxDisplayPSActivity）；"替换照片"以 mSwitchType 98 和 mImageIndex 打开选图，
 * 选好后由 ImageShowActivity 调 DiyTextImageEditActivity.replaceImage 换掉这一张。
 */
public class DiyPreViewPhotosActivity extends Activity implements View.OnClickListener, ViewPager.OnPageChangeListener {

	private RelativeLayout mBack_View, mOperate_View;
	private TextView mTitle_Text;
	private ViewPager mView_Pager;

	/**
	 * Kept empty if the extra is missing, so the pager then has no pages.
	 */
	private ArrayList<String> mImageList = new ArrayList<>();
	private int mPosition;

	@SuppressWarnings("unchecked")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_diy_preview_photos);
		// The cast is unchecked; the extra is expected to be an ArrayList of file names.
		ArrayList<String> list = (ArrayList<String>) getIntent().getSerializableExtra("imageList");
		if (list != null) {
			mImageList = list;
		}
		mPosition = getIntent().getIntExtra("position", 0);
		initUI();
	}

	private void initUI() {
		mBack_View = (RelativeLayout) findViewById(R.id.back_view);
		mOperate_View = (RelativeLayout) findViewById(R.id.operate_view);
		mTitle_Text = (TextView) findViewById(R.id.title_text);
		mView_Pager = (ViewPager) findViewById(R.id.view_pager);
		mBack_View.setOnClickListener(this);
		mOperate_View.setOnClickListener(this);
		mView_Pager.setAdapter(new PhotoPagerAdapter());
		mView_Pager.addOnPageChangeListener(this);
		// The title is set directly here, not left to onPageSelected, so the starting page has a
		// title too.
		mView_Pager.setCurrentItem(mPosition);
		showTitle();
	}

	private void showTitle() {
		// For example, the third of five photos (mPosition 2) shows "3/5".
		mTitle_Text.setText((mPosition + 1) + "/" + mImageList.size());
	}

	/**
	 * 照片装饰：照片全路径、文件名（diy.so 中按它存装饰）、这张照片已有的装饰、原图路径
	 */
	private void gotoDecorate(int position) {
		String fileName = mImageList.get(position);
		// The same directory-plus-file-name concatenation the pager uses to display the photo.
		String photoPath = DiyInfo.getmImgPath(this) + fileName;
		Intent intent = new Intent(this, Cocos2dxDisplayPSActivity.class);
		intent.putExtra("photopath", photoPath);
		intent.putExtra("filename", fileName);
		// 还没有任何装饰时 diy.so 不存在，jsonGetMessage 会报解析错误，这时给空的装饰列表
		intent.putExtra("message", new File(DiyInfo.getmDiyPath(this)).exists()
				? JsonDataUtil.getIntance().jsonGetMessage(this, fileName) : "{\"datas\":[]}");
		// 草稿只保存裁剪后的这一份照片，它就是原图
		intent.putExtra("yphotopath", photoPath);
		startActivity(intent);
		Util.openActivity(this);
	}

	@Override
	public void onClick(View v) {
		if (Util.isFastDoubleClick()) {
			return;
		}
		switch (v.getId()) {
		case R.id.back_view:
			onBackPressed();
			break;
		case R.id.operate_view:
			// 替换当前这张：选图页按 98 把新照片交回图文编辑页的同一下标
			DiyInfo.setmImageIndex(mPosition);
			DiyInfo.setmSwitchType(98);
			startActivity(new Intent(this, ImageCategoryActivity.class));
			Util.openActivity(this);
			// Finished so the preview is not left under the picker; the edit page receives the new
			// photo through replaceImage.
			finish();
			break;
		}
	}

	@Override
	public void onBackPressed() {
		Util.closeActivity(this);
	}

	@Override
	public void onPageSelected(int position) {
		mPosition = position;
		showTitle();
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
	}

	@Override
	public void onPageScrollStateChanged(int state) {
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

	/**
	 * 一页一张照片
	 */
	private class PhotoPagerAdapter extends PagerAdapter {

		@Override
		public int getCount() {
			return mImageList.size();
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		@Override
		public Object instantiateItem(ViewGroup container, final int position) {
			// A fresh ImageView is created per page and removed again in destroyItem; views are
			// not reused.
			ImageView imageView = new ImageView(DiyPreViewPhotosActivity.this);
			imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
			imageView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (!Util.isFastDoubleClick()) {
						// Each page's listener captures its own position, so a tap decorates that
						// page even if mPosition has moved on.
						gotoDecorate(position);
					}
				}
			});
			container.addView(imageView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
			ImageLoader.getInstance().displayImage(
					ImageDownloader.Scheme.FILE.wrap(DiyInfo.getmImgPath(DiyPreViewPhotosActivity.this) + mImageList.get(position)),
					imageView);
			return imageView;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			// Matches instantiateItem, which returns the view itself as the page key;
			// isViewFromObject compares by identity.
			container.removeView((View) object);
		}
	}
}
