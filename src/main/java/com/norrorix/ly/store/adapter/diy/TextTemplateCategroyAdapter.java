/*
 * Lists template categories as text tabs. A tap reports the tab's position and its integer
 * templatedictid to AddFragmentListener, then redraws. The highlighted tab is whichever position
 * DiyTemplateActivity's mAdapterId holds, so the highlight follows that shared field rather than
 * any state here. With mIsInitPager set, the constructor reports the first category straight away.
 */
package com.norrorix.ly.store.adapter.diy;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.norrorix.ly.store.R;
import com.norrorix.ly.store.a.diy.DiyTemplateActivity;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class TextTemplateCategroyAdapter extends RecyclerView.Adapter<TextTemplateCategroyAdapter.MyViewHolder> {

    private List<Map<String, Object>> mCategroyList = new ArrayList<>();
    private AddFragmentListener mListener;
    private Context mContext;
    private LayoutInflater mInflater;

    public interface AddFragmentListener {
        void addFragmentToStack(int position, int templateDictId);
    }

    public TextTemplateCategroyAdapter(Context mContext, AddFragmentListener listener, List<Map<String, Object>> mCategroyList, boolean mIsInitPager) {
        this.mContext = mContext;
        this.mListener = listener;
        this.mCategroyList = mCategroyList;
        mInflater = LayoutInflater.from(mContext);
        // This needs a non-empty list whose first "templatedictid" parses as an int. Otherwise
        // get(0) or parseInt throws inside the constructor.
        if (mIsInitPager) {
            mListener.addFragmentToStack(0, Integer.parseInt(mCategroyList.get(0).get("templatedictid").toString()));
        }
    }

    @Override
    public int getItemCount() {
        return mCategroyList.size();
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {
        // The highlight is decided by the activity's mAdapterId, not by a selection kept in this
        // adapter.
        if (DiyTemplateActivity.getIntance().mAdapterId == position) {
            holder.mCategroy_Text.setBackgroundColor(mContext.getResources().getColor(R.color.color_tab_text_bg));
        } else {
            holder.mCategroy_Text.setBackgroundColor(mContext.getResources().getColor(android.R.color.transparent));
        }
        holder.mCategroy_Text.setText(mCategroyList.get(position).get("name").toString());
        holder.mCategroy_Text.setOnClickListener(new MyclickListener(position));
    }

    public class MyclickListener implements View.OnClickListener {
        private int position;

        public MyclickListener(int position) {
            this.position = position;
        }

        @Override
        public void onClick(View v) {
            mListener.addFragmentToStack(position, Integer.parseInt(mCategroyList.get(position).get("templatedictid").toString()));
            // Rebinding re-reads mAdapterId, so the highlight moves only if the listener has
            // updated that field.
            notifyDataSetChanged();
        }
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflating with a null parent means the root's layout attributes from the XML are not
        // applied.
        MyViewHolder holder = new MyViewHolder(mInflater.inflate(R.layout.layout_texttemplate__category_item, null));
        return holder;
    }

    public class MyViewHolder extends RecyclerView.ViewHolder {
        public TextView mCategroy_Text;
        public View mLight_View;

        public MyViewHolder(View itemView) {
            super(itemView);
            mCategroy_Text = (TextView) itemView.findViewById(R.id.categroy_text);
            mLight_View = itemView.findViewById(R.id.light_view);
        }
    }
}
