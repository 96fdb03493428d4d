/*
 * Handles one take or pick at a time. The public entry points set the crop flag and start the
 * camera or gallery app. The host's results come back through onRequestPermissionsResult and
 * onActivityResult. The chosen Uris are then copied to local files, squared if asked, and
 * compressed with the takephoto library on an io thread. Every outcome goes to RxBus under the
 * single eventCode, so setEventCode and applyConfig must run before any result arrives, because
 * config is built only in applyConfig. cameraUri, crop and limit carry a request over to its
 * result and are what onSaveInstanceState keeps.
 */
package com.brarolia.wshypf.ui.view;

import android.Manifest;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.ClipData;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;

import com.brarolia.wshypf.rxbus.RxBus;

import org.devio.takephoto.compress.CompressConfig;
import org.devio.takephoto.compress.CompressImage;
import org.devio.takephoto.compress.CompressImageImpl;
import org.devio.takephoto.model.TImage;
import org.devio.takephoto.model.TResult;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;

import io.reactivex.schedulers.Schedulers;

/**
 * Takes a photo with the camera or picks photos from the gallery, compresses them and posts on RxBus with the
 * event code a {@link TResult} (success) or a String (failure). The activity forwards onActivityResult,
 * onRequestPermissionsResult and onSaveInstanceState. The cropped variants cut the picture to a centred square.
 */
public class PhotoHelper {
    /**
     * The result handlers ignore every other request code, so these values must not clash with
     * codes the host activity uses itself.
     */
    public static final int REQUEST_CAMERA = 1601;
    public static final int REQUEST_GALLERY = 1602;
    public static final int REQUEST_PERMISSION = 1603;
    private static final String KEY_URI = "photo_helper_uri";
    private static final String KEY_CROP = "photo_helper_crop";
    private static final String KEY_LIMIT = "photo_helper_limit";

    private final Activity activity;
    private int eventCode;
    /**
     * Read only by applyConfig, where 200 becomes a 204800-byte limit; changing it has no effect
     * until applyConfig runs again.
     */
    private int compressSize = 200;
    private CompressConfig config;
    /**
     * The camera's result Intent is not read for the image, so this is the only record of where
     * the photo went; a permission retry also reuses it.
     */
    private Uri cameraUri;
    private boolean crop;
    /**
     * Gallery cap of at least 1; picks beyond it in a multi-select are dropped.
     */
    private int limit = 1;

    public PhotoHelper(Activity activity) {
        this.activity = activity;
    }

    /**
     * Call from the activity's onCreate so a request begun before the activity was recreated, e.g.
     * while the camera app had the screen, still finds its Uri and flags.
     */
    public void onCreate(Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            cameraUri = savedInstanceState.getParcelable(KEY_URI);
            crop = savedInstanceState.getBoolean(KEY_CROP);
            limit = savedInstanceState.getInt(KEY_LIMIT, 1);
        }
    }

    public void onSaveInstanceState(Bundle outState) {
        outState.putParcelable(KEY_URI, cameraUri);
        outState.putBoolean(KEY_CROP, crop);
        outState.putInt(KEY_LIMIT, limit);
    }

    public void setEventCode(int eventCode) {
        this.eventCode = eventCode;
    }

    /** Largest compressed image, in KB. */
    public void setCompressSize(int kb) {
        this.compressSize = kb;
    }

    public void applyConfig() {
        config = new CompressConfig.Builder().setMaxSize(compressSize * 1024).create();
    }

    /** Camera; the photo is written to {@code uri} (a file Uri). */
    public void takePhoto(Uri uri) {
        crop = false;
        camera(uri);
    }

    public void takeCroppedPhoto(Uri uri) {
        crop = true;
        camera(uri);
    }

    /** Gallery, up to {@code max} images. */
    public void pickPhotos(int max) {
        crop = false;
        gallery(max);
    }

    public void pickCroppedPhotos(int max) {
        crop = true;
        gallery(max);
    }

    private void camera(Uri uri) {
        cameraUri = uri;
        // Without the permission the request waits: cameraUri stays set and
        // onRequestPermissionsResult calls camera again once the permission is granted.
        if (ContextCompat.checkSelfPermission(activity, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.CAMERA}, REQUEST_PERMISSION);
            return;
        }
        // A raw file Uri passed to another app fails on Android 7 and later, so it is wrapped by
        // FileProvider under the package name plus a fixed suffix, which must match a declared
        // provider; other schemes pass through.
        Uri out = "file".equals(uri.getScheme())
                ? FileProvider.getUriForFile(activity, activity.getPackageName() + ".h5.fileprovider", new File(uri.getPath()))
                : uri;
        // The grant flags let the camera app write to the content Uri it is given.
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE)
                .putExtra(MediaStore.EXTRA_OUTPUT, out)
                .addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);
        start(intent, REQUEST_CAMERA, "没有可用的相机");
    }

    private void gallery(int max) {
        // A max of 0 or less becomes 1; EXTRA_ALLOW_MULTIPLE is only a request, so
        // onActivityResult still enforces limit.
        limit = Math.max(1, max);
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT).setType("image/*").addCategory(Intent.CATEGORY_OPENABLE)
                .putExtra(Intent.EXTRA_ALLOW_MULTIPLE, limit > 1);
        start(intent, REQUEST_GALLERY, "没有可用的相册");
    }

    /**
     * If no app can handle the Intent, a failure message is posted instead of the app crashing.
     */
    private void start(Intent intent, int requestCode, String failure) {
        try {
            activity.startActivityForResult(intent, requestCode);
        } catch (ActivityNotFoundException e) {
            fail(failure);
        }
    }

    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode != REQUEST_PERMISSION) {
            return;
        }
        // grantResults is empty when the permission dialog is interrupted, and a null cameraUri
        // means no camera request is waiting; both count as a refusal.
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED && cameraUri != null) {
            camera(cameraUri);
        } else {
            fail("没有相机权限，请在设置中开启");
        }
    }

    /** A cancelled take or pick posts nothing. */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if ((requestCode != REQUEST_CAMERA && requestCode != REQUEST_GALLERY) || resultCode != Activity.RESULT_OK) {
            return;
        }
        final ArrayList<Uri> uris = new ArrayList<>();
        if (requestCode == REQUEST_CAMERA) {
            uris.add(cameraUri);
        } else if (data != null && data.getClipData() != null) {
            ClipData clip = data.getClipData();
            // Example: limit 3 with 5 items picked keeps the first 3.
            for (int i = 0; i < clip.getItemCount() && uris.size() < limit; i++) {
                uris.add(clip.getItemAt(i).getUri());
            }
        } else if (data != null && data.getData() != null) {
            uris.add(data.getData());
        }
        // A camera result with no saved Uri leaves a null entry, which counts as nothing picked.
        if (uris.isEmpty() || uris.get(0) == null) {
            fail("没有取到图片");
            return;
        }
        // Copying, decoding and cropping leave the main thread; failure posts from this point come
        // from the io thread.
        Schedulers.io().scheduleDirect(() -> compress(uris));
    }

    private void compress(ArrayList<Uri> uris) {
        ArrayList<TImage> images = new ArrayList<>();
        // One unreadable item fails the whole batch, and nothing is posted for the rest.
        try {
            for (int i = 0; i < uris.size(); i++) {
                String path = localFile(uris.get(i), i);
                // Cropping works on the local copy, so each square is cut before compression sees
                // it.
                images.add(TImage.of(crop ? square(path, i) : path, TImage.FromType.OTHER));
            }
        } catch (IOException | RuntimeException e) {
            fail("图片读取失败");
            return;
        }
        CompressImageImpl.of(activity, config, images, new CompressImage.CompressListener() {
            @Override
            public void onCompressSuccess(ArrayList<TImage> result) {
                RxBus.getDefault().post(eventCode, TResult.of(result));
            }

            @Override
            public void onCompressFailed(ArrayList<TImage> result, String msg) {
                fail("图片压缩失败：" + msg);
            }
        }).compress();
    }

    /** The path of a file Uri, else a copy of the content in the cache dir. */
    private String localFile(Uri uri, int index) throws IOException {
        if ("file".equals(uri.getScheme())) {
            return uri.getPath();
        }
        // The index keeps apart files from one batch that are copied within the same millisecond.
        File out = new File(dir(), "pick_" + System.currentTimeMillis() + "_" + index + ".jpg");
        try (InputStream in = activity.getContentResolver().openInputStream(uri);
             OutputStream os = new FileOutputStream(out)) {
            // openInputStream can return null; throwing turns that into the batch's read failure.
            if (in == null) {
                throw new IOException("cannot open " + uri);
            }
            byte[] buf = new byte[8192];
            int n;
            while ((n = in.read(buf)) > 0) {
                os.write(buf, 0, n);
            }
        }
        return out.getAbsolutePath();
    }

    /** The centred square of the image, as a new JPEG file. */
    private String square(String path, int index) throws IOException {
        Bitmap bitmap = BitmapFactory.decodeFile(path);
        if (bitmap == null) {
            throw new IOException("not an image: " + path);
        }
        // Example: 4000x3000 gives side 3000 with offsets 500 and 0, so the middle 3000x3000 is
        // kept.
        int side = Math.min(bitmap.getWidth(), bitmap.getHeight());
        Bitmap square = Bitmap.createBitmap(bitmap, (bitmap.getWidth() - side) / 2, (bitmap.getHeight() - side) / 2, side, side);
        File out = new File(dir(), "crop_" + System.currentTimeMillis() + "_" + index + ".jpg");
        try (OutputStream os = new FileOutputStream(out)) {
            // Saved at quality 95, so the square loses little before takephoto applies the size
            // limit.
            square.compress(Bitmap.CompressFormat.JPEG, 95, os);
        }
        return out.getAbsolutePath();
    }

    private File dir() {
        File dir = new File(activity.getCacheDir(), "takephoto");
        // The result is ignored because mkdirs returns false when the folder already exists.
        dir.mkdirs();
        return dir;
    }

    private void fail(String msg) {
        RxBus.getDefault().post(eventCode, msg);
    }
}
