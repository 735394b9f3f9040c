/*
 * Binds a list of ActionInfo entries to cells laid out three per row, and only sets divider
 * visibility and margins; no item text is bound here. The constructor works out how many items sit
 * in the last row. onBindViewHolder uses that count, plus the position's column, to choose which
 * dividers to show and which margins to add.
 */
package com.norrorix.ly.store.adapter.diy;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.norrorix.ly.store.R;
import com.norrorix.ly.store.bean.ActionInfo;
import com.norrorix.ly.store.utils.Util;

import java.util.ArrayList;

public class ActionCategoryAdapter extends RecyclerView.Adapter<ActionCategoryAdapter.MyViewHolder> {

    private Context mContext;
    private ArrayList<ActionInfo> mActionList = new ArrayList<ActionInfo>();

    private int mMargin;
    /**
     * Number of items in the last row of three; the constructor always overwrites this default.
     */
    private int mRemainderNum = 3;//特殊处理

    public class MyViewHolder extends RecyclerView.ViewHolder {
        public TextView mActionCategoryName_Text;
        public View mHorizontal_View;
        public View mVertical_View;

        public MyViewHolder(View itemView) {
            super(itemView);
            mActionCategoryName_Text = (TextView) itemView.findViewById(R.id.actioncategoryname_text);
            mHorizontal_View = itemView.findViewById(R.id.horizontal_view);
            mVertical_View = itemView.findViewById(R.id.vertical_view);
        }
    }


    public ActionCategoryAdapter(Context context, ArrayList<ActionInfo> actionList) {
        this.mContext = context;
        this.mActionList = actionList;

        // Example: 7 items give 7 % 3 = 1, so the last row holds one item. 6 items give 0, which
        // becomes 3 for a full last row. An empty list also ends up as 3.
        mRemainderNum = mActionList.size() % 3;//特殊处理
        if (mRemainderNum == 0) {
            mRemainderNum = 3;
        }
        mMargin = Util.dip2px(mContext, 5);
    }

    @Override
    public int getItemCount() {
        return mActionList.size();
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new MyViewHolder(LayoutInflater.from(mContext).inflate(R.layout.layout_action_category_item, parent, false));
    }

    @Override
    public void onBindViewHolder(MyViewHolder vh, int position) {
        //行数分割线
        if ((position + 1) % 3 == 0) {
            // Positions 2, 5, 8 and so on close a row of three, so they get no vertical divider.
            vh.mVertical_View.setVisibility(View.GONE);
        } else {
            vh.mVertical_View.setVisibility(View.VISIBLE);
        }

        //列数分割线
        if (position < mActionList.size() - mRemainderNum) {
            // Only items before the last row keep the horizontal divider. With 7 items, positions
            // 0 to 5 show it and position 6 hides it.
            vh.mHorizontal_View.setVisibility(View.VISIBLE);
        } else {
            // The bottom margin goes on the vertical divider's params. The cast needs that view's
            // parent to be a LinearLayout.
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) vh.mVertical_View.getLayoutParams();
            params.bottomMargin = mMargin;
            vh.mHorizontal_View.setVisibility(View.GONE);
        }

        //边距
        if (position <= 1) {
            // Positions 0 and 1 get a top margin on the vertical divider.
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) vh.mVertical_View.getLayoutParams();
            params.topMargin = mMargin;
        }
    }

}
