/*
 * Fills a RecyclerView with chapter cards in one of two layouts, chosen once by fromType. With 0
 * the cards are full width and show the author's name, a VIP badge, the talent level, counts and a
 * follow toggle; with any other value they form a half-width grid whose cover height follows the
 * image's aspect ratio. onBindViewHolder sizes the cover, fills the texts and passes the cover to
 * loadImages, which tags the ImageView with its path so a late asynchronous result can find its
 * view through the RecyclerView. Taps on the avatar, name and cover go to OnClickListenerImpl,
 * which opens the author's page or the chapter detail; the follow button starts a
 * ReverseConcernThread that reports to the filter given to the constructor.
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
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norrorix.ly.store.R;
import com.norrorix.ly.store.a.user.UserChapterActivity;
import com.norrorix.ly.store.a.user.UserChapterDetailActivity;
import com.norrorix.ly.store.bean.ChapterInfo;
import com.norrorix.ly.store.bean.UserInfo;
import com.norrorix.ly.store.dialog.NormalDialog;
import com.norrorix.ly.store.utils.Util;
import com.norrorix.ly.store.utils.cache.ImageLoadUtil;
import com.norrorix.ly.store.utils.cache.NativeImageLoader;
import com.norrorix.ly.store.utils.date.DateUtil;
import com.norrorix.ly.store.utils.thread.user.ReverseConcernThread;
import com.norrorix.ly.store.view.imageview.CircleImageView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import java.util.ArrayList;

public class HomePageAdapter extends RecyclerView.Adapter<HomePageAdapter.MyViewHolder> {

    private Context mContext;
    private RecyclerView mRecycler_View;
    private LayoutInflater mInflater;
    /**
     * The constructor replaces this with the caller's own list reference, so getItemCount and
     * onBindViewHolder read whatever the caller has put in that list.
     */
    private ArrayList<ChapterInfo> mChapterList = new ArrayList<>();

    private int mScreenWidth;
    private int mItemWidth;
    /**
     * Decode size for the cover, overwritten on every bind before loadImages reads it.
     */
    private Point mPoint = new Point(0, 0);
    /**
     * 0 selects the full-width layout; any other value selects the grid layout when views are
     * inflated, looked up and bound.
     */
    private int mFromType;
    private int mUserId;
    private ReverseConcernThread.ReverseConcernCustomFilter mCustomFilter;

    private DisplayImageOptions mCoverOptions;
    private DisplayImageOptions mUserOptions;

    public HomePageAdapter(Context context, ReverseConcernThread.ReverseConcernCustomFilter customFilter, RecyclerView recycler_View, ArrayList<ChapterInfo> chapterList,
                           int fromType, int userid) {
        this.mContext = context;
        this.mCustomFilter = customFilter;
        this.mRecycler_View = recycler_View;
        this.mChapterList = chapterList;
        this.mFromType = fromType;

        this.mScreenWidth = Util.getScreenWidth(context);
        // Type 0 cards span the screen; grid cards take half the screen minus 4dp and 2 pixels,
        // e.g. on a 1080-pixel screen where 4dp is 12 pixels: 540 - 12 - 2 = 526.
        this.mItemWidth = (mFromType == 0) ? mScreenWidth : mScreenWidth / 2 - Util.dip2px(mContext, 4) - 2;
        this.mUserId = userid;

        mInflater = LayoutInflater.from(mContext);

        // Avatars get a placeholder drawable that shows while loading; covers use the overload
        // without one, and loadImages sets their placeholder itself.
        this.mUserOptions = ImageLoadUtil.getIntance().initImgOptinos(R.drawable.ic_user_before_loading,
                true, true, false, ImageScaleType.IN_SAMPLE_INT, 200);
        this.mCoverOptions = ImageLoadUtil.getIntance().initImgOptinos(false, false, true, ImageScaleType.IN_SAMPLE_INT, 0);
    }

    @Override
    public int getItemCount() {
        return mChapterList.size();
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The layout depends only on mFromType, not on viewType, so every item in one adapter
        // shares the same layout.
        return (mFromType == 0) ? new MyViewHolder(mInflater.inflate(R.layout.layout_home_page_talent_show_item, parent, false)) :
                new MyViewHolder(mInflater.inflate(R.layout.layout_home_page_hot_item, parent, false));
    }

    @Override
    public void onBindViewHolder(final MyViewHolder vh, int position) {
        ChapterInfo chapterInfo = mChapterList.get(position);
        if (mFromType == 0) {
            UserInfo userInfo = chapterInfo.mUserInfo;
            // The item width is passed as both bounds, and the returned point replaces mPoint as
            // the decode size for this cover.
            mPoint = Util.calculateImageSize(vh.mCover_Img.getLayoutParams(), chapterInfo, mItemWidth, mItemWidth);
            vh.mTitle_Text.setText("《" + chapterInfo.mTitle + "》");
            vh.mName_Text.setText(Util.getDefaultName(mContext, chapterInfo.mUserInfo.mName));

            // The VIP badge shows only when total time is positive and isDeadTime returns
            // non-empty text; an empty result hides it even when time remains.
            String deadTime = DateUtil.isDeadTime(mContext, chapterInfo.mUserInfo.mDeadLine);
            vh.mVip_Img.setVisibility((chapterInfo.mUserInfo.mTotalTime > 0 && deadTime.length() != 0) ? View.VISIBLE : View.GONE);
            vh.mTalentLevel_Text.setText(String.valueOf(chapterInfo.mUserInfo.mTalentLevel));
            vh.mWatchCount_Text.setText(Util.editCount(chapterInfo.mWatchsCount));
            vh.mSupportCount_Text.setText(Util.editCount(chapterInfo.mSupportsCount));

            // When the logged-in user wrote this chapter, the follow button is hidden, so no one
            // is offered a follow of themselves.
            if (Util.getLoginUserId(mContext) == userInfo.mUserId) {
                vh.mConcern_View.setVisibility(View.GONE);
            } else {
                vh.mConcern_View.setVisibility(View.VISIBLE);
                vh.mConcern_View.setOnClickListener(new OnClickListenerImpl(chapterInfo, position));
                // Concern status 1 means already followed and shows the cancel icon, the "already"
                // text and the split-line colour; any other value shows the add state.
                vh.mConcern_Img.setImageResource(userInfo.mConcernStatus == 1 ? R.drawable.ic_user_cancel_concern :
                        R.drawable.ic_user_add_concern);
                vh.mConcern_Text.setText(userInfo.mConcernStatus == 1 ? R.string.jm_already_concern_str :
                        R.string.jm_add_concern_str);
                vh.mConcern_Text.setTextColor(userInfo.mConcernStatus == 1 ? mContext.getResources().getColor(R.color.color_home_page_splitline) :
                        mContext.getResources().getColor(R.color.color_title_headbg));
            }
        } else {
            RelativeLayout.LayoutParams params1 = (RelativeLayout.LayoutParams) vh.mCover_Img.getLayoutParams();
            params1.width = mItemWidth;

            // The height keeps the cover's aspect ratio with integer division, e.g. 526 * 600 /
            // 800 = 394; a stored width of zero throws ArithmeticException, and the catch then
            // makes the cover square.
            try {
                params1.height = mItemWidth * chapterInfo.mCoverImageHeight / chapterInfo.mCoverImageWidth;
            } catch (Exception e) {
                params1.height = mItemWidth;
            }

            // The decode size matches the size just laid out, so the bitmap is not decoded larger
            // than the view.
            mPoint.set(params1.width, params1.height);

            RelativeLayout.LayoutParams params2 = (RelativeLayout.LayoutParams) vh.mUserImg_View.getLayoutParams();
            // The avatar block's top margin is the cover height minus 20dp, so its position
            // follows each cover's varying height.
            params2.topMargin = params1.height - Util.dip2px(mContext, 20);

            // In the grid layout the name text shows the chapter title, passed through
            // getDefaultName.
            vh.mName_Text.setText(Util.getDefaultName(mContext, chapterInfo.mTitle));
        }
        // The author's avatar loads through Universal Image Loader in both layouts.
        ImageLoader.getInstance().displayImage(chapterInfo.mUserInfo.mAvatarImage, vh.mUser_Img, mUserOptions);

        // The support count is set for both layouts, because the grid branch does not set it
        // itself.
        vh.mSupportCount_Text.setText(Util.editCount(chapterInfo.mSupportsCount));

        loadImages(vh, chapterInfo.mCoverImage, mPoint);

        // Each bind creates new listeners that carry this item's chapter and position, so a
        // recycled holder does not act on the chapter it showed before.
        vh.mUser_Img.setOnClickListener(new OnClickListenerImpl(chapterInfo, position));
        vh.mName_Text.setOnClickListener(new OnClickListenerImpl(chapterInfo, position));
        vh.mCover_Img.setOnClickListener(new OnClickListenerImpl(chapterInfo, position));
    }

    /**
     * Shows the cover from whatever loadOnLineImage returns at once, or from its callback when the
     * image arrives later.
     */
    private void loadImages(final MyViewHolder vh, String imagePath,
                            Point point) {
       // The tag lets the callback find the view with findViewWithTag; if the holder has been
       // rebound to another path by then, it no longer matches and the late bitmap is not applied
       // to it.
       vh.mCover_Img.setTag(imagePath);

        Bitmap bitmap = NativeImageLoader.getInstance().loadOnLineImage(imagePath, point, mCoverOptions,
                new NativeImageLoader.NativeImageCallBack() {

                    @Override
                    public void onImageLoader(Bitmap bitmap, String path) {
                        ImageView mImageView = (ImageView) mRecycler_View.findViewWithTag(path);
                        if (bitmap != null && mImageView != null) {
                            mImageView.setImageBitmap(bitmap);
                        }
                    }
                });

        if (bitmap != null) {
            // When no bitmap is ready yet, the white placeholder stands in until the callback
            // supplies one.
            vh.mCover_Img.setImageBitmap(bitmap);
        } else
            vh.mCover_Img.setImageDrawable(mContext.getResources().getDrawable(R.drawable.white_cover_bg));

    }

    /**
     * Only the views that exist in the layout for mFromType are looked up; the other layout's
     * fields stay null, and onBindViewHolder uses them only in the matching branch.
     */
    public class MyViewHolder extends RecyclerView.ViewHolder {

        public CircleImageView mUser_Img;
        public TextView mName_Text;

        public ImageView mVip_Img;
        public TextView mTitle_Text;
        public LinearLayout mConcern_View;
        public ImageView mConcern_Img;
        public TextView mConcern_Text;
        public RelativeLayout mDisplay_View;
        public TextView mTalentLevel_Text;

        public LinearLayout mSupport_View;
        public TextView mSupportCount_Text;
        public LinearLayout mWatch_View;
        public TextView mWatchCount_Text;
        public ImageView mCover_Img;

        public ImageView mTalentLevel_Img;
        public RelativeLayout mUserImg_View;

        public MyViewHolder(View itemView) {
            super(itemView);
            mUser_Img = (CircleImageView) itemView.findViewById(R.id.user_img);
            mName_Text = (TextView) itemView.findViewById(R.id.name_text);

            if (mFromType == 0) {
                mTitle_Text = (TextView) itemView.findViewById(R.id.title_text);
                mVip_Img = (ImageView) itemView.findViewById(R.id.vip_img);
                mTalentLevel_Img = (ImageView) itemView.findViewById(R.id.talentlevel_img);
                mTalentLevel_Text = (TextView) itemView.findViewById(R.id.talentlevel_text);
                mConcern_View = (LinearLayout) itemView.findViewById(R.id.concern_view);
                mConcern_Img = (ImageView) itemView.findViewById(R.id.concern_img);
                mConcern_Text = (TextView) itemView.findViewById(R.id.concern_text);
                mDisplay_View = (RelativeLayout) itemView.findViewById(R.id.display_view);
                mSupport_View = (LinearLayout) itemView.findViewById(R.id.support_view);
            } else {
                mUserImg_View = (RelativeLayout) itemView.findViewById(R.id.userimg_view);
            }
            mSupportCount_Text = (TextView) itemView.findViewById(R.id.supportcount_text);
            mWatch_View = (LinearLayout) itemView.findViewById(R.id.watch_view);
            mWatchCount_Text = (TextView) itemView.findViewById(R.id.watchcount_text);
            mCover_Img = (ImageView) itemView.findViewById(R.id.cover_img);
        }
    }

    /**
     * One listener class serves the avatar, name, cover and follow views and chooses its action by
     * the clicked view's id.
     */
    public class OnClickListenerImpl implements View.OnClickListener {

        private ChapterInfo chapterInfo;
        private int position;

        public OnClickListenerImpl(ChapterInfo chapterInfo, int position) {
            this.chapterInfo = chapterInfo;
            this.position = position;
        }

        @Override
        public void onClick(View v) {
            // isFastDoubleClick drops quick repeat taps, so one tap does not open two screens or
            // start two follow requests.
            if (!Util.isFastDoubleClick()) {
                switch (v.getId()) {
                    case R.id.name_text:
                    case R.id.user_img:
                        // The name and the avatar both open the author's chapter list, with the
                        // author's id passed as "userId".
                        Intent intent = new Intent(mContext, UserChapterActivity.class);
                        intent.putExtra("userId", chapterInfo.mUserInfo.mUserId);
                        mContext.startActivity(intent);
                        break;
                    case R.id.cover_img:
                        Intent UserChapterDetailIntent = new Intent(mContext, UserChapterDetailActivity.class);
                        UserChapterDetailIntent.putExtra("curActivityName", chapterInfo.mTitle);
                        UserChapterDetailIntent.putExtra("chapterId", chapterInfo.mChapterId);
                        mContext.startActivity(UserChapterDetailIntent);
                        Util.openActivity(mContext);
                        break;
                    case R.id.concern_view:
                        UserInfo userInfo = chapterInfo.mUserInfo;
                        // Status 0 follows at once; any other status asks for confirmation in
                        // showTipDialog before the same thread unfollows.
                        if (userInfo.mConcernStatus == 0)
                            new ReverseConcernThread(mContext, mCustomFilter, userInfo, position).start();
                        else
                            showTipDialog(userInfo, position);
                        break;
                }
            }
        }

        /**
         * The positive button closes the dialog and then starts the thread with this user and
         * position; the negative button only closes it.
         */
        private void showTipDialog(final UserInfo userInfo, final int position) {
            final NormalDialog normalDialog = new NormalDialog(mContext);
            normalDialog.setPositiveButton(R.string.jm_sure_str, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    normalDialog.closeDialog();
                    new ReverseConcernThread(mContext, mCustomFilter, userInfo, position).start();
                }
            });
            normalDialog.setNegativeButton(R.string.jm_cancel_str, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    normalDialog.closeDialog();
                }
            });
        }

    }

}
