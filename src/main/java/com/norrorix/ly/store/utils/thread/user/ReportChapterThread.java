/*
 * Sends a chapter report as a form POST through OkHttpUtils and tells the user the outcome with
 * toasts. The constructor stores the context and the report text, and srart builds the parameters,
 * posts them and handles the reply in an anonymous callback. Both callbacks cast the context to
 * Activity, so it must be an Activity.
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

import org.json.JSONException;
import org.json.JSONObject;

public class ReportChapterThread {

    private WaitDialog mWaitDialog;
    private Context mContext;
    private String mContent = "";

    public ReportChapterThread(Context context, String content) {
        this.mContext = context;
        this.mContent = content;
    }

    public void srart() {
        HashMap<String, String> mParams = new HashMap<String, String>();
        mParams.put("", this.mContent);
        // The logged-in user id comes from Util and is sent as text.
        mParams.put("loginuserid", String.valueOf(Util.getLoginUserId(this.mContext)));
        mParams.put("platform", "Android - 1.1.2");
        mParams.put("version", "1");
        OkHttpUtils.post().url("").params(mParams).build().execute(new StringCallback() {

            @Override
            public void onError(Call call, Exception e) {
                // The isFinishing check keeps the callback from toasting into an Activity that is
                // already closing.
                if (mContext != null && !((Activity) mContext).isFinishing() && mWaitDialog != null) {
                    Util.closeDialog(mWaitDialog);
                    Util.toastMessage(mContext, e.toString());
                }
            }

            @Override
            public void onResponse(String response) {
                if (mContext != null && !((Activity) mContext).isFinishing()) {
                    try {
                        JSONObject mJsonObject = new JSONObject(response);
                        // A code of 0 shows the server's msg. Any other code closes the activity
                        // and shows the success string.
                        if (mJsonObject.getInt("code") == 0) {
                            Util.toastMessage(mContext, mJsonObject.getString("msg"));
                        } else {
                            Util.closeActivity(mContext);
                            Util.toastMessage(mContext, mContext.getResources().getString(R.string.jm_report_success_str));
                        }
                    } catch (JSONException mException) {
                        // Reached when the body is not valid JSON or lacks the code or msg key.
                        Util.toastMessage(mContext, mException.toString());
                    }
                }
            }
        });
    }
}
