/*
 * Tests for SearchActivity against the stub server. Each test adds a seller and trends whose
 * titles start with that seller's userId, so keywords match only this test's rows on the shared
 * server. setUp also logs in and empties the local search history. Helpers lay out the result list
 * at a fixed size so row holders exist, read row counts and titles, submit a keyword through the
 * IME search action, and click a view in a row, returning the started intent. Tests that replace
 * the trend/list route wrap the real one to record or fail calls, and always put it back in
 * finally.
 */
package com.brarolia.wshypf.ui.activity;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.brarolia.wshypf.R;
import com.brarolia.wshypf.TestSupport;
import com.brarolia.wshypf.bean.SearchBean;
import com.brarolia.wshypf.bean.Trend;
import com.brarolia.wshypf.db.manager.SearchHistoryManager;
import com.brarolia.wshypf.rxbus.RxBus;
import com.brarolia.wshypf.ui.widget.PublicSwipeRecyclerView;
import com.darsh.multipleimageselect.models.Image;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import stubserver.ApiError;
import stubserver.Route;
import stubserver.Store;
import stubserver.TrendRoutes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Search: by keyword, from the history tags, by photo; clearing; the result rows' actions; no result. */
@RunWith(RobolectricTestRunner.class)
public class SearchActivityTest {
    private Store store;
    /**
     * Author of every trend these tests add.
     */
    private Map<String, Object> seller;
    private String u; // makes this test's titles unique on the shared server
    private SearchActivity act;

    @Before
    public void setUp() {
        store = TestSupport.server().store();
        seller = TrendRoutes.addSeller(store, "搜索商家");
        // Used as the title prefix that keeps this test's results apart.
        u = (String) seller.get("userId");
        // Three trends; the first two share the "青柠檬" part that the keyword search matches.
        TrendRoutes.addTrend(store, seller, u + "青柠檬色卫衣", "http://localhost/s/1.jpg");
        TrendRoutes.addTrend(store, seller, u + "青柠檬色长裤", "http://localhost/s/2.jpg");
        TrendRoutes.addTrend(store, seller, u + "黑色外套", "http://localhost/s/3.jpg");
        TestSupport.loginAs("13800001301");
        // Cleared so tags from earlier tests do not show.
        SearchHistoryManager.getInstance().deleteAll();
    }

    private void open() {
        act = Robolectric.buildActivity(SearchActivity.class).setup().get();
    }

    private RecyclerView list() {
        RecyclerView rv = ((PublicSwipeRecyclerView) act.findViewById(R.id.public_swipe_recyclerview)).getRecyclerView();
        // An exact 1000×3000 layout gives the RecyclerView laid-out rows, so
        // findViewHolderForAdapterPosition has holders to return.
        rv.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(3000, View.MeasureSpec.EXACTLY));
        rv.layout(0, 0, 1000, 3000);
        return rv;
    }

    private int rows() {
        return list().getAdapter().getItemCount();
    }

    private String title(int row) {
        // Text of the row's content_tv, which shows the trend title.
        return ((TextView) list().findViewHolderForAdapterPosition(row).itemView.findViewById(R.id.content_tv)).getText().toString();
    }

    private void search(String keyword) {
        EditText edit = act.findViewById(R.id.tv_shop__search);
        edit.setText(keyword);
        // Fires the field's editor action with IME_ACTION_SEARCH, as the keyboard's search key
        // does.
        edit.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
    }

    private Intent click(int row, int id) {
        list().findViewHolderForAdapterPosition(row).itemView.findViewById(id).performClick();
        // Null when the click starts no activity, as with contact_tv, which opens a dialog
        // instead.
        return shadowOf(act).getNextStartedActivity();
    }

    @Test
    public void searchesByKeywordAndKeepsTheHistory() {
        open();
        search(u + "青柠檬");
        // Both matches arrive, with the later-added trend first.
        assertTrue(TestSupport.idleUntil(() -> rows() == 2, 5000));
        assertEquals(u + "青柠檬色长裤", title(0));
        assertEquals(u + "青柠檬色卫衣", title(1));
        // The keyword becomes the newest history entry, at index 0.
        assertEquals(u + "青柠檬", SearchHistoryManager.getInstance().queryAll().get(0).getKeywords());
    }

    @Test
    public void searchesAgainFromAHistoryTagAndClearsTheHistory() {
        SearchBean bean = new SearchBean();
        bean.setKeywords(u + "黑色外套");
        // Inserted before open(), so the history panel and its tag show at start.
        SearchHistoryManager.getInstance().insert(bean);
        open();
        ViewGroup tags = act.findViewById(R.id.activity_mylabel_tag);
        assertEquals(View.VISIBLE, act.findViewById(R.id.ll_search_history).getVisibility());
        // Tapping the tag fills the input with its keyword and searches again.
        tags.getChildAt(0).performClick();
        assertTrue(TestSupport.idleUntil(() -> rows() == 1, 5000));
        assertEquals(u + "黑色外套", ((EditText) act.findViewById(R.id.tv_shop__search)).getText().toString());
        // The trash icon empties the history table and hides the panel.
        act.findViewById(R.id.iv_search_trash).performClick();
        assertTrue(SearchHistoryManager.getInstance().queryAll().isEmpty());
        assertEquals(View.GONE, act.findViewById(R.id.ll_search_history).getVisibility());
    }

    @Test
    public void clearingTheInputShowsTheHistoryAndPhotoButtonAgain() {
        open();
        search(u + "黑色外套");
        assertTrue(TestSupport.idleUntil(() -> rows() == 1, 5000));
        // Clearing the input hides the results and brings back the history panel and the photo
        // button.
        act.findViewById(R.id.iv_search_clear).performClick();
        assertEquals("", ((EditText) act.findViewById(R.id.tv_shop__search)).getText().toString());
        assertEquals(View.GONE, act.findViewById(R.id.public_swipe_recyclerview).getVisibility());
        assertEquals(View.VISIBLE, act.findViewById(R.id.ll_search_history).getVisibility());
        assertEquals(View.VISIBLE, act.findViewById(R.id.iv_search_pic).getVisibility());
    }

    @Test
    public void searchesByPhoto() throws Exception {
        // An image from the app's own resources is used as the searched photo.
        byte[] png = Files.readAllBytes(new File("src/main/res/mipmap-xhdpi/no_search.png").toPath());
        store.files.put("photo-search.png", png);
        TrendRoutes.addTrend(store, seller, u + "同款", "http://localhost:1/files/photo-search.png");
        File picked = File.createTempFile("picked", ".png");
        Files.write(picked.toPath(), png);
        // Both permissions granted, so the photo button goes on to PhotoActivity.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions("android.permission.WRITE_EXTERNAL_STORAGE", "android.permission.CAMERA");
        open();
        act.findViewById(R.id.iv_search_pic).performClick();
        Intent[] next = new Intent[1];
        assertTrue(TestSupport.idleUntil(() -> (next[0] = shadowOf(act).getNextStartedActivity()) != null, 5000));
        assertEquals(PhotoActivity.class.getName(), next[0].getComponent().getClassName());
        // PhotoActivity is told to answer on code 17; the test posts the picked image list on that
        // same code.
        assertEquals(17, next[0].getIntExtra("rxBusCode", 0));
        ArrayList<Image> images = new ArrayList<>();
        images.add(new Image(1, "picked", picked.getPath(), true));
        RxBus.getDefault().post(17, images);
        // The photo search returns one row, the trend added with that image.
        assertTrue(TestSupport.idleUntil(() -> rows() == 1, 5000));
        assertEquals(u + "同款", title(0));
    }

    @Test
    public void opensAResultItsSellerItsShareItsContactAndImages() {
        open();
        search(u + "黑色外套");
        assertTrue(TestSupport.idleUntil(() -> rows() == 1, 5000));
        // The avatar opens the seller's UserDetailActivity.
        assertEquals(UserDetailActivity.class.getName(), click(0, R.id.head_iv).getComponent().getClassName());
        Intent detail = click(0, R.id.trend_rl);
        assertEquals(TrendDetailActivity.class.getName(), detail.getComponent().getClassName());
        Intent share = click(0, R.id.share_tv);
        assertEquals(OneKeyShareActivity.class.getName(), share.getComponent().getClassName());
        // The share screen gets the same trend id that the detail screen got.
        assertEquals(detail.getStringExtra("trendId"), ((Trend) share.getSerializableExtra("trend")).getId());
        // The image view opens the viewer with the trend's single image URL.
        assertEquals("http://localhost/s/3.jpg", click(0, R.id.trend_iv).getStringExtra("images"));
        click(0, R.id.contact_tv);
        // The contact dialog shows the seller's name.
        assertEquals("搜索商家", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.contact_name_tv)).getText().toString());
    }

    @Test
    public void showsTheEmptyPanelWhenNothingMatches() {
        open();
        // With no match, the empty view shows the no_search text.
        search("没有这个商品");
        TextView empty = act.findViewById(R.id.public_empty_view);
        assertTrue(TestSupport.idleUntil(() -> empty.getVisibility() == View.VISIBLE, 5000));
        assertEquals(act.getString(R.string.no_search), empty.getText().toString());
    }

    private void scrollToTheEnd() {
        RecyclerView rv = ((PublicSwipeRecyclerView) act.findViewById(R.id.public_swipe_recyclerview)).getRecyclerView();
        // A 500 px viewport makes the rows overflow, so the scrolls below reach the real end of
        // the list.
        rv.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(500, View.MeasureSpec.EXACTLY));
        rv.layout(0, 0, 1000, 500);
        // Scrolling to the top, then to the bottom, reaches the end again even if the list is
        // already there.
        rv.scrollBy(0, -100000);
        rv.scrollBy(0, 100000);
    }

    @Test
    public void aFailedLoadMoreKeepsTheListAndAsksForTheSamePageAgain() {
        // Eleven more matching trends, so a second page gets requested.
        for (int i = 0; i < 11; i++) {
            TrendRoutes.addTrend(store, seller, u + "批量款" + i, "http://localhost/s/b.jpg");
        }
        // The real handler is kept both to delegate to and to restore.
        Route real = TestSupport.server().routeOf("trend/list");
        List<String> pages = new ArrayList<>();
        TestSupport.server().route("trend/list", call -> {
            // Only calls for this test's keyword are recorded; add always returns true, so each
            // one logs its page, and the second such call throws a 500 ApiError.
            if (String.valueOf(call.params().get("content")).startsWith(u) && pages.add(call.str("page")) && pages.size() == 2) {
                throw new ApiError("500", "服务器繁忙");
            }
            // Every other call, and every call that did not throw, goes to the real handler.
            return real.handle(call);
        });
        try {
            open();
            search(u + "批量款");
            PublicSwipeRecyclerView swipe = act.findViewById(R.id.public_swipe_recyclerview);
            // Waits for the first page to be shown and the refresh to end.
            assertTrue(TestSupport.idleUntil(() -> rows() > 10 && !swipe.isRefreshing(), 5000));
            scrollToTheEnd();
            assertTrue(TestSupport.idleUntil(() -> "服务器繁忙".equals(ShadowToast.getTextOfLatestToast()), 5000));
            // The failed page shows the error toast but keeps the rows, with no empty panel.
            assertNotEquals(View.VISIBLE, act.findViewById(R.id.public_empty_view).getVisibility());
            scrollToTheEnd();
            assertTrue(TestSupport.idleUntil(() -> pages.size() == 3, 5000));
            // Page 1 succeeds, page 2 fails, and the next scroll asks for page 2 again: ["1", "2",
            // "2"].
            assertEquals(Arrays.asList("1", "2", "2"), pages);
        } finally {
            // Runs even on failure, since the server and its routes are shared by every test.
            TestSupport.server().route("trend/list", real);
        }
    }

    @Test
    public void savesAResultsImagesOnTheStorageGrantWithNoThreadLeftLooping() {
        // Both image URLs of the trend point at this served file.
        store.files.put("sr.png", OneKeyShareActivityTest.PNG);
        String img = "http://localhost:" + TestSupport.server().getPort() + "/files/sr.png";
        TrendRoutes.addTrend(store, seller, u + "带图款", img + "|" + img);
        // Baseline taken before any save work starts.
        long looping = OneKeyShareActivityTest.loopingThreads();
        open();
        search(u + "带图款");
        assertTrue(TestSupport.idleUntil(() -> rows() == 1, 5000));
        click(0, R.id.share_tv); // the trend that a save is for
        // Posting code 44 with "1" starts the save; copying the title to the clipboard is the last
        // step the test waits on.
        RxBus.getDefault().post(44, "1");
        ClipboardManager cm = (ClipboardManager) act.getSystemService(Context.CLIPBOARD_SERVICE);
        assertTrue(TestSupport.idleUntil(() -> cm.hasPrimaryClip() && (u + "带图款").equals(cm.getPrimaryClip().getItemAt(0).getText().toString()), 10000));
        // Idles 300 ms so any worker threads can end before they are counted.
        TestSupport.idleUntil(() -> false, 300);
        assertEquals(looping, OneKeyShareActivityTest.loopingThreads());
    }

    @Test
    public void aPhotoSearchGivenUpLeavesLoadMoreOnTheText() {
        for (int i = 0; i < 11; i++) {
            TrendRoutes.addTrend(store, seller, u + "续页款" + i, "http://localhost/s/c.jpg");
        }
        Route real = TestSupport.server().routeOf("trend/list");
        List<Object> contents = new ArrayList<>();
        TestSupport.server().route("trend/list", call -> {
            // Records the content parameter of every page-2 request.
            if ("2".equals(call.str("page"))) {
                contents.add(call.params().get("content"));
            }
            return real.handle(call);
        });
        try {
            open();
            search(u + "续页款");
            PublicSwipeRecyclerView swipe = act.findViewById(R.id.public_swipe_recyclerview);
            assertTrue(TestSupport.idleUntil(() -> rows() > 10 && !swipe.isRefreshing(), 5000));
            // The storage permission is not granted here.
            act.findViewById(R.id.iv_search_pic).performClick(); // storage refused: no photo is picked
            TestSupport.idle();
            scrollToTheEnd();
            assertTrue(TestSupport.idleUntil(() -> contents.size() == 1, 5000));
            // The single page-2 request still carries the text keyword.
            assertEquals(u + "续页款", contents.get(0));
        } finally {
            TestSupport.server().route("trend/list", real);
        }
    }
}
