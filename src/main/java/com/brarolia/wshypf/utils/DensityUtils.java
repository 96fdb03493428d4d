package com.brarolia.wshypf.utils;

import android.content.Context;
import android.content.pm.PackageManager;

import com.brarolia.wshypf.app.AMTApplication;

/**
 * Screen sizes and dp conversion; the app's version name and its comparison.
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

    /**
     * Whether version name {@code older} comes before {@code newer}, compared part by part as numbers, so "1.0.9"
     * comes before "1.0.10" and "1.1". A missing part counts as 0, and only a part's digits count.
     */
    public static boolean isOlderVersion(String older, String newer) {
        String[] a = older.split("\\."), b = newer.split("\\.");
        for (int i = 0; i < Math.max(a.length, b.length); i++) {
            long x = i < a.length ? versionPart(a[i]) : 0, y = i < b.length ? versionPart(b[i]) : 0;
            if (x != y) {
                return x < y;
            }
        }
        return false;
    }

    private static long versionPart(String part) {
        String digits = part.replaceAll("\\D", "");
        return digits.isEmpty() ? 0 : Long.parseLong(digits);
    }
}
