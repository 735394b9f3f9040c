/*
 * Lists image folders in a RecyclerView, with each row showing a folder name, its file count and a
 * cover image read from local storage. A row at position 0 with zero files and an empty directory
 * path counts as a camera shortcut. It shows a camera icon and, when tapped, starts the
 * still-image camera for result with request code 10. A tap on any other row opens
 * ImageShowActivity, but only when the source type is 0 or 1. The cover views report their
 * measured size into one shared Point, which is passed to the image loader as the target size.
 */
package com.norrorix.ly.store.adapter.diy;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norrorix.ly.store.R;
import com.norrorix.ly.store.a.diy.ImageShowActivity;
import com.norrorix.ly.store.bean.ImageInfo;
import com.norrorix.ly.store.utils.Util;
import com.norrorix.ly.store.utils.cache.ImageLoadUtil;
import com.norrorix.ly.store.utils.cache.NativeImageLoader;
import com.norrorix.ly.store.view.imageview.MyImageView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import java.util.ArrayList;

/*图片文件夹分类内容Adapter*/
public class ImageCategoryAdapter extends RecyclerView.Adapter<ImageCategoryAdapter.MyViewHolder> {

    private Context mContext;
    /*图片列表*/
    private ArrayList<ImageInfo> mImageList = new ArrayList<ImageInfo>();

    private LayoutInflater mInflater;
    /*记录imageview显示的宽高值*/
    private Point mPoint = new Point(0, 0);

    /**
     * The load callback uses this to find the cover by its path tag, because the holder that
     * started the load may since have been bound to another folder.
     */
    private RecyclerView mRecycler_View;

    private DisplayImageOptions mOptions;

    /*照片文件的路劲*/
    private String mFilePath = null;
    /*从那个界面跳转过来*/
    private int mFromType = -1;
    /*从历史页面跳转过来的位置大小*/
    private int mPosition = 0;

    /**
     * The list is stored by reference, not copied. filePath, fromtype and position are only passed
     * on as intent extras when a folder row is tapped.
     */
    public ImageCategoryAdapter(Context context, RecyclerView recyclerView, ArrayList<ImageInfo> imageList, String filePath, int fromtype, int position) {
        this.mContext = context;
        this.mRecycler_View = recyclerView;
        this.mImageList = imageList;
        this.mFilePath = filePath;
        this.mFromType = fromtype;
        this.mPosition = position;
        // The display options are built once here and reused for every cover load.
        mOptions = ImageLoadUtil.getIntance().initImgOptinos(false, false, true, ImageScaleType.IN_SAMPLE_INT, 0);
        mInflater = LayoutInflater.from(mContext);
    }

    @Override
    public int getItemCount() {
        return mImageList.size();
    }

    @Override
    public ImageCategoryAdapter.MyViewHolder onCreateViewHolder(ViewGroup parent,int viewType) {
        return new MyViewHolder(mInflater.inflate(R.layout.layout_image_category_item, parent, false));
    }

    @Override
    public void onBindViewHolder(ImageCategoryAdapter.MyViewHolder vh, int position) {
        ImageInfo imageInfo = mImageList.get(position);
        vh.mFolderName_Text.setText(imageInfo.mFolderName);
        // The click listener at onClick runs the same three-part test, so both places must change
        // together. mDirPath must be non-null for every entry, because length() is called on it.
        if (position == 0 && imageInfo.mFileCounts == 0 && imageInfo.mDirPath.length() == 0) {
            //虚拟进去相机的图片
            vh.mFolderCount_Text.setVisibility(View.GONE);
            vh.mCover_Img.setImageResource(R.drawable.ic_take_photo);
        } else {
            vh.mFolderCount_Text.setVisibility(View.VISIBLE);
            vh.mFolderCount_Text.setText("(" + imageInfo.mFileCounts + ")");
            //设置默认加载的图片
            vh.mCover_Img.setImageResource(R.drawable.ic_image_before_loading);
            //加载文件夹的第一张图片
            loadImages(vh, imageInfo);
        }
        //item点击事件
        vh.mItem_View.setOnClickListener(new OnItemClickListenerImpl(position));
    }

    /*加载对应的文件夹下对应的文件列表*/
    private void loadImages(ImageCategoryAdapter.MyViewHolder vh, ImageInfo imageInfo) {
        //设置tag
        vh.mCover_Img.setTag(imageInfo.mFilePath);
        //读取图片
        Bitmap bitmap = NativeImageLoader.getInstance().loadNativeImage(imageInfo.mFilePath, mPoint, mOptions, new NativeImageLoader.NativeImageCallBack() {
            @Override
            public void onImageLoader(Bitmap bitmap, String path) {
                // Finding the view by tag instead of using vh keeps a late bitmap off a row that
                // now shows another folder. If no view still carries this path, findViewWithTag
                // returns null and the bitmap is dropped.
                ImageView mImageView = (ImageView) mRecycler_View.findViewWithTag(path);
                if (bitmap != null && mImageView != null) {
                    mImageView.setImageBitmap(bitmap);
                }
            }
        });

        // A non-null return is shown at once. Otherwise the placeholder stays until the callback
        // above delivers the bitmap.
        if (bitmap != null) {
            vh.mCover_Img.setImageBitmap(bitmap);
        } else {
            vh.mCover_Img.setImageResource(R.drawable.ic_image_before_loading);
        }
    }

    /**
     * Captures the adapter position at bind time and reads the entry from mImageList again when
     * clicked.
     */
    private class OnItemClickListenerImpl implements View.OnClickListener {

        private int position = 0;

        public OnItemClickListenerImpl(int position) {
            super();
            this.position = position;
        }

        @Override
        public void onClick(View v) {
            // Taps that Util.isFastDoubleClick reports as too quick are ignored, so one tap does
            // not start two activities.
            if (!Util.isFastDoubleClick()) {
                ImageInfo imageInfo = mImageList.get(position);
                Intent intent = new Intent();
                if (position == 0 && imageInfo.mFileCounts == 0 && imageInfo.mDirPath.length() == 0) {
                    // mContext must be an Activity for startActivityForResult. A failed cast or an
                    // ActivityNotFoundException when no camera app answers is caught here and
                    // reported with a toast. The result comes back to that activity with request
                    // code 10.
                    try {
                        //跳入相机拍摄页面
                        intent.setAction("android.media.action.STILL_IMAGE_CAMERA");
                        ((Activity) mContext).startActivityForResult(intent, 10);
                    } catch (Exception e) {
                        //打开相机程序出错
                        Util.toastMessage((Activity) mContext, R.string.jm_camera_error_str);
                    }
                } else {
                    // Any other fromType value makes a tap on a folder row do nothing.
                    if (mFromType == 0 || mFromType == 1) {
                        intent.setClass(mContext, ImageShowActivity.class);
                        intent.putExtra("dirPath", imageInfo.mDirPath);
                        intent.putExtra("filePath", mFilePath);
                        intent.putExtra("fromType", mFromType);
                        intent.putExtra("position", mPosition);
                        mContext.startActivity(intent);
                        Util.openActivity(mContext);
                    }
                }
            }

        }
    }


    public class MyViewHolder extends RecyclerView.ViewHolder {
        //item布局
        public RelativeLayout mItem_View;
        //图片显示
        public MyImageView mCover_Img;
        //文件名
        public TextView mFolderName_Text;
        //文件数量
        public TextView mFolderCount_Text;

        public MyViewHolder(View itemView) {
            super(itemView);
            mItem_View = (RelativeLayout) itemView.findViewById(R.id.item_view);
            mCover_Img = (MyImageView) itemView.findViewById(R.id.cover_img);
            // The listener writes into the adapter's shared mPoint, not into a per-row size.
            mCover_Img.setOnMeasureListener(new MyImageView.OnMeasureListener() {
                @Override
                public void onMeasureSize(int width, int height) {
                    mPoint.set(width, height);
                }
            });
            mFolderName_Text = (TextView) itemView.findViewById(R.id.foldername_text);
            mFolderCount_Text = (TextView) itemView.findViewById(R.id.foldercount_text);
        }
    }
}
