/*
 * Binds a list of photo file names to image cells, loading each from the work's image directory.
 * Taps are reported by index to the GotoPreviewPhotosFilter declared in
 * DiyTextImageEditVerAdapter. The list is held by reference, so changes made by its owner appear
 * after a notify call.
 */
package com.norrorix.ly.store.adapter.diy;

import android.content.Context;
import android.graphics.Point;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.norrorix.ly.store.R;
import com.norrorix.ly.store.bean.DiyInfo;
import com.norrorix.ly.store.utils.cache.ImageLoadUtil;
import com.norrorix.ly.store.utils.cache.NativeImageLoader;
import com.norrorix.ly.store.view.imageview.MyImageView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import java.util.ArrayList;

/**
 * 图文编辑（组合文字）：照片的三列格子（文字在页面上方的 content_edit 中统一输入），点照片进入照片预览。
 */
public class DiyTextImageEditHorAdapter extends RecyclerView.Adapter<DiyTextImageEditHorAdapter.MyViewHolder> {

	private Context mContext;
	private DiyTextImageEditVerAdapter.GotoPreviewPhotosFilter mFilter;
	private RecyclerView mRecycler_View;
	/* 照片文件名（作品 images/ 下） */
	private ArrayList<String> mImageList;
	private LayoutInflater mInflater;
	private DisplayImageOptions mOptions;
	/**
	 * Shared by all cells and set by whichever image measured last; the loader uses it as the
	 * target size.
	 */
	private Point mPoint = new Point(0, 0);

	public DiyTextImageEditHorAdapter(Context context, DiyTextImageEditVerAdapter.GotoPreviewPhotosFilter filter,
			RecyclerView recyclerView, ArrayList<String> imgs) {
		mContext = context;
		mFilter = filter;
		// Passed to the native loader along with the image view on every bind.
		mRecycler_View = recyclerView;
		mImageList = imgs;
		mInflater = LayoutInflater.from(context);
		mOptions = ImageLoadUtil.getIntance().initImgOptinos(false, false, true, ImageScaleType.IN_SAMPLE_INT, 0);
	}

	@Override
	public int getItemCount() {
		return mImageList.size();
	}

	@Override
	public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		return new MyViewHolder(mInflater.inflate(R.layout.layout_diy_text_image_edit_hor_item, parent, false));
	}

	@Override
	public void onBindViewHolder(MyViewHolder holder, final int position) {
		// The full path is built on each bind from the current image directory and the file name.
		NativeImageLoader.getInstance().showNativeImage(holder.mImages_Img, mRecycler_View, DiyInfo.getmImgPath(mContext) + mImageList.get(position), mPoint, mOptions);
		// A new listener is set on each bind, so the index it reports is the one this row was last
		// bound to.
		holder.mImages_Img.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mFilter.gotoPreviewPhotos(position);
			}
		});
	}


	public class MyViewHolder extends RecyclerView.ViewHolder {
		public MyImageView mImages_Img;

		public MyViewHolder(View itemView) {
			super(itemView);
			mImages_Img = (MyImageView) itemView.findViewById(R.id.images_img);
			mImages_Img.setOnMeasureListener(new MyImageView.OnMeasureListener() {
				@Override
				public void onMeasureSize(int width, int height) {
					mPoint.set(width, height);
				}
			});
		}
	}
}
