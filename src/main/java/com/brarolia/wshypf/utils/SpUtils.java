/*
 * Static typed put and get helpers over one private SharedPreferences file. The handle opens
 * lazily on first use, so calling init first is optional. put chooses the storage type from the
 * value given, and get chooses it from the default, so a key must be read with a default of the
 * type it was written with.
 */
package com.brarolia.wshypf.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.brarolia.wshypf.app.AMTApplication;

/**
 * The app's settings and session values, kept in one SharedPreferences file.
 */
public class SpUtils {

    private static final String NAME = "wshypf";
    private static SharedPreferences sp;

    public static void init() {
        sp = AMTApplication.getContext().getSharedPreferences(NAME, Context.MODE_PRIVATE);
    }

    private static SharedPreferences sp() {
        if (sp == null) {
            init();
        }
        return sp;
    }

    public static void put(String key, Object value) {
        SharedPreferences.Editor editor = sp().edit();
        if (value instanceof Boolean) {
            editor.putBoolean(key, (Boolean) value);
        } else if (value instanceof Integer) {
            editor.putInt(key, (Integer) value);
        } else if (value instanceof Long) {
            editor.putLong(key, (Long) value);
        } else if (value instanceof Float) {
            editor.putFloat(key, (Float) value);
        } else {
            // Anything not Boolean, Integer, Long or Float is stored as its String.valueOf text,
            // so a Double 1.5 is saved as the string "1.5" and read back only as a String.
            editor.putString(key, value == null ? null : String.valueOf(value));
        }
        editor.apply();
    }

    @SuppressWarnings("unchecked")
    public static <T> T get(String key, T def) {
        SharedPreferences p = sp();
        // A missing key returns def unchanged, even when def is null; a present key with a null
        // default falls through and is read as a string.
        if (!p.contains(key)) {
            return def;
        }
        if (def instanceof Boolean) {
            return (T) Boolean.valueOf(p.getBoolean(key, (Boolean) def));
        } else if (def instanceof Integer) {
            return (T) Integer.valueOf(p.getInt(key, (Integer) def));
        } else if (def instanceof Long) {
            return (T) Long.valueOf(p.getLong(key, (Long) def));
        } else if (def instanceof Float) {
            return (T) Float.valueOf(p.getFloat(key, (Float) def));
        }
        return (T) p.getString(key, (String) def);
    }

    public static void remove(String key) {
        sp().edit().remove(key).apply();
    }

    public static void clear() {
        sp().edit().clear().apply();
    }
}
