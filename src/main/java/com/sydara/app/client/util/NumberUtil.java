/*
 * Formats amounts to two decimals and checks whether a string is a non-negative amount with at
 * most two decimal places.
 */
package com.sydara.app.client.util;

import java.text.DecimalFormat;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class NumberUtil {

	// 保留两位小数
	public static String doubleToString(double num) {
		// The pattern rounds to two places and pads, so 3.14159 gives "3.14" and 2 gives "2.00";
		// the separator follows the default locale.
		return new DecimalFormat("0.00").format(num);
	}

	// 正则表达式判断是否为最多两位小数的金额
	public static boolean isMoney(String money) {
		// Accepts "12", "12.", "12.5" and "12.34"; rejects "12.345", ".5", "-1" and "".
		Pattern decimal = Pattern.compile("^[0-9]+(\\.|(\\.[0-9]{1,2})?)$");
		Matcher isMoney = decimal.matcher(money);
		if (isMoney.matches()) {
			return true;
		} else {
			return false;
		}
	}
}
