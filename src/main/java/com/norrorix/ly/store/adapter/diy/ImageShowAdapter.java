/*
 * Shows local images in a grid with sticky date headers. Each header shows the date and weekday of
 * an image's last-modified time. Thumbnails load through NativeImageLoader at the last measured
 * cell size, and each cell's image view is tagged with its file path so a bitmap that arrives
 * later is matched back to the right cell. While DiyInfo.getmSwitchType() is below 90, selection
 * is shared and multi-choice: it is kept in DiyInfo's list, mirrored into each item's mIsChoose,
 * and its count is reported through ChangeTitleFilter. From 90 upward there is a single choice
 * held in mImageInfo and reported through ImageChooseCustomFilter.
 */
package com.norrorix.ly.store.adapter.diy;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Point;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norrorix.ly.store.R;
import com.norrorix.ly.store.a.diy.ImageScaleActivity;
import com.norrorix.ly.store.a.user.UserClipActivity;
import com.norrorix.ly.store.bean.DiyInfo;
import com.norrorix.ly.store.bean.ImageInfo;
import com.norrorix.ly.store.utils.Util;
import com.norrorix.ly.store.utils.cache.ImageLoadUtil;
import com.norrorix.ly.store.utils.cache.NativeImageLoader;
import com.norrorix.ly.store.utils.date.DateUtil;
import com.norrorix.ly.store.view.imageview.MyImageView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.listener.PauseOnScrollListener;
import com.tonicartos.widget.stickygridheaders.StickyGridHeadersSimpleAdapter;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 手机图片浏览适配器
 */
public class ImageShowAdapter extends BaseAdapter implements
        StickyGridHeadersSimpleAdapter {
    /**
     * On an item tap with mFromType 0 this is cast to Activity, so in that case it must be an
     * Activity.
     */
    private Context mContext;
    /**
     * Holds the single choice while the switch type is 90 or more, or null when nothing is chosen;
     * getView compares file paths against it.
     */
    public ImageInfo mImageInfo;

    /**
     * The caller's list is used directly, not copied, so changes made to it by the caller show
     * after the next refresh.
     */
    private ArrayList<ImageInfo> mImageList = new ArrayList<ImageInfo>();
    private LayoutInflater mInflater;
    private DisplayImageOptions mOptions;
    /**
     * One size shared by all cells: each cover image's measure callback overwrites it, and it
     * stays 0,0 until the first measure.
     */
    private Point mPoint = new Point(0, 0);
    /**
     * In multi-choice mode, 0 shows the choose badge and opens the scale preview on a tap; any
     * other value hides the badge and opens the clip screen.
     */
    private int mFromType;

    //自定义适配器的过滤接口
    private ImageChooseCustomFilter mCustomFilter;
    /**
     * Receives type 2 for switch types 4 and 5 and type 1 for the others, each time with the size
     * of DiyInfo's image list.
     */
    private ChangeTitleFilter mTitleFilter;

    /**
     * Searched by tag when a bitmap arrives asynchronously.
     */
    private GridView mGrid_View;

    /**
     * 自定义的过滤接口
     */
    public interface ImageChooseCustomFilter {
        /**
         * Receives the new single choice, or null when it has just been cleared.
         */
        public void chooseImage(ImageInfo imageInfo);
    }

    /**
     * 改变标题数量以及控制全选按钮是否显示
     */
    public interface ChangeTitleFilter{
        /**
         * Called after each multi-choice toggle with the type and the new selected count.
         */
        public void changeTitle(int type,int count);
    }

    /**
     * The scroll listener pauses the shared ImageLoader during both scrolling and flinging. The
     * display options are built once here and reused for every cell.
     */
    public ImageShowAdapter(Context context, ImageChooseCustomFilter customFilter, ChangeTitleFilter titleFilter, GridView grid_View,
                            ArrayList<ImageInfo> imageList, String imagePath, int fromType) {
        this.mContext = context;
        this.mCustomFilter = customFilter;
        this.mTitleFilter = titleFilter;
        this.mGrid_View = grid_View;
        grid_View.setOnScrollListener(new PauseOnScrollListener(ImageLoader.getInstance(), true, true));
        this.mImageList = imageList;
        this.mFromType = fromType;
        mOptions = ImageLoadUtil.getIntance().initImgOptinos(false, false, true, ImageScaleType.IN_SAMPLE_INT, 0);
        mInflater = LayoutInflater.from(this.mContext);
    }

    @Override
    public int getCount() {
        return mImageList.size();
    }

    @Override
    public Object getItem(int position) {
        return mImageList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Consecutive items with the same mSection are grouped under one header.
     */
    @Override
    public long getHeaderId(int position) {
        return mImageList.get(position).mSection;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final ImageInfo imageInfo = mImageList.get(position);
        final ViewHolder vh;
        // Child views are looked up and listeners attached only when a cell is inflated; recycled
        // cells reuse the holder stored in the tag.
        if (convertView == null) {
            vh = new ViewHolder();
            convertView = mInflater.inflate(R.layout.layout_image_show_item, null);
            vh.mItem_View = (FrameLayout) convertView.findViewById(R.id.item_view);
            vh.mCover_Img = (MyImageView) convertView.findViewById(R.id.cover_img);
            // Each new cell reports its measured size into the shared mPoint, and later thumbnail
            // loads are decoded at that size.
            vh.mCover_Img.setOnMeasureListener(new MyImageView.OnMeasureListener() {
                @Override
                public void onMeasureSize(int width, int height) {
                    mPoint.set(width,height);
                }
            });
            vh.mChoose_Img = (ImageView) convertView.findViewById(R.id.choose_img);
            vh.mChoose_View = (RelativeLayout) convertView.findViewById(R.id.choose_view);
            convertView.setTag(vh);
        } else {
            vh = (ViewHolder) convertView.getTag();
        }

        // Below 90 the badge reflects DiyInfo's shared multi-selection; from 90 up it reflects
        // only the single choice in mImageInfo.
        if(DiyInfo.getmSwitchType() < 90) {
            if(mFromType == 0) {
                // mIsChoose is reset from DiyInfo on every bind, so a selection changed elsewhere
                // shows here on rebind. The click handler then reads this flag to decide between
                // adding and removing.
                if(DiyInfo.isExist(imageInfo)){
                    imageInfo.mIsChoose = 1;
                    vh.mChoose_Img.setImageResource(R.drawable.ic_image_selected);
                    vh.mCover_Img.setColorFilter(Color.parseColor("#77000000"));
                }else {
                    imageInfo.mIsChoose = 0;
                    vh.mChoose_Img.setImageResource(R.drawable.ic_image_normal);
                    vh.mCover_Img.setColorFilter(null);
                }
            }else{
                vh.mChoose_View.setVisibility(View.GONE);
            }
        }else {
            // The match is made on file path, not on object identity, so an equal path in a new
            // ImageInfo still shows as chosen.
            if(mImageInfo != null && imageInfo.mFilePath.equals(mImageInfo.mFilePath)) {
                vh.mChoose_Img.setImageResource(R.drawable.ic_image_selected);
                vh.mCover_Img.setColorFilter(Color.parseColor("#77000000"));
            }else{
                vh.mChoose_Img.setImageResource(R.drawable.ic_image_normal);
                vh.mCover_Img.setColorFilter(null);
            }
        }
        // The selection overlay is set before loading, so a thumbnail that arrives later only
        // replaces the bitmap and keeps the color filter.
        loadImages(vh, imageInfo);
        // New listeners are bound on each bind so that a recycled cell acts on the item it now
        // shows, not on the one it showed before.
        vh.mItem_View.setOnClickListener(new OnClickListenerImpl(vh, imageInfo));
        vh.mChoose_View.setOnClickListener(new OnClickListenerImpl(vh, imageInfo));
        return convertView;
    }

    /**
     * The tag is set before the load call so the async callback can find the view. The call
     * returns a ready bitmap at once or null, in which case the callback delivers it later. If a
     * recycled cell has since been tagged with another path, a late result for the old path no
     * longer matches it.
     */
    private void loadImages(final ViewHolder vh, ImageInfo imageInfo){
        vh.mCover_Img.setTag(imageInfo.mFilePath);
        Bitmap bitmap = NativeImageLoader.getInstance().loadNativeImage(imageInfo.mFilePath, mPoint,mOptions, new NativeImageLoader.NativeImageCallBack() {
            @Override
            public void onImageLoader(Bitmap bitmap, String path) {
                ImageView img = (ImageView) mGrid_View.findViewWithTag(path);
                if(bitmap != null && img != null) {
                    img.setImageBitmap(bitmap);
                }
            }
        });
        if(bitmap != null) {
            vh.mCover_Img.setImageBitmap(bitmap);
        } else {
            // The placeholder stays until the callback finds the tagged view.
            vh.mCover_Img.setImageResource(R.drawable.ic_image_before_loading);
        }
    }

    /**
     * Keeps the holder and item from the bind that created it, so a toggle updates that cell's
     * views directly without a full refresh.
     */
    private class OnClickListenerImpl implements View.OnClickListener {
        private ViewHolder vh;
        private ImageInfo imageInfo;

        public OnClickListenerImpl(ViewHolder vh, ImageInfo imageInfo) {
            this.vh = vh;
            this.imageInfo = imageInfo;
        }

        @Override
        public void onClick(View v) {
            // A click that follows the previous one too quickly is ignored, so a double tap cannot
            // start two screens or toggle twice.
            if(Util.isFastDoubleClick()){
                return;
            }
            switch (v.getId()) {
                case R.id.item_view:
                    if(mFromType == 0){
                        Intent intent = new Intent(mContext, ImageScaleActivity.class);
                        intent.putExtra("filePath", imageInfo.mFilePath);
                        mContext.startActivity(intent);
                        ((Activity) mContext).overridePendingTransition(R.anim.layout_alpha_in,0);
                    }else{
                        Intent intent = new Intent(mContext, UserClipActivity.class);
                        intent.putExtra("filePath", imageInfo.mFilePath);
                        mContext.startActivity(intent);
                        Util.openActivity(mContext);
                    }
                    break;
                // Toggles the selection of this item.
                case R.id.choose_view:
                    if(DiyInfo.getmSwitchType() < 90) {
                        // For switch types 4 and 5 an add is refused when the overall count
                        // reaches 100 or the list reaches getmImgCanAddNum(). For example, with a
                        // limit of 3 and 3 images already chosen, a toast appears and nothing
                        // changes.
                        if(DiyInfo.getmSwitchType() == 4 || DiyInfo.getmSwitchType() == 5){
                            if (imageInfo.mIsChoose == 0) {
                                if (DiyInfo.getmAllImageCount() >= 100) {
                                    Util.toastMessage(mContext, R.string.jm_images_maxcount_str);
                                    return;
                                } else if (DiyInfo.getmImageList().size() >= DiyInfo.getmImgCanAddNum()){
                                    Util.toastMessage(mContext, "当前模版最多选择"+ DiyInfo.getmImgMaxNum() + "张");
                                    return;
                                }
                                imageInfo.mIsChoose = 1;
                                vh.mChoose_Img.setImageResource(R.drawable.ic_image_selected);
                                vh.mCover_Img.setColorFilter(Color.parseColor("#77000000"));
                                DiyInfo.addImage(imageInfo);
                                // The title count is read after addImage, so it already includes
                                // this image.
                                mTitleFilter.changeTitle(2, DiyInfo.getmImageList().size());
                                DiyInfo.setmAllImageCount(2,0);
                            } else {
                                DiyInfo.setmAllImageCount(1,0);
                                imageInfo.mIsChoose = 0;
                                vh.mChoose_Img.setImageResource(R.drawable.ic_image_normal);
                                vh.mCover_Img.setColorFilter(null);
                                DiyInfo.deleteImage(imageInfo);
                                mTitleFilter.changeTitle(2,DiyInfo.getmImageList().size());
                            }
                        }else {
                            // Outside types 4 and 5 only the 100 cap applies, plus the
                            // per-template limit when the switch type is 7.
                            if (imageInfo.mIsChoose == 0) {
                                if (DiyInfo.getmAllImageCount() >= 100) {
                                    Util.toastMessage(mContext, R.string.jm_images_maxcount_str);
                                    return;
                                }else if(DiyInfo.getmSwitchType() == 7){
                                    if(DiyInfo.getmImageList().size() >= DiyInfo.getmImgCanAddNum()){
                                        Util.toastMessage(mContext, "文字模版最多选择" + DiyInfo.getmImgMaxNum() + "张");
                                        return;
                                    }
                                }
                                DiyInfo.setmAllImageCount(2, 0);
                                imageInfo.mIsChoose = 1;
                                vh.mChoose_Img.setImageResource(R.drawable.ic_image_selected);
                                vh.mCover_Img.setColorFilter(Color.parseColor("#77000000"));
                                DiyInfo.addImage(imageInfo);
                            } else {
                                DiyInfo.setmAllImageCount(1, 0);
                                imageInfo.mIsChoose = 0;
                                vh.mChoose_Img.setImageResource(R.drawable.ic_image_normal);
                                vh.mCover_Img.setColorFilter(null);
                                DiyInfo.deleteImage(imageInfo);
                            }
                            // Runs after both add and remove, reporting the updated list size with
                            // type 1.
                            mTitleFilter.changeTitle(1, DiyInfo.getmImageList().size());
                        }
                    }else {
                        // The dark overlay on the cover image is the current selection state. If
                        // there is no filter, this item becomes the single choice. If there is
                        // one, the choice is cleared to null.
                        if(vh.mCover_Img.getColorFilter() == null) {
                            mImageInfo = imageInfo;
                        }else{
                            mImageInfo = null;
                        }
                        mCustomFilter.chooseImage(mImageInfo);
                        // Every cell is redrawn so that the previously chosen cell, whose path no
                        // longer matches mImageInfo, loses its overlay.
                        notifyDataSetChanged();
                    }
                    break;
            }
        }
    }

    public class ViewHolder {
        public FrameLayout mItem_View;
        public MyImageView mCover_Img;
        public ImageView mChoose_Img;
        public RelativeLayout mChoose_View;
    }

    /**
     * The header text is derived from the mLastModified of the item at the given position, through
     * the "date" and "week" entries of the map DateUtil returns.
     */
    @Override
    public View getHeaderView(int position, View convertView, ViewGroup parent) {
        ImageInfo imageInfo = mImageList.get(position);
        HeaderViewHolder vh;
        if (convertView == null) {
            vh = new HeaderViewHolder();
            convertView = mInflater.inflate(R.layout.layout_image_show_item_header, null);
            vh.mTime_Text = (TextView) convertView.findViewById(R.id.time_text);
            vh.mWeek_Text = (TextView) convertView.findViewById(R.id.week_text);
            convertView.setTag(vh);
        } else {
            vh = (HeaderViewHolder) convertView.getTag();
        }
        HashMap<String, String> mMap = DateUtil.chageToDate2(imageInfo.mLastModified);
        vh.mTime_Text.setText(mMap.get("date"));
        vh.mWeek_Text.setText(mMap.get("week"));
        return convertView;
    }

    public class HeaderViewHolder {
        public TextView mTime_Text;
        public TextView mWeek_Text;
    }
}
