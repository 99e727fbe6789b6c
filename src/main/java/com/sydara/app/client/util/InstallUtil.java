package com.sydara.app.client.util;

import android.content.Context;
import android.content.pm.PackageManager;

/**
 * Whether an app the payment needs is on the device.
 */
public class InstallUtil {

    public static boolean isWeixinAvilible(Context context) {
        try {
            context.getPackageManager().getPackageInfo("com.tencent.mm", 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }
}
