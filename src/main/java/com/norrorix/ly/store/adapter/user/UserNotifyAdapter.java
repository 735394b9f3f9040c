/*
 * Adapts the caller's NotifyInfo list to a RecyclerView, inflating layout_user_notify_item for
 * every row. MyViewHolder caches the row's avatar, name, content, time, cover, comment and reply
 * views so binding does not search the layout again.
 */
package com.norrorix.ly.store.adapter.user;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norrorix.ly.store.R;
import com.norrorix.ly.store.bean.NotifyInfo;
import com.norrorix.ly.store.view.imageview.CircleImageView;

import java.util.ArrayList;

public class UserNotifyAdapter extends RecyclerView.Adapter<UserNotifyAdapter.MyViewHolder>{

    private Context mContext;
    private LayoutInflater mInflater;
    private ArrayList<NotifyInfo> mNotifyList = new ArrayList<>();

    public UserNotifyAdapter(Context context,ArrayList<NotifyInfo> notifyList){
        mContext = context;
        // Stores the caller's own list. getItemCount reads its size on every call, so items the
        // caller adds are counted once a notify method is called.
        mNotifyList = notifyList;
        mInflater = LayoutInflater.from(mContext);
    }

    @Override
    public int getItemCount() {
        return mNotifyList.size();
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Passing false lets the inflater apply the parent's layout params while leaving
        // attachment to RecyclerView, which would reject a view already added to the parent.
        View itemView = mInflater.inflate(R.layout.layout_user_notify_item,parent,false);
        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {
        NotifyInfo notifyInfo = mNotifyList.get(position);
        switch (notifyInfo.mNotifyType){
            default:
                break;
        }
    }

    public class MyViewHolder extends RecyclerView.ViewHolder{

        public CircleImageView mUser_Img;
        public TextView mName_Text,mContent_Text,mTime_Text;
        public RelativeLayout mDisplay_View;
        public ImageView mCover_Img;
        public LinearLayout mComment_View;
        public TextView mCommentContent_Text;
        public EditText mReply_Edit;
        public Button mReply_Btn;

        /**
         * Each lookup uses an id from layout_user_notify_item. A cast must match the view type
         * declared there, or a ClassCastException is thrown when the row is created.
         */
        public MyViewHolder(View itemView) {
            super(itemView);
            mUser_Img = (CircleImageView) itemView.findViewById(R.id.user_img);
            mName_Text = (TextView) itemView.findViewById(R.id.name_text);
            mContent_Text = (TextView) itemView.findViewById(R.id.content_text);
            mTime_Text = (TextView) itemView.findViewById(R.id.time_text);
            mDisplay_View = (RelativeLayout) itemView.findViewById(R.id.display_view);
            mCover_Img = (ImageView) itemView.findViewById(R.id.cover_img);
            mComment_View = (LinearLayout) itemView.findViewById(R.id.comment_view);
            mCommentContent_Text = (TextView) itemView.findViewById(R.id.commentcontent_text);
            mReply_Edit = (EditText) itemView.findViewById(R.id.reply_edit);
            mReply_Btn = (Button) itemView.findViewById(R.id.reply_btn);
        }
    }
}
