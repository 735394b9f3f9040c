// Stand-in for the WeChat SDK: makes the IWXAPI. WeChat "answers" a sign-in with the open id that the system property stubs.wx.openid names (authorisation code "wxcode-<openid>"), or with a cancelled sign-in when it is not set; a share is answered as done. Like the real WeChat app, it starts the app's <package>.wxapi.WXEntryActivity with the answer, and handleIntent there hands it to the IWXAPIEventHandler.
package com.tencent.mm.sdk.openapi;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelmsg.SendAuth;

public class WXAPIFactory {

	private static final String EXTRA_TYPE = "stubs.wx.resp.type";
	private static final String EXTRA_ERRCODE = "stubs.wx.resp.errcode";
	private static final String EXTRA_TRANSACTION = "stubs.wx.resp.transaction";
	private static final String EXTRA_CODE = "stubs.wx.resp.code";
	private static final String TYPE_AUTH = "auth";
	private static final String TYPE_MESSAGE = "message";

	public static IWXAPI createWXAPI(Context context, String appId) {
		return new StandInWXAPI(context);
	}

	private static class StandInWXAPI implements IWXAPI {

		private final Context mContext;

		StandInWXAPI(Context context) {
			mContext = context;
		}

		@Override
		public boolean registerApp(String appId) {
			return true;
		}

		/**
		 * Always true here, even with no WeChat app on the device, where the WeChat SDK answers
		 * false.
		 */
		@Override
		public boolean isWXAppInstalled() {
			return true;
		}

		@Override
		public boolean isWXAppSupportAPI() {
			return true;
		}

		/**
		 * Sends nothing to WeChat. It fakes WeChat's reply by starting the app's own entry
		 * activity, and it returns true for any request.
		 */
		@Override
		public boolean sendReq(BaseReq req) {
			final Intent intent = new Intent();
			String packageName = mContext.getPackageName();
			intent.setComponent(new ComponentName(packageName, packageName + ".wxapi.WXEntryActivity"));
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			intent.putExtra(EXTRA_TRANSACTION, req.transaction);
			if (req instanceof SendAuth.Req) {
				intent.putExtra(EXTRA_TYPE, TYPE_AUTH);
				String openId = System.getProperty("stubs.wx.openid");
				if (openId == null || openId.length() == 0) {
					intent.putExtra(EXTRA_ERRCODE, BaseResp.ErrCode.ERR_USER_CANCEL);
				} else {
					intent.putExtra(EXTRA_ERRCODE, BaseResp.ErrCode.ERR_OK);
					intent.putExtra(EXTRA_CODE, "wxcode-" + openId);
				}
			} else {
				intent.putExtra(EXTRA_TYPE, TYPE_MESSAGE);
				intent.putExtra(EXTRA_ERRCODE, BaseResp.ErrCode.ERR_OK);
			}
			// WeChat answers later, from its own process: the app's entry activity is started on the main thread
			new Handler(Looper.getMainLooper()).post(new Runnable() {
				@Override
				public void run() {
					mContext.startActivity(intent);
				}
			});
			return true;
		}

		/**
		 * Reads only the extras that sendReq sets, so any other intent returns false without
		 * calling the handler.
		 */
		@Override
		public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
			String type = intent == null ? null : intent.getStringExtra(EXTRA_TYPE);
			if (type == null) {
				return false;
			}
			BaseResp resp;
			if (TYPE_AUTH.equals(type)) {
				SendAuth.Resp authResp = new SendAuth.Resp();
				authResp.code = intent.getStringExtra(EXTRA_CODE);
				resp = authResp;
			} else {
				resp = new BaseResp();
			}
			resp.errCode = intent.getIntExtra(EXTRA_ERRCODE, BaseResp.ErrCode.ERR_COMM);
			resp.transaction = intent.getStringExtra(EXTRA_TRANSACTION);
			handler.onResp(resp);
			return true;
		}
	}
}
