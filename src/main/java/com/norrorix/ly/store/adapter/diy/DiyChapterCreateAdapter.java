/*
 * Lists the groups of a chapter, one cell per JSON object in a JSONArray, labelled with a string
 * resource plus the 1-based index. For groups whose gtype is 1, JsonDataUtil supplies the group's
 * first background path; other groups pass an empty path. The path is loaded through
 * NativeImageLoader at the size last measured by any cell. Tapping a cell stores scene index 0 and
 * the group index in DiyInfo, then starts GroupMainActivity. The fields mGroupType, mFirstBg and
 * mPoint are shared by all cells and overwritten on each bind or measure.
 */
package com.norrorix.ly.store.adapter.diy;

import android.annotation.SuppressLint;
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
import com.norrorix.ly.store.a.diy.GroupMainActivity;
import com.norrorix.ly.store.bean.DiyInfo;
import com.norrorix.ly.store.utils.Util;
import com.norrorix.ly.store.utils.cache.ImageLoadUtil;
import com.norrorix.ly.store.utils.cache.NativeImageLoader;
import com.norrorix.ly.store.utils.json.JsonDataUtil;
import com.norrorix.ly.store.view.imageview.MyImageView_full;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DiyChapterCreateAdapter extends RecyclerView.Adapter<
        DiyChapterCreateAdapter.MyViewHolder> {

    private Context mContext;
    private LayoutInflater mInflater;
    private JSONArray mGroupList = new JSONArray();
    private int mGroupType;
    /**
     * Holds the most recent width and height reported by any cell's image view; it stays 0,0 until
     * a cell is measured.
     */
    private Point mPoint = new Point(0, 0);
    private String mImagePath = "";
    private String mFirstBg = "";
    private RecyclerView mRecycler_View;
    private DisplayImageOptions mOptions;

    public class MyViewHolder extends RecyclerView.ViewHolder {
        public RelativeLayout mItem_View;
        public MyImageView_full mGroupBg_Img;
        public ImageView mGroupVideo_Img;
        public TextView mGroupName_Text;

        public MyViewHolder(View itemView) {
            super(itemView);
            mItem_View = (RelativeLayout) itemView
                    .findViewById(R.id.item_view);
            mGroupBg_Img = (MyImageView_full) itemView
                    .findViewById(R.id.groupbg_img);
            mGroupName_Text = (TextView) itemView
                    .findViewById(R.id.groupname_text);

            // Each measured image view writes its size into the shared mPoint, which later loads
            // pass to the loader.
            mGroupBg_Img
                    .setOnMeasureListener(new MyImageView_full.OnMeasureListener() {

                        @Override
                        public void onMeasureSize(int width, int height) {
                            mPoint.set(width, height);
                        }
                    });
        }
    }

    @SuppressLint("InflateParams")
    public DiyChapterCreateAdapter(Context context, JSONArray groupList,
                                   RecyclerView recyclerView) {
        mContext = context;
        mGroupList = groupList;
        mInflater = LayoutInflater.from(mContext);
        mRecycler_View = recyclerView;
        // The display options are built once here and reused for every image load.
        mOptions = ImageLoadUtil.getIntance().initImgOptinos(false, false, true,
                ImageScaleType.IN_SAMPLE_INT, 0);
        // The image directory is read once, at construction, and passed to JsonDataUtil on each
        // bind.
        mImagePath = DiyInfo.getmImgPath(mContext);
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new MyViewHolder(mInflater.inflate(
                R.layout.layout_chapter_create_item, parent, false));
    }

    @Override
    public void onBindViewHolder(MyViewHolder vh, final int position) {
        // Position 0 shows the resource string followed by 1, position 1 by 2, and so on.
        vh.mGroupName_Text.setText(mContext.getResources().getString(
                R.string.jm_group_str)
                + (position + 1));

        JSONObject jsonObject = new JSONObject();
        try {
            // getJSONObject and getInt throw JSONException when the entry is not an object or has
            // no int gtype. The empty catch then skips loading, so the cell's image is left as it
            // was.
            jsonObject = mGroupList.getJSONObject(position);
            mGroupType = jsonObject.getInt("gtype");
            if (mGroupType == 1) {
                mFirstBg = JsonDataUtil.getIntance().jsonGetFirstBgOfGroup(mContext, jsonObject, mImagePath);
            } else {
                mFirstBg = "";
            }
            loadFMImage(vh.mGroupBg_Img, mFirstBg);
        } catch (JSONException e) {
        }
        // The listener captures this bind's final position as the group index.
        vh.mItem_View.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The scene index is reset to 0 and the group index set before GroupMainActivity
                // is started.
                DiyInfo.setmSceneIndex(0);
                DiyInfo.setmGroupIndex(mContext, position);
                mContext.startActivity(new Intent(mContext,
                        GroupMainActivity.class));
                Util.openActivity(mContext);
            }
        });
    }

    /**
     * Tags the view with its path so the async callback can find it. If the cell has since been
     * rebound to another path, the lookup misses it and the bitmap is dropped. A bitmap returned
     * at once is shown straight away; otherwise the placeholder shows until the callback.
     */
    private void loadFMImage(MyImageView_full mImageView, String mBgPath) {
        // 给imageview设定tag，避免加载图片的时候造成图片的错位
        mImageView.setTag(mBgPath);
        Bitmap bitmap = NativeImageLoader.getInstance().loadNativeImage(
                mBgPath, mPoint, mOptions, new NativeImageLoader.NativeImageCallBack() {

                    @Override
                    public void onImageLoader(Bitmap bitmap, String path) {
                        // findViewWithTag matches tags by equals and returns the first match, so
                        // cells sharing one path get only one update.
                        ImageView mImageView = (ImageView) mRecycler_View
                                .findViewWithTag(path);
                        if (bitmap != null && mImageView != null) {
                            mImageView.setImageBitmap(bitmap);
                        }
                    }
                });
        if (bitmap != null) {
            mImageView.setImageBitmap(bitmap);
        } else {
            mImageView.setImageResource(R.drawable.ic_image_before_loading);
        }
    }

    @Override
    public int getItemCount() {
        return mGroupList.length();
    }
}
