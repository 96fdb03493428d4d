package com.brarolia.wshypf.utils;

import android.content.Context;
import android.graphics.Bitmap;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

/**
 * Saves a bitmap into the gallery as a JPEG and tells its callback: result 0 with the file, or -1
 * with the error's message.
 */
public class ImageSaver {

    public interface Callback {
        void onResult(int result, Object content);
    }

    private final Callback callback;
    private final Context context;

    public ImageSaver(Callback callback, Context context) {
        this.callback = callback;
        this.context = context;
    }

    public void save(Bitmap bitmap) {
        if (bitmap == null) {
            callback.onResult(-1, "no image");
            return;
        }
        File file = MediaUtils.newGalleryFile("jpg");
        try (OutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
        } catch (Exception e) {
            callback.onResult(-1, String.valueOf(e.getMessage()));
            return;
        }
        MediaUtils.scan(context, file);
        callback.onResult(0, file);
    }
}
