/*
 * Shows a reorderable grid of image file names; each name is resolved against DiyInfo.getmImgPath.
 * Pressing an item and moving after more than 100 ms starts an ItemTouchHelper drag, and
 * onItemMove reorders both the list and the stored JSON photo data in step. The delete button
 * removes an entry from the JSON and the list at the same index, but refuses to remove the last
 * remaining image. Tapping an item copies its drawing into a temporary ImageView that slides
 * toward the view at position mImageList.size(); the copy is then removed and the original shown
 * again.
 */
package com.norrorix.ly.store.adapter.diy;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.support.v4.view.MotionEventCompat;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.norrorix.ly.store.R;
import com.norrorix.ly.store.adapter.helper.OnItemMoveListener;
import com.norrorix.ly.store.bean.DiyInfo;
import com.norrorix.ly.store.utils.Util;
import com.norrorix.ly.store.utils.cache.ImageLoadUtil;
import com.norrorix.ly.store.utils.cache.NativeImageLoader;
import com.norrorix.ly.store.utils.json.JsonDataUtil;
import com.norrorix.ly.store.view.imageview.MyImageView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import java.util.ArrayList;

public class ImageTouchEditAdapter extends RecyclerView.Adapter<ImageTouchEditAdapter.MyViewHolder> implements OnItemMoveListener {
    private Context mContext;
    /**
     * File names relative to DiyInfo.getmImgPath. The caller's list is used directly, and its
     * order must match the photo order that JsonDataUtil keeps for mFromType.
     */
    private ArrayList<String> mImageList = new ArrayList<String>();
    /**
     * Performs the drag that the touch listener starts with startDrag.
     */
    private ItemTouchHelper mItemTouchHelper;
    private LayoutInflater mInflater;
    private DisplayImageOptions mOptions;
    /**
     * Decode size shared by all holders; each image's measure callback overwrites it.
     */
    private Point mPoint = new Point(0, 0);

    /**
     * Passed unchanged to every JsonDataUtil call.
     */
    private int mFromType = 1;

    public ImageTouchEditAdapter(Context context, ItemTouchHelper itemTouchHelper, final int fromType,
                                 ArrayList<String> imgList, RecyclerView recyclerView) {
        this.mContext = context;
        this.mItemTouchHelper = itemTouchHelper;
        this.mFromType = fromType;
        this.mImageList = imgList;
        this.mInflater = LayoutInflater.from(this.mContext);
        this.mRecycler_View = recyclerView;
        mOptions = ImageLoadUtil.getIntance().initImgOptinos(false, false, true, ImageScaleType.IN_SAMPLE_INT, 0);
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflated with the parent for layout params but not attached; RecyclerView attaches it
        // itself.
        return new MyViewHolder(mInflater.inflate(R.layout.layout_textbgedit_item, parent, false));
    }

    @Override
    public void onBindViewHolder(final MyViewHolder holder, final int position) {
        loadFMImage(holder.mImages_Img, DiyInfo.getmImgPath(mContext) + mImageList.get(position));
        holder.mDelete_Img.setVisibility(View.VISIBLE);
        holder.mDelete_Img.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // At least one image must remain, so deleting the only entry just shows a toast.
                if (mImageList.size() == 1) {
                    Util.toastMessage(mContext, R.string.jm_save_oneimage_str);
                } else {
                    // The stored JSON is updated before the list, using the same index, so both
                    // stay aligned. The index is the holder's current one: a drag moves items
                    // without binding them again.
                    int index = holder.getAdapterPosition();
                    JsonDataUtil.getIntance().jsonDeletePhoto(mContext, index,mFromType);
                    mImageList.remove(index);
                    notifyDataSetChanged();
                }
            }
        });

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The target is the view at index mImageList.size(), one past the last image. The
                // animation runs only when such a view is currently a child of the RecyclerView.
                View targetView = mRecycler_View.getLayoutManager().findViewByPosition(mImageList.size());
                View currentView = mRecycler_View.getLayoutManager().findViewByPosition(position);
                if(mRecycler_View.indexOfChild(targetView) >= 0){
                    int targetX;
                    int targetY;
                    RecyclerView.LayoutManager manager = mRecycler_View.getLayoutManager();
                    int spanCount = ((GridLayoutManager) manager).getSpanCount();
                    if (mImageList.size() % spanCount == 0) {
                        View preTargetView = mRecycler_View.getLayoutManager().findViewByPosition(mImageList.size());
                        targetX = preTargetView.getLeft();
                        targetY = preTargetView.getTop();
                    } else {
                        targetX = targetView.getLeft();
                        targetY = targetView.getTop();
                    }
                    // Both points are the views' left and top inside the RecyclerView, so their
                    // difference is the distance the copy travels.
                    startAnimation(mRecycler_View, currentView,targetX,targetY);
                }
            }
        });

        // A drag starts only when a MOVE comes more than SPACE_TIME after DOWN. For example, DOWN
        // at t and MOVE at t+150 ms gives 150 > 100, so startDrag runs. Returning true consumes
        // every event on this view.
        holder.mItem_View.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (MotionEventCompat.getActionMasked(event)) {
                    case MotionEvent.ACTION_DOWN:
                        startTime = System.currentTimeMillis();
                        break;
                    case MotionEvent.ACTION_UP:
                        startTime = 0;
                        break;
                    case MotionEvent.ACTION_MOVE:
                        long tempTime = System.currentTimeMillis() - startTime;
                        if (tempTime > SPACE_TIME) {
                            mItemTouchHelper.startDrag(holder);
                        }
                        break;
                    case MotionEvent.ACTION_CANCEL:
                        startTime = 0;
                        break;
                }
                return true;
            }
        });
    }

    private RecyclerView mRecycler_View;

    /**
     * Minimum press time in milliseconds before a move counts as a drag.
     */
    private static final long SPACE_TIME = 100;
    /**
     * One timestamp shared by all rows, set on DOWN and reset to 0 on UP and CANCEL.
     */
    private long startTime;

    /**
     * The copy is added to the RecyclerView's parent, so it can move outside the list's bounds.
     * The original is hidden while the copy moves and shown again when the animation ends.
     */
    private void startAnimation(RecyclerView recyclerView, final View currentView, float targetX,float targetY) {
        final ViewGroup viewGroup = (ViewGroup) recyclerView.getParent();
        final ImageView mirrorView = addMirrorView(viewGroup,recyclerView, currentView);
        // Relative offsets: a view at left 0 moving to a target at left 200 shifts the copy 200 px
        // to the right.
        Animation animation = getTranslateAnimator((targetX - currentView.getLeft()),(targetY - currentView.getTop()));
        currentView.setVisibility(View.INVISIBLE);
        mirrorView.startAnimation(animation);
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                viewGroup.removeView(mirrorView);
                // Makes the original visible again only if it is still hidden, leaving any other
                // visibility as it is.
                if (currentView.getVisibility() == View.INVISIBLE) {
                    currentView.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
    }

    /**
     * The old drawing cache is destroyed first so the capture shows the view's current state.
     * createBitmap makes a separate bitmap, which lets the cache be disabled right after. Margins
     * place the copy at the view's screen x, with y measured from the RecyclerView's screen top:
     * for a view at screen y 500 and a list at 300, the top margin is 200.
     */
    private ImageView addMirrorView(ViewGroup parent, RecyclerView recyclerView,View view) {
        view.destroyDrawingCache();
        view.setDrawingCacheEnabled(true);
        ImageView mirrorView = new ImageView(recyclerView.getContext());
        Bitmap bitmap = Bitmap.createBitmap(view.getDrawingCache());
        mirrorView.setImageBitmap(bitmap);
        view.setDrawingCacheEnabled(false);

        int[] locations = new int[2];
        view.getLocationOnScreen(locations);

        int[] parenLocations = new int[2];
        recyclerView.getLocationOnScreen(parenLocations);

        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(bitmap.getWidth(), bitmap.getHeight());
        layoutParams.setMargins(locations[0], locations[1] - parenLocations[1], 0, 0);

        parent.addView(mirrorView, layoutParams);
        return mirrorView;
    }

    /**
     * Length of the slide animation in milliseconds.
     */
    private static final long ANIM_TIME = 360;

    private TranslateAnimation getTranslateAnimator(float targetX,float targetY) {
        // Moves from the copy's own position to the absolute deltas. setFillAfter keeps the copy
        // at the end point until onAnimationEnd removes it.
        TranslateAnimation translateAnimation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0,
                Animation.ABSOLUTE, targetX, Animation.RELATIVE_TO_SELF, 0,
                Animation.ABSOLUTE, targetY);
        translateAnimation.setDuration(ANIM_TIME);
        translateAnimation.setFillAfter(true);
        return translateAnimation;
    }

    @Override
    public int getItemCount() {
        return mImageList.size();
    }

    /**
     * Every holder registers a measure callback that writes into the shared mPoint.
     */
    public class MyViewHolder extends RecyclerView.ViewHolder {
        public LinearLayout mItem_View;
        public TextView mChange_Tv;
        public ImageView mDelete_Img;
        public MyImageView mImages_Img;
        public View mDivision_View;

        public MyViewHolder(View itemView) {
            super(itemView);
            mItem_View = (LinearLayout) itemView.findViewById(R.id.item_view);
            mChange_Tv = (TextView) itemView.findViewById(R.id.change_tv);
            mDelete_Img = (ImageView) itemView.findViewById(R.id.delete_img);
            mImages_Img = (MyImageView) itemView.findViewById(R.id.images_img);
            mDivision_View = itemView.findViewById(R.id.division_view);
            mImages_Img.setOnMeasureListener(new MyImageView.OnMeasureListener() {
                @Override
                public void onMeasureSize(int width, int height) {
                    mPoint.set(width,height);
                }
            });
        }
    }

    private void loadFMImage(ImageView img, String imagePath) {
        // Tagged by full path so the async callback can find this view again in the RecyclerView.
        img.setTag(imagePath);
        Bitmap bitmap = NativeImageLoader.getInstance().loadNativeImage(imagePath, mPoint,mOptions, new NativeImageLoader.NativeImageCallBack() {
            @Override
            public void onImageLoader(Bitmap bitmap, String path) {
                ImageView img = (ImageView) mRecycler_View.findViewWithTag(path);
                if (bitmap != null && img != null) {
                    img.setImageBitmap(bitmap);
                }
            }
        });
        if (bitmap != null) {
            img.setImageBitmap(bitmap);
        } else {
            img.setImageResource(R.drawable.ic_image_before_loading);
        }
    }

    /**
     * Keeps the list and the stored JSON in the same order. For example, [a,b,c] moved from 0 to 2
     * becomes [b,c] after the removal and [b,c,a] after the insert. notifyItemMoved is used
     * instead of a full refresh so the drag in progress can continue.
     */
    @Override
    public void onItemMove(int fromPosition, int toPosition) {
        if(mImageList.size() > 1) {
            String sourceInfo = mImageList.get(fromPosition);
            mImageList.remove(fromPosition);
            mImageList.add(toPosition, sourceInfo);
            JsonDataUtil.getIntance().jsonSortPhoto(mContext, fromPosition, toPosition,mFromType);
            notifyItemMoved(fromPosition, toPosition);
        }
    }
}
