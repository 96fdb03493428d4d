/*
 * Reads the CHANNEL string from this app's application meta-data and returns "" when there is no
 * meta-data or no such key, or when the package lookup fails.
 */
package com.brarolia.wshypf.utils;

import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import com.brarolia.wshypf.app.AMTApplication;

/**
 * The store channel this build is for, from the manifest's CHANNEL meta-data.
 */
public class ChannelUtils {

    public static String getChannel() {
        try {
            ApplicationInfo info = AMTApplication.getContext().getPackageManager()
                    .getApplicationInfo(AMTApplication.getContext().getPackageName(), PackageManager.GET_META_DATA);
            // A value that is not stored as a String, such as a purely numeric meta-data value,
            // also gives "".
            return info.metaData == null ? "" : info.metaData.getString("CHANNEL", "");
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }
}
