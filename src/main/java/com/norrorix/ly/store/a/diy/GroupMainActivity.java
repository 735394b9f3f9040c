/*
 * Shows the scenes of one group of a chapter being edited, and routes the user to the screens that
 * add scenes, voice or a preview. The chapter JSON, group index and scene index live in DiyInfo's
 * static state, which this activity reads, clamps and saves. getDatas builds the group dropdown
 * labels and clamps the scene index on a background thread, then creates a GroupAdapter on the UI
 * thread. Add-scene dialog buttons and template results come back through onClick and
 * afterGetTemplate. Back always opens a dialog whose choice writes or deletes the S0/S1 files,
 * clears DiyInfo and closes the screen.
 */
package com.norrorix.ly.store.a.diy;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norrorix.ly.store.R;
import com.norrorix.ly.store.adapter.diy.GroupAdapter;
import com.norrorix.ly.store.bean.CategoryInfo;
import com.norrorix.ly.store.bean.ChapterInfo;
import com.norrorix.ly.store.bean.DiyInfo;
import com.norrorix.ly.store.db.ChapterDao;
import com.norrorix.ly.store.dialog.NormalDialog;
import com.norrorix.ly.store.dialog.diy.DiyGroupMainDialog;
import com.norrorix.ly.store.utils.SharedPreferenceUtil;
import com.norrorix.ly.store.utils.Util;
import com.norrorix.ly.store.utils.file.FileUtil;
import com.norrorix.ly.store.utils.json.JsonDataUtil;
import com.norrorix.ly.store.utils.thread.display.CheckVersionThread;
import com.norrorix.ly.store.utils.thread.diy.RandomGetTemplateThread;
import com.norrorix.ly.store.view.popup.GroupPopupWindow;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/*
 * 组首页-s0
 */
public class GroupMainActivity extends Activity implements View.OnClickListener, RandomGetTemplateThread.RandomGetTemplateFilter{
	/**
	 * Set in getIntentData and reset to null in onDestroy, so getIntance returns null before
	 * creation and after destruction and callers must check it.
	 */
	public static GroupMainActivity mIntance = null;
	/**工具实例*/
	private RecyclerView mRecycler_View;//列表实例
	private GroupAdapter mAdapter;//适配器实例
	private AnimationDrawable mAnimationDrawable;//加载动画实例
	private DiyGroupMainDialog mMainDialog;//动态编辑-组主页实例
	private GroupPopupWindow mPopupWindow;//组切换弹窗类
	private ChapterInfo mChapterInfo;//章节信息类实例
	/**变量*/
	private ArrayList<String> mStringList = new ArrayList<String>();//下拉列表文字
	/**
	 * mScreenWidth is the popup width and mScrollY its vertical offset, both set in getIntentData.
	 */
	private int mScreenWidth,mScrollY = 0;//屏幕参数
	/**
	 * Read from the "whichinto" preference (default 3); only the value 2 switches backListener to
	 * edit-mode texts and actions.
	 */
	public int mWhichInto = 3;//进入页面方式  2:编辑 其他:创建
	/***组件*/
	private RelativeLayout mBottom_View,mBack_View,mOperate_View,mLoad_View;//底部工具栏,返回键,编辑键,加载布局
	private LinearLayout mTitle_View,mAddVoice_View,mPreView_View,mAdd_Sence_View;//标题布局,加配音,预览播放,添加场景
	private TextView mTitle_Text,mOperate_Text;//标题文字,操作文字
	private ImageView mPushDown_Img;//标题下拉箭头
	
	public static GroupMainActivity getIntance() {  
        return mIntance;  
	} 
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_group_main);
		getIntentData();
		initUI();
		addEventListener();
		// A restored activity is loaded instead by onRestoreInstanceState, which runs after
		// onCreate once the scene index and chapter JSON are back, so the list is not loaded
		// twice.
		if(savedInstanceState == null)
			getDatas();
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
	}
	
	@Override
	protected void onRestart() {
		// The list is rebuilt on return so edits made in other screens appear in it (an editor
		// that drops a new scene replaces the group's scene array).
		if(mAdapter != null)
			refreshRecyclerView();
		// mAdapter is null until the first load reaches showUI and again during every reload, so
		// returning to the screen never starts a second load while one is running.
		super.onRestart();
	}
	
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Only the scene index is read back from the bundle; onRestoreInstanceState reloads the
		// chapter from the file at getSoPath.
		outState.putString("chapterJson", DiyInfo.getmChapterJson().toString());
		outState.putInt("sceneIndex", DiyInfo.getmSceneIndex());
	}
	
	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		System.out.println("GroupMainActivity.onRestoreInstanceState() start");
		try {
			DiyInfo.setmSceneIndex(savedInstanceState.getInt("sceneIndex"));
			// If that file does not parse, the exception is logged and getDatas is not called, so
			// no list is built.
			DiyInfo.setmChapterJson(new JSONObject(FileUtil.getIntance().readFile(DiyInfo.getSoPath(this))));
			getDatas();
			System.out.println("GroupMainActivity.onRestoreInstanceState() full");
		} catch (JSONException e) {
			Log.i("ZYK",e.toString());
		}
	}
	
	/**
	 * 初始化页面数据
	 */
	private void getIntentData() {
		mIntance = this;
		DiyInfo.addmActivity(this);
		mWhichInto = SharedPreferenceUtil.getIntance().getIntegerData(this, "whichinto", 3);
		DisplayMetrics display = getResources().getDisplayMetrics();
		mScreenWidth = display.widthPixels;
		// Status bar height plus 45 times the density, with the density cast to int first: status
		// bar 72 px at density 3.0 gives 72+135=207, while density 2.75 counts as 2 and adds 90.
		mScrollY = Util.getStatusHeight(this) + (int)display.density*45;//上移常量
    }
	
	/**
	 * 初始化UI控件
	 */
	private void initUI() {
		mBack_View = (RelativeLayout) findViewById(R.id.back_view);
		mTitle_View = (LinearLayout) findViewById(R.id.title_view);
		mTitle_Text = (TextView) findViewById(R.id.title_text);
		mPushDown_Img = (ImageView) findViewById(R.id.pushdown_img);
		mPushDown_Img.setVisibility(View.VISIBLE);
		mOperate_View = (RelativeLayout) findViewById(R.id.operate_view);
		mOperate_Text = (TextView) findViewById(R.id.operate_text);
		mOperate_View.setVisibility(View.VISIBLE);
		mOperate_Text.setText(R.string.jm_create_str);
		mRecycler_View = (RecyclerView) findViewById(R.id.recycler_view);
		mRecycler_View.setLayoutManager(new LinearLayoutManager(this));
		
		mBottom_View = (RelativeLayout) findViewById(R.id.bottom_view);
		mAddVoice_View = (LinearLayout) findViewById(R.id.addvoice_view);
		mPreView_View = (LinearLayout) findViewById(R.id.preview_view);
		mAdd_Sence_View = (LinearLayout) findViewById(R.id.add_sence_view);
		
		mLoad_View = (RelativeLayout) findViewById(R.id.load_view);
		mAnimationDrawable = (AnimationDrawable) ((ImageView) findViewById(R.id.load_img)).getDrawable();
	}
		
	/**
	 * 给控件添加事件监听
	 */
	private void addEventListener() {
		mBack_View.setOnClickListener(this);
		mTitle_View.setOnClickListener(this);
		mOperate_View.setOnClickListener(this);
		mAddVoice_View.setOnClickListener(this);
		mPreView_View.setOnClickListener(this);
		mAdd_Sence_View.setOnClickListener(this);
	}
	
	/**
	 * 获取数据
	 */
	private void getDatas() {
		// onPreExecute hides the list and toolbar and starts the loading animation; onPostExecute
		// reverses that and builds the adapter, so the UI is never shown half-loaded.
		new AsyncTask<Void, Void, JSONArray>() {
			@Override
			protected void onPreExecute() {
				mRecycler_View.setVisibility(View.GONE);
				mLoad_View.setVisibility(View.VISIBLE);
				mBottom_View.setVisibility(View.GONE);
				if(!mAnimationDrawable.isRunning())
					         mAnimationDrawable.start(); 
			}

			@Override
			protected JSONArray doInBackground(Void... params) {
				getGroupCounts();
				// Keeps the scene index inside the current scene count: with 3 scenes an index of
				// 5 is above 2 and becomes 0; with no scenes the limit is -1 and the index is set
				// to 0.
				if(DiyInfo.getmSceneIndex() > JsonDataUtil.getIntance().jsonGetSenceCount(GroupMainActivity.this)-1)
					DiyInfo.setmSceneIndex(0);
				return JsonDataUtil.getIntance().jsonGetSenceArray(DiyInfo.getmGroupIndex(GroupMainActivity.this));
			}

			@Override
			protected void onPostExecute(JSONArray JsonSenceArray) {
				mRecycler_View.setVisibility(View.VISIBLE);
				mLoad_View.setVisibility(View.GONE);
				mBottom_View.setVisibility(View.VISIBLE);
				if(mAnimationDrawable.isRunning())
				         mAnimationDrawable.stop(); 
				showUI();
			}
			
		}.execute();
	}
	
	/**
	 * 重新加载列表
	 */
	public void refreshRecyclerView() {
		// Nulling the adapter here also makes onRestart skip reloading until showUI sets a new
		// one.
		if(mAdapter != null)
			mAdapter = null;
		getDatas();
	}
	
	/**
	 * 获取组数量并生成下拉列表文字
	 */
	private void getGroupCounts() {
		// Clearing first keeps reloads from appending a second copy of the labels.
		if(mStringList != null && mStringList.size() > 0)
			mStringList.clear();
		int num = JsonDataUtil.getIntance().jsonGetGroupNum(DiyInfo.getmChapterJson());
		String groupstr = getResources().getString(R.string.jm_group_str);
		// Labels run from 1 to the group count, and the add-group entry is always last, so the
		// list has count+1 items: 2 groups give [group1, group2, add group].
		for(int i=1;i<=num;i++)
			 mStringList.add(groupstr+i);
		mStringList.add(getResources().getString(R.string.jm_add_group_str));
	}
	
	
	/**
	 * 显示UI
	 */
	private void showUI() {
		// The group index is zero-based, so index 0 is titled "组1".
		mTitle_Text.setText("组"+(DiyInfo.getmGroupIndex(this)+1));//设置标题
		mAdapter = new GroupAdapter(this, mRecycler_View);//组适配器
		mRecycler_View.setAdapter(mAdapter);
	}
	
	/**
	 * 点击事件处理
	 */
	@Override
	public void onClick(View v) {
		if (Util.isFastDoubleClick())//重复单击事件处理(防止快速重复点击)
			return;
		Intent intent = new Intent();
		switch (v.getId()) {
			case R.id.preview_view:
				// Builds the chapter info and hands it to CheckVersionThread, which runs on its
				// own thread.
				mChapterInfo = Util.prepareChapterInfo(this, 1, 1);
				new CheckVersionThread(this, mChapterInfo, 2).start();
				break;
			case R.id.back_view://返回
				onBackPressed();
				break;
			case R.id.addvoice_view:
				intent.setClass(this, VoiceRecordActivity.class);
				startActivity(intent);
				Util.openActivity(this);
				break;
			case R.id.add_sence_view:
				// The dialog reports its button clicks to this activity, so the add_picture,
				// add_picttext and add_text cases below call closeDialog on this instance and rely
				// on it having been created here first.
				mMainDialog= new DiyGroupMainDialog(this, this);
				break;
			case R.id.add_picture_btn:
				mMainDialog.closeDialog();
				intent.setClass(this, ImageCategoryActivity.class);
				DiyInfo.setmSwitchType(3);
				startActivity(intent);
				Util.openActivity(this);
				break;
			case R.id.add_picttext_btn:
				mMainDialog.closeDialog();
				DiyInfo.setmSwitchType(7);
				// The picture-and-text path also sets both the addable and maximum image counts to
				// 5 before opening the image picker.
				DiyInfo.setmImgCanAddNum(5);
                DiyInfo.setmImgMaxNum(5);
				intent.setClass(this, ImageCategoryActivity.class);
				startActivity(intent);
				Util.openActivity(this);
				break;
			case R.id.add_text_btn:
				mMainDialog.closeDialog();
				// The thread reports back through afterGetTemplate because this activity is passed
				// as its filter.
				new RandomGetTemplateThread(this,this,null,null,3,0,0).start();
				break;
			case R.id.title_view:
				// A new popup is built on each tap from the current labels, as wide as the screen,
				// placed mScrollY pixels down at title_head.
				mPopupWindow = new GroupPopupWindow(this, mStringList, mScreenWidth, LayoutParams.WRAP_CONTENT);
				mPopupWindow.showAtLocation((View) findViewById(R.id.title_head), Gravity.NO_GRAVITY, 0, mScrollY);
				break;
			case R.id.operate_view:
				intent.setClass(this, DiyChapterCreateActivity.class);
				startActivity(intent);
				Util.openActivity(this);
				break;
			default:
				break;
		}
	}
	
	/**
	 * 按键监听处理事件
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
			case KeyEvent.KEYCODE_BACK:
				// The back key is routed to onBackPressed so it always shows the exit dialog.
				onBackPressed();
				break;
			default:
				break;
		}
		return false;
	}
	
	/**
	 * 退出提示框监听事件
	 */
	private void backListener() {
		final NormalDialog dialog = new NormalDialog(this);
		// Edit mode (2) asks whether to cancel the edit; any other mode asks whether to save a
		// draft.
		if(mWhichInto == 2)
			dialog.setMessage(R.string.jm_canceledit_str);
		else
			dialog.setMessage(R.string.jm_addtodraft_str);
			
		dialog.setPositiveButton(mWhichInto == 2 ? R.string.jm_sure_str : R.string.jm_save_str,
				 new View.OnClickListener() {
					 @Override
					 public void onClick(View v) {
						 dialog.closeDialog();
						// Confirming in edit mode deletes the S0 file; in create mode the chapter
						// is time-stamped, written to S0, inserted as a draft row and the S1 file
						// removed.
						if(mWhichInto == 2)
						{
							File fileS0 = new File(DiyInfo.getSoPath(GroupMainActivity.this));
							if(fileS0.exists())
								fileS0.delete();
						}
						else {
							try {
								DiyInfo.getmChapterJson().put("time", Util.getTimeNow(GroupMainActivity.this));
							} catch (JSONException e) {
								Log.i("ZYK",e.toString());
							}
							File fileS0 = new File(DiyInfo.getSoPath(GroupMainActivity.this));//保存在S0文件夹
							FileUtil.getIntance().writeFile(fileS0, DiyInfo.getmChapterJson().toString());
							ChapterDao.getInstan(GroupMainActivity.this).insertChapter(DiyInfo.getmChapterJson());//在本地数据库插入一条草稿箱数据
							File fileS1 = new File(DiyInfo.getS1Path(GroupMainActivity.this));
							if(fileS1.exists())
								fileS1.delete();
						}
						// Both branches then drop the edit activity list and DiyInfo data and
						// close the screen.
						DiyInfo.clearmActivityList();//清空编辑活动列表
						DiyInfo.clearAllMessage(GroupMainActivity.this);//清除所有编辑过程中产生的数据
						Util.closeActivity(GroupMainActivity.this);
					}
		});
		dialog.setNegativeButton(mWhichInto == 2 ? R.string.jm_continueedit_str : R.string.jm_cancel_str,
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						dialog.closeDialog();
						// In edit mode this button only closes the dialog and editing continues.
						if(mWhichInto != 2)
						{
							File fileS1 = new File(DiyInfo.getS1Path(GroupMainActivity.this));
							if(fileS1.exists())
							{
								// If S1 exists its content replaces S0 and S1 is deleted;
								// otherwise the whole edit directory is removed.
								String S1Json = FileUtil.getIntance().readFile(DiyInfo.getS1Path(GroupMainActivity.this));
								File fileS0 = new File(DiyInfo.getSoPath(GroupMainActivity.this));
								if(fileS0.exists())
									fileS0.delete();
								FileUtil.getIntance().writeFile(DiyInfo.getSoPath(GroupMainActivity.this), S1Json);
								fileS1.delete();
							}
							else
								FileUtil.getIntance().deleteFile(DiyInfo.getmAllPath_Dir(GroupMainActivity.this));
							DiyInfo.clearmActivityList();
							DiyInfo.clearAllMessage(GroupMainActivity.this);
							Util.closeActivity(GroupMainActivity.this);
						}
					}
					
		});
	 }
	
	@Override
    public void onBackPressed() {
		backListener();
	}

	@Override
	public void afterGetTemplate(CategoryInfo categoryInfo) {
		// The template becomes a new scene appended to the chapter before the text editor opens
		// with fromtype 1 and the template itself.
		JSONObject jsonObject = JsonDataUtil.getIntance().jsonCreateSenceObject(categoryInfo);
		JsonDataUtil.getIntance().jsonAddSence(this,jsonObject);//添加一个场景
		Intent intent = new Intent(this,TextEditOneActivity.class);
		intent.putExtra("fromtype", 1);
		intent.putExtra("template", categoryInfo);
		startActivity(intent);
		Util.openActivity(this);
	}
}
