/*
 * Binds photo names and their texts, matched by index, to rows with an image and an EditText. Each
 * row's TextWatcher writes edits straight into the shared texts list, so the owner reads the texts
 * from its own list without asking the adapter. MyViewHolder.mPosition is the key state: it is -1
 * while binding calls setText, so the watcher ignores that change, and it holds the bound index
 * otherwise.
 */
package com.norrorix.ly.store.adapter.diy;

import android.content.Context;
import android.graphics.Point;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.norrorix.ly.store.R;
import com.norrorix.ly.store.bean.DiyInfo;
import com.norrorix.ly.store.utils.cache.ImageLoadUtil;
import com.norrorix.ly.store.utils.cache.NativeImageLoader;
import com.norrorix.ly.store.view.imageview.MyImageView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import java.util.ArrayList;

/**
 * 图文编辑（逐张配文字）：每张照片一行，右边是这张照片的文字。输入直接写回 texts 中同一下标（DiyTextImageEditActivity
 * 保存时从它读取），点照片进入照片预览。两个列表按下标对应，texts 不短于 imgs。
 */
public class DiyTextImageEditVerAdapter extends RecyclerView.Adapter<DiyTextImageEditVerAdapter.MyViewHolder> {

	/**
	 * 点照片时回调，参数为照片下标
	 */
	public interface GotoPreviewPhotosFilter {
		void gotoPreviewPhotos(int position);
	}

	private Context mContext;
	private GotoPreviewPhotosFilter mFilter;
	private RecyclerView mRecycler_View;
	/* 照片文件名（作品 images/ 下） */
	private ArrayList<String> mImageList;
	/* 每张照片的文字 */
	private ArrayList<String> mTextList;
	private LayoutInflater mInflater;
	private DisplayImageOptions mOptions;
	private Point mPoint = new Point(0, 0);

	public DiyTextImageEditVerAdapter(Context context, GotoPreviewPhotosFilter filter, RecyclerView recyclerView,
			ArrayList<String> imgs, ArrayList<String> texts) {
		mContext = context;
		mFilter = filter;
		mRecycler_View = recyclerView;
		mImageList = imgs;
		mTextList = texts;
		mInflater = LayoutInflater.from(context);
		mOptions = ImageLoadUtil.getIntance().initImgOptinos(false, false, true, ImageScaleType.IN_SAMPLE_INT, 0);
	}

	@Override
	public int getItemCount() {
		// Rows follow the image list; mTextList.get(position) in onBindViewHolder throws if texts
		// is shorter.
		return mImageList.size();
	}

	@Override
	public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		return new MyViewHolder(mInflater.inflate(R.layout.layout_diy_text_image_edit_ver_item, parent, false));
	}

	@Override
	public void onBindViewHolder(MyViewHolder holder, final int position) {
		NativeImageLoader.getInstance().showNativeImage(holder.mImages_Img, mRecycler_View, DiyInfo.getmImgPath(mContext) + mImageList.get(position), mPoint, mOptions);
		// 先解除下标再填文字，免得复用的行把文字写到上一次绑定的下标
		holder.mPosition = -1;
		// setText fires afterTextChanged straight away. If a row recycled from index 4 is bound to
		// 7, a watcher still holding 4 would copy text 7 into slot 4; with -1 the write is
		// skipped.
		holder.mMessage_Edit.setText(mTextList.get(position));
		holder.mPosition = position;
		// The listener captures the index of this bind, as in the grid adapter.
		holder.mImages_Img.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mFilter.gotoPreviewPhotos(position);
			}
		});
	}


	public class MyViewHolder extends RecyclerView.ViewHolder {
		public MyImageView mImages_Img;
		public EditText mMessage_Edit;
		/* 当前绑定的下标，-1 表示正在绑定 */
		private int mPosition = -1;

		public MyViewHolder(View itemView) {
			super(itemView);
			mImages_Img = (MyImageView) itemView.findViewById(R.id.images_img);
			mMessage_Edit = (EditText) itemView.findViewById(R.id.message_dt);
			mImages_Img.setOnMeasureListener(new MyImageView.OnMeasureListener() {
				@Override
				public void onMeasureSize(int width, int height) {
					mPoint.set(width, height);
				}
			});
			// One watcher per holder, added in the constructor, so watchers do not pile up as the
			// row is rebound.
			mMessage_Edit.addTextChangedListener(new TextWatcher() {
				@Override
				public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				}

				@Override
				public void onTextChanged(CharSequence s, int start, int before, int count) {
				}

				@Override
				public void afterTextChanged(Editable s) {
					// The range check also skips the write if the texts list has since become
					// shorter than the bound index.
					if (mPosition >= 0 && mPosition < mTextList.size()) {
						mTextList.set(mPosition, s.toString());
					}
				}
			});
		}
	}
}
