package com.sydara.app.client.util;

import java.util.regex.Pattern;

/**
 * Input checks of the register and referrer screens.
 */
public class StringUtils {

    private static final Pattern PHONE = Pattern.compile("^1[3-9]\\d{9}$");
    // 6 to 16 letters and digits, with at least one of each.
    private static final Pattern PASSWORD = Pattern.compile("^(?=.*[0-9])(?=.*[A-Za-z])[0-9A-Za-z]{6,16}$");

    /**
     * A mainland mobile number: 11 digits starting with 13 to 19.
     */
    public static boolean isPhone(String phone) {
        return phone != null && PHONE.matcher(phone).matches();
    }

    public static boolean isRightPassWord(String pwd) {
        return pwd != null && PASSWORD.matcher(pwd).matches();
    }
}
