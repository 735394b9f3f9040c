/*
 * Submits an advice entry (content plus reason) for a work and closes the calling Activity when
 * the server accepts it. start() builds the form and posts it; the callback creates a
 * non-cancelable WaitDialog before sending and closes it on every outcome while the Activity is
 * alive. It then toasts the server message, a success string or the exception text. This request
 * has no tag and no cancel path.
 */
package com.norrorix.ly.store.utils.thread.user;

import android.app.Activity;
import android.content.Context;

import com.norrorix.ly.store.R;
import com.norrorix.ly.store.dialog.WaitDialog;
import com.norrorix.ly.store.utils.Util;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.util.HashMap;

import okhttp3.Call;
import okhttp3.Request;

import org.json.JSONException;
import org.json.JSONObject;

public class InsertExportAdviceThread {
    private Context mContext;
    private WaitDialog mWaitDialog;
    private int mChapterId;
    /**
     * Both default to empty strings but are always overwritten by the constructor.
     */
    private String mContent = "", mReason = "";

    public InsertExportAdviceThread(Context context, String content, String reason, int chapterId) {
        this.mContext = context;
        this.mContent = content;
        this.mReason = reason;
        this.mChapterId = chapterId;
    }

    public void start() {
        HashMap<String, String> mParams = new HashMap<String, String>();
        mParams.put("workid", String.valueOf(this.mChapterId));
        mParams.put("content", this.mContent);
        mParams.put("reason", this.mReason);
        mParams.put("loginuserid", String.valueOf(Util.getLoginUserId(this.mContext)));
        mParams.put("platform", "Android - 1.1.2");
        mParams.put("version", "1");
        OkHttpUtils.post().url("http://api.example:8080/jmtravel/json/insertexportadvice").params(mParams).build().execute(new StringCallback() {
            @Override
            public void onBefore(Request request) {
                mWaitDialog = new WaitDialog(mContext);
                mWaitDialog.setMessage(R.string.jm_insert_advice_dialog_str);
                // The dialog is not cancelable, so the user cannot back out while the post is in
                // flight; only a callback closes it.
                mWaitDialog.setCancelable(false);
            }

            @Override
            public void onError(Call call, Exception e) {
                // The cast requires an Activity Context, and nothing is shown once that Activity
                // is finishing.
                if (mContext != null && !((Activity) mContext).isFinishing()) {
                    Util.closeDialog(mWaitDialog);
                    Util.toastMessage(mContext, e.toString());
                }
            }

            @Override
            public void onResponse(String response) {
                if (mContext != null && !((Activity) mContext).isFinishing()) {
                    try {
                        Util.closeDialog(mWaitDialog);
                        JSONObject mJsonObject = new JSONObject(response);
                        // A code of 0 marks a server-side failure whose reason is in msg; every
                        // other code counts as accepted.
                        if (mJsonObject.getInt("code") == 0) {
                            // 错误
                            Util.toastMessage(mContext, mJsonObject.getString("msg"));
                        } else {
                            // 正常
                            Util.toastMessage(mContext, mContext.getResources().getString(R.string.jm_insert_advice_success_str));
                            // The calling Activity is closed only on success; on failure or a JSON
                            // error it stays open after the toast.
                            Util.closeActivity(mContext);
                        }
                    } catch (JSONException mException) {
                        Util.toastMessage(mContext, mException.toString());
                    }
                }
            }
        });
    }
}
