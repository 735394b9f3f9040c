/*
 * Shows online images as a grid of square cells, each a quarter of the screen width, and lets the
 * user choose at most one of them as the background. Choosing an image passes it to
 * BackGroundImageActivity, and choosing it again clears the background. The chosen image is kept
 * as its ImageInfo.mPosition in mCurrentIndex, and every bind redraws the selection mark and dark
 * cover filter from that value. Bitmaps come from NativeImageLoader, either at once from what it
 * returns or later through a callback that finds the cover by its path tag.
 */
package com.norrorix.ly.store.adapter.diy;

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
import com.norrorix.ly.store.a.diy.BackGroundImageActivity;
import com.norrorix.ly.store.bean.ImageInfo;
import com.norrorix.ly.store.utils.Util;
import com.norrorix.ly.store.utils.cache.ImageLoadUtil;
import com.norrorix.ly.store.utils.cache.NativeImageLoader;
import com.norrorix.ly.store.view.imageview.MyImageView_full;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import java.util.ArrayList;

public class OnlineImageAdapter extends RecyclerView.Adapter<OnlineImageAdapter.MyViewHolder> {
	private Context mContext;
	private RecyclerView mRecycler_View;
	private LayoutInflater mInflater;
	private DisplayImageOptions mOptions;
	/**
	 * Both are a quarter of the screen width, so on a screen 1080 pixels wide each cell is 270 by
	 * 270.
	 */
	private int mWidth, mHight;
	/**
	 * Shared by all holders; each cover's measure callback overwrites it, so the loader gets the
	 * size last measured.
	 */
	private Point mPoint = new Point(0, 0);
	private ArrayList<ImageInfo> mImageList = new ArrayList<ImageInfo>();
	/**
	 * Holds the mPosition field of the chosen ImageInfo, not the adapter position; -1 means no
	 * image is chosen, which is the state at start.
	 */
	private int mCurrentIndex = -1;

	public OnlineImageAdapter(Context context, RecyclerView recycler_View,ArrayList<ImageInfo> mImageList, int mFromType) {
		super();
		this.mContext = context;
		this.mRecycler_View = recycler_View;
		this.mImageList = mImageList;
		this.mOptions = ImageLoadUtil.getIntance().initImgOptinos(false, false, true,ImageScaleType.IN_SAMPLE_INT,0);
		this.mInflater = LayoutInflater.from(mContext);
		this.mWidth = Util.getScreenWidth(mContext) / 4;
		this.mHight = mWidth;
	}

	@Override
	public int getItemCount() {
		return mImageList.size();
	}

	@Override
	public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		return new MyViewHolder(mInflater.inflate(R.layout.layout_image_show_online_item, parent, false));
	}

	@Override
	public void onBindViewHolder(MyViewHolder vh, int position) {
		// New parameters are set on each bind, so a recycled cell always gets the square size.
		RelativeLayout.LayoutParams itemParams = new RelativeLayout.LayoutParams(mWidth, mHight);
		vh.mItem_View.setLayoutParams(itemParams);
		ImageInfo imageInfo = mImageList.get(position);
		loadImages(vh,imageInfo);
		// mIsChoose is rewritten from mCurrentIndex on every bind, so it follows the single
		// selection.
		if (mCurrentIndex == imageInfo.mPosition) {
			imageInfo.mIsChoose = 1;
			vh.mChoose_Img.setImageResource(R.drawable.ic_image_selected);
			vh.mCover_Img.setColorFilter(Color.parseColor("#77000000"));
		} else {
			imageInfo.mIsChoose = 0;
			vh.mChoose_Img.setImageResource(R.drawable.ic_image_normal);
			vh.mCover_Img.setColorFilter(null);
		}
		vh.mChoose_View.setOnClickListener(new MyOnClickListener(vh, imageInfo));
	}
	private class MyOnClickListener implements View.OnClickListener {
		public MyViewHolder vholder;
		public ImageInfo imageInfo;

		public MyOnClickListener(MyViewHolder vholder, ImageInfo imageInfo) {
			this.vholder = vholder;
			this.imageInfo = imageInfo;
		}

		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.choose_view:
				// With image 5 chosen, a click on it sets the background to none and mCurrentIndex
				// to -1; a click on image 8 instead makes 8 the background and the chosen index.
				if (mCurrentIndex == imageInfo.mPosition) {
					BackGroundImageActivity.getIntance().setBgImage(-1, null);
					mCurrentIndex = -1;
					imageInfo.mIsChoose = 0;
					vholder.mChoose_Img.setImageResource(R.drawable.ic_image_normal);
					vholder.mCover_Img.setColorFilter(null);
				} else {
					BackGroundImageActivity.getIntance().setBgImage(1,imageInfo);
					mCurrentIndex = imageInfo.mPosition;
					imageInfo.mIsChoose = 1;
					vholder.mChoose_Img.setImageResource(R.drawable.ic_image_selected);
					vholder.mCover_Img.setColorFilter(Color.parseColor("#77000000"));
				}			
				// The lines above change only the clicked cell; rebinding all rows removes the
				// mark from the cell chosen before.
				notifyDataSetChanged();
				break;
			default:
				break;
			}
		}
	}
	/**
	 * 结果适配
	 * 
	 * @param vh
	 * @param imageInfo
	 */
	private void loadImages(MyViewHolder vh,ImageInfo imageInfo) {
		// The tag is set before loading so the callback can tell whether this cover still shows
		// this path.
		vh.mCover_Img.setTag(imageInfo.mMd5Path);
		// Returns a bitmap when one is ready now; otherwise null, and the callback delivers it
		// later with its path as url.
		Bitmap bitmap = NativeImageLoader.getInstance().loadOnLineImage(imageInfo.mMd5Path,mPoint,mOptions, new NativeImageLoader.NativeImageCallBack() {
			@Override
			public void onImageLoader(Bitmap bitmap, String url) {
				// A cover recycled for another image carries another tag, so the lookup misses it
				// and the late bitmap is dropped.
				ImageView CoverImageView = (ImageView) mRecycler_View.findViewWithTag(url);
				if (bitmap != null && CoverImageView != null) {
					CoverImageView.setImageBitmap(bitmap);
				}
			}
		});
		if (bitmap != null) {
			vh.mCover_Img.setImageBitmap(bitmap);
		} else {
			// Placeholder until the callback sets the loaded bitmap.
			vh.mCover_Img.setImageResource(R.drawable.ic_image_before_loading);
		}
	}
	public class MyViewHolder extends RecyclerView.ViewHolder {
		public RelativeLayout mItem_View,mChoose_View;
		public MyImageView_full mCover_Img;
		public ImageView mChoose_Img;
		public MyViewHolder(View itemView) {
			super(itemView);
			mItem_View = (RelativeLayout) itemView.findViewById(R.id.item_view);
			mCover_Img = (MyImageView_full) itemView.findViewById(R.id.cover_img);
			mCover_Img.setOnMeasureListener(new MyImageView_full.OnMeasureListener() {
				@Override
				public void onMeasureSize(int width, int height) {
					mPoint.set(width, height);
				}
			});
			mChoose_Img = (ImageView) itemView.findViewById(R.id.choose_img);
			mChoose_View = (RelativeLayout) itemView.findViewById(R.id.choose_view);
		}
	}
}
