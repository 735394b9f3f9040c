/*
 * Picks a replacement text template. It loads categories from the server into mCategoryList, shows
 * them in a horizontal strip, and swaps in one fragment per chosen category. A choice returns
 * through chooseCategory, which downloads and parses the template on a background thread and then
 * hands it to TextEditOneActivity. A static mIntance exposes the live page to other classes; it is
 * set in getIntentData and cleared in onDestroy only if it still refers to this instance.
 */
package com.norrorix.ly.store.a.diy;

import android.graphics.Rect;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.RelativeLayout;

import com.norrorix.ly.store.R;
import com.norrorix.ly.store.adapter.diy.TextTemplateAdapter;
import com.norrorix.ly.store.adapter.diy.TextTemplateCategroyAdapter;
import com.norrorix.ly.store.bean.CategoryInfo;
import com.norrorix.ly.store.bean.DiyInfo;
import com.norrorix.ly.store.dialog.WaitDialog;
import com.norrorix.ly.store.fragment.diy.DiyTemplateCategoryFragment;
import com.norrorix.ly.store.utils.SharedPreferenceUtil;
import com.norrorix.ly.store.utils.Util;
import com.norrorix.ly.store.utils.file.FileUtil;
import com.norrorix.ly.store.utils.json.JsonDataUtil;
import com.umeng.analytics.MobclickAgent;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import okhttp3.Call;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 更换文字模版（TextEditOneActivity 的 change_text 打开，extra "template" 为当前场景的模版）。
 * 上方是文字模版分类横条（TextTemplateCategroyAdapter，分类来自 querytexttemplatedicts），下方是所选分类的
 * DiyTemplateCategoryFragment（照片文字模版 / 全文字模版两页，每页 DiyTemplateFragment 的模版格子）。
 * 选中一个模版后把模版文件下载到作品目录，读出它的文字，交给 TextEditOneActivity.refreshCoC，然后关闭。
 */
public class DiyTemplateActivity extends FragmentActivity implements View.OnClickListener,
		TextTemplateCategroyAdapter.AddFragmentListener, TextTemplateAdapter.CategoryChooseCustomFilter {

	private static DiyTemplateActivity mIntance;

	/**
	 * The timestamp makes the tag unique per instance, so cancelTag in onDestroy cancels only this
	 * page's request.
	 */
	private final String mTAG = DiyTemplateActivity.class.getSimpleName() + System.currentTimeMillis();

	/**
	 * 当前分类在横条中的位置（TextTemplateCategroyAdapter 据此高亮）
	 */
	public int mAdapterId = 0;

	private RelativeLayout mBack_View;
	private RecyclerView mRecycler_View;
	private ArrayList<Map<String, Object>> mCategoryList = new ArrayList<>();
	private WaitDialog mWaitDialog;

	public static DiyTemplateActivity getIntance() {
		return mIntance;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_diy_template);
		getIntentData();
		initUI();
		getCategorys();
	}

	private void getIntentData() {
		mIntance = this;
		// 当前场景所用的模版在模版格子中显示为已选（TextTemplateAdapter 读 "Category"）
		CategoryInfo template = (CategoryInfo) getIntent().getSerializableExtra("template");
		// Written even when the extra is missing, so a value left from an earlier visit is always
		// overwritten.
		SharedPreferenceUtil.getIntance().insertStringData(this, "Category",
				template != null ? template.mFilename : "-1");
	}

	private void initUI() {
		mBack_View = (RelativeLayout) findViewById(R.id.back_view);
		mBack_View.setOnClickListener(this);
		mRecycler_View = (RecyclerView) findViewById(R.id.recycler_view);
		LinearLayoutManager manager = new LinearLayoutManager(this);
		manager.setOrientation(LinearLayoutManager.HORIZONTAL);
		mRecycler_View.setLayoutManager(manager);
		// 分类名之间留出间距
		final int space = Util.dip2px(this, 14);
		mRecycler_View.addItemDecoration(new RecyclerView.ItemDecoration() {
			@Override
			public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
				outRect.set(space, 0, space, 0);
			}
		});
	}

	/**
	 * 获取文字模版分类
	 */
	private void getCategorys() {
		HashMap<String, String> map = DiyInfo.getHashMap(this);
		OkHttpUtils.post().url("http://api.example:8080/jmtravel/json/querytexttemplatedicts").params(map)
				.tag(mTAG).build().execute(new StringCallback() {

					@Override
					public void onError(Call call, Exception e) {
						// No toast once the page is finishing, since the request can complete
						// after the user leaves.
						if (!isFinishing()) {
							Util.toastMessage(DiyTemplateActivity.this, e.toString());
						}
					}

					@Override
					public void onResponse(String result) {
						try {
							JSONArray jsonArray = new JSONObject(result).getJSONArray("data");
							// The strip is built only when the parser returns more than 0 and the
							// page is still alive; otherwise the strip stays empty, with no
							// message.
							if (JsonDataUtil.getIntance().jsonGetAllTextCategory(DiyTemplateActivity.this, jsonArray,
									mCategoryList) > 0 && !isFinishing()) {
								showUI();
							}
						} catch (Exception e) {
							Util.toastMessage(DiyTemplateActivity.this, e.toString());
						}
					}
				});
	}

	private void showUI() {
		// Resets the highlight to the first category, which the adapter opens as it is
		// constructed.
		mAdapterId = 0;
		// 构造时即打开第一个分类（addFragmentToStack(0, ...)）
		mRecycler_View.setAdapter(new TextTemplateCategroyAdapter(this, this, mCategoryList, true));
	}

	/**
	 * 显示所选分类的模版页
	 */
	@Override
	public void addFragmentToStack(int position, int templateDictId) {
		// mAdapterId is set before the swap so the strip highlights the right name. replace keeps
		// one category fragment in template_view, and commitAllowingStateLoss lets this run even
		// after state has been saved, at the cost of that transaction possibly not being restored.
		mAdapterId = position;
		getSupportFragmentManager().beginTransaction()
				.replace(R.id.template_view, DiyTemplateCategoryFragment.newInstance(templateDictId))
				.commitAllowingStateLoss();
	}

	/**
	 * 选中模版：下载模版文件并读出其中的文字，再交给文字编辑页
	 */
	@Override
	public void chooseCategory(final CategoryInfo categoryinfo) {
		new AsyncTask<Void, Void, String>() {

			@Override
			protected void onPreExecute() {
				// Created on the main thread before the download starts, and made non-cancelable
				// so it cannot be dismissed mid-download.
				mWaitDialog = new WaitDialog(DiyTemplateActivity.this);
				mWaitDialog.setMessage(R.string.jm_please_wait_str);
				mWaitDialog.setCancelable(false);
			}

			@Override
			protected String doInBackground(Void... params) {
				return downloadCategory(categoryinfo);
			}

			@Override
			protected void onPostExecute(String error) {
				Util.closeDialog(mWaitDialog);
				// On failure the page stays open with a toast, so the user can pick again.
				if (error != null) {
					Util.toastMessage(DiyTemplateActivity.this, error);
					return;
				}
				// If the text edit page is already gone, the downloaded template is not applied
				// and this page still closes.
				if (TextEditOneActivity.getIntance() != null) {
					TextEditOneActivity.getIntance().refreshCoC(categoryinfo);
				}
				Util.closeActivity(DiyTemplateActivity.this);
			}
		}.execute();
	}

	/**
	 * 把模版文件（mFilePathSo）下载到作品目录下，文件名为 mFilename，并把其中的文字读入 mTextList
	 *
	 * @return 失败时的提示，成功为 null
	 */
	private String downloadCategory(CategoryInfo categoryInfo) {
		try {
			File dir = new File(DiyInfo.getmAllPath_Dir(this));
			if (!dir.exists()) {
				dir.mkdirs();
			}
			File file = new File(dir, categoryInfo.mFilename);
			// 服务器给的文件名只能落在作品目录内
			if (!file.getCanonicalPath().startsWith(dir.getCanonicalPath() + File.separator)) {
				return "invalid file name: " + categoryInfo.mFilename;
			}
			if (file.exists()) {
				file.delete();
			}
			URLConnection con = new URL(categoryInfo.mFilePathSo).openConnection();
			InputStream is = con.getInputStream();
			OutputStream os = new FileOutputStream(file);
			// Copies in 1 KB chunks until read returns -1 at the end of the stream.
			byte[] bs = new byte[1024];
			int len;
			while ((len = is.read(bs)) != -1) {
				os.write(bs, 0, len);
			}
			os.close();
			is.close();
			// The file is read back and trimmed; it has to be a JSON object with a "datas" array,
			// otherwise the exception text becomes the error.
			JSONArray jsonArray = new JSONObject(FileUtil.getIntance().readFile(file).trim()).getJSONArray("datas");
			// A negative result is treated as a bad template, and the message names the file.
			if (JsonDataUtil.getIntance().jsonCategoryNum(this, jsonArray, categoryInfo) < 0) {
				return "template: " + categoryInfo.mFilename;
			}
			return null;
		} catch (Exception e) {
			// Network, file and JSON failures all end up here as a message shown by onPostExecute.
			return e.toString();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back_view:
			onBackPressed();
			break;
		}
	}

	@Override
	public void onBackPressed() {
		Util.closeActivity(this);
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
		OkHttpUtils.getInstance().cancelTag(mTAG);
		// Guards against an older instance, destroyed after a newer one was created, clearing the
		// newer instance's reference.
		if (mIntance == this) {
			mIntance = null;
		}
	}
}
