/*
 * Lets the user reorder and delete the groups of the work being edited, shown as a three-column
 * grid. The grid is backed by mGroupList, a copy of the group array read from JsonDataUtil. Every
 * reorder or delete first writes through JsonDataUtil and then replaces mGroupList, so the adapter
 * counts and binds from the last written state. The group index in DiyInfo is shifted in step so
 * it keeps pointing at the same group. Dragging runs through an ItemTouchHelper whose callback
 * finds the adapter as its move listener, and each view holder starts its own drag on long press.
 */
package com.norrorix.ly.store.a.diy;

import android.app.Activity;
import android.content.Context;
import android.graphics.Point;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norrorix.ly.store.R;
import com.norrorix.ly.store.adapter.helper.ItemDragHelperCallback;
import com.norrorix.ly.store.adapter.helper.OnDragVHListener;
import com.norrorix.ly.store.adapter.helper.OnItemMoveListener;
import com.norrorix.ly.store.bean.DiyInfo;
import com.norrorix.ly.store.dialog.NormalDialog;
import com.norrorix.ly.store.utils.Util;
import com.norrorix.ly.store.utils.cache.ImageLoadUtil;
import com.norrorix.ly.store.utils.cache.NativeImageLoader;
import com.norrorix.ly.store.utils.json.JsonDataUtil;
import com.norrorix.ly.store.view.imageview.MyImageView_full;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.umeng.analytics.MobclickAgent;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * 分组排序（DiyChapterCreateActivity 的 sort_view 以请求码 1 打开）：作品的分组排成三列格子（同相册总览），
 * 长按一格拖动调整顺序（JsonDataUtil.jsonUpdateGroups），点右上角删除一组（确认后 jsonDeleteGroup，最后一组不能删）。
 * 改动直接写进内存中的作品 JSON（DiyInfo），当前组的下标 mGroupIndex 跟着它的组走；有改动时结果为 RESULT_OK，
 * 总览页据此重新加载分组。
 */
public class DiyGroupEditActivity extends Activity implements View.OnClickListener {

	private RelativeLayout mBack_View, mOperate_View;
	private RecyclerView mRecycler_View;
	private GroupEditAdapter mAdapter;
	private ItemTouchHelper mItemTouchHelper;
	/**
	 * Starts empty so getItemCount is 0 until showUI loads it; after that it is replaced, not
	 * edited in place, by moveGroup and by the delete confirmation.
	 */
	private JSONArray mGroupList = new JSONArray();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_diy_group_edit);
		// initUI has to run first, because showUI configures mRecycler_View, which initUI looks
		// up.
		initUI();
		showUI();
	}

	private void initUI() {
		mBack_View = (RelativeLayout) findViewById(R.id.back_view);
		mOperate_View = (RelativeLayout) findViewById(R.id.operate_view);
		mRecycler_View = (RecyclerView) findViewById(R.id.recycler_view);
		mBack_View.setOnClickListener(this);
		mOperate_View.setOnClickListener(this);
	}

	private void showUI() {
		// Loaded before the adapter is attached, so the first getItemCount already sees the real
		// number of groups.
		mGroupList = JsonDataUtil.getIntance().jsonGetGroupArray();
		mRecycler_View.setLayoutManager(new GridLayoutManager(this, 3));
		// Built without a listener, so at each move the callback falls back to the list's adapter,
		// which implements OnItemMoveListener.
		mItemTouchHelper = new ItemTouchHelper(new ItemDragHelperCallback());
		mItemTouchHelper.attachToRecyclerView(mRecycler_View);
		// 直接设为列表的适配器：ItemDragHelperCallback 把移动交给实现了 OnItemMoveListener 的适配器
		mAdapter = new GroupEditAdapter(this);
		mRecycler_View.setAdapter(mAdapter);
	}

	/**
	 * 把 from 处的分组移到 to 处
	 */
	private void moveGroup(int from, int to) {
		// The JSONArray is copied into a list because the list can remove and insert at an index;
		// remove followed by add shifts the items in between by one. For example, [A,B,C,D] with
		// from 0 and to 2 becomes [B,C,A,D].
		ArrayList<Object> groups = new ArrayList<>();
		for (int i = 0; i < mGroupList.length(); i++) {
			groups.add(mGroupList.opt(i));
		}
		groups.add(to, groups.remove(from));
		JSONArray newList = new JSONArray();
		for (Object group : groups) {
			newList.put(group);
		}
		// The new order is written to the work's JSON first, and only then becomes the list the
		// adapter reads.
		JsonDataUtil.getIntance().jsonUpdateGroups(this, newList);
		mGroupList = newList;
		// 当前组跟着移动
		int current = DiyInfo.getmGroupIndex(this);
		if (current == from) {
			current = to;
		} else if (from < current && to >= current) {
			current--;
		} else if (from > current && to <= current) {
			current++;
		}
		DiyInfo.setmGroupIndex(this, current);
		// Any single move counts as a change; the result is delivered when the page closes through
		// onBackPressed.
		setResult(RESULT_OK);
	}

	/**
	 * 确认后删除 position 处的分组
	 */
	private void deleteGroup(final int position) {
		// Checked before the dialog is built, so the last group gets a toast and no confirmation.
		if (mGroupList.length() <= 1) {
			Util.toastMessage(this, R.string.jm_save_onegroup_str);
			return;
		}
		final NormalDialog dialog = new NormalDialog(this);
		dialog.setMessage(R.string.jm_delete_group_str);
		dialog.setPositiveButton(R.string.jm_sure_str, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.closeDialog();
				// The list is read back from JsonDataUtil rather than edited here, so the grid
				// matches whatever jsonDeleteGroup wrote into the chapter JSON.
				JsonDataUtil.getIntance().jsonDeleteGroup(position, DiyInfo.getmChapterJson());
				mGroupList = JsonDataUtil.getIntance().jsonGetGroupArray();
				int current = DiyInfo.getmGroupIndex(DiyGroupEditActivity.this);
				if (current == position) {
					// 删掉的是当前组：回到第一组的第一个场景
					DiyInfo.setmGroupIndex(DiyGroupEditActivity.this, 0);
					DiyInfo.setmSceneIndex(0);
				} else if (current > position) {
					DiyInfo.setmGroupIndex(DiyGroupEditActivity.this, current - 1);
				}
				// This is a full refresh, not notifyItemRemoved, because group names come from
				// positions and every cell after the deleted one needs a new number.
				mAdapter.notifyDataSetChanged();
				setResult(RESULT_OK);
			}
		});
		dialog.setNegativeButton(R.string.jm_cancel_str, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.closeDialog();
			}
		});
	}

	@Override
	public void onClick(View v) {
		// Both buttons only close the page; changes are already written to the work JSON as they
		// happen.
		switch (v.getId()) {
		case R.id.back_view:
		case R.id.operate_view:
			onBackPressed();
			break;
		}
	}

	@Override
	public void onBackPressed() {
		Util.closeActivity(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	/**
	 * 分组格子：首张背景为封面（同 DiyChapterCreateAdapter），组名按当前顺序编号
	 */
	private class GroupEditAdapter extends RecyclerView.Adapter<GroupEditAdapter.MyViewHolder> implements OnItemMoveListener {

		private Context mContext;
		private LayoutInflater mInflater;
		private DisplayImageOptions mOptions;
		/**
		 * Shared by all cells and overwritten by whichever image view measured last; it is passed
		 * to the loader as the target size.
		 */
		private Point mPoint = new Point(0, 0);
		private String mImagePath;

		GroupEditAdapter(Context context) {
			mContext = context;
			mInflater = LayoutInflater.from(context);
			// The image options and the image directory are fetched once per adapter, not on every
			// bind.
			mOptions = ImageLoadUtil.getIntance().initImgOptinos(false, false, true, ImageScaleType.IN_SAMPLE_INT, 0);
			mImagePath = DiyInfo.getmImgPath(context);
		}

		@Override
		public int getItemCount() {
			return mGroupList.length();
		}

		@Override
		public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
			return new MyViewHolder(mInflater.inflate(R.layout.layout_diy_group_edit_item, parent, false));
		}

		@Override
		public void onBindViewHolder(MyViewHolder vh, int position) {
			// The label is "group" followed by the 1-based position, and it is not stored. After a
			// reorder, cells show their old numbers until they are bound again.
			vh.mGroupName_Text.setText(mContext.getResources().getString(R.string.jm_group_str) + (position + 1));
			// Only groups whose gtype is 1 get a cover. For other groups, or if the entry cannot
			// be read, the empty path is still passed on, so a recycled view is bound again rather
			// than keeping the previous cell's image.
			String firstBg = "";
			try {
				JSONObject group = mGroupList.getJSONObject(position);
				if (group.getInt("gtype") == 1) {
					firstBg = JsonDataUtil.getIntance().jsonGetFirstBgOfGroup(mContext, group, mImagePath);
				}
			} catch (JSONException e) {
			}
			NativeImageLoader.getInstance().showNativeImage(vh.mGroupBg_Img, mRecycler_View, firstBg, mPoint, mOptions);
		}


		@Override
		public void onItemMove(int fromPosition, int toPosition) {
			// The data moves before notifyItemMoved, so any bind triggered by the move reads the
			// new order.
			moveGroup(fromPosition, toPosition);
			notifyItemMoved(fromPosition, toPosition);
		}

		class MyViewHolder extends RecyclerView.ViewHolder implements OnDragVHListener {
			RelativeLayout mItem_View;
			MyImageView_full mGroupBg_Img;
			TextView mGroupName_Text;
			ImageView mDelete_Img;

			MyViewHolder(View itemView) {
				super(itemView);
				mItem_View = (RelativeLayout) itemView.findViewById(R.id.item_view);
				mGroupBg_Img = (MyImageView_full) itemView.findViewById(R.id.groupbg_img);
				mGroupName_Text = (TextView) itemView.findViewById(R.id.groupname_text);
				mDelete_Img = (ImageView) itemView.findViewById(R.id.delete_img);
				mGroupBg_Img.setOnMeasureListener(new MyImageView_full.OnMeasureListener() {
					@Override
					public void onMeasureSize(int width, int height) {
						mPoint.set(width, height);
					}
				});
				mItem_View.setOnLongClickListener(new View.OnLongClickListener() {
					@Override
					public boolean onLongClick(View v) {
						// The only way a drag starts, since ItemDragHelperCallback turns off
						// long-press dragging; returning true consumes the long press.
						mItemTouchHelper.startDrag(MyViewHolder.this);
						return true;
					}
				});
				mDelete_Img.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// The position is read at click time because cells move during drags.
						// NO_POSITION is skipped while a layout change is pending, and fast double
						// taps are ignored so two dialogs cannot open.
						int position = getAdapterPosition();
						if (position != RecyclerView.NO_POSITION && !Util.isFastDoubleClick()) {
							deleteGroup(position);
						}
					}
				});
			}

			@Override
			public void onItemSelected() {
				// Lifts the cell while it is held; onItemFinish restores scale and alpha to 1.
				itemView.setScaleX(1.08f);
				itemView.setScaleY(1.08f);
				itemView.setAlpha(0.8f);
			}

			@Override
			public void onItemFinish() {
				itemView.setScaleX(1f);
				itemView.setScaleY(1f);
				itemView.setAlpha(1f);
				// 拖动结束后按新顺序重新编号
				mRecycler_View.post(new Runnable() {
					@Override
					public void run() {
						notifyDataSetChanged();
					}
				});
			}
		}
	}
}
