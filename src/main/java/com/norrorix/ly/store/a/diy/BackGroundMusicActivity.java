/*
 * Lets the user browse online and local music on two pager tabs and preview songs through a single
 * MediaPlayer owned by the activity. Song lists report taps through controlPlayer, which starts a
 * new MyThread; each thread locks the activity, then either stops the song already playing or
 * replaces the player with one for the tapped song. mMusicName and mMusicPosition identify the
 * playing song, while mMusicIsOn and mMusicIsOk track a request in progress and a successful
 * start. Changing page, pressing back and destroying the screen all stop playback; the static
 * instance is set in onCreate and cleared in onDestroy.
 */
package com.norrorix.ly.store.a.diy;

import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norrorix.ly.store.R;
import com.norrorix.ly.store.adapter.diy.MusicAdapter;
import com.norrorix.ly.store.adapter.viewpager.FragmentAdapter;
import com.norrorix.ly.store.bean.DiyInfo;
import com.norrorix.ly.store.bean.MusicInfo;
import com.norrorix.ly.store.fragment.diy.LocalMusicFragment;
import com.norrorix.ly.store.fragment.diy.OnlineMusicFragment;
import com.norrorix.ly.store.utils.Util;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

public class BackGroundMusicActivity extends FragmentActivity implements View.OnClickListener, ViewPager.OnPageChangeListener, MusicAdapter.ControlMediaPlayerFilter {

    private TextView mTitle_Text, mFirst_Text, mSecond_Text;
    private RelativeLayout mBack_View;
    /**
     * Created anew for each song and released by stopMusicPlayer; null before the first request
     * and after a stop.
     */
    private MediaPlayer mPlayer;//声明一个MediaPlayer对象

    private ViewPager mView_Pager;
    /**
     * Public static handle to the live activity, also returned by getIntance; null after
     * onDestroy.
     */
    public static BackGroundMusicActivity mIntance;
    /**
     * Page index saved under "currentIndex"; set by tab clicks in onClick, while swipes go through
     * onPageSelected, which does not change it.
     */
    private int mCurrentIndex;

	private ArrayList<Fragment> mViewList = new ArrayList<Fragment>();

    private LocalMusicFragment mLocalFragment;
    private OnlineMusicFragment mOnlineFragment;

    //保存当前选中的音乐名字
    public String mMusicName = "";
    /**
     * List position of the playing song, -1 when none; a tap matches the current song only when
     * both this and mMusicName agree.
     */
    public int mMusicPosition = -1;

    /**
     * mMusicIsOn turns true as soon as a play request starts; mMusicIsOk turns true only after the
     * player starts, and both drop to false on stop, completion or error.
     */
    public boolean mMusicIsOn = false, mMusicIsOk = false;

    public static BackGroundMusicActivity getIntance() {
        return mIntance;
    }

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_normal_tab_with_header);
        getIntentData();
        initUI();
        addEventListener();
        // On recreation onRestoreInstanceState builds the pager after reading the saved index, so
        // it is built once per instance.
        if (savedInstanceState == null) {
            initViewPager();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(BackGroundMusicActivity.this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(BackGroundMusicActivity.this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mIntance = null;
        //重置保存音乐名字的字段
        DiyInfo.setmMusicName_Before("");
        stopMusicPlayer();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt("currentIndex", mCurrentIndex);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        mCurrentIndex = savedInstanceState.getInt("currentIndex");
        initViewPager();
    }

    // 保存当前实例
    private void getIntentData() {
        mIntance = this;
    }

    private void initUI() {
        mBack_View = (RelativeLayout) findViewById(R.id.back_view);
        mTitle_Text = (TextView) findViewById(R.id.title_text);
        mTitle_Text.setText(R.string.jm_add_background_music_str);
        mFirst_Text = (TextView) findViewById(R.id.first_text);
        mFirst_Text.setText(R.string.jm_online_background_music_str);
        mSecond_Text = (TextView) findViewById(R.id.second_text);
        mSecond_Text.setText(R.string.jm_local_background_music_str);
        mView_Pager = (ViewPager) findViewById(R.id.view_pager);
    }

    private void addEventListener() {
        mBack_View.setOnClickListener(this);
        mFirst_Text.setOnClickListener(this);
        mSecond_Text.setOnClickListener(this);
        mView_Pager.addOnPageChangeListener(this);
    }

    // 初始化ViewPager
    private void initViewPager() {
        mFirst_Text.setBackgroundColor(ContextCompat.getColor(BackGroundMusicActivity.this, R.color.color_tab_text_bg));
        // 添加Fragment
        addFragment();
        mView_Pager.setAdapter(new FragmentAdapter(mViewList, getSupportFragmentManager()));
        mView_Pager.setCurrentItem(mCurrentIndex);
    }

    // 添加Fragment
    private void addFragment() {
        // Restored fragments are reused by position when the cast succeeds; any exception,
        // including a null list or an index past its end, creates a new fragment instead.
        List<Fragment> fragmentList = getSupportFragmentManager().getFragments();
        try {
            mLocalFragment = (LocalMusicFragment) fragmentList.get(0);
        } catch (Exception e) {
            mLocalFragment = new LocalMusicFragment();
        }
        try {
            mOnlineFragment = (OnlineMusicFragment) fragmentList.get(1);
        } catch (Exception e) {
            mOnlineFragment = new OnlineMusicFragment();
        }
        // Online music is added first, so it is page 0 under the first tab and local music is page
        // 1 under the second.
        mViewList.add(mOnlineFragment);
        mViewList.add(mLocalFragment);
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }

    @Override
    public void onPageSelected(int index) {
        // Any page change stops the preview and calls DiyInfo.deletemAnimationDrawable, so no song
        // keeps playing from a page that is no longer shown.
        stopMusicPlayer();
        DiyInfo.deletemAnimationDrawable();
        mFirst_Text.setBackgroundColor(ContextCompat.getColor(BackGroundMusicActivity.this, android.R.color.transparent));
        mSecond_Text.setBackgroundColor(ContextCompat.getColor(BackGroundMusicActivity.this, android.R.color.transparent));
        if (index == 0) {
            mFirst_Text.setBackgroundColor(ContextCompat.getColor(BackGroundMusicActivity.this, R.color.color_tab_text_bg));
        } else {
            mSecond_Text.setBackgroundColor(ContextCompat.getColor(BackGroundMusicActivity.this, R.color.color_tab_text_bg));
        }
    }

    // 界面所有点击事件
    @Override
    public void onClick(View v) {
        // Taps for which Util.isFastDoubleClick returns true are dropped before any branch runs.
        if (Util.isFastDoubleClick()) {
            return;
        }
        switch (v.getId()) {
            case R.id.back_view:
                onBackPressed();
                break;
            case R.id.first_text:
                mCurrentIndex = 0;
                mView_Pager.setCurrentItem(mCurrentIndex);
                break;
            case R.id.operate_view:
                stopMusicPlayer();
                mCurrentIndex = 0;
                mView_Pager.setCurrentItem(mCurrentIndex);
                break;
            case R.id.second_text:
                mCurrentIndex = 1;
                mView_Pager.setCurrentItem(mCurrentIndex);
                break;
            default:
                break;
        }
    }

    @Override
    public void onBackPressed() {
        // Playback is stopped before closing so the player does not outlive the screen; the soft
        // keyboard is hidden after Util.closeActivity.
        stopMusicPlayer();
        Util.closeActivity(this);
        Util.hideSoftInputView(this);
    }

    @Override
    public void controlPlayer(int type, MusicInfo musicInfo, int musicPosition) {
        // Each request gets its own thread, so the blocking prepare call runs off the caller's
        // thread; overlapping requests queue on the activity's monitor in MyThread.run.
        new MyThread(type, musicInfo, musicPosition).start();
    }

    /**
     * Handles one play or stop request; type 1 builds a Uri from the file path plus file name, and
     * any other value passes the path string alone to setDataSource.
     */
    public class MyThread extends Thread {

        private int type;
        private MusicInfo musicInfo;
        private int musicPosition;

        public MyThread(int type, MusicInfo musicInfo, int musicPosition) {
            this.type = type;
            this.musicInfo = musicInfo;
            this.musicPosition = musicPosition;
        }

        @Override
        public void run() {
            // Locking the activity serialises requests, so two worker threads never replace
            // mPlayer at the same time.
            synchronized (BackGroundMusicActivity.this) {
            mMusicIsOn = true;
            mMusicIsOk = false;
            // Toggle rule: a tap stops playback only if a player exists and is playing, and both
            // song name and list position match. For example, with song A at position 3 playing,
            // tapping position 3 again stops it, while tapping A at position 5 restarts it there.
            if (mPlayer != null && mMusicName.equals(musicInfo.mSongName) && mMusicPosition == musicPosition && mPlayer.isPlaying()) {
                // 点击的是自己,停止播放
                mMusicPosition = -1;
                mMusicName = "";
                stopMusicPlayer();
                mMusicIsOn = false;
                mMusicIsOk = false;
            } else {
                // 点击的不是自己，先停止播放，再播放
                stopMusicPlayer();
                // The previous player was stopped just above; a fresh instance is built and reset
                // before its source is set.
                mPlayer = new MediaPlayer();
                mPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
                mPlayer.reset();
                try {
                    // Name and position are recorded before loading, so they already name the new
                    // song even if setDataSource or prepare then fails.
                    mMusicName = musicInfo.mSongName;
                    mMusicPosition = musicPosition;
                    if (type == 1) {
                        Uri uri = Uri.parse(musicInfo.mFilePath + musicInfo.mFileName);
                        mPlayer.setDataSource(BackGroundMusicActivity.this, uri);
                    } else {
                        mPlayer.setDataSource(musicInfo.mFilePath);
                    }
                    // Synchronous prepare blocks this worker thread until the source is ready, or
                    // throws, which sends control to the catch below.
                    mPlayer.prepare();
                    mPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                        @Override
                        public void onCompletion(MediaPlayer mp) {
                            // When a song ends on its own the selection is cleared, so the next
                            // tap on that song plays it again rather than counting as a stop.
                            mMusicName = "";
                            mMusicPosition = -1;
                            DiyInfo.deletemAnimationDrawable();
                            mMusicIsOn = false;
                            mMusicIsOk = false;
                        }
                    });
                    mPlayer.start();
                    mMusicIsOk = true;
                } catch (Exception e) {
                    // Any failure while setting the source, preparing or starting clears both
                    // flags and shows the music error message.
                    mMusicIsOn = false;
                    mMusicIsOk = false;
                    Util.toastMessage(BackGroundMusicActivity.this, R.string.jm_music_exception_str);
                }
            }
            }
        }
    }

    private void stopMusicPlayer() {
        // Acts only while the player is playing; a player that never started or has finished is
        // left as it is and keeps its reference.
        if (mPlayer != null && mPlayer.isPlaying()) {
            mPlayer.stop();
            mPlayer.release();
            // Nulling the field after release keeps later calls from touching a released player.
            mPlayer = null;
        }
    }
}
