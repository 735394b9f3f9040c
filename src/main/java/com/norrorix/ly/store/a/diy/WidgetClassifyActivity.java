/*
 * Shows one category of decoration widgets as a tab strip above a pager, and downloads a chosen
 * online widget into local storage. The launch extra "from" sets mType, which picks both the title
 * and the endpoint that lists the subcategories. The response fills mTypeList, which is always led
 * by a local-downloads entry, and the request's onAfter turns that list into pages and then into
 * tabs. Tabs and pages stay paired by index, so tab clicks arrive in addFragmentToStack and swipes
 * arrive in onPageSelected. Picking a grid item calls back into chooseCategory, which downloads,
 * extracts and registers the item.
 */
package com.norrorix.ly.store.a.diy;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norrorix.ly.store.R;
import com.norrorix.ly.store.adapter.diy.TextTemplateAdapter;
import com.norrorix.ly.store.adapter.diy.TextTemplateCategroyAdapter;
import com.norrorix.ly.store.adapter.diy.WidgetTypesAdapter;
import com.norrorix.ly.store.adapter.viewpager.FragmentAdapter;
import com.norrorix.ly.store.bean.CategoryInfo;
import com.norrorix.ly.store.bean.DiyInfo;
import com.norrorix.ly.store.fragment.diy.MoreWidgetLocalFragment;
import com.norrorix.ly.store.fragment.diy.MoreWidgetOnLineFragment;
import com.norrorix.ly.store.utils.SharedPreferenceUtil;
import com.norrorix.ly.store.utils.Util;
import com.norrorix.ly.store.utils.display.ZipUtil;
import com.norrorix.ly.store.utils.file.FileStorageSD;
import com.norrorix.ly.store.utils.json.JsonDataUtil;
import com.norrorix.ly.store.utils.recyclerview.RecyclerViewAdapter;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.FileCallBack;
import com.zhy.http.okhttp.callback.StringCallback;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

import okhttp3.Call;
import okhttp3.Request;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WidgetClassifyActivity extends FragmentActivity implements View.OnClickListener,
		TextTemplateCategroyAdapter.AddFragmentListener, ViewPager.OnPageChangeListener,
		TextTemplateAdapter.CategoryChooseCustomFilter {
	/**
	 * Set in getIntentData during onCreate and never cleared here, so getIntance returns null
	 * before any instance is created and afterwards returns the most recently created one.
	 */
	public static WidgetClassifyActivity mIntance;
	/**
	 * Static, so the timestamp is taken once when the class loads and every instance tags its
	 * requests with the same value.
	 */
	public static final String mTAG = WidgetClassifyActivity.class.getSimpleName()
			+ System.currentTimeMillis();
	public static final int FRAGMENT_CHANGED = 100;
	private RelativeLayout back_view;
	private TextView mTitle;
	private LinearLayoutManager layoutManager;
	private ArrayList<HashMap<String, Object>> mTypeList = new ArrayList<>();
	private ArrayList<Fragment> mFragments = new ArrayList<>();
	private ViewPager mView_Pager;
	private RecyclerView mRecycler_View;
	private RecyclerViewAdapter mAdapter;
	/**
	 * Widget kind from the "from" extra: 1 to 4 each choose a title and a list endpoint, while the
	 * default 0 or any other value matches none of them.
	 */
	private int mType = 0;
	/**
	 * Index of the page currently shown. It is public so objects holding this activity can read
	 * it, and it is reset to 0 whenever the pages are rebuilt.
	 */
	public int mFragmentIndex = 0;

	public static WidgetClassifyActivity getIntance() {
		return mIntance;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Order matters: mType must be read before init sets the title, and the views must exist
		// before the listener and the request touch them.
		setContentView(R.layout.activity_widget_classify);
		getIntentData();
		init();
		addEventListener();
		getData();
	}

	private void getIntentData() {
		mIntance = this;
		mType = getIntent().getIntExtra("from", 0);
	}

	private void init() {
		mTitle = (TextView) findViewById(R.id.title_text);
		// There is no default branch, so any other mType leaves the title as the layout set it.
		switch (mType) {
		case 1:
			mTitle.setText("更多贴图");
			break;
		case 2:
			mTitle.setText("更多文本框");
			break;
		case 3:
			mTitle.setText("更多动画");
			break;
		case 4:
			mTitle.setText("更多特效");
		}
		back_view = (RelativeLayout) findViewById(R.id.back_view);
		back_view.setOnClickListener(this);
		mView_Pager = (ViewPager) findViewById(R.id.view_pager);
		mRecycler_View = (RecyclerView) findViewById(R.id.recycler_view);
		layoutManager = new LinearLayoutManager(this);
		// Horizontal, so the category names form a scrolling strip of tabs.
		layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
		mRecycler_View.setLayoutManager(layoutManager);
	}

	private void addEventListener() {
		mView_Pager.addOnPageChangeListener(this);
	}

	private void getData() {
		String url = "";
		if (mType == 1) {
			url = "http://api.store.example:8080/jmtravel/json/querystickerdicts";
		} else if (mType == 2) {
			url = "http://api.store.example:8080/jmtravel/json/querytextboxdicts";
		} else if (mType == 3) {
			url = "http://api.store.example:8080/jmtravel/json/queryanimatedicts";
		} else if (mType == 4) {
			url = "http://api.store.example:8080/jmtravel/json/querystickersoftype";
		}
		// The same base parameters from DiyInfo are posted to every endpoint, and no per-type
		// parameter is added, so the url alone selects the kind.
		HashMap<String, String> map = DiyInfo.getHashMap(this);
		OkHttpUtils.post().url(url).params(map).tag(mTAG).build()
				.execute(new StringCallback() {

					@Override
					public void onBefore(Request request) {
					}

					@Override
					public void onAfter() {
						// Pages are built here rather than in onResponse, so they come from
						// whatever mTypeList holds even when the request fails. onError leaves the
						// list untouched, so a failed first load yields no pages.
						addFragments();
					}

					@Override
					public void onError(Call call, Exception e) {
					}

					@Override
					public void onResponse(String result) {
						// Clearing before parsing keeps a repeated response from appending a
						// second set of tabs.
						if (mTypeList != null && mTypeList.size() > 0) {
							mTypeList.clear();
						}
						try {
							JSONObject jsObj = new JSONObject(result);
							// getInt throws when "code" is missing; the catch then leaves
							// mTypeList cleared and empty, so no tabs or pages appear.
							int code = jsObj.getInt("code");
							// The first tab always shows the locally downloaded items
							HashMap<String, Object> map = new HashMap<>();
							map.put("name", "已下载");
							map.put("type", -1);
							map.put("maintype", -1);
							mTypeList.add(map);
							// Server categories are appended only for a nonzero code. With code 0
							// the list holds just the local entry, which gives a single page.
							if (code != 0) {
								JSONArray jsonArray = jsObj
										.getJSONArray("data");
								JsonDataUtil.getIntance().jsonGetMoreTypes(WidgetClassifyActivity.this, jsonArray,
												mTypeList);
							}
						} catch (JSONException e1) {
							e1.printStackTrace();
						}
					}
				});
	}

	private void addFragments() {
		if (mFragments != null) {
			mFragments.clear();
		}
		// Pages mirror mTypeList one to one: entry 0 becomes the local page and every later entry
		// becomes an online page for its maintype.
		for (int i = 0; i < mTypeList.size(); i++) {
			Fragment fragment;
			Bundle bundle = new Bundle();
			if (i == 0) {
				fragment = new MoreWidgetLocalFragment();
				bundle.putInt("type", mType);
			} else {
				fragment = new MoreWidgetOnLineFragment();
				bundle.putInt("type", mType);
				// The cast and the unboxing for putInt require every server entry to carry an
				// Integer maintype; a missing value throws NullPointerException.
				bundle.putInt("maintype", (Integer) mTypeList.get(i).get("maintype"));
			}
			fragment.setArguments(bundle);
			mFragments.add(fragment);
		}
		mView_Pager.setAdapter(new FragmentAdapter(mFragments,
				getSupportFragmentManager()));
		// Reset here so the index matches the new pager, which is moved to page 0 on the next
		// line.
		mFragmentIndex = 0;
		mView_Pager.setCurrentItem(0);
		showUI();
	}

	private void showUI() {
		// A new tab adapter is built on each rebuild over the same mTypeList the pages came from,
		// so tab positions equal page indexes.
		mAdapter = new RecyclerViewAdapter(
				new WidgetTypesAdapter(this, this, mTypeList));
		mRecycler_View.setAdapter(mAdapter);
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
		super.onBackPressed();
	}

	@Override
	public void addFragmentToStack(int adapterId, int templateId) {
		// adapterId is the tab position and is used directly as the page index, because tabs and
		// pages come from the same list order; templateId is not needed to pick the page.
		mView_Pager.setCurrentItem(adapterId);
	}

	/**
	 * 选中一个组件（MoreWidgetOnLineFragment 的格子）：下载它的 zip（路径按 /mnt/sdcard/9man/ly/ 下的布局）并解压；
	 * 贴图、文本框的 unit/more/<名>.so 是它在 unit/unitdata.so 里的一行，加进去。DiyBackFrom 让照片装饰页
	 * 回来时刷新这一类的列表（1 贴图，2 文本框，3 动画）
	 */
	@Override
	public void chooseCategory(final CategoryInfo categoryInfo) {
		// 已下载页的组件没有下载地址：已在解压目录下，不再下载
		if (categoryInfo.mFilePathSo.length() == 0) {
			return;
		}
		final String root = "/mnt/sdcard/9man/ly/";
		// The archive is saved under root with the item's file name, for example root plus
		// "heart.zip".
		OkHttpUtils.get().url(categoryInfo.mFilePathSo).tag(mTAG).build()
				.execute(new FileCallBack(root, categoryInfo.mFilename) {

					@Override
					public void inProgress(float progress) {
					}

					@Override
					public void onError(Call call, Exception e) {
						Util.toastMessage(WidgetClassifyActivity.this, e.toString());
					}

					@Override
					public void onResponse(File file) {
						// The archive is deleted right after extraction, so only the extracted
						// files remain under root.
						ZipUtil.getIntance().unZip(file.getAbsolutePath(), root);
						file.delete();
						// Every ".zip" in the file name becomes ".so", so "heart.zip" maps to
						// unit/more/heart.so. When no such file was extracted, registration is
						// skipped and only the flag and the toast follow.
						File unit = new File(root + "unit/more/" + categoryInfo.mFilename.replace(".zip", ".so"));
						if (unit.isFile()) {
							try {
								String data = FileStorageSD.readSDcardFile(root + "unit/unitdata.so");
								// An empty index starts as {"datas": []}. The item's line is
								// appended without checking for an earlier copy, so downloading
								// the same item again adds it twice.
								JSONObject units = data.length() == 0 ? new JSONObject().put("datas", new JSONArray()) : new JSONObject(data);
								units.getJSONArray("datas").put(new JSONObject(FileStorageSD.readSDcardFile(unit.getPath())));
								FileStorageSD.saveSDcardFileString("unit/unitdata.so", units.toString());
							} catch (JSONException e) {
								Util.toastMessage(WidgetClassifyActivity.this, e.toString());
								// Returning here skips the DiyBackFrom flag and the success toast,
								// even though the extracted files stay on disk.
								return;
							}
						}
						// Stored only after a successful download and, where a unit file exists, a
						// successful registration.
						SharedPreferenceUtil.getIntance().insertIntegerData(WidgetClassifyActivity.this, "DiyBackFrom", mType);
						Util.toastMessage(WidgetClassifyActivity.this, "已下载");
					}
				});
	}

	@Override
	public void onPageScrollStateChanged(int position) {
	}

	@Override
	public void onPageScrolled(int position, float positionOffset,
			int positionOffsetPixels) {
	}

	@Override
	public void onPageSelected(int position) {
		// Tab rows are rebound on every page change so they redraw against the new index.
		mFragmentIndex = position;
		if (mAdapter != null) {
			mAdapter.notifyDataSetChanged();
		}
	}

}
