/*
 * Binds a list of ChapterInfo results to RecyclerView rows. Each row shows a cover, a bracketed
 * title, formatted watch and support counts and the author's name. Covers come through
 * NativeImageLoader: a bitmap returned at once is shown straight away; otherwise a placeholder is
 * drawn and the asynchronous callback later finds the ImageView by its tag, which is the image
 * path, inside mRecycler_View. Tapping the row, title or cover opens UserChapterDetailActivity
 * with the chapter's title and id, unless Util.isFastDoubleClick reports a repeated tap.
 */
package com.norrorix.ly.store.adapter.user;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.norrorix.ly.store.R;
import com.norrorix.ly.store.a.user.UserChapterDetailActivity;
import com.norrorix.ly.store.bean.ChapterInfo;
import com.norrorix.ly.store.bean.UserInfo;
import com.norrorix.ly.store.utils.Util;
import com.norrorix.ly.store.utils.cache.ImageLoadUtil;
import com.norrorix.ly.store.utils.cache.NativeImageLoader;
import com.norrorix.ly.store.utils.thread.user.ReverseConcernThread;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import java.util.ArrayList;

/**
 * 搜索内容Adapter
 */
public class UserSearchAdapter extends RecyclerView.Adapter<UserSearchAdapter.MyViewHolder> {
    private Context mContext;

    private LayoutInflater mInflater;
    /**
     * The constructor replaces this default with the caller's list, and getItemCount and
     * onBindViewHolder both read that same list by position.
     */
    private ArrayList<ChapterInfo> mChapterInfos = new ArrayList<ChapterInfo>();
    /**
     * The image callback searches this RecyclerView for the view tagged with the loaded path,
     * because the holder that started the load may have been rebound to another row by then.
     */
    private RecyclerView mRecycler_View;
    private DisplayImageOptions mCoverOptions;
    /**
     * The target decode size for covers, set to 70dp square in the constructor; for example, it
     * becomes 210 x 210 when dip2px scales 70dp by a density of 3.
     */
    private Point mPoint = new Point(0, 0);

    public UserSearchAdapter(Context context, ReverseConcernThread.ReverseConcernCustomFilter reverseConcernCustomFilter, RecyclerView recyclerView, ArrayList<ChapterInfo> chapterInfos, ArrayList<UserInfo> userInfos, int type) {
        this.mContext = context;
        this.mChapterInfos = chapterInfos;
        this.mRecycler_View = recyclerView;

        mInflater = LayoutInflater.from(mContext);
        // The cover display options use normal_cover_bg as the drawable resource and
        // ImageScaleType.IN_SAMPLE_INT scaling, and are passed to every cover load.
        mCoverOptions = ImageLoadUtil.getIntance().initImgOptinos(R.drawable.normal_cover_bg, true, true, false, ImageScaleType.IN_SAMPLE_INT, 200);
        mPoint.set(Util.dip2px(mContext, 70.0F), Util.dip2px(mContext, 70.0F));
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = mInflater.inflate(R.layout.layout_search_chapter_long_item_search, parent, false);
        MyViewHolder viewHolder = new MyViewHolder(view);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {
        // The position must be inside mChapterInfos, and chapterInfo.mUserInfo must be non-null,
        // because the author name is read from it unchecked.
        ChapterInfo chapterInfo = mChapterInfos.get(position);
        loadImages(holder, chapterInfo.mCoverImage);
        // The title is wrapped in 《 》 brackets, so a title of Spring is shown as 《Spring》.
        holder.mTitle_Text.setText("《" + chapterInfo.mTitle + "》");
        holder.mWatchCount_Text.setText(Util.editCount(chapterInfo.mWatchsCount));
        holder.mPlace_Text.setText(chapterInfo.mUserInfo.mName);
        holder.mLikeCount_Text.setText(Util.editCount(chapterInfo.mSupportsCount));

        // Three separate listeners hold the same chapter, and onClick switches on the clicked
        // view's id, so only these three view ids lead to the detail screen.
        holder.mChapterItem_View.setOnClickListener(new ChapterOnClickListener(chapterInfo));
        holder.mTitle_Text.setOnClickListener(new ChapterOnClickListener(chapterInfo));
        holder.mCover_Img.setOnClickListener(new ChapterOnClickListener(chapterInfo));
    }

    private void loadImages(MyViewHolder vh, String imagePath) {
        // The tag is set before loading starts, so findViewWithTag in the callback matches only a
        // holder still showing this path; a recycled holder carries its new path, and results for
        // the old path find no view.
        vh.mCover_Img.setTag(imagePath);
        Bitmap bitmap = NativeImageLoader.getInstance().loadOnLineImage(imagePath, this.mPoint, this.mCoverOptions, new NativeImageLoader.NativeImageCallBack() {
            @Override
            public void onImageLoader(Bitmap bitmap, String path) {
                ImageView imageView = (ImageView) mRecycler_View.findViewWithTag(path);
                if (bitmap != null && imageView != null) {
                    imageView.setImageBitmap(bitmap);
                }
            }
        });
        // A non-null return is shown immediately; null means the image is still loading, so the
        // placeholder stays until the callback replaces it.
        if (bitmap != null) {
            vh.mCover_Img.setImageBitmap(bitmap);
        } else {
            vh.mCover_Img.setImageDrawable(mContext.getResources().getDrawable(R.drawable.ic_image_before_loading));
        }
    }

    @Override
    public int getItemCount() {
        return mChapterInfos.size();
    }

    /**
     * Looks up the six row views once per inflated layout so that binding does not call
     * findViewById again.
     */
    public class MyViewHolder extends RecyclerView.ViewHolder {
        public LinearLayout mChapterItem_View;
        public ImageView mCover_Img;
        public TextView mTitle_Text;
        public TextView mWatchCount_Text;
        public TextView mPlace_Text;
        public TextView mLikeCount_Text;

        public MyViewHolder(View view) {
            super(view);

            mChapterItem_View = (LinearLayout) view.findViewById(R.id.chapteritem_view);
            mCover_Img = (ImageView) view.findViewById(R.id.cover_img);
            mTitle_Text = (TextView) view.findViewById(R.id.title_text);
            mWatchCount_Text = (TextView) view.findViewById(R.id.watchcount_text);
            mPlace_Text = (TextView) view.findViewById(R.id.place_text);
            mLikeCount_Text = (TextView) view.findViewById(R.id.likecount_text);
        }
    }

    private class ChapterOnClickListener implements View.OnClickListener {
        private ChapterInfo chapterInfo;

        public ChapterOnClickListener(ChapterInfo chapterInfo) {
            this.chapterInfo = chapterInfo;
        }

        @Override
        public void onClick(View v) {
            if (!Util.isFastDoubleClick()) {
                // Only the three view ids bound in onBindViewHolder start the activity; any other
                // id falls through and does nothing.
                switch (v.getId()) {
                    case R.id.cover_img:
                    case R.id.title_text:
                    case R.id.chapteritem_view:
                        Intent intent = new Intent(mContext, UserChapterDetailActivity.class);
                        intent.putExtra("curActivityName", chapterInfo.mTitle);
                        intent.putExtra("chapterId", chapterInfo.mChapterId);
                        mContext.startActivity(intent);
                        // Util.openActivity is called with the same context right after
                        // startActivity.
                        Util.openActivity(mContext);
                        break;
                }
            }
        }
    }
}
