/*
 * Shows a DIY design's images in a RecyclerView, with each row holding a locally loaded image and
 * a change button. List entries are relative paths joined to DiyInfo.getmImgPath, and null or
 * blank entries show a placeholder. With fromType 1, the change button records the row index and
 * switch type 99 in DiyInfo, then opens ImageCategoryActivity. Any other fromType opens
 * DiyTextImageEditActivity with fromType 2. Rows built with fromType 2 get a different button
 * label, and with combination type 0 they also show the text-make icon. Cover size is shared
 * through one Point updated by every image's measure listener, as in the folder adapter.
 */
package com.norrorix.ly.store.adapter.diy;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.norrorix.ly.store.R;
import com.norrorix.ly.store.a.diy.DiyTextImageEditActivity;
import com.norrorix.ly.store.a.diy.ImageCategoryActivity;
import com.norrorix.ly.store.bean.DiyInfo;
import com.norrorix.ly.store.utils.cache.ImageLoadUtil;
import com.norrorix.ly.store.utils.cache.NativeImageLoader;
import com.norrorix.ly.store.view.imageview.MyImageView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import java.util.ArrayList;

/*图片编辑界面Adapter*/
public class ImageNomalEditAdapter extends RecyclerView.Adapter<ImageNomalEditAdapter.MyViewHolder> {

    private Context mContext;
    /*从那个界面跳转过来*/
    private int mFromType = -1;

    /**
     * Only checked when mFromType is 2. A value of 0 turns on the text-make icon.
     */
    private int mCombinationType = 0;

    private RecyclerView mRecycler_View;
    /*配图列表*/
    private ArrayList<String> mImageList = null;

    private LayoutInflater mInflater;

    private Point mPoint = new Point(0, 0);

    private DisplayImageOptions mOptions;


    /**
     * The list is kept by reference and must be non-null, because getItemCount calls size() on it.
     */
    public ImageNomalEditAdapter(Context context, int fromType, int combinationType, ArrayList<String> imageList, RecyclerView recyclerView) {
        this.mContext = context;
        this.mFromType = fromType;
        this.mCombinationType = combinationType;
        this.mImageList = imageList;
        mInflater = LayoutInflater.from(context);
        mRecycler_View = recyclerView;
        mOptions = ImageLoadUtil.getIntance().initImgOptinos(false, false, true, ImageScaleType.IN_SAMPLE_INT, 0);
    }

    @Override
    public int getItemCount() {
        return mImageList.size();
    }

    @Override
    public ImageNomalEditAdapter.MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new MyViewHolder(mInflater.inflate(R.layout.layout_textbgedit_item, parent, false));
    }

    @Override
    public void onBindViewHolder(ImageNomalEditAdapter.MyViewHolder holder, int position) {
        holder.mChange_Tv.setVisibility(View.VISIBLE);
        // mTextMake_Img and the label are only ever set here, never reset. Recycled rows stay
        // consistent because mFromType and mCombinationType are fixed for the adapter's lifetime,
        // so every row takes the same branch.
        if (mFromType == 2) {
            if (mCombinationType == 0) {
                //制图界面进入图片替换界面
                holder.mTextMake_Img.setVisibility(View.VISIBLE);
            }
            holder.mChange_Tv.setText(R.string.jm_amend_str);
        }


        String imageFullPath = mImageList.get(position);

        // Null or blank entries skip loading; the image view is untagged and shows the placeholder.
        if (imageFullPath != null && !imageFullPath.trim().equals("")) {
            // The parts are joined by plain concatenation, so any path separator must come from
            // the base path or the entry.
            String fullImgPath = DiyInfo.getmImgPath(mContext) + imageFullPath;
            loadFMImage(holder.mImages_Img, fullImgPath);
        } else {
            holder.mImages_Img.setTag(null);
            holder.mImages_Img.setImageResource(R.drawable.ic_image_before_loading);
        }

        holder.mChange_Tv.setOnClickListener(new MyOnClickListener(position));
    }

    /*根据imageview加载文件*/
    private void loadFMImage(ImageView mImageView, String imgPath) {
        // The tag must be set before the load starts, so the callback can find this view by path.
        // A rebind of the view overwrites the tag, which stops a late bitmap from landing here.
        mImageView.setTag(imgPath);
        Bitmap bitmap = NativeImageLoader.getInstance().loadNativeImage(imgPath, mPoint, mOptions, new NativeImageLoader.NativeImageCallBack() {
            @Override
            public void onImageLoader(Bitmap bitmap, String paths) {
                // Looked up by tag because the view passed in may belong to another row by the
                // time the bitmap arrives. A null result means no row shows this path any more.
                ImageView mImageView = (ImageView) mRecycler_View.findViewWithTag(paths);
                if (bitmap != null && mImageView != null) {
                    mImageView.setImageBitmap(bitmap);
                }
            }
        });
        // A bitmap returned directly is shown now. Otherwise the placeholder stays until the
        // callback supplies it.
        if (bitmap != null) {
            mImageView.setImageBitmap(bitmap);
        } else {
            mImageView.setImageResource(R.drawable.ic_image_before_loading);
        }
    }

    public class MyViewHolder extends RecyclerView.ViewHolder {
        //制图以及提示标志
        public ImageView mTextMake_Img;

        public TextView mChange_Tv;

        public MyImageView mImages_Img;

        public View mDivision_View;

        public MyViewHolder(View itemView) {
            super(itemView);
            mTextMake_Img = (ImageView) itemView.findViewById(R.id.textmake_img);
            mChange_Tv = (TextView) itemView.findViewById(R.id.change_tv);
            mImages_Img = (MyImageView) itemView.findViewById(R.id.images_img);
            mDivision_View = itemView.findViewById(R.id.division_view);
            // Every row writes into the adapter's single mPoint, which all later loads use as
            // their target size.
            mImages_Img.setOnMeasureListener(new MyImageView.OnMeasureListener() {
                @Override
                public void onMeasureSize(int width, int height) {
                    mPoint.set(width, height);
                }
            });
        }
    }

    public class MyOnClickListener implements View.OnClickListener {

        /**
         * The position is fixed when the row is bound, and that value is what gets stored as the
         * image index.
         */
        private int position = 0;

        public MyOnClickListener(int position) {
            super();
            this.position = position;
        }

        @Override
        public void onClick(View view) {
            // The listener is only attached to mChange_Tv, so change_tv is the only id that
            // reaches it.
            switch (view.getId()) {
                case R.id.change_tv:
                    Intent intent = new Intent();
                    if (mFromType == 1) {
                        intent.setClass(mContext, ImageCategoryActivity.class);
                        // The index and switch type 99 go into DiyInfo's static setters rather
                        // than intent extras, so the category screen must read them from there.
                        DiyInfo.setmImageIndex(position);
                        DiyInfo.setmSwitchType(99);
                    } else {
                        intent.setClass(mContext, DiyTextImageEditActivity.class);
                        // Every fromType other than 1 lands here, and the edit screen is always
                        // told fromType 2.
                        intent.putExtra("fromType", 2);
                    }
                    mContext.startActivity(intent);
                    break;
            }
        }

    }
}
