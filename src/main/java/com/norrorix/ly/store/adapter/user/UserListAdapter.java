/*
 * Fills a RecyclerView with user rows built from the caller's UserInfo list, each showing an
 * avatar, a display name and a concern button. The button's icon, text and colour come from the
 * constructor's fromType together with each user's mConcernStatus, and the button is hidden on the
 * logged-in user's own row. Tapping the row, avatar or name opens UserChapterActivity with that
 * user's id. Tapping the button starts a ReverseConcernThread with the shared
 * ReverseConcernCustomFilter: at once when the status is 0, and otherwise only after the
 * NormalDialog's positive button is pressed.
 */
package com.norrorix.ly.store.adapter.user;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.norrorix.ly.store.R;
import com.norrorix.ly.store.a.user.UserChapterActivity;
import com.norrorix.ly.store.bean.UserInfo;
import com.norrorix.ly.store.dialog.NormalDialog;
import com.norrorix.ly.store.utils.Util;
import com.norrorix.ly.store.utils.cache.ImageLoadUtil;
import com.norrorix.ly.store.utils.thread.user.ReverseConcernThread;
import com.norrorix.ly.store.view.imageview.CircleImageView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import java.util.ArrayList;

public class UserListAdapter extends RecyclerView.Adapter<UserListAdapter.MyViewHolder> {

    private Context mContext;
    private LayoutInflater mInflater;
    private ReverseConcernThread.ReverseConcernCustomFilter mCustomFilter;
    private ArrayList<UserInfo> mUserList = new ArrayList<>();

    /**
     * mUserId is replaced in the constructor by Util.getLoginUserId and compared with each row's
     * mUserId. mFromType picks the label set: 1 uses the already-concern text and 2 or 3 the
     * each-concern text. Any other value sets only the button's visibility, so its icon and text
     * stay as the layout or an earlier bind left them.
     */
    private int mUserId = -1,mFromType;
    /**
     * Built once in the constructor and reused for every avatar load.
     */
    private DisplayImageOptions mOptions;

    public UserListAdapter(Context context, ReverseConcernThread.ReverseConcernCustomFilter reverseConcernCustomFilter,
                           ArrayList<UserInfo> userList,int fromType){
        mContext = context;
        mCustomFilter = reverseConcernCustomFilter;
        // Holds the caller's list object itself, so after changing it the caller must call a
        // notify method before the rows update.
        mUserList = userList;
        mFromType = fromType;
        mInflater = LayoutInflater.from(mContext);
        mOptions = ImageLoadUtil.getIntance().initImgOptinos(R.drawable.ic_user_before_loading,true,true,
                false,ImageScaleType.IN_SAMPLE_INT,200);
        mUserId = Util.getLoginUserId(mContext);
    }

    @Override
    public int getItemCount() {
        return mUserList.size();
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Passing false applies the parent's layout params without attaching the view, because
        // RecyclerView attaches rows itself.
        View itemView = mInflater.inflate(R.layout.layout_user_list_item,parent,false);
        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, final int position) {
        final UserInfo userInfo = mUserList.get(position);
        holder.mName_Text.setText(Util.getDefaultName(mContext,userInfo.mName));
        // When the URL fails Util.isAvailableImgUrl, any load still pending on this recycled
        // ImageView is cancelled first. Otherwise that load could finish later and replace the
        // placeholder with the previous row's avatar.
        if(Util.isAvailableImgUrl(userInfo.mAvatarImage)){
            ImageLoader.getInstance().displayImage(userInfo.mAvatarImage,holder.mUser_Img,mOptions);
        }else{
            ImageLoader.getInstance().cancelDisplayTask(holder.mUser_Img);
            holder.mUser_Img.setImageResource(R.drawable.ic_user_before_loading);
        }
        // Both visibility states are set explicitly because holders are reused; without this, a
        // row hidden for the logged-in user would stay hidden for the next user bound into it.
        if(userInfo.mUserId == mUserId){
            holder.mOperate_View.setVisibility(View.GONE);
        }else{
            holder.mOperate_View.setVisibility(View.VISIBLE);
            if(mFromType == 1){
                // A status of 1 gives the cancel icon, the splitline colour and the
                // already-concern text; any other value gives the add icon, the headbg colour and
                // the add text. Example: fromType 1 with status 0 shows jm_add_concern_str.
                holder.mOperate_Img.setImageResource(userInfo.mConcernStatus == 1? R.drawable.ic_user_cancel_concern
                        :R.drawable.ic_user_add_concern);
                holder.mOperate_Text.setText(userInfo.mConcernStatus == 1? R.string.jm_already_concern_str
                        :R.string.jm_add_concern_str);
                holder.mOperate_Text.setTextColor(userInfo.mConcernStatus == 1? mContext.getResources().getColor(R.color.color_home_page_splitline)
                        :mContext.getResources().getColor(R.color.color_title_headbg));
            }else if(mFromType == 2 || mFromType == 3){
                holder.mOperate_Img.setImageResource(userInfo.mConcernStatus == 1? R.drawable.ic_user_cancel_each_concern
                        :R.drawable.ic_user_add_concern);
                holder.mOperate_Text.setText(userInfo.mConcernStatus == 1? R.string.jm_each_concern_str
                        :R.string.jm_add_concern_str);
                holder.mOperate_Text.setTextColor(userInfo.mConcernStatus == 1? mContext.getResources().getColor(R.color.color_home_page_splitline)
                        :mContext.getResources().getColor(R.color.color_title_headbg));
            }else if(mFromType == 3){
                if(userInfo.mConcernStatus == 0){
                    holder.mOperate_Img.setImageResource(R.drawable.ic_user_add_concern);
                }else{
                    holder.mOperate_Img.setImageResource(userInfo.mFansStatus == 1? R.drawable.ic_user_cancel_each_concern
                            :R.drawable.ic_user_cancel_concern);
                }
            }
        }

        // Each bind creates a new listener that captures this row's UserInfo and position, so a
        // click reports the position as of the last bind.
        holder.mItem_View.setOnClickListener(new OnClickListenerImpl(userInfo,position));
        holder.mUser_Img.setOnClickListener(new OnClickListenerImpl(userInfo,position));
        holder.mName_Text.setOnClickListener(new OnClickListenerImpl(userInfo,position));
        holder.mOperate_View.setOnClickListener(new OnClickListenerImpl(userInfo,position));
    }

    private class OnClickListenerImpl implements View.OnClickListener {

        private UserInfo userInfo;
        private int position;

        public OnClickListenerImpl(UserInfo userInfo,int position) {
            this.userInfo = userInfo;
            this.position = position;
        }

        @Override
        public void onClick(View v) {
            // All four views use the same listener class, so the view id decides the action. A
            // click for which Util.isFastDoubleClick returns true is dropped.
            if(!Util.isFastDoubleClick()){
                switch (v.getId()) {
                    case R.id.item_view:
                    case R.id.user_img:
                    case R.id.name_text: //用户详情
                        Intent intent = new Intent(mContext, UserChapterActivity.class);
                        intent.putExtra("userId", userInfo.mUserId);
                        mContext.startActivity(intent);
                        break;
                    case R.id.operate_view:
                        // The status is read from the UserInfo captured at bind time; any value
                        // other than 0 goes through showTipDialog first.
                        if(userInfo.mConcernStatus == 0){   //关注
                            new ReverseConcernThread(mContext,mCustomFilter,userInfo,position).start();
                        }else{
                            showTipDialog(userInfo,position);
                        }
                        break;
                }
            }
        }
    }

    /**
     * Looks up the six child views once per inflated row; each cast must match the view type in
     * layout_user_list_item.
     */
    public class MyViewHolder extends RecyclerView.ViewHolder{

        public LinearLayout mItem_View,mOperate_View;
        public ImageView mOperate_Img;
        public CircleImageView mUser_Img;
        public TextView mName_Text,mOperate_Text;

        public MyViewHolder(View itemView) {
            super(itemView);
            mItem_View = (LinearLayout) itemView.findViewById(R.id.item_view);
            mUser_Img = (CircleImageView) itemView.findViewById(R.id.user_img);
            mName_Text = (TextView) itemView.findViewById(R.id.name_text);
            mOperate_View = (LinearLayout) itemView.findViewById(R.id.operate_view);
            mOperate_Img = (ImageView) itemView.findViewById(R.id.operate_img);
            mOperate_Text = (TextView) itemView.findViewById(R.id.operate_text);
        }
    }

    /**展示询问取消关注提示框*/
    private void showTipDialog(final UserInfo userInfo, final int position) {
        // The dialog is held only locally. Each button's listener closes it, and only the positive
        // one starts the thread, using the userInfo and position captured by the click.
        final NormalDialog normalDialog = new NormalDialog(mContext);
        normalDialog.setPositiveButton(R.string.jm_sure_str, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                normalDialog.closeDialog();
                new ReverseConcernThread(mContext,mCustomFilter,userInfo,position).start();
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
