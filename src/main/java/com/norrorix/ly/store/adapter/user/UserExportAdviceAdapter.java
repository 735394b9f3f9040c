/*
 * Shows export-advice reasons as a single-choice list. mCurrentPosition holds the selected index
 * or -1, and each bind draws the selected or normal circle from it. Each click toggles the
 * selection, reports the reason or null to the SelectCustomFilter, and redraws all rows.
 */
package com.norrorix.ly.store.adapter.user;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.norrorix.ly.store.R;

import java.util.ArrayList;

/**
 * 用户中心-已下载-导出建议Adapter
 */
public class UserExportAdviceAdapter extends RecyclerView.Adapter<UserExportAdviceAdapter.MyViewHolder>{

    private Context mContext;
    private LayoutInflater mInflater;
    private ArrayList<String> mStringList = new ArrayList<>();
    private SelectCustomFilter mCustomFilter;
    /**
     * -1 means no row is selected, because no bound position can match it.
     */
    private int mCurrentPosition = -1;

    public UserExportAdviceAdapter(Context mContext, SelectCustomFilter mCustomFilter, ArrayList<String> mStringList){
        this.mContext = mContext;
        this.mCustomFilter = mCustomFilter;
        // The list is kept rather than copied, so positions refer to the caller's list.
        this.mStringList = mStringList;
        mInflater = LayoutInflater.from(mContext);
    }

    @Override
    public int getItemCount() {
        return mStringList.size();
    }
    public class MyViewHolder extends RecyclerView.ViewHolder{

        public LinearLayout mItem_View;
        public ImageView mSelect_Img;
        public TextView mReason_text;

        public MyViewHolder(View itemView) {
            super(itemView);
            mItem_View = (LinearLayout) itemView.findViewById(R.id.item_view);
            mSelect_Img = (ImageView) itemView.findViewById(R.id.select_img);
            // The reason text is looked up inside the item view rather than the whole row view.
            mReason_text = (TextView) mItem_View.findViewById(R.id.reason_text);
        }
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new MyViewHolder(mInflater.inflate(R.layout.layout_user_export_advice_item,parent,false));
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {
        MyViewHolder vh = holder;
        String reason = mStringList.get(position);
        if(position == mCurrentPosition){
            vh.mSelect_Img.setImageResource(R.drawable.ic_user_export_circle_selected);
        }else{
            vh.mSelect_Img.setImageResource(R.drawable.ic_user_export_circle_normal);
        }
        vh.mReason_text.setText(reason);
        // The listener captures the reason and the position at bind time.
        vh.mItem_View.setOnClickListener(new OnItemClickListenerImpl(reason,position));
    }

    private class OnItemClickListenerImpl implements View.OnClickListener{

        private String reason;
        private int position;

        public OnItemClickListenerImpl(String reason,int position){
            this.reason = reason;
            this.position = position;
        }

        @Override
        public void onClick(View v) {
            // Tapping the selected row clears the selection and reports null. Tapping another row,
            // such as position 2 while 0 is selected, moves the selection and reports that row's
            // reason.
            if(mCurrentPosition == position){
                mCurrentPosition = -1;
                mCustomFilter.selectAdvice(null);
            }else{
                mCurrentPosition = position;
                mCustomFilter.selectAdvice(reason);
            }
            // A full refresh repaints the old and new selected rows together.
            notifyDataSetChanged();
        }
    }
    /**
     * Receives the chosen reason, or null once the choice is cleared.
     */
    public interface SelectCustomFilter{
        void selectAdvice(String reason);
    }
}
