package com.brarolia.wshypf.utils;

import android.content.Context;
import android.content.pm.PackageManager;

import com.brarolia.wshypf.app.AMTApplication;

/**
 * Screen sizes and dp conversion.
 */
public class DensityUtils {

    public static int dp2px(float dp) {
        return (int) (dp * AMTApplication.getContext().getResources().getDisplayMetrics().density + 0.5f);
    }

    public static int getScreenWidth() {
        return AMTApplication.getContext().getResources().getDisplayMetrics().widthPixels;
    }

    public static int getScreenHeight() {
        return AMTApplication.getContext().getResources().getDisplayMetrics().heightPixels;
    }

    public static String getVersionName(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }
}
