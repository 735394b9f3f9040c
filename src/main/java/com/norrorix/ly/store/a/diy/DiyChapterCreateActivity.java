/*
 * Lets the user build a chapter from groups. On start it registers itself with DiyInfo and in a
 * static instance field, wires the click handlers, and loads the group array from JsonDataUtil on
 * a background task. It then shows the groups in a three-column grid with an add-group header.
 * Chapter data lives in static DiyInfo state, which is saved to the instance Bundle and restored
 * from it. Other screens are opened from the toolbar buttons, and a successful return from the
 * sort screen reloads the grid.
 */
package com.norrorix.ly.store.a.diy;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norrorix.ly.store.R;
import com.norrorix.ly.store.adapter.diy.DiyChapterCreateAdapter;
import com.norrorix.ly.store.bean.ChapterInfo;
import com.norrorix.ly.store.bean.DiyInfo;
import com.norrorix.ly.store.dialog.NormalDialog;
import com.norrorix.ly.store.dialog.WaitDialog;
import com.norrorix.ly.store.utils.Util;
import com.norrorix.ly.store.utils.json.JsonDataUtil;
import com.norrorix.ly.store.utils.recyclerview.RecyclerViewAdapter;
import com.norrorix.ly.store.utils.recyclerview.RecyclerViewUtils;
import com.norrorix.ly.store.utils.thread.display.CheckVersionThread;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DiyChapterCreateActivity extends Activity implements
		OnClickListener {

	private LayoutInflater mInflater;
	private RelativeLayout mBack_View;
	private TextView mTitle_Text;
	private TextView mOperate_Text;
	private RelativeLayout mOperate_View;
	private RecyclerView mRecycler_View;
	private JSONArray mGroupList = new JSONArray();
	private WaitDialog mWaitDialog;
	private RecyclerViewAdapter mAdapter;
	private GridLayoutManager mManager;
	private View mHeader_View;
	private ImageView mAddgroup_Img;
	private LinearLayout mMusic_View;
	private LinearLayout mSort_View;
	private LinearLayout mPreview_View;
	private LinearLayout mMusics_View;
	private View mMusicLight_View;
	private TextView mMusicName_Text;
	private ImageView mMusicDelete_Img;

	private ChapterInfo mChapterInfo;

	/**
	 * Set in getIntentDate and cleared in onDestroy, so getIntance returns null before onCreate
	 * and after the screen is destroyed.
	 */
	private static DiyChapterCreateActivity mIntance;

	public static DiyChapterCreateActivity getIntance() {
		return mIntance;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_diy_chapter_create);
		// Must run before initUI, because initUI inflates the header through mInflater, which is
		// assigned here.
		getIntentDate();
		initUI();
		addEventListener();
		// On recreation loading is skipped here, because onRestoreInstanceState first restores the
		// DiyInfo chapter JSON and then calls getDates itself; this avoids reading the groups
		// twice or before the restore.
		if (savedInstanceState == null) {
			getDates();
		}
	}

	@SuppressWarnings("deprecation")
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Static DiyInfo state is written out as the chapter JSON string plus the scene index and
		// switch type, so a recreated activity can rebuild the chapter from the Bundle.
		outState.putString("chapterJson", DiyInfo.getmChapterJson().toString());
		outState.putInt("sceneIndex", DiyInfo.getmSceneIndex());
		outState.putInt("switchType", DiyInfo.getmSwitchType());
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		// If the saved string fails to parse, the JSONException is only printed and getDates is
		// not called, so the grid stays empty.
		try {
			DiyInfo.setmChapterJson(new JSONObject(savedInstanceState
					.getString("chapterJson")));
			DiyInfo.setmSceneIndex(savedInstanceState.getInt("sceneIndex"));
			getDates();
		} catch (JSONException e) {
			System.out
					.println("GroupMainActivity.onCreate()  exception"
							+ e.toString());
		}
	}

	@SuppressWarnings("deprecation")
	@Override
	protected void onResume() {
		super.onResume();
		// Runs on every resume, so coming back from the music screen refreshes this row. A null or
		// blank name hides both music views; otherwise the name is shown inside 《 》 brackets.
		String mMusicName = JsonDataUtil.getIntance()
				.jsonGetBackGroundMusicName(this);
		if ((mMusicName == null) || (mMusicName.trim().equals(""))) {
			mMusicLight_View.setVisibility(View.GONE);
			mMusics_View.setVisibility(View.GONE);
		} else {
			mMusicLight_View.setVisibility(View.VISIBLE);
			mMusics_View.setVisibility(View.VISIBLE);
			mMusicName_Text.setText("《" + mMusicName + "》");
		}
	}

	@Override
	protected void onRestart() {
		super.onRestart();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		mIntance = null;
	}

	private void getIntentDate() {
		DiyInfo.addmActivity(this);
		mIntance = this;
		mInflater = LayoutInflater.from(this);
	}

	/**
	 * Reads the group array off the main thread. onPostExecute then replaces mGroupList and calls
	 * showUI, so each reload builds a fresh adapter. It is called from onCreate, from
	 * onRestoreInstanceState and after the sort screen returns RESULT_OK.
	 */
	private void getDates() {
		new AsyncTask<Void, Void, JSONArray>() {

			protected void onPreExecute() {
				mWaitDialog = new WaitDialog(
						DiyChapterCreateActivity.this);
				mWaitDialog
						.setMessage(R.string.jm_upload_groupmessage_str);
				mWaitDialog.setCancelable(false);
			}

			@Override
			protected JSONArray doInBackground(Void... params) {
				JSONArray mJsonArray = new JSONArray();
				mJsonArray = JsonDataUtil.getIntance().jsonGetGroupArray();
				return mJsonArray;
			}

			protected void onPostExecute(JSONArray result) {
				mGroupList = null;
				mGroupList = result;
				Util.closeDialog(mWaitDialog);
				showUI();
			}
		}.execute();
	}

	private void initUI() {
		mBack_View = (RelativeLayout) findViewById(R.id.back_view);
		mOperate_View = (RelativeLayout) findViewById(R.id.operate_view);
		mOperate_View.setVisibility(View.VISIBLE);
		mTitle_Text = (TextView) findViewById(R.id.title_text);
		mTitle_Text.setText(R.string.jm_create_str);
		mOperate_Text = (TextView) findViewById(R.id.operate_text);
		mOperate_Text.setText(R.string.jm_next_str);
		mRecycler_View = (RecyclerView) findViewById(R.id.recycler_view);
		mMusic_View = (LinearLayout) findViewById(R.id.music_view);
		mSort_View = (LinearLayout) findViewById(R.id.sort_view);
		mPreview_View = (LinearLayout) findViewById(R.id.preview_view);
		// Inflated with no parent; showUI attaches it as the grid header through
		// RecyclerViewUtils.addHeaderView.
		mHeader_View = mInflater.inflate(R.layout.layout_chapter_create_add,
				null);
		mAddgroup_Img = (ImageView) mHeader_View.findViewById(R.id.addgroup_img);
		
		mMusics_View = (LinearLayout) findViewById(R.id.musics_view);
		mMusicLight_View = (View) findViewById(R.id.musiclight_view);
		mMusicName_Text = (TextView) findViewById(R.id.musicname_text);
		mMusicDelete_Img = (ImageView) findViewById(R.id.musicdelete_img);
	}

	private void addEventListener() {
		mBack_View.setOnClickListener(this);
		mOperate_View.setOnClickListener(this);
		mAddgroup_Img.setOnClickListener(this);
		mMusic_View.setOnClickListener(this);
		mSort_View.setOnClickListener(this);
		mPreview_View.setOnClickListener(this);
		mMusicDelete_Img.setOnClickListener(this);
	}

	/**
	 * Wraps a DiyChapterCreateAdapter over the current mGroupList in a RecyclerViewAdapter and
	 * uses a three-column grid. The header is added only after the adapter and layout manager are
	 * set.
	 */
	private void showUI() {
		if (mAdapter != null) {
			mAdapter = null;
		}
		mAdapter = new RecyclerViewAdapter(new DiyChapterCreateAdapter(this,
				mGroupList, mRecycler_View));
		mManager = new GridLayoutManager(this, 3);
		mRecycler_View.setAdapter(mAdapter);
		mRecycler_View.setLayoutManager(mManager);
		RecyclerViewUtils.addHeaderView(mRecycler_View, mHeader_View);
	}

	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back_view:
			onBackPressed();
			break;
		case R.id.operate_view:
			startActivity(new Intent(this, DiyUploadActivity.class));
			break;
		case R.id.addgroup_img:
			// Switch type 2 is stored in DiyInfo before the image category screen opens;
			// onSaveInstanceState also saves this value.
			DiyInfo.setmSwitchType(2);
			startActivity(new Intent(this, ImageCategoryActivity.class));
			break;
		case R.id.music_view:
			startActivity(new Intent(this, BackGroundMusicActivity.class));
			break;
		case R.id.sort_view:
			// Request code 1 matches the check in onActivityResult, which reloads the groups when
			// this screen finishes with RESULT_OK.
			startActivityForResult(new Intent(this, DiyGroupEditActivity.class),
					1);
			break;
		case R.id.preview_view:
			// The chapter info is built from the current DiyInfo state and handed, with mode 2, to
			// a CheckVersionThread that runs off the main thread.
			mChapterInfo = Util.prepareChapterInfo(this, 1, 0);
			CheckVersionThread mCheckVersionThread = new CheckVersionThread(
					this, mChapterInfo, 2);
			mCheckVersionThread.start();
			break;
		case R.id.musicdelete_img:
			isDeleteMusic();
			break;
		}
	}

	/**
	 * Asks for confirmation first. On confirm it hides both music views and stores empty strings
	 * for all three music values through jsonUpdateMusic; cancel only closes the dialog.
	 */
	private void isDeleteMusic() {
		final NormalDialog dialog = new NormalDialog(this);
		dialog.setMessage(R.string.jm_is_delete_music_str);
		dialog.setPositiveButton(R.string.jm_sure_str, new OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.closeDialog();
				mMusicLight_View.setVisibility(View.GONE);
				mMusics_View.setVisibility(View.GONE);
				JsonDataUtil.getIntance().jsonUpdateMusic(
						DiyChapterCreateActivity.this, "", "", "");
			}
		});
		dialog.setNegativeButton(R.string.jm_cancel_str, new OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.closeDialog();
			}
		});
	}

	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Any other request code, or a cancelled result, leaves the grid as it is.
		if ((requestCode == 1) && (resultCode == RESULT_OK)) {
			getDates();
		}
	}

	@Override
	public void onBackPressed() {
		// Both the hardware back key and the back view close the screen through
		// Util.closeActivity.
		Util.closeActivity(this);
	}
}
