/*
 * RecyclerView adapter for a list of type names, each read from the "name" entry of a HashMap. The
 * first row hides its divider line and every other row shows it. A tap on a row's item_view calls
 * addFragmentToStack on the AddFragmentListener with the row position and 0, leaving the caller to
 * decide what to show.
 */
package com.norrorix.ly.store.adapter.diy;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.norrorix.ly.store.R;
import com.norrorix.ly.store.adapter.diy.TextTemplateCategroyAdapter.AddFragmentListener;

import java.util.ArrayList;
import java.util.HashMap;

public class WidgetTypesAdapter extends RecyclerView.Adapter<WidgetTypesAdapter.MyViewHolder> {

    /**
     * Each map must hold a String under "name"; a value of any other type fails the cast in
     * onBindViewHolder.
     */
    private ArrayList<HashMap<String, Object>> mTypeList = new ArrayList<HashMap<String, Object>>();

    /**
     * Receives each tapped row position through addFragmentToStack.
     */
    private AddFragmentListener mFilter;

    private LayoutInflater mInflater;

    public WidgetTypesAdapter(Context context, AddFragmentListener backToHome,
            ArrayList<HashMap<String, Object>> typeList) {
        mInflater = LayoutInflater.from(context);
        mTypeList = typeList;
        mFilter = backToHome;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new MyViewHolder(mInflater.inflate(R.layout.layout_widget_types_item, parent, false));
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {
        if (position == 0) {
            // INVISIBLE rather than GONE, so the first row keeps the divider's space and the same
            // height as the other rows.
            holder.divideLine.setVisibility(View.INVISIBLE);
        } else {
            holder.divideLine.setVisibility(View.VISIBLE);
        }

        holder.text.setText((String) mTypeList.get(position).get("name"));

        // The position is fixed at bind time; if rows are inserted or removed without a rebind, a
        // tap reports the old position.
        holder.itemLayout.setOnClickListener(new OnClickListenerImpl(position));
    }

    @Override
    public int getItemCount() {
        return mTypeList.size();
    }

    public class MyViewHolder extends RecyclerView.ViewHolder {
        public TextView text;

        public View divideLine;

        public LinearLayout itemLayout;

        public MyViewHolder(View convertView) {
            super(convertView);
            itemLayout = (LinearLayout) convertView.findViewById(R.id.item_view);
            text = (TextView) convertView.findViewById(R.id.type_name_text);
            divideLine = (View) convertView.findViewById(R.id.divide_line);
        }
    }

    private class OnClickListenerImpl implements OnClickListener {
        private int position;

        public OnClickListenerImpl(int position) {
            this.position = position;
        }

        @Override
        public void onClick(View v) {
            // The listener is set only on item_view, so this case is the one that matches; any
            // other id is ignored.
            switch (v.getId()) {
                case R.id.item_view:
                    // This adapter always passes 0 as the second argument.
                    mFilter.addFragmentToStack(position, 0);
                    break;

                default:
                    break;
            }
        }

    }
}
