package com.brarolia.wshypf.utils;

import android.util.Log;

/**
 * Debug log of the app.
 */
public class LogUtil {

    public static void log(String message) {
        Log.d("wshypf", message);
    }
}
