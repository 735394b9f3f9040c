/*
 * Shows chapter types as icon-and-name rows built from maps holding an Integer "type" and a String
 * "name". Tapping a row starts UserSearchChapterItemActivity with that type as the "type" extra.
 */
package com.norrorix.ly.store.adapter.diy;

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
import com.norrorix.ly.store.a.user.UserSearchChapterItemActivity;

import java.util.ArrayList;
import java.util.Map;

public class UserSearchChapterTypeAdapter extends RecyclerView.Adapter<UserSearchChapterTypeAdapter.MyViewHolder> {

    private ArrayList<Map<String, Object>> mTypeList = new ArrayList<>();
    private Context mContext;
    private LayoutInflater mInflater;
    /**
     * Type codes 1 to 5, matched in setTypeImage to pick each row's icon.
     */
    private final int TRAVEL_TYPE = 1, LIVE_TYPE = 2, SHOP_TYPE = 3, SCENE_TYPE = 4, OTHER_TYPE = 5;

    public UserSearchChapterTypeAdapter(Context mContext, ArrayList<Map<String, Object>> mTypeList) {
        this.mContext = mContext;
        this.mTypeList = mTypeList;
        mInflater = LayoutInflater.from(mContext);
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parentView, int viewType) {
        MyViewHolder holder = new MyViewHolder(mInflater.inflate(R.layout.layout_user_search_chaptertype_item, parentView, false));
        return holder;
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {
        // A missing "type" unboxes null and throws NullPointerException. A value that is not an
        // Integer throws ClassCastException.
        final int type = (Integer) mTypeList.get(position).get("type");
        setTypeImage(holder.mType_Img, type);
        final String typeName = (String) mTypeList.get(position).get("name");
        holder.mType_Text.setText(typeName);
        // The type is captured per bind, so each row's click sends the code it was bound with.
        holder.mType_View.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent itemintent = new Intent(mContext, UserSearchChapterItemActivity.class);
                itemintent.putExtra("type", type);
                mContext.startActivity(itemintent);
            }
        });
    }

    /**
     * A code outside 1 to 5 matches no case and leaves the ImageView's background as it was.
     */
    private void setTypeImage(ImageView type_img, int Type) {
        switch (Type) {
            case TRAVEL_TYPE:
                type_img.setBackgroundResource(R.drawable.ic_select_travel);
                break;
            case LIVE_TYPE:
                type_img.setBackgroundResource(R.drawable.ic_select_live);
                break;
            case SHOP_TYPE:
                type_img.setBackgroundResource(R.drawable.ic_select_shop);
                break;
            case SCENE_TYPE:
                type_img.setBackgroundResource(R.drawable.ic_select_scenic);
                break;
            case OTHER_TYPE:
                type_img.setBackgroundResource(R.drawable.ic_select_other);
                break;
        }

    }

    @Override
    public int getItemCount() {
        return mTypeList.size();
    }

    public class MyViewHolder extends RecyclerView.ViewHolder {
        public LinearLayout mType_View;
        public ImageView mType_Img;
        public TextView mType_Text;

        public MyViewHolder(View itemView) {
            super(itemView);
            mType_View = (LinearLayout) itemView.findViewById(R.id.type_view);
            mType_Img = (ImageView) itemView.findViewById(R.id.type_img);
            mType_Text = (TextView) itemView.findViewById(R.id.type_text);
        }
    }
}
