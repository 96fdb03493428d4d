/*
 * Drives the phone-and-password login screen with Robolectric against the stub server that
 * TestSupport.server() provides. Each test builds a fresh AccountActivity in setUp. A test types
 * through type(), which waits for the login button to enable, then taps controls. It then polls
 * with TestSupport.idleUntil until the server store, the saved preferences or the started
 * activities show the outcome. The server's Store outlives a single test, so each test uses its
 * own phone number, and one test creates its user under the store's lock.
 */
package com.brarolia.wshypf.ui.activity;

import android.content.ClipboardManager;
import android.content.Context;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.brarolia.wshypf.R;
import com.brarolia.wshypf.TestSupport;
import com.brarolia.wshypf.data.user.UserManager;
import com.brarolia.wshypf.utils.Md5Utils;
import com.brarolia.wshypf.utils.SpUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Map;

import stubserver.Store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** Phone and password login. */
@RunWith(RobolectricTestRunner.class)
public class AccountActivityTest {
    private AccountActivity account;

    @Before
    public void setUp() {
        TestSupport.server();
        // setup() takes the activity through create, start and resume so its views exist; the
        // following idle() lets work queued during that settle before a test touches the fields.
        account = Robolectric.buildActivity(AccountActivity.class).setup().get();
        TestSupport.idle();
    }

    /**
     * Both fields are set before waiting, because the button is expected to enable only once both
     * hold text; the assertion fails the test if that takes longer than 10000 ms.
     */
    private void type(String mobile, String password) {
        ((EditText) account.findViewById(R.id.activity_login_mobile_et)).setText(mobile);
        ((EditText) account.findViewById(R.id.activity_login_password_et)).setText(password);
        assertTrue(TestSupport.idleUntil(() -> account.findViewById(R.id.login_tv).isEnabled(), 10000));
    }

    @Test
    public void phoneAndPasswordLogInOnTheServerAndSaveTheAccount() {
        // The number is typed with spaces, yet the server record is found under "13900000040", so
        // the screen must strip the spaces before sending.
        type("139 0000 0040", "abc123");
        // check_iv ticks the agreement box; loginNeedsTheAgreementWhoseLinksOpenTheTexts shows
        // that login is refused with a toast when this step is left out.
        account.findViewById(R.id.check_iv).performClick();
        account.findViewById(R.id.login_tv).performClick();
        assertTrue(TestSupport.idleUntil(() -> MainActivityTest.started(MainActivity.class.getName()) != null, 10000));
        Map<String, Object> user = TestSupport.server().store().findUserBy("mobile", "13900000040");
        // The server keeps the MD5 digest of the password, so the typed "abc123" is hashed the
        // same way before comparing.
        assertEquals(Md5Utils.md5("abc123"), user.get("password"));
        assertEquals(user.get("token"), SpUtils.get("KEY_TOKEN", ""));
        assertEquals("13900000040", SpUtils.get("KEY_MOBILE", ""));
        // A successful login also stores the account in the device's local user list, exactly once
        // for this userId.
        assertEquals(1, UserManager.getInstance().queryByUserId((String) user.get("userId")).size());
        assertTrue(account.isFinishing());
    }

    @Test
    public void aRefusedLoginOffersTheServiceWechatToCopy() {
        // The existence check and the creation run under the store's lock so no other store use
        // can slip between them; skipping loginAs when the user already exists keeps a single
        // record for the number.
        Store store = TestSupport.server().store();
        synchronized (store) {
            if (store.findUserBy("mobile", "13900000041") == null) {
                TestSupport.loginAs("13900000041");
            }
        }
        // the launcher loads the app's configuration, with the service WeChat id
        Robolectric.buildActivity(MainActivity.class).setup();
        // The expected id comes from the first row of the server's config table and is then
        // awaited in preferences under KEY_WX_SERVICE.
        String wx = (String) store.table("config").get(0).get("wx_service");
        assertTrue(TestSupport.idleUntil(() -> wx.equals(SpUtils.get("KEY_WX_SERVICE", "")), 10000));
        // The server is expected to refuse "wrong1" for this user, and the refusal is what brings
        // up the confirm dialog.
        type("13900000041", "wrong1");
        // Here the agreement row itself is tapped rather than check_iv, which must tick the box
        // just the same.
        account.findViewById(R.id.activity_login_agreement_ll).performClick();
        account.findViewById(R.id.login_tv).performClick();
        assertTrue(TestSupport.idleUntil(() -> ShadowDialog.getLatestDialog() != null
                && ShadowDialog.getLatestDialog().findViewById(R.id.dialog_confirm_right) != null, 10000));
        // Confirming the first dialog opens a second one; from here getLatestDialog() refers to
        // that copy dialog.
        MainActivityTest.confirm();
        assertEquals(wx, ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.dialog_copy_wx_tv)).getText().toString());
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_copy_wx_copy).performClick();
        ClipboardManager cm = (ClipboardManager) account.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals(wx, cm.getPrimaryClip().getItemAt(0).getText().toString());
    }

    @Test
    public void loginNeedsTheAgreementWhoseLinksOpenTheTexts() {
        type("13900000042", "abc123");
        account.findViewById(R.id.login_tv).performClick();
        assertEquals("请勾选同意《用户协议》和《隐私政策》", ShadowToast.getTextOfLatestToast());
        TextView agreement = account.findViewById(R.id.activity_login_agreement_tv);
        ((Spanned) agreement.getText()).getSpans(0, agreement.length(), ClickableSpan.class)[1].onClick(agreement);
        assertEquals(2, MainActivityTest.started(WebViewActivity2.class.getName()).getIntExtra("type", 0));
    }

    @Test
    public void forgotPasswordOpensThePasswordScreen() {
        account.findViewById(R.id.activity_login_forgot_password_tv).performClick();
        // PasswordActivity is started with type 1, the mode AccountSettingTest shows titled 忘记密码.
        assertEquals(1, MainActivityTest.started(PasswordActivity.class.getName()).getIntExtra("type", 0));
    }

    @Test
    public void clearEmptiesThePhone() {
        EditText mobile = account.findViewById(R.id.activity_login_mobile_et);
        mobile.setText("139");
        TestSupport.idle();
        View clear = account.findViewById(R.id.activity_login_clear_iv);
        assertEquals(View.VISIBLE, clear.getVisibility());
        clear.performClick();
        TestSupport.idle();
        assertEquals("", mobile.getText().toString());
        assertEquals(View.GONE, clear.getVisibility());
        // With the phone field emptied, the login button must be disabled again.
        assertFalse(account.findViewById(R.id.login_tv).isEnabled());
    }
}
