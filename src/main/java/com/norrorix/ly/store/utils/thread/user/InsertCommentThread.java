/*
 * Posts a new comment on a work and, on success, builds a CommentInfo from the record the server
 * sends back and hands it to the caller through InsertCommentCustomFilter. start() assembles the
 * form and fires an asynchronous POST tagged with mTAG. The callback creates a cancelable
 * WaitDialog before sending, and cancelling that dialog routes to onCancel, which closes it and
 * cancels every request carrying the same tag. Responses are handled only while the owning
 * Activity is still running.
 */
package com.norrorix.ly.store.utils.thread.user;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;

import com.norrorix.ly.store.R;
import com.norrorix.ly.store.bean.CommentInfo;
import com.norrorix.ly.store.dialog.WaitDialog;
import com.norrorix.ly.store.utils.Util;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.util.HashMap;

import okhttp3.Call;
import okhttp3.Request;

import org.json.JSONException;
import org.json.JSONObject;

public class InsertCommentThread implements DialogInterface.OnCancelListener {
    /**
     * A class name plus the current milliseconds gives each instance its own tag, so cancelTag in
     * onCancel drops this request and not one started at a different millisecond.
     */
    private final String mTAG = ReverseConcernThread.class.getSimpleName() + System.currentTimeMillis();
    private Context mContext;
    private int mToUserId;
    private String mContent;
    private WaitDialog mWaitDialog;
    /**
     * Holds the workId constructor argument, which is sent as the workid field.
     */
    private int mChapterId;
    private InsertCommentCustomFilter mCustomFilter;
    public InsertCommentThread(Context context, InsertCommentCustomFilter customFilter, String content, int workId, int toUserId) {
        this.mContext = context;
        this.mCustomFilter = customFilter;
        this.mContent = content;
        this.mChapterId = workId;
        this.mToUserId = toUserId;
    }

    public void start() {
        HashMap<String, String> mParams = new HashMap<String, String>();
        mParams.put("workid", String.valueOf(this.mChapterId));
        mParams.put("touserid", String.valueOf(this.mToUserId));
        mParams.put("content", this.mContent);
        // The login user id is read when start() runs, not at construction, so it reflects the
        // login state at send time.
        mParams.put("loginuserid", String.valueOf(Util.getLoginUserId(this.mContext)));
        mParams.put("platform", "Android - 1.1.2");
        mParams.put("version", "1");
        OkHttpUtils.post().url("http://api.example:8080/jmtravel/json/insertcomment").params(mParams).tag(mTAG).build().execute(new StringCallback() {
            @Override
            public void onBefore(Request request) {
                mWaitDialog = new WaitDialog(mContext);
                mWaitDialog.setCancelable(true);
                // Registering this object means that dismissing the dialog with back calls
                // onCancel and aborts the request.
                mWaitDialog.setOnCancelListener(InsertCommentThread.this);
            }

            @Override
            public void onError(Call call, Exception e) {
                // The Context is cast to Activity, so callers must pass an Activity; nothing is
                // shown once it is finishing, and the toast appears only if the dialog was
                // created.
                if (mContext != null && !((Activity) mContext).isFinishing()) {
                    if (mWaitDialog != null) {
                        Util.closeDialog(mWaitDialog);
                        Util.toastMessage(mContext, e.toString());
                    }
                }
            }

            @Override
            public void onResponse(String response) {
                if (mContext != null && !((Activity) mContext).isFinishing()) {
                    try {
                        Util.closeDialog(mWaitDialog);
                        JSONObject mJsonObject = new JSONObject(response);
                        // A code of 0 means the server rejected the comment, and msg carries its
                        // reason; any other code is treated as success.
                        if (mJsonObject.getInt("code") == 0) {
                            // 服务器错误
                            Util.toastMessage(mContext, mJsonObject.getString("msg"));
                        } else {
                            // 服务器正常
                            Util.toastMessage(mContext, mContext.getResources().getString(R.string.jm_comment_success_str));
                            // Only the first element of data is read; it must hold the stored
                            // comment, including the server-assigned workcommentid and
                            // commenttime.
                            JSONObject mJsonSubObject = mJsonObject.getJSONArray("data").getJSONObject(0);
                            CommentInfo mCommentInfo = new CommentInfo();
                            mCommentInfo.mWorkCommentId = mJsonSubObject.getInt("workcommentid");
                            mCommentInfo.mUserId = mJsonSubObject.getInt("userid");
                            mCommentInfo.mToUserId = mJsonSubObject.getInt("touserid");
                            mCommentInfo.mWorkId = mJsonSubObject.getInt("workid");
                            mCommentInfo.mContent = mJsonSubObject.getString("content");
                            mCommentInfo.mCommentTime = mJsonSubObject.getString("commenttime");
                            // The listener runs only on success; on a server error or a JSON
                            // failure the caller gets just a toast.
                            mCustomFilter.insertComemntSuccess(mCommentInfo);
                        }
                    } catch (JSONException mException) {
                        // A missing key or a malformed body lands here, after the dialog was
                        // already closed at the top of the try.
                        Util.toastMessage(mContext, mException.toString());
                    }
                }
            }
        });
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        Util.closeDialog(mWaitDialog);
        OkHttpUtils.getInstance().cancelTag(mTAG);
    }

    public interface InsertCommentCustomFilter {
        void insertComemntSuccess(CommentInfo commentInfo);
    }

}
