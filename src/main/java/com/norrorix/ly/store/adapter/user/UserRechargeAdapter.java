/*
 * Lists ProductInfo entries so the caller can pick one, using one of two layouts chosen by
 * fromType. With 0, each row is the export recharge item with a selection circle and coin count;
 * any other value uses the vip recharge item with name, tip, split line and a computed width. The
 * selection is kept in mCurrentPosition, which starts at 0, so the first product appears selected
 * before any tap. A tap stores the position, passes the product to
 * SelectCustomFilter.selectProduct and rebinds every row so the highlight moves.
 */
package com.norrorix.ly.store.adapter.user;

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
import com.norrorix.ly.store.bean.ProductInfo;

import java.util.ArrayList;

public class UserRechargeAdapter extends RecyclerView.Adapter<UserRechargeAdapter.MyViewHolder>  {

    private Context mContext;
    private LayoutInflater mInflater;
    private SelectCustomFilter mCustomFilter;
    private ArrayList<ProductInfo> mProductList = new ArrayList<>();

    /**
     * mSize and mItemWidth are fixed in the constructor from the list as it was then, so later
     * changes to the list do not change the item count.
     */
    private int mFromType,mCurrentPosition,mSize,mItemWidth;


    public UserRechargeAdapter(Context context, SelectCustomFilter customFilter,
                               ArrayList<ProductInfo> productList,int fromType){
        mContext = context;
        mCustomFilter = customFilter;
        mProductList = productList;
        mFromType = fromType;
        mInflater = LayoutInflater.from(mContext);
        mSize = mProductList.size();
        // Subtracts mSize plus one pixels from the screen width and divides the rest evenly with
        // integer division: 1080 pixels and 3 products give (1080 - 3 - 1) / 3 = 358.
        mItemWidth = (mContext.getResources().getDisplayMetrics().widthPixels - mSize - 1) / mSize;
    }

    @Override
    public int getItemCount() {
        return mSize;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The viewType argument is not consulted; every row uses the layout picked by mFromType.
        return mFromType == 0? new MyViewHolder(mInflater.inflate(R.layout.layout_user_export_recharge_item,parent,false))
            :new MyViewHolder(mInflater.inflate(R.layout.layout_user_vip_recharge_item,parent,false));
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {
        final ProductInfo productInfo = mProductList.get(position);
        if(mFromType == 0){
            // Both images are set because holders are recycled; only the row at mCurrentPosition
            // shows the selected circle.
            if(position == mCurrentPosition){
                holder.mSelect_Img.setImageResource(R.drawable.ic_user_export_circle_selected);
            }else{
                holder.mSelect_Img.setImageResource(R.drawable.ic_user_export_circle_normal);
            }
            holder.mCoin_Text.setText(productInfo.mCoin + mContext.getString(R.string.jm_count_str));
        }else{
            holder.mItem_View.getLayoutParams().width = mItemWidth;

            // The last row hides its split line: with 3 products, only position 2 does.
            if(position == mProductList.size()-1){
                holder.mSplitLine_View.setVisibility(View.GONE);
            }else{
                holder.mSplitLine_View.setVisibility(View.VISIBLE);
            }

            if(position == mCurrentPosition){
                holder.mItem_View.setBackgroundColor(ContextCompat.getColor(mContext,R.color.color_selector_bg));
            }else{
                holder.mItem_View.setBackgroundColor(ContextCompat.getColor(mContext,android.R.color.white));
            }

            holder.mMonth_Text.setText(productInfo.mName);
            holder.mCoin_Text.setText(productInfo.mTip);
        }

        // The listener captures the position as of this bind; the rebind after every tap refreshes
        // it.
        holder.mItem_View.setOnClickListener(new OnItemClickListenerImpl(productInfo,position));
    }

    public class MyViewHolder extends RecyclerView.ViewHolder{

        private LinearLayout mItem_View;
        private View mSplitLine_View;
        private ImageView mSelect_Img;
        private TextView mMonth_Text,mCoin_Text;

        public MyViewHolder(View itemView) {
            super(itemView);
            mItem_View = (LinearLayout) itemView.findViewById(R.id.item_view);
            // Only views present in the chosen layout are looked up, so mSelect_Img is null in vip
            // mode, and mMonth_Text and mSplitLine_View are null in export mode. onBindViewHolder
            // touches each of these only under the matching mFromType.
            if(mFromType == 0){
                mSelect_Img = (ImageView) itemView.findViewById(R.id.select_img);
            }else{
                mMonth_Text = (TextView) itemView.findViewById(R.id.month_text);
                mSplitLine_View = itemView.findViewById(R.id.splitline_view);
            }
            mCoin_Text = (TextView) itemView.findViewById(R.id.coin_text);
        }
    }

    private class OnItemClickListenerImpl implements View.OnClickListener{

        private ProductInfo productInfo;
        private int position;

        public OnItemClickListenerImpl(ProductInfo productInfo, int position) {
            this.productInfo = productInfo;
            this.position = position;
        }

        @Override
        public void onClick(View v) {
            // The position is stored before the callback and notifyDataSetChanged, so when every
            // row rebinds, the highlight moves to the new row and is cleared from the old one.
            mCurrentPosition = position;
            mCustomFilter.selectProduct(productInfo);
            notifyDataSetChanged();
        }
    }

    /**
     * Implemented by the owner to receive the chosen product. It is called on every tap, including
     * a repeat tap on the row already selected.
     */
    public interface SelectCustomFilter{
        void selectProduct(ProductInfo productInfo);
    }

}
