/*
 * Shows text templates as image tiles whose size depends on the chapter type, and lets the user
 * mark one of them as selected. The selected template's mFilename is stored under the "Category"
 * preference key, with "-1" meaning none. Every bind reads that key to choose the check icon and
 * the dark overlay, and a tap on the choose view toggles the key and redraws all rows. Cover
 * images come from NativeImageLoader: a bitmap it returns at once is shown directly, and otherwise
 * a placeholder is shown until the async callback finds the ImageView by its path tag.
 */
package com.norrorix.ly.store.adapter.diy;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Point;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.norrorix.ly.store.R;
import com.norrorix.ly.store.bean.CategoryInfo;
import com.norrorix.ly.store.bean.DiyInfo;
import com.norrorix.ly.store.utils.SharedPreferenceUtil;
import com.norrorix.ly.store.utils.Util;
import com.norrorix.ly.store.utils.cache.ImageLoadUtil;
import com.norrorix.ly.store.utils.cache.NativeImageLoader;
import com.norrorix.ly.store.view.imageview.MyImageView_full;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import java.util.ArrayList;
import java.util.List;

public class TextTemplateAdapter extends RecyclerView.Adapter<TextTemplateAdapter.MyViewHolder> {

    private List<CategoryInfo> mCategoryList = new ArrayList<>();
    private DisplayImageOptions mOptions;
    private CategoryChooseCustomFilter mFilter;
    private String mCurrentIndex;
    /**
     * This is the target size handed to the image loader, set to the tile size in the constructor.
     */
    private Point mPoint = new Point(0, 0);
    private Context mContext;
    private int mWidth, mHight;
    private RecyclerView mRecycler_View;
    private LayoutInflater mInflater;

    public interface CategoryChooseCustomFilter {
        void chooseCategory(CategoryInfo categoryinfo);
    }

    public TextTemplateAdapter(Context mContext, CategoryChooseCustomFilter Categoryfilter, RecyclerView mRecycler_View, ArrayList<CategoryInfo> categorylist) {
        this.mContext = mContext;
        this.mFilter = Categoryfilter;
        this.mRecycler_View = mRecycler_View;
        this.mCategoryList = categorylist;
        mInflater = LayoutInflater.from(mContext);
        mOptions = ImageLoadUtil.getIntance().initImgOptinos(true, true, false, ImageScaleType.IN_SAMPLE_INT, 0);
        // Chapter type 0 gives half-width tiles in a 3:2 shape; on a 1080 px screen that is 540 x
        // 360. Any other type gives third-width tiles 1.2 times as tall, which is 360 x 432.
        if (DiyInfo.getmChapterType(mContext) == 0) {
            mWidth = Util.getScreenWidth(mContext) / 2;
            mHight = ((mWidth * 2) / 3);
        } else {
            mWidth = Util.getScreenWidth(mContext) / 3;
            mHight = mWidth * 120 / 100;
        }
        mPoint.set(mWidth, mHight);
    }

    @Override
    public int getItemCount() {
        return mCategoryList.size();
    }

    @Override
    public void onBindViewHolder(TextTemplateAdapter.MyViewHolder holder, int position) {
        RelativeLayout.LayoutParams toplayoutParams = new RelativeLayout.LayoutParams(mWidth, mHight);
        holder.mItem_View.setLayoutParams(toplayoutParams);

        CategoryInfo categoryinfo = mCategoryList.get(position);
        // The key is re-read on every bind, so after notifyDataSetChanged each row reflects the
        // latest stored selection.
        mCurrentIndex = SharedPreferenceUtil.getIntance().getStringData(mContext, "Category", "-1");
        loadImages(holder, categoryinfo.mBgimgprefix + categoryinfo.mBgimgname);
        if (mCurrentIndex.equals(categoryinfo.mFilename)) {
            holder.mChoose_Img.setImageResource(R.drawable.ic_image_selected);
            // The semi-transparent black filter darkens the selected cover.
            holder.mCover_Img.setColorFilter(Color.parseColor("#77000000"));
        } else {
            holder.mChoose_Img.setImageResource(R.drawable.ic_image_normal);
            holder.mCover_Img.setColorFilter(null);
        }
        // Both views get a listener, but onClick acts only on the choose_view id.
        holder.mItem_View.setOnClickListener(new OnClickListenerImpl(categoryinfo, position));
        holder.mChoose_View.setOnClickListener(new OnClickListenerImpl(categoryinfo, position));
    }

    private void loadImages(MyViewHolder vh, String mImagePath) {
        // Tagging before loading lets the callback locate this ImageView. If the holder is rebound
        // to another path, findViewWithTag(path) no longer matches it, so a late bitmap does not
        // land on the wrong row.
        vh.mCover_Img.setTag(mImagePath);
        Bitmap bitmap = NativeImageLoader.getInstance().loadOnLineImage(mImagePath, mPoint, mOptions, new NativeImageLoader.NativeImageCallBack() {
            @Override
            public void onImageLoader(Bitmap mBitmap, String path) {
                // The search covers the whole RecyclerView. It yields null once no visible row
                // carries this path.
                ImageView mImageView = (ImageView) mRecycler_View.findViewWithTag(path);
                if (mBitmap != null && null != mImageView) {
                    mImageView.setImageBitmap(mBitmap);
                }
            }
        });

        // A non-null return is a bitmap that was already available, so it is shown without waiting
        // for the callback.
        if (bitmap != null) {
            vh.mCover_Img.setImageBitmap(bitmap);
        } else {
            vh.mCover_Img.setImageDrawable(mContext.getResources().getDrawable(R.drawable.ic_image_before_loading));
        }
    }


    public class OnClickListenerImpl implements View.OnClickListener {
        private CategoryInfo categoryinfo;

        public OnClickListenerImpl(CategoryInfo categoryinfo, int position) {
            this.categoryinfo = categoryinfo;
        }

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.choose_view:
                    // Tapping an unselected template notifies the filter and stores its filename.
                    // Tapping the selected one resets the key to "-1" without calling the filter.
                    if (!categoryinfo.mFilename.equals(SharedPreferenceUtil.getIntance().getStringData(mContext, "Category", "-1"))) {
                        mFilter.chooseCategory(categoryinfo);
                        SharedPreferenceUtil.getIntance().insertStringData(mContext, "Category", categoryinfo.mFilename);
                    } else {
                        SharedPreferenceUtil.getIntance().insertStringData(mContext, "Category", "-1");
                    }
                    // A full refresh is needed because the previously selected row must also drop
                    // its icon and overlay.
                    notifyDataSetChanged();
                    break;
            }
        }
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        MyViewHolder holder = new MyViewHolder(mInflater.inflate(R.layout.layout_texttemplate_item, parent, false));
        return holder;
    }

    public class MyViewHolder extends RecyclerView.ViewHolder {
        public RelativeLayout mItem_View, mChoose_View;
        public MyImageView_full mCover_Img;
        public ImageView mChoose_Img;

        public MyViewHolder(View itemView) {
            super(itemView);
            mItem_View = (RelativeLayout) itemView.findViewById(R.id.item_view);
            mCover_Img = (MyImageView_full) itemView.findViewById(R.id.cover_img);
            mChoose_Img = (ImageView) itemView.findViewById(R.id.choose_img);
            mChoose_View = (RelativeLayout) itemView.findViewById(R.id.choose_view);
        }
    }
}
