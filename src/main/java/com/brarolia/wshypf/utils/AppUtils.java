/*
 * Static helpers: package lookups by name for install checks, plus string and colour lookups
 * through the application context, so callers need no Context of their own.
 */
package com.brarolia.wshypf.utils;

import android.content.Context;
import android.content.pm.PackageManager;

import com.brarolia.wshypf.app.AMTApplication;

/**
 * Installed apps, resource strings and colours.
 */
public class AppUtils {

    public static boolean isInstalled(Context context, String packageName) {
        try {
            // getPackageInfo throws NameNotFoundException for a package that is not installed, and
            // that case becomes false.
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    public static boolean isWxInstalled(Context context) {
        return isInstalled(context, "com.tencent.mm");
    }

    public static String getString(int resId, Object... args) {
        // args fill the resource's format specifiers, so "%1$d" with 3 gives "3".
        return AMTApplication.getContext().getString(resId, args);
    }

    public static int getColor(int resId) {
        // Resources.getColor(int) takes no theme and returns a packed ARGB int.
        return AMTApplication.getContext().getResources().getColor(resId);
    }

    public static boolean isAlipayInstalled(Context context) {
        return isInstalled(context, "com.eg.android.AlipayGphone");
    }

    /** The device's model name (Build.MODEL). */
    public static String getModel() {
        return android.os.Build.MODEL;
    }
}
