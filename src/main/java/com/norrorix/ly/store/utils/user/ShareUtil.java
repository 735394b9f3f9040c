/*
 * Sends a ChapterInfo's title, summary, share URL and cover image to QQ, Qzone, a WeChat chat or
 * timeline, or the system share chooser. QQ and Qzone shares go through the caller's Tencent
 * instance with a BaseIUiListener that toasts on cancel or error. WeChat shares first check that
 * the app is installed and supports the API, and toast and stop if either check fails. getIntance
 * creates the shared instance lazily without any locking.
 */
package com.norrorix.ly.store.utils.user;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;

import com.norrorix.ly.store.R;
import com.norrorix.ly.store.bean.ChapterInfo;
import com.norrorix.ly.store.utils.Util;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXMediaMessage;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import java.util.ArrayList;

public class ShareUtil {
	
	public static ShareUtil mIntance ;

	public static ShareUtil getIntance(){
		if (mIntance == null) {
			mIntance = new ShareUtil();
		}
		return mIntance ;
	}

	/**
	 * The context must be an Activity, because it is cast before the share call.
	 */
	public void shareToQq(Context context ,Tencent mTencent,ChapterInfo shareChapterInfo) {
		final Bundle params = new Bundle();
		params.putInt("req_type", 1);
		params.putString("title", shareChapterInfo.mTitle);
		params.putString("summary", shareChapterInfo.mContent);
		params.putString("targetUrl", shareChapterInfo.mShareUrl);
		System.out.println("ShareUtil.shareToQq()  "+ shareChapterInfo.mShareUrl);
		params.putString("imageUrl", shareChapterInfo.mCoverImage);
		params.putString("appName", context.getString(R.string.app_name));
		mTencent.shareToQQ((Activity) context, params, new BaseIUiListener(context));
	}

	public void shareToZone(Context context ,Tencent mTencent,ChapterInfo shareChapterInfo) {
		final Bundle params = new Bundle();
		params.putInt("req_type", 1);
		params.putString("title", shareChapterInfo.mTitle);
		params.putString("summary", shareChapterInfo.mContent);
		params.putString("targetUrl", shareChapterInfo.mShareUrl);
		params.putString("appName", context.getString(R.string.app_name));
		// Unlike the QQ share, Qzone takes imageUrl as a list of strings, here holding just the
		// single cover URL.
		ArrayList<String> imgUrls = new ArrayList<String>();
		imgUrls.add(shareChapterInfo.mCoverImage);
		params.putStringArrayList("imageUrl", imgUrls);
		mTencent.shareToQzone((Activity) context, params, new BaseIUiListener(context));
	}
	
	public void shareToWx(Context context, IWXAPI wxapi, Bitmap bitmapOrg, ChapterInfo shareChapterInfo,int flag) {
		if (!wxapi.isWXAppInstalled()) {
			toastDialogMessage(context ,R.string.jm_share_installe_wx_str);
			return;
		}
		if (!wxapi.isWXAppSupportAPI()) {
			toastDialogMessage(context ,R.string.jm_share_is_support_version_str);
			return;
		}
		WXWebpageObject webPageObject = new WXWebpageObject();
		WXMediaMessage msg = new WXMediaMessage();
		SendMessageToWX.Req req = new SendMessageToWX.Req();
		webPageObject.webpageUrl = shareChapterInfo.mShareUrl;
		// The thumbnail bytes come from the caller's bitmap.
		msg.thumbData = Util.bmpToByteArray(bitmapOrg, true);
		// Any flag other than 0 goes to the timeline. There, title and description are swapped, so
		// the chapter content becomes the headline.
		if (flag == 0) {//分享到对话
			msg.title = shareChapterInfo.mTitle;
			msg.description = shareChapterInfo.mContent;
			req.scene = SendMessageToWX.Req.WXSceneSession;
		}else{//分享到朋友圈
			msg.title = shareChapterInfo.mContent;
			msg.description = shareChapterInfo.mTitle;
			req.scene = SendMessageToWX.Req.WXSceneTimeline;
		}
		msg.mediaObject = webPageObject;
		req.message = msg;
		// A millisecond timestamp tells requests apart when they are sent in different
		// milliseconds.
		req.transaction = String.valueOf(System.currentTimeMillis());
		boolean result = wxapi.sendReq(req);
		// A false return from sendReq is the only failure reported here. Later outcomes are not
		// handled.
		if (!result) {
			toastDialogMessage(context ,R.string.jm_share_fail_str);
		}
	}

	private void toastDialogMessage(Context context ,int messageId) {
		Util.toastDialogMessage(context, messageId);
	}
    //分享到其他应用
	public void shareToOthers(Context context ,ChapterInfo shareChapterInfo) {
		// Shares plain text built as "title , url", with the string resource as the subject.
		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType("text/plain");
		intent.putExtra(Intent.EXTRA_SUBJECT, context.getString(R.string.jm_share_str));
		intent.putExtra(Intent.EXTRA_TEXT, shareChapterInfo.mTitle+" , "+shareChapterInfo.mShareUrl);
		// NEW_TASK is set on both the inner intent and the chooser, so a context that is not an
		// Activity can start it.
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		Intent createChooser = Intent.createChooser(intent, context.getString(R.string.jm_share_detail_str));
		if (createChooser == null) {
			toastDialogMessage(context ,R.string.jm_share_fail_str);
			return;
		}
		createChooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(createChooser);
	}
	
	/**
	 * Keeps the share's context so that cancel and error can raise toasts. A completed share does
	 * nothing.
	 */
	private class BaseIUiListener implements IUiListener {
		
		private Context context ;
		
		public BaseIUiListener(Context context) {
			this.context = context ;
		}
		
		@Override
		public void onComplete(Object response) {
			
		}

		@Override
		public void onCancel() {
			toastDialogMessage(context ,R.string.jm_share_cancel_str);
		}

		@Override
		public void onError(UiError uiError) {
			// Shows the UiError's string form rather than a string resource.
			Util.toastDialogMessage(context ,uiError.toString());
		}
	}

}
