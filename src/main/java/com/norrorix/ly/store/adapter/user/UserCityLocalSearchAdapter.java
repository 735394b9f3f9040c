/*
 * Shows chapter search results in a RecyclerView, one row per ChapterInfo in the list given to the
 * constructor, which the adapter keeps by reference. Binding fills each row's title, counts and
 * address, and starts loading its cover through NativeImageLoader. The loader either returns a
 * bitmap at once or calls back later, and the callback finds the row's ImageView by the image path
 * stored as its tag. Tapping the row, the title or the cover opens the chapter detail screen for
 * that chapter.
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

public class UserCityLocalSearchAdapter extends RecyclerView.Adapter<UserCityLocalSearchAdapter.MyViewHolder>  {

    /**
     * Target size for cover loading, set in the constructor to 70dp on both axes as converted by
     * Util.dip2px.
     */
    private Point mPoint = new Point(0, 0);
    private Context mContext;
    private RecyclerView mRecycler_View;
    private LayoutInflater mInflater;

    private DisplayImageOptions mCoverOptions;

    /**
     * The constructor replaces this with the caller's list, and getItemCount and onBindViewHolder
     * read that same list, so a caller that changes it must notify the adapter.
     */
    private ArrayList<ChapterInfo> mChapterInfos = new ArrayList<>();

    public UserCityLocalSearchAdapter(Context context, ReverseConcernThread.ReverseConcernCustomFilter filter, RecyclerView recyclerView, ArrayList<ChapterInfo> chapterInfos, ArrayList<UserInfo> userInfos, int fromType) {
        mContext = context;
        mChapterInfos = chapterInfos;
        mRecycler_View = recyclerView;
        mInflater = LayoutInflater.from(mContext);
        mCoverOptions = ImageLoadUtil.getIntance().initImgOptinos(R.drawable.normal_cover_bg,true,true,false, ImageScaleType.IN_SAMPLE_INT,200);
        mPoint.set(Util.dip2px(mContext, 70), Util.dip2px(mContext, 70));
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new MyViewHolder(mInflater.inflate(R.layout.layout_search_chapter_long_item,parent,false));
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {
        // position must be a valid index into mChapterInfos, which holds as long as every change
        // to the list was reported to the adapter.
        final ChapterInfo chapterInfo = mChapterInfos.get(position);
        loadImages(holder,chapterInfo.mCoverImage);
        // The title is shown inside 《 》 brackets.
        holder.mTitle_Text.setText("《"+chapterInfo.mTitle+"》");
        holder.mWatchCount_Text.setText(Util.editCount(chapterInfo.mWatchsCount));
        holder.mPlace_Text.setText(chapterInfo.mAddress);
        holder.mLikeCount_Text.setText(Util.editCount(chapterInfo.mSupportsCount));
        // One listener per view, but all three views lead to the same detail screen; onClick tells
        // them apart by view id.
        holder.mChapterItem_View.setOnClickListener(new ChapterOnClickListener(chapterInfo));
        holder.mTitle_Text.setOnClickListener(new ChapterOnClickListener(chapterInfo));
        holder.mCover_Img.setOnClickListener(new ChapterOnClickListener(chapterInfo));
    }

    private void loadImages(MyViewHolder vh,String imagePath) {
        // The tag must be set before loading starts. A recycled holder then carries the new path,
        // so a late callback for an old path finds no view with that tag and is dropped instead of
        // painting the wrong row.
        vh.mCover_Img.setTag(imagePath);
        Bitmap bitmap = NativeImageLoader.getInstance().loadOnLineImage(imagePath, mPoint,mCoverOptions,new NativeImageLoader.NativeImageCallBack() {
            @Override
            public void onImageLoader(Bitmap bitmap, String path) {
                // The view is looked up by tag rather than through vh, because the holder may have
                // been rebound to another chapter by the time the image arrives. A null result
                // means no attached view is tagged with this path any more.
                ImageView imageView = (ImageView) mRecycler_View.findViewWithTag(path);
                if (bitmap != null && imageView != null)
                    imageView.setImageBitmap(bitmap);
            }
        });
        // A non-null return means the bitmap was available at once; otherwise the before-loading
        // drawable stays until the callback replaces it.
        if (bitmap != null)
            vh.mCover_Img.setImageBitmap(bitmap);
        else
            vh.mCover_Img.setImageDrawable(mContext.getResources().getDrawable(R.drawable.ic_image_before_loading));
    }

    @Override
    public int getItemCount() {
        return mChapterInfos.size();
    }

    public class MyViewHolder extends RecyclerView.ViewHolder {

        public LinearLayout mChapterItem_View;
        public ImageView mCover_Img;
        public TextView mTitle_Text;
        public TextView mWatchCount_Text;
        public TextView mPlace_Text;
        public TextView mLikeCount_Text;

        public MyViewHolder(View itemView) {
            super(itemView);
            mChapterItem_View = (LinearLayout) itemView.findViewById(R.id.chapteritem_view);
            mCover_Img = (ImageView) itemView.findViewById(R.id.cover_img);
            mTitle_Text = (TextView) itemView.findViewById(R.id.title_text);
            mWatchCount_Text = (TextView) itemView.findViewById(R.id.watchcount_text);
            mPlace_Text = (TextView) itemView.findViewById(R.id.place_text);
            mLikeCount_Text = (TextView) itemView.findViewById(R.id.likecount_text);
        }
    }

    private class ChapterOnClickListener implements View.OnClickListener {

        private ChapterInfo chapterInfo;

        public ChapterOnClickListener(ChapterInfo chapterInfo) {
            this.chapterInfo = chapterInfo;
        }

        @Override
        public void onClick(View v) {
            // Clicks that Util.isFastDoubleClick reports as too quick do nothing.
            if (Util.isFastDoubleClick()) {
            } else {
                switch (v.getId()) {
                    case R.id.cover_img:
                    case R.id.title_text:
                    case R.id.chapteritem_view:
                        // The detail screen receives the chapter title as curActivityName and the
                        // id as chapterId; Util.openActivity runs after the activity is started.
                        Intent intent = new Intent(mContext, UserChapterDetailActivity.class);
                        intent.putExtra("curActivityName",chapterInfo.mTitle);
                        intent.putExtra("chapterId", chapterInfo.mChapterId);
                        mContext.startActivity(intent);
                        Util.openActivity(mContext);
                        break;
                }
            }
        }
    }

}
