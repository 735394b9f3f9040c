/*
 * RecyclerView adapter over a list of VideoInfo folder entries, inflating one card per entry from
 * layout_image_category_item. loadImages fetches a cover bitmap for an entry's file path through
 * the NativeImageLoader singleton. A bitmap returned at once is shown straight away; otherwise a
 * placeholder is set and the async callback finds the ImageView by its path tag inside
 * mRecycler_View. OnItemClickListenerImpl opens VideoShowActivity with the entry's directory path
 * and folder name, skipping taps that isFastDoubleClick rejects.
 */
package com.norrorix.ly.store.adapter.diy;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.RecyclerView.ViewHolder;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norrorix.ly.store.R;
import com.norrorix.ly.store.a.diy.VideoShowActivity;
import com.norrorix.ly.store.bean.VideoInfo;
import com.norrorix.ly.store.utils.Util;
import com.norrorix.ly.store.utils.cache.ImageLoadUtil;
import com.norrorix.ly.store.utils.cache.NativeImageLoader;
import com.norrorix.ly.store.utils.cache.NativeImageLoader.NativeImageCallBack;
import com.norrorix.ly.store.view.imageview.MyImageView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import java.util.ArrayList;

/**
 * 扫描手机里面的视频文件夹时用到的适配器
 *
 */
@SuppressLint("InflateParams")
public class VideoCategoryAdapter extends RecyclerView.Adapter<VideoCategoryAdapter.MyViewHolder> {
    private Context mContext;

    /**
     * Searched by tag when an async cover load finishes, so it must be the RecyclerView that holds
     * this adapter's item views.
     */
    private RecyclerView mRecycler_View;

    private LayoutInflater mInflater;

    /**
     * Display options shared by every cover request, built once from ImageLoadUtil in the
     * constructor.
     */
    private DisplayImageOptions mOptions;

    /**
     * Size hint handed to NativeImageLoader with each request, starting at (0, 0).
     */
    private Point mPoint = new Point(0, 0);

    private ArrayList<VideoInfo> mVideoList = new ArrayList<VideoInfo>();

    public VideoCategoryAdapter(Context context, RecyclerView recyclerView, ArrayList<VideoInfo> list) {
        mContext = context;
        mRecycler_View = recyclerView;
        // The caller's list is kept by reference, not copied, so later changes to it show up after
        // a notify call on this adapter.
        mVideoList = list;
        // 获取ImageLoder 单例方法实例化,并设置图片格式加载
        mOptions = ImageLoadUtil.getIntance().initImgOptinos(false, false, true, ImageScaleType.IN_SAMPLE_INT, 0);

        mInflater = LayoutInflater.from(mContext);
    }

    @Override
    public int getItemCount() {
        return mVideoList.size();
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Passing parent with attachToRoot false gives the item the parent's layout params without
        // adding it; RecyclerView attaches it itself.
        return new MyViewHolder(mInflater.inflate(R.layout.layout_image_category_item, parent, false));
    }

    @Override
    public void onBindViewHolder(MyViewHolder vh, int position) {
    }

    /**
     * 加载封面图片
     * <p>
     * 在RecyclerView或GrideView中加载图片时,一定要将path作为Key存放在View中,防止复用的时候出现加载错位
     * <p>
     * 在这里将文件夹里某个视频的path作为图片的key
     */
    private void loadImages(MyViewHolder vh, VideoInfo videoInfo) {
        vh.mCover_Img.setTag(videoInfo.mFilePath);
        Bitmap bitmap = NativeImageLoader.getInstance().loadNativeImage(videoInfo.mFilePath,
                mPoint, mOptions, new NativeImageCallBack() {
                    @Override
                    public void onImageLoader(Bitmap bitmap, String path) {
                        // findViewWithTag compares tags with equals, so only a view still tagged
                        // with this path is updated; if the holder was rebound to another video
                        // meanwhile, the lookup finds nothing and the late bitmap is dropped.
                        ImageView imageView = (ImageView) mRecycler_View.findViewWithTag(path);
                        if (bitmap != null && imageView != null) {
                            imageView.setImageBitmap(bitmap);
                        }
                    }
                });
        // A null return gets the placeholder, which the callback above replaces if it later
        // delivers a bitmap for this path.
        if (bitmap != null) {
            vh.mCover_Img.setImageBitmap(bitmap);
        } else {
            vh.mCover_Img.setImageResource(R.drawable.ic_video_before_loading);
        }
    }

    private class OnItemClickListenerImpl implements OnClickListener {
        private VideoInfo videoInfo;

        public OnItemClickListenerImpl(VideoInfo videoInfo) {
            this.videoInfo = videoInfo;
        }

        @Override
        public void onClick(View v) {
            // isFastDoubleClick filters a second tap that comes too soon, so one tap starts the
            // activity only once.
            if (!Util.isFastDoubleClick()) {
                // mContext starts the activity directly, so it needs to be an Activity context; a
                // non-Activity context without FLAG_ACTIVITY_NEW_TASK makes startActivity throw.
                Intent intent = new Intent(mContext, VideoShowActivity.class);
                intent.putExtra("dirPath", videoInfo.mDirPath);
                intent.putExtra("folderName", videoInfo.mFolderName);
                mContext.startActivity(intent);
                // 打开一个Activity时的动画
                Util.openActivity(mContext);
            }
        }

    }

    /**
     * Holds the four child views of one card, looked up once when the card is inflated so binding
     * does not repeat findViewById.
     */
    public class MyViewHolder extends ViewHolder {
        public RelativeLayout mItem_View;
        public MyImageView mCover_Img;
        public TextView mFolderName_Text;
        public TextView mFolderCount_Text;

        public MyViewHolder(View convertView) {
            super(convertView);
            mItem_View = (RelativeLayout) convertView.findViewById(R.id.item_view);
            mCover_Img = (MyImageView) convertView.findViewById(R.id.cover_img);
            mFolderName_Text = (TextView) convertView.findViewById(R.id.foldername_text);
            mFolderCount_Text = (TextView) convertView.findViewById(R.id.foldercount_text);
        }
    }

}
