/*
 * Drives the push receiver declared in the manifest by sending broadcasts to the app's own
 * package. A registration broadcast stores the push id in preferences. A message of type
 * disable_user, received while the main screen is up, logs the user out and shows the message as
 * the title of a dialog.
 */
package com.brarolia.wshypf.ui.activity;

import android.content.Intent;
import android.widget.TextView;

import com.brarolia.wshypf.R;
import com.brarolia.wshypf.TestSupport;
import com.brarolia.wshypf.common.dialog.UpdateDialog;
import com.brarolia.wshypf.utils.SpUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

/** The push receiver, declared in the manifest. */
@RunWith(RobolectricTestRunner.class)
public class JpushReceiverTest {

    @Before
    public void setUp() {
        TestSupport.server();
    }

    private static void push(Intent intent) {
        // Restricted to this app's package so that the manifest receiver gets it; idling then lets
        // delivery and its follow-up work run.
        RuntimeEnvironment.getApplication().sendBroadcast(intent.setPackage(RuntimeEnvironment.getApplication().getPackageName()));
        TestSupport.idle();
    }

    @Test
    public void storesTheRegistrationId() {
        // The id from the registration extra is stored under the push id key.
        push(new Intent("cn.jpush.android.intent.REGISTRATION").putExtra("cn.jpush.android.REGISTRATION_ID", "reg-42"));
        assertEquals("reg-42", SpUtils.get("KEY_JPUSH_ID", ""));
    }

    @Test
    public void aBanMessageLogsOutOnTheMainScreen() {
        TestSupport.loginAs("13900000030");
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        // Waits for up to 10 s for the update dialog; the result is not asserted, so the test goes
        // on either way.
        TestSupport.idleUntil(() -> TestSupport.shows(main.get(), UpdateDialog.class), 10000);
        push(new Intent("cn.jpush.android.intent.MESSAGE_RECEIVED")
                .putExtra("cn.jpush.android.EXTRA", "{\"type\":\"disable_user\",\"message\":\"账号已封禁\"}"));
        assertFalse(SpUtils.get("KEY_IS_LOGIN", true));
        // The message from the JSON extra becomes the title of the newest dialog.
        assertEquals("账号已封禁", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.dialog_confirm_title)).getText().toString());
        // The main activity is destroyed at the end of the test.
        main.destroy();
    }
}
