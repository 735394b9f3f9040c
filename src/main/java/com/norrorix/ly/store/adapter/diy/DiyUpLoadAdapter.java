/*
 * Shows chapter types as fixed-size rounded boxes and lets the user pick one of them. Each row is
 * a map holding an int type and a display name. The current choice is kept outside the adapter and
 * is read and written through ChooseChapterTypeFilter. A tap reports the row's type to the filter
 * and then rebinds every row, so the rows whose type equals the filter's value are drawn
 * highlighted.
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
import com.norrorix.ly.store.utils.Util;

import java.util.ArrayList;
import java.util.Map;

public class DiyUpLoadAdapter extends
		RecyclerView.Adapter<DiyUpLoadAdapter.MyViewHolder> {
	private ArrayList<Map<String, Object>> mChapterTypeList = new ArrayList<Map<String, Object>>();
	private Context mContext;
	private LayoutInflater mInflater;
	private int mWith;
	private int mHight;
	private ChooseChapterTypeFilter mFilter;

	public DiyUpLoadAdapter(Context context, ChooseChapterTypeFilter filter,
			ArrayList<Map<String, Object>> ChapterTypeList, int with) {
		mContext = context;
		mFilter = filter;
		mChapterTypeList = ChapterTypeList;
		mInflater = LayoutInflater.from(mContext);
		// Row width is the given width minus 24dp, and height is a fixed 30dp. For example, 360px
		// wide at density 2 gives 360 - 48 = 312px.
		mWith = with - Util.dip2px(mContext, 24);
		mHight = Util.dip2px(mContext, 30);
	}

	@Override
	public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		View view = mInflater.inflate(R.layout.layout_upload_worktype_item,
				parent, false);
		MyViewHolder myViewHolder = new MyViewHolder(view);
		return myViewHolder;
	}

	@Override
	public void onBindViewHolder(MyViewHolder holder, int position) {
		// Layout params are rebuilt on each bind so that recycled rows get the computed size and
		// stay vertically centred.
		RelativeLayout.LayoutParams Param = new RelativeLayout.LayoutParams(
				mWith, mHight);
		Param.addRule(RelativeLayout.CENTER_VERTICAL, 1);
		holder.mRelative_View.setLayoutParams(Param);
		Map<String, Object> Map = mChapterTypeList.get(position);
		// Each map must hold an Integer under "type" and a String under "name". A missing type
		// fails when it is unboxed.
		int type = (Integer) (Map.get("type"));
		String type_s = (String) (Map.get("name"));
		holder.mName_Text.setText(type_s);
		// The selected row gets white text on the filled background, and all other rows get the
		// light text colour on the outlined background.
		if (mFilter.getChooseChapterType() == type) {
			holder.mName_Text.setTextColor(Color.WHITE);
			holder.mRelative_View
					.setBackgroundResource(R.drawable.bg_corners_10px_solid_32c27c_d9e8e4);
		} else {
			holder.mName_Text.setTextColor(mContext.getResources().getColor(
					R.color.color_tv_light));
			holder.mRelative_View
					.setBackgroundResource(R.drawable.bg_corners_10px_solid_ffffffff_d9e8e4_stroke_1px_2f4251);
		}
		holder.mRelative_View.setOnClickListener(new MyOnClickListener(type));

	}

	public class MyViewHolder extends RecyclerView.ViewHolder {

		private RelativeLayout mRelative_View;// 选择章节类型框
		private TextView mName_Text;

		public MyViewHolder(View itemView) {
			super(itemView);
			mRelative_View = (RelativeLayout) itemView
					.findViewById(R.id.relative_view);
			mName_Text = (TextView) itemView.findViewById(R.id.name_text);
		}
	}

	private class MyOnClickListener implements View.OnClickListener {

		private int type;

		public MyOnClickListener(int type) {
			this.type = type;
		}

		@Override
		public void onClick(View v) {
			mFilter.chaooseCpterType(type);
			// All rows are rebound because the previously highlighted row, wherever it is, must
			// lose its highlight.
			DiyUpLoadAdapter.this.notifyDataSetChanged();
		}
	}

	@Override
	public int getItemCount() {
		return mChapterTypeList.size();
	}

	/**
	 * Implemented by the owner, which keeps the chosen type. The adapter only reads it while
	 * binding and sets it on a tap.
	 */
	public interface ChooseChapterTypeFilter {
		int getChooseChapterType();

		void chaooseCpterType(int type);

	}
}
