/*
 * Shows a non-cancelable loading dialog with a frame animation and an optional message as soon as
 * it is constructed. closeDialog stops the animation and dismisses the dialog. After that the
 * AlertDialog is dropped, so later setCancelable and setOnCancelListener calls do nothing.
 */
package com.norrorix.ly.store.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.AnimationDrawable;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import com.norrorix.ly.store.R;

public class WaitDialog {

    private TextView mMsg_Text;
    private AnimationDrawable mAnimationDrawable;
    private AlertDialog mAlertDialog;

    public WaitDialog(Context mContext) {
        mAlertDialog = new AlertDialog.Builder(mContext).create();
        mAlertDialog.show();
        initUI();
    }

    private void initUI() {

        Window mWindow = mAlertDialog.getWindow();
        mWindow.setContentView(R.layout.layout_wait_dialog);
        // Takes effect because the dialog is already showing; setCancelable skips a dialog that is
        // not showing.
        this.setCancelable(false);
        mMsg_Text = (TextView) mWindow.findViewById(R.id.msg_text);
        ImageView mImageView = (ImageView) mWindow.findViewById(R.id.load_img);
        // The load_img drawable must be an AnimationDrawable, or this cast throws
        // ClassCastException.
        mAnimationDrawable = ((AnimationDrawable) mImageView.getDrawable());
        if (!mAnimationDrawable.isRunning()) {
            mAnimationDrawable.start();
        }
    }

    public void setMessage(int resId) {
        mMsg_Text.setText(resId);
    }

    public void setMessage(String msg) {
        mMsg_Text.setText(msg);
    }

    public void closeDialog() {

        // Dismissal is nested under the running check, so the dialog is closed only while its
        // animation is still running.
        if (mAnimationDrawable != null && mAnimationDrawable.isRunning()) {

            mAnimationDrawable.stop();
            if (mAlertDialog != null && mAlertDialog.isShowing()) {
                mAlertDialog.dismiss();
                mAlertDialog = null;
            }
        }
    }

    public void setCancelable(boolean isCancelable) {

        if (mAlertDialog != null && mAlertDialog.isShowing()) {

            mAlertDialog.setCancelable(isCancelable);
            mAlertDialog.setCanceledOnTouchOutside(isCancelable);
        }
    }

    /**
     * Takes View.VISIBLE, INVISIBLE or GONE.
     */
    public void setTextViewVisibility(int visibility) {
        mMsg_Text.setVisibility(visibility);
    }

    public void setOnCancelListener(DialogInterface.OnCancelListener listener) {

        if (mAlertDialog != null)
            mAlertDialog.setOnCancelListener(listener);
    }
}
