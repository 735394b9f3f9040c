/*
 * Lists the scenes of the currently selected group as cards, each with a background, a cover image
 * or a text placeholder, and an image-count badge. The scene array is loaded from JsonDataUtil for
 * the group index kept in DiyInfo. DiyInfo's scene index marks which card shows its toolbar for
 * moving, editing and deleting. Taps go through OnClickListenerImpl, which selects, swaps, opens
 * an editor or deletes, and then calls notifyDataSetChanged so every card rebinds from the array
 * and the shared index. Local images go through NativeImageLoader and are matched back to their
 * view by tag, while remote backgrounds go through Universal Image Loader.
 */
package com.norrorix.ly.store.adapter.diy;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.norrorix.ly.store.R;
import com.norrorix.ly.store.a.diy.ImageEditActivity;
import com.norrorix.ly.store.a.diy.TextEditOneActivity;
import com.norrorix.ly.store.a.diy.TextEditTwoActivity;
import com.norrorix.ly.store.bean.CategoryInfo;
import com.norrorix.ly.store.bean.DiyInfo;
import com.norrorix.ly.store.dialog.NormalDialog;
import com.norrorix.ly.store.utils.Util;
import com.norrorix.ly.store.utils.cache.ImageLoadUtil;
import com.norrorix.ly.store.utils.cache.NativeImageLoader;
import com.norrorix.ly.store.utils.json.JsonDataUtil;
import com.norrorix.ly.store.view.imageview.MyImageView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.download.ImageDownloader;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 分组信息适配器
 */
public class GroupAdapter extends
		RecyclerView.Adapter<GroupAdapter.MyViewHolder> {

	private Context mContext;
	private DisplayImageOptions mUserOptions;
	private DisplayImageOptions mOptions;
	/**
	 * Holds the scene objects of the current group. It is replaced after a delete and reordered in
	 * place by the move buttons.
	 */
	private JSONArray mJsonSenceArray = new JSONArray();
	private RecyclerView mRecycler_View;
	/**
	 * Target size for local image loads, updated whenever a cover view is measured. It stays at
	 * 0,0 until the first measure.
	 */
	private Point mPoint = new Point(0, 0);
	/**
	 * mBgPath and mFirstImgPath are adapter-wide scratch values. Each bind writes them at its
	 * start and reads them later in the same bind.
	 */
	private String mBgPath = "";
	private String mFirstImgPath = "";// 第一张图片

	public GroupAdapter(Context context, RecyclerView recycler_View) {
		mContext = context;
		mRecycler_View = recycler_View;
		mJsonSenceArray = JsonDataUtil.getIntance().jsonGetSenceArray(
				DiyInfo.getmGroupIndex(mContext));
		// mUserOptions carries the loading placeholder for backgrounds shown by ImageLoader, and
		// mOptions is passed to NativeImageLoader for local files.
		mUserOptions = ImageLoadUtil.getIntance().initImgOptinos(
				R.drawable.ic_image_before_loading, true, true, false,
				ImageScaleType.IN_SAMPLE_INT, 0);
		mOptions = ImageLoadUtil.getIntance().initImgOptinos(false, false, true,
				ImageScaleType.IN_SAMPLE_INT, 0);
	}

	@Override
	public int getItemCount() {
		return mJsonSenceArray.length();
	}

	@Override
	public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		View view = LayoutInflater.from(mContext).inflate(
				R.layout.layout_group_main_item, parent, false);
		return new MyViewHolder(view);
	}

	@Override
	public void onBindViewHolder(MyViewHolder vh, int position) {
		try {
			JSONObject jsSenceObject = mJsonSenceArray.getJSONObject(position);
			vh.mType = jsSenceObject.getInt("type");
			vh.mBgtype = jsSenceObject.getInt("bgtype");
			// Background types 0 and 1 are built from a prefix plus a name and shown as a URL. Any
			// other type names a file under DiyInfo's image path.
			if (vh.mBgtype == 0 || vh.mBgtype == 1) {
				mBgPath = jsSenceObject.getString("bgprefix")
						+ jsSenceObject.getString("bg");
			} else {
				mBgPath = jsSenceObject.getString("bg");
			}
			vh.mImageNum = jsSenceObject.getJSONArray("imgdatas").length();
			// The first image becomes the cover for pure-image scenes and for mixed scenes that
			// have at least one image.
			if (vh.mType == 1 || (vh.mType == 2 && vh.mImageNum > 0)) {
				mFirstImgPath = jsSenceObject.getJSONArray("imgdatas")
						.getJSONObject(0).getString("img");
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		vh.mSencename_Text.setText("场景" + (position + 1));
		// Type 1 shows the cover and the count badge, and type 2 with images adds the text marker
		// and the add label. Type 2 without images and type 3 show a template text instead of a
		// cover. Any other type leaves the recycled visibilities as they were.
		switch (vh.mType) {
		case 1:// 纯图
			vh.mAdd_Text.setVisibility(View.GONE);
			vh.mIsText_Img.setVisibility(View.GONE);
			vh.mIsImage_Img.setVisibility(View.VISIBLE);
			vh.mBetween_Image_View.setVisibility(View.VISIBLE);
			vh.mBetween_Text_View.setVisibility(View.GONE);
			setImagecount(vh.mIsImage_Img, vh.mImageNum);
			loadFMImage(vh.mFmImage_View,
					DiyInfo.getmImgPath(mContext) + mFirstImgPath);
			break;
		case 2: // 图文并茂
			if (vh.mImageNum > 0) {
				vh.mAdd_Text.setVisibility(View.VISIBLE);
				vh.mIsText_Img.setVisibility(View.VISIBLE);
				vh.mIsImage_Img.setVisibility(View.VISIBLE);
				vh.mBetween_Image_View.setVisibility(View.VISIBLE);
				vh.mBetween_Text_View.setVisibility(View.GONE);
				setImagecount(vh.mIsImage_Img, vh.mImageNum);
				loadFMImage(vh.mFmImage_View,
						DiyInfo.getmImgPath(mContext) + mFirstImgPath);
			} else {// 图文并茂无图壳
				vh.mAdd_Text.setVisibility(View.GONE);
				vh.mIsText_Img.setVisibility(View.VISIBLE);
				vh.mIsImage_Img.setVisibility(View.GONE);
				vh.mBetween_Image_View.setVisibility(View.GONE);
				vh.mBetween_Text_View.setVisibility(View.VISIBLE);
				vh.mBetween_Text.setText(R.string.jm_alltext_template_str);
			}
			break;
		case 3: // 全文字
			vh.mAdd_Text.setVisibility(View.GONE);
			vh.mIsText_Img.setVisibility(View.VISIBLE);
			vh.mIsImage_Img.setVisibility(View.GONE);
			vh.mBetween_Image_View.setVisibility(View.GONE);
			vh.mBetween_Text_View.setVisibility(View.VISIBLE);
			vh.mBetween_Text.setText(R.string.jm_title_template_str);
			break;
		}

		if (vh.mBgtype == 1 || vh.mBgtype == 0) {
			// A background URL that fails Util.isAvailableImgUrl is replaced by the placeholder
			// drawable, loaded through the drawable scheme.
			if (!Util.isAvailableImgUrl(mBgPath)) {
				ImageLoader.getInstance().displayImage(
						ImageDownloader.Scheme.DRAWABLE.wrap(R.drawable.ic_image_before_loading
								+ ""), vh.mBgImage_View, mUserOptions);
			} else {
				ImageLoader.getInstance().displayImage(mBgPath,
						vh.mBgImage_View, mUserOptions);
			}
		} else {
			String string = DiyInfo.getmImgPath(mContext) + mBgPath;
			loadFMImage(vh.mBgImage_View, string);
		}
		// Only the selected scene shows the toolbar with the move, edit and delete buttons.
		if (position == DiyInfo.getmSceneIndex()) {
			vh.mExitor_View.setVisibility(View.VISIBLE);
		} else {
			vh.mExitor_View.setVisibility(View.GONE);
		}
		// Each button gets its own listener carrying the position, type and image count as they
		// were at bind time. These stay current because every change rebinds all cards.
		vh.mShow_View.setOnClickListener(new OnClickListenerImpl(position,
				vh.mType, vh.mImageNum));
		vh.mUp_Tv.setOnClickListener(new OnClickListenerImpl(position, vh.mType,
				vh.mImageNum));
		vh.mDown_Tv.setOnClickListener(new OnClickListenerImpl(position,
				vh.mType, vh.mImageNum));
		vh.mEdit_Tv.setOnClickListener(new OnClickListenerImpl(position,
				vh.mType, vh.mImageNum));
		vh.mDelete_Tv.setOnClickListener(new OnClickListenerImpl(position,
				vh.mType, vh.mImageNum));
	}

	public class MyViewHolder extends RecyclerView.ViewHolder {
		public TextView mSencename_Text;
		public RelativeLayout mShow_View;
		public RelativeLayout mBetween_Image_View;
		public RelativeLayout mBetween_Text_View;
		public TextView mBetween_Text;
		public MyImageView mFmImage_View;
		public MyImageView mBgImage_View;// 背景图
		public LinearLayout mExitor_View;
		public TextView mUp_Tv;
		public TextView mDown_Tv;
		public TextView mEdit_Tv;
		public TextView mDelete_Tv;
		public TextView mAdd_Text;
		public ImageView mIsText_Img;
		public ImageView mIsImage_Img;
		public ImageView mIsMore_Img;
		public int mType = 1;
		public int mBgtype = 0;
		public int mImageNum = 0;

		public MyViewHolder(View itemView) {
			super(itemView);

			mSencename_Text = (TextView) itemView
					.findViewById(R.id.sencename_text);
			mShow_View = (RelativeLayout) itemView.findViewById(R.id.show_view);
			mBetween_Image_View = (RelativeLayout) itemView
					.findViewById(R.id.between_image_view);
			mBetween_Text_View = (RelativeLayout) itemView
					.findViewById(R.id.between_text_view);
			mBetween_Text = (TextView) itemView
					.findViewById(R.id.between_text);
			mFmImage_View = (MyImageView) itemView
					.findViewById(R.id.fmimage_img);
			mBgImage_View = (MyImageView) itemView
					.findViewById(R.id.bgimage_img);
			mExitor_View = (LinearLayout) itemView
					.findViewById(R.id.exitor_view);
			mUp_Tv = (TextView) itemView.findViewById(R.id.up_tv);
			mDown_Tv = (TextView) itemView.findViewById(R.id.down_tv);
			mEdit_Tv = (TextView) itemView.findViewById(R.id.edit_tv);
			mDelete_Tv = (TextView) itemView.findViewById(R.id.delete_tv);
			mAdd_Text = (TextView) itemView.findViewById(R.id.add_text);
			mIsText_Img = (ImageView) itemView.findViewById(R.id.istext_img);
			mIsImage_Img = (ImageView) itemView.findViewById(R.id.isimage_img);
			mIsMore_Img = (ImageView) itemView.findViewById(R.id.ismore_img);
			// Every cover view reports its measured size into the shared mPoint, so the last
			// measured cover sets the decode size for all later loads.
			mFmImage_View
					.setOnMeasureListener(new MyImageView.OnMeasureListener() {

						@Override
						public void onMeasureSize(int width, int height) {
							mPoint.set(width, height);
						}
					});
		}
	}

	/**
	 * Tags the view with the path, then shows a bitmap at once if NativeImageLoader returns one.
	 * Otherwise it shows the placeholder and waits for the callback.
	 */
	private void loadFMImage(final MyImageView imageView, String value) {
		imageView.setTag(value);
		Bitmap bitmap = NativeImageLoader.getInstance().loadNativeImage(value,
				mPoint, mOptions, new NativeImageLoader.NativeImageCallBack() {

					@Override
					public void onImageLoader(Bitmap bitmap, String path) {
						// The callback finds the view by its path tag instead of holding the
						// original view. A row that was recycled for another path in the meantime
						// therefore no longer matches and is not overwritten.
						ImageView mImageView = (ImageView) mRecycler_View
								.findViewWithTag(path);
						if (bitmap != null && mImageView != null) {
							mImageView.setImageBitmap(bitmap);
						}
					}
				});
		if (bitmap != null) {
			imageView.setImageBitmap(bitmap);
		} else {
			imageView.setImageResource(R.drawable.ic_image_before_loading);
		}
	}

	public class OnClickListenerImpl implements View.OnClickListener {

		private int position;
		private int type;
		private int imageCount;

		public OnClickListenerImpl(int position, int type, int imageCount) {
			this.position = position;
			this.type = type;
			this.imageCount = imageCount;
		}

		@Override
		public void onClick(View view) {
			// Util.isFastDoubleClick drops a quick repeated tap, so one press cannot, for example,
			// move a scene twice.
			if (Util.isFastDoubleClick()) {
				return;
			}
			switch (view.getId()) {
			case R.id.show_view:
				// Tapping a card selects it, and tapping the already selected card does nothing.
				if (DiyInfo.getmSceneIndex() != position) {
					DiyInfo.setmSceneIndex(position);
					notifyDataSetChanged();
				}
				break;
			case R.id.up_tv:
				changePlace(position, 1);
				break;
			case R.id.down_tv:
				changePlace(position, 2);
				break;
			case R.id.edit_tv:
				goToEditor(type, imageCount);
				break;
			case R.id.delete_tv:
				// The last remaining scene cannot be deleted, and the user gets a toast instead.
				if (mJsonSenceArray.length() == 1) {
					Util.toastMessage(mContext, R.string.jm_save_onesence_str);
				} else {
					isDeleteGroup(position);
				}
				break;
			}
		}

	}

	/**
	 * 设置张图
	 * 
	 * @param view
	 * @param num
	 */
	public void setImagecount(ImageView view, int num) {
		// Picks the badge for 1 to 10 images. Any other count leaves the view's current drawable
		// in place.
		switch (num) {
		case 1:
			view.setImageResource(R.drawable.ic_scence_count_01);
			break;
		case 2:
			view.setImageResource(R.drawable.ic_scence_count_02);
			break;
		case 3:
			view.setImageResource(R.drawable.ic_scence_count_03);
			break;
		case 4:
			view.setImageResource(R.drawable.ic_scence_count_04);
			break;
		case 5:
			view.setImageResource(R.drawable.ic_scence_count_05);
			break;
		case 6:
			view.setImageResource(R.drawable.ic_scence_count_06);
			break;
		case 7:
			view.setImageResource(R.drawable.ic_scence_count_07);
			break;
		case 8:
			view.setImageResource(R.drawable.ic_scence_count_08);
			break;
		case 9:
			view.setImageResource(R.drawable.ic_scence_count_09);
			break;
		case 10:
			view.setImageResource(R.drawable.ic_scence_count_010);
			break;
		}
	}

	/**
	 * Moves a scene one place up (what 1) or down (what 2) by swapping it with its neighbour, and
	 * moves the selection along with it. For example, moving position 2 up sets mCurrentPositon to
	 * 1, selects index 1 and swaps entries 2 and 1. At the first or last place it shows a toast
	 * and returns false.
	 */
	private boolean changePlace(int position, int what) {
		int mCurrentPositon = 1;
		switch (what) {
		case 1:// 上移
			if (position == 0) {
				Toast.makeText(mContext, "已经是第一个了", Toast.LENGTH_SHORT)
						.show();
				return false;
			} else {
				mCurrentPositon = position - 1;
			}
			DiyInfo.setmSceneIndex(position - 1);
			break;
		case 2:// 下移
			if (position == (mJsonSenceArray.length() - 1)) {
				Toast.makeText(mContext, "已经是最后一个了", Toast.LENGTH_SHORT).show();
				return false;
			} else {
				mCurrentPositon = position + 1;
			}
			DiyInfo.setmSceneIndex(position + 1);
			break;
		}
		try {
			// The moved scene is held before its slot is overwritten by the neighbour, and is then
			// written into the neighbour's slot.
			JSONObject jsonSence = JSONObject.class.cast(mJsonSenceArray
					.get(position));
			mJsonSenceArray.put(position, mJsonSenceArray.get(mCurrentPositon));
			mJsonSenceArray.put(mCurrentPositon, jsonSence);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		notifyDataSetChanged();
		return true;
	}

	/**
	 * Loads the CategoryInfo through JsonDataUtil, and if it cannot be edited only a toast is
	 * shown. Otherwise the scene object built from it is stored in DiyInfo before the editor
	 * opens. The activity is chosen by scene type: the image editor for type 1, the two-part text
	 * editor for type 2 with images, and the one-part text editor with the template's text list
	 * for type 2 without images and for type 3.
	 */
	public void goToEditor(int type, int imageCount) {

		CategoryInfo mCategoryInfo = JsonDataUtil.getIntance()
				.jsonRecoverCategoryInfo(mContext);
		if (mCategoryInfo.mCanEdit) {
			DiyInfo.setmSenceJson(JsonDataUtil.getIntance()
					.jsonCreateSenceObject(mCategoryInfo));
		} else {
			Util.toastMessage(mContext, R.string.jm_can_not_edit_str);
			return;
		}
		final Intent intent = new Intent();
		switch (type) {
		case 1:// 纯图
			intent.setClass(mContext, ImageEditActivity.class);
			intent.putExtra("template", mCategoryInfo);
			break;
		case 2:// 图文并茂
			if (imageCount > 0) {
				intent.setClass(mContext, TextEditTwoActivity.class);
				intent.putExtra("fromType", 2);
				intent.putExtra("template", mCategoryInfo);
			} else {
				intent.setClass(mContext, TextEditOneActivity.class);
				intent.putExtra("fromtype", 2);
				intent.putStringArrayListExtra("textlist",
						mCategoryInfo.mTextList);
				intent.putExtra("template", mCategoryInfo);
			}
			break;
		case 3:
			intent.setClass(mContext, TextEditOneActivity.class);
			intent.putExtra("fromtype", 2);
			intent.putStringArrayListExtra("textlist", mCategoryInfo.mTextList);
			intent.putExtra("template", mCategoryInfo);
			break;
		}
		mContext.startActivity(intent);
	}

	/**
	 * 判断是否删除场景
	 * 
	 * @param position
	 */
	private void isDeleteGroup(final int position) {
		// The positive button closes the dialog and deletes the scene, while the negative button
		// only closes it.
		final NormalDialog dialog = new NormalDialog(mContext);
		dialog.setMessage(R.string.jm_is_delete_sence_str);
		dialog.setPositiveButton(R.string.jm_sure_str, new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.closeDialog();
				deleteSence(position);
			}
		});
		dialog.setNegativeButton(R.string.jm_cancel_str, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.closeDialog();
			}
		});
	}

	/**
	 * 删除场景
	 */
	public void deleteSence(int position) {
		// Removes the scene from the chapter JSON held in DiyInfo and reloads the array for the
		// current group rather than editing it in place. The selection then goes back to the first
		// scene.
		JsonDataUtil.getIntance().jsonDeleteScene(mContext, position,
				DiyInfo.getmChapterJson());
		mJsonSenceArray = JsonDataUtil.getIntance().jsonGetSenceArray(
				DiyInfo.getmGroupIndex(mContext));
		DiyInfo.setmSceneIndex(0);
		notifyDataSetChanged();
	}

}
