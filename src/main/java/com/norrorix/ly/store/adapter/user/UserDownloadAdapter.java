/*
 * Binds a list of downloaded chapters into RecyclerView rows, each showing a cover, a title and
 * the download state of the chapter's Mp4Info, and handles taps and long presses on those rows.
 * Rows whose mStatus is 1 get progress, share and export-advice controls; every other row shows
 * only an export-status text. The shared DownloadManager holds running download threads keyed by
 * download URL. Binding and clicks check it to choose between pausing, resuming and playing:
 * pausing removes the thread and calls setPause on it, and resuming starts a new
 * DownloadChapterThread. Deletion runs in an AsyncTask that stops the thread, removes the file,
 * zeroes progress, saves through Mp4Dao and then rebinds every row.
 */
package com.norrorix.ly.store.adapter.user;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.norrorix.ly.store.R;
import com.norrorix.ly.store.a.user.UserExportAdviceActivity;
import com.norrorix.ly.store.bean.ChapterInfo;
import com.norrorix.ly.store.bean.Mp4Info;
import com.norrorix.ly.store.db.Mp4Dao;
import com.norrorix.ly.store.dialog.NormalDialog;
import com.norrorix.ly.store.dialog.WaitDialog;
import com.norrorix.ly.store.dialog.user.ShareDialog;
import com.norrorix.ly.store.utils.Util;
import com.norrorix.ly.store.utils.cache.ImageLoadUtil;
import com.norrorix.ly.store.utils.file.FileUtil;
import com.norrorix.ly.store.utils.thread.user.DownloadChapterThread;
import com.norrorix.ly.store.utils.user.DownloadManager;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.download.ImageDownloader;

import java.io.File;
import java.util.ArrayList;

/**
 * 用户中心-已下载Adapter
 */
public class UserDownloadAdapter extends RecyclerView.Adapter<UserDownloadAdapter.MyViewHolder>{

    private Context mContext;
    private LayoutInflater mInflater;
    /**
     * Holds the caller's list itself, since the constructor assigns it rather than copying it, so
     * this initial empty list is replaced at once. Changes made here to ChapterInfo objects, such
     * as mDownloadStatus or mCompleteSize, are seen by anything else holding the same list.
     */
    private ArrayList<ChapterInfo> mChapterList = new ArrayList<>();
    private DownloadManager mDownloadManager;
    private DisplayImageOptions mOptions;
    /**
     * Created anew for each deletion in deleteVideo's onPreExecute and closed in its
     * onPostExecute.
     */
    private WaitDialog mWaitDialog;
    /**
     * True until onBindViewHolder has bound the last position once; while true, each bind of a row
     * with a running thread replaces that thread with a fresh DownloadChapterThread.
     */
    private boolean mIsFirst = true;

    public UserDownloadAdapter(Context mContext,ArrayList<ChapterInfo> chapterList){
        this.mContext = mContext;
        mChapterList = chapterList;
        mInflater = LayoutInflater.from(mContext);
        mDownloadManager = DownloadManager.getInstantce();
        // Display options are built once with the loading placeholder drawable and reused for
        // every cover.
        mOptions = ImageLoadUtil.getIntance().
                initImgOptinos(R.drawable.ic_image_before_loading,true,true,false, ImageScaleType.IN_SAMPLE_INT,0);
    }

    @Override
    public int getItemCount() {
        return mChapterList.size();
    }
    public class MyViewHolder extends RecyclerView.ViewHolder{

        public LinearLayout mItem_View;
        //封面
        public ImageView mCover_Img;
        //下载状态Img
        public ImageView mDowning_Img;
        //下载Anim
        public ImageView mDowningAnim_img;
        //标题
        public TextView mTitle_Text;
        //进度View
        public LinearLayout mProgress_View;
        //进度View文字
        public TextView mProgress_View_Text;
        //进度条
        public ProgressBar mProgress_Bar;
        //进度文字
        public TextView mProgress_Text;
        //进度百分比
        public TextView mPercent_Text;
        //下载动画
        public AnimationDrawable mAnimationDrawable;
        //下载完成文字
        public TextView mVideoDir_Text;
        //导出建议Btn
        public Button mExportAdvice_Btn;
        //分享Btn
        public Button mShare_Btn;
        //导出状态文字
        public TextView mExportStatus_Text;
        //下载状态文字
        public TextView mDownloadStatus_Text;

        public MyViewHolder(View itemView) {
            super(itemView);
            mItem_View = (LinearLayout) itemView.findViewById(R.id.item_view);
            mCover_Img = (ImageView) itemView.findViewById(R.id.cover_img);
            mDowning_Img = (ImageView) itemView.findViewById(R.id.downing_img);
            mDowningAnim_img = (ImageView) itemView.findViewById(R.id.downinganim_img);
            // The animation view's drawable in the item layout must be an AnimationDrawable, or
            // this cast throws ClassCastException when the holder is created.
            mAnimationDrawable = (AnimationDrawable)mDowningAnim_img.getDrawable();
            mTitle_Text = (TextView) itemView.findViewById(R.id.title_text);
            mProgress_View = (LinearLayout) itemView.findViewById(R.id.progress_view);
            mProgress_View_Text = (TextView) itemView.findViewById(R.id.progress_view_text);
            mProgress_Bar = (ProgressBar) itemView.findViewById(R.id.progress_bar);
            mProgress_Text = (TextView) itemView.findViewById(R.id.progress_text);
            mPercent_Text = (TextView) itemView.findViewById(R.id.percent_text);
            mVideoDir_Text = (TextView)itemView.findViewById(R.id.videodir_text);
            mExportAdvice_Btn = (Button)itemView.findViewById(R.id.exportadvice_btn);
            mShare_Btn = (Button)itemView.findViewById(R.id.share_btn);
            mExportStatus_Text = (TextView)itemView.findViewById(R.id.exportstatus_text);
            mDownloadStatus_Text = (TextView)itemView.findViewById(R.id.downloadstatus_text);
        }
    }

    @Override
    public UserDownloadAdapter.MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Only one layout is used, so viewType is ignored.
        return new UserDownloadAdapter.MyViewHolder(mInflater.inflate(R.layout.layout_user_download_item,parent,false));
    }

    @Override
    public void onBindViewHolder(UserDownloadAdapter.MyViewHolder holder, int position) {
        UserDownloadAdapter.MyViewHolder vh = holder;
        ChapterInfo chapterInfo = mChapterList.get(position);
        Mp4Info mp4Info = chapterInfo.mMp4Info;
        // When the cover URL fails Util.isAvailableImgUrl, the placeholder drawable is still
        // loaded through ImageLoader via the drawable scheme, so a recycled ImageView is handled
        // by the same loader and options as a real cover.
        if(!Util.isAvailableImgUrl(chapterInfo.mCoverImage)){
            ImageLoader.getInstance().displayImage(ImageDownloader.Scheme.DRAWABLE.wrap(String.valueOf(R.drawable.ic_image_before_loading)),vh.mCover_Img,mOptions);
        }else{
            ImageLoader.getInstance().displayImage(chapterInfo.mCoverImage,vh.mCover_Img,mOptions);
        }
        vh.mTitle_Text.setText(chapterInfo.mTitle);
        // Only status 1 rows are interactive; the else branch handles every other status value.
        if(mp4Info.mStatus == 1){
            vh.mProgress_View.setVisibility(View.VISIBLE);
            vh.mShare_Btn.setVisibility(View.VISIBLE);
            vh.mExportAdvice_Btn.setVisibility(View.VISIBLE);
            vh.mExportStatus_Text.setVisibility(View.GONE);
            // Download status 3 hides the progress view and shows the status text instead,
            // skipping the icon logic below.
            if(mp4Info.mDownloadStatus == 3){
                vh.mProgress_View.setVisibility(View.GONE);
                vh.mDownloadStatus_Text.setVisibility(View.VISIBLE);
            }else if(mDownloadManager.isExist(mp4Info.mDownloadUrl)){
                startDownloadAnim(vh);
                // On the first pass, the running thread is removed from the manager and paused
                // with code 1. A new DownloadChapterThread then restarts the same chapter with
                // mDownloadStatus set to 1, and the animation is closed so the static icon shows.
                if(mIsFirst){
                    closeDownloadAnim(vh);
                    mDownloadManager.removeAndReturnThreadByKey(chapterInfo.mMp4Info.mDownloadUrl).setPause(1);
                    chapterInfo.mMp4Info.mDownloadStatus = 1;
                    new DownloadChapterThread(mContext,chapterInfo).download();
                }
                // Finished needs a nonzero size at or above the file size. 1000 of 1000 shows the
                // play icon and the directory text, while 0 of 0 falls to the else branch and
                // keeps the progress view.
                if(mp4Info.mCompleteSize >= mp4Info.mFileSize&&mp4Info.mCompleteSize!=0){
                    closeDownloadAnim(vh);
                    vh.mDowning_Img.setImageResource(R.drawable.ic_download_paly);
                    vh.mProgress_View.setVisibility(View.GONE);
                    vh.mVideoDir_Text.setVisibility(View.VISIBLE);
                    vh.mProgress_View_Text.setVisibility(View.GONE);
                }else{
                    vh.mDowning_Img.setImageResource(R.drawable.ic_download);
                    vh.mProgress_View.setVisibility(View.VISIBLE);
                    vh.mVideoDir_Text.setVisibility(View.GONE);
                    vh.mProgress_View_Text.setVisibility(View.GONE);
                }
            }else{
                closeDownloadAnim(vh);
                // Traced with mFileSize 1000: mCompleteSize 400 shows the pause icon and progress,
                // 1000 shows the play icon, and 0 hides progress and shows the file-size text.
                // Unlike the branch above, 0 of 0 matches the equality test here and shows the
                // play icon.
                if(mp4Info.mCompleteSize>0&&mp4Info.mCompleteSize<mp4Info.mFileSize){
                    vh.mDowning_Img.setImageResource(R.drawable.ic_download_pouse);
                    vh.mProgress_View.setVisibility(View.VISIBLE);
                    vh.mVideoDir_Text.setVisibility(View.GONE);
                    vh.mProgress_View_Text.setVisibility(View.GONE);
                }else if(mp4Info.mCompleteSize == mp4Info.mFileSize){
                    vh.mDowning_Img.setImageResource(R.drawable.ic_download_paly);
                    vh.mProgress_View.setVisibility(View.GONE);
                    vh.mVideoDir_Text.setVisibility(View.VISIBLE);
                    vh.mProgress_View_Text.setVisibility(View.GONE);
                }else{
                    vh.mDowning_Img.setImageResource(R.drawable.ic_download);
                    vh.mProgress_View.setVisibility(View.GONE);
                    vh.mProgress_View_Text.setVisibility(View.VISIBLE);
                    vh.mProgress_View_Text.setText(Util.getDownloadText(mp4Info.mFileSize));
                    vh.mVideoDir_Text.setVisibility(View.GONE);
                }
            }
            // The row is tagged with the download URL, the same key DownloadManager uses for the
            // thread.
            vh.mItem_View.setTag(mp4Info.mDownloadUrl);
            // mProValue is used directly as both the bar progress and the percent label.
            vh.mProgress_Bar.setProgress(mp4Info.mProValue);
            vh.mProgress_Text.setText(Util.getDownloadText(mp4Info.mCompleteSize, mp4Info.mFileSize));
            vh.mPercent_Text.setText(mp4Info.mProValue + "%");
            // New listeners are made on every bind so they capture this holder and the chapter now
            // at this position. Row, share and export-advice clicks share one listener type that
            // switches on the view id.
            vh.mItem_View.setOnClickListener(new OnClickListenerImpl(vh,chapterInfo));
            vh.mItem_View.setOnLongClickListener(new OnItemLongClickListenerImpl(chapterInfo));
            vh.mExportAdvice_Btn.setOnClickListener(new OnClickListenerImpl(vh,chapterInfo));
            vh.mShare_Btn.setOnClickListener(new OnClickListenerImpl(vh,chapterInfo));
        }else{
            // Non-exportable rows hide every control. The row listeners from an earlier bind of
            // this holder are cleared.
            vh.mItem_View.setOnClickListener(null);
            vh.mItem_View.setOnLongClickListener(null);
            vh.mDowningAnim_img.setVisibility(View.GONE);
            vh.mDowning_Img.setVisibility(View.GONE);
            vh.mProgress_View.setVisibility(View.GONE);
            vh.mShare_Btn.setVisibility(View.GONE);
            vh.mExportAdvice_Btn.setVisibility(View.GONE);
            vh.mExportStatus_Text.setVisibility(View.VISIBLE);
            // Status 0 shows the in-export text; any status other than 0 or 1 shows the overdue
            // text.
            vh.mExportStatus_Text.setText(mp4Info.mStatus==0?R.string.jm_in_export_str:R.string.jm_overdue_str);
        }
        // Binding the last position ends the first pass: with 5 rows, binding position 4 sets
        // mIsFirst to false. An empty list never binds, so the flag stays true.
        if(position >= mChapterList.size()-1){
            mIsFirst = false;
        }
    }

    private class OnClickListenerImpl implements View.OnClickListener{

        /**
         * The holder is kept so click handling can update the row's icons and visibility directly.
         */
        private MyViewHolder vh;
        private ChapterInfo chapterInfo;

        public OnClickListenerImpl(MyViewHolder vh,ChapterInfo chapterInfo){
            this.vh = vh;
            this.chapterInfo = chapterInfo;
        }

        @Override
        public void onClick(View v) {
            // Rapid repeat taps are dropped before any branch runs.
            if(Util.isFastDoubleClick()){
                return;
            }
            switch (v.getId()){
                case R.id.item_view:
                    // Equal sizes are treated as finished, so the file is handed to a video
                    // player; 0 of 0 also takes this path.
                    if(chapterInfo.mMp4Info.mCompleteSize == chapterInfo.mMp4Info.mFileSize){
                        try {
                            File file = new File(chapterInfo.mMp4Info.mFilePath);
                            Uri uri = Uri.fromFile(file);
                            Intent intent = new Intent(Intent.ACTION_VIEW,uri);
                            intent.setDataAndType(uri, "video/mp4");
                            mContext.startActivity(intent);
                        } catch (Exception e) {
                            // Any failure, such as no app handling the intent, is shown as a
                            // toast; the cast requires mContext to be an Activity.
                            Util.toastMessage((Activity)mContext,e.toString());
                        }
                    }else{
                        // A download in progress is paused: the animation stops, the pause icon
                        // shows, and the thread is removed from the manager before setPause(1).
                        // The next click therefore finds no thread and resumes.
                        if(mDownloadManager.isExist(chapterInfo.mMp4Info.mDownloadUrl)){
                            closeDownloadAnim(vh);
                            vh.mDowning_Img.setImageResource(R.drawable.ic_download_pouse);
                            mDownloadManager.removeAndReturnThreadByKey(chapterInfo.mMp4Info.mDownloadUrl).setPause(1);
                        }else{
                            // Otherwise the download is resumed or started with a new thread and
                            // mDownloadStatus set to 1.
                            vh.mProgress_View.setVisibility(View.VISIBLE);
                            vh.mDownloadStatus_Text.setVisibility(View.GONE);
                            vh.mProgress_View_Text.setVisibility(View.GONE);
                            startDownloadAnim(vh);
                            chapterInfo.mMp4Info.mDownloadStatus = 1;
                            new DownloadChapterThread(mContext,chapterInfo).download();
                        }
                    }
                    break;
                case R.id.share_btn:
                    new ShareDialog(mContext,chapterInfo,1).setTitle(R.string.jm_share_detail_str);
                    break;
                case R.id.exportadvice_btn:
                    Intent intent = new Intent(mContext,UserExportAdviceActivity.class);
                    // The whole ChapterInfo is put in the intent under the key "chapterInfo", so
                    // ChapterInfo has to be Serializable or Parcelable for putExtra to accept it.
                    intent.putExtra("chapterInfo",chapterInfo);
                    mContext.startActivity(intent);
                    Util.openActivity(mContext);
                    break;
            }
        }
    }

    /**
     * Starts the frame animation only when it is not running and swaps out the static icon, so the
     * two views never show together. Repeated binds of an active row do not restart it.
     */
    private void startDownloadAnim(MyViewHolder vh){
        if(!vh.mAnimationDrawable.isRunning()){
            vh.mDowning_Img.setVisibility(View.GONE);
            vh.mDowningAnim_img.setVisibility(View.VISIBLE);
            vh.mAnimationDrawable.start();
        }
    }

    /**
     * Both branches end with the animated view hidden and the static icon visible; stop is called
     * only when the animation is running.
     */
    private void closeDownloadAnim(MyViewHolder vh){
        if(vh.mAnimationDrawable.isRunning()){
            vh.mAnimationDrawable.stop();
            vh.mDowningAnim_img.setVisibility(View.GONE);
            vh.mDowning_Img.setVisibility(View.VISIBLE);
        }else{
            vh.mDowningAnim_img.setVisibility(View.GONE);
            vh.mDowning_Img.setVisibility(View.VISIBLE);
        }
    }

    /**
     * The file delete and database update run off the main thread, while onPreExecute and
     * onPostExecute run on the main thread around them.
     */
    private void deleteVideo(final ChapterInfo chapterInfo){
        new AsyncTask<Void, Void, Void>(){
            @Override
            protected void onPreExecute() {
                mWaitDialog = new WaitDialog(mContext);
                mWaitDialog.setMessage(R.string.jm_delete_video_loading_dialog_str);
                mWaitDialog.setCancelable(false);
            }
            @Override
            protected Void doInBackground(Void... voids) {
                // An active thread is removed and paused with code 2 before its file is deleted.
                if(mDownloadManager.isExist(chapterInfo.mMp4Info.mDownloadUrl)){
                    mDownloadManager.removeAndReturnThreadByKey(chapterInfo.mMp4Info.mDownloadUrl).setPause(2);
                }
                FileUtil.getIntance().deleteFile(chapterInfo.mMp4Info.mFilePath);
                // Progress is zeroed in memory and then saved by chapter id, so the row and the
                // stored record agree.
                chapterInfo.mMp4Info.mCompleteSize = 0;
                chapterInfo.mMp4Info.mProValue = 0;
                Mp4Dao.getInstan(mContext).updateMp4ByChapterId(chapterInfo);
                return null;
            }
            @Override
            protected void onPostExecute(Void aVoid) {
                Util.closeDialog(mWaitDialog);
                Util.toastMessage(mContext,R.string.jm_delete_success_str);
                // Rebinding every row moves this one into the no-thread branch, where 0 of 1000
                // hides progress and shows the file-size text.
                notifyDataSetChanged();
            }
        }.execute();
    }

    /**
     * A long press asks for confirmation before deleting the chapter's video.
     */
    private class OnItemLongClickListenerImpl implements View.OnLongClickListener{

        private ChapterInfo chapterInfo;

        public OnItemLongClickListenerImpl(ChapterInfo chapterInfo){
            this.chapterInfo = chapterInfo;
        }

        @Override
        public boolean onLongClick(View v) {
            if(Util.isFastDoubleClick()){
                // A fast repeat returns false, which leaves the press unconsumed.
                return false;
            }
            final NormalDialog normalDialog = new NormalDialog(mContext);
            normalDialog.setMessage(R.string.jm_is_delete_video_str);
            normalDialog.setPositiveButton(R.string.jm_sure_str, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The confirm button closes the dialog before deleting, and the double-click
                    // guard keeps a second tap from starting another delete.
                    if(Util.isFastDoubleClick()){
                        return;
                    }
                    normalDialog.closeDialog();
                    deleteVideo(chapterInfo);
                }
            });
            normalDialog.setNegativeButton(R.string.jm_cancel_str, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    normalDialog.closeDialog();
                }
            });
            // Returning true consumes the long press, so the row's click does not also play the video.
            return true;
        }
    }
}
