/*
 * Shows a dialog with a message area and three buttons that all report clicks to the single
 * listener passed in, which can tell them apart by view id. setWhichType picks which of two text
 * views the next setMessage call fills, and hides the other. setMessage reads the type at call
 * time, so the type must be set first. closeDialog dismisses the dialog and clears the reference.
 */
package com.norrorix.ly.store.dialog.diy;

import android.app.AlertDialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.norrorix.ly.store.R;

/**
 * diy 弹出框
 *
 */
public class DiyGroupMainDialog {

    private TextView mMsg_text;
    private TextView mVoice_Permission_Text;
    private Button mAdd_Picture_Btn;
    private Button mAdd_PictText_btn;
    private Button mAdd_Text_Btn;
    private AlertDialog mAlertDialog;
    private View.OnClickListener mListener;
    /**
     * Only the value 1 selects the plain message view. Any other value selects the
     * microphone-permission text view.
     */
    private int mWhichType = 1;//默认1（普通消息）；其它（麦克风权限提示）

    public DiyGroupMainDialog(Context context, View.OnClickListener listener) {
        mListener = listener;
        mAlertDialog = new AlertDialog.Builder(context).create();
        mAlertDialog.show();
        initUI();
        // Listeners are attached after initUI because the buttons are looked up there.
        addEventListener();
    }

    private void initUI() {
        Window window = mAlertDialog.getWindow();
        window.setContentView(R.layout.layout_group_main_dialog);
        mMsg_text = (TextView) window.findViewById(R.id.msg_text);
        mVoice_Permission_Text = (TextView) window.findViewById(R.id.voice_permission_text);
        mAdd_Picture_Btn = (Button) window.findViewById(R.id.add_picture_btn);
        mAdd_PictText_btn = (Button) window.findViewById(R.id.add_picttext_btn);
        mAdd_Text_Btn = (Button) window.findViewById(R.id.add_text_btn);
    }

    private void addEventListener() {
        mAdd_Picture_Btn.setOnClickListener(mListener);
        mAdd_PictText_btn.setOnClickListener(mListener);
        mAdd_Text_Btn.setOnClickListener(mListener);
    }

    /**
     * 设置哪一种 对话框类型
     *
     * @param type 1：普通消息 其它：麦克风权限提示
     */
    public void setWhichType(int type) {
        // Changing the type does not move text that is already shown. It only affects the next
        // setMessage call.
        mWhichType = type;
    }

    /**
     * Takes a string resource id. Visibility is switched on every call, so the shown view always
     * matches the current type.
     */
    public void setMessage(int resid) {
        if (mWhichType == 1) {
            mMsg_text.setVisibility(View.VISIBLE);
            mVoice_Permission_Text.setVisibility(View.GONE);
            mMsg_text.setText(resid);
        }else{
            mMsg_text.setVisibility(View.GONE);
            mVoice_Permission_Text.setVisibility(View.VISIBLE);
            mVoice_Permission_Text.setText(resid);
        }
    }

    public void setMessage(String message) {
        if (mWhichType == 1) {
            mMsg_text.setVisibility(View.VISIBLE);
            mVoice_Permission_Text.setVisibility(View.GONE);
            mMsg_text.setText(message);
        }else{
            mMsg_text.setVisibility(View.GONE);
            mVoice_Permission_Text.setVisibility(View.VISIBLE);
            mVoice_Permission_Text.setText(message);
        }
    }

    public void closeDialog() {
        if (mAlertDialog != null && mAlertDialog.isShowing()) {
            mAlertDialog.dismiss();
            // Clearing the reference makes a second closeDialog call do nothing.
            mAlertDialog = null;
        }
    }

}
