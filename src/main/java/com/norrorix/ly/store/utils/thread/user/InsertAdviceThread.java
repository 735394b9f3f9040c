/*
 * Posts the user's feedback text and contact details to the server with the current login id, and
 * tells the caller through AdviceCustomFilter when the server accepts them. start() builds the
 * form parameters and hands the request to OkHttpUtils. The callbacks show a cancelable wait
 * dialog, show a toast for each result, and call insertAdvice only on success. Cancelling the
 * dialog cancels the request by its tag.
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
import java.util.Map;

import okhttp3.Call;
import okhttp3.Request;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 提交意见请求线程
 * 
 */
public class InsertAdviceThread implements DialogInterface.OnCancelListener{

	/**
	 * Tag built from the class name and creation time; onCancel passes it to cancelTag to stop
	 * this request.
	 */
	private final String mTAG = new StringBuilder(String.valueOf(InsertAdviceThread.class.getSimpleName())).append(System.currentTimeMillis()).toString();

	public interface AdviceCustomFilter {
		public void insertAdvice();
	}

	private Context mContext;
	private WaitDialog mWaitDialog;
	private AdviceCustomFilter mCustomFilter;
	private String mContent = "", mContact = "";

	public InsertAdviceThread(Context context, AdviceCustomFilter customFilter, String content, String contact) {
		this.mContext = context;
		this.mCustomFilter = customFilter;
		this.mContent = content;
		this.mContact = contact;
	}

	public void start() {
		Map<String, String> map = new HashMap<String, String>();
		map.put("content", mContent);
		map.put("contact", mContact);
		map.put("loginuserid", String.valueOf(String.valueOf(Util.getLoginUserId(mContext))));
		map.put("platform", "Android - 1.1.2");
		map.put("version", "1");
		OkHttpUtils
		.post()
		.url("http://api.example:8080/travel/json/insertadvice")
		.params(map)
		.tag(mTAG)
		.build()
		.execute(new StringCallback() {
			
			@Override
			public void onBefore(Request request) {
				mWaitDialog = new WaitDialog(mContext);
				mWaitDialog.setMessage(R.string.jm_insert_advice_dialog_str);
				mWaitDialog.setCancelable(true);
				// This object is the cancel listener, so backing out of the dialog goes to
				// onCancel below.
				mWaitDialog.setOnCancelListener(InsertAdviceThread.this);
			}
			
			@Override
			public void onError(Call call, Exception e) {
				// Requires an Activity context for the cast, and no UI work is done once that
				// Activity is finishing.
				if (mContext != null
						&& ((Activity) mContext).isFinishing() == false) {
					 if (mWaitDialog != null) {
						Util.closeDialog(mWaitDialog);
						Util.toastMessage(mContext, e.toString());
					}
				}
			}
			
			@Override
			public void onResponse(String response) {
				if (mContext != null
						&& ((Activity) mContext).isFinishing() == false) {
					try {
						Util.closeDialog(mWaitDialog);
						JSONObject jObject = new JSONObject(response);
						// Code 0 is a rejection and the server's msg is shown in a toast; any
						// other code shows a success toast and notifies the caller.
						if (jObject.getInt("code") == 0) {
							Util.toastMessage(mContext, jObject.getString("msg"));
						} else {
							Util.toastMessage(mContext,mContext.getResources().getString(R.string.jm_insert_advice_success_str));
							mCustomFilter.insertAdvice();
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
		// Closes the dialog and cancels every request carrying this instance's tag.
		Util.closeDialog(mWaitDialog);
		OkHttpUtils.getInstance().cancelTag(mTAG);
	}
}
