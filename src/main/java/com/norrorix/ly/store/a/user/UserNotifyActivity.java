/*
 * Shows the logged-in user's locally stored notifications. getDatas reads them from NotifyDao in a
 * background AsyncTask while a loading animation runs. onPostExecute then swaps in the result, and
 * showUI attaches a UserNotifyAdapter with a vertical LinearLayoutManager. No state is saved
 * across recreation. The only click handled is the back view, which closes through
 * Util.closeActivity.
 */
package com.norrorix.ly.store.a.user;

import android.app.Activity;
import android.graphics.drawable.AnimationDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norrorix.ly.store.R;
import com.norrorix.ly.store.adapter.user.UserNotifyAdapter;
import com.norrorix.ly.store.bean.NotifyInfo;
import com.norrorix.ly.store.db.NotifyDao;
import com.norrorix.ly.store.utils.Util;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;

public class UserNotifyActivity extends Activity implements View.OnClickListener {

	private RelativeLayout mBack_View;
	private TextView mTitle_Text;
	private RecyclerView mRecycler_View;
	private RelativeLayout mLoad_View;
	private AnimationDrawable mAnimationDrawable;

	/**
	 * Read once in getIntentData during onCreate and used as the key for the database query.
	 */
	private int mLoginUid;
	private ArrayList<NotifyInfo> mNotifyList = new ArrayList<NotifyInfo>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_normal_recyclerview_with_header);
		
		getIntentData();

		initUI();

		addEventListener();
		
		// The list is read again from the database each time the screen is created, including
		// after recreation.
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

	private void getIntentData() {
		mLoginUid = Util.getLoginUserId(this);
	}
	
	private void initUI() {
		mBack_View = (RelativeLayout) this.findViewById(R.id.back_view);
		mTitle_Text = (TextView) this.findViewById(R.id.title_text);
		mTitle_Text.setText(R.string.jm_user_notify_str);

		mRecycler_View = (RecyclerView) this.findViewById(R.id.recycler_view);

		mLoad_View = (RelativeLayout) this.findViewById(R.id.load_view);
		ImageView loadingImg = (ImageView) this.findViewById(R.id.load_img);
		mAnimationDrawable = (AnimationDrawable) loadingImg.getDrawable();
	}

	private void addEventListener() {
		mBack_View.setOnClickListener(this);
	}

	private void getDatas() {
		new AsyncTask<Void, Void, ArrayList<NotifyInfo>>() {
			@Override
			protected void onPreExecute() {
				// Runs on the UI thread before the query starts, hiding the list and starting the
				// loading animation.
				mRecycler_View.setVisibility(View.GONE);
				mLoad_View.setVisibility(View.VISIBLE);
				if (!mAnimationDrawable.isRunning()) {
					mAnimationDrawable.start();
				}
			}

			@Override
			protected ArrayList<NotifyInfo> doInBackground(Void... params) {
				// Runs off the UI thread. onPostExecute uses the returned list as it is.
				return NotifyDao.getInstan(UserNotifyActivity.this).getNotifys(mLoginUid);
			}

			@Override
			protected void onPostExecute(ArrayList<NotifyInfo> datas) {
				// The field is replaced rather than filled, so the adapter built in showUI holds
				// the list the query returned.
				mNotifyList = datas;

				if (mAnimationDrawable.isRunning()) {
					mAnimationDrawable.stop();
				}
				mLoad_View.setVisibility(View.GONE);
				mRecycler_View.setVisibility(View.VISIBLE);

				showUI();
			}
		}.execute();
	}

	private void showUI() {
		// Each call creates a new adapter, so calling showUI again rebinds the whole list.
		mRecycler_View.setAdapter(new UserNotifyAdapter(this, mNotifyList));
		mRecycler_View.setLayoutManager(new LinearLayoutManager(this));
	}

	@Override
	public void onClick(View v) {
		// Taps that Util.isFastDoubleClick reports as repeats are ignored.
		if (!Util.isFastDoubleClick()) {
			switch (v.getId()) {
			case R.id.back_view:
				onBackPressed();
				break;
			}
		}
	}

	@Override
	public void onBackPressed() {
		Util.closeActivity(this);
	}
}
