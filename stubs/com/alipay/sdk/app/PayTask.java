// Stand-in for the Alipay SDK: pays nothing and answers unpaid (resultStatus 6001, cancelled by the user). Only a test's own call to answerPaidForTest(true) makes it answer paid (9000); nothing in the app calls it.
package com.alipay.sdk.app;

import android.app.Activity;

public class PayTask {

	private static volatile boolean sAnswerPaid;

	public PayTask(Activity activity) {
	}

	/** 结果格式 resultStatus={...};memo={...};result={...}；应在工作线程调用 */
	public String pay(String orderInfo, boolean isShowPayLoading) {
		if (sAnswerPaid) {
			return "resultStatus={9000};memo={};result={" + orderInfo + "&success=\"true\"}";
		}
		return "resultStatus={6001};memo={用户中途取消};result={}";
	}

	/** 只供测试调用：true 时 pay 回答已支付（9000） */
	public static void answerPaidForTest(boolean paid) {
		sAnswerPaid = paid;
	}
}
