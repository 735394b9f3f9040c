/*
 * Wraps an AlertDialog with a custom two-button layout and shows it as soon as it is constructed.
 * The message goes into one of two text views chosen by mWhichType, so setWhichType must be called
 * before setMessage. The buttons only run the caller's listeners and never dismiss the dialog
 * themselves; that is left to closeDialog.
 */
package com.norrorix.ly.store.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.norrorix.ly.store.R;

public class NormalDialog {

    /**
     * 1: 显示 msg_text，其他: 显示 voice_permission_text
     */
    private int mWhichType = 1;

    private TextView mMsg_text;
    private TextView mVoice_Permission_Text;
    private TextView mSure_Text;
    private TextView mCancel_Text;
    private AlertDialog mAlertDialog;

    public NormalDialog(Context mContext) {

        // show() comes before initUI because AlertDialog builds its own content on first show;
        // setting the window content afterwards keeps the custom layout.
        mAlertDialog = new AlertDialog.Builder(mContext).create();
        mAlertDialog.show();
        initUI();
    }

    private void initUI() {

        Window mWindow = mAlertDialog.getWindow();
        mWindow.setContentView(R.layout.layout_normal_dialog);
        mMsg_text = (TextView) mWindow.findViewById(R.id.msg_text);
        mVoice_Permission_Text = (TextView) mWindow.findViewById(R.id.voice_permission_text);
        mSure_Text = (TextView) mWindow.findViewById(R.id.sure_text);
        mCancel_Text = (TextView) mWindow.findViewById(R.id.cancel_text);
    }

    public void setWhichType(int type) {
        mWhichType = type;
    }

    /**
     * Sets both views' visibility on each call, so calling again after changing the type moves the
     * text to the other view. The view filled earlier keeps its old text while hidden.
     */
    public void setMessage(int resId) {
        if (mWhichType == 1) {
            mMsg_text.setVisibility(View.VISIBLE);
            mVoice_Permission_Text.setVisibility(View.GONE);
            mMsg_text.setText(resId);
        } else {
            mMsg_text.setVisibility(View.GONE);
            mVoice_Permission_Text.setVisibility(View.VISIBLE);
            mVoice_Permission_Text.setText(resId);
        }
    }

    public void setMessage(String msg) {
        if (mWhichType == 1) {
            mMsg_text.setVisibility(View.VISIBLE);
            mVoice_Permission_Text.setVisibility(View.GONE);
            mMsg_text.setText(msg);
        } else {
            mMsg_text.setVisibility(View.GONE);
            mVoice_Permission_Text.setVisibility(View.VISIBLE);
            mVoice_Permission_Text.setText(msg);
        }
    }

    public void setPositiveButton(int resId, View.OnClickListener mListener) {

        mSure_Text.setText(resId);
        mSure_Text.setOnClickListener(mListener);
    }

    public void setNegativeButton(int resId, View.OnClickListener mListener) {

        mCancel_Text.setText(resId);
        mCancel_Text.setOnClickListener(mListener);
    }

    public void closeDialog() {

        if (mAlertDialog != null && mAlertDialog.isShowing()) {

            mAlertDialog.dismiss();
            // Nulled so that a second call does nothing.
            mAlertDialog = null;
        }
    }
}
