package com.brarolia.wshypf.utils;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;
import android.util.Base64;
import android.view.View;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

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

    /** Copies {@code text} (a long-pressed view's text) to the clipboard and shows {@code toast}. */
    public static void copyWithToast(Activity activity, String text, String toast, View view) {
        ClipboardUtils.copy(activity, text == null ? "" : text);
        ToastUtils.show(toast);
    }

    /** The file's bytes as Base64 (one line), or "" when it cannot be read. */
    public static String encodeImage(String path) {
        File file = new File(path == null ? "" : path);
        byte[] bytes = new byte[(int) file.length()];
        try (InputStream in = new FileInputStream(file)) {
            int read = 0;
            while (read < bytes.length) {
                int n = in.read(bytes, read, bytes.length - read);
                if (n < 0) {
                    break;
                }
                read += n;
            }
            return Base64.encodeToString(bytes, 0, read, Base64.NO_WRAP);
        } catch (IOException e) {
            return "";
        }
    }

    /** The dialer with the number filled in (the user places the call). */
    public static void callPhone(Activity activity, String phone) {
        activity.startActivity(new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + phone)));
    }
}
