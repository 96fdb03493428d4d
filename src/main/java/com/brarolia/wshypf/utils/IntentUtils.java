package com.brarolia.wshypf.utils;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;

/**
 * Starting screens.
 */
public class IntentUtils {

    public static void startActivity(Activity activity, Class<?> cls, boolean finishSelf) {
        activity.startActivity(new Intent(activity, cls));
        if (finishSelf) {
            activity.finish();
        }
    }

    /** The system's settings page of this app (permissions, notifications). */
    public static void openAppSettings(Activity activity) {
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        intent.setData(Uri.fromParts("package", activity.getPackageName(), null));
        activity.startActivity(intent);
    }
}
