/*
 * Splits the raw payment result on semicolons and keeps only the resultStatus part, with its
 * surrounding braces removed. The value stays an empty string when the input is null or has no
 * such part.
 */
package com.norrorix.ly.store.utils.alipay;

/**
 * 支付宝支付结果：resultStatus={...};memo={...};result={...}
 */
public class PayResult {

	private String mResultStatus = "";

	public PayResult(String rawResult) {
		if (rawResult == null) {
			return;
		}
		// Parts are matched by prefix, so the order of parts does not matter and other keys such
		// as memo and result are ignored.
		for (String part : rawResult.split(";")) {
			if (part.startsWith("resultStatus=")) {
				mResultStatus = getValue(part.substring("resultStatus=".length()));
			}
		}
	}

	// 去掉值两边的 { }
	private String getValue(String content) {
		if (content.startsWith("{") && content.endsWith("}")) {
			return content.substring(1, content.length() - 1);
		}
		return content;
	}

	/** 9000 成功，8000 等待确认，其余失败 */
	public String getResultStatus() {
		return mResultStatus;
	}
}
