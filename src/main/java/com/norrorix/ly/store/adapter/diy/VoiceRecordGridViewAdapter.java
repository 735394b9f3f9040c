/*
 * GridView adapter that shows a list of image file names as square thumbnails, each a quarter of
 * the screen wide. Each name is appended to the directory from DiyInfo.getmImgPath to make the
 * full path, which is both the loader key and the view tag. NativeImageLoader supplies the
 * bitmaps: one returned at once is shown straight away, otherwise a placeholder stays until the
 * callback finds the ImageView by tag in mGrid_View. Cells are reused through a ViewHolder stored
 * as the view tag.
 */
package com.norrorix.ly.store.adapter.diy;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;

import com.norrorix.ly.store.R;
import com.norrorix.ly.store.bean.DiyInfo;
import com.norrorix.ly.store.utils.Util;
import com.norrorix.ly.store.utils.cache.ImageLoadUtil;
import com.norrorix.ly.store.utils.cache.NativeImageLoader;
import com.norrorix.ly.store.utils.cache.NativeImageLoader.NativeImageCallBack;
import com.norrorix.ly.store.view.imageview.MyImageView;
import com.norrorix.ly.store.view.imageview.MyImageView.OnMeasureListener;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import java.util.ArrayList;

/**
 * 语音输入插图时用到的适配器
 *
 */
@SuppressLint("InflateParams")
public class VoiceRecordGridViewAdapter extends BaseAdapter {

    private Context mContext;

    /**
     * Must be the GridView this adapter is set on, since async results are matched to cells by
     * searching it for the path tag.
     */
    private GridView mGrid_View;

    private LayoutInflater mInflater;

    /**
     * Shared size hint for loads, overwritten by every cell's measure callback.
     */
    private Point mPoint = new Point(0, 0);

    private DisplayImageOptions mOptions;

    /**
     * Holds file names, not full paths; getView prefixes each with the image directory.
     */
    private ArrayList<String> mResource = new ArrayList<String>();

    private int mWidth;

    private int mHight;

    @SuppressWarnings("deprecation")
    public VoiceRecordGridViewAdapter(Context context, ArrayList<String> list, GridView gridView) {
        mContext = context;
        mGrid_View = gridView;
        mInflater = LayoutInflater.from(mContext);
        mResource = list;
        mOptions = ImageLoadUtil.getIntance().initImgOptinos(false, false, true, ImageScaleType.IN_SAMPLE_INT, 0);

        // A quarter of the screen width, e.g. 1080 px gives 270 px; mHight copies it so cells are
        // square. Worked out once here, so cells keep this size for the life of the adapter.
        mWidth = Util.getScreenWidth(mContext) / 4;
        mHight = mWidth;
    }

    @Override
    public int getCount() {
        return mResource.size();
    }

    @Override
    public Object getItem(int position) {
        return mResource.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @SuppressWarnings("deprecation")
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        if (convertView == null) {
            // AbsListView.LayoutParams because the cell's parent is a GridView; they are set only
            // on fresh cells, and recycled ones keep them.
            AbsListView.LayoutParams params = new AbsListView.LayoutParams(mWidth, mHight);
            // Only photo_img of this layout is used by this adapter.
            convertView = mInflater.inflate(R.layout.layout_voice_text_image_item, null);
            convertView.setLayoutParams(params);
            viewHolder = new ViewHolder();
            viewHolder.mPhoto_Img = (MyImageView) convertView.findViewById(R.id.photo_img);

            viewHolder.mPhoto_Img.setOnMeasureListener(new OnMeasureListener() {
                @Override
                public void onMeasureSize(int width, int height) {
                    mPoint.set(width, height);
                }
            });
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        // Directory and name are joined with no separator, so any separator must already be part
        // of one of them.
        loadFMImage(viewHolder.mPhoto_Img, DiyInfo.getmImgPath(mContext) + mResource.get(position));
        viewHolder.mPhoto_Img.setVisibility(View.VISIBLE);
        return convertView;
    }

    /**
     * 加载封面图片
     * <p>
     * 在RecyclerView或GrideView中加载图片时,一定要将path作为Key存放在View中,防止复用的时候出现加载错位
     */
    private void loadFMImage(ImageView imgview, String path) {
        // The path tag is set before loading so the callback can match it; a recycled view's new
        // tag makes a late result for its old path miss.
        imgview.setTag(path);
        Bitmap bitmap = NativeImageLoader.getInstance().loadNativeImage(path, mPoint, mOptions,
                new NativeImageCallBack() {
                    @Override
                    public void onImageLoader(Bitmap bitmap, String path) {
                        // findViewWithTag matches by equals on the path, and a null result means
                        // no cell shows this image any more.
                        ImageView imageView = (ImageView) mGrid_View.findViewWithTag(path);
                        if (bitmap != null && imageView != null) {
                            imageView.setImageBitmap(bitmap);
                        }
                    }
                });
        if (bitmap != null) {
            imgview.setImageBitmap(bitmap);
        } else {
            // Placeholder until the callback brings a bitmap, if it does.
            imgview.setImageResource(R.drawable.ic_image_before_loading);
        }
    }

    public class ViewHolder {
        public MyImageView mPhoto_Img;
    }

}
