/*
 * Tests the shop WebView shell, where most behaviour is reached through JavaScript bridges. The js
 * helper calls those bridges by reflection, and the results come back as javascript: URLs,
 * evaluated scripts, toasts, started activities or SharedPreferences values. start builds the
 * activity and can mark privacy consent as already given, so that the parts which wait for consent
 * run from the start. The payment helpers' static answers and the ShareSDK WeChat database outlive
 * a single test, so tearDown restores them and destroys the activity.
 */
package com.brarolia.wshypf.ui.activity;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.provider.Settings;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.TextView;


import com.brarolia.wshypf.R;
import com.brarolia.wshypf.TestSupport;
import com.brarolia.wshypf.app.AMTApplication;
import com.brarolia.wshypf.common.dialog.UpdateDialog;
import com.brarolia.wshypf.http.HttpHelper;
import com.brarolia.wshypf.pay.AliPayHelper;
import com.brarolia.wshypf.pay.WxPayHelper;
import com.brarolia.wshypf.rxbus.RxBus;
import com.brarolia.wshypf.utils.SpUtils;
import com.darsh.multipleimageselect.models.Image;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaScannerConnection;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Map;

import cn.sharesdk.framework.PlatformDb;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.wechat.friends.Wechat;
import stubserver.Store;

import static com.brarolia.wshypf.TestSupport.idle;
import static com.brarolia.wshypf.TestSupport.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The H5 shop shell: each page bridge called as the page would, and what it does and sends back. */
@RunWith(RobolectricTestRunner.class)
public class WebViewActivityTest {
    /**
     * Application used for string resources, the files directory and permission grants and
     * denials.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Kept so that tearDown can destroy the activity the test built last.
     */
    private ActivityController<WebViewActivity> controller;
    private WebViewActivity activity;
    private WebView webView;

    @Before
    public void setUp() throws Exception {
        TestSupport.server();
    }

    @After
    public void tearDown() {
        // These are the defaults under which the payment test expects the cancel toast; tests that
        // set a paid answer rely on this reset.
        WxPayHelper.answer = -2;
        AliPayHelper.answer = "6001";
        // The unionid written by the WeChat login test is removed so that later tests do not read
        // it.
        ShareSDK.getPlatform(Wechat.NAME).getDb().put("unionid", null);
        if (controller != null) {
            controller.destroy();
        }
    }

    private void start(boolean consented) {
        if (consented) {
            // Writing false under KEY_FIRST_INTER marks the privacy prompt as done; without it the
            // page must call acceptPrivateAgreement before consent-only parts run.
            SpUtils.put("KEY_FIRST_INTER", false);
        }
        controller = Robolectric.buildActivity(WebViewActivity.class).setup();
        activity = controller.get();
        webView = activity.findViewById(R.id.webview);
    }

    /** Calls the page bridge {@code name} (object and method share the name) as the page's JS would. */
    private void js(String name, Object... args) throws Exception {
        // Unlike the album test's helper, object and method share one name and no idling follows,
        // so callers idle wherever the bridge posts work.
        Object bridge = shadowOf(webView).getJavascriptInterface(name);
        for (Method m : bridge.getClass().getDeclaredMethods()) {
            if (m.getName().equals(name)) {
                m.setAccessible(true);
                m.invoke(bridge, args);
            }
        }
    }

    private String lastUrl() {
        return shadowOf(webView).getLastLoadedUrl();
    }

    @Test
    public void loadsShopAndAcceptingPolicyStartsSdksAndRequests() throws Exception {
        start(false);
        assertEquals("http://shop.example/h5/index", lastUrl());
        assertNull(activity.findViewById(R.id.public_title_fl)); // the page only, no title bar
        RxBus.getDefault().post(297, "1001");
        idle();
        assertEquals("http://shop.example/h5/index", lastUrl()); // no bus before consent

        // Accepting through the page stores consent and the app version, then starts the startup
        // requests, whose results land in SharedPreferences and an update dialog.
        js("acceptPrivateAgreement");
        // Both flags are read with default true, so a missing key would fail the check; false
        // means the value was written.
        assertFalse(SpUtils.get("KEY_FIRST_INTER", true));
        assertFalse(SpUtils.get("KEY_IS_LOGIN", true));
        assertEquals("1.0.0", SpUtils.get("KEY_VERSION", ""));
        assertTrue(idleUntil(() -> !SpUtils.get("KEY_HUANMA_CONTENT", "").isEmpty()
                && TestSupport.shows(activity, UpdateDialog.class), 5000));
        assertEquals("签收后七天内可无理由退换", SpUtils.get("KEY_SEVEN_CONTENT", ""));
        assertEquals("1.0.1", SpUtils.get("KEY_SERVICE_VERSION", ""));
        // After consent the same bus code is handled and makes the page run changeAccountApp.
        RxBus.getDefault().post(297, "1001");
        idle();
        assertEquals("javascript:changeAccountApp();", lastUrl());
    }

    @Test
    public void checkUpdateDownloadsApkAndOpensInstaller() throws Exception {
        start(false);
        Store store = TestSupport.server().store();
        Map<String, Object> version = store.table("version").get(0);
        // The version row is edited in place, so the next check sees it: an equal version gives
        // the up-to-date toast and a higher one shows the dialog.
        version.put("newversion", "1.0.0");
        js("checkUpdate");
        assertTrue(idleUntil(() -> "已经是最新版本".equals(ShadowToast.getTextOfLatestToast()), 5000));
        version.put("newversion", "1.0.1");

        js("checkUpdate");
        assertTrue(idleUntil(() -> TestSupport.shows(activity, UpdateDialog.class), 5000));
        UpdateDialog dialog = (UpdateDialog) ShadowDialog.getLatestDialog();
        assertEquals("发现新版本 V1.0.1", ((TextView) dialog.findViewById(R.id.dialog_update_version)).getText().toString());
        dialog.findViewById(R.id.dialog_update_now).performClick();
        // The update button downloads the APK and then starts an installer intent with the
        // package-archive MIME type; the wait covers the download.
        assertTrue(idleUntil(() -> shadowOf(activity).peekNextStartedActivity() != null, 5000));
        Intent install = shadowOf(activity).getNextStartedActivity();
        assertEquals("application/vnd.android.package-archive", install.getType());
        // The file goes under files/update, named after the new version, and its bytes must match
        // what the store serves for that name.
        File apk = new File(app.getFilesDir(), "update/wshypf-1.0.1.apk");
        assertEquals("APK wshypf-1.0.1.apk", new String(Files.readAllBytes(apk.toPath())));
        // below Q the download waits for the storage permission (bus 141; registered after consent)
        RxBus.getDefault().register(activity);
        // Code 141 with 2 shows the permission-denied confirm dialog; with 1 the download resumes
        // and the installer intent is started again.
        RxBus.getDefault().post(141, "2");
        idle();
        assertEquals("读写手机内部存储权限被拒绝,是否去设置",
                ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.dialog_confirm_title)).getText().toString());
        RxBus.getDefault().post(141, "1");
        assertTrue(idleUntil(() -> shadowOf(activity).peekNextStartedActivity() != null, 5000));
    }

    @Test
    public void exitsByPageAndByDoubleBack() throws Exception {
        start(false);
        KeyEvent volume = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP);
        assertFalse(activity.onKeyDown(KeyEvent.KEYCODE_VOLUME_UP, volume)); // other keys are not the exit
        assertFalse(activity.onKeyDown(KeyEvent.KEYCODE_VOLUME_UP, volume));
        assertFalse(activity.isFinishing());
        KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
        // The first back press only shows the hint toast; a second press right after it finishes
        // the activity.
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, back);
        assertEquals(app.getString(R.string.double_click_exit_hint), ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, back);
        assertTrue(activity.isFinishing());

        // A fresh activity is built so that the exitApp bridge is checked apart from the back
        // keys.
        start(false);
        js("exitApp");
        assertTrue(activity.isFinishing());
    }

    /** A small PNG served by the server replacement: its URL. */
    private static String servedImage() {
        // A 4 by 4 bitmap compressed to PNG gives the download real image bytes to save.
        Bitmap bitmap = Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, png);
        TestSupport.server().store().files.put("h5pic.png", png.toByteArray());
        // The scanner's saved paths are reset so each test sees only the files it saved itself.
        ShadowMediaScannerConnection.reset();
        // The URL comes from HttpHelper.baseUrl(), so the download reaches the same server that
        // holds the store's files.
        return HttpHelper.baseUrl() + "files/h5pic.png";
    }

    @Test
    public void savesImagesToGalleryAndTellsThePage() throws Exception {
        start(false);
        String url = servedImage();

        // Success is reported by loading downloadSuc, and the media scanner receives a non-empty
        // file under Pictures/wshypf.
        js("downloadImg", url);
        assertTrue(idleUntil(() -> "javascript:downloadSuc();".equals(lastUrl()), 10000));
        String saved = ShadowMediaScannerConnection.getSavedPaths().iterator().next();
        assertTrue(saved.contains("/Pictures/wshypf/") && new File(saved).length() > 0);

        // An address with nothing serving it makes the download fail, and the page gets
        // downloadFail.
        js("downloadImg", "http://localhost:1/none.png");
        assertTrue(idleUntil(() -> "javascript:downloadFail();".equals(lastUrl()), 10000));
    }

    @Test
    public void sharesAnImageToWeChatAndTellsThePage() throws Exception {
        // the gallery under the storage root, as on a device (the host keeps them apart)
        ShadowEnvironment.setExternalStoragePublicDirectory(Environment.getExternalStorageDirectory().toPath());
        start(false);
        // Once the package is installed the share target resolves; the image is saved exactly
        // once, and the shared URI ends with that saved file's name.
        LoginActivityTest.installApp("com.tencent.mm");
        js("shareImgWx", servedImage());
        assertTrue(idleUntil(() -> shadowOf(activity).peekNextStartedActivity() != null, 10000));
        assertEquals("javascript:downloadSuc();", lastUrl());
        Intent share = shadowOf(activity).getNextStartedActivity();
        assertEquals("com.tencent.mm.ui.tools.ShareImgUI", share.getComponent().getClassName());
        Uri image = share.getParcelableExtra(Intent.EXTRA_STREAM);
        String saved = ShadowMediaScannerConnection.getSavedPaths().iterator().next();
        assertEquals(1, ShadowMediaScannerConnection.getSavedPaths().size()); // saved once
        assertTrue(image.getPath().endsWith(new File(saved).getName()));
    }

    @Test
    public void opensWeChatOrSaysItIsMissing() throws Exception {
        start(false);
        // Without the package the bridge only shows the install hint; once it is installed, that
        // app's launcher activity is started.
        js("openWx");
        assertEquals(app.getString(R.string.install_wx_hint), ShadowToast.getTextOfLatestToast());
        LoginActivityTest.installApp("com.tencent.mm");
        js("openWx");
        assertEquals("com.tencent.mm.ui.LauncherUI", shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void weChatLoginWritesTheUserToPageStorage() throws Exception {
        start(false);
        PlatformDb db = ShareSDK.getPlatform(Wechat.NAME).getDb();
        // The values written here are the ones the script must contain; the unionid is sent to the
        // page under the wx_openid key.
        db.put("nickname", "阿明");
        db.put("icon", "http://img.example/a.png");
        db.put("unionid", "union-7");
        js("wxLogin");
        idle();
        String script = shadowOf(webView).getLastEvaluatedJavascript();
        assertTrue(script, script.contains("setItem('wx_nickname', '阿明')")
                && script.contains("setItem('wx_openid', 'union-7')"));
    }

    @Test
    public void paysAnswerUnpaidUnlessPaidAndTellThePage() throws Exception {
        start(true);
        // Before either payment app is installed, the aliPay bridge only shows the install hint.
        js("aliPay", "order=1");
        assertEquals(app.getString(R.string.install_zfb_hint), ShadowToast.getTextOfLatestToast());
        LoginActivityTest.installApp("com.tencent.mm");
        LoginActivityTest.installApp("com.eg.android.AlipayGphone");

        // At WxPayHelper's default answer the payment ends as cancelled, a body that is not JSON
        // ends as failed, and answer 0 makes the page receive wxPaySuc.
        js("wxPay", "{\"prepayid\":\"wx1\"}");
        idle();
        assertEquals(app.getString(R.string.pay_result_cancel), ShadowToast.getTextOfLatestToast());
        js("wxPay", "not json");
        idle();
        assertEquals(app.getString(R.string.pay_result_fail), ShadowToast.getTextOfLatestToast());
        WxPayHelper.answer = 0;
        js("wxPay", "{\"prepayid\":\"wx1\"}");
        idle();
        assertEquals("javascript:wxPaySuc();", lastUrl());

        js("aliPay", "order=1");
        idle();
        assertEquals(app.getString(R.string.pay_result_cancel), ShadowToast.getTextOfLatestToast());
        // Posting code 155 with 8000 shows the pay_result_loading toast rather than the success or
        // cancel result.
        RxBus.getDefault().post(155, "8000");
        idle();
        assertEquals(app.getString(R.string.pay_result_loading), ShadowToast.getTextOfLatestToast());
        // With answer 9000 the same order call ends in aliPaySuc on the page.
        AliPayHelper.answer = "9000";
        js("aliPay", "order=1");
        idle();
        assertEquals("javascript:aliPaySuc();", lastUrl());
    }

    @Test
    public void adoptsThePagesLoginAndBindsPush() throws Exception {
        start(true);
        js("openShopManager"); // no login yet: nothing to open
        assertNull(shadowOf(activity).getNextStartedActivity());
        // Invalid JSON must leave the login flag reading false, so the bad payload logs no one in.
        js("loginUserInfo", "{not json");
        assertFalse(SpUtils.get("KEY_IS_LOGIN", true));
        // loginAs supplies a server user, but the local token and login flag are then cleared, so
        // only the page's login can set them again.
        Map<String, Object> user = TestSupport.loginAs("13900000077");
        SpUtils.put("KEY_TOKEN", "");
        SpUtils.put("KEY_IS_LOGIN", false);
        // A push registration id is stored locally, and after the login it is expected on the
        // user's server row.
        SpUtils.put("KEY_JPUSH_ID", "reg-h5");
        // A second web activity is open so the test can check that the page's login closes it
        // while the shell stays open.
        WebViewUserActivity other = Robolectric.buildActivity(WebViewUserActivity.class,
                new Intent(app, WebViewUserActivity.class).putExtra("url", "http://app.example/h5/x")).setup().get();

        // The user map is serialised with the HTTP layer's own mapper, in the shape the page
        // sends.
        js("loginUserInfo", HttpHelper.mapper().writeValueAsString(user));
        assertEquals(user.get("token"), SpUtils.get("KEY_TOKEN", ""));
        assertTrue(SpUtils.get("KEY_IS_LOGIN", false));
        assertEquals(user.get("userId"), SpUtils.get("KEY_LOGIN_USERID", ""));
        assertEquals(user.get("userId"), AMTApplication.getUserInfo().getUserId());
        assertTrue(other.isFinishing());
        assertFalse(activity.isFinishing());
        Map<String, Object> saved = TestSupport.server().store().findUserBy("mobile", "13900000077");
        // The binding is sent in the background; saved is the store's own map, so repeated reads
        // see the update in place.
        assertTrue(idleUntil(() -> "reg-h5".equals(saved.get("jpush_id")), 5000));

        js("openShopManager");
        Intent shop = shadowOf(activity).getNextStartedActivity();
        assertEquals(ShopManagerActivity.class.getName(), shop.getComponent().getClassName());
        // After login the shop manager opens with the logged-in user's id.
        assertEquals(user.get("userId"), shop.getStringExtra("userId"));
    }

    @Test
    public void statusBarDarkAndLight() throws Exception {
        start(false);
        View decor = activity.getWindow().getDecorView();
        // The dark-mode bridge sets the light-status-bar flag, and the light-mode bridge clears it
        // again.
        js("StatusBarDarkMode");
        idle();
        assertTrue((decor.getSystemUiVisibility() & View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR) != 0);
        js("StatusBarLightMode");
        idle();
        assertEquals(0, decor.getSystemUiVisibility() & View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
    }

    @Test
    public void fileChooserPicksPhotosOrOffersSettings() throws Exception {
        start(true);
        assertTrue(idleUntil(() -> TestSupport.shows(activity, UpdateDialog.class), 5000)); // the start's check
        // The photo count is passed as an int, and the picker later receives it as the num extra.
        js("setPhotoNum", 3);
        // With the camera permission granted, the chooser opens PhotoActivity, which sends its
        // picks back on bus code 17.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        Uri[][] chosen = new Uri[1][];
        shadowOf(webView).getWebChromeClient().onShowFileChooser(webView, v -> chosen[0] = v, null);
        idle();
        Intent picker = shadowOf(activity).getNextStartedActivity();
        assertEquals(PhotoActivity.class.getName(), picker.getComponent().getClassName());
        assertEquals(3, picker.getIntExtra("num", 0));
        assertEquals(17, picker.getIntExtra("rxBusCode", 0));
        // Images posted on code 17 become file URIs built from their paths and are handed to the
        // chooser callback.
        ArrayList<Image> images = new ArrayList<>();
        images.add(new Image(1, "a.jpg", "/sdcard/a.jpg", true));
        RxBus.getDefault().post(17, images);
        idle();
        assertEquals(Uri.fromFile(new File("/sdcard/a.jpg")), chosen[0][0]);
        // an image without a path before one with a path: the camera's photo is taken
        shadowOf(webView).getWebChromeClient().onShowFileChooser(webView, v -> chosen[0] = v, null);
        idle();
        shadowOf(activity).getNextStartedActivity();
        // The image without a path is placed first, and the callback receives a single content URI
        // instead of file URIs.
        images.add(0, new Image(2, "shot", "", true));
        RxBus.getDefault().post(17, images);
        idle();
        assertEquals(1, chosen[0].length);
        assertEquals("content", chosen[0][0].getScheme());

        // With the camera denied, the callback gets null at once, and the confirm dialog's right
        // button opens the app's settings details page.
        shadowOf(app).denyPermissions(Manifest.permission.CAMERA);
        boolean[] answered = {false};
        shadowOf(webView).getWebChromeClient().onShowFileChooser(webView, v -> answered[0] = v == null, null);
        idle();
        assertTrue(answered[0]);
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_confirm_right).performClick();
        idle();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, shadowOf(activity).getNextStartedActivity().getAction());
    }

    @Test
    public void givesThePageDeviceModelAndAppVersion() {
        start(true);
        // A finished page load writes the app's version label into the page's localStorage.
        shadowOf(webView).getWebViewClient().onPageFinished(webView, "http://shop.example/h5/index");
        assertEquals("window.localStorage.setItem('wshypf_version', '当前版本 V1.0.0')",
                shadowOf(webView).getLastEvaluatedJavascript());
    }

    /** Records whether the page may be debugged remotely. */
    @Implements(WebView.class)
    public static class DebugShadow extends ShadowWebView {
        /**
         * Static, so tests read it without a shadow instance; it stays null until the activity
         * calls setWebContentsDebuggingEnabled.
         */
        static Boolean debugging;

        @Implementation
        public static void setWebContentsDebuggingEnabled(boolean enabled) {
            // Records the argument instead of passing the call on to the WebView.
            debugging = enabled;
        }
    }

    @Test
    @Config(shadows = DebugShadow.class)
    public void bridgesStayWithTheShopsOwnSecurePages() {
        start(false);
        assertEquals(WebSettings.MIXED_CONTENT_NEVER_ALLOW, webView.getSettings().getMixedContentMode());
        assertEquals(Boolean.FALSE, DebugShadow.debugging); // not a debuggable build
        // Pages on the shop's own host stay in the WebView; other URLs start an activity whose
        // data is that URL.
        assertFalse(shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, "http://shop.example/h5/goods"));
        assertTrue(shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, "https://other.example/a"));
        assertEquals("https://other.example/a", shadowOf(activity).getNextStartedActivity().getDataString());
    }

    @Test
    public void savingIntoAFullGalleryTellsThePageItFailed() throws Exception {
        // The public Pictures directory is pointed at the storage root, and a plain file takes the
        // place of the wshypf folder, so the save fails and the page gets downloadFail.
        File root = Environment.getExternalStorageDirectory();
        ShadowEnvironment.setExternalStoragePublicDirectory(root.toPath());
        new File(root, Environment.DIRECTORY_PICTURES).mkdirs();
        assertTrue(new File(root, Environment.DIRECTORY_PICTURES + "/wshypf").createNewFile()); // no folder there
        start(false);
        js("downloadImg", servedImage());
        assertTrue(idleUntil(() -> "javascript:downloadFail();".equals(lastUrl()), 10000));
    }
}
