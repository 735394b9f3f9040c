/*
 * Fills a RecyclerView with chapter cards of one layout, each cover scaled to a fixed width with
 * its aspect ratio kept. With mFromType 1 each card shows a "more" button instead of its comment
 * count; any other value shows the comment count. Tapping "more" stores the position in
 * mCurrentPostion, opens a ChapterPopupWindow below the card and rebinds every item, so all other
 * cards show their shadow overlay. The play, support and comment areas open the chapter detail
 * screen. Covers load through loadImages, which tags each ImageView with its path so asynchronous
 * results reach the right view.
 */
package com.norrorix.ly.store.adapter.user;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.support.v7.widget.RecyclerView;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norrorix.ly.store.R;
import com.norrorix.ly.store.a.user.UserChapterDetailActivity;
import com.norrorix.ly.store.bean.ChapterInfo;
import com.norrorix.ly.store.utils.Util;
import com.norrorix.ly.store.utils.cache.ImageLoadUtil;
import com.norrorix.ly.store.utils.cache.NativeImageLoader;
import com.norrorix.ly.store.utils.date.DateUtil;
import com.norrorix.ly.store.view.popup.ChapterPopupWindow;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import java.util.ArrayList;

public class UserChapterAdapter extends RecyclerView.Adapter<UserChapterAdapter.MyViewHolder> {

    private Context mContext;
    private RecyclerView mRecycler_View;
    private LayoutInflater mInflater;
    private ChapterPopupWindow mPopupWindow;
    /**
     * The constructor replaces this with the caller's list reference, which the adapter then reads
     * directly.
     */
    private ArrayList<ChapterInfo> mChapterList = new ArrayList<>();

    private DisplayImageOptions mOptions;

    private int mItemWidth;
    private Point mPoint = new Point(0, 0);

    /**
     * Popup width and offsets in pixels, worked out once in the constructor from the display
     * density.
     */
    private int mPopWidth;
    private int mScrollX;
    private int mScrollY;

    /**
     * -1 means no card is selected; otherwise it holds the position whose popup was opened last,
     * and every other card is shaded.
     */
    public int mCurrentPostion = -1;
    /**
     * 1 selects the "more" button mode; other values show comment counts.
     */
    public int mFromType = -1;

    private ChapterPopupWindow.ChapterCustomFilter mCustomFilter;

    public UserChapterAdapter(Context context, ChapterPopupWindow.ChapterCustomFilter customFilter, RecyclerView recycler_View,
                              ArrayList<ChapterInfo> chapterList, int fromType) {
        DisplayMetrics display = context.getResources().getDisplayMetrics();

        this.mContext = context;
        this.mCustomFilter = customFilter;
        this.mRecycler_View = recycler_View;
        this.mChapterList = chapterList;

        mInflater = LayoutInflater.from(context);

        // Dp values become pixels with +0.5 and truncation: on a 1080-pixel screen at density 3,
        // 28dp is (int) 84.5 = 84, so covers are 540 - 84 = 456 wide; mScrollX is (int) 36.5 = 36
        // and mScrollY is (int) (28.5 + 0.5) = 29.
        this.mItemWidth = display.widthPixels / 2 - (int) (28 * display.density + 0.5f);
        mScrollX = (int) (12 * display.density + 0.5f);
        mScrollY = (int) (9.5 * display.density + 0.5);
        // The popup leaves mScrollX pixels free in total, and onClick shifts it right by half of
        // that, so the margins are even: 18 + 1044 + 18 = 1080.
        this.mPopWidth = display.widthPixels - mScrollX;

        this.mOptions = ImageLoadUtil.getIntance().initImgOptinos(true, true, false, ImageScaleType.IN_SAMPLE_INT, 0);
        mFromType = fromType;
    }

    @Override
    public int getItemCount() {
        return mChapterList.size();
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new MyViewHolder(mInflater.inflate(R.layout.layout_user_chapter_item, parent, false));
    }

    @Override
    public void onBindViewHolder(final MyViewHolder holder, int position) {
        ChapterInfo chapterInfo = mChapterList.get(position);
        // Each branch sets both views, so a recycled holder shows the right one whatever it showed
        // before.
        if (mFromType == 1) {
            holder.mComment_View.setVisibility(View.GONE);
            holder.mMore_View.setVisibility(View.VISIBLE);
        } else {
            holder.mMore_View.setVisibility(View.GONE);
            holder.mComment_View.setVisibility(View.VISIBLE);
            holder.mCommentCount_Text.setText(Util.editCount(chapterInfo.mCommentsCount));
        }

        // With nothing selected no card is shaded; once a card is selected, only that card stays
        // unshaded.
        if (mCurrentPostion > -1) {
            if (mCurrentPostion == position) {
                holder.mShadow_View.setVisibility(View.GONE);
            } else {
                holder.mShadow_View.setVisibility(View.VISIBLE);
            }
        } else {
            holder.mShadow_View.setVisibility(View.GONE);
        }
        holder.mTitle_Text.setText(chapterInfo.mTitle);
        holder.mSupportCount_Text.setText(Util.editCount(chapterInfo.mSupportsCount));
        holder.mTime_Text.setText(DateUtil.chuliTime(chapterInfo.mUploadTime));

        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) holder.mCover_Img.getLayoutParams();
        params.width = mItemWidth;
        // A zero or negative stored width gives a zero height instead of dividing by it; otherwise
        // e.g. 456 * 600 / 800 = 342.
        if (chapterInfo.mCoverImageWidth <= 0)
            params.height = 0;
        else
            params.height = mItemWidth * chapterInfo.mCoverImageHeight / chapterInfo.mCoverImageWidth;
        mPoint.set(params.width, params.height);
        loadImages(holder, chapterInfo.mCoverImage, mPoint);

        // New listeners on each bind carry this item's chapter and position, so a recycled holder
        // acts on the chapter it now shows.
        holder.mPlayChapter_View.setOnClickListener(new OnClickListenerImpl(chapterInfo, position));
        holder.mSupport_View.setOnClickListener(new OnClickListenerImpl(chapterInfo, position));
        holder.mMore_View.setOnClickListener(new OnClickListenerImpl(chapterInfo, position));
        holder.mComment_View.setOnClickListener(new OnClickListenerImpl(chapterInfo, position));
    }

    private void loadImages(final MyViewHolder vh, String coverImgPath,
                            Point point) {
        // The callback finds the view by this tag; if the holder is rebound to another path before
        // the load ends, the late bitmap does not reach this view.
        vh.mCover_Img.setTag(coverImgPath);
        Bitmap bitmap = NativeImageLoader.getInstance().loadOnLineImage(coverImgPath, point,
                mOptions, new NativeImageLoader.NativeImageCallBack() {
                    @Override
                    public void onImageLoader(Bitmap bitmap, String path) {
                        ImageView mImageView = (ImageView) mRecycler_View.findViewWithTag(path);
                        if (bitmap != null && mImageView != null)
                            mImageView.setImageBitmap(bitmap);
                    }
                });

        // A black placeholder covers the gap until the asynchronous callback supplies the bitmap.
        if (bitmap != null)
            vh.mCover_Img.setImageBitmap(bitmap);
        else
            vh.mCover_Img.setImageDrawable(mContext.getResources().getDrawable(R.drawable.black_cover_bg));
    }

    /**
     * The single layout holds every view, so all fields are looked up whatever the mode.
     */
    public class MyViewHolder extends RecyclerView.ViewHolder {

        public ImageView mCover_Img;
        public LinearLayout mItem_View;
        public RelativeLayout mShadow_View;
        public RelativeLayout mPlayChapter_View;
        public TextView mTitle_Text;
        public TextView mTime_Text;

        public LinearLayout mSupport_View;
        public TextView mSupportCount_Text;

        public LinearLayout mComment_View;
        public LinearLayout mMore_View;
        public TextView mCommentCount_Text;

        public MyViewHolder(View itemView) {
            super(itemView);

            mItem_View = (LinearLayout) itemView.findViewById(R.id.item_view);
            mPlayChapter_View = (RelativeLayout) itemView.findViewById(R.id.playchapter_view);
            mTitle_Text = (TextView) itemView.findViewById(R.id.title_text);
            mTime_Text = (TextView) itemView.findViewById(R.id.time_text);
            mCover_Img = (ImageView) itemView.findViewById(R.id.cover_img);

            mSupport_View = (LinearLayout) itemView.findViewById(R.id.support_view);
            mSupportCount_Text = (TextView) itemView.findViewById(R.id.supportcount_text);

            mMore_View = (LinearLayout) itemView.findViewById(R.id.more_view);
            mShadow_View = (RelativeLayout) itemView.findViewById(R.id.shadow_view);

            mComment_View = (LinearLayout) itemView.findViewById(R.id.comment_view);
            mCommentCount_Text = (TextView) itemView.findViewById(R.id.commentcount_text);
        }
    }

    private class OnClickListenerImpl implements View.OnClickListener {

        private ChapterInfo chapterInfo;
        private int position;

        public OnClickListenerImpl(ChapterInfo chapterInfo, int position) {
            this.chapterInfo = chapterInfo;
            this.position = position;
        }

        @Override
        public void onClick(View v) {
            // isFastDoubleClick drops quick repeat taps, so one tap does not open two screens or
            // two popups.
            if (!Util.isFastDoubleClick()) {
                Intent intent = null;
                switch (v.getId()) {
                    case R.id.playchapter_view:
                    case R.id.support_view:
                    case R.id.comment_view:
                        // The play, support and comment areas all open the same chapter detail
                        // screen, passing the title and chapterId.
                        intent = new Intent(mContext, UserChapterDetailActivity.class);
                        intent.putExtra("curActivityName", chapterInfo.mTitle);
                        intent.putExtra("chapterId", chapterInfo.mChapterId);
                        mContext.startActivity(intent);
                        Util.openActivity(mContext);
                        break;
                    case R.id.more_view:
                        // The selection is stored before the rebind below, so onBindViewHolder
                        // shades every card except this one.
                        mCurrentPostion = position;
                        // Each tap builds a new popup and passes it the filter, the chapter and
                        // its position, at the precomputed width.
                        mPopupWindow = new ChapterPopupWindow(mContext, mCustomFilter, chapterInfo, position, mPopWidth);
                        int location[] = new int[2];
                        v.getLocationInWindow(location);
                        // getLocationInWindow gives window coordinates, so the popup's top lands
                        // mScrollY pixels below the bottom of the tapped button, at x = mScrollX /
                        // 2.
                        mPopupWindow.showAtLocation(v, Gravity.NO_GRAVITY, mScrollX / 2, location[1] + v.getHeight() + mScrollY);
                        // A full rebind is needed because the shadow of every card changes, not
                        // only the tapped one.
                        notifyDataSetChanged();
                        break;
                }
            }
        }
    }

}
