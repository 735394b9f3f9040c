/*
 * Lists chapter types as buttons and keeps exactly one chosen, reporting every choice through
 * ChooseChapterTypeFilter. Each type is a map whose "templatedictid" entry is an int id and whose
 * "name" entry is the shown text. The chosen type is stored by id in mCurrentIndex, so a bind
 * highlights each row whose id matches. The constructor chooses the first type and reports it at
 * once, and each click reports the new id and rebinds every row to move the highlight.
 */
package com.norrorix.ly.store.adapter.diy;

import android.content.Context;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norrorix.ly.store.R;

import java.util.ArrayList;
import java.util.Map;

public class SetChapterNameAndTypeAdapter extends RecyclerView.Adapter<SetChapterNameAndTypeAdapter.MyViewHolder> {
    private Context mContext;
    private LayoutInflater mInflater;
    private ArrayList<Map<String, Object>> mTypes = new ArrayList<Map<String, Object>>();
    /**
     * Holds a templatedictid value, not a list position; the constructor replaces this default
     * with the first type's id.
     */
    private int mCurrentIndex = 1;
    private ChooseChapterTypeFilter mFilter;
    /**
     * 选择章节类型的回调接口
     */
    public interface ChooseChapterTypeFilter {
        void chooseChapterType(int type);
    }

    public SetChapterNameAndTypeAdapter(Context context, ChooseChapterTypeFilter chooseChapterTypeFilter, ArrayList<Map<String, Object>> types) {
        super();
        this.mContext = context;
        this.mFilter = chooseChapterTypeFilter;
        this.mTypes = types;
        this.mInflater = LayoutInflater.from(mContext);
        // 默认选中第一个类型
        mCurrentIndex = (int) types.get(0).get("templatedictid");
        // The filter is called during construction, before the adapter is attached, so it must
        // already be usable.
        mFilter.chooseChapterType(mCurrentIndex);
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new MyViewHolder(mInflater.inflate(R.layout.layout_firstset_worktype_item, parent, false));
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {
        Map<String, Object> map = mTypes.get(position);
        // A missing or non-Integer id makes this cast throw.
        int type = (int) map.get("templatedictid");
        String type_s = (String) map.get("name");
        holder.mName_Text.setText(type_s);
        // Rows with the same id are all highlighted together.
        if (mCurrentIndex == type) {
            holder.mName_Text.setTextColor(Color.WHITE);
            holder.mRelative_View.setBackgroundResource(R.drawable.bg_corners_10px_solid_32c27c_d9e8e4);
        } else {
            holder.mName_Text.setTextColor(mContext.getResources().getColor(R.color.color_tv_normal));
            holder.mRelative_View.setBackgroundResource(R.drawable.bg_corners_10px_solid_f0f0f0);
        }
        holder.mRelative_View.setOnClickListener(new MyOnClickListener(type));
    }
    @Override
    public int getItemCount() {
        return mTypes.size();
    }
    private class MyOnClickListener implements View.OnClickListener {
        private int type;

        public MyOnClickListener(int type) {
            this.type = type;
        }

        @Override
        public void onClick(View v) {
            // Clicking the type already chosen still reports it and rebinds.
            mCurrentIndex = type;
            mFilter.chooseChapterType(mCurrentIndex);
            // Rebinding every row clears the highlight from the type chosen before.
            notifyDataSetChanged();
        }
    }
    public class MyViewHolder extends RecyclerView.ViewHolder {
        private RelativeLayout mRelative_View;
        private TextView mName_Text;

        public MyViewHolder(View itemView) {
            super(itemView);
            mRelative_View = (RelativeLayout) itemView.findViewById(R.id.relative_view);
            mName_Text = (TextView) itemView.findViewById(R.id.name_text);
        }
    }
}
