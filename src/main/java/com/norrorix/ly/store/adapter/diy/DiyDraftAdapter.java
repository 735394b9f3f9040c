/*
 * Lists saved chapter drafts with a title, upload time and a delete action that ItemSlideHelper
 * reveals by swiping, using the Callback methods at the end. Tapping a row checks the draft's S0
 * file; if it is missing, the draft is dropped from the database and the list. Otherwise a
 * background task prepares the draft and opens GroupMainActivity on success. Preparing means: if
 * an S1 file exists, its contents replace S0 and S1 is deleted; S0 is parsed as JSON; DiyInfo
 * builds its working data from it; and DiyInfo's So file is copied to DiyInfo's S1 path.
 */
package com.norrorix.ly.store.adapter.diy;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.norrorix.ly.store.R;
import com.norrorix.ly.store.a.diy.GroupMainActivity;
import com.norrorix.ly.store.adapter.helper.ItemSlideHelper;
import com.norrorix.ly.store.bean.ChapterInfo;
import com.norrorix.ly.store.bean.DiyInfo;
import com.norrorix.ly.store.db.ChapterDao;
import com.norrorix.ly.store.dialog.WaitDialog;
import com.norrorix.ly.store.utils.Util;
import com.norrorix.ly.store.utils.file.FileUtil;

import java.io.File;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class DiyDraftAdapter extends
		RecyclerView.Adapter<DiyDraftAdapter.MyViewHolder> implements
		ItemSlideHelper.Callback {

	private Context mContext;
	private ArrayList<ChapterInfo> mChapterList = new ArrayList<ChapterInfo>();
	private RecyclerView mRecyclerView;
	private LayoutInflater mInflater;
	private WaitDialog mWaitDialog;

	public class MyViewHolder extends RecyclerView.ViewHolder {
		public LinearLayout mContinue_View;
		public ImageView mCover_Img;
		public TextView mTitle_Text;
		public TextView mTime_Text;
		public ImageView mMore_Img;

		private TextView mDelete_Text;

		public MyViewHolder(View itemView) {
			super(itemView);
			mContinue_View = (LinearLayout) itemView
					.findViewById(R.id.continue_view);
			mCover_Img = (ImageView) itemView.findViewById(R.id.cover_img);
			mMore_Img = (ImageView) itemView.findViewById(R.id.more_img);
			mTitle_Text = (TextView) itemView.findViewById(R.id.title_text);
			mTime_Text = (TextView) itemView.findViewById(R.id.time_text);

			mDelete_Text = (TextView) itemView.findViewById(R.id.delete_text);
		}
	}

	public DiyDraftAdapter(Context context, RecyclerView recycler_View,
			ArrayList<ChapterInfo> chapterList) {
		this.mContext = context;
		this.mRecyclerView = recycler_View;
		this.mChapterList = chapterList;
		mInflater = LayoutInflater.from(mContext);
		// The swipe helper is attached to the RecyclerView once, at construction.
		mRecyclerView.addOnItemTouchListener(new ItemSlideHelper(mContext,
				this));
	}

	@Override
	public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		return new MyViewHolder(mInflater.inflate(
				R.layout.layout_draft_list_item, parent, false));
	}

	@SuppressLint("NewApi")
	@Override
	public void onBindViewHolder(MyViewHolder vh, int position) {

		ChapterInfo chapterInfo = mChapterList.get(position);
		String title = chapterInfo.mTitle;
		// A null or blank title shows the no-name string instead.
		if (title == null || title.trim().equals("")) {
			vh.mTitle_Text.setText(R.string.jm_no_name_str);
		} else
			vh.mTitle_Text.setText(title);

		vh.mTime_Text.setText(chapterInfo.mUploadTime);

		// Both views share one listener type, which branches on the clicked view's id.
		vh.mContinue_View.setOnClickListener(new MyOnClickListener(position,
				chapterInfo));
		vh.mDelete_Text.setOnClickListener(new MyOnClickListener(position,
				chapterInfo));
	}

	private class MyOnClickListener implements android.view.View.OnClickListener {

		private ChapterInfo chapterInfo;
		private int position;

		public MyOnClickListener(int position, ChapterInfo chapterInfo) {
			this.position = position;
			this.chapterInfo = chapterInfo;
		}

		@Override
		public void onClick(View v) {
			// A second click that comes too fast is ignored.
			if (Util.isFastDoubleClick()) {
				return;
			}
			switch (v.getId()) {
			// 点击列表项
			case R.id.continue_view:
				continueMake(position, chapterInfo);
				break;
			case R.id.delete_text:
				// Deleting removes the database row, then the file at the chapter path, then the
				// list entry. The position is the one captured at bind time, and
				// notifyDataSetChanged rebinds the rows so later ones get their new positions.
				ChapterDao.getInstan(mContext).deleteChapterByChapterId(
						chapterInfo.mChapterId);
				FileUtil.getIntance().deleteFile(chapterInfo.mChapterPath);
				mChapterList.remove(position);
				notifyDataSetChanged();
				break;
			default:
				break;
			}
		}
	}

	private void continueMake(final int position, final ChapterInfo chapterInfo) {
		final File file = new File(chapterInfo.mS0Path);
		// With S0 missing, only the database row and list entry are removed; no files are deleted
		// on this path.
		if (!file.exists()) {
			Util.toastMessage(mContext, R.string.jm_error_prepare_str);
			ChapterDao.getInstan(mContext).deleteChapterByChapterId(
					chapterInfo.mChapterId);
			mChapterList.remove(position);
			notifyDataSetChanged();
		} else {
			new AsyncTask<Void, Void, Boolean>() {

				@Override
				protected void onPreExecute() {
					// The wait dialog is created on first use and reused by later tasks.
					if (mWaitDialog == null) {
						mWaitDialog = new WaitDialog(mContext);
						mWaitDialog.setMessage(R.string.jm_isreally_prepare_str);
						mWaitDialog.setCancelable(false);
					}
				}

				@Override
				protected Boolean doInBackground(Void... params) {
					File s1File = new File(chapterInfo.mS1Path);
					// A leftover S1 file takes precedence: S0 is deleted, rewritten with S1's
					// contents, and S1 is removed.
					if (s1File.exists()) {
						file.delete();
						FileUtil.getIntance().writeFile(
								new File(chapterInfo.mS0Path),
								FileUtil.getIntance().readFile(s1File));
						s1File.delete();
					}

					String so = FileUtil.getIntance().readFile(
							chapterInfo.mS0Path);

					try {
						// Malformed S0 JSON makes the task return false.
						JSONObject jsonObject = new JSONObject(so);
						// 生成S文档里面的各种路径数据
						DiyInfo.createAllMessage(mContext, jsonObject, 1,
								Util.getLoginUserId(mContext),
								chapterInfo.mChapterId);

						// The So file that DiyInfo produced is copied to DiyInfo's S1 path.
						String SoJson = FileUtil.getIntance().readFile(
								DiyInfo.getSoPath(mContext));

						FileUtil.getIntance().writeFile(
								DiyInfo.getS1Path(mContext), SoJson);
					} catch (JSONException e) {
						e.printStackTrace();
						return false;
					}
					return true;
				}

				protected void onPostExecute(Boolean result) {
					// The dialog is closed whether or not preparation succeeded.
					Util.closeDialog(mWaitDialog);
					// A draft whose file cannot be read is not opened, as one without its S0 file.
					if (!result) {
						Util.toastMessage(mContext, R.string.jm_error_prepare_str);
						return;
					}

					// Reached only when the background step returned true.
					mContext.startActivity(new Intent(mContext,
							GroupMainActivity.class));
				};
			}.execute();
		}
	}

	@Override
	public int getItemCount() {
		return mChapterList.size();
	}

	/**
	 * Slide distance for ItemSlideHelper: the layout width of the second child when the row is a
	 * LinearLayout with exactly two children. Any other row returns 0.
	 */
	@SuppressLint("NewApi")
	public int getHorizontalRange(RecyclerView.ViewHolder holder) {
		if (holder.itemView instanceof LinearLayout) {
			ViewGroup vg = (ViewGroup) holder.itemView;
			if (vg.getChildCount() == 2) {
				return vg.getChildAt(1).getLayoutParams().width;
			}
		}
		return 0;
	}

	/**
	 * Maps a touched child view to its holder so the slide helper can ask for its range.
	 */
	@Override
	public RecyclerView.ViewHolder getChildViewHolder(View childView) {
		return mRecyclerView.getChildViewHolder(childView);
	}

	/**
	 * Returns the row under the touch point, or null when the point hits no child.
	 */
	@Override
	public View findTargetView(float x, float y) {
		return mRecyclerView.findChildViewUnder(x, y);
	}

}
