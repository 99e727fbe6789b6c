// Stand-in for the maker's unserved utility library (dev.mirror.library.android): an integer in
// Chinese numerals (1 -> 一, 12 -> 十二, 105 -> 一百零五).
package dev.mirror.library.android.util;

public class NumberFormatUtil {

	private static final String DIGITS = "零一二三四五六七八九";
	private static final String[] UNITS = {"", "十", "百", "千"};

	public static String formatInteger(int n) {
		if (n < 0) {
			return "负" + formatInteger(-n);
		}
		if (n == 0) {
			return "零";
		}
		String s;
		if (n >= 10000) {
			int low = n % 10000;
			s = formatInteger(n / 10000) + "万" + (low == 0 ? "" : (low < 1000 ? "零" : "") + section(low));
		} else {
			s = section(n);
		}
		return s.startsWith("一十") ? s.substring(1) : s;
	}

	/** 1..9999 without the leading-one rule. */
	private static String section(int n) {
		StringBuilder sb = new StringBuilder();
		boolean zero = false;
		for (int u = 3; u >= 0; u--) {
			int d = n / (int) Math.pow(10, u) % 10;
			if (d == 0) {
				zero = sb.length() > 0;
			} else {
				if (zero) {
					sb.append('零');
					zero = false;
				}
				sb.append(DIGITS.charAt(d)).append(UNITS[u]);
			}
		}
		return sb.toString();
	}
}
