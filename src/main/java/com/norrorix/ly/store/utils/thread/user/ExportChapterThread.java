/*
 * Sends an export request for one chapter through OkHttpUtils and reports the result with a toast
 * or a failure dialog. start() builds the form parameters and the library runs the callbacks,
 * which need mContext to be an Activity because they cast it to check isFinishing.
 */
package com.norrorix.ly.store.utils.thread.user;

import android.app.Activity;
import android.content.Context;

import com.norrorix.ly.store.R;
import com.norrorix.ly.store.dialog.WaitDialog;
import com.norrorix.ly.store.dialog.user.ExportFailDialog;
import com.norrorix.ly.store.utils.Util;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.util.HashMap;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Request;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 导出章节线程
 * 
 */
public class ExportChapterThread {

	/**
	 * Class name plus creation time in milliseconds, used as the request tag so this request can
	 * be told apart from others.
	 */
	private final String mTAG = new StringBuilder(String.valueOf(ExportChapterThread.class.getSimpleName())).append(System.currentTimeMillis()).toString();
	private Context mContext;
	private WaitDialog mWaitDialog;
	private int mChapterId;

	public ExportChapterThread(Context context, int chapterId) {
		this.mContext = context;
		this.mChapterId = chapterId;
	}

	public void start() {
		Map<String, String> map = new HashMap<String, String>();
		map.put("workid", String.valueOf(mChapterId));
		map.put("loginuserid", String.valueOf(Util.getLoginUserId(mContext)));
		map.put("platform", "Android - 1.1.2");
		map.put("version", "1");
		OkHttpUtils.post()
		.url("http://api.example:8080/travel/json/applyexport")
		.params(map)
		.tag(mTAG)
		.build()
		.execute(new StringCallback() {
			
			@Override
			public void onBefore(Request request) {
				// The wait dialog is only built here, just before the request goes out, so it is
				// null until then.
				mWaitDialog = new WaitDialog(mContext);
				mWaitDialog.setMessage(R.string.jm_apply_export_loading_dialog_str);
				mWaitDialog.setCancelable(false);
			}
			
			@Override
			public void onError(Call call, Exception e) {
				// Skips all UI work once the Activity is finishing; the error toast also needs the
				// dialog to have been built.
				if (mContext != null && ((Activity) mContext).isFinishing() == false) {
					 if (mWaitDialog != null) {
						Util.closeDialog(mWaitDialog);
						Util.toastMessage(mContext, e.toString());
					}
				}
			}

			@Override
			public void onResponse(String response) {
				if (mContext != null && ((Activity) mContext).isFinishing() == false) {
					try {
						Util.closeDialog(mWaitDialog);
						JSONObject jObject = new JSONObject(response);
						// A code of 0 means the server refused, and its msg is shown in a dialog;
						// any other code counts as success.
						if (jObject.getInt("code") == 0) {
							new ExportFailDialog(mContext).setMessage(jObject.getString("msg"));
						} else {
							Util.toastMessage(mContext,mContext.getResources().getString(R.string.jm_export_success_str));
						}
					} catch (JSONException e) {
						// A missing code or a malformed body lands here and shows the parse error
						// text.
						Util.toastMessage(mContext, e.toString());
					}
				}
			}
		});
	}
}
