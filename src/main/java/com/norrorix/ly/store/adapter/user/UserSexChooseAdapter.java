/*
 * Fills a dialog's RecyclerView with UserInfo choices and marks as chosen the row whose mResId
 * equals the current text of mSex_Text. A tap writes that row's mResId into mSex_Text and
 * dismisses mAlertDialog. The dialog and the TextView passed to the constructor are therefore
 * shared state: binding reads the TextView, and the click listener writes to it and closes the
 * dialog.
 */
package com.norrorix.ly.store.adapter.user;

import android.app.AlertDialog;
import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.norrorix.ly.store.R;
import com.norrorix.ly.store.bean.UserInfo;
import com.norrorix.ly.store.utils.Util;

import java.util.ArrayList;

/**
 * 性别选择内容Adapter
 */

public class UserSexChooseAdapter extends RecyclerView.Adapter<UserSexChooseAdapter.MyViewHolder> {
    private Context mContext;
    private AlertDialog mAlertDialog;
    /**
     * This view is both the source of the current choice in onBindViewHolder and the target
     * written on click.
     */
    private TextView mSex_Text;

    private LayoutInflater mInflater;
    private ArrayList<UserInfo> mUserList = new ArrayList<UserInfo>();

    public UserSexChooseAdapter(Context context, AlertDialog alertDialog, TextView sex_Text, ArrayList<UserInfo> mUserList) {
        this.mContext = context;
        this.mAlertDialog = alertDialog;
        this.mSex_Text = sex_Text;
        this.mUserList = mUserList;

        mInflater = LayoutInflater.from(mContext);
    }

    @Override
    public int getItemCount() {
        return mUserList.size();
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = mInflater.inflate(R.layout.layout_sex_dialog_item, parent, false);
        MyViewHolder viewHolder = new MyViewHolder(view);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {
        UserInfo userInfo = mUserList.get(position);
        // Only the last row hides its divider; the other branch resets it to visible because
        // holders are reused. For example, with three items only position 2 has no divider.
        if (position == mUserList.size() - 1) {
            holder.mSplitLine_View.setVisibility(View.GONE);
        } else {
            holder.mSplitLine_View.setVisibility(View.VISIBLE);
        }
        // The comparison uses String.equals on the displayed text, so a row is marked only on an
        // exact match, including case and spaces.
        if (mSex_Text.getText().toString().equals(userInfo.mResId)) {
            holder.mChoose_Img.setVisibility(View.VISIBLE);
        } else {
            holder.mChoose_Img.setVisibility(View.GONE);
        }
        holder.mResId_Text.setText(userInfo.mResId);
        // mColor is resolved as a color resource through ContextCompat, and mBackGround is applied
        // as a drawable resource id.
        holder.mResId_Text.setTextColor(ContextCompat.getColor(mContext, userInfo.mColor));
        holder.mItem_View.setBackgroundResource(userInfo.mBackGround);
        holder.mItem_View.setOnClickListener(new OnItemClickListenerImpl(userInfo));
    }

    public class MyViewHolder extends RecyclerView.ViewHolder {
        public LinearLayout mItem_View;
        public TextView mResId_Text;
        public ImageView mChoose_Img;
        public View mSplitLine_View;

        public MyViewHolder(View view) {
            super(view);

            mItem_View = (LinearLayout) view.findViewById(R.id.item_view);
            mResId_Text = (TextView) view.findViewById(R.id.resid_text);
            mChoose_Img = (ImageView) view.findViewById(R.id.choose_img);
            mSplitLine_View = view.findViewById(R.id.splitline_view);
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
                // The text is set before the dialog is dismissed, so the chosen value is in place
                // once the dialog closes; a repeated fast tap is ignored entirely.
                mSex_Text.setText(userInfo.mResId);
                mAlertDialog.dismiss();
            }
        }
    }
}
