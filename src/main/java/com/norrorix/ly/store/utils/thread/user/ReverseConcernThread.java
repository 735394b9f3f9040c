/*
 * Toggles whether the login user follows the given user. It posts the target's id, and the server
 * flips the relation and returns the new concernstatus. The result is written back into the
 * caller's UserInfo, and the listener is then told which way the toggle went: cancelConcernSuccess
 * with the list position when the status became 0, and reverseConcernSuccess otherwise. The wait
 * dialog's text is chosen from the status held before the request.
 */
package com.norrorix.ly.store.utils.thread.user;

import android.app.Activity;
import android.content.Context;

import com.norrorix.ly.store.R;
import com.norrorix.ly.store.bean.UserInfo;
import com.norrorix.ly.store.dialog.WaitDialog;
import com.norrorix.ly.store.utils.Util;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.util.HashMap;

import okhttp3.Call;
import okhttp3.Request;

import org.json.JSONException;
import org.json.JSONObject;

public class ReverseConcernThread {
    private Context mContext;
    private UserInfo mUserInfo;
    private WaitDialog mWaitDialog;
    /**
     * The position is never used here; it is only passed back through cancelConcernSuccess.
     */
    private int mPosition;
    private ReverseConcernCustomFilter mCustomFilter;

    public ReverseConcernThread(Context context, ReverseConcernCustomFilter customFilter, UserInfo userInfo, int position) {
        this.mContext = context;
        this.mCustomFilter = customFilter;
        this.mUserInfo = userInfo;
        this.mPosition = position;
    }

    public void start() {
        HashMap<String, String> mParams = new HashMap<String, String>();
        mParams.put("concernuserid", String.valueOf(mUserInfo.mUserId));
        mParams.put("loginuserid", String.valueOf(Util.getLoginUserId(this.mContext)));
        mParams.put("platform", "Android - 1.1.2");
        mParams.put("version", "1");
        OkHttpUtils.post().url("http://api.example:8080/jmtravel/json/reverseconcern").params(mParams).build().execute(new StringCallback() {
            @Override
            public void onBefore(Request request) {
                mWaitDialog = new WaitDialog(mContext);
                // A status of 0 before the call selects the add-concern message; any other value
                // selects the cancel-concern message. For example, status 0 shows the add text,
                // and status 1 shows the cancel text.
                mWaitDialog.setMessage(mUserInfo.mConcernStatus == 0 ? R.string.jm_add_concern_loading_dialog_str : R.string.jm_cancel_concern_loading_dialog_str);
                mWaitDialog.setCancelable(false);
            }

            @Override
            public void onError(Call call, Exception e) {
                // This needs an Activity Context, and closing or toasting also needs the dialog to
                // have been created in onBefore.
                if (mContext != null && !((Activity) mContext).isFinishing() && mWaitDialog != null) {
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
                        // A code of 0 is a server failure, and msg is shown; otherwise the first
                        // element of data carries the new state.
                        if (mJsonObject.getInt("code") == 0) {
                            // 失败
                            Util.toastMessage(mContext, mJsonObject.getString("msg"));
                        } else {
                            // 成功
                            JSONObject mJsonSubObject = mJsonObject.getJSONArray("data").getJSONObject(0);
                            // This overwrites the caller's UserInfo in place, so every holder of
                            // that object sees the new status before the listener runs.
                            mUserInfo.mConcernStatus = mJsonSubObject.getInt("concernstatus");
                            // The status after the toggle chooses the callback: 0 means the user
                            // is now unfollowed, so the position is reported back; any non-zero
                            // value means the user is now followed.
                            if (mUserInfo.mConcernStatus == 0) {
                                // 取消关注成功
                                mCustomFilter.cancelConcernSuccess(mPosition);
                            } else {
                                // 关注成功
                                mCustomFilter.reverseConcernSuccess();
                            }
                        }
                    } catch (JSONException mException) {
                        // This is also reached when data is empty or concernstatus is missing; in
                        // that case the exception comes before the assignment, so mConcernStatus
                        // keeps its old value.
                        Util.toastMessage(mContext, mException.toString());
                    }
                }
            }
        });
    }

    /**
     * These callbacks run only after a successful toggle, never on a server error or bad JSON.
     */
    public interface ReverseConcernCustomFilter {
        void cancelConcernSuccess(int position);

        void reverseConcernSuccess();
    }

}
