/*
 * Lists share targets in a dialog, with each row showing an icon and a label. A tap compares the
 * row's label with the first four entries of mArrs. Entries 0 and 1 go straight to ShareUtil with
 * the Tencent instance. Entries 2 and 3 first load the chapter cover through ImageLoader and then
 * pass a 100 x 100 thumbnail to shareToWx with fromType 1 or 0. Any other label goes to
 * shareToOthers. The IWXAPI and Tencent clients are created once in the constructor and reused by
 * every click.
 */
package com.norrorix.ly.store.adapter.user;

import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ThumbnailUtils;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.norrorix.ly.store.R;
import com.norrorix.ly.store.bean.ChapterInfo;
import com.norrorix.ly.store.bean.UserInfo;
import com.norrorix.ly.store.dialog.WaitDialog;
import com.norrorix.ly.store.utils.Util;
import com.norrorix.ly.store.utils.cache.ImageLoadUtil;
import com.norrorix.ly.store.utils.user.ShareUtil;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.tauth.Tencent;

import java.util.ArrayList;

/**
 * 分享内容Adapter
 */

public class UserShareAdapter extends RecyclerView.Adapter<UserShareAdapter.MyViewHolder> {
    private Context mContext;
    private AlertDialog mAlertDialog;
    private ChapterInfo mChapterInfo;
    /**
     * These labels are matched against row labels. onClick reads indices 0 to 3 in turn until one
     * matches, so an array shorter than four throws for rows not matched by an earlier entry.
     */
    private String[] mArrs;

    private LayoutInflater mInflater;
    private ArrayList<UserInfo> mUserList = new ArrayList<UserInfo>();
    private IWXAPI mWxApi;
    private Tencent mTencent;
    private DisplayImageOptions mOptions;

    /**
     * Created when a cover load starts and closed on cancel, failure or completion. Because the
     * field is shared, it always refers to the dialog of the most recently started load.
     */
    private WaitDialog mWaitDialog;

    public UserShareAdapter(Context context, AlertDialog alertDialog, ArrayList<UserInfo> mUserList, ChapterInfo chapterInfo, String[] arrs) {
        this.mContext = context;
        this.mAlertDialog = alertDialog;
        this.mUserList = mUserList;
        this.mChapterInfo = chapterInfo;
        this.mArrs = arrs;

        mInflater = LayoutInflater.from(mContext);
        // The same app id string is used to create the client and, on the next line, to register
        // it.
        this.mWxApi = WXAPIFactory.createWXAPI(mContext, "YOUR_WX_APP_ID");
        this.mWxApi.registerApp("YOUR_WX_APP_ID");
        mTencent = Tencent.createInstance("YOUR_QQ_APP_ID", mContext);
        // The options for loading the share cover have no default drawable and use in-sample
        // integer scaling.
        mOptions = ImageLoadUtil.getIntance().initImgOptinos(true, true, false, ImageScaleType.IN_SAMPLE_INT, 0);
    }

    @Override
    public int getItemCount() {
        return mUserList.size();
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = mInflater.inflate(R.layout.layout_share_dialog_item, parent, false);
        MyViewHolder viewHolder = new MyViewHolder(view);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {
        UserInfo userInfo = mUserList.get(position);
        holder.mDrawable_Img.setImageResource(userInfo.mDrawable);
        holder.mResId_Text.setText(userInfo.mResId);
        holder.mItem_View.setOnClickListener(new OnItemClickListenerImpl(userInfo));
    }

    public class MyViewHolder extends RecyclerView.ViewHolder {
        public LinearLayout mItem_View;
        public ImageView mDrawable_Img;
        public TextView mResId_Text;

        public MyViewHolder(View view) {
            super(view);

            mItem_View = (LinearLayout) view.findViewById(R.id.item_view);
            mDrawable_Img = (ImageView) view.findViewById(R.id.drawable_img);
            mResId_Text = (TextView) view.findViewById(R.id.resid_text);
        }
    }

    private class OnItemClickListenerImpl implements View.OnClickListener {
        private UserInfo userInfo;

        public OnItemClickListenerImpl(UserInfo userInfo) {
            this.userInfo = userInfo;
        }

        @Override
        public void onClick(View v) {
            if (!Util.isFastDoubleClick()) {
                // The checks run in order and the first match wins; mResId must be non-null, since
                // equals is called on it.
                if (userInfo.mResId.equals(mArrs[0])) {
                    ShareUtil.getIntance().shareToQq(mContext, mTencent, mChapterInfo);
                } else if (userInfo.mResId.equals(mArrs[1])) {
                    ShareUtil.getIntance().shareToZone(mContext, mTencent, mChapterInfo);
                } else if (userInfo.mResId.equals(mArrs[2])) {
                    // Both image-based targets load the same cover and differ only in the fromType
                    // given to the listener: 1 here and 0 for mArrs[3]. That value is passed
                    // unchanged to shareToWx.
                    ImageLoader.getInstance().loadImage(mChapterInfo.mCoverImage, mOptions, new SimpleImageLoadingListenerImpl(1));
                } else if (userInfo.mResId.equals(mArrs[3])) {
                    ImageLoader.getInstance().loadImage(mChapterInfo.mCoverImage, mOptions, new SimpleImageLoadingListenerImpl(0));
                } else {
                    ShareUtil.getIntance().shareToOthers(mContext, mChapterInfo);
                }
            }
        }
    }

    private class SimpleImageLoadingListenerImpl extends SimpleImageLoadingListener {
        private int fromType;

        public SimpleImageLoadingListenerImpl(int fromType) {
            this.fromType = fromType;
        }

        @Override
        public void onLoadingStarted(String imageUri, View view) {
            mWaitDialog = new WaitDialog(mContext);
            mWaitDialog.setMessage(R.string.jm_get_share_image_loading_dialog_str);
            mWaitDialog.setCancelable(false);
        }

        @Override
        public void onLoadingCancelled(String imageUri, View view) {
            Util.closeDialog(mWaitDialog);
        }

        @Override
        public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
            Util.closeDialog(mWaitDialog);
            Util.toastDialogMessage(mContext, R.string.jm_share_fail_str);
        }

        @Override
        public void onLoadingComplete(String imageUri, View view, Bitmap bitmap) {
            Util.closeDialog(mWaitDialog);
            Bitmap b = null;
            // If the load completes without a bitmap, the placeholder resource is decoded instead,
            // so sharing still goes ahead.
            if (bitmap == null) {
                b = BitmapFactory.decodeResource(mContext.getResources(), R.drawable.ic_image_before_loading);
            } else {
                // extractThumbnail scales to fill 100 x 100 and crops the centre; for example, an
                // 800 x 600 cover is scaled to about 133 x 100 and then cut to 100 x 100.
                b = ThumbnailUtils.extractThumbnail(bitmap, 100, 100);
            }
            ShareUtil.getIntance().shareToWx(mContext, mWxApi, b, mChapterInfo, fromType);
        }
    }
}
