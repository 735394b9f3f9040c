/*
 * Deletes one chapter (a work) on the server under a non-cancelable wait dialog and, on success,
 * tells the ChapterPopupWindow filter which list position to remove. start() sends the chapter id
 * with the logged-in user id and fixed platform and version fields, and the response callback
 * reports the result through toasts.
 */
package com.norrorix.ly.store.utils.thread.user;

import android.app.Activity;
import android.content.Context;

import com.norrorix.ly.store.R;
import com.norrorix.ly.store.dialog.WaitDialog;
import com.norrorix.ly.store.utils.Util;
import com.norrorix.ly.store.view.popup.ChapterPopupWindow;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.util.HashMap;

import okhttp3.Call;
import okhttp3.Request;

import org.json.JSONException;
import org.json.JSONObject;

public class DeleteChapterThread {

    private Context mContext;
    private ChapterPopupWindow.ChapterCustomFilter mCustomFilter;
    /**
     * mChapterId is sent as workid; mPosition is never sent and is only passed back to the caller
     * on success.
     */
    private int mChapterId, mPosition;
    private WaitDialog mWaitDialog;

    public DeleteChapterThread(Context context, ChapterPopupWindow.ChapterCustomFilter customFilter, int chapterId, int position) {
        this.mContext = context;
        this.mCustomFilter = customFilter;
        this.mChapterId = chapterId;
        this.mPosition = position;
    }

    public void start() {
        HashMap<String, String> map=new HashMap<String,String>();
        map.put("workid", String.valueOf(mChapterId));
        map.put("loginuserid", String.valueOf(Util.getLoginUserId(mContext)));
        map.put("platform", "Android - 1.1.2");
        map.put("version", "1");
        OkHttpUtils
                .post()//
                .url("http://api.example:8080/jmtravel/json/deletework")//
                .params(map)//
                .build()//
                .execute(new StringCallback() {
                    @Override
                    public void onBefore(Request request) {
                        mWaitDialog = new WaitDialog(mContext);
                        mWaitDialog
                                .setMessage(R.string.jm_delete_chapter_loading_dialog_str);
                        // Not cancelable, and the request carries no tag, so a started delete
                        // cannot be stopped from the dialog.
                        mWaitDialog.setCancelable(false);
                    }

                    @Override
                    public void onError(Call call, Exception e) {
                        // The context is cast to Activity, so it must be one; once it is
                        // finishing, errors are not shown.
                        if (mContext != null
                                && !((Activity) mContext).isFinishing()) {
                            if (mWaitDialog != null) {
                                Util.closeDialog(mWaitDialog);
                                Util.toastMessage(mContext, e.toString());
                            }
                        }
                    }

                    @Override
                    public void onResponse(String response) {
                        if (mContext != null
                                && !((Activity) mContext).isFinishing()) {
                            try {
                                // The dialog is closed before parsing, so it closes even when the
                                // reply is not valid JSON.
                                Util.closeDialog(mWaitDialog);
                                JSONObject resObject = new JSONObject(response);
                                // A code of 0 means the delete failed and the server msg is shown;
                                // any other code counts as success.
                                if (resObject.getInt("code") == 0) {
                                    Util.toastMessage(mContext,
                                            resObject.getString("msg"));
                                } else {
                                    Util.toastMessage(
                                            mContext,
                                            mContext.getResources().getString(
                                                    R.string.jm_delete_success_str));
                                    // Passes the stored position back so the caller can remove
                                    // that row without reloading.
                                    mCustomFilter.deleteChapterSuccess(mPosition);
                                }
                            } catch (JSONException e) {
                                Util.toastMessage(mContext, e.toString());
                            }
                        }
                    }
                });
    }
}
