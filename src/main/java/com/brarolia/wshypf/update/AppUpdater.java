/*
 * Fetches an APK on an IO thread and hands it to the package installer on the main thread.
 * download shows a toast, runs save through RxJava off the main thread, then calls install with
 * the saved file, or shows a failure toast for any exception. save writes into files/update under
 * the URL's last path segment. install exposes the file through a FileProvider so the installer
 * can read it. The application context is used throughout, so no activity is held while the
 * download runs.
 */
package com.brarolia.wshypf.update;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import androidx.core.content.FileProvider;

import com.brarolia.wshypf.R;
import com.brarolia.wshypf.utils.ToastUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

/**
 * Downloads a new version's APK into the app's files ({@code files/update/}) and then opens the
 * system installer on it.
 */
public class AppUpdater {

    public static void download(Context context, final String url) {
        final Context app = context.getApplicationContext();
        ToastUtils.show(R.string.update_downloading);
        // The subscription is not kept, so the download cannot be cancelled and goes on even if
        // the calling screen closes.
        Observable.fromCallable(() -> save(app, url))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(file -> install(app, file), error -> ToastUtils.show(R.string.update_fail));
    }

    /**
     * Returns the written file; a non-200 status or any IO error throws, and the error reaches
     * download's error callback.
     */
    private static File save(Context context, String url) throws Exception {
        File dir = new File(context.getFilesDir(), "update");
        dir.mkdirs();
        String name = Uri.parse(url).getLastPathSegment();
        // A URL whose path ends in a slash yields no segment, so the file becomes update.apk; an
        // existing file of the same name is overwritten.
        File file = new File(dir, name == null || name.isEmpty() ? "update.apk" : name);
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        try {
            // 10 s to connect, then up to 60 s of waiting for each read.
            conn.setConnectTimeout(10_000);
            conn.setReadTimeout(60_000);
            if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
                throw new Exception("HTTP " + conn.getResponseCode());
            }
            try (InputStream in = conn.getInputStream(); OutputStream out = new FileOutputStream(file)) {
                byte[] buf = new byte[8192];
                int n;
                // read returns -1 at the end of the stream; it returns 0 only for an empty buffer,
                // which cannot happen here.
                while ((n = in.read(buf)) > 0) {
                    out.write(buf, 0, n);
                }
            }
        } finally {
            conn.disconnect();
        }
        return file;
    }

    private static void install(Context context, File apk) {
        // getUriForFile throws IllegalArgumentException unless a provider with this authority is
        // configured with a root that covers the file.
        Uri uri = FileProvider.getUriForFile(context, context.getPackageName() + ".h5.fileprovider", apk);
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(uri, "application/vnd.android.package-archive");
        // NEW_TASK is needed because the application context is not an activity; the read grant
        // lets the installer open the content Uri.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
        context.startActivity(intent);
    }
}
