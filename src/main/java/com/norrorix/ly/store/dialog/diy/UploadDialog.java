/*
 * Shows a dialog with a round progress bar on a 0–100 scale and a text label. Callers push
 * progress through setProgress, set the text through setMessage and close the dialog with
 * closeDialog. The back key can cancel the dialog but touching outside cannot, and
 * setOnCancelListener lets the caller react to that cancel.
 */
package com.norrorix.ly.store.dialog.diy;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.Window;
import android.widget.TextView;

import com.norrorix.ly.store.R;
import com.norrorix.ly.store.view.RoundProgressBar;

/**
 * 显示上传进度的自定义Dialog
 *
 */
public class UploadDialog {
    private AlertDialog mAlertDialog;
    private RoundProgressBar mProgress_Bar;
    private TextView mProgress_Text;

    public UploadDialog(Context context) {
        mAlertDialog = new AlertDialog.Builder(context).create();
        mAlertDialog.setCancelable(true);
        mAlertDialog.setCanceledOnTouchOutside(false);
        mAlertDialog.show();
        initUI();
    }

    private void initUI() {
        Window window = mAlertDialog.getWindow();
        window.setContentView(R.layout.layout_upload_dialog);
        mProgress_Bar = (RoundProgressBar) window.findViewById(R.id.progress_bar);
        // Progress is measured against a maximum of 100, so setProgress(50) fills half the ring.
        mProgress_Bar.setMax(100);
        mProgress_Text = (TextView) window.findViewById(R.id.progress_text);
    }

    /**
     * synchronized makes concurrent calls on the same instance run one at a time.
     */
    public synchronized void setProgress(int progress) {
        mProgress_Bar.setProgress(progress);
    }

    public void setOnCancelListener(DialogInterface.OnCancelListener listener) {
        // The listener is only attached while the dialog is showing; after closeDialog, the call
        // does nothing.
        if (mAlertDialog != null && mAlertDialog.isShowing()) {
            mAlertDialog.setOnCancelListener(listener);
        }
    }

    public void closeDialog() {
        if (mAlertDialog != null && mAlertDialog.isShowing()) {
            mAlertDialog.dismiss();
            mAlertDialog = null;
        }
    }

    public void setMessage(int resid) {
        mProgress_Text.setText(resid);
    }
}
