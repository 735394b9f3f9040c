/*
 * Shows a login dialog that cannot be cancelled and offers wx, QQ and Weibo sign-in, an account
 * login screen and a help screen. The constructor registers a local broadcast receiver for
 * "action.weiboCallback" and shows the AlertDialog. It then builds AuthLoginUtil, fills the window
 * and wires clicks, in that order, because the views exist only after the content is set. A
 * finished third-party auth arrives in onComplete, which starts an AuthLoginThread; its
 * loginSuccess callback closes the dialog. The open instance is kept in static mIntance, and
 * closeDialog clears it and unregisters the receiver.
 */
package com.norrorix.ly.store.dialog.user;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.norrorix.ly.store.R;
import com.norrorix.ly.store.a.user.UserHelpActivity;
import com.norrorix.ly.store.a.user.UserLoginActivity;
import com.norrorix.ly.store.bean.UserInfo;
import com.norrorix.ly.store.utils.Util;
import com.norrorix.ly.store.utils.thread.user.AuthLoginThread;
import com.norrorix.ly.store.utils.user.AuthLoginUtil;
import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.tencent.connect.auth.QQToken;

public class LoginDialog implements View.OnClickListener, AuthLoginUtil.AuthCustomFilter, AuthLoginThread.LoginCustomFilter {
    private Context mContext;
    public static LoginDialog mIntance;
    private ImageView mHelp_Img, mClose_Img;
    private LinearLayout mWx_View, mQQ_View, mWb_View, mExistLoginAccount_View;
    private AlertDialog mAlertDialog;

    private AuthLoginUtil mAuthLoginUtil;

    private LocalBroadcastManager broadcastManager;
    /**
     * Relays a Weibo result that came in by broadcast: it unpacks requestCode, resultCode (both
     * default 0) and data, and passes them to weiboLoginCallback. Nothing happens if the util has
     * not been built yet.
     */
    private BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // The filter registers only this action, so other intents are not delivered here.
            if (action.equals("action.weiboCallback")) {
                int requestCode = intent.getIntExtra("requestCode", 0);
                int resultCode = intent.getIntExtra("resultCode", 0);
                Intent data = intent.getParcelableExtra("data");
                if (mAuthLoginUtil != null) {
                    mAuthLoginUtil.weiboLoginCallback(requestCode, resultCode, data);
                }
            }
        }
    };
    private IntentFilter intentFiler = new IntentFilter();
    /**
     * Lets closeDialog unregister the receiver at most once, even if it is called repeatedly.
     */
    private boolean isRegistered = false; // 默认为没有注册过

    public LoginDialog(Context context) {
        mContext = context;

        intentFiler.addAction("action.weiboCallback");
        broadcastManager = LocalBroadcastManager.getInstance(context);
        // The receiver is registered before the dialog appears, so a callback that arrives while
        // the dialog is up is caught.
        broadcastManager.registerReceiver(broadcastReceiver, intentFiler);
        isRegistered = true;

        mAlertDialog = new AlertDialog.Builder(mContext).create();
        mAlertDialog.setCancelable(false);
        mAlertDialog.setCanceledOnTouchOutside(false);
        // The dialog is shown before initUI sets its window content; an AlertDialog installs its
        // own layout when first shown, which would replace content set earlier.
        mAlertDialog.show();
        initSDk();
        initUI();
        addEventListener();
    }

    /**
     * Returns null before initUI runs and after closeDialog.
     */
    public static LoginDialog getIntance() {
        return mIntance;
    }

    private void initSDk() {
        mAuthLoginUtil = new AuthLoginUtil(mContext);
        // Passes this object as the AuthCustomFilter, so completed third-party auths reach
        // onComplete.
        mAuthLoginUtil.initSdk(this);
    }

    // 初始化UI
    private void initUI() {
        // Setting the static here means the rebuild path in showDialog also publishes the
        // instance.
        mIntance = LoginDialog.this;
        Window window = mAlertDialog.getWindow();
        window.setContentView(R.layout.layout_login_dialog);

        mHelp_Img = (ImageView) window.findViewById(R.id.help_img);
        mClose_Img = (ImageView) window.findViewById(R.id.close_img);
        mWx_View = (LinearLayout) window.findViewById(R.id.wx_view);
        mQQ_View = (LinearLayout) window.findViewById(R.id.qq_view);
        mWb_View = (LinearLayout) window.findViewById(R.id.wb_view);
        mExistLoginAccount_View = (LinearLayout) window.findViewById(R.id.existloginaccount_view);
    }

    private void addEventListener() {
        mHelp_Img.setOnClickListener(this);
        mClose_Img.setOnClickListener(this);
        mWx_View.setOnClickListener(this);
        mQQ_View.setOnClickListener(this);
        mWb_View.setOnClickListener(this);
        mExistLoginAccount_View.setOnClickListener(this);
    }

    /**
     * Dismisses only a showing dialog but keeps mAlertDialog, so a later showDialog re-shows the
     * same window instead of rebuilding it.
     */
    public void closeDialog() {
        if (mAlertDialog != null && mAlertDialog.isShowing()) {
            mAlertDialog.dismiss();
        }
        mIntance = null;
        if (isRegistered) {
            broadcastManager.unregisterReceiver(broadcastReceiver);
            isRegistered = false;
        }
    }

    @Override
    public void onClick(View v) {
        // Drops rapid repeated taps so one press cannot start two auths or open two screens.
        if (Util.isFastDoubleClick())
            return;
        switch (v.getId()) {
            case R.id.help_img: {
                Intent intent = new Intent(mContext, UserHelpActivity.class);
                mContext.startActivity(intent);
                Util.openActivity(mContext);
                break;
            }
            case R.id.close_img:
                closeDialog();
                break;
            case R.id.wx_view:
                mAuthLoginUtil.wxAuth();
                break;
            case R.id.qq_view:
                mAuthLoginUtil.qqAuth();
                break;
            case R.id.wb_view:
                mAuthLoginUtil.wbAuth();
                break;
            case R.id.existloginaccount_view:
                mContext.startActivity(new Intent(mContext, UserLoginActivity.class));
                Util.openActivity(mContext);
                break;
        }
    }

    @Override
    public void onComplete(String openId, QQToken qqToken, String wxAccessToken, Oauth2AccessToken weiboToken, int fromType) {
        // Each completed auth starts its own thread, with this object as the LoginCustomFilter so
        // that loginSuccess is called back; fromType travels with the tokens.
        new AuthLoginThread(mContext, this, openId, wxAccessToken, qqToken, weiboToken, null, null, fromType).start();
    }

    @Override
    public void loginSuccess(UserInfo userInfo) {
        // The user info is handed to Util before the dialog closes.
        Util.isNeedOpenActivity(mContext, userInfo);
        closeDialog();
    }

    public boolean isShown() {
        // Reports false when no dialog has been built.
        return mAlertDialog == null ? false : mAlertDialog.isShowing();
    }

    /**
     * Builds and wires a dialog only when none exists; otherwise it re-shows the hidden one,
     * keeping its views and listeners.
     */
    public void showDialog() {
        if (mAlertDialog == null) {
            mAlertDialog = new AlertDialog.Builder(mContext).create();
            mAlertDialog.setCancelable(false);
            mAlertDialog.setCanceledOnTouchOutside(false);
            mAlertDialog.show();
            initSDk();
            initUI();
            addEventListener();
        } else if (!mAlertDialog.isShowing()) {
            mAlertDialog.show();
        }
    }
}
