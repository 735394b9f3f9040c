/*
 * Hosts the photo-category fragment for picking images into a DIY draft, and runs chapter setup
 * when a new draft is started. onCreate reads the intent extras and resets the shared DiyInfo
 * image list. On a fresh start it adds the fragment; for a first-created draft not opened with
 * fromType 1, it also fetches chapter types to build the name-and-type dialog. createChapter posts
 * the chosen title and type and collects category entries. downloadCategory then saves the first
 * entry's file into the draft directory before recording the chapter JSON and clearing the
 * first-create flag in DiyInfo.
 */
package com.norrorix.ly.store.a.diy;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norrorix.ly.store.R;
import com.norrorix.ly.store.bean.CategoryInfo;
import com.norrorix.ly.store.bean.DiyInfo;
import com.norrorix.ly.store.dialog.diy.SetChapterNameAndTypeDialog;
import com.norrorix.ly.store.fragment.diy.ImageCategoryFragment;
import com.norrorix.ly.store.utils.Util;
import com.norrorix.ly.store.utils.cache.NativeImageLoader;
import com.norrorix.ly.store.utils.file.FileUtil;
import com.norrorix.ly.store.utils.json.JsonDataUtil;
import com.umeng.analytics.MobclickAgent;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Request;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ImageCategoryActivity extends FragmentActivity implements View.OnClickListener, SetChapterNameAndTypeDialog.CreateChapterSetNameAndTypeFilter {

	/**
	 * Serves both as the tag used to find the fragment again after recreation and as the OkHttp
	 * request tag.
	 */
	private String mTAG = ImageCategoryActivity.class.getSimpleName();
	/**
	 * Set in getIntentData and cleared in onDestroy, so getIntance returns null once the activity
	 * is destroyed.
	 */
	public static ImageCategoryActivity mIntance;
	private ImageCategoryFragment mPhotoCategoryFragment;

	private RelativeLayout mBack_View;
	private TextView mTitle_Text;

	/**
	 * 章节类型
	 */
	private SetChapterNameAndTypeDialog mDialog;

	/**
	 * Filled by getChapterType with the chapter types that the dialog offers.
	 */
	private ArrayList<Map<String, Object>> mTypes = new ArrayList<Map<String, Object>>();
	/**
	 * Filled by createChapter's response; only the first entry is downloaded, and onPostExecute
	 * empties the list after each download attempt so a later call starts fresh.
	 */
	private ArrayList<CategoryInfo> mCategoryInfos = new ArrayList<CategoryInfo>();

	private String mFilePath = null;
	private int mFromType;
	private int mPosition;
	/**
	 * True only when this page started a new draft; onBackPressed then deletes that draft's
	 * directory and DiyInfo state.
	 */
	private boolean mIsFirstC = false;

	public static ImageCategoryActivity getIntance() {
		return mIntance;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_main_fragment_with_header);

		// 获取Intent传递过来的值
		getIntentData();
		// 初始化UI
		initUI();
		// 添加事件监听
		addEventListener();
		// 第一次选择分镜场景
		if (savedInstanceState == null) {
			// Runs only on a fresh start; after recreation, onRestoreInstanceState reattaches the
			// restored fragment instead, so no second copy is added.
			setTabSelection();
			// fromType 1 skips chapter setup, matching getIntentData, which also skips the image
			// count for that type.
			if (DiyInfo.getmIsFirstCreate(this) && mFromType != 1) {
				mIsFirstC = true;
				// 获取章节类型
				getChapterType();
			}

		}
	}

	/**
	 * 获取章节类型
	 */
	private void getChapterType() {
		HashMap<String, String> hashMap = DiyInfo.getHashMap(this);

		OkHttpUtils.post().url("http://it.example:8080/jmtravel/json/querytemplatedicts").params(hashMap).tag(mTAG).build().execute(new StringCallback() {

			@Override
			public void onBefore(Request request) {
				super.onBefore(request);
			}

			@Override
			public void onResponse(String response) {
				try {
					JSONArray jsonData = new JSONObject(response).getJSONArray("data");
					int types = JsonDataUtil.getIntance().jsonGetAllTextCategory(ImageCategoryActivity.this, jsonData, mTypes);
					// The dialog is built only when at least one type was parsed; otherwise
					// mDialog stays null.
					if (types > 0) {
						mDialog = new SetChapterNameAndTypeDialog(ImageCategoryActivity.this, ImageCategoryActivity.this, mTypes);
					}

				} catch (JSONException e) {
					Log.i("ZYK", e.toString());
				}
			}

			@Override
			public void onError(Call call, Exception e) {
				Log.i("ZYK", e.toString());
			}
		});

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

	@Override
	protected void onDestroy() {
		super.onDestroy();
		mIntance = null;
		// 释放内存数据
		NativeImageLoader.getInstance().trimMemCache();
	}

	/**
	 * 当Activity被系统杀死再重建时接受之前收到的数据，这样Fragment就不会重叠 在onStart之前执行
	 */
	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		// Recovers the fragment the FragmentManager restored under mTAG, so setTabSelection shows
		// it rather than adding a duplicate.
		mPhotoCategoryFragment = (ImageCategoryFragment) getSupportFragmentManager().findFragmentByTag(mTAG);
		setTabSelection();
	}

	// 拍照（ImageCategoryAdapter 以本页发起，请求码 10）的结果交给照片目录页
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Relies on mPhotoCategoryFragment having been set by setTabSelection or
		// onRestoreInstanceState.
		mPhotoCategoryFragment.onActivityResult(requestCode, resultCode, data);
	}

	// 获取Intent传递过来的值
	private void getIntentData() {
		// Clears the selection before the fragment is created, so it starts empty; the draft
		// number and directory are assigned only when DiyInfo reports a first create.
		DiyInfo.clearImageList();
		mIntance = this;
		// 得到从上一个页面传过来的Intent对象
		Intent intent = getIntent();
		// 通过Intent对象拿到它所携带的数据包
		mFilePath = intent.getStringExtra("filePath");
		mFromType = intent.getIntExtra("fromType", 0);
		// Defaults to -1 when no position extra was passed; position, filePath and fromType are
		// all forwarded into the fragment's arguments.
		mPosition = intent.getIntExtra("position", -1);
		if (DiyInfo.getmIsFirstCreate(this)) {
			// 设置草稿编号
			DiyInfo.setmChapter(this, Util.getDraftNum(this));
			DiyInfo.setmAllPath_DirCreate(this, 3, 0, DiyInfo.getmChapter(this));
		}
		if (mFromType != 1) {
			// 创建全部图片列表
			DiyInfo.setmAllImageCount(3, JsonDataUtil.getIntance().jsonGetAllImagesCount(this));
		}
	}

	// 初始化UI
	private void initUI() {
		mBack_View = (RelativeLayout) findViewById(R.id.back_view);
		mTitle_Text = (TextView) findViewById(R.id.title_text);
		mTitle_Text.setText(R.string.jm_photo_str);
	}

	// 添加事件监听
	private void addEventListener() {
		mBack_View.setOnClickListener(this);
	}

	// 设置选中的默认Fragment内容
	private void setTabSelection() {
		FragmentManager fragmentManager = getSupportFragmentManager();
		FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();

		if (mPhotoCategoryFragment == null) {
			mPhotoCategoryFragment = new ImageCategoryFragment();
			Bundle bundle = new Bundle();
			bundle.putString("filePath", mFilePath);
			bundle.putInt("fromType", mFromType);
			bundle.putInt("position", mPosition);
			mPhotoCategoryFragment.setArguments(bundle);
			fragmentTransaction.add(R.id.content_view, mPhotoCategoryFragment, mTAG);
		} else {
			fragmentTransaction.show(mPhotoCategoryFragment);
		}
		// commitAllowingStateLoss avoids the IllegalStateException a plain commit throws after
		// state has been saved, at the cost of the transaction possibly not being kept in saved
		// state.
		fragmentTransaction.commitAllowingStateLoss();
	}

	@Override
	public void onClick(View v) {
		// Taps arriving too quickly after the previous one are dropped.
		if (Util.isFastDoubleClick())
			return;
		switch (v.getId()) {
			case R.id.back_view :
				onBackPressed();
				break;
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the first down event of the back key is handled, so holding the key does not repeat
		// it; the dialog is closed first so it does not outlive the activity.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			Util.closeDialog(mDialog);
			onBackPressed();
		}
		return false;
	}

	// 重写back键方法
	public void onBackPressed() {
		// 清空选择图片列表
		DiyInfo.clearImageList();

		// Abandoning a newly created draft removes its directory and resets DiyInfo, so no empty
		// draft is left behind.
		if (mIsFirstC) {
			FileUtil.getIntance().deleteFile(DiyInfo.getmAllPath_Dir(this));
			DiyInfo.clearAllMessage(this);
			DiyInfo.clearmActivityList();
		}
		Util.closeActivity(this);
	}

	/**
	 * 首次创建一个草稿时，设置章节名称和主要类型隶属的操作
	 */
	public void createChapter(final String title, final int chapterType) {
		Map<String, String> mParams = DiyInfo.getHashMap(ImageCategoryActivity.this);
		// The request combines the common DiyInfo parameters with the draft's hvflag and the
		// chosen template dict id.
		mParams.put("hvflag", String.valueOf(DiyInfo.getmChapterType(ImageCategoryActivity.this)));
		mParams.put("templatedictid", String.valueOf(chapterType));

		OkHttpUtils.post().url("http://it.example:8080/jmtravel/json/queryrandtitletemplate").params(mParams).tag(mTAG).build().execute(new StringCallback() {

			@Override
			public void onBefore(Request request) {
			}

			@Override
			public void onAfter() {
				// onAfter runs after the response or error callback, so the download starts only
				// when onResponse has put at least one entry into mCategoryInfos.
				if (!mCategoryInfos.isEmpty()) {
					downloadCategory(title, chapterType);
				}
			}

			@Override
			public void onError(Call call, Exception e) {
				// The isFinishing check keeps the toast from appearing on an activity that is
				// closing.
				if (ImageCategoryActivity.this != null && !ImageCategoryActivity.this.isFinishing()) {
					Util.toastMessage(ImageCategoryActivity.this, e.toString());
				}
			}

			@Override
			public void onResponse(String result) {
				try {
					JSONArray jsonData = new JSONObject(result).getJSONArray("data");
					JsonDataUtil.getIntance().jsonGetTitleCategory(ImageCategoryActivity.this, jsonData, title, mCategoryInfos);
				} catch (JSONException e) {
					Log.i("ZYK", e.toString());
				}
			}
		});

	}

	/**
	 * Canonical paths resolve '..' and symlinks, and appending the separator keeps a sibling such
	 * as drafts/12 from matching base drafts/1. Example: dir drafts/7 with filename ../8/a.so
	 * resolves to drafts/8/a.so, which fails the prefix test. Any IOException counts as outside.
	 */
	private static boolean isInsideDir(File dir, File file) {
		try {
			String base = dir.getCanonicalPath() + File.separator;
			return file.getCanonicalPath().startsWith(base);
		} catch (IOException e) {
			return false;
		}
	}

	/**
	 * 下载片头
	 */
	private void downloadCategory(final String title, final int chapterType) {
		new AsyncTask<Void, Void, Void>() {

			private boolean mFailed = false;

			@Override
			protected void onPreExecute() {
			}

			@Override
			protected Void doInBackground(Void... params) {
				String urlDownload = mCategoryInfos.get(0).mFilePathSo;
				// The target directory is named after the draft number, so each draft keeps its
				// own downloaded file.
				String dirName = "/mnt/sdcard/9man/ly/drafts/" + DiyInfo.getmChapter(ImageCategoryActivity.this);
				File f = new File(dirName);
				if (!f.exists()) {
					f.mkdirs();
				}
				// 设置下载so文件路径
				String newFileName = dirName + File.separator + mCategoryInfos.get(0).mFilename;

				File file = new File(newFileName);
				if (!isInsideDir(f, file)) {
					Log.i("DiyTemplateActivity  downloadCategory", "invalid file name: " + mCategoryInfos.get(0).mFilename);
					return null;
				}
				// Any earlier copy is removed so the file is written fresh.
				if (file.exists()) {
					file.delete();
				}

				try {
					URL url = new URL(urlDownload);
					URLConnection con = url.openConnection();
					InputStream is = con.getInputStream();
					// Copies the response in 1024-byte chunks until read returns -1 at end of
					// stream.
					byte[] bs = new byte[1024];
					int len;
					OutputStream os = new FileOutputStream(newFileName);
					while ((len = is.read(bs)) != -1) {
						os.write(bs, 0, len);
					}
					os.close();
					is.close();
				} catch (Exception e) {
					Log.i("DiyTemplateActivity  downloadCategory", e.toString());
					// onPostExecute reads this flag on the UI thread; when set, it only clears the
					// list and skips the DiyInfo updates.
					mFailed = true;
				}
				return null;
			}

			@Override
			protected void onPostExecute(Void result) {
				if (mFailed) {
					mCategoryInfos.clear();
					return;
				}
				// 初次创建Json对象(Json对象的第一创建）
				JSONObject jsonSo = JsonDataUtil.getIntance().jsonCreateSoObject(DiyInfo.getmChapterType(ImageCategoryActivity.this), title, chapterType);
				// 将片头存入json对象中
				DiyInfo.setmChapterJson(JsonDataUtil.getIntance().jsonCreateGroupObject(1, mCategoryInfos, null, jsonSo));
				// Resets the draft to group 0 and scene 0, then clears the first-create flag, so
				// reopening this page will not repeat chapter setup.
				DiyInfo.setmGroupIndex(ImageCategoryActivity.this, 0);
				DiyInfo.setmSceneIndex(0);
				DiyInfo.setmIsFirstCreate(ImageCategoryActivity.this, false);
				DiyInfo.setmSwitchType(6);
				mCategoryInfos.clear();
			}
		}.execute();
	}
}
