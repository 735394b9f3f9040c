/*
 * Collects the metadata of a local album draft (cover, title, place, description, work type and
 * visibility) and then uploads the whole draft as a fixed chain of asynchronous steps. Saving
 * first validates the fields and writes the chapter JSON to the draft file on a background task. A
 * dynamic-API query thread then starts the chain: for each image it checks whether the server
 * already has it and uploads it only if not, then does the same for each voice, then the music,
 * and finally zips the draft and uploads the zip. Each step's worker thread calls back into this
 * activity, which advances counters, updates the shared progress dialog and starts the next
 * worker, so the steps never overlap. Work types come from a server list shown in a four-column
 * grid whose adapter reports the user's choice back here.
 */
package com.norrorix.ly.store.a.diy;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norrorix.ly.store.R;
import com.norrorix.ly.store.adapter.diy.DiyUpLoadAdapter;
import com.norrorix.ly.store.bean.ChapterInfo;
import com.norrorix.ly.store.bean.DiyInfo;
import com.norrorix.ly.store.bean.DynamicInfo;
import com.norrorix.ly.store.bean.ImageInfo;
import com.norrorix.ly.store.bean.MusicInfo;
import com.norrorix.ly.store.bean.VideoInfo;
import com.norrorix.ly.store.bean.VoiceInfo;
import com.norrorix.ly.store.dialog.WaitDialog;
import com.norrorix.ly.store.dialog.diy.UploadDialog;
import com.norrorix.ly.store.dialog.user.LoginDialog;
import com.norrorix.ly.store.dialog.user.ShareDialog;
import com.norrorix.ly.store.utils.SharedPreferenceUtil;
import com.norrorix.ly.store.utils.Util;
import com.norrorix.ly.store.utils.cache.ImageLoadUtil;
import com.norrorix.ly.store.utils.cache.NativeImageLoader;
import com.norrorix.ly.store.utils.customfilter.DiyCustomFilter;
import com.norrorix.ly.store.utils.display.ZipUtil;
import com.norrorix.ly.store.utils.file.FileUtil;
import com.norrorix.ly.store.utils.json.JsonDataUtil;
import com.norrorix.ly.store.utils.thread.QueryDynamicApisThread;
import com.norrorix.ly.store.utils.thread.diy.CheckImageThread;
import com.norrorix.ly.store.utils.thread.diy.CheckMusicThread;
import com.norrorix.ly.store.utils.thread.diy.CheckVoiceThread;
import com.norrorix.ly.store.utils.thread.diy.UploadImageThread;
import com.norrorix.ly.store.utils.thread.diy.UploadMusicThread;
import com.norrorix.ly.store.utils.thread.diy.UploadVoiceThread;
import com.norrorix.ly.store.utils.thread.diy.UploadZipThread;
import com.norrorix.ly.store.view.imageview.MyImageView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.umeng.analytics.MobclickAgent;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Request;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DiyUploadActivity extends Activity implements View.OnClickListener,
		QueryDynamicApisThread.DynamicApisCustomFilter, DiyCustomFilter,DialogInterface.OnCancelListener,DiyUpLoadAdapter.ChooseChapterTypeFilter{
	/**
	 * Static handle to the latest created instance, assigned in getIntentData, so other code can
	 * reach the running screen through getIntance.
	 */
	public static DiyUploadActivity mIntance;
	/**
	 * The timestamp suffix gives each instance its own request tag, so onDestroy cancels only the
	 * requests this screen started.
	 */
	private final String mTAG = DiyUploadActivity.class.getSimpleName() + System.currentTimeMillis();
	private RelativeLayout mBack_View;
	private Button mUpload_Btn;
	private MyImageView mChooseCover_Img;
	private EditText mContent_Edit, mLocal_Edit;
	private EditText mTitle_Edit;
	private TextView mContentCount_Text;
	private ImageView mWho_Img;
	private TextView mWho_Text;
	/**
	 * Measured size of the cover view, filled by its measure listener and passed to the image
	 * loader so it can decode at that size.
	 */
	private Point mPoint = new Point(0, 0);
	private RelativeLayout mWho_View;
	/**
	 * Starts as the screen width and is narrowed in initUI before being handed to the type adapter
	 * as the width it may use.
	 */
	private int mWith;
	private TextView mTitle_Text;
	private TextView mHint_Text;
	/**
	 * 作品类型的数据集
	 */
	private ArrayList<Map<String,Object>> mChapterTypeList = new ArrayList<Map<String,Object>>();
	/**作品类型的展示视图——RecyclerView*/
	private RecyclerView mRecycler_View;
	/**作品类型的显示布局管理器*/
	private RecyclerView.LayoutManager mManager;
	/**作品类型的适配器*/
	private DiyUpLoadAdapter mAdapter;
	/**作品类型的标题*/
	private TextView mType_Text;

	private int mLoginUid;
	private WaitDialog mWaitDialog;
	private UploadDialog mUploadDialog;
	private DisplayImageOptions mOptions;

	private String mCoverImg = "";
	private String mName = "";
	private String mInfo = "";
	private String mSoPath = "";
	private String mMusicPath = "";
	private String mLocal = "";
	/**
	 * Kept inverted from the stored visibility, because initUI calls chooseIsShow once, which
	 * flips it back and sets mIsPublic to match.
	 */
	private boolean mIsShow = true;
	private boolean mIsUploadVoice = false;
	private boolean mIsUploadMusic = false;

	private ArrayList<ImageInfo> mImageList = new ArrayList<ImageInfo>();
	private ArrayList<VoiceInfo> mVoiceList = new ArrayList<VoiceInfo>();
	private DynamicInfo mDynamicInfo;
	private ChapterInfo mChapterInfo;
	private MusicInfo mMusicInfo;
	/**
	 * Selected work type; -1 means none is chosen yet, which showUI replaces with the first listed
	 * type and saveDatas rejects.
	 */
	private int mChapterType = 1;

	private int mImageNum = 0;
	private int mImageMax;
	/**
	 * Number of finished upload steps; setUploadDialog divides it by mAllMax to get the
	 * percentage.
	 */
	private int mAllNum = 0;
	private int mAllMax;
	private int mVoiceNum = 0;
	private int mVoiceMax;
	private int mIsPublic = 1;
	/**
	 * Entry mode read from preferences; 2 switches the button label to update, any other value
	 * keeps the upload label.
	 */
	private int mWhichInto = 3;

	TextWatcher mWatcher = new TextWatcher() {

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
		}

		@Override
		public void afterTextChanged(Editable s) {
			// The hint overlays the empty description box and is hidden as soon as any text
			// exists.
			if (mContent_Edit.getText().length() == 0) {
				mHint_Text.setVisibility(View.VISIBLE);
			} else {
				mHint_Text.setVisibility(View.GONE);
			}

			// Shows the length against a limit of 100; on Android the separator is "/", so 12
			// characters display as "12/100".
			mContentCount_Text.setText(mContent_Edit.getText().length()
					+ File.separator + 100);
		}
	};

	/**
	 * Returns the static instance, not this object, so it gives the last screen created even when
	 * called on an older one.
	 */
	public DiyUploadActivity getIntance() {
		return mIntance;
	}

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_diy_upload);

		getIntentData();
		initUI();
		addEventListener();

		getChapterType();
	}

	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	};

	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	};

	protected void onDestroy() {
		super.onDestroy();
		// Drops pending OkHttp work tagged for this screen so the type-list callback cannot touch
		// views after the activity is gone.
		OkHttpUtils.getInstance().cancelTag(mTAG);
	}

	private void getIntentData() {
		mIntance = this;
		DiyInfo.addmActivity(this);
		mMusicPath = "/mnt/sdcard/9man/ly/drafts/musics/";
		mWith = Util.getScreenWidth(this);
		mWhichInto = SharedPreferenceUtil.getIntance().getIntegerData(this,"whichinto", 3);

		mOptions = ImageLoadUtil.getIntance().initImgOptinos(false, false, true, ImageScaleType.IN_SAMPLE_INT, 0);
		
		// Reads back the saved draft so an edited album opens prefilled. Keys are read in order;
		// the first missing one throws and the later fields keep their defaults.
		JSONObject jsonObject = DiyInfo.getmChapterJson();
		try {
			if (jsonObject.getString("coverimg") != null&& jsonObject.getString("coverimg").trim().length() > 0) {
				mCoverImg = jsonObject.getString("coverimg");
			}

			mChapterType = jsonObject.getInt("worktype");
			mLocal = jsonObject.getString("address").trim();
			mName = jsonObject.getString("name").trim();
			mInfo = jsonObject.getString("info").trim();
			// A public value of 1 stores false here, and the toggle in initUI turns it into true
			// with mIsPublic set to 1.
			mIsShow = jsonObject.getInt("public") == 1 ? false : true;
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	private void initUI() {
		mBack_View = (RelativeLayout) findViewById(R.id.back_view);
		mTitle_Text = (TextView) findViewById(R.id.title_text);
		mTitle_Text.setText(R.string.jm_album_describe_str);

		mTitle_Edit = (EditText) findViewById(R.id.title_edit);
		mHint_Text = (TextView) findViewById(R.id.hint_text);
		mChooseCover_Img = (MyImageView) findViewById(R.id.choosecover_img);
		mContent_Edit = (EditText) findViewById(R.id.content_edit);
		mLocal_Edit = (EditText) findViewById(R.id.local_edit);
		mContentCount_Text = (TextView) findViewById(R.id.contentcount_text);
		mUpload_Btn = (Button) findViewById(R.id.upload_btn);
		mType_Text = (TextView) findViewById(R.id.type_text);
		mWho_View = (RelativeLayout) findViewById(R.id.who_view);
		mWho_Img = (ImageView) findViewById(R.id.who_img);
		mWho_Text = (TextView) findViewById(R.id.who_text);
		mRecycler_View = (RecyclerView) findViewById(R.id.recycler_view);

		// Reserves room for the type label and 14dp of margin; the result is the width the type
		// grid adapter receives.
		mWith = mWith -mType_Text.getWidth()-Util.dip2px(this, 14);
		mChooseCover_Img.setOnMeasureListener(new MyImageView.OnMeasureListener() {

			public void onMeasureSize(int width, int height) {
				mPoint.set(width, height);
			}
		});

		// Only a non-blank cover name triggers a load; otherwise the layout's default image stays.
		if (mCoverImg != null && mCoverImg.trim().length() > 0) {
			loadImage(mCoverImg);
		}

		mTitle_Edit.setText(mName);
		mContent_Edit.setText(mInfo);
		mLocal_Edit.setText(mLocal);
		if (mInfo != null && mInfo.trim().length() > 0) {
			mHint_Text.setVisibility(View.GONE);
		} else {
			mHint_Text.setVisibility(View.VISIBLE);
		}
		// Called once to apply the loaded visibility to the label, icon and mIsPublic; see the
		// inversion in getIntentData.
		chooseIsShow();

		mUpload_Btn.setText(mWhichInto == 2 ? R.string.jm_update_album_str
				: R.string.jm_upload_album_str);
		
		
	}

	private void addEventListener() {
		mBack_View.setOnClickListener(this);
		mUpload_Btn.setOnClickListener(this);
		mChooseCover_Img.setOnClickListener(this);
		mWho_View.setOnClickListener(this);
		mContent_Edit.addTextChangedListener(mWatcher);
	}
	/**
	 * 显示作品的类型列表
	 */
	private void showUI() {
		// A draft with no chosen type gets the first server type; the caller only reaches here
		// when the list has at least one entry.
		if(mChapterType==-1){
			mChapterType = (Integer) mChapterTypeList.get(0).get("type");
		}	
		// The first load builds the grid and adapter; later loads only refresh the shared list.
		if(mAdapter!=null){
			mAdapter.notifyDataSetChanged();
		}else{
			mManager = new GridLayoutManager(this,4);
			mAdapter = new DiyUpLoadAdapter(this,this, mChapterTypeList,mWith);
			mRecycler_View.setLayoutManager(mManager);
			mRecycler_View.setAdapter(mAdapter);
		}	
	}
	/**
	 * 获得作品的类型列表
	 */
	private void getChapterType(){
		HashMap<String, String> map = DiyInfo.getHashMap(this);
		// Posts the draft parameters to fetch the work types; both a parse failure and a network
		// error are shown to the user as a toast.
		OkHttpUtils.post().url("http://it.albumstore.example:8080/travel/json/queryworktype").params(map).tag(mTAG).build().execute(new StringCallback() {
			@Override
			public void onBefore(Request request) {
				super.onBefore(request);
			}
			@Override
			public void onResponse(String response) {
				try {
					JSONObject rootJson = new JSONObject(response);
					JSONArray dataarray= rootJson.getJSONArray("data");
					// Fills mChapterTypeList and returns its size; an empty result leaves the grid
					// unbuilt.
					int size=JsonDataUtil.getIntance().jsonQueryWorkType(DiyUploadActivity.this, dataarray, mChapterTypeList);
					if(size>0){
						showUI();
					}
				} catch (JSONException e) {
					Util.toastMessage(DiyUploadActivity.this,e.toString());
				}
			}
			@Override
			public void onError(Call call, Exception e) {
				Util.toastMessage(DiyUploadActivity.this,e.toString());
			}
		});
	}
	/**
	 * 设置数据
	 */
	private void setDatas() {
		// Rebuilds the chapter record that the zip upload sends, from the draft JSON and the
		// current screen values.
		mChapterInfo = new ChapterInfo();
		try {
			// Called before the chapter JSON is read back below, so the record reflects the values
			// just entered on screen.
			JsonDataUtil.getIntance().jsonSetChapterNameAndInfo(
					DiyUploadActivity.this, mCoverImg, mName, mInfo, mLocal,mChapterType, mIsPublic);
			JSONObject jsonObject = DiyInfo.getmChapterJson();
			mChapterInfo.mChapterId = DiyInfo.getmChapter(DiyUploadActivity.this);
			mChapterInfo.mTitle = jsonObject.getString("name");
			mChapterInfo.mContent = jsonObject.getString("info");
			mChapterInfo.mMusicInfo.mSongName = jsonObject.getString("songname");
			mChapterInfo.mMusicInfo.mSingerName = jsonObject.getString("singername");
			mChapterInfo.mHvFlag = DiyInfo.getmChapterType(DiyUploadActivity.this);
			mChapterInfo.mCoverFileName = jsonObject.getString("coverimg");
			mChapterInfo.mAddress = mLocal;
			mChapterInfo.mIsPublic = jsonObject.getInt("public");
			mChapterInfo.mType = mChapterType;
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	/**
	 * 上传章节
	 */
	private void saveDatas() {
		// Captures the user id and draft file path used by every later upload thread, then takes
		// the current text from the three inputs.
		mLoginUid = Util.getLoginUserId(this);
		mSoPath = DiyInfo.getSoPath(this);
		mName = mTitle_Edit.getText().toString();
		mInfo = mContent_Edit.getText().toString();
		mLocal = mLocal_Edit.getText().toString();
		// Checks run in order cover, title, address, description, type; the first one that fails
		// shows its toast and nothing is saved.
		if (Util.stringIsNull(mCoverImg)) {
			Util.toastMessage(DiyUploadActivity.this,R.string.jm_please_choose_cover_str);
		} else if (Util.stringIsNull(mName)) {
			Util.toastMessage(DiyUploadActivity.this,R.string.jm_please_complete_title_str);
		} else if (Util.stringIsNull(mLocal)) {
			Util.toastMessage(DiyUploadActivity.this,R.string.jm_please_complete_address_str);
		} else if (Util.stringIsNull(mInfo)) {
			Util.toastMessage(DiyUploadActivity.this,R.string.jm_please_complete_content_str);
		} else if(mChapterType==-1){
			Util.toastMessage(this, R.string.jm_please_complete_type_str);
		} else {

			// Disk work runs off the main thread; the upload chain starts only from onPostExecute,
			// after the JSON file and image list are ready.
			new AsyncTask<Void, Void, ArrayList<ImageInfo>>() {
				protected void onPreExecute() {
					if (mWaitDialog != null) {
						mWaitDialog = new WaitDialog(DiyUploadActivity.this);
						mWaitDialog.setCancelable(true);
						mWaitDialog.setMessage("正在准备");
					}
				};

				protected java.util.ArrayList<ImageInfo> doInBackground(
						Void... params) {
					setDatas();
					//将章节的JSON写到文件中
					File file = new File(mSoPath);
					// The draft file at mSoPath receives the chapter JSON; this same file is
					// zipped in startUploadZip, so it must be written first.
					FileUtil.getIntance().writeFile(file, DiyInfo.getmChapterJson().toString());
					//获得所有的图片"数据"
					ArrayList<ImageInfo> imArrayList = new ArrayList<ImageInfo>();
					JsonDataUtil.getIntance().jsonGetImageInfos(DiyUploadActivity.this, imArrayList,null,1);
					
					return imArrayList;
				}

				protected void onPostExecute(ArrayList<ImageInfo> result) {
					Util.closeDialog(mWaitDialog);
					
					mImageList.clear();
					mImageList = result;

					int other = JsonDataUtil.getIntance().jsonIsHadVoiceAndMusic(DiyUploadActivity.this);

					// Each image is one step, plus one for the zip and the count of other media
					// reported for the draft. With 3 images and other = 1, mAllMax is 5.
					mImageMax = mImageList.size();
					mAllMax = mImageMax + 1 + other;
					
					uploadChapter();
				};
			}.execute();
		}
	}

	public void onClick(View v) {
		// Rapid repeated taps are ignored, which keeps a second save from starting a second upload
		// chain.
		if (Util.isFastDoubleClick()) {
			return;
		}
		switch (v.getId()) {
		case R.id.choosecover_img:
			// The cover chooser answers in onActivityResult under REQUEST_CODE with the chosen
			// image's name in the "MD5" extra.
			startActivityForResult(new Intent(this,DiyChooseCoverActivity.class), REQUEST_CODE);
			break;
		case R.id.who_view:
			chooseIsShow();
			break;
		case R.id.upload_btn:
			// Uploading needs a signed-in user; otherwise a login dialog is shown and nothing is
			// saved.
			if (!Util.isAlreadyLogin(this)) {
				new LoginDialog(this);
			} else {
				saveDatas();
			}
			break;
		case R.id.back_view:
			onBackPressed();
			break;
		}
	}
	/**
	 * 上传章节
	 */
	private void uploadChapter(){
		// The wait dialog covers the API query; queryDynamicApis closes it and opens the upload
		// progress dialog in its place.
		mWaitDialog = new WaitDialog(this);
		mWaitDialog.setMessage(R.string.jm_please_wait_str);
		//上传章节的所有数据
		new QueryDynamicApisThread(this,this,mWaitDialog).start();
	}

	/**
	 * Toggles between private (mIsPublic 0) and public (mIsPublic 1), updating the label and icon
	 * to match.
	 */
	private void chooseIsShow() {
		if (mIsShow) {
			mWho_Text.setText(R.string.jm_can_myself_see_str);
			mWho_Img.setBackgroundResource(R.drawable.ic_isshow_no);
			mIsPublic = 0;
			mIsShow = false;
		} else {
			mWho_Text.setText(R.string.jm_can_all_person_see_str);
			mWho_Img.setBackgroundResource(R.drawable.ic_isshow_yes);
			mIsPublic = 1;
			mIsShow = true;
		}

	}

	/**
	 * Request code for the cover chooser, checked in onActivityResult.
	 */
	private final int REQUEST_CODE = 1;

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == REQUEST_CODE && resultCode == Activity.RESULT_OK) {
			String md5 = data.getStringExtra("MD5");
			// Reloads only when the returned name differs from the current cover, so picking the
			// same image again costs nothing.
			if (mCoverImg == null || !mCoverImg.equals(md5)) {
				mCoverImg = md5;
				loadImage(md5);
			}
		} else if (requestCode == 32973&& resultCode == Activity.RESULT_OK) {
			// 微博授权回调，转发给分享页面
			Intent mIntent = new Intent("action.weiboCallback");
			mIntent.putExtra("requestCode", requestCode);
			mIntent.putExtra("resultCode", resultCode);
			mIntent.putExtra("data", data);
			LocalBroadcastManager.getInstance(this).sendBroadcast(mIntent);
		}
	}

	/**
	 * The loader may return a cached bitmap at once; otherwise the add icon is shown and the
	 * callback replaces it once decoding finishes.
	 */
	private void loadImage(String Path) {
		Bitmap bitmap = NativeImageLoader.getInstance().loadNativeImage(DiyInfo.getmImgPath(this) + Path, mPoint,mOptions,new NativeImageLoader.NativeImageCallBack() {

			public void onImageLoader(Bitmap bitmap, String path) {
				ImageView mImageView = mChooseCover_Img;
				if ((bitmap != null) && (mImageView != null)) {
					mImageView.setImageBitmap(bitmap);
				}
			}
		});

		if (bitmap != null) {
			mChooseCover_Img.setImageBitmap(bitmap);
		} else {
			mChooseCover_Img.setImageResource(R.drawable.ic_diy_add);
		}
	}

	/**
	 * Hides the keyboard before closing so it does not stay open over the next screen.
	 */
	public void onBackPressed() {
		Util.hideSoftInputView2(this);
		Util.closeActivity(this);
	}

	/**
	 * Entry point of the upload chain once the dynamic API data is known; the data is kept for
	 * every later worker thread.
	 */
	public void queryDynamicApis(DynamicInfo dynamicInfo) {
		if (mWaitDialog != null) {
			Util.closeDialog(mWaitDialog);
		}
		mDynamicInfo = dynamicInfo;
		// Every run, a retry after a failed one too, starts each phase and the progress afresh.
		mIsUploadVoice = false;
		mIsUploadMusic = false;
		mAllNum = 0;
		
		// One progress dialog is shared by all steps of this run; each completed step advances it
		// through setUploadDialog.
		mUploadDialog = new UploadDialog(this);
		mUploadDialog.setOnCancelListener(this);
		mUploadDialog.setMessage(R.string.jm_upload_album_str);
		// With no images the chain goes straight to voices; otherwise image index 0 is checked
		// first.
		if (mImageList != null && mImageList.size() > 0) {
			mImageNum = 0;
			new CheckImageThread(this, this,mUploadDialog, mDynamicInfo, mImageList
					.get(mImageNum), mLoginUid).start();
		} else {
			startUploadVoice();
		}
	}

	/**
	 * Video callbacks only count a step, since this screen starts no video uploads of its own.
	 */
	public void checkVideoExist(int exist, VideoInfo videoInfo) {
		setUploadDialog();
	}

	public void videoUploadSuccess() {
		setUploadDialog();
	}

	/**
	 * 上传获得存在
	 * */
	public void checkMusicExist(int exist, MusicInfo musicInfo) {
		// exist == 1 means the server already has the music, so the step counts as done and the
		// zip follows directly.
		if (exist == 1) {
			setUploadDialog();
			startUploadZip();
		} else {
			// The local file path is built from the music folder and the name taken from the
			// chapter JSON, then the song and singer names are attached before uploading.
			musicInfo.mMd5Path = mMusicPath + mMusicInfo.mFileName;
			try {
				musicInfo.mSongName = DiyInfo.getmChapterJson().getString("songname");
				musicInfo.mSingerName = DiyInfo.getmChapterJson().getString("singername");
			} catch (JSONException e) {
				e.printStackTrace();
			}
			new UploadMusicThread(this, this,mUploadDialog, mDynamicInfo, musicInfo,
					mLoginUid).start();
		}
	}

	/**
	 * 上传音乐成功
	 */
	public void musicUploadSuccess() {
		// Music is the last media step; the zip upload always follows it.
		setUploadDialog();
		startUploadZip();
	}

	/**
	 * 上传获得存在
	 * */
	public void checkImageExist(int exist, ImageInfo imageInfo) {
		if (exist == 1) {
			setUploadDialog();
			imageInfo.mIsExist = true;
			// The steps run in a fixed order: images one at a time, then voices, then music, then
			// the zip. The last image hands over to voices. mIsUploadVoice keeps this handover
			// from starting a second time within one run (queryDynamicApis clears it).
			if (mImageNum == mImageMax - 1 && !mIsUploadVoice) {
				startUploadVoice();
			} else {
				mImageNum++;
				new CheckImageThread(this, this, mUploadDialog, mDynamicInfo,
						mImageList.get(mImageNum), mLoginUid).start();
			}
		} else {
			// A missing image is uploaded; its success comes back through imageUploadSuccess,
			// which counts the step and moves on like the exists branch.
			imageInfo.mIsExist = false;
			new UploadImageThread(this, this,mUploadDialog, mDynamicInfo, imageInfo,
					mLoginUid).start();
		}
	}

	/**
	 * 上传图片成功
	 */
	public void imageUploadSuccess() {
		setUploadDialog();
		if (mImageNum == mImageMax - 1 && !mIsUploadVoice) {
			startUploadVoice();
		} else {
			mImageNum++;
			new CheckImageThread(this, this,mUploadDialog, mDynamicInfo, mImageList
					.get(mImageNum), mLoginUid).start();
		}
	}

	/**
	 * 上传ZIP文件成功
	 */
	public void zipUploadSuccess(ChapterInfo chapterInfo) {
		// Counts the final step, removes the local draft directory that also holds the zip, then
		// closes the progress dialog and offers sharing of the uploaded chapter.
		setUploadDialog();
		FileUtil.getIntance().deleteFile(DiyInfo.getmAllPath_Dir(this));
		Util.closeDialog(mUploadDialog);
		ShareDialog shareDialog = new ShareDialog(this,chapterInfo,2);
		shareDialog.setTitle(R.string.jm_share_detail_str);
	}

	public void checkVoiceExist(int exist, VoiceInfo voiceInfo) {
		if (exist == 1) {
			setUploadDialog();
			// Same handover rule as images: the last voice starts music once, guarded by
			// mIsUploadMusic.
			if (mVoiceNum == mVoiceMax - 1 && !mIsUploadMusic) {
				startUploadMusic();
			} else {
				mVoiceNum++;
				new CheckVoiceThread(this, this, mUploadDialog, mDynamicInfo,
						mVoiceList.get(mVoiceNum), mLoginUid).start();
			}
		} else {
			new UploadVoiceThread(this, this,mUploadDialog, mDynamicInfo, voiceInfo,
					mLoginUid).start();
		}
	}

	public void voiceUploadSuccess() {
		setUploadDialog();
		if (mVoiceNum == mVoiceMax - 1 && !mIsUploadMusic) {
			startUploadMusic();
		} else {
			mVoiceNum++;
			new CheckVoiceThread(this, this, mUploadDialog, mDynamicInfo,
					mVoiceList.get(mVoiceNum), mLoginUid).start();
		}
	}

	/**
	 * Rebuilds the voice list from the draft each time, so the count and index match the current
	 * run.
	 */
	private void startUploadVoice() {
		mIsUploadVoice = true;
		mVoiceList.clear();
		// 得到所有的音频文件
		mVoiceMax = JsonDataUtil.getIntance().jsonGetAllVoices(this, mVoiceList);
		// No voices means music starts directly; otherwise voice 0 is checked first.
		if (mVoiceMax > 0) {
			mVoiceNum = 0;
			new CheckVoiceThread(this, this,mUploadDialog, mDynamicInfo,
					mVoiceList.get(mVoiceNum), mLoginUid).start();
		} else {
			startUploadMusic();
		}
	}

	/**
	 * An empty music name skips straight to the zip. A JSON error here is only logged, and the
	 * chain stops without reaching the zip.
	 */
	private void startUploadMusic() {
		mIsUploadMusic = true;
		try {
			String musicMd5 = DiyInfo.getmChapterJson().getString("music");

			mMusicInfo = new MusicInfo();
			mMusicInfo.mFileName = musicMd5;
			if (mMusicInfo.mFileName != null&& !mMusicInfo.mFileName.trim().equals("")) {
				new CheckMusicThread(this, this,mUploadDialog, mDynamicInfo, mMusicInfo,mLoginUid).start();
			} else {
				startUploadZip();
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Compresses the draft file into diy0.zip in the draft directory and sends it with the chapter
	 * record; an IOException is only logged, and no upload starts.
	 */
	private void startUploadZip() {
		File file = new File(mSoPath);
		String md5path = DiyInfo.getmAllPath_Dir(this)+"diy0.zip";
		try {
			ZipUtil.getIntance().zipFiles(file,new File(md5path));
			mChapterInfo.mMd5Path = md5path;
			new UploadZipThread(this, this, mUploadDialog, mDynamicInfo, mChapterInfo,mLoginUid).start();
		} catch (IOException e) {
			e.printStackTrace();
		}

	}

	/**
	 * Synchronized because callbacks from different worker threads update the shared counter.
	 * Integer division rounds down: 2 of 5 steps gives 40.
	 */
	private synchronized void setUploadDialog() {
		mAllNum++;
		mUploadDialog.setProgress(mAllNum * 100 / mAllMax);
	}

	public void onCancel(DialogInterface dialog) {
	}

	/**
	 * Called by the type adapter when the user picks a type; the value is later validated in
	 * saveDatas and written by setDatas.
	 */
	public void chaooseCpterType(int type) {
		mChapterType = type;
	}

	/**
	 * Lets the adapter read the current selection, for example to mark the chosen type in the
	 * grid.
	 */
	public int getChooseChapterType() {
		return mChapterType;
	}
}
