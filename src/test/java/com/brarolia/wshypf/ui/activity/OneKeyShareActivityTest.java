/*
 * Tests for the one-key share screen. Each uses a trend created on the stub server whose two image
 * URLs point at files the server serves from store.files. setUp logs in, sets KEY_IS_SHARE_OPEN to
 * 0 and empties the clipboard, so every test starts with sharing hidden and nothing copied.
 * start() turns the server's view of the trend into a Trend bean and opens the activity with it.
 * Results are read back from the clipboard, from media-scanner broadcasts counted by saved(), from
 * the server's collect and share_log tables, and from started intents and dialogs.
 * SearchActivityTest reuses PNG and loopingThreads.
 */
package com.brarolia.wshypf.ui.activity;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.provider.Settings;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.brarolia.wshypf.R;
import com.brarolia.wshypf.TestSupport;
import com.brarolia.wshypf.bean.Trend;
import com.brarolia.wshypf.http.HttpHelper;
import com.brarolia.wshypf.rxbus.RxBus;
import com.brarolia.wshypf.utils.SpUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Arrays;
import java.util.Base64;
import java.util.Map;

import org.devio.takephoto.model.TImage;
import org.devio.takephoto.model.TResult;

import stubserver.Store;
import stubserver.TrendRoutes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** One-key share of a trend: its images and text, save, collect, share, viewer, close. */
@RunWith(RobolectricTestRunner.class)
public class OneKeyShareActivityTest {
    /**
     * Base64-encoded PNG bytes; every image the stub server serves here, and the picked photo, use
     * these bytes.
     */
    static final byte[] PNG = Base64.getDecoder().decode(
            "iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mP8z8BQDwAEhQGAhKmMIQAAAABJRU5ErkJggg==");
    private Store store;
    private Map<String, Object> user;
    /**
     * The trend row itself: tests may change it before start(), and start() builds the bean from
     * its current state.
     */
    private Map<String, Object> trend;
    private ActivityController<OneKeyShareActivity> controller;

    @Before
    public void setUp() {
        store = TestSupport.server().store();
        user = TestSupport.loginAs("13800008801");
        // Sharing off by default; the tests that need the share button set it to 1 before start().
        SpUtils.put("KEY_IS_SHARE_OPEN", 0);
        ((ClipboardManager) RuntimeEnvironment.getApplication().getSystemService(Context.CLIPBOARD_SERVICE))
                .setPrimaryClip(ClipData.newPlainText("", ""));
        // Uses the server's actual port, so image downloads reach its /files route, where files
        // are looked up by name in store.files.
        String base = "http://localhost:" + TestSupport.server().getPort() + "/files/";
        store.files.put("share_a.png", PNG);
        store.files.put("share_b.png", PNG);
        // The two URLs are joined with "|", the separator the trend's dynamic_img field uses
        // throughout these tests.
        trend = TrendRoutes.addTrend(store, TrendRoutes.addSeller(store, "分享店"), "夏季新款T恤", base + "share_a.png|" + base + "share_b.png");
    }

    @After
    public void tearDown() {
        // Null when a test fails before start(); otherwise the lifecycle is walked back down from
        // resumed.
        if (controller != null) {
            controller.pause().stop().destroy();
        }
    }

    private OneKeyShareActivity start() {
        // TrendRoutes.view gives the trend as the server shows it to this user; HttpHelper's
        // mapper converts it to the Trend passed under the "trend" extra.
        Trend bean = HttpHelper.mapper().convertValue(TrendRoutes.view(store, trend, user), Trend.class);
        controller = Robolectric.buildActivity(OneKeyShareActivity.class, new Intent().putExtra("trend", bean)).setup();
        // Lets work posted during setup run before the test inspects the screen.
        TestSupport.idle();
        return controller.get();
    }

    private static RecyclerView grid(Activity a) {
        return a.findViewById(R.id.activity_release_trend_rv);
    }

    private static String clip() {
        ClipboardManager cm = (ClipboardManager) RuntimeEnvironment.getApplication().getSystemService(Context.CLIPBOARD_SERVICE);
        // Null without a primary clip; setUp installs an empty one, so this reads "" until the
        // screen copies text.
        return cm.hasPrimaryClip() ? cm.getPrimaryClip().getItemAt(0).getText().toString() : null;
    }

    /** Images saved into external storage's {@code dir} (each announced to the media scanner). */
    private static long saved(String dir) {
        // Each saved image shows up as an ACTION_MEDIA_SCANNER_SCAN_FILE broadcast. The match is a
        // string prefix on the path, so saved("dxs") also counts files in a sibling directory such
        // as dxs_share.
        return shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().stream()
                .filter(i -> Intent.ACTION_MEDIA_SCANNER_SCAN_FILE.equals(i.getAction())
                        && i.getData().getPath().startsWith(new File(Environment.getExternalStorageDirectory(), dir).getPath()))
                .count();
    }

    /** Threads other than the test's own that sit in a Looper's loop. */
    static long loopingThreads() {
        // Looks for an android.os.Looper.loop frame in each live thread's stack, skipping the
        // calling thread; tests compare counts taken before and after a share.
        return Thread.getAllStackTraces().entrySet().stream().filter(e -> e.getKey() != Thread.currentThread() && Arrays.stream(e.getValue())
                .anyMatch(f -> "android.os.Looper".equals(f.getClassName()) && "loop".equals(f.getMethodName()))).count();
    }

    private void shareToWechat() {
        // Sharing and storage are both enabled before start(), so btn3 is visible and the images
        // can be written.
        SpUtils.put("KEY_IS_SHARE_OPEN", 1);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        start().findViewById(R.id.btn3).performClick();
        TestSupport.idle();
        // share_wx_tv is the entry in the share panel that the dialog shows after btn3.
        ShadowDialog.getLatestDialog().findViewById(R.id.share_wx_tv).performClick();
        // The copied text is the last visible step of the share, so the test waits for it.
        assertTrue(TestSupport.idleUntil(() -> "夏季新款T恤".equals(clip()), 10000));
    }

    @Test
    public void aFailedImageStillSharesTheRest() {
        // A third URL on port 1, where the download fails; the two good images must still be
        // saved.
        trend.put("dynamic_img", trend.get("dynamic_img") + "|http://localhost:1/missing.png"); // downloaded first
        shareToWechat();
        // Two saves, one for each image that downloaded.
        assertEquals(2, saved("dxs_share"));
    }

    @Test
    public void aShareLeavesNoThreadLooping() {
        // Baseline taken before any share work starts.
        long looping = loopingThreads();
        shareToWechat();
        // A condition that never holds just idles for 300 ms, giving worker threads time to end;
        // the false result is ignored.
        TestSupport.idleUntil(() -> false, 300);
        assertEquals(looping, loopingThreads());
    }

    @Test
    public void showsTheTrendsImagesAndTextWithShareHidden() {
        OneKeyShareActivity a = start();
        assertEquals("夏季新款T恤", ((EditText) a.findViewById(R.id.edittext)).getText().toString());
        assertEquals(3, grid(a).getAdapter().getItemCount()); // two images and the add cell
        // The collect label is in its not-collected state, and btn3 is hidden because setUp turned
        // sharing off.
        assertEquals("收藏", ((TextView) a.findViewById(R.id.btn2_tv)).getText().toString());
        assertEquals(View.GONE, a.findViewById(R.id.btn3).getVisibility());
    }

    @Test
    public void addsRemovesAndReordersImages() throws Exception {
        OneKeyShareActivity a = start();
        // The cancel icon on the first cell removes share_a, leaving share_b alone.
        grid(a).getChildAt(0).findViewById(R.id.public_image_view_cancel).performClick();
        // selectedImages is the activity's own list, reachable because the test is in the same
        // package.
        assertEquals(1, a.selectedImages.size());
        assertTrue(a.selectedImages.get(0).getOriginalPath().endsWith("share_b.png"));
        TestSupport.idle();
        // add: the add cell → gallery → the picked photo goes last
        grid(a).getChildAt(1).findViewById(R.id.share_image_add_tv).performClick();
        // Chooses the gallery in the photo dialog, which starts an ACTION_GET_CONTENT pick.
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_photo_gallery).performClick();
        TestSupport.idle();
        Intent pick = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
        File photo = new File(a.getCacheDir(), "picked.png");
        try (FileOutputStream out = new FileOutputStream(photo)) {
            out.write(PNG);
        }
        // Answers the pick with the written file's URI, as a gallery would.
        shadowOf(a).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
        // The picked image is handled asynchronously, so the test polls for the second entry.
        assertTrue(TestSupport.idleUntil(() -> a.selectedImages.size() == 2, 5000));
        assertTrue(a.selectedImages.get(0).getOriginalPath().endsWith("share_b.png"));
        // reorder: a drag swaps the rows of the screen's own list
        assertTrue(a.imageAdapter.onItemMove(1, 0));
        assertTrue(a.selectedImages.get(1).getOriginalPath().endsWith("share_b.png"));
    }

    @Test
    public void savesAllImagesAndCopiesTheText() {
        // Granted before start, so btn1 saves directly without a permission prompt.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        OneKeyShareActivity a = start();
        a.findViewById(R.id.btn1).performClick();
        assertTrue(TestSupport.idleUntil(() -> "夏季新款T恤".equals(clip()), 10000));
        // Two images saved under dxs, and the text copied.
        assertEquals(2, saved("dxs"));
    }

    @Test
    public void refusedStorageOffersTheAppSettings() {
        // Denied explicitly, so btn1 leads to the settings prompt.
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        OneKeyShareActivity a = start();
        a.findViewById(R.id.btn1).performClick();
        TestSupport.idle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("存储权限被拒绝,是否去设置", ((TextView) dialog.findViewById(R.id.dialog_confirm_title)).getText().toString());
        dialog.findViewById(R.id.dialog_confirm_right).performClick();
        TestSupport.idle();
        // Confirming the prompt opens this app's details page in system settings.
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, shadowOf(a).getNextStartedActivity().getAction());
    }

    @Test
    public void collectsAndUncollectsOnTheServer() {
        OneKeyShareActivity a = start();
        // The label is held once, so the polls below read its current text.
        TextView label = a.findViewById(R.id.btn2_tv);
        a.findViewById(R.id.btn2).performClick();
        assertTrue(TestSupport.idleUntil(() -> "已收藏".equals(label.getText().toString()), 5000));
        // The newest collect row belongs to this trend.
        assertEquals(trend.get("id"), store.table("collect").get(store.table("collect").size() - 1).get("trend_id"));
        a.findViewById(R.id.btn2).performClick();
        assertTrue(TestSupport.idleUntil(() -> "收藏".equals(label.getText().toString()), 5000));
        // After the second click, no collect row for this trend remains.
        assertTrue(store.table("collect").stream().noneMatch(r -> r.get("trend_id").equals(trend.get("id"))));
    }

    @Test
    public void sharesToWechatThroughThePanelAndListsTheShare() {
        SpUtils.put("KEY_IS_SHARE_OPEN", 1);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        OneKeyShareActivity a = start();
        a.findViewById(R.id.btn3).performClick();
        TestSupport.idle();
        ShadowDialog.getLatestDialog().findViewById(R.id.share_wx_tv).performClick();
        // from Android 10 on, the images are saved and the text copied for pasting in WeChat
        assertTrue(TestSupport.idleUntil(() -> "夏季新款T恤".equals(clip()), 10000));
        // Shared images go to dxs_share.
        assertEquals(2, saved("dxs_share"));
        // the share is recorded and listed in the share history
        assertTrue(TestSupport.idleUntil(() -> store.table("share_log").stream().anyMatch(r -> r.get("trend_id").equals(trend.get("id"))), 5000));
        // A new ShareActivity loads the history from the server and is expected to list exactly
        // one share.
        RecyclerView shares = Robolectric.buildActivity(ShareActivity.class).setup().get().findViewById(R.id.attention_rv);
        assertTrue(TestSupport.idleUntil(() -> shares.getAdapter().getItemCount() == 1, 5000));
    }

    @Test
    public void theLaunchersConfigurationShowsTheShareButtonsAndTheCancellationNotice() {
        // Opening the main screen brings in the configuration; the poll shows that it sets
        // KEY_IS_SHARE_OPEN to 1.
        Robolectric.buildActivity(MainActivity.class).setup();
        assertTrue(TestSupport.idleUntil(() -> SpUtils.get("KEY_IS_SHARE_OPEN", 0) == 1, 10000));
        // start() runs after the flag changed, so the share button is visible.
        assertEquals(View.VISIBLE, start().findViewById(R.id.btn3).getVisibility());
        // The notice image loads asynchronously, so the test polls until a drawable is set.
        ImageView notice = Robolectric.buildActivity(ZhuXiaoActivity.class).setup().get().findViewById(R.id.zhuxiao_iv);
        assertTrue(TestSupport.idleUntil(() -> notice.getDrawable() != null, 10000));
    }

    @Test
    public void opensAnAddedImageFullScreen() {
        OneKeyShareActivity a = start();
        // Code 27 carries a TResult with one image, which the grid adds after the two images of
        // the trend.
        RxBus.getDefault().post(27, TResult.of(TImage.of("/sdcard/added.png", TImage.FromType.OTHER)));
        TestSupport.idle();
        // Child 2 is the added image: index 0 and 1 are the trend's two images.
        grid(a).getChildAt(2).findViewById(R.id.public_image_view).performClick();
        Intent viewer = shadowOf(a).getNextStartedActivity();
        assertEquals(TouchImageViewActivity.class.getName(), viewer.getComponent().getClassName());
        // The viewer gets every image path joined with "|" in grid order, followed by the clicked
        // index, here 2.
        assertEquals(trend.get("dynamic_img") + "|/sdcard/added.png", viewer.getStringExtra("images"));
        assertEquals(2, viewer.getIntExtra("position", -1));
    }

    @Test
    public void closesOnBus29() {
        OneKeyShareActivity a = start();
        // Posting code 29 finishes the screen.
        RxBus.getDefault().post(29, "");
        TestSupport.idle();
        assertTrue(a.isFinishing());
    }
}
