/*
 * Robolectric tests of SettingActivity, each run on a freshly built and set-up activity that
 * tearDown destroys. Before the activity is built, setUp calls TestSupport.server() and writes a
 * 4096-byte file into the app cache directory, so the cache row already has a size to show. Tests
 * click rows and check what follows: the started intents through MainActivityTest.started, dialog
 * confirmations through MainActivityTest.confirm, and asynchronous server replies by polling
 * TestSupport.idleUntil with a timeout in milliseconds. The version test edits the server's first
 * version row in place and puts "1.0.1" back in a finally block.
 */
package com.brarolia.wshypf.ui.activity;

import android.content.Intent;
import android.view.ViewGroup;
import android.widget.TextView;

import com.brarolia.wshypf.R;
import com.brarolia.wshypf.TestSupport;
import com.brarolia.wshypf.common.dialog.UpdateDialog;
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

import java.io.File;
import java.io.FileOutputStream;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Settings: the rows, the cache, the update and logging out. */
@RunWith(RobolectricTestRunner.class)
public class SettingActivityTest {
    private ActivityController<SettingActivity> controller;
    private SettingActivity setting;
    private File cached;

    @Before
    public void setUp() throws Exception {
        TestSupport.server();
        // The file is written before the activity is built because showsAndClearsTheCache reads
        // the size label right after setup() with no idling. 4096 bytes / 1024 gives the "4.0KB"
        // it expects.
        cached = new File(RuntimeEnvironment.getApplication().getCacheDir(), "img.cache");
        try (FileOutputStream out = new FileOutputStream(cached)) {
            out.write(new byte[4096]);
        }
        // setup() drives the activity through create, start and resume, so its views and click
        // listeners are ready on return.
        controller = Robolectric.buildActivity(SettingActivity.class).setup();
        setting = controller.get();
    }

    @After
    public void tearDown() {
        controller.destroy();
    }

    /**
     * Every settings row includes its own item_activity_setting_right label, so the lookup goes
     * into the row view first and then finds the label inside it.
     */
    private String right(int row) {
        return ((TextView) setting.findViewById(row).findViewById(R.id.item_activity_setting_right)).getText().toString();
    }

    @Test
    public void rowsOpenSecurityPrivacyPushAndAbout() {
        setting.findViewById(R.id.activity_setting_account).performClick();
        assertNotNull(MainActivityTest.started(AccountSecureActivity.class.getName()));
        setting.findViewById(R.id.activity_setting_private).performClick();
        // The private row must pass the extra "type" = 2. The default of 0 makes a missing extra
        // fail.
        assertEquals(2, MainActivityTest.started(PrivateActivity.class.getName()).getIntExtra("type", 0));
        setting.findViewById(R.id.activity_setting_push).performClick();
        assertNotNull(MainActivityTest.started(PushSettingActivity.class.getName()));
        setting.findViewById(R.id.activity_setting_about).performClick();
        assertNotNull(MainActivityTest.started(AboutActivity.class.getName()));
    }

    @Test
    public void showsAndClearsTheCache() {
        assertEquals("4.0KB", right(R.id.activity_setting_cache));
        setting.findViewById(R.id.activity_setting_cache).performClick();
        // Clearing goes through a confirmation dialog. The file is only checked after confirm()
        // has accepted it.
        MainActivityTest.confirm();
        assertFalse(cached.exists());
        // After clearing, the label switches to the setting_cache_null text rather than showing a
        // size such as "0.0KB".
        assertEquals(setting.getString(R.string.setting_cache_null), right(R.id.activity_setting_cache));
        assertEquals(setting.getString(R.string.setting_clear_cache_hint), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void checkingFindsTheNewVersionAndDownloadsIt() {
        // The write permission is granted before the click, because the test expects the flow to
        // reach the download without a permission prompt in between.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions("android.permission.WRITE_EXTERNAL_STORAGE");
        setting.findViewById(R.id.activity_setting_update).performClick();
        // The version check answers asynchronously, so the test polls for up to 10000 ms until an
        // UpdateDialog is showing.
        assertTrue(TestSupport.idleUntil(() -> TestSupport.shows(setting, UpdateDialog.class), 10000));
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_update_now).performClick();
        // A one-element array lets the lambda keep the intent it found, since a lambda can only
        // capture effectively final locals.
        Intent[] install = new Intent[1];
        assertTrue(TestSupport.idleUntil(() -> (install[0] = MainActivityTest.started(Intent.ACTION_VIEW)) != null, 10000));
        // The download ends in an ACTION_VIEW intent carrying the APK MIME type, which is how a
        // package install is requested.
        assertEquals("application/vnd.android.package-archive", install[0].getType());
    }

    /** The installed 1.0.0 against a shorter newer "1.1" and an older "0.9.10": parts compare as numbers. */
    @Test
    public void versionsCompareByTheirParts() {
        // The first row of the server's "version" table is edited in place, so the next check
        // request sees the new value.
        Map<String, Object> latest = TestSupport.server().store().table("version").get(0);
        try {
            // Against the installed 1.0.0, the version "1.1" is compared part by part: 1 = 1, then
            // 1 > 0. So it counts as newer even though it has fewer parts.
            latest.put("newversion", "1.1");
            setting.findViewById(R.id.activity_setting_update).performClick();
            assertTrue(TestSupport.idleUntil(() -> TestSupport.shows(setting, UpdateDialog.class), 10000));
            // The first dialog is dismissed so that it cannot be confused with the outcome of the
            // second check.
            ShadowDialog.getLatestDialog().dismiss();
            // The first part 0 is less than 1, so "0.9.10" is older and the check should end in
            // the up-to-date toast instead of a dialog.
            latest.put("newversion", "0.9.10");
            setting.findViewById(R.id.activity_setting_update).performClick();
            assertTrue(TestSupport.idleUntil(() -> "已经是最新版本".equals(ShadowToast.getTextOfLatestToast()), 10000));
        } finally {
            latest.put("newversion", "1.0.1");
        }
    }

    @Test
    public void logoutEndsTheSessionOnTheServerAndOpensLogin() {
        // loginAs returns the user's server row, and its "token" is used below to ask the store
        // whether the session still exists.
        Map<String, Object> user = TestSupport.loginAs("13900000070");
        setting.findViewById(R.id.activity_setting_login_out).performClick();
        // The logout click opens a dialog. Idling lets it show before the latest dialog is read.
        TestSupport.idle();
        ViewGroup menu = ShadowDialog.getLatestDialog().findViewById(R.id.collect_more_ll);
        assertEquals(2, menu.getChildCount()); // the question and 退出登录; 取消 is the dialog's own
        // performClick returns false when no click listener ran, so this proves the question row
        // at index 0 is not an action.
        assertFalse(menu.getChildAt(0).performClick());
        menu.getChildAt(1).performClick();
        assertTrue(TestSupport.idleUntil(() -> MainActivityTest.started(LoginActivity.class.getName()) != null, 10000));
        // No user maps to the old token any more, so the session was ended on the server and not
        // only on the device.
        assertNull(TestSupport.server().store().userForToken((String) user.get("token")));
        // The default "x" is returned only when the key is absent, so getting "" proves the token
        // was overwritten with an empty string.
        assertEquals("", SpUtils.get("KEY_TOKEN", "x"));
        // With a default of true, assertNotEquals fails both when the flag is still true and when
        // the key is missing.
        assertNotEquals(true, SpUtils.get("KEY_IS_LOGIN", true));
        assertTrue(setting.isFinishing());
    }
}
