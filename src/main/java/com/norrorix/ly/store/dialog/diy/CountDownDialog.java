/*
 * Shows a dialog that cannot be dismissed by the user and counts down once per second from 3, then
 * closes itself and notifies a callback. The constructor shows the dialog, and initUI then puts in
 * the layout, shows the starting number and posts the first delayed message. Each message the
 * handler receives lowers the count by one. It then either updates the text and posts the next
 * tick, or ends the countdown.
 */
package com.norrorix.ly.store.dialog.diy;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.Window;
import android.widget.TextView;

import com.norrorix.ly.store.R;

/**
 * 倒计时dialog
 *
 */
public class CountDownDialog {
    /**
     * Remaining seconds, lowered once per tick. Starting at 3, the text reads 3, 2, 1, and about
     * three seconds after the dialog appears the count reaches 0 and the callback fires.
     */
    private int mNormalCount = 3;//正常倒计时的秒数
    private Context mContext;
    private CountDownCustomFilter mCustomFilter;
    private AlertDialog mAlertDialog;
    private TextView mCountDown_Text;

    public interface CountDownCustomFilter {
        void countDownOver();//倒计时结束
    }

    private final int mHANDLER_COUNT_STOP = 1;

    @SuppressLint("HandlerLeak")
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case mHANDLER_COUNT_STOP:
                    mNormalCount--;
                    // At zero no further tick is posted. The dialog is dismissed and its reference
                    // cleared, and only then does countDownOver run.
                    if (mNormalCount == 0) {
                        removeMessages(mHANDLER_COUNT_STOP);
                        if (mAlertDialog != null && mAlertDialog.isShowing()) {
                            mAlertDialog.dismiss();
                            mAlertDialog = null;
                        }
                        mCustomFilter.countDownOver();
                        return;
                    }
                    mCountDown_Text.setText(String.valueOf(mNormalCount));
                    // The next tick is posted from inside handleMessage, so only one tick is
                    // pending at any time.
                    sendEmptyMessageDelayed(mHANDLER_COUNT_STOP, 1000);
                    break;
            }
        }
    };

    private CountDownDialog(Context context, CountDownCustomFilter customFilter) {
        mContext = context;
        mCustomFilter = customFilter;
        mAlertDialog = new AlertDialog.Builder(mContext).create();
        mAlertDialog.setCancelable(false);
        mAlertDialog.setCanceledOnTouchOutside(false);
        // An AlertDialog installs its own layout when it is first shown. Calling initUI after
        // show() lets the custom content view replace it.
        mAlertDialog.show();
        initUI();
    }

    private void initUI() {
        Window window = mAlertDialog.getWindow();
        window.setContentView(R.layout.layout_countdown_dialog);
        mCountDown_Text = (TextView) window.findViewById(R.id.countdown_text);
        mCountDown_Text.setText(String.valueOf(mNormalCount));
        mHandler.sendEmptyMessageDelayed(mHANDLER_COUNT_STOP, 1000);
    }
}
