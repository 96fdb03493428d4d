/*
 * Drives the three trend-list screens (a collect folder, browse history and share history) against
 * the stub server, checking paging, empty states, retries, row actions and image saving. Each test
 * logs in with its own phone number, seeds the store's collect, see or share_log table through
 * rows or servedRow, builds the screen with Robolectric, then idles the main looper with
 * TestSupport.idleUntil until the list reaches the expected state. Row lookups go through list and
 * row, which force a layout so the view holders exist. Tests that swap a server route put the real
 * route back in a finally block.
 */
package com.brarolia.wshypf.ui.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.brarolia.wshypf.R;
import com.brarolia.wshypf.TestSupport;
import com.brarolia.wshypf.app.AMTApplication;
import com.brarolia.wshypf.bean.Trend;
import com.brarolia.wshypf.common.dialog.ClipboardDialog;
import com.brarolia.wshypf.http.HttpHelper;
import com.brarolia.wshypf.rxbus.RxBus;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

import stubserver.ApiError;
import stubserver.Route;
import stubserver.Store;
import stubserver.StubServer;
import stubserver.TrendRoutes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** CollectActivity (a folder's collects), SeeActivity (browse history), ShareActivity (share history). */
@RunWith(RobolectricTestRunner.class)
public class CollectListsTest {
    /**
     * The stub server's data: the tests seed it and read it back, and the app's requests are
     * answered from it.
     */
    private Store store;
    private Map<String, Object> seller;

    @Before
    public void setUp() {
        store = TestSupport.server().store();
        // Every seeded trend belongs to this one seller, so rowActions can check the contact
        // dialog and the profile link against its name, userId and wx.
        seller = TrendRoutes.addSeller(store, "测试卖家");
    }

    /** Adds n trends of the seller and a row of {@code table} for each, for the user (the last is the latest). */
    private List<Map<String, Object>> rows(String table, Map<String, Object> user, String key, Object value, int n) {
        List<Map<String, Object>> trends = new ArrayList<>();
        // The whole batch is added while holding the store's monitor, so code that also locks the
        // store never sees a trend without its row.
        synchronized (store) {
            for (int i = 1; i <= n; i++) {
                // Titles are the table name plus the index, so the twelfth collect trend is
                // "collect12". Every trend gets two images, the second always b.jpg, which
                // rowActions checks for.
                Map<String, Object> t = TrendRoutes.addTrend(store, seller, table + i, "http://localhost/a" + i + ".jpg|http://localhost/b.jpg");
                Map<String, Object> r = new LinkedHashMap<>();
                r.put("id", store.nextId());
                r.put("user_id", user.get("userId"));
                r.put("trend_id", t.get("id"));
                r.put(key, value);
                // Collect rows go to the head of the table and all other rows to its end. In every
                // test the last row created (collect12, see3, share_log2) is expected to be the
                // list's first entry.
                store.table(table).add("collect".equals(table) ? 0 : store.table(table).size(), r);
                trends.add(t);
            }
        }
        return trends;
    }

    /**
     * Measuring and laying out at a fixed 480×400 makes pending scrolls take effect and binds
     * holders for the visible positions.
     */
    private static RecyclerView list(Activity a) {
        RecyclerView rv = a.findViewById(R.id.attention_rv);
        rv.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY));
        rv.layout(0, 0, 480, 400);
        return rv;
    }

    private static View row(Activity a, int position, int id) {
        ((RecyclerView) a.findViewById(R.id.attention_rv)).scrollToPosition(position);
        return list(a).findViewHolderForAdapterPosition(position).itemView.findViewById(id);
    }

    private static String title(Activity a, int position) {
        return ((TextView) row(a, position, R.id.content_tv)).getText().toString();
    }

    /** The list shows this many trends (and, from 10 on, the footer). */
    private static boolean shows(Activity a, int trends) {
        RecyclerView rv = a.findViewById(R.id.attention_rv);
        // The footer is counted only from 10 trends on. For 12 trends the adapter reports 13, and
        // 13 - 1 = 12 holds; for 2 trends it must report exactly 2.
        return rv.getAdapter().getItemCount() - (trends >= 10 ? 1 : 0) == trends;
    }

    private static Intent next(Activity a, Class<?> screen) {
        // getNextStartedActivity removes the intent from Robolectric's queue, so successive calls
        // check screens in the order they were opened. If nothing was started, the intent is null
        // and the next line throws.
        Intent intent = shadowOf(a).getNextStartedActivity();
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        return intent;
    }

    /** The row actions every trend list shares, on its first two rows (both of the seller). */
    private void rowActions(Activity a) {
        // Each click is followed by next before the next click, so every intent is consumed and
        // checked in turn.
        row(a, 0, R.id.share_tv).performClick();
        assertEquals(title(a, 0), ((Trend) next(a, OneKeyShareActivity.class).getSerializableExtra("trend")).getDynamic_title());
        row(a, 0, R.id.trend_iv).performClick();
        assertTrue(next(a, TouchImageViewActivity.class).getStringExtra("images").endsWith("|http://localhost/b.jpg"));
        row(a, 0, R.id.content_tv).performClick();
        String trendId = next(a, TrendDetailActivity.class).getStringExtra("trendId");
        // The trendId handed to the detail screen must resolve in the store to the trend whose
        // title row 0 shows.
        assertEquals(title(a, 0), store.findBy(store.table("trend"), "id", trendId).get("dynamic_title"));
        row(a, 0, R.id.head_iv).performClick();
        assertEquals(seller.get("userId"), next(a, UserDetailActivity.class).getStringExtra("userId"));

        row(a, 0, R.id.contact_tv).performClick();
        Dialog contact = ShadowDialog.getLatestDialog();
        assertEquals("测试卖家", ((TextView) contact.findViewById(R.id.contact_name_tv)).getText().toString());
        contact.findViewById(R.id.contact_wx_tv).performClick();
        // Tapping the WeChat entry in the contact dialog must put the seller's wx on the
        // clipboard.
        ClipboardManager clip = (ClipboardManager) a.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals(seller.get("wx"), clip.getPrimaryClip().getItemAt(0).getText().toString());

        // On the "oppo" channel only a member may see a seller's contacts.
        shadowOf(a.getPackageManager()).getInternalMutablePackageInfo(a.getPackageName()).applicationInfo.metaData.putString("CHANNEL", "oppo");
        // The channel is set back to "official" in finally even if this step fails, so later steps
        // and tests do not run on the oppo channel.
        try {
            row(a, 1, R.id.contact_tv).performClick();
            // On this channel the tap opens the member center instead of a contact dialog.
            next(a, VipCenterActivity.class);
        } finally {
            shadowOf(a.getPackageManager()).getInternalMutablePackageInfo(a.getPackageName()).applicationInfo.metaData.putString("CHANNEL", "official");
        }
    }

    @Test
    public void collectListsTheFolderPagedRefreshesAndUncollects() {
        Map<String, Object> user = TestSupport.loginAs("13800001201");
        // 12 trends go into F1 and 1 into F2. The exact counts of 10 and then 12 below also show
        // that F2's trend is never listed.
        List<Map<String, Object>> collected = rows("collect", user, "folder_id", "F1", 12);
        rows("collect", user, "folder_id", "F2", 1);
        Intent open = new Intent(AMTApplication.getContext(), CollectActivity.class).putExtra("collectId", "F1");
        CollectActivity a = Robolectric.buildActivity(CollectActivity.class, open).setup().get();
        // The first page holds 10 trends plus the footer.
        assertTrue(TestSupport.idleUntil(() -> shows(a, 10), 5000));
        assertEquals("collect12", title(a, 0));
        // Scrolling 5000 px reaches the footer and loads the second page, which holds the
        // remaining 2 trends.
        list(a).scrollBy(0, 5000);
        assertTrue(TestSupport.idleUntil(() -> shows(a, 12), 5000));

        // Un-collecting on the one-key share screen posts 30: the folder reloads without it.
        Trend top = HttpHelper.mapper().convertValue(TrendRoutes.view(store, collected.get(11), user), Trend.class);
        Intent share = new Intent(a, OneKeyShareActivity.class).putExtra("trend", top);
        Activity oneKey = Robolectric.buildActivity(OneKeyShareActivity.class, share).setup().get();
        oneKey.findViewById(R.id.btn2).performClick();
        // collect11 on top means the folder reloaded without collect12.
        assertTrue(TestSupport.idleUntil(() -> "collect11".equals(title(a, 0)), 5000));
        assertEquals(0, TrendRoutes.view(store, collected.get(11), user).get("is_favorites"));
    }

    @Test
    public void collectRowActions() {
        Map<String, Object> user = TestSupport.loginAs("13800001202");
        rows("collect", user, "folder_id", "F3", 2);
        Intent open = new Intent(AMTApplication.getContext(), CollectActivity.class).putExtra("collectId", "F3");
        CollectActivity a = Robolectric.buildActivity(CollectActivity.class, open).setup().get();
        assertTrue(TestSupport.idleUntil(() -> shows(a, 2), 5000));
        rowActions(a);
    }

    @Test
    public void failedFirstPageShowsTheEmptyViewOnceAndRetriesOnTap() {
        TestSupport.loginAs("13800001203");
        StubServer server = TestSupport.server();
        Route real = server.routeOf("collect/list");
        AtomicInteger calls = new AtomicInteger();
        // Every call is counted and fails with a server error, so the first page can never load.
        server.route("collect/list", call -> {
            calls.incrementAndGet();
            throw new ApiError("500", "服务器繁忙");
        });
        try {
            // Built without a collectId extra.
            CollectActivity a = Robolectric.buildActivity(CollectActivity.class).setup().get();
            View empty = a.findViewById(R.id.nestedscrollview_empty);
            assertTrue(TestSupport.idleUntil(() -> empty.getVisibility() == View.VISIBLE, 5000));
            // The condition never holds, so this just idles for 300 ms, giving any automatic retry
            // time to show up before the call count is checked.
            TestSupport.idleUntil(() -> false, 300);
            assertEquals(1, calls.get());
            assertEquals(a.getString(R.string.no_collect), ((TextView) a.findViewById(R.id.public_empty_view)).getText().toString());
            a.findViewById(R.id.public_empty_view).performClick();
            // A tap on the empty view must send exactly one more request.
            assertTrue(TestSupport.idleUntil(() -> calls.get() == 2, 5000));
        } finally {
            // The real handler is put back so later tests get normal responses.
            server.route("collect/list", real);
        }
    }

    @Test
    public void seeListsBrowseHistoryLatestFirstWithRowActions() {
        Map<String, Object> user = TestSupport.loginAs("13800001204");
        // Built before any see row exists, so the history starts empty.
        SeeActivity empty = Robolectric.buildActivity(SeeActivity.class).setup().get();
        View none = empty.findViewById(R.id.nestedscrollview_empty);
        assertTrue(TestSupport.idleUntil(() -> none.getVisibility() == View.VISIBLE, 5000));
        assertEquals("浏览记录", ((TextView) empty.findViewById(R.id.public_title_tv)).getText().toString());

        // Every row has time 0, so the expected order comes from insertion alone.
        rows("see", user, "time", 0L, 3);
        SeeActivity a = Robolectric.buildActivity(SeeActivity.class).setup().get();
        assertTrue(TestSupport.idleUntil(() -> shows(a, 3), 5000));
        assertEquals("see3", title(a, 0));
        rowActions(a);
        // The back arrow in the title bar must finish the screen.
        a.findViewById(R.id.public_title_left).performClick();
        assertTrue(a.isFinishing());
    }

    @Test
    public void shareListsShareHistoryWithRowActionsAndReshare() {
        Map<String, Object> user = TestSupport.loginAs("13800001205");
        rows("share_log", user, "time", 0L, 2);
        ShareActivity a = Robolectric.buildActivity(ShareActivity.class).setup().get();
        assertTrue(TestSupport.idleUntil(() -> shows(a, 2), 5000));
        assertEquals("我的转发记录", ((TextView) a.findViewById(R.id.public_title_tv)).getText().toString());
        assertEquals("share_log2", title(a, 0));
        rowActions(a);

        // Emptying the table under the store's lock makes the next load return nothing.
        synchronized (store) {
            store.table("share_log").clear();
        }
        // Posting 30 makes the share list reload, and the reload now finds the table empty.
        RxBus.getDefault().post(30, "");
        View none = a.findViewById(R.id.nestedscrollview_empty);
        assertTrue(TestSupport.idleUntil(() -> none.getVisibility() == View.VISIBLE, 5000));
    }

    /** One trend of the seller in the user's {@code table}, with two images the server keeps (the first unreachable if {@code firstFails}). */
    private void servedRow(String table, Map<String, Object> user, String key, Object value, boolean firstFails) {
        // URLs under this base are answered from store.files by the stub server.
        String base = "http://localhost:" + TestSupport.server().getPort() + "/files/";
        // Both of the trend's image URLs refer to this one stored PNG.
        store.files.put("cl.png", OneKeyShareActivityTest.PNG);
        synchronized (store) {
            // dynamic_img is replaced with two URLs to cl.png. With firstFails, the first points
            // at port 1 on localhost, which nothing answers.
            rows(table, user, key, value, 1).get(0).put("dynamic_img", (firstFails ? "http://localhost:1/" : base) + "cl.png|" + base + "cl.png");
        }
    }

    /**
     * Chooses row 0's trend and grants storage (bus {@code code}): its text reaches the clipboard with the clipboard
     * dialog and no worker thread is left. Returns the images saved into external storage's {@code dir}.
     */
    private static long download(Activity a, int code, String dir) {
        // The count is taken before, so the check after can show that the save left no extra
        // looping thread behind.
        long looping = OneKeyShareActivityTest.loopingThreads();
        String text = title(a, 0);
        // The share button on row 0 selects that trend before the bus post.
        row(a, 0, R.id.share_tv).performClick();
        RxBus.getDefault().post(code, "1");
        ClipboardManager cm = (ClipboardManager) a.getSystemService(Context.CLIPBOARD_SERVICE);
        // The wait is up to 10 s because the images are downloaded first.
        assertTrue(TestSupport.idleUntil(() -> cm.hasPrimaryClip() && text.equals(cm.getPrimaryClip().getItemAt(0).getText().toString()), 10000));
        assertTrue(TestSupport.shows(a, ClipboardDialog.class));
        // Idling another 300 ms lets a finishing worker end before the threads are counted again.
        TestSupport.idleUntil(() -> false, 300);
        assertEquals(looping, OneKeyShareActivityTest.loopingThreads());
        String path = new File(Environment.getExternalStorageDirectory(), dir).getPath();
        // Each saved image shows up as one media-scanner broadcast for a file under dir, so
        // counting those broadcasts counts the images saved. Broadcasts for other folders are left
        // out.
        return shadowOf(a.getApplication()).getBroadcastIntents().stream().filter(i -> Intent.ACTION_MEDIA_SCANNER_SCAN_FILE.equals(i.getAction())
                && i.getData().getPath().startsWith(path)).count();
    }

    @Test
    public void collectSavesTheChosenTrendsImagesAndCopiesItsText() {
        servedRow("collect", TestSupport.loginAs("13800013001"), "folder_id", "F4", false);
        Intent open = new Intent(AMTApplication.getContext(), CollectActivity.class).putExtra("collectId", "F4");
        CollectActivity a = Robolectric.buildActivity(CollectActivity.class, open).setup().get();
        assertTrue(TestSupport.idleUntil(() -> shows(a, 1), 5000));
        // Both URLs answer, so the collect screen (bus code 46) saves 2 images under "dxs".
        assertEquals(2, download(a, 46, "dxs"));
    }

    @Test
    public void seeSavesTheChosenTrendsImagesAndCopiesItsText() {
        servedRow("see", TestSupport.loginAs("13800013002"), "time", 0L, false);
        SeeActivity a = Robolectric.buildActivity(SeeActivity.class).setup().get();
        assertTrue(TestSupport.idleUntil(() -> shows(a, 1), 5000));
        // The browse-history screen is driven with code 49 and saves into "wshypf".
        assertEquals(2, download(a, 49, "wshypf"));
    }

    @Test
    public void shareSavesTheImagesAfterAFailedOneAndCopiesTheText() {
        servedRow("share_log", TestSupport.loginAs("13800013003"), "time", 0L, true);
        ShareActivity a = Robolectric.buildActivity(ShareActivity.class).setup().get();
        assertTrue(TestSupport.idleUntil(() -> shows(a, 1), 5000));
        // The first URL fails, yet the second is still saved and the text still copied, so the
        // count is 1.
        assertEquals(1, download(a, 49, "dxs"));
    }

    @Test
    public void emptyBrowseHistoryIsAskedForOnce() {
        TestSupport.loginAs("13800013004");
        StubServer server = TestSupport.server();
        Route real = server.routeOf("see/list");
        AtomicInteger calls = new AtomicInteger();
        // Each call is counted and then handed to the real route, so the responses are unchanged.
        server.route("see/list", call -> {
            calls.incrementAndGet();
            return real.handle(call);
        });
        try {
            SeeActivity a = Robolectric.buildActivity(SeeActivity.class).setup().get();
            View empty = a.findViewById(R.id.nestedscrollview_empty);
            assertTrue(TestSupport.idleUntil(() -> empty.getVisibility() == View.VISIBLE, 5000));
            TestSupport.idleUntil(() -> false, 300);
            // An empty first page must not trigger a second request.
            assertEquals(1, calls.get());
        } finally {
            server.route("see/list", real);
        }
    }
}
