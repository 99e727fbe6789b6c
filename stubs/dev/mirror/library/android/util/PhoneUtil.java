// Stand-in for the maker's unserved utility library (dev.mirror.library.android): masks the middle
// of a phone number for display (13812345678 -> 138****5678).
package dev.mirror.library.android.util;

public class PhoneUtil {

	public static String hidenMiddleNum(String phone) {
		if (phone == null || phone.length() < 8) {
			return phone;
		}
		StringBuilder sb = new StringBuilder(phone.substring(0, 3));
		for (int i = 3; i < phone.length() - 4; i++) {
			sb.append('*');
		}
		return sb.append(phone.substring(phone.length() - 4)).toString();
	}
}
