/*
 * Shows a form for reporting one chapter: it loads a list of report reasons from the server, lets
 * the user pick one and write a description, then hands both to a background thread for
 * submission. onCreate reads the intent and login id first, builds the heading from them, wires
 * listeners and starts the reason request. The request callbacks switch between a loading view, a
 * reload image and the form. The reason adapter reports the chosen reason back through
 * selectAdvice into mReason, which the submit button checks.
 */
package com.norrorix.ly.store.a.user;

import android.app.Activity;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.norrorix.ly.store.R;
import com.norrorix.ly.store.adapter.user.UserExportAdviceAdapter;
import com.norrorix.ly.store.bean.ChapterInfo;
import com.norrorix.ly.store.utils.Util;
import com.norrorix.ly.store.utils.json.JsonDataUtil;
import com.norrorix.ly.store.utils.recyclerview.ScrollLinearLayoutManager;
import com.norrorix.ly.store.utils.thread.user.InsertExportAdviceThread;
import com.umeng.analytics.MobclickAgent;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.util.ArrayList;
import java.util.HashMap;

import okhttp3.Call;
import okhttp3.Request;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * @Description 导出投诉
 */
public class UserExportAdviceActivity extends Activity implements View.OnClickListener, View.OnTouchListener, 
UserExportAdviceAdapter.SelectCustomFilter{

	/**
	 * The class name plus creation time makes the tag unique per instance, so cancelTag in
	 * onDestroy drops only this screen's pending requests.
	 */
	private final String mTAG = UserExportAdviceActivity.class.getSimpleName() + System.currentTimeMillis();

	private RelativeLayout mBack_View,mLoad_View,mOperate_View;
	private EditText mContent_Edit;
	private TextView mTitle_Text,mOperate_Text,mName_Text;
	private ScrollView mScroll_View;
	private RecyclerView mRecycler_View;
	private ImageView mReload_Img;
	private ArrayList<String> mStringList = new ArrayList<String>();
	private AnimationDrawable mAnimationDrawable;
	private int mLoginUid;
	private ChapterInfo mChapterInfo;
	/**
	 * Stays null until the adapter calls selectAdvice; submission is refused while it is null.
	 */
	private String mReason = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_user_export_advice);

		// Must run before initUI, which reads mChapterInfo and mLoginUid to build the heading;
		// without a "chapterInfo" extra mChapterInfo is null and initUI throws.
		getIntentData();

		initUI();

		addEventListener();

		getDatas();

	}

	// ----------------------------------------------------------------
	// #
	// #获取页面中数据
	// #
	// ----------------------------------------------------------------
	private void getIntentData() {

		mChapterInfo = (ChapterInfo) getIntent().getSerializableExtra("chapterInfo");
		
		mLoginUid = Util.getLoginUserId(this);

	}
	// ----------------------------------------------------------------
	// #
	// #初始化UI
	// #
	// ----------------------------------------------------------------
	private void initUI() {

		mBack_View = (RelativeLayout) findViewById(R.id.back_view);
		mTitle_Text = (TextView) findViewById(R.id.title_text);
		mTitle_Text.setText(R.string.jm_user_advice_str);
		
		mOperate_View = (RelativeLayout) findViewById(R.id.operate_view);
		mOperate_View.setVisibility(View.VISIBLE);
		mOperate_Text = (TextView) findViewById(R.id.operate_text);
		mOperate_Text.setText(R.string.jm_submit_str);
		
		mScroll_View = (ScrollView) findViewById(R.id.scroll_view);
		
		mName_Text = (TextView) findViewById(R.id.name_text);
		// The owner part is jm_mine_str when the logged-in user owns the chapter, otherwise the
		// owner's name followed by jm_de_str; jm_album_str, a dash and the title in 《》 are then
		// appended.
		String who = mLoginUid == mChapterInfo.mUserId ? getString(R.string.jm_mine_str):
			new StringBuilder(String.valueOf(mChapterInfo.mUserInfo.mName)).append(getString(R.string.jm_de_str)).toString();
		String name = new StringBuilder(who).append(getString(R.string.jm_album_str)).toString();
		mName_Text.setText(new StringBuilder(name).append("—《").append(mChapterInfo.mTitle).append("》").toString());
		
		mContent_Edit = (EditText) findViewById(R.id.content_edit);
		
		mRecycler_View = (RecyclerView)findViewById(R.id.recycler_view);
		mLoad_View = (RelativeLayout)findViewById(R.id.load_view);
		mReload_Img = (ImageView)findViewById(R.id.reload_img);
		// The loader drawable belongs to load_img and is started and stopped only by the request
		// callbacks in getDatas.
		mAnimationDrawable = (AnimationDrawable) ((ImageView)findViewById(R.id.load_img)).getDrawable();

	}

	// ----------------------------------------------------------------
	// #
	// #为各个控件添加监听事件
	// #
	// ----------------------------------------------------------------
	private void addEventListener() {

		mBack_View.setOnClickListener(this);
		mOperate_View.setOnClickListener(this);
		mReload_Img.setOnClickListener(this);
		mContent_Edit.setOnTouchListener(this);

	}

	// ----------------------------------------------------------------
	// #
	// #获取数据
	// #
	// ----------------------------------------------------------------
	private void getDatas() {

		// Also run from the reload image, so each retry posts a fresh request with the same
		// parameters.
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("loginuserid", String.valueOf(mLoginUid));
		map.put("platform", "Android - 1.1.2");
		map.put("version", "1");

		OkHttpUtils.post().url("http://api.appserver.example:8080/jmtravel/json/queryexportadvicereasons").params(map).tag(mTAG).build()
		.execute(new StringCallback() {
			/** 在执行之前 **/
			public void onBefore(Request request) {

				// The form stays hidden until a successful response shows it again, so the user
				// cannot act on a half-loaded reason list.
				mScroll_View.setVisibility(View.GONE);
				mLoad_View.setVisibility(View.VISIBLE);
				mReload_Img.setVisibility(View.GONE);
				if (!mAnimationDrawable.isRunning()) {
					mAnimationDrawable.start();
				}

			}

			/** 执行之后 **/
			public void onAfter() {
				mLoad_View.setVisibility(View.GONE);
				if (mAnimationDrawable.isRunning()) {
					mAnimationDrawable.stop();
				}
			}

			@Override
			public void onError(Call call, Exception e) {

				if (UserExportAdviceActivity.this != null && !UserExportAdviceActivity.this.isFinishing()) {

					// Failures show the reload image and the exception text; a finishing activity
					// is left untouched.
					mReload_Img.setVisibility(View.VISIBLE);
					Util.toastMessage(UserExportAdviceActivity.this, e.toString());

				}

			}

			@Override
			public void onResponse(String result) {

				if (UserExportAdviceActivity.this != null && !UserExportAdviceActivity.this.isFinishing()) {

					try {
						JSONObject jsonObject = new JSONObject(result);
						int code = jsonObject.getInt("code");
						// Code 0 means failure, with the text in "msg"; any other code means
						// success, with the reasons in the "data" array.
						if (code == 0) {

							mReload_Img.setVisibility(View.VISIBLE);
							Util.toastMessage(UserExportAdviceActivity.this, jsonObject.getString("msg"));

						} else {// 成功获得数据

							JSONArray jsonArray = jsonObject.getJSONArray("data");

							// The parser fills mStringList; a negative return marks a failed parse
							// and shows the reload image instead of the form.
							int len = JsonDataUtil.getIntance().JsonExportAdviceData(UserExportAdviceActivity.this, jsonArray, mStringList);

							if (len < 0) {
								mReload_Img.setVisibility(View.VISIBLE);
							} else {
								mScroll_View.setVisibility(View.VISIBLE);
								showUI();
							}

						}
					} catch (JSONException e) {

						mReload_Img.setVisibility(View.VISIBLE);
						Util.toastMessage(UserExportAdviceActivity.this, e.toString());

					}

				}

			}

		});

	}
	// ----------------------------------------------------------------
	// #
	// #展示UI
	// #
	// ----------------------------------------------------------------
	private void showUI() {

		// The activity is passed both as context and as the SelectCustomFilter, so a tapped reason
		// comes back through selectAdvice; a new adapter is built on each successful load.
		mRecycler_View.setAdapter(new UserExportAdviceAdapter(UserExportAdviceActivity.this, 
				UserExportAdviceActivity.this,  mStringList));
		mRecycler_View.setLayoutManager(new ScrollLinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));

	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		switch (v.getId()) {
		case R.id.content_edit: // 滚动文字
			// Passing false lets the parent keep its right to intercept the gesture, and returning
			// false leaves the EditText to handle the touch itself.
			v.getParent().requestDisallowInterceptTouchEvent(false);

			break;

		default:
			break;
		}
		return false;
	}
	@Override
	public void selectAdvice(String reason) {
		
		mReason = reason;
		
	}

	@Override
	public void onClick(View v) {
		// Taps that Util.isFastDoubleClick reports as rapid repeats are ignored, so one tap cannot
		// start two loads or two submissions.
		if (!Util.isFastDoubleClick()) {
			switch (v.getId()) {
			case R.id.back_view:
				onBackPressed();
				break;
				
			case R.id.reload_img:
				getDatas();
				break;
				
			case R.id.operate_view:  //提交投诉
					
					String content = mContent_Edit.getText().toString();
					
					// The checks run in order, content first and then reason, and each shows a
					// dialog and returns without sending; text made only of spaces passes because
					// only length is tested.
					if (content.length() == 0) {
						
						Util.toastDialogMessage(this, R.string.jm_check_advice_content_is_null_str);
						
						return;
						
					}
					
					if (mReason == null) {
						
						Util.toastDialogMessage(this, R.string.jm_check_advice_reason_is_null_str);
						
						return;
						
					}
						
					Util.hideSoftInputView(this);
					
					// Submission runs on InsertExportAdviceThread with the text, the reason and
					// the chapter id; this method neither waits for it nor closes the screen.
					new InsertExportAdviceThread(UserExportAdviceActivity.this, content, mReason, mChapterInfo.mChapterId).start();
			
				break;

			default:
				break;
			}
		}
	}

	@Override
	public void onBackPressed() {
		Util.closeActivity(this);
	}

	//--------------------------------------------------------------------
	//-#
	//-#生命周期
	//-#
	//--------------------------------------------------------------------
	@Override
	protected void onResume() {
		super.onResume();
		// The MobclickAgent onResume and onPause calls bracket the time the screen is in the
		// foreground.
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
		// Cancels any request still tagged with mTAG so its callbacks do not touch views of a
		// destroyed activity.
		OkHttpUtils.getInstance().cancelTag(mTAG);
	}

}
