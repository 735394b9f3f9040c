/*
 * Shows one row per MessionInfo, each with its description and a current/maximum count. The
 * description is sized to the width passed to the constructor, and the count and operate views to
 * that width minus 8dp. These widths are applied once when each holder is created, while the
 * button gets a new listener on every bind.
 */
package com.norrorix.ly.store.adapter.user;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.norrorix.ly.store.R;
import com.norrorix.ly.store.bean.MessionInfo;
import com.norrorix.ly.store.utils.Util;

import java.util.ArrayList;

public class UserMessionAdapter extends RecyclerView.Adapter<UserMessionAdapter.MyViewHolder>{

    private Context mContext;
    private LayoutInflater mInflater;
    private ArrayList<MessionInfo> mMessionList = new ArrayList<>();
    private int mItemWidth,mItemWidth2;

    public UserMessionAdapter(Context context,ArrayList<MessionInfo> messionList,int width){
        mContext = context;
        mMessionList = messionList;
        mItemWidth = width;
        // Both widths are pixels fixed at construction; mItemWidth2 is the passed width minus
        // Util.dip2px of 8dp.
        mItemWidth2 = mItemWidth - Util.dip2px(mContext,8.0F);
        mInflater = LayoutInflater.from(mContext);
    }

    @Override
    public int getItemCount() {
        return mMessionList.size();
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflated without attaching to parent, leaving attachment to RecyclerView.
        View itemView = mInflater.inflate(R.layout.layout_user_mession_item,parent,false);
        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {
        final MessionInfo messionInfo = mMessionList.get(position);
        holder.mDescription_Text.setText(messionInfo.mDescription);
        // A maximum of 0 is shown as 不限 instead of a number: current 3 with max 0 gives 3/不限, and
        // with max 5 gives 3/5.
        String maxCount = messionInfo.mMaxCount == 0? "不限" : messionInfo.mMaxCount +"";
        holder.mCount_Text.setText(messionInfo.mCurrentCount +"/"+ maxCount);
        holder.mOperate_Btn.setOnClickListener(new OnClickListenerImpl(messionInfo));
    }

    private class OnClickListenerImpl implements View.OnClickListener {

        private MessionInfo messionInfo;

        public OnClickListenerImpl(MessionInfo messionInfo) {
            this.messionInfo = messionInfo;
        }

        @Override
        public void onClick(View v) {
            if(Util.isFastDoubleClick()){
                return;
            }
        }
    }

    public class MyViewHolder extends RecyclerView.ViewHolder{

        public TextView mDescription_Text,mCount_Text;
        public Button mOperate_Btn;
        public LinearLayout mOperate_View;

        public MyViewHolder(View itemView) {
            super(itemView);
            mDescription_Text = (TextView) itemView.findViewById(R.id.description_text);
            // Forces the description onto a single line inside the fixed width set below.
            mDescription_Text.setSingleLine();
            mCount_Text = (TextView) itemView.findViewById(R.id.count_text);
            mOperate_View = (LinearLayout) itemView.findViewById(R.id.operate_view);
            mOperate_Btn = (Button) itemView.findViewById(R.id.operate_btn);
            // As an inner class, the holder reads the adapter's widths directly. The sizes are set
            // here once per inflated view, not on every bind.
            mDescription_Text.getLayoutParams().width = mItemWidth;
            mCount_Text.getLayoutParams().width = mItemWidth2;
            mOperate_View.getLayoutParams().width = mItemWidth2;
        }
    }

}
