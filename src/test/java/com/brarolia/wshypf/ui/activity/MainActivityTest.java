/*
 * Robolectric tests of the main activity, run against the shared stub server with a freshly
 * logged-in user. setUp starts the server, logs in, builds the activity through every lifecycle
 * step to resumed, and then blocks until the update dialog appears. Every test therefore begins
 * after the version check has answered and with that dialog on screen. Tests click views, post
 * RxBus events or send key events, and drain the main looper with TestSupport.idle or idleUntil.
 * They then check SpUtils values, the server's Store, toasts, dialogs and started intents, and
 * tearDown destroys the activity after each one.
 */
package com.brarolia.wshypf.ui.activity;

import android.app.Dialog;
import android.content.Intent;
import android.provider.Settings;
import android.view.KeyEvent;
import android.widget.TextView;

import com.brarolia.wshypf.R;
import com.brarolia.wshypf.TestSupport;
import com.brarolia.wshypf.app.AMTApplication;
import com.brarolia.wshypf.common.dialog.UpdateDialog;
import com.brarolia.wshypf.rxbus.RxBus;
import com.brarolia.wshypf.ui.widget.NoScrollViewPager;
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
import org.robolectric.shadows.ShadowToast;

import java.util.List;
import java.util.Map;

import cn.jpush.android.api.JPushInterface;
import stubserver.Store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The main screen: tabs, update, service texts, push binding and the session events. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    /**
     * Kept so tearDown destroys the same activity instance that setUp built.
     */
    private ActivityController<MainActivity> controller;
    private MainActivity main;
    /**
     * The user row returned by loginAs; the push-binding test reads its userId to find that row on
     * the server again.
     */
    private Map<String, Object> user;

    @Before
    public void setUp() {
        // The server is reached before loginAs and before the activity is built, so both of those
        // talk to it.
        TestSupport.server();
        user = TestSupport.loginAs("13900000010");
        // setup() runs create, start, resume and makes the activity visible, so its views exist
        // and its start-up requests are sent.
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        main = controller.get();
        // the version check answers with a newer version: wait for its dialog
        assertTrue(TestSupport.idleUntil(() -> TestSupport.shows(main, UpdateDialog.class), 10000));
    }

    @After
    public void tearDown() {
        // Each test builds its own activity in setUp, so the previous one is destroyed here.
        controller.destroy();
    }

    /** The next started activity whose class or action matches, draining the others. */
    static Intent started(String classOrAction) {
        // Pops intents off the application's started-activity queue one by one; non-matching ones
        // are consumed and lost to later calls.
        Intent i;
        while ((i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
            // An intent matches by action (implicit intents such as ACTION_VIEW) or by component
            // class name (explicit ones). For example, with a settings intent queued before a
            // LoginActivity intent, started(LoginActivity name) drops the first and returns the
            // second.
            if (classOrAction.equals(i.getAction()) || (i.getComponent() != null && classOrAction.equals(i.getComponent().getClassName()))) {
                return i;
            }
        }
        // Null once the queue is empty and nothing matched.
        return null;
    }

    /**
     * Idles first so a dialog shown by the previous click is the latest one, then presses its
     * right-hand confirm button.
     */
    static void confirm() {
        TestSupport.idle();
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_confirm_right).performClick();
        // Idles again so whatever the confirm button starts has run before the caller checks
        // intents or finishing.
        TestSupport.idle();
    }

    @Test
    public void tabSwitchesPageAndRestylesTheBar() {
        // Pages are zero-based, so the third tab's container maps to ViewPager item 2.
        main.findViewById(R.id.activity_main_tab3_rl).performClick();
        assertEquals(2, ((NoScrollViewPager) main.findViewById(R.id.activity_main_vp)).getCurrentItem());
        // The selected colour is read from resources; tab 3 must have it and tab 1, no longer
        // selected, must not.
        int selected = main.getResources().getColor(R.color.color_27242f);
        assertEquals(selected, ((TextView) main.findViewById(R.id.activity_main_tab3)).getCurrentTextColor());
        assertFalse(selected == ((TextView) main.findViewById(R.id.activity_main_tab1)).getCurrentTextColor());
    }

    @Test
    public void updateNowWithStoragePermissionDownloadsTheApkAndOpensTheInstaller() {
        // setUp already waited for the dialog, so the version the server sent has been stored by
        // now.
        assertEquals("1.0.1", SpUtils.get("KEY_SERVICE_VERSION", ""));
        // Granted before the click, so the download path runs instead of the refusal dialog tested
        // below.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions("android.permission.WRITE_EXTERNAL_STORAGE");
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_update_now).performClick();
        // A one-element array lets the lambda hand back the intent it found, since captured locals
        // must be effectively final.
        Intent[] install = new Intent[1];
        // Polls for up to 10000 ms; each poll drains any started intents that are not ACTION_VIEW.
        assertTrue(TestSupport.idleUntil(() -> (install[0] = started(Intent.ACTION_VIEW)) != null, 10000));
        // The installer is opened with the APK MIME type.
        assertEquals("application/vnd.android.package-archive", install[0].getType());
    }

    @Test
    public void deniedStoragePermissionOffersTheAppSettings() {
        // No grantPermissions call here, so the storage permission is missing when the update
        // button is pressed.
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_update_now).performClick();
        TestSupport.idle();
        Dialog d = ShadowDialog.getLatestDialog();
        // The latest dialog is now the refusal prompt, not the update dialog, and its title is the
        // main_write_fail text.
        assertEquals(main.getString(R.string.main_write_fail), ((TextView) d.findViewById(R.id.dialog_confirm_title)).getText().toString());
        confirm();
        assertNotNull(started(Settings.ACTION_APPLICATION_DETAILS_SETTINGS));
    }

    @Test
    public void serviceTextsAreSavedByPosition() {
        // Rows of the server's support table, read by position below.
        Store store = TestSupport.server().store();
        List<Map<String, Object>> support = store.table("support");
        // Waits until KEY_DANBAO_CONTENT is no longer the empty default, taking that as the sign
        // that the texts were stored.
        assertTrue(TestSupport.idleUntil(() -> !"".equals(SpUtils.get("KEY_DANBAO_CONTENT", "")), 10000));
        // Position decides the key: row 0 goes to KEY_SEVEN_CONTENT and row 3 to
        // KEY_DANBAO_CONTENT.
        assertEquals(support.get(0).get("service_content"), SpUtils.get("KEY_SEVEN_CONTENT", ""));
        assertEquals(support.get(3).get("service_content"), SpUtils.get("KEY_DANBAO_CONTENT", ""));
    }

    @Test
    public void thisDevicesPushIdIsBoundToTheUser() {
        Store store = TestSupport.server().store();
        // The registration ID that JPush reports for this device in the test environment.
        String id = JPushInterface.getRegistrationID(main);
        // Polls the server's user row until its jpush_id equals that ID.
        assertTrue(TestSupport.idleUntil(() -> id.equals(store.findUserBy("userId", user.get("userId")).get("jpush_id")), 10000));
    }

    @Test
    public void forcedLogoutFromPushConfirmsThenOpensLogin() {
        // Code 3 carries the message text; idle lets the main-thread subscriber run.
        RxBus.getDefault().post(3, "您的账号已在其他设备登录");
        TestSupport.idle();
        // The login flag is already cleared before the dialog is answered.
        assertFalse(SpUtils.get("KEY_IS_LOGIN", true));
        Dialog d = ShadowDialog.getLatestDialog();
        // The posted text becomes the confirm dialog's title.
        assertEquals("您的账号已在其他设备登录", ((TextView) d.findViewById(R.id.dialog_confirm_title)).getText().toString());
        confirm();
        // The login screen opens and main finishes only after the dialog is confirmed.
        assertNotNull(started(LoginActivity.class.getName()));
        assertTrue(main.isFinishing());
    }

    @Test
    public void forcedLogoutKeepsTheScreenOpenForTheAnswer() {
        // The same event without pressing confirm: main must stay open while the dialog waits.
        RxBus.getDefault().post(3, "您的账号已在其他设备登录");
        TestSupport.idle();
        assertFalse(main.isFinishing());
    }

    @Test
    public void expiredTokenOpensLogin() {
        // Code 4 needs no dialog: it shows the token_fiale toast, resets the stored user id to
        // "0", opens login and finishes main.
        RxBus.getDefault().post(4, "登录已失效");
        TestSupport.idle();
        assertEquals(main.getString(R.string.token_fiale), ShadowToast.getTextOfLatestToast());
        assertEquals("0", SpUtils.get("KEY_LOGIN_USERID", ""));
        assertNotNull(started(LoginActivity.class.getName()));
        assertTrue(main.isFinishing());
    }

    @Test
    public void logoutElsewhereGoesBackToTheFirstTab() {
        // Moves to tab 4 first, so the return to item 0 can be seen.
        main.findViewById(R.id.activity_main_tab4_rl).performClick();
        RxBus.getDefault().post(23, "");
        TestSupport.idle();
        assertEquals(0, ((NoScrollViewPager) main.findViewById(R.id.activity_main_vp)).getCurrentItem());
    }

    @Test
    public void loginEventSetsTheLoginFlag() {
        // Cleared first, so the assertion shows that the event itself set the flag.
        AMTApplication.setLogin(false);
        RxBus.getDefault().post(14, "");
        TestSupport.idle();
        assertTrue(AMTApplication.isLogin());
    }

    @Test
    public void backTwiceExits() {
        // The same ACTION_DOWN event object is used for both presses.
        KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
        // The first press is consumed (true) and only shows the hint toast; the activity keeps
        // running.
        assertTrue(main.onKeyDown(KeyEvent.KEYCODE_BACK, back));
        assertEquals(main.getString(R.string.double_click_exit_hint), ShadowToast.getTextOfLatestToast());
        assertFalse(main.isFinishing());
        // A second press right after the first finishes the activity.
        main.onKeyDown(KeyEvent.KEYCODE_BACK, back);
        assertTrue(main.isFinishing());
    }
}
