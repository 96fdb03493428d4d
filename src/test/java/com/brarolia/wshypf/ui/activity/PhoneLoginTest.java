/*
 * Tests for phone-number login by SMS code against the stub server, with no user logged in
 * beforehand. askCode types a number, presses get_code_tv and reads the code sent for that number
 * through AccountSettingTest.sentCode. It then waits for the SmsCodeTask dialog and enters the
 * code, leaving the press of sure_tv to the caller. Tests check the number field's formatting and
 * button states, a login that opens the main screen, a wrong code, a login that binds a
 * third-party account, and the agreement links. Results come from started intents, toasts,
 * SpUtils, AMTApplication's user info and the server's user rows.
 */
package com.brarolia.wshypf.ui.activity;

import android.app.Dialog;
import android.content.Intent;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.brarolia.wshypf.R;
import com.brarolia.wshypf.TestSupport;
import com.brarolia.wshypf.app.AMTApplication;
import com.brarolia.wshypf.common.dialog.SmsCodeTask;
import com.brarolia.wshypf.utils.SpUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Phone-number login by SMS code. */
@RunWith(RobolectricTestRunner.class)
public class PhoneLoginTest {

    @Before
    public void setUp() {
        // Only the server is reached here; no login, since this is the login screen.
        TestSupport.server();
    }

    /** Types the digits one key at a time, as the keyboard does. */
    private static void type(EditText et, String digits) {
        for (char c : digits.toCharArray()) {
            // Appending one character at a time lets the field reformat after each key:
            // "1381234567" ends as "138 1234 567".
            et.append(String.valueOf(c));
        }
    }

    /** Types the number, asks for the code and enters the one sent; returns the code dialog. */
    private static Dialog askCode(PhoneLoginActivity activity, String mobile) {
        type(activity.findViewById(R.id.activity_login_mobile_et), mobile);
        activity.findViewById(R.id.get_code_tv).performClick();
        // The code sent for this number, read right after the request.
        String code = AccountSettingTest.sentCode(mobile);
        // The dialog must be an SmsCodeTask and also showing, not just created.
        assertTrue(TestSupport.idleUntil(() -> ShadowDialog.getLatestDialog() instanceof SmsCodeTask
                && ShadowDialog.getLatestDialog().isShowing(), 5000));
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.code_et)).setText(code);
        // sure_tv is not pressed here; each test decides when.
        return dialog;
    }

    @Test
    public void numberIsFormattedCheckedAndCleared() {
        PhoneLoginActivity activity = Robolectric.buildActivity(PhoneLoginActivity.class).setup().get();
        EditText mobile = activity.findViewById(R.id.activity_login_mobile_et);
        View getCode = activity.findViewById(R.id.get_code_tv);
        View clear = activity.findViewById(R.id.activity_login_clear_iv);
        // Empty field: no code request and no clear icon.
        assertFalse(getCode.isEnabled());
        assertEquals(View.GONE, clear.getVisibility());

        type(mobile, "1381234567");
        // Digits are grouped 3-4-4; with only ten digits the button stays disabled.
        assertEquals("138 1234 567", mobile.getText().toString());
        assertFalse(getCode.isEnabled());
        type(mobile, "8");
        // The eleventh digit completes "138 1234 5678", which enables the button and shows the
        // clear icon.
        assertEquals("138 1234 5678", mobile.getText().toString());
        assertTrue(getCode.isEnabled());
        assertEquals(View.VISIBLE, clear.getVisibility());

        clear.performClick();
        // Clearing empties the field and disables the button again.
        assertEquals("", mobile.getText().toString());
        assertFalse(getCode.isEnabled());
        type(mobile, "12812345678");
        // An 11-digit number that begins with 12 still leaves the button disabled.
        assertFalse(getCode.isEnabled());
    }

    @Test
    public void smsCodeLogsInAndOpensTheMainScreen() {
        PhoneLoginActivity activity = Robolectric.buildActivity(PhoneLoginActivity.class).setup().get();
        Dialog dialog = askCode(activity, "13500000001");
        // The dialog title repeats the number in its grouped form.
        assertEquals("验证码已发送至 135 0000 0001", ((TextView) dialog.findViewById(R.id.sms_code_title_tv)).getText().toString());
        dialog.findViewById(R.id.sure_tv).performClick();
        // Success finishes the login screen.
        assertTrue(TestSupport.idleUntil(activity::isFinishing, 5000));

        assertEquals(MainActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        // The server's row for this number; its token and userId must match what was stored
        // locally.
        Map<String, Object> user = TestSupport.server().store().findUserBy("mobile", "13500000001");
        assertEquals(user.get("token"), SpUtils.get("KEY_TOKEN", ""));
        assertEquals(user.get("userId"), SpUtils.get("KEY_LOGIN_USERID", ""));
        assertTrue(SpUtils.get("KEY_IS_LOGIN", false));
        assertEquals("13500000001", AMTApplication.getUserInfo().getMobile());
        assertFalse(dialog.isShowing());
    }

    @Test
    public void wrongCodeIsRefusedAndABindingLoginKeepsTheThirdPartyAccount() {
        // isBind marks a binding login; openId, nickName and headImg describe the third-party
        // account.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PhoneLoginActivity.class)
                .putExtra("isBind", true).putExtra("openId", "wx-open-1").putExtra("nickName", "微信昵称").putExtra("headImg", "http://img/h.png");
        PhoneLoginActivity activity = Robolectric.buildActivity(PhoneLoginActivity.class, intent).setup().get();
        Dialog dialog = askCode(activity, "13500000002");
        EditText code = dialog.findViewById(R.id.code_et);
        String sent = code.getText().toString();
        // Picks a code that differs from the sent one: "111111" if the sent code is "000000",
        // otherwise "000000".
        code.setText("000000".equals(sent) ? "111111" : "000000");
        dialog.findViewById(R.id.sure_tv).performClick();
        // The wrong code only shows a toast; the screen stays open.
        assertTrue(TestSupport.idleUntil(() -> "验证码错误".equals(ShadowToast.getTextOfLatestToast()), 5000));
        assertFalse(activity.isFinishing());

        // The same dialog takes the right code on the second try.
        code.setText(sent);
        dialog.findViewById(R.id.sure_tv).performClick();
        assertTrue(TestSupport.idleUntil(activity::isFinishing, 5000));
        // The server user is found by unionid equal to the openId passed in; it now has the bound
        // number, and the nickname from the intent is kept.
        Map<String, Object> user = TestSupport.server().store().findUserBy("unionid", "wx-open-1");
        assertEquals("13500000002", user.get("mobile"));
        assertEquals("微信昵称", AMTApplication.getUserInfo().getNickName());
    }

    @Test
    public void agreementLinksOpenTheirPages() {
        PhoneLoginActivity activity = Robolectric.buildActivity(PhoneLoginActivity.class).setup().get();
        TextView agreement = activity.findViewById(R.id.activity_login_agreement_tv);
        Spanned text = (Spanned) agreement.getText();
        // Spans come back in text order; the first covers the user-agreement link.
        ClickableSpan[] spans = text.getSpans(0, text.length(), ClickableSpan.class);
        assertEquals("《用户协议》", text.subSequence(text.getSpanStart(spans[0]), text.getSpanEnd(spans[0])).toString());
        // Span index type-1 must open WebViewActivity2 with a type extra equal to type, so the
        // first span gives 1 and the second gives 2.
        for (int type = 1; type <= 2; type++) {
            spans[type - 1].onClick(agreement);
            Intent next = shadowOf(activity).getNextStartedActivity();
            assertEquals(WebViewActivity2.class.getName(), next.getComponent().getClassName());
            assertEquals(type, next.getIntExtra("type", 0));
        }
        // The back icon finishes the screen.
        activity.findViewById(R.id.back_iv).performClick();
        assertTrue(activity.isFinishing());
    }
}
