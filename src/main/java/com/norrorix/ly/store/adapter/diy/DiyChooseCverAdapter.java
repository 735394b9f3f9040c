/*
 * Shows a grid of cover images, each a square half the screen wide, whose file path is DiyInfo's
 * image directory followed by the list entry. At most one item is selected, tracked by
 * mCurrentIndex. Tapping an item's choose view either selects it or clears it, reports the result
 * to the ChooseCoverFilter, and rebinds every item so the old selection's mark and overlay go
 * away. Images load through NativeImageLoader at the size last measured by any cover view.
 */
package com.norrorix.ly.store.adapter.diy;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Point;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.norrorix.ly.store.R;
import com.norrorix.ly.store.bean.DiyInfo;
import com.norrorix.ly.store.utils.Util;
import com.norrorix.ly.store.utils.cache.ImageLoadUtil;
import com.norrorix.ly.store.utils.cache.NativeImageLoader;
import com.norrorix.ly.store.view.imageview.MyImageView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import java.util.ArrayList;

@SuppressLint("InflateParams")
public class DiyChooseCverAdapter extends
		RecyclerView.Adapter<DiyChooseCverAdapter.MyViewHolder> {

	private Context mContext;
	private DisplayImageOptions mOptions;
	private LayoutInflater mInflater;
	/**
	 * Shared by all cells: holds the latest size reported by any cover view, 0,0 before the first
	 * measure.
	 */
	private Point mPoint = new Point(0, 0);
	private RecyclerView mRecycler_View;
	/**
	 * Index of the selected image, or -1 when none is selected.
	 */
	private int mCurrentIndex = -1;
	private ArrayList<String> mImageList = new ArrayList<String>();
	private String mFilePath = "";
	private int mWidth;
	private int mHight;
	private ChooseCoverFilter mFilter;

	public class MyViewHolder extends RecyclerView.ViewHolder {
		public RelativeLayout mItem_View;
		public MyImageView mCover_Img;
		public ImageView mChoose_Img;
		public RelativeLayout mChoose_View;

		public MyViewHolder(View itemView) {
			super(itemView);
			mItem_View = (RelativeLayout) itemView.findViewById(R.id.item_view);
			mCover_Img = (MyImageView) itemView.findViewById(R.id.cover_img);
			mChoose_Img = (ImageView) itemView.findViewById(R.id.choose_img);
			mChoose_View = (RelativeLayout) itemView
					.findViewById(R.id.choose_view);
			mCover_Img.setOnMeasureListener(new MyImageView.OnMeasureListener() {

				@Override
				public void onMeasureSize(int width, int height) {
					mPoint.set(width, height);
				}
			});
		}
	}

	@SuppressLint("InflateParams")
	public DiyChooseCverAdapter(Context context, ChooseCoverFilter filter,
			RecyclerView recyclerView, ArrayList<String> imageList) {
		this.mContext = context;
		this.mFilter = filter;
		this.mRecycler_View = recyclerView;
		this.mImageList = imageList;
		mInflater = LayoutInflater.from(mContext);

		mFilePath = DiyInfo.getmImgPath(mContext);
		mOptions = ImageLoadUtil.getIntance().initImgOptinos(false, false,
				true, ImageScaleType.IN_SAMPLE_INT, 0);

		// Cells are square at half the screen width; a width of 1080 gives 540 by 540.
		mWidth = Util.getScreenWidth(mContext) / 2;
		mHight = mWidth;
	}

	@Override
	public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		return new MyViewHolder(mInflater.inflate(
				R.layout.layout_choosecover_item, parent, false));
	}

	@Override
	public void onBindViewHolder(MyViewHolder vh, final int position) {
		// Fresh params on each bind replace whatever the inflated layout had.
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
				mWidth, mHight);
		vh.mItem_View.setLayoutParams(params);

		// Plain concatenation with no separator added, so the directory string must end with one.
		String ImagePath = mFilePath + mImageList.get(position);
		loadImages(vh, ImagePath);

		// Selection state is applied again on every bind because recycled holders keep the state
		// of their last item.
		if (position == mCurrentIndex) {
			vh.mChoose_Img.setImageResource(R.drawable.ic_image_selected);
			// Darkens the selected cover with a semi-transparent black filter.
			vh.mCover_Img.setColorFilter(Color.parseColor("#77000000"));
		} else {
			vh.mChoose_Img.setImageResource(R.drawable.ic_image_normal);
			vh.mCover_Img.setColorFilter(null);
		}
		// A new listener per bind captures this holder and position.
		vh.mChoose_View.setOnClickListener(new OnClickListenerImpl(vh, position));
	}

	/**
	 * Tags the view with the path so the async callback can find it. A bitmap returned at once is
	 * shown now; otherwise the placeholder shows until the callback finds the still-tagged view.
	 */
	private void loadImages(MyViewHolder vh, String Path) {
		// 给imageview设定tag，避免加载图片的时候造成图片的错位
		vh.mCover_Img.setTag(Path);
		Bitmap bitmap = NativeImageLoader.getInstance().loadNativeImage(Path,
				mPoint, mOptions, new NativeImageLoader.NativeImageCallBack() {

					@Override
					public void onImageLoader(Bitmap bitmap, String path) {
						ImageView mImageView = (ImageView) mRecycler_View
								.findViewWithTag(path);
						if (bitmap != null && mImageView != null) {
							mImageView.setImageBitmap(bitmap);
						}
					}
				});
		if (bitmap != null) {
			vh.mCover_Img.setImageBitmap(bitmap);
		} else {
			vh.mCover_Img.setImageResource(R.drawable.ic_image_before_loading);
		}
	}

	@Override
	public int getItemCount() {
		return mImageList.size();
	}

	/**
	 * Toggles selection for one bound position and reports each change to the filter.
	 */
	public class OnClickListenerImpl implements android.view.View.OnClickListener {

		private MyViewHolder vh;
		private int position;

		public OnClickListenerImpl(MyViewHolder viewHolder, int position) {
			this.vh = viewHolder;
			this.position = position;
		}

		@SuppressLint("NewApi")
		@Override
		public void onClick(View view) {
			switch (view.getId()) {
			case R.id.choose_view:
				// Tapping an unselected item selects it; tapping the selected one clears it back
				// to -1.
				if (mCurrentIndex != position) {
					mCurrentIndex = position;
					vh.mChoose_Img.setImageResource(R.drawable.ic_image_selected);
					vh.mCover_Img.setColorFilter(Color.parseColor("#77000000"));
					mFilter.chooseCover(mImageList.get(position));
				} else {
					mCurrentIndex = -1;
					vh.mChoose_Img.setImageResource(R.drawable.ic_image_normal);
					vh.mCover_Img.setColorFilter(null);
					// A single space, not a name, tells the filter that no cover is chosen.
					mFilter.chooseCover(" ");
				}
				// Rebinding everything clears the mark and overlay from the previously selected
				// cell.
				DiyChooseCverAdapter.this.notifyDataSetChanged();
				break;
			default:
				break;
			}
		}
	}

	/**
	 * Receives the bare image name from the list, without the directory prefix.
	 */
	public interface ChooseCoverFilter {
		public void chooseCover(String imageName);
	}
}
