/*
 * Configures an Intent aimed at a device maker's per-app permission screen, choosing the target by
 * comparing the lowercased Build.MANUFACTURER with English and Chinese brand names. The no-arg
 * constructor itself sets a new-task flag, a packageName extra and an explicit component for three
 * of the brand groups it tests. The String constructor passes its action to Intent, then for three
 * other brand groups adds a category, extra or component; for an unmatched maker that Intent
 * carries only the action.
 */
package com.sydara.app.client.util;

import android.content.ComponentName;
import android.content.Intent;
import android.os.Build;
import android.provider.Settings;

/**
 * Builds an Intent that opens a phone maker's app-permission screen for the package
 * "com.sydara.app.clienttv". The maker is chosen from Build.MANUFACTURER.
 */
public class SystemSettingIntent extends Intent {

    /**
     * Lowercased manufacturer string, set by both constructors before any brand test so that
     * comparisons with the lowercase literals match however the build reports case.
     */
    private String PHONE_BRAND;

    /**
     * Branches are tested in order and only the first match applies; the Chinese literals are not
     * changed by toLowerCase, so they must match exactly as written.
     */
    public SystemSettingIntent() {
        PHONE_BRAND = Build.MANUFACTURER.toLowerCase();

        if (PHONE_BRAND.equals("huawei") || PHONE_BRAND.equals("华为")) {
            // FLAG_ACTIVITY_NEW_TASK lets the Intent be started from a non-Activity context.
            setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            putExtra("packageName", "com.sydara.app.clienttv");
            ComponentName comp = new ComponentName("com.huawei.systemmanager", "com.huawei.permissionmanager.ui.MainActivity");
            setComponent(comp);


        } else if (PHONE_BRAND.equals("meizu") || PHONE_BRAND.equals("魅族")) {
            new SystemSettingIntent("com.meizu.safe.security.SHOW_APPSEC");
        } else if (PHONE_BRAND.equals("xiaomi") || PHONE_BRAND.equals("小米")) {
            new SystemSettingIntent("miui.intent.action.APP_PERM_EDITOR");
        } else if (PHONE_BRAND.equals("oppo") || PHONE_BRAND.equals("vivo") || PHONE_BRAND.equals("步步高")) {
            // Three brand names share this branch, and all of them map to one safe-center
            // component.
            setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            putExtra("packageName", "com.sydara.app.clienttv");
            ComponentName comp = new ComponentName("com.color.safecenter", "com.color.safecenter.permission.PermissionManagerActivity");
            setComponent(comp);
        } else if (PHONE_BRAND.equals("sony") || PHONE_BRAND.equals("索尼")) {
            setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            putExtra("packageName", "com.sydara.app.clienttv");
            ComponentName comp = new ComponentName("com.sonymobile.cta", "com.sonymobile.cta.SomcCTAMainActivity");
            setComponent(comp);
        }


        else if (PHONE_BRAND.equals("360") || PHONE_BRAND.equals("360手机")) {
            new SystemSettingIntent("android.intent.action.MAIN");
        } else {
            new SystemSettingIntent(Settings.ACTION_SETTINGS);
        }
    }


    public SystemSettingIntent(String action) {
        // The action passed in stays the Intent's action for every brand; the branches below only
        // add to it.
        super(action);
        PHONE_BRAND = Build.MANUFACTURER.toLowerCase();
        if (PHONE_BRAND.equals("meizu") || PHONE_BRAND.equals("魅族")) {
            addCategory(Intent.CATEGORY_DEFAULT);
            putExtra("packageName", "com.sydara.app.clienttv");
        } else if (PHONE_BRAND.equals("xiaomi") || PHONE_BRAND.equals("小米")) {
            // This group gets the package name under extra_pkgname instead of packageName.
            final ComponentName componentName = new ComponentName("com.miui.securitycenter", "com.miui.permcenter.permissions.AppPermissionsEditorActivity");
            setComponent(componentName);
            putExtra("extra_pkgname", "com.sydara.app.clienttv");
        } else if (PHONE_BRAND.equals("360") || PHONE_BRAND.equals("360手机")) {
            setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            putExtra("packageName", "com.sydara.app.clienttv");
            ComponentName comp = new ComponentName("com.qihoo360.mobilesafe", "com.qihoo360.mobilesafe.ui.index.AppEnterActivity");
            setComponent(comp);
        }
    }
}
