/*
 * Lists saved chapter drafts from ChapterDao in a vertical list and offers a clear-all action. The
 * drafts are loaded synchronously in onCreate. Clear-all first asks for confirmation, then deletes
 * the database rows and each draft's file on a background task. After that it empties the list and
 * notifies the adapter. Umeng analytics is told of each resume and pause.
 */
package com.norrorix.ly.store.a.diy;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norrorix.ly.store.R;
import com.norrorix.ly.store.adapter.diy.DiyDraftAdapter;
import com.norrorix.ly.store.bean.ChapterInfo;
import com.norrorix.ly.store.db.ChapterDao;
import com.norrorix.ly.store.dialog.NormalDialog;
import com.norrorix.ly.store.dialog.WaitDialog;
import com.norrorix.ly.store.utils.Util;
import com.norrorix.ly.store.utils.file.FileUtil;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;

public class DiyDraftActivity extends Activity implements OnClickListener {

	private RecyclerView mRecycler_View;
	private RelativeLayout mBack_View;
	private TextView mTitle_Text;
	private RelativeLayout mOperate_View;
	private TextView mOperate_Text;
	private DiyDraftAdapter mAdapter;
	/**
	 * The same list instance is handed to DiyDraftAdapter, which is why clear() empties it in
	 * place rather than assigning a new list.
	 */
	private ArrayList<ChapterInfo> mChapterList = new ArrayList<ChapterInfo>();
	private WaitDialog mWaitDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_normal_recyclerview_with_header);
		initUI();
		addEventListener();
		getDraftData();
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
	protected void onRestart() {
		super.onRestart();
	}

	private void getDraftData() {
		// Clearing the old contents affects only that list, because the next line replaces the
		// field with the list ChapterDao returns.
		if (mChapterList != null && mChapterList.size() > 0) {
			mChapterList.clear();
		}
		// The query runs on the main thread. When it returns null or an empty list, showUI is
		// skipped and no adapter is set.
		mChapterList = ChapterDao.getInstan(this).getAllChapter();
		if (mChapterList != null && mChapterList.size() > 0) {
			showUI();
		}
	}

	private void initUI() {
		mBack_View = (RelativeLayout) findViewById(R.id.back_view);
		mTitle_Text = (TextView) findViewById(R.id.title_text);
		mTitle_Text.setText(R.string.jm_user_draftbox_str);
		mOperate_View = (RelativeLayout) findViewById(R.id.operate_view);
		mOperate_Text = (TextView) findViewById(R.id.operate_text);
		mOperate_Text.setText(R.string.jm_clear_all_str);
		mOperate_View.setVisibility(View.VISIBLE);
		mRecycler_View = (RecyclerView) findViewById(R.id.recycler_view);
	}

	private void addEventListener() {
		mBack_View.setOnClickListener(this);
		mOperate_View.setOnClickListener(this);
	}

	/**
	 * Every call sets a new layout manager and a new adapter over the current mChapterList.
	 */
	private void showUI() {
		if (mAdapter != null) {
			mAdapter.notifyDataSetChanged();
		}
		mRecycler_View.setLayoutManager(new LinearLayoutManager(this));
		mAdapter = new DiyDraftAdapter(this, mRecycler_View, mChapterList);
		mRecycler_View.setAdapter(mAdapter);
	}

	@Override
	public void onClick(View v) {
		if (!Util.isFastDoubleClick()) {
			switch (v.getId()) {
			case R.id.back_view:
				onBackPressed();
				break;
			case R.id.operate_view:
				clearAllChapter();
				break;
			}
		}
	}

	private void clearAllChapter() {
		final NormalDialog dialog = new NormalDialog(this);
		dialog.setMessage(R.string.jm_is_clearall_draft_str);
		// Only the positive button starts the deletion; the negative button just closes the
		// dialog.
		dialog.setPositiveButton(R.string.jm_sure_str, new OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.closeDialog();
				clear();
			}
		});
		dialog.setNegativeButton(R.string.jm_cancel_str, new OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.closeDialog();
			}
		});
	}

	private void clear() {
		new AsyncTask<Void, Void, Void>() {

			@Override
			protected void onPreExecute() {
				// The wait dialog is created on the first clear and then reused by later clears.
				if (mWaitDialog == null) {
					mWaitDialog = new WaitDialog(DiyDraftActivity.this);
					mWaitDialog.setMessage("正在删除...");
					mWaitDialog.setCancelable(false);
				}
			}

			@Override
			protected Void doInBackground(Void... params) {
				// All draft rows are removed from the database before the loop deletes each
				// draft's file at its mChapterPath.
				ChapterDao.getInstan(DiyDraftActivity.this).deleteAllDrafts();
				// delete the draft files before emptying the list
				for (int i = 0; i < mChapterList.size(); i++) {
					FileUtil.getIntance().deleteFile(
							mChapterList.get(i).mChapterPath);
				}
				return null;
			}

			@Override
			protected void onPostExecute(Void result) {
				Util.closeDialog(mWaitDialog);
				// The adapter's list is emptied on the main thread, right before the adapter hears of it.
				mChapterList.clear();
				if (mAdapter != null) {
					mAdapter.notifyDataSetChanged();
				}
			}

		}.execute();
	}

	@Override
	public void onBackPressed() {
		// Both the hardware back key and the back view close the screen through
		// Util.closeActivity.
		Util.closeActivity(this);
	}

}
