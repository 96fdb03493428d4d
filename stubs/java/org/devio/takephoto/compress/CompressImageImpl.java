// Stand-in for TakePhoto (compress.CompressImageImpl): real JPEG compression into the cache dir, on the calling thread.
package org.devio.takephoto.compress;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;

import org.devio.takephoto.model.TImage;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;

public class CompressImageImpl implements CompressImage {

    private final Context context;
    private final CompressConfig config;
    private final ArrayList<TImage> images;
    private final CompressListener listener;

    private CompressImageImpl(Context context, CompressConfig config, ArrayList<TImage> images,
                              CompressListener listener) {
        this.context = context;
        this.config = config != null ? config : new CompressConfig.Builder().create();
        this.images = images;
        this.listener = listener;
    }

    /**
     * Gives a job whose compress() decodes, encodes and writes every file on the calling thread
     * and calls the listener before compress() returns. TakePhoto's own CompressImageImpl
     * compresses on a background thread and reports the result later. With this stub, a call from
     * the main thread blocks it for the whole batch.
     */
    public static CompressImage of(Context context, CompressConfig config, ArrayList<TImage> images,
                                   CompressListener listener) {
        return new CompressImageImpl(context, config, images, listener);
    }

    /**
     * Compresses every image: files already within both limits are used as they are; others are
     * decoded (scaled down so the longer side fits maxPixel) and re-encoded as JPEG with falling
     * quality until they fit maxSize. Sets compressPath and compressed=true on each image, then
     * calls the listener once.
     */
    @Override
    public void compress() {
        if (images == null || images.isEmpty()) {
            if (listener != null) {
                listener.onCompressFailed(images, "No images to compress");
            }
            return;
        }
        try {
            for (int i = 0; i < images.size(); i++) {
                TImage image = images.get(i);
                String out = compressOne(image.getOriginalPath(), i);
                image.setCompressPath(out);
                image.setCompressed(true);
            }
        } catch (Exception | OutOfMemoryError e) {
            if (listener != null) {
                listener.onCompressFailed(images, e.getMessage() != null ? e.getMessage() : e.toString());
            }
            return;
        }
        if (listener != null) {
            listener.onCompressSuccess(images);
        }
    }

    private String compressOne(String path, int index) throws IOException {
        if (TextUtils.isEmpty(path)) {
            throw new IOException("Image path is empty");
        }
        File source = new File(path);
        if (!source.isFile()) {
            throw new IOException("Image file not found: " + path);
        }
        int maxSize = config.getMaxSize();
        int maxPixel = config.getMaxPixel();

        BitmapFactory.Options bounds = new BitmapFactory.Options();
        bounds.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, bounds);
        if (bounds.outWidth <= 0 || bounds.outHeight <= 0) {
            throw new IOException("Not an image: " + path);
        }
        int longSide = Math.max(bounds.outWidth, bounds.outHeight);
        boolean sizeOk = maxSize <= 0 || source.length() <= maxSize;
        boolean pixelOk = maxPixel <= 0 || longSide <= maxPixel;
        if (sizeOk && pixelOk) {
            return path;
        }

        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inSampleSize = 1;
        if (maxPixel > 0) {
            while (longSide / (options.inSampleSize * 2) >= maxPixel) {
                options.inSampleSize *= 2;
            }
        }
        Bitmap bitmap = BitmapFactory.decodeFile(path, options);
        if (bitmap == null) {
            throw new IOException("Cannot decode image: " + path);
        }
        if (maxPixel > 0 && Math.max(bitmap.getWidth(), bitmap.getHeight()) > maxPixel) {
            bitmap = scale(bitmap, (float) maxPixel / Math.max(bitmap.getWidth(), bitmap.getHeight()));
        }

        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        while (true) {
            int quality = 90;
            encode(bitmap, quality, bytes);
            while (maxSize > 0 && bytes.size() > maxSize && quality > 10) {
                quality -= 10;
                encode(bitmap, quality, bytes);
            }
            if (maxSize <= 0 || bytes.size() <= maxSize
                    || Math.max(bitmap.getWidth(), bitmap.getHeight()) <= 64) {
                break;
            }
            bitmap = scale(bitmap, 0.75f);
        }
        bitmap.recycle();

        File dir = new File(context.getCacheDir(), "takephoto");
        if (!dir.isDirectory() && !dir.mkdirs()) {
            throw new IOException("Cannot create " + dir);
        }
        File target = new File(dir, "compress_" + System.currentTimeMillis() + "_" + index + ".jpg");
        OutputStream os = new FileOutputStream(target);
        try {
            bytes.writeTo(os);
        } finally {
            os.close();
        }
        return target.getAbsolutePath();
    }

    private static void encode(Bitmap bitmap, int quality, ByteArrayOutputStream bytes) {
        bytes.reset();
        bitmap.compress(Bitmap.CompressFormat.JPEG, quality, bytes);
    }

    private static Bitmap scale(Bitmap bitmap, float factor) {
        int w = Math.max(1, Math.round(bitmap.getWidth() * factor));
        int h = Math.max(1, Math.round(bitmap.getHeight() * factor));
        Bitmap scaled = Bitmap.createScaledBitmap(bitmap, w, h, true);
        if (scaled != bitmap) {
            bitmap.recycle();
        }
        return scaled;
    }
}
