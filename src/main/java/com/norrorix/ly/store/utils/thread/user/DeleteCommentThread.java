/*
 * Deletes a comment on the server and calls the DeleteCommentCustomFilter when the server reports
 * success. start() posts the comment id with the logged-in user id and fixed platform and version
 * fields. Results are reported as toasts, and cancelling a dialog this object listens to aborts
 * the tagged request.
 */
package com.norrorix.ly.store.utils.thread.user;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;

import com.norrorix.ly.store.R;
import com.norrorix.ly.store.dialog.WaitDialog;
import com.norrorix.ly.store.utils.Util;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.util.HashMap;

import okhttp3.Call;

import org.json.JSONException;
import org.json.JSONObject;

public class DeleteCommentThread implements DialogInterface.OnCancelListener {

	private Context mContext;
	private DeleteCommentCustomFilter mCustomFilter;
	private int mCommentId;
	private WaitDialog mWaitDialog;
	/**
	 * The tag is built from DeleteChapterThread's simple name plus the current time and is used
	 * only to cancel this request in onCancel.
	 */
	private final String mTAG = DeleteChapterThread.class.getSimpleName()
			+ System.currentTimeMillis();

	public interface DeleteCommentCustomFilter {
		void deleteCommentSuccess();
	}

	public DeleteCommentThread(Context context,
			DeleteCommentCustomFilter customFilter, int commentId) {
		this.mContext = context;
		this.mCustomFilter = customFilter;
		this.mCommentId = commentId;
	}

	public void start() {
		HashMap<String, String> map=new HashMap<String,String>();
		map.put("commentid", String.valueOf(mCommentId));
		map.put("loginuserid", String.valueOf(Util.getLoginUserId(mContext)));
		map.put("platform", "Android - 1.1.2");
		map.put("version", "1");
		OkHttpUtils
		.post()//
		.url("http://api.example:8080/jmtravel/json/deletecomment")//
		.params(map)//
		.tag(mTAG)
		.build()//
		.execute(new StringCallback() {
				@Override
				public void onError(Call call, Exception e) {
					// The context must be an Activity because of the cast; the error is shown only
					// while it is not finishing and only if mWaitDialog has been set.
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
							// The dialog is closed before the reply is parsed, so a JSON error
							// still leaves it closed.
							Util.closeDialog(mWaitDialog);
							JSONObject resObject = new JSONObject(response);
							// A code of 0 means the delete was refused and the server msg is
							// shown; any other code counts as success and notifies the filter.
							if (resObject.getInt("code") == 0) {
								Util.toastMessage(mContext,
										resObject.getString("msg"));
							} else {
								Util.toastMessage(
										mContext,
										mContext.getResources().getString(
												R.string.jm_delete_success_str));
								mCustomFilter.deleteCommentSuccess();
							}
						} catch (JSONException e) {
							Util.toastMessage(mContext, e.toString());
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
}
