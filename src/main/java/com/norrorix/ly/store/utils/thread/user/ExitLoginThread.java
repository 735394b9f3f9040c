/*
 * Logs the user out off the main thread: run() deletes the stored user row and resets the saved
 * login id to 0, then messages mHandler, which closes the wait dialog and calls exitLoginSuccess
 * on the thread that built this object.
 */
package com.norrorix.ly.store.utils.thread.user;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.norrorix.ly.store.R;
import com.norrorix.ly.store.bean.UserInfo;
import com.norrorix.ly.store.db.UserDao;
import com.norrorix.ly.store.dialog.WaitDialog;
import com.norrorix.ly.store.utils.Util;

/**
 * 退出登录
 *
 */
public class ExitLoginThread extends Thread {

    public interface ExitLoginCustomFilter {
        void exitLoginSuccess();
    }

    private Context mContext;
    private ExitLoginCustomFilter mCustomFilter;
    private WaitDialog mWaitDialog;
    private UserInfo mUserInfo;

    public ExitLoginThread(Context context, ExitLoginCustomFilter customFilter, UserInfo userInfo) {
        this.mContext = context;
        this.mCustomFilter = customFilter;
        this.mUserInfo = userInfo;
        this.mWaitDialog = new WaitDialog(mContext);
        this.mWaitDialog.setMessage(R.string.jm_exit_login_loading_dialog_str);
        this.mWaitDialog.setCancelable(false);
    }

    /**
     * A no-argument Handler bound to the constructing thread's Looper; it ignores the message
     * code, so any message closes the dialog and fires the callback there.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            Util.closeDialog(mWaitDialog);
            mCustomFilter.exitLoginSuccess();
        }
    };

    @Override
    public void run() {
        UserDao.getInstan(mContext).deleteUserByUserId(mUserInfo.mUserId);
        Util.setLoginUserId(mContext, 0);
        mHandler.sendEmptyMessage(1);
    }
}
