package com.sydara.app.client.util;

/**
 * Checks a business licence number: the 18-character unified social credit code or the older
 * 15-digit registration number, each by its check character.
 */
public class VerifiedUtil {

    private static final String CREDIT_CHARS = "0123456789ABCDEFGHJKLMNPQRTUWXY";
    private static final int[] CREDIT_WEIGHTS = {1, 3, 9, 27, 19, 26, 16, 17, 20, 29, 25, 13, 8, 24, 10, 30, 28};

    public static boolean isValidEntpCode(String code) {
        if (code == null) {
            return false;
        }
        code = code.trim().toUpperCase();
        if (code.length() == 18) {
            return isValidCreditCode(code);
        }
        return code.length() == 15 && isValidRegisterNo(code);
    }

    private static boolean isValidCreditCode(String code) {
        int sum = 0;
        for (int i = 0; i < 17; i++) {
            int v = CREDIT_CHARS.indexOf(code.charAt(i));
            if (v < 0) {
                return false;
            }
            sum += v * CREDIT_WEIGHTS[i];
        }
        int check = (31 - sum % 31) % 31;
        return code.charAt(17) == CREDIT_CHARS.charAt(check);
    }

    // ISO 7064 MOD 11,10 over all 15 digits leaves 1 for a valid number.
    private static boolean isValidRegisterNo(String code) {
        int p = 10;
        int s = 0;
        for (int i = 0; i < 15; i++) {
            char c = code.charAt(i);
            if (c < '0' || c > '9') {
                return false;
            }
            s = p % 11 + (c - '0');
            p = (s % 10 == 0 ? 10 : s % 10) * 2;
        }
        return s % 10 == 1;
    }
}
