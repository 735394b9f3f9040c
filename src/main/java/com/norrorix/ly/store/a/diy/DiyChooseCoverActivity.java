/*
 * Shows a two-column grid of images for picking a chapter cover. Image URLs are gathered by
 * JsonDataUtil on a background task while a loading animation plays. The adapter reports the
 * tapped image back through ChooseCoverFilter.chooseCover, which stores its MD5. Confirming
 * returns that MD5 as the "MD5" extra with RESULT_OK; with nothing chosen it shows a toast
 * instead.
 */
package com.norrorix.ly.store.a.diy;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norrorix.ly.store.R;
import com.norrorix.ly.store.adapter.diy.DiyChooseCverAdapter;
import com.norrorix.ly.store.adapter.diy.DiyChooseCverAdapter.ChooseCoverFilter;
import com.norrorix.ly.store.utils.Util;
import com.norrorix.ly.store.utils.json.JsonDataUtil;

import java.util.ArrayList;

@SuppressWarnings("deprecation")
public class DiyChooseCoverActivity extends Activity implements
		OnClickListener, ChooseCoverFilter {

	private RecyclerView mRecycler_View;
	private RelativeLayout mBack_View;
	private TextView mTitle_Text;
	private RelativeLayout mOperate_View;
	private TextView mOpreate_Text;
	private ArrayList<String> mImageList = new ArrayList<String>();
	private GridLayoutManager mManager;
	/**
	 * Holds the chosen cover's MD5, set by the adapter through chooseCover. Until the user picks
	 * an image it stays empty, which saveData treats as no choice.
	 */
	private String mMD5 = "";

	private AnimationDrawable mAnimationDrawable;
	private View mLoad_View;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_normal_recyclerview_with_header);
		getIntentData();
		initUI();
		addEventListener();
		getDates();
	}

	private void initUI() {
		mRecycler_View = (RecyclerView) findViewById(R.id.recycler_view);
		mBack_View = (RelativeLayout) findViewById(R.id.back_view);
		mTitle_Text = (TextView) findViewById(R.id.title_text);
		mOperate_View = (RelativeLayout) findViewById(R.id.operate_view);
		mOperate_View.setVisibility(View.VISIBLE);
		mOpreate_Text = (TextView) findViewById(R.id.operate_text);
		mTitle_Text.setText(R.string.jm_choose_cover_str);
		mOpreate_Text.setText(R.string.jm_sure_str);
		mLoad_View = (RelativeLayout) findViewById(R.id.load_view);
		ImageView mLoad_Img = (ImageView) findViewById(R.id.load_img);
		// The load_img view's drawable is cast to AnimationDrawable, so any other drawable type
		// there throws a ClassCastException in onCreate.
		mAnimationDrawable = (AnimationDrawable) mLoad_Img.getDrawable();
	}

	private void addEventListener() {
		mBack_View.setOnClickListener(this);
		mOperate_View.setOnClickListener(this);
	}

	private void getIntentData() {

	}

	private void getDates() {
		new AsyncTask<Void, Void, ArrayList<String>>() {

			@Override
			protected void onPreExecute() {
				// The grid is hidden while loading, and the isRunning check keeps an already
				// running animation from being restarted.
				mLoad_View.setVisibility(View.VISIBLE);
				mRecycler_View.setVisibility(View.GONE);
				if (!mAnimationDrawable.isRunning()) {
					mAnimationDrawable.start();
				}
			}

			@Override
			protected ArrayList<String> doInBackground(Void... params) {
				ArrayList<String> mUrlList = new ArrayList<String>();
				// jsonGetImageInfos fills mUrlList in place, and the list it returns holds only
				// what that call appended.
				JsonDataUtil.getIntance().jsonGetImageInfos(
						DiyChooseCoverActivity.this, null, mUrlList, 2);
				return mUrlList;
			}

			@Override
			protected void onPostExecute(ArrayList<String> result) {
				mImageList = result;
				mLoad_View.setVisibility(View.GONE);
				if (mAnimationDrawable.isRunning()) {
					mAnimationDrawable.stop();
				}
				// With no images the grid stays hidden, but showUI still runs and sets an adapter
				// over the empty list.
				if (mImageList.size() > 0) {
					mRecycler_View.setVisibility(View.VISIBLE);
				}
				showUI();
			}
		}.execute();
	}

	private void showUI() {
		mManager = new GridLayoutManager(this, 2);
		mRecycler_View.setLayoutManager(mManager);
		mRecycler_View.setAdapter(new DiyChooseCverAdapter(this,
				DiyChooseCoverActivity.this, mRecycler_View, mImageList));
	}

	private void saveData() {
		// A null or whitespace-only MD5 counts as no choice: a toast asks the user to pick a cover
		// and the activity stays open.
		if ((mMD5 != null) && (!mMD5.trim().equals(""))) {
			Intent is = new Intent();
			is.putExtra("MD5", mMD5);
			setResult(RESULT_OK, is);
			finish();
		} else {
			Util.toastMessage(this, R.string.jm_please_choose_cover_str);
		}
	}

	public void onClick(View v) {
		// Taps that Util.isFastDoubleClick reports as too fast are ignored, so a quick second tap
		// on confirm does nothing.
		if (!Util.isFastDoubleClick()) {
			switch (v.getId()) {
			case R.id.back_view:
				onBackPressed();
				break;
			case R.id.operate_view:
				saveData();
				break;
			}
		}
	}

	@Override
	public void chooseCover(String MD5) {
		mMD5 = MD5;
	}

	public void onBackPressed() {
		Util.closeActivity(this);
	}

}
