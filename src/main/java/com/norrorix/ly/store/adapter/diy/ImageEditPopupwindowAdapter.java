/*
 * Lays out template categories as cells of one fixed size and reports a tapped category to a
 * ChooseTemplateFilter. The chosen category is tracked by its filename in mCategoryNmae. A tap
 * stores the new name, calls the callback, then rebinds every row so the old highlight clears and
 * the new one gets the larger text and title colour. When type is 1, position 0 acts as a special
 * entry: it always uses the large text and sends null to the callback without changing the stored
 * selection.
 */
package com.norrorix.ly.store.adapter.diy;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norrorix.ly.store.R;
import com.norrorix.ly.store.bean.CategoryInfo;
import com.norrorix.ly.store.utils.Util;

import java.util.ArrayList;

public class ImageEditPopupwindowAdapter extends RecyclerView.Adapter<ImageEditPopupwindowAdapter.MyViewHolder> {

    private Context mContext;
    private LayoutInflater mInflater;

    private ChooseTemplateFilter mChoose;

    /**
     * Cell height in pixels, from 40dp. Together with mViewWidth it is applied to every cell on
     * bind.
     */
    private int mViewHight = 0;
    private int mViewWidth = 0;

    private int mType = 0;

    private ArrayList<CategoryInfo> mTemplateCategorys = new ArrayList<CategoryInfo>();

    /**
     * Starts as "-1", so no cell is highlighted by name until a category is tapped, unless a
     * filename is itself "-1".
     */
    private String mCategoryNmae = "-1";

    private int mFlagNum = 1;

    public ImageEditPopupwindowAdapter(Context context,
                                       ChooseTemplateFilter choose, int type,
                                       ArrayList<CategoryInfo> templateCategorys, int flagNum) {
        this.mContext = context;
        this.mChoose = choose;
        this.mType = type;
        this.mTemplateCategorys = templateCategorys;
        mInflater = LayoutInflater.from(mContext);
        this.mFlagNum = flagNum;
        mViewHight = Util.dip2px(mContext, 40);

        // flagNum 1 gives a third of the screen width. Any other value first takes 50dp off the
        // width. For example, 1080px with 50dp as 150px gives (1080 - 150) / 3 = 310px, and the
        // integer division drops any remainder.
        if (this.mFlagNum == 1) {
            mViewWidth = Util.getScreenWidth(mContext) / 3;
        } else {
            mViewWidth = (Util.getScreenWidth(mContext) - Util.dip2px(
                    mContext, 50)) / 3;
        }
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup viewgroup, int position) {
        return new MyViewHolder(mInflater.inflate(R.layout.layout_image_templatecategory_item, viewgroup, false));
    }

    @SuppressLint("ResourceAsColor")
    @Override
    public void onBindViewHolder(MyViewHolder vh, int position) {
        // New LayoutParams are set on each bind, so recycled cells always get the computed size
        // and not the one from the layout file.
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(mViewWidth, mViewHight);
        vh.mCategoryItem_View.setLayoutParams(params);
        CategoryInfo categoryInfo = mTemplateCategorys.get(position);
        if ((mType == 1 && position == 0)
                || mCategoryNmae.equals(categoryInfo.mFilename)) {
            vh.mTextView.setTextSize(17);
        } else {
            vh.mTextView.setTextSize(15);
        }

        // The bottom view is hidden for every third cell. For example, position 2 gives 3 % 3 ==
        // 0, and the same holds for positions 5 and 8.
        if ((position + 1) % 3 == 0) {
            vh.mBottom_View.setVisibility(View.GONE);
        } else {
            vh.mBottom_View.setVisibility(View.VISIBLE);
        }

        // The right view shows only for the first six cells, positions 0 to 5. From position 6
        // onward, position + 1 > 6 hides it.
        if (position + 1 > 6) {
            vh.mRight_View.setVisibility(View.GONE);
        } else {
            vh.mRight_View.setVisibility(View.VISIBLE);
        }
        // 设置图片分类的名称
        vh.mTextView.setText(categoryInfo.mTitle);

        // The colour uses only the filename test, so the type 1 position 0 entry stays white even
        // though its text is large.
        if (!mCategoryNmae.equals(categoryInfo.mFilename)) {
            vh.mTextView.setTextColor(Color.WHITE);
        } else {
            vh.mTextView.setTextColor(mContext.getResources().getColor(R.color.color_title_headbg));
        }

        vh.mTextView.setOnClickListener(new MyOnClickListener(position, categoryInfo));
    }

    @Override
    public int getItemCount() {
        return mTemplateCategorys.size();
    }

    public class MyViewHolder extends RecyclerView.ViewHolder {

        public boolean mIsLoad = false;
        public RelativeLayout mCategoryItem_View;
        public TextView mTextView;
        public View mRight_View;
        public View mBottom_View;

        public MyViewHolder(View itemView) {
            super(itemView);
            mCategoryItem_View = (RelativeLayout) itemView.findViewById(R.id.categoryitem_view);
            mTextView = (TextView) itemView.findViewById(R.id.category_tv);
            mRight_View = (View) itemView.findViewById(R.id.right_view);
            mBottom_View = (View) itemView.findViewById(R.id.bottom_view);
        }
    }

    public class MyOnClickListener implements View.OnClickListener {

        private CategoryInfo categoryInfo;
        private int position = 0;

        public MyOnClickListener(int position, CategoryInfo categoryInfo) {
            super();
            this.position = position;
            this.categoryInfo = categoryInfo;
        }

        @Override
        public void onClick(View v) {
            // The special entry leaves mCategoryNmae unchanged, so the previous highlight stays
            // after the callback gets null.
            if (mType == 1 && position == 0) {
                mChoose.chooseTemplate(null);
            } else {
                mCategoryNmae = categoryInfo.mFilename;
                mChoose.chooseTemplate(categoryInfo);
            }
            // A full rebind is needed because the highlight of every visible cell depends on
            // mCategoryNmae.
            ImageEditPopupwindowAdapter.this.notifyDataSetChanged();
        }

    }


    /**
     * The callback gets either the tapped CategoryInfo or null for the type 1 position 0 entry.
     */
    public interface ChooseTemplateFilter {
        public void chooseTemplate(CategoryInfo categoryInfo);
    }

}
