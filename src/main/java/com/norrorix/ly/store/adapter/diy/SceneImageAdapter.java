/*
 * Shows scene images in a RecyclerView, loading each from local storage through NativeImageLoader.
 * A cover tagged with the image's path gets a bitmap returned at once, or the loading placeholder
 * until the loader's callback finds the cover by that tag and sets the bitmap. The constructor
 * also adds a RecyclerScrollListener to the given RecyclerView.
 */
package com.norrorix.ly.store.adapter.diy;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.norrorix.ly.store.R;
import com.norrorix.ly.store.bean.ImageInfo;
import com.norrorix.ly.store.utils.cache.ImageLoadUtil;
import com.norrorix.ly.store.utils.cache.NativeImageLoader;
import com.norrorix.ly.store.utils.recyclerview.RecyclerScrollListener;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import java.util.ArrayList;

public class SceneImageAdapter extends RecyclerView.Adapter<SceneImageAdapter.MyViewHolder> {
	private Context mContext;
	private RecyclerView mRecycler_View;

	private DisplayImageOptions mOptions;
	private Point mPoint = new Point(0, 0);
	// 场景列表
	private ArrayList<ImageInfo> mImageList = new ArrayList<ImageInfo>();

	public SceneImageAdapter(Context context, RecyclerView recycler_View, ArrayList<ImageInfo> mImageList) {
		super();
		this.mContext = context;
		this.mRecycler_View = recycler_View;
		// A new listener is added each time an adapter is built for this RecyclerView.
		this.mRecycler_View.addOnScrollListener(new RecyclerScrollListener());
		this.mImageList = mImageList;
		// These options name the same loading placeholder that loadImages sets by hand.
		this.mOptions = ImageLoadUtil.getIntance().initImgOptinos(R.drawable.ic_image_before_loading, false,false, false,ImageScaleType.IN_SAMPLE_INT,0);
	}
	@Override
	public int getItemCount() {
		return mImageList.size();
	}
	@Override
	public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		return new MyViewHolder(LayoutInflater.from(mContext).inflate(R.layout.layout_scene_image_item, parent, false));
	}
	@Override
	public void onBindViewHolder(MyViewHolder vh, int position) {
		ImageInfo imageInfo = mImageList.get(position);
		loadImages(vh,imageInfo);
	}
	/**
	 * 结果适配
	 *
	 * @param vh
	 * @param imageInfo
	 */
	private void loadImages(MyViewHolder vh,ImageInfo imageInfo) {
		// Tagging before the load lets the callback find this cover only while it still shows this
		// path.
		vh.mCover_Img.setTag(imageInfo.mMd5Path);
		// Nothing in this class changes mPoint, so the loader always receives (0, 0) from here.
		Bitmap bitmap = NativeImageLoader.getInstance().loadNativeImage(imageInfo.mMd5Path, mPoint,mOptions, new NativeImageLoader.NativeImageCallBack() {
			@Override
			public void onImageLoader(Bitmap bitmap, String url) {
				// If the cover was rebound to another path its tag no longer matches, the lookup
				// fails and the bitmap is not set.
				ImageView CoverImageView = (ImageView) mRecycler_View.findViewWithTag(url);
				if (bitmap != null && CoverImageView != null) {
					CoverImageView.setImageBitmap(bitmap);
				}
			}
		});
		if (bitmap != null) {
			vh.mCover_Img.setImageBitmap(bitmap);
		} else {
			vh.mCover_Img.setImageResource(R.drawable.ic_image_before_loading);
		}
	}
	public class MyViewHolder extends RecyclerView.ViewHolder {
		public ImageView mCover_Img,mTextTip_Img,mChoose_Img;
		public MyViewHolder(View itemView) {
			super(itemView);
			mCover_Img = (ImageView) itemView.findViewById(R.id.cover_img);
			mTextTip_Img = (ImageView) itemView.findViewById(R.id.texttip_img);
			mChoose_Img = (ImageView) itemView.findViewById(R.id.choose_img);
		}
	}
}
