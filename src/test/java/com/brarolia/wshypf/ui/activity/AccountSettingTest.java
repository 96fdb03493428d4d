/*
 * Tests the account settings screen and the password and phone-binding screens it opens, each
 * built from the intent that settings recorded. Without a real SMS service, sentCode reads the
 * verification code straight from the server's sms_code table once the app has requested it.
 * enterNumberAndCode chains number entry, the code request and code entry in that order.
 * serverUser and direct UserRoutes calls check the results on the server side. Every test logs in
 * its own phone number.
 */
package com.brarolia.wshypf.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.brarolia.wshypf.R;
import com.brarolia.wshypf.TestSupport;
import com.brarolia.wshypf.app.AMTApplication;
import com.brarolia.wshypf.utils.Md5Utils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.Map;

import stubserver.Store;
import stubserver.UserRoutes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Account settings, and the password and phone-binding screens it opens. */
@RunWith(RobolectricTestRunner.class)
public class AccountSettingTest {

    @Before
    public void setUp() {
        TestSupport.server();
    }

    /**
     * Reads a TextView's current text so assertions can compare plain strings.
     */
    static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** The code the server keeps for {@code mobile} once it was sent (there is no SMS service). */
    static String sentCode(String mobile) {
        Store store = TestSupport.server().store();
        // The code request reaches the server asynchronously, so the row for this number is polled
        // for up to 5000 ms before its code is read.
        assertTrue(TestSupport.idleUntil(() -> store.findBy(store.table("sms_code"), "mobile", mobile) != null, 5000));
        return (String) store.findBy(store.table("sms_code"), "mobile", mobile).get("code");
    }

    /** Enters a number, asks for its code and enters the code sent. */
    static void enterNumberAndCode(Activity activity, String mobile) {
        ((EditText) activity.findViewById(R.id.mobile_et)).setText(mobile);
        // The number must already be in mobile_et when get_code_tv is tapped, because the request
        // uses the field's content.
        activity.findViewById(R.id.get_code_tv).performClick();
        ((EditText) activity.findViewById(R.id.code_et)).setText(sentCode(mobile));
    }

    static Map<String, Object> serverUser(String field, String value) {
        Store store = TestSupport.server().store();
        return store.findUserBy(field, value);
    }

    @Test
    public void settingAPasswordIsShownBackInSettings() {
        String mobile = "13600000001";
        Store store = TestSupport.server().store();
        // The user is inserted straight into the store under its lock and given the number; after
        // loginAs, settings shows 设置密码 for it.
        synchronized (store) {
            UserRoutes.newUser(store, "新用户", "").put("mobile", mobile);
        }
        TestSupport.loginAs(mobile);
        AccountSettingActivity setting = Robolectric.buildActivity(AccountSettingActivity.class).setup().get();
        assertEquals(mobile, text(setting, R.id.phone_tv));
        assertEquals("设置密码", text(setting, R.id.pwd_name));

        setting.findViewById(R.id.pwd_rl).performClick();
        Intent intent = shadowOf(setting).getNextStartedActivity();
        assertEquals(PasswordActivity.class.getName(), intent.getComponent().getClassName());
        // Type 3 is the set-password mode; once a password exists, the same row starts type 2, as
        // the end of this test checks.
        assertEquals(3, intent.getIntExtra("type", 0));
        PasswordActivity password = Robolectric.buildActivity(PasswordActivity.class, intent).setup().get();
        assertEquals("设置密码", text(password, R.id.public_title_tv));
        // The number field is locked to the logged-in number, while enterNumberAndCode still fills
        // it through setText.
        assertFalse(password.findViewById(R.id.mobile_et).isEnabled());
        enterNumberAndCode(password, mobile);
        ((EditText) password.findViewById(R.id.password_et)).setText("abc123");
        password.findViewById(R.id.sure_tv).performClick();
        assertTrue(TestSupport.idleUntil(password::isFinishing, 5000));

        assertEquals(Md5Utils.md5("abc123"), serverUser("mobile", mobile).get("password"));
        // The settings screen stays open throughout and must update its label by itself after the
        // password screen finishes.
        assertEquals("修改密码", text(setting, R.id.pwd_name));
        setting.findViewById(R.id.pwd_rl).performClick();
        assertEquals(2, shadowOf(setting).getNextStartedActivity().getIntExtra("type", 0));
    }

    @Test
    public void bindingAnotherNumberIsShownBackInSettings() {
        TestSupport.loginAs("13600000002");
        AccountSettingActivity setting = Robolectric.buildActivity(AccountSettingActivity.class).setup().get();
        setting.findViewById(R.id.phone_rl).performClick();
        Intent intent = shadowOf(setting).getNextStartedActivity();
        assertEquals(BindPhoneActivity.class.getName(), intent.getComponent().getClassName());
        // The default is -1 so that a missing extra cannot pass as type 0.
        assertEquals(0, intent.getIntExtra("type", -1));

        BindPhoneActivity bind = Robolectric.buildActivity(BindPhoneActivity.class, intent).setup().get();
        enterNumberAndCode(bind, "13600000003");
        bind.findViewById(R.id.sure_tv).performClick();
        assertTrue(TestSupport.idleUntil(bind::isFinishing, 5000));
        // The server record of the logged-in user now holds the new number, and the still-open
        // settings screen shows it.
        assertEquals("13600000003", serverUser("userId", AMTApplication.getUserInfo().getUserId()).get("mobile"));
        assertEquals("13600000003", text(setting, R.id.phone_tv));
    }

    @Test
    public void bindingRefusesABadNumberAWrongCodeAndANumberTakenByAnother() {
        // Two logins in turn make 13600000005 the current user, while 13600000004 belongs to
        // another account.
        TestSupport.loginAs("13600000004");
        TestSupport.loginAs("13600000005");
        BindPhoneActivity bind = Robolectric.buildActivity(BindPhoneActivity.class).setup().get();
        ((EditText) bind.findViewById(R.id.mobile_et)).setText("1360000000");
        bind.findViewById(R.id.get_code_tv).performClick();
        assertEquals("请输入正确的手机号", ShadowToast.getTextOfLatestToast());

        enterNumberAndCode(bind, "13600000004");
        EditText code = bind.findViewById(R.id.code_et);
        // The real code is kept so it can be restored after the wrong-code attempt.
        String sent = code.getText().toString();
        code.setText("x");
        bind.findViewById(R.id.sure_tv).performClick();
        assertTrue(TestSupport.idleUntil(() -> "验证码错误".equals(ShadowToast.getTextOfLatestToast()), 5000));

        code.setText(sent);
        bind.findViewById(R.id.sure_tv).performClick();
        // With the right code, binding still fails because the number belongs to the other
        // account; the screen stays open and the current user keeps its number.
        assertTrue(TestSupport.idleUntil(() -> "该手机号已绑定其他账号".equals(ShadowToast.getTextOfLatestToast()), 5000));
        assertFalse(bind.isFinishing());
        assertEquals("13600000005", AMTApplication.getUserInfo().getMobile());
    }

    @Test
    public void forgottenPasswordIsResetByTheNumbersCode() throws Exception {
        TestSupport.loginAs("13600000006");
        AccountActivity login = Robolectric.buildActivity(AccountActivity.class).setup().get();
        login.findViewById(R.id.activity_login_forgot_password_tv).performClick();
        Intent intent = shadowOf(login).getNextStartedActivity();
        assertEquals(1, intent.getIntExtra("type", 0));
        PasswordActivity password = Robolectric.buildActivity(PasswordActivity.class, intent).setup().get();
        assertEquals("忘记密码", text(password, R.id.public_title_tv));
        enterNumberAndCode(password, "13600000006");
        ((EditText) password.findViewById(R.id.password_et)).setText("12345");
        password.findViewById(R.id.sure_tv).performClick();
        // "12345" has 5 characters, below the 6–20 range, so the reset is refused at once with a
        // toast.
        assertEquals("请输入6-20位密码", ShadowToast.getTextOfLatestToast());

        ((EditText) password.findViewById(R.id.password_et)).setText("new-pass");
        password.findViewById(R.id.sure_tv).performClick();
        assertTrue(TestSupport.idleUntil(password::isFinishing, 5000));
        Store store = TestSupport.server().store();
        synchronized (store) {
            // The new password is proven by logging in directly through UserRoutes with its MD5
            // digest, under the store's lock.
            assertEquals("13600000006", UserRoutes.login(store, "13600000006", Md5Utils.md5("new-pass")).get("mobile"));
        }
    }
}
