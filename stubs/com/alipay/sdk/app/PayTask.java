// Stand-in for the Alipay SDK: pays nothing and answers unpaid (resultStatus 6001, cancelled by the user). Only a test's own call to answerPaidForTest(true) makes it answer paid (9000); nothing in the app calls it.
// Answering paid, it first posts the payment's notification to the order's notify_url, as Alipay's server does.
package com.alipay.sdk.app;

import android.app.Activity;

import com.zhy.http.okhttp.OkHttpUtils;

import java.io.IOException;

import okhttp3.FormBody;
import okhttp3.Request;

public class PayTask {

	private static volatile boolean sAnswerPaid;

	/**
	 * The activity is ignored. The Alipay SDK's PayTask shows its payment pages over it, but this
	 * stub shows nothing.
	 */
	public PayTask(Activity activity) {
	}

	/** 结果格式 resultStatus={...};memo={...};result={...}；应在工作线程调用 */
	public String pay(String orderInfo, boolean isShowPayLoading) {
		// isShowPayLoading is ignored too, so no loading dialog appears. The Alipay SDK shows one
		// when it is true.
		if (sAnswerPaid) {
			notifyPaid(orderInfo);
			return "resultStatus={9000};memo={};result={" + orderInfo + "&success=\"true\"}";
		}
		return "resultStatus={6001};memo={用户中途取消};result={}";
	}

	/** 把支付结果 POST 到订单的 notify_url（stubs.server 照样改发） */
	private static void notifyPaid(String orderInfo) {
		FormBody form = new FormBody.Builder().add("out_trade_no", field(orderInfo, "out_trade_no"))
				.add("total_fee", field(orderInfo, "total_fee")).add("trade_status", "TRADE_SUCCESS").build();
		Request request = new Request.Builder().url(OkHttpUtils.resolveUrl(field(orderInfo, "notify_url"))).post(form).build();
		try {
			OkHttpUtils.getInstance().getOkHttpClient().newCall(request).execute().close();
		} catch (IOException e) {
			// 通知没送到：后台不加，app 照样得到已支付
		}
	}

	/** 订单里 key="value" 的值 */
	private static String field(String orderInfo, String key) {
		int from = orderInfo.indexOf(key + "=\"") + key.length() + 2;
		return orderInfo.substring(from, orderInfo.indexOf('"', from));
	}

	/** 只供测试调用：true 时 pay 回答已支付（9000） */
	public static void answerPaidForTest(boolean paid) {
		sAnswerPaid = paid;
	}
}
