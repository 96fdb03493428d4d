/*
 * Robolectric tests of TrendDetailActivity against the stub server's store. setUp adds a seller
 * and a two-image trend to the store but does not build the activity. open() logs in, starts the
 * activity with the trend id and waits until the title is bound, so each test can change the
 * seller or preferences first. Helpers read view texts, click and take the next started intent,
 * and read the clipboard. Assertions cover views, dialogs, toasts, clipboard contents and the
 * store's "see" and "collect" tables. setChannel rewrites the CHANNEL meta-data so the same
 * activity can be run as the oppo channel build.
 */
package com.brarolia.wshypf.ui.activity;

import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.brarolia.wshypf.R;
import com.brarolia.wshypf.TestSupport;
import com.brarolia.wshypf.bean.Trend;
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

import stubserver.Store;
import stubserver.TrendRoutes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** A trend's page: detail, ad slot, copies, seller, shares, contact, collect, notes, images. */
@RunWith(RobolectricTestRunner.class)
public class TrendDetailActivityTest {
    private Store store;
    private Map<String, Object> seller;
    private Map<String, Object> trend;
    private TrendDetailActivity act;

    @Before
    public void setUp() {
        store = TestSupport.server().store();
        seller = TrendRoutes.addSeller(store, "详情商家");
        trend = TrendRoutes.addTrend(store, seller, "详情标题", "http://localhost/d/1.jpg|http://localhost/d/2.jpg");
        // The activity is only built in open(), which lets tests such as
        // showsTheGuaranteeAndRightsNotes edit the seller row and preferences beforehand.
        act = null;
    }

    private void open() {
        TestSupport.loginAs("13800001101");
        Intent i = new Intent(RuntimeEnvironment.getApplication(), TrendDetailActivity.class).putExtra("trendId", id());
        act = Robolectric.buildActivity(TrendDetailActivity.class, i).setup().get();
        // The title "详情标题" from setUp only appears once the detail reply is bound. Waiting up to
        // 5000 ms for it makes the later view reads see loaded data.
        assertTrue(TestSupport.idleUntil(() -> "详情标题".equals(text(R.id.content_tv)), 5000));
    }

    private String id() {
        return (String) trend.get("id");
    }

    private String text(int id) {
        return ((TextView) act.findViewById(id)).getText().toString();
    }

    private Intent click(int id) {
        act.findViewById(id).performClick();
        // getNextStartedActivity takes the intent out of the shadow's queue, so consecutive
        // click() calls each get their own intent. It gives null when nothing was started.
        return shadowOf(act).getNextStartedActivity();
    }

    private String clip() {
        ClipboardManager cm = (ClipboardManager) act.getSystemService(Context.CLIPBOARD_SERVICE);
        // Reads the first item of the primary clip. It throws if nothing has been copied yet.
        return cm.getPrimaryClip().getItemAt(0).getText().toString();
    }

    @Test
    public void showsTheTrendAndItsSellerWithoutAnAd() {
        open();
        // The trend has two '|'-separated images and the first one is in view, which gives "1/2".
        assertEquals("1/2", text(R.id.activity_user_detail_photo_num));
        assertEquals("商品编号：SP" + id(), text(R.id.good_num_tv));
        assertEquals("详情商家", text(R.id.name_tv));
        assertEquals("收藏", text(R.id.collect_tv));
        assertEquals(3, ((RecyclerView) act.findViewById(R.id.photo_rv)).getAdapter().getItemCount());
        // No ad is shown: the ad container stays GONE.
        assertEquals(View.GONE, act.findViewById(R.id.express_container).getVisibility());
        // Opening the page must also record a view row for this trend in the server's "see" table.
        assertTrue(store.table("see").stream().anyMatch(r -> id().equals(r.get("trend_id"))));
    }

    @Test
    public void copiesTheGoodsNumberAndLongPressedTexts() {
        open();
        act.findViewById(R.id.copy_good_num_iv).performClick();
        // The copy icon copies "SP" + id without the "商品编号：" label shown beside it.
        assertEquals("SP" + id(), clip());
        act.findViewById(R.id.name_tv).performLongClick();
        assertEquals("详情商家", clip());
        assertEquals("商家名称复制成功", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void opensTheSellerOneKeyShareAndImagesFullScreen() {
        open();
        Intent shop = click(R.id.shop_tv);
        assertEquals(UserDetailActivity.class.getName(), shop.getComponent().getClassName());
        assertEquals(seller.get("userId"), shop.getStringExtra("userId"));
        Intent share = click(R.id.share_iv);
        assertEquals(OneKeyShareActivity.class.getName(), share.getComponent().getClassName());
        assertEquals(id(), ((Trend) share.getSerializableExtra("trend")).getId());
        // The banner's child at index 0 is taken as its page container. Its page children are laid
        // out side by side, so the page in view is the one whose left edge equals the scroll
        // offset.
        ViewGroup pager = (ViewGroup) ((ViewGroup) act.findViewById(R.id.banner)).getChildAt(0);
        for (int i = 0; i < pager.getChildCount(); i++) { // the page in view: the first image
            if (pager.getChildAt(i).getLeft() == pager.getScrollX()) {
                pager.getChildAt(i).performClick();
            }
        }
        Intent image = shadowOf(act).getNextStartedActivity();
        assertEquals(TouchImageViewActivity.class.getName(), image.getComponent().getClassName());
        // The whole '|'-joined image string is passed on unchanged, and position 0 marks the first
        // page.
        assertEquals(trend.get("dynamic_img"), image.getStringExtra("images"));
        assertEquals(0, image.getIntExtra("position", -1));
    }

    @Test
    public void sharesToWeChatOnlyWhenItIsInstalled() {
        open();
        // WeChat is not installed yet, so the share only shows the install_wx_hint toast.
        act.findViewById(R.id.share_wx_tv).performClick();
        assertEquals(act.getString(R.string.install_wx_hint), ShadowToast.getTextOfLatestToast());
        LoginActivityTest.installApp("com.tencent.mm");
        // The previous latest dialog is kept so the check below proves that a new dialog opened
        // and not an old one.
        Dialog before = ShadowDialog.getLatestDialog();
        act.findViewById(R.id.share_wx_tv).performClick();
        assertTrue(ShadowDialog.getLatestDialog() != before && ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void contactsTheSellerAndOnOppoOnlyForMembers() {
        open();
        act.findViewById(R.id.contact_tv).performClick();
        // On the default channel, contact opens a dialog carrying the seller's name.
        Dialog contact = ShadowDialog.getLatestDialog();
        assertEquals("详情商家", ((TextView) contact.findViewById(R.id.contact_name_tv)).getText().toString());
        setChannel("oppo");
        // Once the channel is "oppo", the same click starts VipCenterActivity for the user logged
        // in by open() instead of showing the dialog.
        assertEquals(VipCenterActivity.class.getName(), click(R.id.contact_tv).getComponent().getClassName());
    }

    /** The manifest's CHANNEL meta-data, as another store's build would have it. */
    static void setChannel(String channel) {
        // getInternalMutablePackageInfo changes the package manager's own record, so the activity
        // reads the new CHANNEL value from its metadata.
        android.app.Application app = RuntimeEnvironment.getApplication();
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).applicationInfo.metaData
                .putString("CHANNEL", channel);
    }

    @Test
    public void collectsAndUncollectsOnTheServer() {
        open();
        act.findViewById(R.id.collect_tv).performClick();
        // Collecting is a server call, so the test waits up to 5000 ms for the success toast
        // before checking the label and the store.
        assertTrue(TestSupport.idleUntil(() -> "收藏成功".equals(ShadowToast.getTextOfLatestToast()), 5000));
        assertEquals("已收藏", text(R.id.collect_tv));
        // String.valueOf makes the match hold whatever type the store keeps trend_id as.
        assertTrue(store.table("collect").stream().anyMatch(r -> id().equals(String.valueOf(r.get("trend_id")))));
        act.findViewById(R.id.collect_tv).performClick();
        assertTrue(TestSupport.idleUntil(() -> "取消收藏成功".equals(ShadowToast.getTextOfLatestToast()), 5000));
        assertEquals("收藏", text(R.id.collect_tv));
        // Uncollecting must remove the row from the "collect" table, not just flip the label back
        // to "收藏".
        assertFalse(store.table("collect").stream().anyMatch(r -> id().equals(String.valueOf(r.get("trend_id")))));
    }

    @Test
    public void showsTheGuaranteeAndRightsNotes() {
        // guarantee_status "1" and the seller content are set before open() so the page loads
        // them.
        seller.put("guarantee_status", "1");
        seller.put("content", "7天无理由退换");
        // The dialog texts are expected to come from these preferences: the guarantee dialog shows
        // "担保交易说明" and not the seller's "7天无理由退换".
        SpUtils.put("KEY_DANBAO_CONTENT", "担保交易说明");
        SpUtils.put("KEY_SEVEN_CONTENT", "七天退换说明");
        open();
        act.findViewById(R.id.surpport_tv).performClick();
        assertEquals("担保交易说明", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.dialog_danbao_content)).getText().toString());
        act.findViewById(R.id.quanyi_2_tv).performClick();
        assertEquals("七天退换说明", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.dialog_danbao_content)).getText().toString());
    }
}
