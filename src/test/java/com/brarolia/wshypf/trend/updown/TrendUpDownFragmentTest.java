/*
 * Exercises the off-shelf trend list hosted in ShopManagerActivity against the stub server,
 * starting the activity with the logged-in user's id as an extra. setUp logs in a fresh user and
 * adds twelve off-shelf trends for them, the fourth titled with the search keyword. It also adds
 * one on-shelf trend of theirs and one off-shelf trend of another seller, and neither of those may
 * appear. Each test builds the screen with host and waits for rows or the empty view, and tearDown
 * destroys it.
 */
package com.brarolia.wshypf.trend.updown;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.brarolia.wshypf.R;
import com.brarolia.wshypf.TestSupport;
import com.brarolia.wshypf.app.AMTApplication;
import com.brarolia.wshypf.rxbus.EventThread;
import com.brarolia.wshypf.rxbus.RxBus;
import com.brarolia.wshypf.rxbus.RxSubscribe;
import com.brarolia.wshypf.ui.activity.ShopManagerActivity;
import com.brarolia.wshypf.ui.activity.TouchImageViewActivity;
import com.brarolia.wshypf.ui.activity.WebViewUserActivity;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;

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

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import stubserver.ApiError;
import stubserver.Route;
import stubserver.Store;
import stubserver.TrendRoutes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The own-trends shelf list (off shelf), in its host ShopManagerActivity started as the H5 bridge starts it. */
@RunWith(RobolectricTestRunner.class)
public class TrendUpDownFragmentTest {
    private Store store;
    private Map<String, Object> user;
    /**
     * The user's off-shelf store rows, newest first: get(0) is "T恤11", get(1) is "T恤10" and get(8)
     * is "连衣裙3".
     */
    private final List<Map<String, Object>> offShelf = new ArrayList<>();
    private ActivityController<ShopManagerActivity> controller;
    private View root;
    private final List<Intent> posted5 = new ArrayList<>();

    @Before
    public void setUp() {
        store = TestSupport.server().store();
        // The phone number is 139 plus the low eight digits of the microsecond clock, zero-padded,
        // so each test gets a user with no earlier trends.
        user = TestSupport.loginAs(String.format("139%08d", System.nanoTime() / 1000 % 100000000)); // a new user each test
        for (int i = 0; i < 12; i++) {
            offShelf.add(0, TrendRoutes.addTrend(store, user, (i == 3 ? "连衣裙" : "T恤") + i, "http://localhost/x" + i + ".png|http://localhost/y.png"));
            // Status 2 puts a trend in this off-shelf list, and the shelving test later expects it
            // to become 1.
            offShelf.get(0).put("status", 2);
        }
        TrendRoutes.addTrend(store, user, "在售款", "http://localhost/z.png");
        TrendRoutes.addTrend(store, TrendRoutes.addSeller(store, "别家"), "别家下架", "http://localhost/w.png").put("status", 2);
    }

    @After
    public void tearDown() {
        controller.pause().stop().destroy();
    }

    private void host() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ShopManagerActivity.class)
                .putExtra("userId", AMTApplication.getUserInfo().getUserId());
        controller = Robolectric.buildActivity(ShopManagerActivity.class, intent).setup();
        root = controller.get().getSupportFragmentManager().findFragmentById(R.id.shop_manager_fl).getView();
        // Either rows exist or the empty view is visible; either one means the first load has
        // answered.
        assertTrue(TestSupport.idleUntil(() -> rows() > 0 || root.findViewById(R.id.nestedscrollview_empty).getVisibility() == View.VISIBLE, 5000));
    }

    private RecyclerView list() {
        return root.findViewById(R.id.trend_rv);
    }

    private int rows() {
        return list().getAdapter().getItemCount();
    }

    private String title(int row) {
        // Lets the list lay out and bind rows before a child is read; steps call title(0) only for
        // this, before clicking a row's views.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        return ((TextView) list().getChildAt(row).findViewById(R.id.content_tv)).getText().toString();
    }

    private String label() {
        return ((TextView) root.findViewById(R.id.check_num_tv)).getText().toString();
    }

    private void confirm() {
        TestSupport.idle();
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_confirm_right).performClick();
    }

    @RxSubscribe(code = 5, observeOnThread = EventThread.MAIN)
    public void reentered(Intent data) {
        posted5.add(data);
    }

    @Test
    public void listsTheUsersOffShelfTrendsAndPages() {
        host();
        // The first page holds ten of the twelve trends; loading more brings the other two.
        assertEquals(10, rows());
        assertEquals("T恤11", title(0)); // not the newer on-shelf "在售款"
        ((SmartRefreshLayout) root.findViewById(R.id.swipeRefreshLayout)).autoLoadMore();
        // Each check also advances the looper clock by 500 ms so the delayed load-more work can
        // run.
        assertTrue(TestSupport.idleUntil(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
            return rows() == 12;
        }, 5000));
    }

    @Test
    public void searchesByKeyword() {
        host();
        EditText search = root.findViewById(R.id.search_et);
        search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        assertEquals(root.getContext().getString(R.string.input_keywords), ShadowToast.getTextOfLatestToast());
        search.setText("连衣裙");
        search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        // Of this user's off-shelf titles only "连衣裙3" contains the keyword.
        assertTrue(TestSupport.idleUntil(() -> rows() == 1, 5000));
        assertEquals("连衣裙3", title(0));
        root.findViewById(R.id.search_clear_iv).performClick();
        assertTrue(TestSupport.idleUntil(() -> rows() == 10, 5000));
    }

    @Test
    public void selectsAllOrOne() {
        host();
        // Selecting all counts the ten loaded rows, not the twelve on the server.
        root.findViewById(R.id.check_num_tv).performClick();
        assertEquals("全选(10)", label());
        title(0);
        // Unchecking one row lowers the count to nine; pressing the label again selects all ten
        // again.
        list().getChildAt(0).findViewById(R.id.check_iv).performClick();
        assertEquals("全选(9)", label());
        root.findViewById(R.id.check_num_tv).performClick();
        assertEquals("全选(10)", label());
    }

    @Test
    public void putsTheSelectionOnTheShelfInOneRequest() {
        host();
        root.findViewById(R.id.add_tv).performClick();
        assertEquals("请选择要上架的动态", ShadowToast.getTextOfLatestToast());
        title(0);
        list().getChildAt(0).findViewById(R.id.check_iv).performClick();
        list().getChildAt(1).findViewById(R.id.check_iv).performClick();
        root.findViewById(R.id.add_tv).performClick();
        confirm();
        // After rows 0 and 1 ("T恤11" and "T恤10") are shelved, the reloaded list starts at "T恤9",
        // both store rows become status 1, and the counter returns to zero.
        assertTrue(TestSupport.idleUntil(() -> "批量上架成功".equals(ShadowToast.getTextOfLatestToast()) && "T恤9".equals(title(0)), 5000));
        assertEquals(1, offShelf.get(0).get("status"));
        assertEquals(1, offShelf.get(1).get("status"));
        assertEquals("全选(0)", label());
    }

    @Test
    public void deletesTheSelectionInOneRequest() {
        host();
        root.findViewById(R.id.check_num_tv).performClick();
        root.findViewById(R.id.del_tv).performClick();
        confirm();
        // All ten loaded rows are deleted in one request, leaving the two from the next page; the
        // user keeps those two plus the on-shelf trend, three trends in all.
        assertTrue(TestSupport.idleUntil(() -> "批量删除成功".equals(ShadowToast.getTextOfLatestToast()) && rows() == 2, 5000));
        assertTrue(store.table("trend").stream().noneMatch(t -> t.get("id").equals(offShelf.get(0).get("id"))));
        assertEquals(3, store.table("trend").stream().filter(t -> user.get("userId").equals(t.get("user_id"))).count());
    }

    @Test
    public void opensATrendsPage() {
        host();
        title(0);
        // The page opened is the trend's detail URL, which ends with the trend's id as the id
        // query parameter.
        list().getChildAt(0).findViewById(R.id.trend_rl).performClick();
        Intent intent = shadowOf(controller.get()).getNextStartedActivity();
        assertEquals(WebViewUserActivity.class.getName(), intent.getComponent().getClassName());
        assertTrue(intent.getStringExtra("url").endsWith("dnamicDetails/index?id=" + offShelf.get(0).get("id")));
    }

    @Test
    public void opensAnImageFullScreen() {
        host();
        // Binds the rows, then clicks the second image of the second row; the full-screen viewer
        // gets that trend's dynamic_img value as is, with position 1.
        title(0);
        ((ViewGroup) list().getChildAt(1).findViewById(R.id.trend_images_ll)).getChildAt(1).performClick();
        Intent intent = shadowOf(controller.get()).getNextStartedActivity();
        assertEquals(TouchImageViewActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(offShelf.get(1).get("dynamic_img"), intent.getStringExtra("images"));
        assertEquals(1, intent.getIntExtra("position", -1));
        RxBus.getDefault().register(this);
        Intent back = new Intent().putExtra("index", 1);
        // The host posts the same Intent object on bus code 5, where this test object receives it
        // through reentered while registered.
        controller.get().onActivityReenter(-1, back);
        TestSupport.idle();
        assertEquals(back, posted5.get(0));
        RxBus.getDefault().unregister(this);
    }

    @Test
    public void refreshesOnBus15() {
        host();
        // A trend added on the server after loading appears only when bus code 15 reloads the
        // list, which then starts with it and still shows ten rows.
        TrendRoutes.addTrend(store, user, "新下架款", "http://localhost/n.png").put("status", 2);
        RxBus.getDefault().post(15, "");
        assertTrue(TestSupport.idleUntil(() -> rows() == 10 && "新下架款".equals(title(0)), 5000));
    }

    @Test
    public void aFailedLoadMoreAsksForTheSamePageAgain() {
        host();
        // The real handler is kept so the wrapper can delegate to it and the finally block can
        // restore it for later tests.
        Route real = TestSupport.server().routeOf("trend/updown/list");
        List<String> pages = new ArrayList<>();
        TestSupport.server().route("trend/updown/list", call -> {
            pages.add(call.str("page"));
            if (pages.size() == 1) {
                throw new ApiError("500", "服务器繁忙");
            }
            return real.handle(call);
        });
        try {
            SmartRefreshLayout layout = root.findViewById(R.id.swipeRefreshLayout);
            layout.autoLoadMore();
            assertTrue(TestSupport.idleUntil(() -> "服务器繁忙".equals(ShadowToast.getTextOfLatestToast()), 5000));
            // Two seconds of looper time let the failed load-more settle before the second
            // attempt.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
            layout.autoLoadMore();
            assertTrue(TestSupport.idleUntil(() -> {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
                return rows() == 12;
            }, 5000));
            // Both calls asked for page 2, so a failed load does not advance the page counter.
            assertEquals(Arrays.asList("2", "2"), pages);
        } finally {
            TestSupport.server().route("trend/updown/list", real);
        }
    }
}
