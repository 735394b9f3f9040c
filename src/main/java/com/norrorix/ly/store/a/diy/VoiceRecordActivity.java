/*
 * Records a voice clip from the microphone and lets the user play it back, pause, stop, re-record
 * or discard it, while a list shows the current group's scenes. Each button click goes through
 * onClick, which switches the visible panel with clearView and starts or stops the MediaRecorder
 * or MediaPlayer. Recording and playback each start a one-second Timer, and the Handler draws its
 * ticks on the main thread. A finished recording is copied to a file named after its MD5, and that
 * name is stored through JsonDataUtil; the stored name is read again at start to decide whether a
 * clip already exists. The hour, minute and second counters and the timer field are shared by
 * recording and playback, so clearTimer resets them before a new recording and after playback
 * ends.
 */
package com.norrorix.ly.store.a.diy;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.drawable.AnimationDrawable;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norrorix.ly.store.R;
import com.norrorix.ly.store.a.user.UserHelpActivity;
import com.norrorix.ly.store.adapter.diy.VoiceRecordImageAdapter;
import com.norrorix.ly.store.bean.DiyInfo;
import com.norrorix.ly.store.dialog.NormalDialog;
import com.norrorix.ly.store.utils.Util;
import com.norrorix.ly.store.utils.file.FileMD5;
import com.norrorix.ly.store.utils.json.JsonDataUtil;
import com.umeng.analytics.MobclickAgent;

import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;

public class VoiceRecordActivity extends Activity implements View.OnClickListener
{
	/********声音录制********/
	private Button mStart_Btn, mListenPause_Btn, mStopTran_Btn,mStopListen_Btn, mListen_Btn, mReStart_Btn;
	private RelativeLayout mBack_View,mHelp_View;
	private TextView mTitle_Text, mGoingTime_Text, mListenTime_Text;
	private ImageView mRedCircle_Img;
	private LinearLayout mBefore_View, mGoing_View, mAfter_View, mListen_View;
	private MediaRecorder mMediaRecorder; // 声音录制器
	private MediaPlayer mPlayer; // 声音播放器
	private File mRecAudioPath, mRecAudioFile, mFilePath; // 声音存放地址，录制声音文件，拷贝文件
	private RecyclerView mRecycler_View; // 列表
	private AnimationDrawable mAnimationDrawable; // 动画
	private JSONArray mSenceArray;
	private final String SUFFIX = ".amr";
	/**
	 * MD5 holds the name of the last saved clip (its hash plus ".mp3"). BFMD5 holds the name read
	 * through JsonDataUtil at start and is only tested in showUI.
	 */
	private String MD5 = "", BFMD5 = "";
	/**
	 * Set in getIntentDate and cleared in onDestroy, so getIntance returns null before onCreate
	 * and after onDestroy.
	 */
	private static VoiceRecordActivity mIntance; // 实例
	private boolean mInPause = false;; // 是否在暂停状态中
	/**
	 * Written by the Timer thread in setTimer and read by the handler on the main thread.
	 */
	private int mHour = 0, mMinute = 0, mSecond = 0; // 计时
	Timer timer; // 定时器
	/**
	 * The same values also pick the panel in clearView and the message code in the handler. As a
	 * clearView argument, 2 shows the recording panel, but as a timer message it updates the
	 * playback time. The literal 3 in clearView calls and onRequestPermissionsResult equals
	 * CODE_FOR_RECORD_AUDIO.
	 */
	private final int TRANSCRIBE = 1,LISTENTYPE=2,CODE_FOR_RECORD_AUDIO=3,UPDATA_IMG=4; // 请求类型

	public static VoiceRecordActivity getIntance()
	{
		return mIntance;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_voice_record);
		getIntentDate();
		initUI();
		addEventListener();
		// Data loads and the panels are set on every start, including when the activity is
		// recreated from saved state.
		if (this != null)
		{
			getDatas();
		}
	}

	@Override
	protected void onResume()
	{
		super.onResume();
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause()
	{
		super.onPause();
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		// The timer, recorder and player are cancelled and released here so that no tick,
		// recording or playback outlives the activity.
		if (timer != null)
		{
			timer.cancel();
		}
		if (mMediaRecorder != null)
		{
			mMediaRecorder.release();
			mMediaRecorder = null;
		}
		if (mPlayer != null)
		{
			mPlayer.release();
			mPlayer = null;
		}
		mIntance = null;
	}

	private void getIntentDate()
	{
		mIntance = this;
		// Called with 1, the method's result is kept as the stored clip name. Later calls pass 2
		// with a new name, or with an empty string when the clip is discarded.
		BFMD5 = JsonDataUtil.getIntance().jsonGetOrSetVoiceMD5(this,1,BFMD5);
		mFilePath = null;
		mRecAudioPath = new File(DiyInfo.getmVoicePath(this));
		// mkdir creates only the last directory level of the voice path.
		if (!mRecAudioPath.exists())
		{
			mRecAudioPath.mkdir();
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState)
	{
		super.onSaveInstanceState(outState);
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState)
	{
		super.onRestoreInstanceState(savedInstanceState);
	}

	private void initUI()
	{
		mBack_View = (RelativeLayout) findViewById(R.id.back_view);
		mHelp_View = (RelativeLayout) findViewById(R.id.help_view);
		mHelp_View.setVisibility(View.VISIBLE);
		mTitle_Text = (TextView) findViewById(R.id.title_text);
		mTitle_Text.setText(R.string.jm_record_current_group_str);
		mStart_Btn = (Button) findViewById(R.id.start_btn);
		mListenPause_Btn = (Button) findViewById(R.id.listenpause_btn);
		mStopTran_Btn = (Button) findViewById(R.id.stoptran_btn);
		mStopListen_Btn = (Button) findViewById(R.id.stoplisten_btn);
		mListen_Btn = (Button) findViewById(R.id.listen_btn);
		mReStart_Btn = (Button) findViewById(R.id.restart_btn);
		mGoingTime_Text = (TextView) findViewById(R.id.goingtime_text);
		mListenTime_Text = (TextView) findViewById(R.id.listentime_text);
		mRedCircle_Img = (ImageView) findViewById(R.id.redcircle_img);
		mBefore_View = (LinearLayout) findViewById(R.id.before_view);
		mGoing_View  = (LinearLayout) findViewById(R.id.going_view);
		mAfter_View  = (LinearLayout) findViewById(R.id.after_view);
		mListen_View = (LinearLayout) findViewById(R.id.listen_view);
		mRecycler_View = (RecyclerView) findViewById(R.id.recycler_view);

		// The image's drawable must be an AnimationDrawable, or this cast throws during onCreate.
		mAnimationDrawable = (AnimationDrawable) mRedCircle_Img.getDrawable();
	}

	private void addEventListener()
	{
		mBack_View.setOnClickListener(this);
		mStart_Btn.setOnClickListener(this);
		mListenPause_Btn.setOnClickListener(this);
		mStopTran_Btn.setOnClickListener(this);
		mStopListen_Btn.setOnClickListener(this);
		mListen_Btn.setOnClickListener(this);
		mReStart_Btn.setOnClickListener(this);
		mHelp_View.setOnClickListener(this);
	}

	private void getDatas()
	{
		mSenceArray = JsonDataUtil.getIntance().jsonGetSenceArray(DiyInfo.getmGroupIndex(this));
		showUI();
	}

	private void showUI()
	{
		// A stored name ending in ".mp3" means a clip was saved earlier, so the after panel (3) is
		// shown and mFilePath points at that file; otherwise the start panel is shown.
		if (null != BFMD5 && BFMD5.trim().endsWith(".mp3"))
		{
			mFilePath = new File(DiyInfo.getmVoicePath(this)+ BFMD5);
			clearView(3);
		} else
		{
			clearView(TRANSCRIBE);
		}
		mRecycler_View.setLayoutManager(new LinearLayoutManager(this));
		mRecycler_View.setAdapter(new VoiceRecordImageAdapter(this,mSenceArray));
		mRecycler_View.setVisibility(View.VISIBLE);
	}

	// 定时器时间
	private void setTimer(final int what){
	// Each tick runs one second after the previous one and rolls seconds into minutes and minutes
	// into hours, so 59 s plus one tick gives 1 min 0 s. The task touches no view itself; it posts
	// "what" so handleMessage draws the time (and the recording light) on the main thread.
	TimerTask timerTask = new TimerTask()
	{
		@Override
		public void run() {
			mSecond += 1;
			if (mSecond >= 60)
			{
				mSecond = 0;
				mMinute += 1;
				if (mMinute >= 60)
				{
					mMinute = 0;
					mHour += 1;
				}
			}
			handler.sendEmptyMessage(what);
			}
		};
	timer = new Timer();
	// The first tick comes one second after the call, so the time text keeps its reset value until
	// then.
	timer.schedule(timerTask, 1000, 1000);
	}

	private void startTranscribe()
	{
		// The timer starts before the recorder is set up, so the catch below has to cancel it when
		// setup fails.
		setTimer(TRANSCRIBE);
		try
		{
			mMediaRecorder = new MediaRecorder();
			mMediaRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
			mMediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.AMR_NB);
			mMediaRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
			try
			{
				// A failure to create the temp file is rethrown as an IOException so that the
				// outer catch resets the recorder and panel, the same as a failed prepare.
				mRecAudioFile = File .createTempFile("MD5", SUFFIX, mRecAudioPath);
			} catch (Exception e)
			{
				Util.toastMessage(this, e.toString());
				mRecAudioFile = null;
				throw new IOException(e.toString());
			}
			// MediaRecorder needs this order: source, format, encoder, output file, prepare,
			// start. Calling them out of order throws IllegalStateException.
			mMediaRecorder.setOutputFile(mRecAudioFile.getAbsolutePath());
			mMediaRecorder.prepare();
			mMediaRecorder.start();
		} catch (IOException e)
		{
			e.printStackTrace();
			timer.cancel();
			mMediaRecorder.release();
			mMediaRecorder = null;
			clearView(TRANSCRIBE);
		}
	}

	private void stopTranscribe()
	{
		mRedCircle_Img.setVisibility(View.GONE);
		if (mAnimationDrawable.isRunning())
		{
			mAnimationDrawable.stop();
		}
		if (timer!=null)
		{
			timer.cancel();
		}
		// Both values are non-null only while a recording runs. Otherwise this method just hides
		// the light and stops the count.
		if (null != mRecAudioFile && null != mMediaRecorder)
		{
			mRedCircle_Img.setVisibility(View.VISIBLE);
			try
			{
				mMediaRecorder.stop();
			} catch (RuntimeException e)
			{
				// Stopped before any audio was recorded: the empty temp file is dropped.
				mRecAudioFile.delete();
			}
			mMediaRecorder.release();
			mMediaRecorder = null;
			// The file still exists only if stop succeeded, so a failed stop saves nothing.
			if (mRecAudioFile.exists())
			{
				saveVoiceToLocal();
			}
		}
	}

	private void startListenTranscribe(String mp3Path)
	{
		// A previous player is stopped if it is still playing, and then released. The new player
		// replaces the reference either way.
		if (mPlayer != null)
		{
			if (mPlayer.isPlaying())
			{
				mPlayer.stop();
			}
			mPlayer.release();
			mPlayer = null;
		}
		mPlayer = new MediaPlayer();
		try
		{
			setTimer(LISTENTYPE);
			mPlayer.setDataSource(mp3Path);
			mPlayer.prepare();
			// On natural end, the counters reset and the after panel returns, but only while a
			// timer reference exists.
			mPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener()
			{
				@Override
				public void onCompletion(MediaPlayer mp)
				{
					// 播放结束，停止计时并重置界面
					if (timer !=null)
					{
						timer.cancel();
						clearTimer();
						clearView(3);
					}
				}
			});
			mPlayer.start();// 开始播放
		} catch (Exception e)
		{
			// Any failure to load or start the file shows the exception text and then the
			// permission dialog.
			Util.toastMessage(this,e.toString());
			goToSetVoicePermission();
		}
	}

	private void pauseListenTranscribe()
	{
		if (mInPause)
		{// 如果已经是暂停状态了
			if (null != mPlayer)
			{
				// The counters are not reset here, so the resumed count continues from where the
				// pause stopped it.
				setTimer(LISTENTYPE);
				mPlayer.start();
				mInPause = false;
				mListenPause_Btn.setText(R.string.jm_pause_str);
			}
		}else if (mPlayer.isPlaying())
		{// 正在播放时允许暂停
			timer.cancel();
			mPlayer.pause();
			mInPause = true;
			mListenPause_Btn.setText(R.string.jm_continue_str);
		}
	}

	private void stopListenTranscribe()
	{
		// Acts only on a playing or paused player. A player that reached its end is left for
		// startListenTranscribe or onDestroy to release.
		if (null != mPlayer&& (mPlayer.isPlaying() || mInPause))
		{
			timer.cancel();
			mPlayer.stop();
			mPlayer.release();
			mPlayer = null;
			mInPause = false;
			mListenPause_Btn.setText(R.string.jm_pause_str);
		}
	}

	private void deleteTranscribe()
	{
		if (null != mFilePath && mFilePath.exists())
		{
			mFilePath.delete();
		}
		mFilePath = null;
	}

	private void clearTimer()
	{
		mHour = 0;
		mSecond = 0;
		mMinute = 0;
		mGoingTime_Text.setText(R.string.jm_time_str);
		mListenTime_Text.setText(R.string.jm_time_str);
	}

	/**
	 * All four panels are hidden first, so exactly one shows for types 1 to 4 and none for any
	 * other value.
	 */
	private void clearView(int type)
	{
		mBefore_View.setVisibility(View.GONE);
		mGoing_View.setVisibility(View.GONE);
		mAfter_View.setVisibility(View.GONE);
		mListen_View.setVisibility(View.GONE);
		switch (type)
		{
		case TRANSCRIBE:
			mBefore_View.setVisibility(View.VISIBLE);
			break;
		case LISTENTYPE:
			mGoing_View.setVisibility(View.VISIBLE);
			break;
		case 3:
			mAfter_View.setVisibility(View.VISIBLE);
			break;
		case UPDATA_IMG:
			mListen_View.setVisibility(View.VISIBLE);
			break;
		default:
			break;
		}
	}

	@Override
	public void onClick(View v)
	{
		// Clicks for which Util.isFastDoubleClick returns true are ignored.
		if (!Util.isFastDoubleClick())
		{
			switch (v.getId())
			{
			case R.id.back_view:
				onBackPressed();
				break;
			case R.id.help_view:
				Intent helpIntent = new Intent(this, UserHelpActivity.class);
				startActivity(helpIntent);
				Util.openActivity(this);
				break;
			case R.id.start_btn:
				// Without the permission, the request's result arrives in
				// onRequestPermissionsResult, which runs the same three steps on a grant.
				if (hasPermission(Manifest.permission.RECORD_AUDIO))
				{
					clearView(LISTENTYPE);
					clearTimer();
					startTranscribe();
				}else
				{
					requestPermissions(new String[]{Manifest.permission.RECORD_AUDIO},CODE_FOR_RECORD_AUDIO);
				}
				break;
			case R.id.stoptran_btn:
				// The counters reset and the after panel shows before stopTranscribe runs, and
				// stopTranscribe is what saves the clip.
				clearTimer();
				clearView(3);
				stopTranscribe();
				break;
			case R.id.listen_btn:
				// 录音文件不存在或过小时视为录制失败，清除记录并提示开启录音权限
				if (null != mFilePath && mFilePath.exists()&&mFilePath.length() > 1024)
				{
					clearView(UPDATA_IMG);
					startListenTranscribe(mFilePath.getPath());
				} else
				{
					clearView(TRANSCRIBE);
					JsonDataUtil.getIntance().jsonGetOrSetVoiceMD5(this,2,"");
					deleteTranscribe();
					goToSetVoicePermission();
				}
				break;
			case R.id.restart_btn:
				// Returns to the start panel and deletes the clip file, so a new recording can
				// begin.
				clearView(TRANSCRIBE);
				// the deleted recording leaves the group as well, so no missing voice is uploaded
				JsonDataUtil.getIntance().jsonGetOrSetVoiceMD5(this,2,"");
				deleteTranscribe();
				break;
			case R.id.listenpause_btn:
				pauseListenTranscribe();
				break;
			case R.id.stoplisten_btn:
				clearTimer();
				stopListenTranscribe();
				clearView(3);
				break;
			}
		}
	}

	private void saveVoiceToLocal()
	{
		FileOutputStream fos = null;
		BufferedOutputStream bos = null;
		ByteArrayOutputStream baos = null;
		// The name comes from the file's content hash, so two recordings with identical bytes get
		// the same name and the second copy overwrites the first.
		String md5 = FileMD5.getMD5(mRecAudioFile);
		MD5 = md5 + ".mp3";
		try
		{
			baos = new ByteArrayOutputStream();
			FileInputStream fins = new FileInputStream(mRecAudioFile);
			// The whole temp file is read into memory in 1024-byte chunks before one write to the
			// named file.
			byte[] b = new byte[1024];
			int len;
			while ((len = fins.read(b)) != -1)
			{
				baos.write(b, 0, len);
			}
			fins.close();
			byte[] byteArray = baos.toByteArray();
			File wavFile = new File(mRecAudioPath, MD5);
			fos = new FileOutputStream(wavFile);
			bos = new BufferedOutputStream(fos);
			bos.write(byteArray);
			// Built by appending the name to the voice path string, the same way showUI builds it,
			// so the listen button finds this file.
			mFilePath = new File(DiyInfo.getmVoicePath(this)+ MD5);
			JsonDataUtil.getIntance().jsonGetOrSetVoiceMD5(this,2,MD5);
		} catch (Exception e)
		{
		} finally
		{
			// The temp file is deleted in every case, even when the copy failed. If the copy
			// succeeded, only the hash-named file remains.
			if (mRecAudioFile.exists())
			{
				mRecAudioFile.delete();
			}
			try
			{
				if (baos != null)
				{
					baos.close();
				}
				if (bos != null)
				{
					bos.close();
				}
				if (fos != null)
				{
					fos.close();
				}

			} catch (IOException e)
			{
			}
		}
	}

	@Override
	public void onBackPressed()
	{
		// Both are set only while recording. stopTranscribe saves the clip first, then the dialog
		// asks whether to keep it.
		if (mMediaRecorder != null && mRecAudioFile != null)
		{//说明正在录制声音
			stopTranscribe();
			stopListenTranscribe();
			isDeleteGroup();
		} else
		{
			stopTranscribe();
			stopListenTranscribe();
			Util.closeActivity(this);
		}
	}

	private void isDeleteGroup()
	{
		final NormalDialog dialog = new NormalDialog(this);
		dialog.setMessage(R.string.jm_is_save_voice_str);
		// The after panel is shown while the dialog decides: save just closes, and not-save
		// deletes the file and clears the stored name before closing.
		clearView(3);
		dialog.setPositiveButton(R.string.jm_save_str,new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				dialog.closeDialog();
				Util.closeActivity(VoiceRecordActivity.this);
			}
		});
		dialog.setNegativeButton(R.string.jm_notsave_str,
				new View.OnClickListener()
				{
					@Override
					public void onClick(View v)
					{
						dialog.closeDialog();
						deleteTranscribe();
						JsonDataUtil.getIntance().jsonGetOrSetVoiceMD5(VoiceRecordActivity.this,2,"");
						Util.closeActivity(VoiceRecordActivity.this);
					}
				});
	}
	
	Handler handler = new Handler()
	{
		@Override
		public void handleMessage(Message msg)
		{
			super.handleMessage(msg);
			if (msg.what== TRANSCRIBE)
			{
				mRedCircle_Img.setVisibility(View.VISIBLE);
				if (!mAnimationDrawable.isRunning())
				{
					mAnimationDrawable.start();
				}
				// Each part is zero-padded to two digits after a leading space; for example, 0 h 5
				// min 12 s shows " 00:05:12". Hours of 100 or more print three digits.
				mGoingTime_Text.setText( " "+(mHour >= 10 ? mHour : ("0" + mHour)) + ":"
								+ (mMinute >= 10 ? mMinute : ("0" + mMinute)) + ":"
								+ (mSecond >= 10 ? mSecond : ("0" + mSecond)));
			}else if (msg.what==LISTENTYPE) {
				mListenTime_Text.setText( " "+(mHour >= 10 ? mHour : ("0" + mHour)) + ":"
								+ (mMinute >= 10 ? mMinute : ("0" + mMinute)) + ":"
								+ (mSecond >= 10 ? mSecond : ("0" + mSecond)));
			}
		}
	};

	private boolean hasPermission(String permission){
		// Reports the permission as held whenever Util.canMakeSmores returns false, without
		// checking it.
		return (!Util.canMakeSmores() || (checkSelfPermission(permission) == PackageManager.PERMISSION_GRANTED));
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		if (requestCode == 3) {
			if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
				clearView(2);
				clearTimer();
				startTranscribe();
			} else if (!ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.RECORD_AUDIO)) {
				goToSetVoicePermission();
			}
		}
	}

	private void goToSetVoicePermission(){
		final NormalDialog dialog = new NormalDialog(this);
		dialog.setWhichType(2);
		dialog.setMessage(R.string.jm_voicepermission_str);
		// The positive button is labelled cancel and only closes the dialog. The negative button
		// opens the system's application management settings.
		dialog.setPositiveButton(R.string.jm_cancel_str, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.closeDialog();
			}
		});
		dialog.setNegativeButton(R.string.jm_gotoopen_str, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.closeDialog();
				Intent intent = new Intent(Settings.ACTION_MANAGE_APPLICATIONS_SETTINGS);
				startActivity(intent);
			}
		});
	}
}
