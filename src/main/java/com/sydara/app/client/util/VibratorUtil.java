package com.sydara.app.client.util;

import android.app.Activity;
import android.app.Service;
import android.os.Vibrator;

/**
 * Starts vibration on the device. The Activity is held in a static field only during a call.
 */
public class VibratorUtil {
    private static Activity mActivity;

    /**
     * @param activity 用于获取震动服务
     * @param state    0：按 pattern 循环震动，1：震动 500 毫秒
     */
    public static void helper(Activity activity, int state) {
        // The field holds a reference to the Activity passed in, and is cleared when this call
        // returns.
        mActivity = activity;
        getVibrator(state);
        mActivity = null;
    }

    private static void getVibrator(int state) {
        Vibrator vib = (Vibrator) mActivity.getSystemService(Service.VIBRATOR_SERVICE);
        // Entries alternate off and on durations in milliseconds: 0 ms off, then 50 ms on.
        long[] pattern = {0, 50};   //停止 开启
        switch (state) {
            case 0:
                // With repeat index 1, playback loops back to the 50 ms on entry and never returns
                // to the off entry. It keeps vibrating until it is cancelled.
                vib.vibrate(pattern, 1); //pattern 为震动参数，从下标 1 开始重复
                break;
            // Any state other than 0 or 1 does nothing.
            case 1:
                vib.vibrate(500); //震动 500 毫秒
                break;
        }
    }


}
