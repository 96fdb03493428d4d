package com.brarolia.wshypf.utils;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;

import java.util.regex.Pattern;

/**
 * The clipboard, and the checks of what a user types as a phone number or password.
 */
public class ClipboardUtils {

    private static final Pattern MOBILE = Pattern.compile("^1[3-9]\\d{9}$");

    public static void copy(Context context, String text) {
        ClipboardManager manager = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        manager.setPrimaryClip(ClipData.newPlainText("text", text));
    }

    /** A mainland mobile number: 11 digits starting with 13 to 19. */
    public static boolean isMobile(String text) {
        return text != null && MOBILE.matcher(text).matches();
    }

    /** A password of 6 to 20 characters. */
    public static boolean isPassword(String text) {
        return text != null && text.length() >= 6 && text.length() <= 20;
    }
}
