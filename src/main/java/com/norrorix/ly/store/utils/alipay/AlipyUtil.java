/*
 * Starts an Alipay payment for a product. An order string is built on the calling thread from the
 * product's fields, then a background thread runs PayTask.pay and posts the returned result string
 * to the caller's Handler with what set to SDK_PAY_FLAG. The result is passed on unparsed, and
 * reading it is left to the handler.
 */
package com.norrorix.ly.store.utils.alipay;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;

import com.alipay.sdk.app.PayTask;
import com.norrorix.ly.store.bean.ProductInfo;

import java.util.Locale;

/**
 * 支付宝支付：由商品生成订单，在工作线程里支付，把原始结果字符串交给调用者的 Handler（msg.obj）
 */
public class AlipyUtil {

	public static final int SDK_PAY_FLAG = 1;

	private static AlipyUtil mIntance;

	public static AlipyUtil getIntance() {
		if (mIntance == null) {
			mIntance = new AlipyUtil();
		}
		return mIntance;
	}

	public void pay(final Activity activity, final Handler handler, ProductInfo productInfo) {
		final String orderInfo = getOrderInfo(productInfo);
		// PayTask.pay 会阻塞，不能在主线程调用
		new Thread() {
			@Override
			public void run() {
				PayTask payTask = new PayTask(activity);
				String result = payTask.pay(orderInfo, true);
				Message msg = Message.obtain();
				msg.what = SDK_PAY_FLAG;
				msg.obj = result;
				// The message is handled on the thread of the Handler's looper, so a Handler
				// created on the main thread can update the UI.
				handler.sendMessage(msg);
			}
		}.start();
	}

	/**
	 * 订单信息。签名要用商户私钥，客户端里没有，订单不签名。
	 */
	private String getOrderInfo(ProductInfo productInfo) {
		String body = productInfo.mDescription == null || productInfo.mDescription.length() == 0
				? productInfo.mName : productInfo.mDescription;
		StringBuilder order = new StringBuilder();
		order.append("partner=\"YOUR_ALIPAY_PARTNER\"");
		order.append("&seller_id=\"YOUR_ALIPAY_SELLER\"");
		order.append("&out_trade_no=\"").append(getOutTradeNo(productInfo)).append("\"");
		order.append("&subject=\"").append(productInfo.mName).append("\"");
		order.append("&body=\"").append(body).append("\"");
		// Locale.US keeps the decimal point a dot whatever the device language, so a fee of 6.5
		// goes out as 6.50.
		order.append("&total_fee=\"").append(String.format(Locale.US, "%.2f", productInfo.mSpendMoney)).append("\"");
		order.append("&service=\"mobile.securitypay.pay\"");
		order.append("&payment_type=\"1\"");
		order.append("&_input_charset=\"utf-8\"");
		order.append("&it_b_pay=\"30m\"");
		// 支付宝的服务器把支付结果通知到我们的后台，由后台给用户加金币或 VIP
		order.append("&notify_url=\"http://server.example:8080/jmtravel/json/alipaynotify\"");
		return order.toString();
	}

	// 商户订单号：用户_商品_时间
	private String getOutTradeNo(ProductInfo productInfo) {
		// For user 12 buying product 3 this gives 12_3_ followed by the current epoch
		// milliseconds.
		return productInfo.mUserId + "_" + productInfo.mProductId + "_" + System.currentTimeMillis();
	}
}
