/*
 * Tests the supplier application screen for a logged-in user, with the service WeChat id preset in
 * preferences. submitExpecting taps submit and waits for a given toast, so a test walks the field
 * checks in order until the request goes through. It then looks for the stored application in the
 * server's goods_apply table. Other tests cover the settlement-agreement tick box and link,
 * copying the service id with opening WeChat through a confirm dialog, and the clear buttons.
 */
package com.brarolia.wshypf.ui.activity;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.brarolia.wshypf.R;
import com.brarolia.wshypf.TestSupport;
import com.brarolia.wshypf.utils.SpUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Supplier application: checks, sending, agreement, service WeChat id, clear buttons. */
@RunWith(RobolectricTestRunner.class)
public class ApplyGoodsActivityTest {
    private ApplyGoodsActivity activity;

    @Before
    public void setUp() {
        TestSupport.server();
        TestSupport.loginAs("13800000201");
        // Setting the id in preferences lets the screen show it without first loading the
        // configuration from the server.
        SpUtils.put("KEY_WX_SERVICE", "wsxc_kefu");
        activity = Robolectric.buildActivity(ApplyGoodsActivity.class).setup().get();
    }

    private void submitExpecting(String toast) {
        activity.findViewById(R.id.sub_tv).performClick();
        // The expected toast is passed as the assertion message, so a failure names the toast that
        // never came.
        assertTrue(toast, TestSupport.idleUntil(() -> toast.equals(ShadowToast.getTextOfLatestToast()), 5000));
    }

    @Test
    public void checksTheFieldsThenSendsTheApplication() {
        EditText wx = activity.findViewById(R.id.wx_et);
        EditText phone = activity.findViewById(R.id.phone_et);
        // The checks run in a fixed order: empty WeChat id, then empty phone, then phone format.
        submitExpecting("请输入您的微信号");
        // The surrounding spaces must be trimmed, since the stored value is "shop_wx".
        wx.setText(" shop_wx ");
        submitExpecting("请输入您的手机号码");
        // A 7-digit number fails the format check.
        phone.setText("1380000");
        submitExpecting("手机号码格式不正确");
        // None of the refused submissions may have reached the server.
        assertTrue(TestSupport.server().store().table("goods_apply").isEmpty());
        phone.setText("13912345678");
        submitExpecting("申请成功");
        assertTrue(activity.isFinishing());
        List<Map<String, Object>> applies = TestSupport.server().store().table("goods_apply");
        assertEquals("shop_wx", applies.get(0).get("wx"));
        assertEquals("13912345678", applies.get(0).get("phone"));
    }

    @Test
    public void untickedTermsStopTheApplication() {
        ((EditText) activity.findViewById(R.id.wx_et)).setText("terms_wx");
        ((EditText) activity.findViewById(R.id.phone_et)).setText("13912345670");
        // The agreement box starts ticked, so one tap unticks it.
        activity.findViewById(R.id.check_service).performClick();
        submitExpecting("请勾选同意《入驻协议》");
        // The check looks for this test's wx value instead of requiring an empty table, so
        // applications sent by other tests don't affect it.
        assertTrue(TestSupport.server().store().table("goods_apply").stream().noneMatch(a -> "terms_wx".equals(a.get("wx"))));
    }

    @Test
    public void opensTheSettlementAgreement() {
        activity.findViewById(R.id.service_hint).performClick();
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(WebViewActivity2.class.getName(), intent.getComponent().getClassName());
        // Type 4 opens the settlement agreement text.
        assertEquals(4, intent.getIntExtra("type", 0));
    }

    @Test
    public void copiesTheServiceWeChatIdAndOpensWeChatIfInstalled() {
        assertEquals("wsxc_kefu", ((TextView) activity.findViewById(R.id.wx_content)).getText().toString());
        activity.findViewById(R.id.wx_copy).performClick();
        ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("wsxc_kefu", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        // Confirming the dialog tries to open WeChat; without the app installed, a toast appears
        // and no activity starts.
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_confirm_right).performClick();
        TestSupport.idle();
        assertEquals("请先安装微信", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(activity).getNextStartedActivity());

        LoginActivityTest.installApp("com.tencent.mm");
        activity.findViewById(R.id.wx_copy).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_confirm_right).performClick();
        TestSupport.idle();
        // With the package installed, the same steps start its launcher activity.
        assertEquals("com.tencent.mm.ui.LauncherUI", shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void clearButtonsShowWithTextAndEmptyTheirField() {
        EditText phone = activity.findViewById(R.id.phone_et);
        View clear = activity.findViewById(R.id.phone_clear);
        assertEquals(View.GONE, clear.getVisibility());
        phone.setText("139");
        // The clear button's visibility follows the text right away, without idling.
        assertEquals(View.VISIBLE, clear.getVisibility());
        clear.performClick();
        assertEquals("", phone.getText().toString());
        assertEquals(View.GONE, clear.getVisibility());
        ((EditText) activity.findViewById(R.id.wx_et)).setText("a");
        activity.findViewById(R.id.wx_clear).performClick();
        assertEquals("", ((EditText) activity.findViewById(R.id.wx_et)).getText().toString());
    }
}
