/*
 * Fills a popup's top bar with group names of equal width across the screen, where the last entry
 * is the add-group action. Tapping a different group stores it as DiyInfo's current group, resets
 * the scene index and asks a running GroupMainActivity to refresh. Tapping the last entry sets
 * DiyInfo's switch type to 2 and opens ImageCategoryActivity. Either tap then dismisses the popup.
 */
package com.norrorix.ly.store.adapter.diy;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.norrorix.ly.store.R;
import com.norrorix.ly.store.a.diy.GroupMainActivity;
import com.norrorix.ly.store.a.diy.ImageCategoryActivity;
import com.norrorix.ly.store.bean.DiyInfo;
import com.norrorix.ly.store.utils.Util;
import com.norrorix.ly.store.view.popup.BasePopupWindow;

import java.util.ArrayList;

public class GroupPopupAdapter extends
		RecyclerView.Adapter<GroupPopupAdapter.MyViewHolder> {

	private Context mContext;
	private BasePopupWindow mPopupWindow;
	private int mItemWidth;
	private int mNormalCount;
	private ArrayList<String> mStringList;

	public GroupPopupAdapter(Context context,
			ArrayList<String> stringList, BasePopupWindow popupWindow) {
		mContext = context;
		mStringList = stringList;
		// An empty list counts as one entry, so the width division below never divides by zero.
		mNormalCount = stringList.size() == 0 ? 1 : stringList.size();
		// Screen width minus one pixel per separator is split evenly. For example, 1080px and 4
		// names give (1080 - 4 - 1) / 4 = 268px each.
		mItemWidth = (mContext.getResources().getDisplayMetrics().widthPixels - mNormalCount - 1)
				/ mNormalCount;
		mPopupWindow = popupWindow;
	}

	@Override
	public int getItemCount() {
		return mStringList.size();
	}

	@Override
	public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		View view = LayoutInflater.from(mContext).inflate(
				R.layout.layout_group_popup_top_item, parent, false);
		return new MyViewHolder(view);
	}

	@Override
	public void onBindViewHolder(MyViewHolder vh, int position) {
		// All entries except the last show a separator line, and the last entry, the add action,
		// has none.
		if (position < mStringList.size() - 1) {
			vh.mGroupName_Text.setText(mContext
					.getString(R.string.jm_group_str));
			vh.mSplitLine_View.setVisibility(View.VISIBLE);
		} else {
			vh.mGroupName_Text.setText(R.string.jm_add_group_str);
			vh.mSplitLine_View.setVisibility(View.GONE);
		}
		vh.mGroupName_Text.getLayoutParams().width = mItemWidth;
		// The text shown is the list entry for this position.
		vh.mGroupName_Text.setText(mStringList.get(position));
		vh.mGroupName_Text
				.setOnClickListener(new OnGroupNameClickListenerImpl(position));
	}

	public class MyViewHolder extends RecyclerView.ViewHolder {

		public TextView mGroupName_Text;
		public View mSplitLine_View;

		public MyViewHolder(View itemView) {
			super(itemView);
			mGroupName_Text = (TextView) itemView
					.findViewById(R.id.groupname_text);
			mSplitLine_View = (View) itemView.findViewById(R.id.splitline_view);
		}
	}

	/**
	 * 分组点击
	 */
	public class OnGroupNameClickListenerImpl implements View.OnClickListener {

		private int position;

		/**
		 * 构造
		 * 
		 * @param position
		 *            分组下标
		 */
		public OnGroupNameClickListenerImpl(int position) {
			this.position = position;
		}

		@Override
		public void onClick(View v) {
			if (Util.isFastDoubleClick()) {
				return;
			}
			Intent intent = new Intent();
			if (position == mStringList.size() - 1) {
				DiyInfo.setmSwitchType(2);
				intent.setClass(mContext, ImageCategoryActivity.class);
				mContext.startActivity(intent);
			} else {
				// Tapping the current group again does nothing except close the popup.
				if (position != DiyInfo.getmGroupIndex(mContext)) {
					DiyInfo.setmSceneIndex(0);
					DiyInfo.setmGroupIndex(mContext, position);
					// The activity is reached through its static instance, which may be null, so
					// the refresh is skipped in that case.
					if (GroupMainActivity.getIntance() != null) {
						GroupMainActivity.getIntance().refreshRecyclerView();
					}
				}
			}
			if (mPopupWindow != null && mPopupWindow.isShowing()) {
				mPopupWindow.dismiss();
				// The reference is dropped after dismissing, so later taps from this adapter do
				// not try to dismiss it again.
				mPopupWindow = null;
			}

		}
	}
}
