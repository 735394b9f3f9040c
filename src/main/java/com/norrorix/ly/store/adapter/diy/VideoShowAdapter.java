/*
 * Grid adapter for the videos of one folder, shown in a StickyGridHeadersGridView where items with
 * the same mSection value fall under one header. getView reuses cells through a ViewHolder kept in
 * the view tag, loads each cover through NativeImageLoader keyed by file path, shows the formatted
 * mFileTime and sets a click that opens UserClipActivity. getHeaderView turns the mLastModified of
 * the item at the given position into date and week texts. Every cover ImageView writes its
 * measured size into the shared mPoint, which is then the size hint for later loads.
 */
package com.norrorix.ly.store.adapter.diy;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norrorix.ly.store.R;
import com.norrorix.ly.store.a.user.UserClipActivity;
import com.norrorix.ly.store.bean.VideoInfo;
import com.norrorix.ly.store.utils.Util;
import com.norrorix.ly.store.utils.cache.NativeImageLoader;
import com.norrorix.ly.store.utils.cache.NativeImageLoader.NativeImageCallBack;
import com.norrorix.ly.store.utils.date.DateUtil;
import com.norrorix.ly.store.view.imageview.MyImageView;
import com.norrorix.ly.store.view.imageview.MyImageView.OnMeasureListener;
import com.tonicartos.widget.stickygridheaders.StickyGridHeadersGridView;
import com.tonicartos.widget.stickygridheaders.StickyGridHeadersSimpleAdapter;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 视频文件夹里面所有视频显示时用到的适配器
 */
@SuppressLint("InflateParams")
public class VideoShowAdapter extends BaseAdapter implements StickyGridHeadersSimpleAdapter {
    private Context mContext;

    /**
     * Async cover results are matched to cells by searching this grid for the path tag, so it must
     * be the grid this adapter is set on.
     */
    private StickyGridHeadersGridView mGrid_View;

    private LayoutInflater mInflater;

    /**
     * One Point shared by all cells; each measure overwrites it, so a load uses whatever size was
     * measured last.
     */
    private Point mPoint = new Point(0, 0);// 用来封装ImageView的宽和高的对象

    private ArrayList<VideoInfo> mVideoList = new ArrayList<VideoInfo>();// 文件夹中的视频数据

    public VideoShowAdapter(Context context, StickyGridHeadersGridView gridView, ArrayList<VideoInfo> list) {
        mContext = context;
        mGrid_View = gridView;
        // Held by reference; the grid sees changes to the caller's list after
        // notifyDataSetChanged.
        mVideoList = list;
        mInflater = LayoutInflater.from(mContext);
    }

    @Override
    public int getCount() {
        return mVideoList.size();
    }

    @Override
    public Object getItem(int position) {
        return mVideoList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Positions double as ids, so an id belongs to whatever item sits at that index now.
        return position;
    }

    @Override
    public long getHeaderId(int position) {
        // The simple-header contract groups consecutive items with equal header ids, so videos of
        // one section must sit next to each other in the list to share a header.
        return mVideoList.get(position).mSection;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder vh = null;
        final VideoInfo videoInfo = mVideoList.get(position);
        // Only a fresh inflation looks up child views and registers the measure listener; a
        // recycled cell gets its holder back from the tag.
        if (convertView == null) {
            vh = new ViewHolder();
            // Inflating with a null root drops the layout root's own params; the grid gives the
            // cell default ones.
            convertView = mInflater.inflate(R.layout.layout_image_show_item, null);
            vh.mItem_View = (FrameLayout) convertView.findViewById(R.id.item_view);
            vh.mCover_Img = (MyImageView) convertView.findViewById(R.id.cover_img);

            vh.mCover_Img.setOnMeasureListener(new OnMeasureListener() {
                @Override
                public void onMeasureSize(int width, int height) {
                    // Called whenever this cover is measured; it overwrites the shared size
                    // instead of tying it to one load.
                    mPoint.set(width, height);
                }
            });
            //视频选择布局暂时没用
            vh.mChoose_View = (RelativeLayout) convertView.findViewById(R.id.choose_view);
            vh.mChoose_View.setVisibility(View.GONE);
            vh.mVideo_View = (RelativeLayout) convertView.findViewById(R.id.video_view);
            // The duration overlay is shown on every cell, since each item here is a video.
            vh.mVideo_View.setVisibility(View.VISIBLE);
            vh.mVideoTime_Text = (TextView) convertView.findViewById(R.id.videotime_text);

            convertView.setTag(vh);
        } else {
            vh = (ViewHolder) convertView.getTag();
        }
        // Runs for fresh and recycled cells alike so the tag and bitmap are reset for the current
        // position; without it a recycled cell would keep the previous video's cover.
        loadImages(vh, videoInfo);
        vh.mVideoTime_Text.setText(DateUtil.format(videoInfo.mFileTime));
        //防止点击过快,时间控制
        vh.mItem_View.setOnClickListener(new OnItemClickListenerImpl(videoInfo));

        return convertView;
    }

    @Override
    public View getHeaderView(int position, View convertView, ViewGroup parent) {
        HeaderViewHolder vh = null;
        // Header text comes from the mLastModified of this position's item, not from its mSection
        // value.
        VideoInfo videoInfo = mVideoList.get(position);
        if (convertView == null) {
            vh = new HeaderViewHolder();
            convertView = mInflater.inflate(R.layout.layout_image_show_item_header, null);
            vh.mTime_Text = (TextView) convertView.findViewById(R.id.time_text);
            vh.mWeek_Text = (TextView) convertView.findViewById(R.id.week_text);
            convertView.setTag(vh);
        } else {
            vh = (HeaderViewHolder) convertView.getTag();
        }
        // chageToDate2 returns a map whose "date" and "week" entries fill the two header texts.
        HashMap<String, String> mMap = DateUtil.chageToDate2(videoInfo.mLastModified);
        vh.mTime_Text.setText(mMap.get("date"));
        vh.mWeek_Text.setText(mMap.get("week"));
        return convertView;
    }

    /**
     * Cached child views of a header cell, kept in that cell's tag.
     */
    public class HeaderViewHolder {
        public TextView mTime_Text;
        public TextView mWeek_Text;
    }

    /**
     * Cached child views of a grid cell, kept in that cell's tag so recycled cells skip
     * findViewById.
     */
    public class ViewHolder {
        public FrameLayout mItem_View;
        public MyImageView mCover_Img;
        public RelativeLayout mChoose_View;
        public RelativeLayout mVideo_View;
        public TextView mVideoTime_Text;
    }

    /**
     * 加载封面图片
     * <p>
     * 在RecyclerView或GrideView中加载图片时,一定要将path作为Key存放在View中,防止复用的时候出现加载错位
     */
    private void loadImages(ViewHolder vh, VideoInfo videoInfo) {
        // The tag is the key the callback searches for; a recycled cell gets its new path here, so
        // a load still running for its old path no longer finds it.
        vh.mCover_Img.setTag(videoInfo.mFilePath);
        // This call uses the overload of loadNativeImage that takes the Context and no display
        // options.
        Bitmap bitmap = NativeImageLoader.getInstance().loadNativeImage(mContext, videoInfo.mFilePath,
                mPoint, new NativeImageCallBack() {
                    @Override
                    public void onImageLoader(Bitmap bitmap, String path) {
                        // Looked up in the grid rather than through vh, because by the time the
                        // callback runs vh may be bound to another video.
                        ImageView imageView = (ImageView) mGrid_View.findViewWithTag(path);
                        if (bitmap != null && imageView != null) {
                            imageView.setImageBitmap(bitmap);
                        }
                    }
                });
        // A null return shows the image placeholder until the callback delivers a bitmap, if it
        // does.
        if (bitmap != null) {
            vh.mCover_Img.setImageBitmap(bitmap);
        } else {
            vh.mCover_Img.setImageResource(R.drawable.ic_image_before_loading);
        }
    }

    private class OnItemClickListenerImpl implements OnClickListener {
        private VideoInfo videoInfo;

        public OnItemClickListenerImpl(VideoInfo videoInfo) {
            this.videoInfo = videoInfo;
        }

        @Override
        public void onClick(View v) {
            // Only one tap per isFastDoubleClick window opens UserClipActivity; the Intent carries
            // no video data.
            if (!Util.isFastDoubleClick()) {
                Intent intent = new Intent(mContext, UserClipActivity.class);
                mContext.startActivity(intent);
                // 打开一个Activity时的动画
                Util.openActivity(mContext);
                System.out.println(videoInfo.mAddTime);
            }
        }

    }

}
