/*
 * Shows a short message in a bottom-anchored, full-width dialog. It closes itself after mMaxTime
 * milliseconds (3000), or when the user touches outside it.
 */
package com.norrorix.ly.store.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.view.Gravity;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.norrorix.ly.store.R;
import com.norrorix.ly.store.utils.Util;

public class ToastDialog extends Dialog {

    private TextView mMsg_Text;
    private int mMaxTime = 3000;
    /**
     * Bound to the Looper of the thread that constructs the dialog, so that thread must have one,
     * normally the UI thread.
     */
    private Handler mHandler = new Handler();
    public Runnable mRunnable = new Runnable() {
        @Override
        public void run() {
            closeDialog();
        }
    };

    private int mScreenWidth;
    private int mTop;

    public ToastDialog(Context mContext) {
        super(mContext, R.style.jmDialog);
        setContentView(R.layout.layout_toast);
        setCancelable(true);
        setCanceledOnTouchOutside(true);
        mScreenWidth = mContext.getResources().getDisplayMetrics().widthPixels;
        mTop = Util.getStatusHeight(mContext);
    }

    public void showDialog(String msg) {

        Window mWindow = this.getWindow();
        mWindow.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
        WindowManager.LayoutParams attributes = mWindow.getAttributes();
        // With BOTTOM gravity, y is an offset up from the bottom edge, here the status bar height.
        attributes.y = mTop;
        attributes.width = mScreenWidth;
        mMsg_Text = (TextView) findViewById(R.id.msg_text);
        mMsg_Text.setText(msg);
        show();
        mHandler.postDelayed(mRunnable, mMaxTime);
    }

    public void closeDialog() {

        if (isShowing()) {

            // removeCallbacks drops every pending post of mRunnable, including extra ones left by
            // repeated showDialog calls.
            mHandler.removeCallbacks(mRunnable);
            dismiss();
        }
    }
}
