/*
 * Builds the side-menu rows from a UserInfo list, each showing an icon and a label. Labels are
 * matched against mArrs to decide both visibility and where a tap goes. Entries 1 and 9 open their
 * screens without a login check. Every other label first requires Util.isAlreadyLogin; if that
 * fails, a LoginDialog is constructed and nothing is started. Otherwise the matched activity is
 * started and Util.openActivity follows.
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
import com.norrorix.ly.store.a.diy.DiyDraftActivity;
import com.norrorix.ly.store.a.user.UserChapterActivity;
import com.norrorix.ly.store.a.user.UserDownloadActivity;
import com.norrorix.ly.store.a.user.UserHelpActivity;
import com.norrorix.ly.store.a.user.UserListActivity;
import com.norrorix.ly.store.a.user.UserMessionActivity;
import com.norrorix.ly.store.a.user.UserNotifyActivity;
import com.norrorix.ly.store.a.user.UserPerfectActivity;
import com.norrorix.ly.store.a.user.UserVipActivity;
import com.norrorix.ly.store.bean.UserInfo;
import com.norrorix.ly.store.dialog.user.LoginDialog;
import com.norrorix.ly.store.utils.Util;

import java.util.ArrayList;

/**
 * 侧边栏数据Adapter
 */
public class UserSlidMenuAdapter extends RecyclerView.Adapter<UserSlidMenuAdapter.MyViewHolder> {
    private Context mContext;
    /**
     * onBindViewHolder reads index 7 for rows that do not match index 5, and onClick can read
     * index 9, so an array with fewer than ten entries throws for such rows.
     */
    private String[] mArrs;

    private LayoutInflater mInflater;
    private ArrayList<UserInfo> mUserList = new ArrayList<UserInfo>();

    public UserSlidMenuAdapter(Context context, ArrayList<UserInfo> mUserList, String[] arrs) {
        this.mContext = context;
        this.mUserList = mUserList;
        this.mArrs = arrs;

        mInflater = LayoutInflater.from(mContext);
    }

    @Override
    public int getItemCount() {
        return mUserList.size();
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = mInflater.inflate(R.layout.layout_user_slidmenu_fragment_item, parent, false);
        MyViewHolder viewHolder = new MyViewHolder(view);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {
        UserInfo userInfo = mUserList.get(position);
        holder.mDrawable_Img.setImageResource(userInfo.mDrawable);
        holder.mResId_Text.setText(userInfo.mResId);
        // The listener is attached before the visibility check, so hidden rows also carry one.
        holder.mItem_View.setOnClickListener(new OnItemClickListenerImpl(userInfo));
        // Rows labelled mArrs[5] or mArrs[7] are hidden; every other row is set back to visible.
        if (userInfo.mResId.equals(mArrs[5]) || userInfo.mResId.equals(mArrs[7])) {
            holder.mItem_View.setVisibility(View.GONE);
        } else {
            holder.mItem_View.setVisibility(View.VISIBLE);
        }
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
                Intent intent = new Intent();
                // Entries 1 and 9 are checked before the login test, so these two screens open
                // even for a logged-out user.
                if (userInfo.mResId.equals(mArrs[1])) {
                    intent.setClass(mContext, DiyDraftActivity.class);
                } else if (userInfo.mResId.equals(mArrs[9])) {
                    intent.setClass(mContext, UserHelpActivity.class);
                } else {
                    // When not logged in, constructing LoginDialog is the only action taken; the
                    // early return skips startActivity and openActivity.
                    if (!Util.isAlreadyLogin(mContext)) {
                        new LoginDialog(mContext);
                        return;
                    }
                    if (userInfo.mResId.equals(mArrs[0])) {
                        intent.setClass(mContext, UserChapterActivity.class);
                        // The user id is read only after the login check has passed.
                        intent.putExtra("userId", Util.getLoginUserId(mContext));
                    } else if (userInfo.mResId.equals(mArrs[2])) {
                        // Entries 2 and 3 both open UserListActivity with the current user's id.
                        // They differ only in the title extra and in fromType, which is 1 here and
                        // 2 below.
                        intent.putExtra("curActivityName", mArrs[2]);
                        intent.putExtra("fromType", 1);
                        intent.putExtra("userId", Util.getLoginUserId(mContext));
                        intent.setClass(mContext, UserListActivity.class);
                    } else if (userInfo.mResId.equals(mArrs[3])) {
                        intent.putExtra("curActivityName", mArrs[3]);
                        intent.putExtra("fromType", 2);
                        intent.putExtra("userId", Util.getLoginUserId(mContext));
                        intent.setClass(mContext, UserListActivity.class);
                    } else if (userInfo.mResId.equals(mArrs[5])) {
                        intent.setClass(mContext, UserMessionActivity.class);
                    } else if (userInfo.mResId.equals(mArrs[6])) {
                        intent.setClass(mContext, UserVipActivity.class);
                    } else if (userInfo.mResId.equals(mArrs[7])) {
                        intent.setClass(mContext, UserNotifyActivity.class);
                    } else if (userInfo.mResId.equals(mArrs[8])) {
                        intent.setClass(mContext, UserPerfectActivity.class);
                    } else if (userInfo.mResId.equals(mArrs[4])) {
                        intent.setClass(mContext, UserDownloadActivity.class);
                    }
                }
                // Both the login-free and the logged-in paths reach this call with whatever class
                // the matching branch set.
                mContext.startActivity(intent);
                Util.openActivity(mContext);
            }
        }
    }
}
