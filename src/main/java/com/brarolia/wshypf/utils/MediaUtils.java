package com.brarolia.wshypf.utils;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.media.MediaScannerConnection;
import android.os.Environment;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * The gallery: images are kept in Pictures/wshypf and handed to the media scanner.
 */
public class MediaUtils {

    /** A new file in the gallery folder, named by the time, with the given extension. */
    public static File newGalleryFile(String extension) {
        File dir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "wshypf");
        dir.mkdirs();
        return new File(dir, System.currentTimeMillis() + "." + extension);
    }

    /** Tells the media scanner of a gallery file. */
    public static void scan(Context context, File file) {
        MediaScannerConnection.scanFile(context.getApplicationContext(), new String[]{file.getAbsolutePath()}, null, null);
    }

    /** Copies a downloaded image into the gallery and scans it; the copy, or null if it failed. */
    public static File scanFile(Context context, File image) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(image.getAbsolutePath(), options);
        String type = options.outMimeType == null ? "" : options.outMimeType;
        File copy = newGalleryFile(type.startsWith("image/") ? type.substring(6).replace("jpeg", "jpg") : "jpg");
        try (InputStream in = new FileInputStream(image); OutputStream out = new FileOutputStream(copy)) {
            byte[] buf = new byte[8192];
            int n;
            while ((n = in.read(buf)) > 0) {
                out.write(buf, 0, n);
            }
        } catch (Exception e) {
            copy.delete();
            return null;
        }
        scan(context, copy);
        return copy;
    }
}
