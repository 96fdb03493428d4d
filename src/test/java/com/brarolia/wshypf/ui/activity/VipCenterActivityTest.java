/*
 * Drives the VIP centre screen under Robolectric after logging a test user in. It reads the
 * screen's labels and benefit list, then follows clicks to the benefit detail page, the agreement
 * web page and the pay dialog. The payment test checks both the screen and the server store's
 * orders and users tables. It changes the shared static AliPayHelper.answer for one payment and
 * restores it in a finally block, so the other tests keep the answer under which a payment stays
 * unpaid.
 */
package com.brarolia.wshypf.ui.activity;

import android.app.Dialog;
import android.content.Intent;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.brarolia.wshypf.R;
import com.brarolia.wshypf.TestSupport;
import com.brarolia.wshypf.app.AMTApplication;
import com.brarolia.wshypf.pay.AliPayHelper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;
import java.util.Map;

import stubserver.Store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** VIP centre → benefit detail, agreement, PayDialog → payment result page. */
@RunWith(RobolectricTestRunner.class)
public class VipCenterActivityTest {
    /**
     * Set by start and read by text, so text only works once start has run in the same test.
     */
    private VipCenterActivity vip;

    @Before
    public void setUp() {
        // Called before any activity is built; the same call later gives access to the store that
        // the payment test inspects.
        TestSupport.server();
    }

    private VipCenterActivity start(String mobile) {
        // Login happens before the activity is built so that the screen shows this user: the
        // expected name label is the fixed prefix plus the mobile's last four digits, 0101 for
        // this number.
        TestSupport.loginAs(mobile);
        // The activity is kept in vip so that text and the later view lookups act on it.
        vip = Robolectric.buildActivity(VipCenterActivity.class).setup().get();
        return vip;
    }

    private String text(int id) {
        return ((TextView) vip.findViewById(id)).getText().toString();
    }

    @Test
    public void showsStateAndPriceAndOpensBenefitsAndAgreement() {
        start("13800000101");
        RecyclerView rv = vip.findViewById(R.id.activity_vip_interests_rv);
        // The benefit list fills only after the looper has run, so the test waits for three items;
        // the position-1 lookup below needs that row to exist.
        assertTrue(TestSupport.idleUntil(() -> rv.getAdapter().getItemCount() == 3, 5000));
        // These are the labels for a user who is not a member, with the same price shown in both
        // the bottom bar and the promotion label.
        assertEquals("还没开通会员哦~", text(R.id.time_tv));
        assertEquals("开通会员", text(R.id.open_tv));
        assertEquals("￥9.9元", text(R.id.bottom_price_tv));
        assertEquals("限时￥9.9元", text(R.id.xianjia));
        assertEquals("用户0101", text(R.id.name_tv));

        // Measuring and laying out into a 1000 by 1000 box creates the view holders; without it
        // findViewHolderForAdapterPosition returns null.
        rv.measure(0, 0);
        rv.layout(0, 0, 1000, 1000);
        // Position 1 is the second benefit, and the detail intent must carry that benefit's title
        // as an extra.
        rv.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.item_vip_interests_rl).performClick();
        Intent detail = shadowOf(vip).getNextStartedActivity();
        assertEquals(VipSecondActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals("一键转发", detail.getStringExtra("title"));
        // The detail activity is built from the captured intent alone, which shows that the extras
        // are enough to render its title and content.
        VipSecondActivity second = Robolectric.buildActivity(VipSecondActivity.class, detail).setup().get();
        assertEquals("一键转发", ((TextView) second.findViewById(R.id.public_title_tv)).getText().toString());
        assertTrue(((TextView) second.findViewById(R.id.content_tv)).getText().toString().startsWith("会员可以把动态"));

        TextView hint = vip.findViewById(R.id.vip_hint);
        Spanned spanned = (Spanned) hint.getText();
        // Only the first clickable span is used, and the check shows that it runs from its start
        // to the very end of the hint text.
        ClickableSpan[] spans = spanned.getSpans(0, spanned.length(), ClickableSpan.class);
        assertEquals("《会员协议》", spanned.subSequence(spanned.getSpanStart(spans[0]), spanned.length()).toString());
        spans[0].onClick(hint);
        Intent agreement = shadowOf(vip).getNextStartedActivity();
        assertEquals(WebViewActivity2.class.getName(), agreement.getComponent().getClassName());
        // The agreement page is chosen by the integer type extra; 0 is the fallback for a missing
        // extra, so reading 9 proves that it was set.
        assertEquals(9, agreement.getIntExtra("type", 0));
    }

    @Test
    public void payStaysUnpaidUnlessTheTestSetsTheAnswer() {
        start("13800000102");
        vip.findViewById(R.id.open_tv).performClick();
        // The open button shows the pay dialog, and getLatestDialog reaches it without a reference
        // held by the activity.
        Dialog pay = ShadowDialog.getLatestDialog();
        assertEquals("￥9.9", ((TextView) pay.findViewById(R.id.pay_price_tv)).getText().toString());
        pay.findViewById(R.id.pay_sub_tv).performClick(); // WeChat pay, the stand-in's own answer
        // The toast marks the end of the pay flow; only after it is the store checked, to show
        // that nothing was marked paid.
        assertTrue(TestSupport.idleUntil(() -> "支付已取消".equals(ShadowToast.getTextOfLatestToast()), 5000));
        Store store = TestSupport.server().store();
        List<Map<String, Object>> orders = store.table("orders");
        // The last row of the orders table is the order that this click created.
        assertEquals("unpaid", orders.get(orders.size() - 1).get("status"));
        assertEquals(0, store.findUserBy("mobile", "13800000102").get("is_member"));
        // After a payment that did not complete, the dialog stays open and no result page starts,
        // so another pay way can still be picked from the same dialog.
        assertTrue(pay.isShowing());
        assertNull(shadowOf(vip).getNextStartedActivity());

        // The other pay row is selected first, and answer is set before the submit so that this
        // payment reads it.
        pay.findViewById(R.id.pay_ali_rl).performClick();
        AliPayHelper.answer = "9000";
        // answer is static, so the finally block restores it even when the wait fails, and later
        // tests do not inherit a paid answer.
        try {
            pay.findViewById(R.id.pay_sub_tv).performClick();
            assertTrue(TestSupport.idleUntil(() -> text(R.id.time_tv).startsWith("到期时间："), 5000));
        } finally {
            AliPayHelper.answer = "6001";
        }
        assertEquals("paid", orders.get(orders.size() - 1).get("status"));
        // pay_way must record the row picked by pay_ali_rl, not the default row used for the first
        // attempt.
        assertEquals(2, orders.get(orders.size() - 1).get("pay_way"));
        Map<String, Object> member = store.findUserBy("mobile", "13800000102");
        assertEquals(1, member.get("is_member"));
        // The expiry label is built from the store's member_end_time, so the screen and the server
        // row must agree.
        assertEquals("到期时间：" + member.get("member_end_time"), text(R.id.time_tv));
        assertEquals("立即续费", text(R.id.open_tv));
        // The in-memory user held by AMTApplication is updated as well, not only the server row.
        assertEquals(1, AMTApplication.getUserInfo().getIs_member());
        assertFalse(pay.isShowing());

        // The result page gets its price without the trailing unit that the bottom bar shows.
        Intent suc = shadowOf(vip).getNextStartedActivity();
        assertEquals(VipPaySucActivity.class.getName(), suc.getComponent().getClassName());
        VipPaySucActivity done = Robolectric.buildActivity(VipPaySucActivity.class, suc).setup().get();
        assertEquals("￥9.9", ((TextView) done.findViewById(R.id.money)).getText().toString());
        done.findViewById(R.id.know_tv).performClick();
        assertTrue(done.isFinishing());
    }
}
