/*
 * Numeric codes for the payment methods, balance, Alipay and WeChat Pay, as one, two and three.
 */
package com.sydara.app.client.util;

public class OrderUtil {
	/** 余额支付 */
	public final int PAY_BALANCE = 1;
	/** 支付宝支付 */
	public final int PAY_ALIPAY = 2;
	/** 微信支付 */
	public final int PAY_WECHAT = 3;
}
