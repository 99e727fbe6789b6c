/*
 * Stores the no-Wi-Fi playback flag as a string in a private preferences file, reached through one
 * lazily created static handle that the setter and the reader share. The reader treats only the
 * stored value "false" as disallowed, and when nothing is stored yet it writes "true" and reports
 * true.
 */
package com.shuyu.gsyvideoplayer.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

/**
 * 保存数据
 */

public class SharePreferencesUtil {
    public static String SHAREPREFERENCES_IS_ALLOW_NO_WIFI_PLAY = "SHAREPREFERENCES_IS_ALLOW_NO_WIFI_PLAY";
    public static String SHAREPREFERENCES_VERSION = "SHAREPREFERENCES_VERSION";


    /**
     * Created on the first call to getInstance2 and reused afterwards, so contexts passed in later
     * calls are ignored.
     */
    private static SharedPreferences mSPreferences2;

    private static SharedPreferences getInstance2(Context context) {
        if (mSPreferences2 == null) {
            mSPreferences2 = context.getSharedPreferences(SHAREPREFERENCES_VERSION, Context.MODE_PRIVATE);
        }

        return mSPreferences2;
    }

    public static void setAllowNoWifiPlay(Context context, boolean isAllow) {
        if (!isAllow) {
            getInstance2(context).edit().putString(SHAREPREFERENCES_IS_ALLOW_NO_WIFI_PLAY, "true").commit();
        } else {
            getInstance2(context).edit().putString(SHAREPREFERENCES_IS_ALLOW_NO_WIFI_PLAY, "false").commit();
        }
    }

    public static boolean isAllowNoWifiPlay(Context context) {
        boolean isAllow = true;
        mSPreferences2 = getInstance2(context);
        String s = mSPreferences2.getString(SHAREPREFERENCES_IS_ALLOW_NO_WIFI_PLAY, "");
        // An empty or absent value means the flag was never set, so the result stays true and
        // "true" is written for later reads.
        if (!TextUtils.isEmpty(s)) {
            if (mSPreferences2.getString(SHAREPREFERENCES_IS_ALLOW_NO_WIFI_PLAY, "").equals("false")) {
                isAllow = false;
            }
        } else {
            mSPreferences2.edit().putString(SHAREPREFERENCES_IS_ALLOW_NO_WIFI_PLAY, "true").commit();
        }
        return isAllow;
    }
}
