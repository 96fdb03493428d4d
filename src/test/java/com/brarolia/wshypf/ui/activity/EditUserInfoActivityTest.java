/*
 * Tests the own-profile screen against the stub server: showing and saving fields, blocking bad
 * input and expired sessions, asking before leaving with edits, and taking the avatar from the
 * camera. Local and server results are both checked. The avatar is checked to be cropped square,
 * compressed as JPEG to at most 200 KB, uploaded and kept by a save. The static helpers that write
 * test images, drive the photo dialog and download a URL are also used by the complaint tests.
 */
package com.brarolia.wshypf.ui.activity;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.MediaStore;
import android.widget.EditText;
import android.widget.ImageView;


import com.brarolia.wshypf.R;
import com.brarolia.wshypf.TestSupport;
import com.brarolia.wshypf.app.AMTApplication;
import com.brarolia.wshypf.utils.SpUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.util.Map;
import java.util.Random;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The own profile: fields saved on the server, the avatar taken, cropped, compressed and uploaded. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class EditUserInfoActivityTest {
    /**
     * The logged-in user's data, the source of the expected starting nickname and avatar.
     */
    private Map<String, Object> user;

    @Before
    public void setUp() {
        TestSupport.server();
        user = TestSupport.loginAs("13700000001");
    }

    /** A noisy w x h PNG (large, so compression has work to do) written to {@code out}. */
    static void writeImage(OutputStream out, int w, int h) throws Exception {
        // One ARGB int per pixel: a 1000×600 image holds 600,000.
        int[] px = new int[w * h];
        // The fixed seed gives the same image on every run.
        Random r = new Random(1);
        for (int i = 0; i < px.length; i++) {
            // Alpha is forced to FF, and the color is random below 0xFFFFFF, so the noise resists
            // compression.
            px[i] = 0xFF000000 | r.nextInt(0xFFFFFF);
        }
        // The stream passed in is closed here.
        try (OutputStream os = out) {
            // PNG is lossless, so the quality value of 100 has no effect on it.
            Bitmap.createBitmap(px, w, h, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, os);
        }
    }

    static File imageFile(String name, int w, int h) throws Exception {
        // Written into the app's cache directory, so it can be returned as a file URI.
        File f = new File(RuntimeEnvironment.getApplication().getCacheDir(), name);
        writeImage(new FileOutputStream(f), w, h);
        return f;
    }

    /** Opens the photo dialog with {@code view} and picks camera (0) or gallery (1); returns the picker's intent. */
    static Intent pickPhoto(Activity a, int view, int source) {
        // Tapping the view opens the photo dialog, and the chosen entry starts the picker for a
        // result.
        a.findViewById(view).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(source == 0 ? R.id.dialog_photo_camera : R.id.dialog_photo_gallery).performClick();
        // Idling lets the click's work start the picker before the queue is read.
        TestSupport.idle();
        // Throws if nothing was started for a result.
        return shadowOf(a).getNextStartedActivityForResult().intent;
    }

    static byte[] download(String url) throws Exception {
        // The whole body is read into memory.
        try (InputStream in = new URL(url).openStream()) {
            return in.readAllBytes();
        }
    }

    private Map<String, Object> serverUser() {
        // The server's record is found by mobile, so edits to other fields do not affect the
        // lookup.
        return TestSupport.server().store().findUserBy("mobile", "13700000001");
    }

    @Test
    public void showsAndSavesTheProfileOnTheServer() {
        EditUserInfoActivity a = Robolectric.buildActivity(EditUserInfoActivity.class).setup().get();
        EditText name = a.findViewById(R.id.name_et);
        // The name field is prefilled with the login's nickname.
        assertEquals(user.get("nickName"), name.getText().toString());
        assertEquals("13700000001", ((EditText) a.findViewById(R.id.phone_et)).getText().toString());

        name.setText("小王");
        ((EditText) a.findViewById(R.id.wx_et)).setText("wx_wang");
        ((EditText) a.findViewById(R.id.sign_et)).setText("专注女装");
        a.findViewById(R.id.save_tv).performClick();
        assertTrue(TestSupport.idleUntil(a::isFinishing, 5000));
        // The server's record is read, not the screen, so the save must really have been sent.
        assertEquals("小王", serverUser().get("nickName"));
        assertEquals("wx_wang", serverUser().get("wx"));
        assertEquals("专注女装", AMTApplication.getUserInfo().getSign());
    }

    @Test
    public void badPhoneEmptyNameAndServerErrorsStopTheSave() {
        EditUserInfoActivity a = Robolectric.buildActivity(EditUserInfoActivity.class).setup().get();
        ((EditText) a.findViewById(R.id.name_et)).setText("");
        // An empty name disables the save button.
        assertFalse(a.findViewById(R.id.save_tv).isEnabled());

        ((EditText) a.findViewById(R.id.name_et)).setText("小李");
        ((EditText) a.findViewById(R.id.phone_et)).setText("12345");
        a.findViewById(R.id.save_tv).performClick();
        // A 5-digit phone is rejected locally before any request.
        assertEquals("手机号码格式不正确", ShadowToast.getTextOfLatestToast());

        ((EditText) a.findViewById(R.id.phone_et)).setText("");
        SpUtils.put("KEY_TOKEN", "expired");
        a.findViewById(R.id.save_tv).performClick();
        assertTrue(TestSupport.idleUntil(() -> "登录已失效，请重新登录".equals(ShadowToast.getTextOfLatestToast()), 5000));
        assertFalse(a.isFinishing());
        // After the failure, the save stays available and the server's tel is unchanged.
        assertTrue(a.findViewById(R.id.save_tv).isEnabled());
        assertEquals("13700000001", serverUser().get("tel"));
    }

    @Test
    public void leavingWithEditsAsksFirst() {
        EditUserInfoActivity a = Robolectric.buildActivity(EditUserInfoActivity.class).setup().get();
        ((EditText) a.findViewById(R.id.qq_et)).setText("10001");
        // With an unsaved edit, the back arrow asks first instead of finishing.
        a.findViewById(R.id.public_title_left).performClick();
        assertFalse(a.isFinishing());
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_confirm_right).performClick();
        TestSupport.idle();
        assertTrue(a.isFinishing());

        EditUserInfoActivity untouched = Robolectric.buildActivity(EditUserInfoActivity.class).setup().get();
        // Without edits, back finishes at once.
        untouched.onBackPressed();
        assertTrue(untouched.isFinishing());
    }

    @Test
    public void cameraPhotoIsCroppedCompressedAndUploadedAsTheAvatar() throws Exception {
        // With the permission already granted, the camera starts without a permission prompt.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        EditUserInfoActivity a = Robolectric.buildActivity(EditUserInfoActivity.class).setup().get();
        Intent camera = pickPhoto(a, R.id.head_iv, 0);
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        // The camera is told to write to this content URI.
        Uri out = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // the camera app writes the photo (the FileProvider root "external_cache" is getExternalCacheDir())
        writeImage(new FileOutputStream(new File(a.getExternalCacheDir(), out.getPath().replace("/external_cache/", ""))), 1000, 600);
        // RESULT_OK with no data: the photo exists only at EXTRA_OUTPUT. The 1000×600 source is
        // not square, so a square upload shows it was cropped.
        shadowOf(a).receiveResult(camera, Activity.RESULT_OK, null);

        // Up to 20 s for the crop, compression and upload to change the local avatar URL.
        assertTrue(TestSupport.idleUntil(() -> !user.get("headImg").equals(AMTApplication.getUserInfo().getHeadImg()), 20000));
        String url = AMTApplication.getUserInfo().getHeadImg();
        // The URL must point at the stub server's files, so it can be downloaded below.
        assertTrue(url, url.startsWith("http://localhost:" + TestSupport.server().getPort() + "/files/"));
        byte[] served = download(url);
        // The upload must be at most 200 KB.
        assertTrue(served.length <= 200 * 1024);
        BitmapFactory.Options o = new BitmapFactory.Options();
        // Only the header is decoded, to read the type and size.
        o.inJustDecodeBounds = true;
        BitmapFactory.decodeByteArray(served, 0, served.length, o);
        assertEquals("image/jpeg", o.outMimeType);
        assertEquals(o.outWidth, o.outHeight);

        // the server's user has it, so a save keeps it
        a.findViewById(R.id.save_tv).performClick();
        assertTrue(TestSupport.idleUntil(a::isFinishing, 5000));
        // The save sends the uploaded URL, so server and local records agree.
        assertEquals(url, serverUser().get("headImg"));
        assertEquals(url, AMTApplication.getUserInfo().getHeadImg());
        assertTrue(TestSupport.idleUntil(() -> ((ImageView) a.findViewById(R.id.head_iv)).getDrawable() != null, 5000));
    }

    @Test
    public void cameraRefusedOrCancelledUploadsNothing() {
        // The stored files are counted first, to prove that no upload happens.
        int files = TestSupport.server().store().files.size();
        EditUserInfoActivity a = Robolectric.buildActivity(EditUserInfoActivity.class).setup().get();
        // The change-photo hint opens the same photo dialog as the avatar.
        a.findViewById(R.id.change_head_hint).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_photo_camera).performClick();
        TestSupport.idle();
        // The camera permission is refused with PERMISSION_DENIED (-1).
        a.onRequestPermissionsResult(1603, new String[]{Manifest.permission.CAMERA}, new int[]{-1});
        TestSupport.idle();
        assertEquals("没有相机权限，请在设置中开启", ShadowToast.getTextOfLatestToast());

        Intent gallery = pickPhoto(a, R.id.head_iv, 1);
        // The gallery is cancelled, so there is no data to use.
        shadowOf(a).receiveResult(gallery, Activity.RESULT_CANCELED, null);
        TestSupport.idleUntil(() -> false, 300);
        assertEquals(user.get("headImg"), AMTApplication.getUserInfo().getHeadImg());
        // Neither path changes the avatar or stores a file.
        assertEquals(files, TestSupport.server().store().files.size());
    }
}
