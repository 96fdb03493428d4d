/*
 * Checks the information and settings screens: the agreement page loaded from the server, the
 * about page rows, the push, ad and privacy switches, and the permission rows. Each test builds
 * its screen with Robolectric, taps views, and inspects the intent that was started, the drawable
 * resource shown or the saved preferences. The private helpers pop started intents, read which
 * resource an ImageView shows, and confirm the latest dialog so that its RxBus post is delivered.
 */
package com.brarolia.wshypf.ui.activity;

import android.app.Activity;
import android.app.Dialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.provider.Settings;
import android.widget.ImageView;
import android.widget.TextView;

import com.brarolia.wshypf.R;
import com.brarolia.wshypf.TestSupport;
import com.brarolia.wshypf.utils.SpUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** About, agreement pages, push, ad and privacy settings. */
@RunWith(RobolectricTestRunner.class)
public class InfoScreensTest {

    @Before
    public void setUp() {
        TestSupport.server();
    }

    private static Intent next(Activity activity) {
        // Each call takes one intent off the queue of started intents and returns null when there
        // are none left.
        return shadowOf(activity).getNextStartedActivity();
    }

    private static int shownImage(Activity activity, int id) {
        // Gives the resource id the drawable was created from, which only works when the image was
        // set from a resource.
        return shadowOf(((ImageView) activity.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    /** Taps the confirm button of the dialog on screen and lets its RxBus post arrive. */
    private static void confirmDialog() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Fails at once if the latest dialog has already been dismissed.
        assertTrue(dialog.isShowing());
        dialog.findViewById(R.id.dialog_confirm_right).performClick();
        TestSupport.idle();
    }

    @Test
    public void agreementPageShowsTheServersTextForItsType() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), WebViewActivity2.class).putExtra("type", 1);
        WebViewActivity2 activity = Robolectric.buildActivity(WebViewActivity2.class, intent).setup().get();
        // Type 1 gives the user agreement title.
        assertEquals("用户协议", ((TextView) activity.findViewById(R.id.public_title_tv)).getText().toString());
        // The content comes from the server asynchronously, so this waits for up to 5 s until HTML
        // has been loaded.
        assertTrue(TestSupport.idleUntil(() -> shadowOf((android.webkit.WebView) activity.findViewById(R.id.webview)).getLastLoadDataWithBaseURL() != null, 5000));
        // taken as it is (a '#' or '%' in the HTML is no URL syntax), as UTF-8
        ShadowWebView.LoadDataWithBaseURL page = shadowOf((android.webkit.WebView) activity.findViewById(R.id.webview)).getLastLoadDataWithBaseURL();
        // The loaded data must equal the content of the store's agreement row with id "123".
        assertEquals(TestSupport.server().store().findBy(TestSupport.server().store().table("agreement"), "id", "123").get("content"), page.data);
        assertEquals("UTF-8", page.encoding);

        activity.findViewById(R.id.public_title_left).performClick();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void aboutOpensEachPageWithItsType() {
        AboutActivity activity = Robolectric.buildActivity(AboutActivity.class).setup().get();
        int[] rows = {R.id.activity_setting_about, R.id.activity_setting_user, R.id.activity_setting_private,
                R.id.activity_setting_app, R.id.activity_setting_third};
        // Paired by index with the rows: about 3, user 1, private 2, app 6, third 7.
        int[] types = {3, 1, 2, 6, 7};
        for (int i = 0; i < rows.length; i++) {
            activity.findViewById(rows[i]).performClick();
            Intent intent = next(activity);
            assertEquals(WebViewActivity2.class.getName(), intent.getComponent().getClassName());
            assertEquals(types[i], intent.getIntExtra("type", 0));
        }
        activity.findViewById(R.id.public_title_left).performClick();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void pushSettingShowsTheSystemStateAndOpensAppSettings() {
        NotificationManager manager = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
        // Notifications are turned off before the screen is built, so its first render shows the
        // off switch and the hint.
        shadowOf(manager).setNotificationsEnabled(false);
        ActivityController<PushSettingActivity> controller = Robolectric.buildActivity(PushSettingActivity.class).setup();
        PushSettingActivity activity = controller.get();
        assertEquals(R.mipmap.kg_off, shownImage(activity, R.id.kg_iv));
        assertEquals("你可能错过重要通知，点击开启消息通知", ((TextView) activity.findViewById(R.id.hint)).getText().toString());

        activity.findViewById(R.id.kg_iv).performClick();
        Intent intent = next(activity);
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, intent.getAction());
        // The settings intent names this app through a package: Uri.
        assertEquals("package:" + activity.getPackageName(), intent.getDataString());

        shadowOf(manager).setNotificationsEnabled(true);
        // Pausing and resuming makes the screen read the system state again, so the switch now
        // shows on.
        controller.pause().resume();
        assertEquals(R.mipmap.kg_on, shownImage(activity, R.id.kg_iv));
    }

    @Test
    public void adSwitchIsSavedAndShownAgain() {
        AdSettingActivity activity = Robolectric.buildActivity(AdSettingActivity.class).setup().get();
        assertEquals(R.mipmap.kg_on, shownImage(activity, R.id.kg_iv));
        activity.findViewById(R.id.kg_iv).performClick();
        // The switch is on by default, and one tap saves false with no dialog.
        assertFalse(SpUtils.get("KEY_AD_SETTING_OPEN", true));

        // A new instance reads the saved value and starts with the switch off.
        AdSettingActivity again = Robolectric.buildActivity(AdSettingActivity.class).setup().get();
        assertEquals(R.mipmap.kg_off, shownImage(again, R.id.kg_iv));
    }

    @Test
    public void privacySwitchesChangeOnlyAfterTheirConfirm() {
        PrivateActivity activity = Robolectric.buildActivity(PrivateActivity.class).setup().get();
        // recommendation: on by default, turned off only through its dialog
        activity.findViewById(R.id.kg_iv).performClick();
        // The tap alone only opens the dialog; the setting is still true.
        assertTrue(SpUtils.get("KEY_SETTING_TUIJIAN", true));
        confirmDialog();
        assertFalse(SpUtils.get("KEY_SETTING_TUIJIAN", true));
        assertEquals(R.mipmap.kg_off, shownImage(activity, R.id.kg_iv));
        activity.findViewById(R.id.kg_iv).performClick();
        // Turning the setting back on needs no dialog: with a default of false, the read gives
        // true.
        assertTrue(SpUtils.get("KEY_SETTING_TUIJIAN", false));

        // search and browse: off by default, turned on through their dialogs, off at once
        activity.findViewById(R.id.kg_iv3).performClick();
        confirmDialog();
        assertTrue(SpUtils.get("KEY_SETTING_SEARCH", false));
        activity.findViewById(R.id.kg_iv4).performClick();
        confirmDialog();
        assertTrue(SpUtils.get("KEY_SETTING_BROWSE", false));
        assertEquals(R.mipmap.kg_on, shownImage(activity, R.id.kg_iv4));
        activity.findViewById(R.id.kg_iv4).performClick();
        // Browse is turned off at once by a single tap, with no confirm dialog.
        assertFalse(SpUtils.get("KEY_SETTING_BROWSE", true));
    }

    @Test
    public void privacyClearsHistoryAndOpensItsPages() {
        PrivateActivity activity = Robolectric.buildActivity(PrivateActivity.class).setup().get();
        activity.findViewById(R.id.history_rl).performClick();
        confirmDialog();
        // The toast has a custom view, so its text is read from that view rather than through
        // getTextOfLatestToast.
        assertEquals("清除成功", ((TextView) ShadowToast.getLatestToast().getView()).getText().toString());

        activity.findViewById(R.id.activity_setting_ad).performClick();
        assertEquals(AdSettingActivity.class.getName(), next(activity).getComponent().getClassName());
        activity.findViewById(R.id.activity_setting_user_info).performClick();
        // The user info row starts an intent carrying type 8; its component is not checked here.
        assertEquals(8, next(activity).getIntExtra("type", 0));

        // a permission not granted goes straight to the app's settings; a granted one asks first
        activity.findViewById(R.id.camera_rl).performClick();
        // Without the camera permission, the tap starts the app details settings directly.
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, next(activity).getAction());
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions("android.permission.CAMERA");
        Robolectric.buildActivity(PrivateActivity.class).setup().get();
        // The instance built just before this one is not used; the checks run on this one.
        PrivateActivity granted = Robolectric.buildActivity(PrivateActivity.class).setup().get();
        // With the permission granted, the row reads as on.
        assertEquals("已开启", ((TextView) granted.findViewById(R.id.quanxian2_tv)).getText().toString());
        granted.findViewById(R.id.camera_rl).performClick();
        // A granted permission starts nothing until the dialog is confirmed.
        assertEquals(null, next(granted));
        confirmDialog();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, next(granted).getAction());
    }
}
