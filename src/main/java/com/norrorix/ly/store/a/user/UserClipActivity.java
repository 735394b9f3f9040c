/*
 * Lets the user crop an image file into a head image. The path arrives in the "filePath" extra.
 * The image is loaded scaled to the screen width less 60dp and shown in a crop view, and the crop
 * button appears only once a bitmap is in place. Cropping runs in a background task that reduces
 * the crop to 150 by 150 pixels and writes it to a fixed cache file. It then finishes this screen
 * and any open ImageShowActivity and ImageCategoryActivity before handing the file to
 * UserPerfectActivity.
 */
package com.norrorix.ly.store.a.user;

import android.app.Activity;
import android.graphics.Bitmap;
import android.media.ThumbnailUtils;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norrorix.ly.store.R;
import com.norrorix.ly.store.a.diy.ImageCategoryActivity;
import com.norrorix.ly.store.a.diy.ImageShowActivity;
import com.norrorix.ly.store.dialog.WaitDialog;
import com.norrorix.ly.store.utils.Util;
import com.norrorix.ly.store.utils.cache.ImageLoadUtil;
import com.norrorix.ly.store.utils.file.FileUtil;
import com.norrorix.ly.store.view.imageview.ClipImageView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.assist.ImageSize;
import com.nostra13.universalimageloader.core.download.ImageDownloader;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.umeng.analytics.MobclickAgent;

import java.io.File;

public class UserClipActivity extends Activity implements View.OnClickListener {
    private RelativeLayout mBack_View;
    private TextView mTitle_Text;
    private RelativeLayout mOperate_View;
    private TextView mOperate_Text;
    private ClipImageView mClip_Img;

    private DisplayImageOptions mOptions;

    private String mFilePath = "";
    private File mCacheFile;
    private WaitDialog mWaitDialog;

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_clip);
        getIntentData();
        initUI();
        addEventListener();
        loadImage();
    }

    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
    }

    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    private void getIntentData() {
        mFilePath = getIntent().getStringExtra("filePath");
        // The file name is appended directly to the cache path string, so every crop targets the
        // same headimage.png.
        mCacheFile = new File(FileUtil.getIntance().getCacheFile(this) + "headimage.png");
        mOptions = ImageLoadUtil.getIntance().initImgOptinos(false, false, true, ImageScaleType.IN_SAMPLE_INT, 0);
    }

    private void initUI() {
        mBack_View = (RelativeLayout) findViewById(R.id.back_view);
        mTitle_Text = (TextView) findViewById(R.id.title_text);
        mTitle_Text.setText(R.string.jm_user_head_clip_str);
        mOperate_View = (RelativeLayout) findViewById(R.id.operate_view);
        mOperate_Text = (TextView) findViewById(R.id.operate_text);
        mOperate_Text.setText(R.string.jm_clip_str);
        mClip_Img = (ClipImageView) findViewById(R.id.clip_img);
    }

    private void addEventListener() {
        mBack_View.setOnClickListener(this);
        mOperate_View.setOnClickListener(this);
    }

    private void loadImage() {
        DisplayMetrics dm = getResources().getDisplayMetrics();
        // Target square side: for example, 1080px wide at density 3 gives 1080 - 180 = 900, so the
        // image is decoded for a 900 by 900 area.
        int width = (int) (dm.widthPixels - (dm.density * 60));
        ImageLoader.getInstance().loadImage(ImageDownloader.Scheme.FILE.wrap(mFilePath), new ImageSize(width, width), mOptions, new SimpleImageLoadingListener() {
            public void onLoadingComplete(String imageUri, View view, Bitmap bitmap) {
                super.onLoadingComplete(imageUri, view, bitmap);
                if (bitmap != null) {
                    // The crop button is made visible only here, after a bitmap has loaded; a
                    // failed load leaves it as the layout set it.
                    mOperate_View.setVisibility(View.VISIBLE);
                    mClip_Img.setImageBitmap(bitmap);
                }
            }
        });
    }

    private void clipImage() {
        // Cropping, scaling and saving run off the main thread, while the dialog and the screen
        // changes stay on it in onPreExecute and onPostExecute.
        new AsyncTask<String, String, Bitmap>() {
            protected void onPreExecute() {
                mWaitDialog = new WaitDialog(UserClipActivity.this);
                mWaitDialog.setMessage(R.string.jm_clip_head_loading_dialog_str);
                mWaitDialog.setCancelable(false);
            }

            protected Bitmap doInBackground(String... params) {
                Bitmap srcBmp = mClip_Img.clip();
                if (srcBmp == null) {
                    return null;
                } else {
                    // extractThumbnail scales and centre-crops the selection to exactly 150 by 150
                    // pixels.
                    Bitmap bmp = ThumbnailUtils.extractThumbnail(srcBmp, 150, 150);
                    if (bmp == null) {
                        return null;
                    } else {
                        // Saved before returning, so the file is written by the time onPostExecute
                        // hands it on.
                        FileUtil.getIntance().saveBitmapToLocal(bmp, mCacheFile);
                        return bmp;
                    }
                }
            }

            protected void onPostExecute(Bitmap bitmap) {
                Util.closeDialog(mWaitDialog);
                if (bitmap == null) {
                    Util.toastMessage(UserClipActivity.this, R.string.jm_user_head_clip_error_str);
                } else {
                    // The bitmap is recycled because only the saved file is passed on.
                    bitmap.recycle();
                    // This screen and any open picker screens are finished first; the saved file
                    // then goes to UserPerfectActivity only if an instance exists.
                    UserClipActivity.this.finish();
                    if (ImageShowActivity.getIntance() != null) {
                        ImageShowActivity.getIntance().finish();
                    }
                    if (ImageCategoryActivity.getIntance() != null) {
                        ImageCategoryActivity.getIntance().finish();
                    }
                    if (UserPerfectActivity.getIntance() != null) {
                        UserPerfectActivity.getIntance().checkThread(mCacheFile, 1);
                    }
                }
            }
        }.execute();
    }

    public void onClick(View v) {
        // Fast repeated taps are ignored, so one tap starts at most one crop task.
        if (!Util.isFastDoubleClick()) {
            switch (v.getId()) {
                case R.id.back_view:
                    onBackPressed();
                    break;
                case R.id.operate_view:
                    clipImage();
                    break;
            }
        }
    }

    public void onBackPressed() {
        Util.closeActivity(this);
    }
}
