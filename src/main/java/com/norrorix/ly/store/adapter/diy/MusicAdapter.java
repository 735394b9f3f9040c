/*
 * Shows background-music rows with song and singer names and lets the user start or stop a song or
 * pick it for the work. Each row is tagged by song name, so the adapter can later find the row of
 * the song that played before and switch it back from its animation to its play control. DiyInfo
 * holds the state shared across rows and adapters: the name of the song last played, its list
 * type, and the running animation. Playback itself is left to the ControlMediaPlayerFilter
 * callback, which is called after the row and DiyInfo are updated.
 */
package com.norrorix.ly.store.adapter.diy;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norrorix.ly.store.R;
import com.norrorix.ly.store.a.diy.BackGroundMusicActivity;
import com.norrorix.ly.store.bean.DiyInfo;
import com.norrorix.ly.store.bean.MusicInfo;
import com.norrorix.ly.store.dialog.NormalDialog;
import com.norrorix.ly.store.utils.file.FileUtil;
import com.norrorix.ly.store.utils.json.JsonDataUtil;

import java.io.File;
import java.util.ArrayList;

public class MusicAdapter extends RecyclerView.Adapter<MusicAdapter.MyViewHolder> {
	private Context mContext;
	/**
	 * Compared with DiyInfo's recorded type so that rows in a list of another type are never shown
	 * as playing; the constructor always overwrites this default, and chooseItem treats 1 apart
	 * from every other value.
	 */
	private int mType=2;
	/**
	 * Used only to look up rows by tag with findViewWithTag.
	 */
	private RecyclerView mRecycler_View;
	private LayoutInflater mInflater;
	private ArrayList<MusicInfo> mMusicList = new ArrayList<MusicInfo>();
	private ControlMediaPlayerFilter mControl;
	/**
	 * 控制播放之类的暴露接口
	 */
	public interface ControlMediaPlayerFilter{
		/**
		 * Receives this adapter's type, the clicked song and its position as it was at bind time.
		 */
		void controlPlayer(int type,MusicInfo musicInfo,int index);
	}

	public MusicAdapter(Context context,RecyclerView mRecycler_View,ControlMediaPlayerFilter control, ArrayList<MusicInfo> musicList,int type) {
		super();
		this.mContext=context;
		this.mRecycler_View=mRecycler_View;
		this.mControl=control;
		this.mMusicList = musicList;
		this.mInflater=LayoutInflater.from(mContext);
		this.mType=type;
	}

	@Override
	public int getItemCount() {
		return mMusicList.size();
	}

	@Override
	public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		return new MyViewHolder(mInflater.inflate(R.layout.layout_background_music_item, parent, false));
	}

	@Override
	public void onBindViewHolder(MyViewHolder vh, int position) {
		MusicInfo musicInfo=mMusicList.get(position);
		// If two songs share a name they share these tags, and findViewWithTag returns the first
		// matching view it finds.
		vh.mAnimation_View.setTag(musicInfo.mSongName+"mAnimation_Img");
		vh.mControl_View.setTag(musicInfo.mSongName+"mControl_Img");
		vh.mSongName_Text.setText(musicInfo.mSongName);
		vh.mSingerName_Text.setText(musicInfo.mSingerName);
		// A recycled row may still show the animation from an earlier song, so every bind sets
		// it from whether this song is the one recorded as playing.
		boolean isPlaying = DiyInfo.getmMusicName_Before().equals(musicInfo.mSongName) && DiyInfo.getmMusicType() == mType;
		vh.mAnimation_View.setVisibility(isPlaying ? View.VISIBLE : View.GONE);
		vh.mControl_View.setVisibility(isPlaying ? View.GONE : View.VISIBLE);
		if (isPlaying) {
			vh.mAnimationDrawable.start();
		}
		// Each listener keeps the holder, song and position from this bind; a later bind of the
		// same holder gives it new listeners.
		vh.mControl_View.setOnClickListener(new MyOnClickListener(vh, mMusicList.get(position), position));
		vh.mAnimation_View.setOnClickListener(new MyOnClickListener(vh, mMusicList.get(position), position));
		vh.mChooseItem_View.setOnClickListener(new MyOnClickListener(vh, mMusicList.get(position), position));
	}

	private class MyOnClickListener implements View.OnClickListener{
		private MyViewHolder vh;
		private MusicInfo musicInfo;
		private int musicPosition;
		public MyOnClickListener(MyViewHolder vh,MusicInfo musicInfo,int musicPosition){
			this.vh=vh;
			this.musicPosition=musicPosition;
			this.musicInfo=musicInfo;
		}
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.chooseitem_view:
				chooseItem(musicInfo);
				break;
			case R.id.control_view:
				// The click is ignored and the row left as it is while mMusicIsOn is true and
				// mMusicIsOk is not.
				if(BackGroundMusicActivity.getIntance().mMusicIsOn== true && BackGroundMusicActivity.getIntance().mMusicIsOk != true){
					break;
				}
				vh.mControl_View.setVisibility(View.GONE);
				vh.mAnimation_View.setVisibility(View.VISIBLE);
				vh.mAnimationDrawable.start();
				// catchMusicBefore reads the name DiyInfo holds at this point, before this song is
				// handed to DiyInfo.setmAnimationDrawable.
				catchMusicBefore();
				DiyInfo.setmAnimationDrawable(musicInfo.mSongName, vh.mAnimationDrawable,MusicAdapter.this);
				mControl.controlPlayer(mType, musicInfo, musicPosition);
				break;
			case R.id.animation_view:
				System.out.println("MusicAdapter.MyOnClickListener.onClick() 点击了");
				if(BackGroundMusicActivity.getIntance().mMusicIsOn== true && BackGroundMusicActivity.getIntance().mMusicIsOk != true){
					System.out.println("MusicAdapter.MyOnClickListener.onClick() 关闭");
					break;
				}
				// This row's own views are not switched here; if this song is the recorded one,
				// catchMusicBefore finds this very row by its tags and shows its control again.
				catchMusicBefore();
				DiyInfo.deletemAnimationDrawable();
				mControl.controlPlayer(mType, musicInfo, musicPosition);
				break;
			default:
				break;
			}
		}
	}
	/**
	 * 捕获以前的播放的
	 */
	private void catchMusicBefore(){
		// Only a recorded song of this adapter's type is looked up; a song from a list of another
		// type is left alone.
		if(!DiyInfo.getmMusicName_Before().equals("") && DiyInfo.getmMusicType() == mType){
			RelativeLayout control_View=(RelativeLayout) mRecycler_View.findViewWithTag(DiyInfo.getmMusicName_Before()+"mControl_Img");
			RelativeLayout animal_View=(RelativeLayout) mRecycler_View.findViewWithTag(DiyInfo.getmMusicName_Before()+"mAnimation_Img");
			// 之前播放的条目可能已滑出屏幕
			if (control_View != null) {
				control_View.setVisibility(View.VISIBLE);
			}
			if (animal_View != null) {
				animal_View.setVisibility(View.GONE);
			}
		}else{
			// Records this list's type so later binds and clicks compare against it.
			DiyInfo.setmMusicType(mType);
		}
	}
	/**
	 * 选择音乐
	 */
	public void chooseItem(final MusicInfo musicInfo) {
		// On confirm, type 1 stores the song's file name as it is, while any other type first
		// copies the file at mFilePath into the local drafts folder and stores the path that copy
		// returns; the music activity is then finished.
		final NormalDialog dialog=new NormalDialog(mContext);
		dialog.setMessage(R.string.jm_choose_music_str);
		dialog.setPositiveButton(R.string.jm_sure_str, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.closeDialog();
				if(mType == 1){
					JsonDataUtil.getIntance().jsonUpdateMusic(mContext, musicInfo.mSingerName, musicInfo.mSongName, musicInfo.mFileName);
				}else{
					String md5Path = FileUtil.getIntance().saveMusicToLocal(new File(musicInfo.mFilePath),"/mnt/sdcard/9man/ly/drafts/musics/" , "");
					JsonDataUtil.getIntance().jsonUpdateMusic(mContext, musicInfo.mSingerName, musicInfo.mSongName, md5Path);
				}
				if (BackGroundMusicActivity.getIntance() != null) {
					BackGroundMusicActivity.getIntance().finish();
				}
			}
		});
		dialog.setNegativeButton(R.string.jm_cancel_str,new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.closeDialog();
			}
		});
	}

	public class MyViewHolder extends RecyclerView.ViewHolder {
		public RelativeLayout mAnimation_View,mControl_View;
		public ImageView mAnimation_Img;
		public LinearLayout mChooseItem_View;
		public TextView mSongName_Text,mSingerName_Text;
		public AnimationDrawable mAnimationDrawable;
		public MyViewHolder(View itemView) {
			super(itemView);
			mChooseItem_View=(LinearLayout) itemView.findViewById(R.id.chooseitem_view);
			mSongName_Text=(TextView) itemView.findViewById(R.id.songname_text);
			mSingerName_Text=(TextView) itemView.findViewById(R.id.singername_text);
			mAnimation_Img=(ImageView) itemView.findViewById(R.id.animation_img);
			mControl_View=(RelativeLayout) itemView.findViewById(R.id.control_view);
			mAnimation_View=(RelativeLayout) itemView.findViewById(R.id.animation_view);
			// The cast requires the drawable of animation_img to be an AnimationDrawable; each
			// holder has its own, so starting it animates only the row this holder shows.
			mAnimationDrawable = (AnimationDrawable) mAnimation_Img.getDrawable();
		}
	}
}
