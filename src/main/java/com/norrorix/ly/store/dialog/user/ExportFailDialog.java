/*
 * Shows an export error in a justified text view inside a dialog that only its close icon can
 * dismiss. Clicks go through onClick, which first drops rapid repeat taps using
 * Util.isFastDoubleClick and then matches the view id.
 */
package com.norrorix.ly.store.dialog.user;

import android.app.AlertDialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;

import com.norrorix.ly.store.R;
import com.norrorix.ly.store.utils.Util;
import com.norrorix.ly.store.view.text.JustifiedTextView;

/**
 * 导出失败dialog
 *
 */
public class ExportFailDialog implements View.OnClickListener {
    private AlertDialog mAlertDialog;
    private ImageView mClose_Img;
    private JustifiedTextView mMsg_Text;
    private Context mContext;

    public ExportFailDialog(Context context) {
        mContext = context;
        mAlertDialog = new AlertDialog.Builder(mContext).create();
        // Neither the back key nor a touch outside closes the dialog, so the close image is the
        // only way out.
        mAlertDialog.setCancelable(false);
        mAlertDialog.setCanceledOnTouchOutside(false);
        mAlertDialog.show();
        initUI();
        addEventListener();
    }

    private void initUI() {
        Window window = mAlertDialog.getWindow();
        window.setContentView(R.layout.layout_user_export_fail_dialog);
        mClose_Img = (ImageView) window.findViewById(R.id.close_img);
        mMsg_Text = (JustifiedTextView) window.findViewById(R.id.msg_text);
    }

    private void addEventListener() {
        mClose_Img.setOnClickListener(this);
    }

    public void setMessage(String errorMessage) {
        mMsg_Text.setText(errorMessage);
    }

    @Override
    public void onClick(View v) {
        // A tap that comes too soon after the previous one is ignored, so a double tap is handled
        // only once.
        if (Util.isFastDoubleClick()) {
            return;
        }
        switch (v.getId()) {
            case R.id.close_img:
                if (mAlertDialog != null && mAlertDialog.isShowing()) {
                    mAlertDialog.dismiss();
                    // Clearing the reference makes a later click skip the dismiss through the null
                    // check above.
                    mAlertDialog = null;
                }
                break;
        }
    }
}
