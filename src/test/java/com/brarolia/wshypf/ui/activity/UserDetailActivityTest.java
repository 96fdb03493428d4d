/*
 * Robolectric tests of UserDetailActivity, a seller's page, against the stub server's store. setUp
 * adds seller "店铺甲" with twelve trends. open(splash) builds the activity with the seller's userId
 * and the isSplash flag, then waits until the name and at least one list row appear. list() lays
 * the RecyclerView out at a fixed size so rows have view holders, and clickInRow clicks a view in
 * a row and returns the next started intent. The test object can register itself on RxBus, where
 * followed collects bus code 15 posts into posted15. Tests also post RxBus codes themselves and
 * check started intents, dialogs, toasts, the clipboard and the store's tables.
 */
package com.brarolia.wshypf.ui.activity;

import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.brarolia.wshypf.R;
import com.brarolia.wshypf.TestSupport;
import com.brarolia.wshypf.app.AMTApplication;
import com.brarolia.wshypf.bean.Trend;
import com.brarolia.wshypf.data.user.UserManager;
import com.brarolia.wshypf.rxbus.EventThread;
import com.brarolia.wshypf.rxbus.RxBus;
import com.brarolia.wshypf.rxbus.RxSubscribe;
import com.brarolia.wshypf.ui.widget.PublicSwipeRecyclerView;
import com.brarolia.wshypf.utils.SpUtils;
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
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Map;

import stubserver.Store;
import stubserver.TrendRoutes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** A seller's page: header, expiry warning, paged and filtered trends, search, follow, contact, chat, share, report, back. */
@RunWith(RobolectricTestRunner.class)
public class UserDetailActivityTest {
    private Store store;
    private Map<String, Object> seller;
    /**
     * Kept in insertion order, 款式1 to 款式12. The list shows the newest first, so row 0 is
     * trends.get(11).
     */
    private final List<Map<String, Object>> trends = new ArrayList<>();
    private UserDetailActivity act;
    /**
     * Filled by followed() only while the test object is registered on RxBus.
     */
    private final List<String> posted15 = new ArrayList<>();

    @Before
    public void setUp() {
        store = TestSupport.server().store();
        seller = TrendRoutes.addSeller(store, "店铺甲");
        trends.clear();
        for (int i = 1; i <= 12; i++) {
            trends.add(TrendRoutes.addTrend(store, seller, "款式" + i, "http://localhost/u/" + i + ".jpg"));
        }
    }

    private UserDetailActivity open(boolean splash) {
        Intent i = new Intent(RuntimeEnvironment.getApplication(), UserDetailActivity.class)
                .putExtra("userId", (String) seller.get("userId")).putExtra("isSplash", splash);
        act = Robolectric.buildActivity(UserDetailActivity.class, i).setup().get();
        // Both the header name and at least one list row are awaited, so tests can read either
        // without waiting again.
        assertTrue(TestSupport.idleUntil(() -> "店铺甲".equals(text(R.id.name_tv)) && rows() > 0, 5000));
        return act;
    }

    private String text(int id) {
        return ((TextView) act.findViewById(id)).getText().toString();
    }

    private RecyclerView list() {
        RecyclerView rv = act.findViewById(R.id.user_trend_rv);
        // Robolectric does not lay out the list by itself. The exact 1000x1500 measure and layout
        // create view holders for visible rows, and calling this again after a data change
        // re-binds them.
        rv.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1500, View.MeasureSpec.EXACTLY));
        rv.layout(0, 0, 1000, 1500);
        return rv;
    }

    private int rows() {
        // Counts adapter items, including a footer row when the list shows one.
        return ((RecyclerView) act.findViewById(R.id.user_trend_rv)).getAdapter().getItemCount();
    }

    private Intent clickInRow(int row, int id) {
        // findViewHolderForAdapterPosition gives null for a row that is not laid out, so list() is
        // called first.
        list().findViewHolderForAdapterPosition(row).itemView.findViewById(id).performClick();
        return shadowOf(act).getNextStartedActivity();
    }

    /**
     * Receives strings posted on RxBus code 15, delivered on the main thread, once this object is
     * registered.
     */
    @RxSubscribe(code = 15, observeOnThread = EventThread.MAIN)
    public void followed(String s) {
        posted15.add(s);
    }

    @Test
    public void showsTheHeaderAndPagesTheTrends() {
        TestSupport.loginAs("13800001201");
        open(false);
        assertEquals("ID：" + seller.get("userId"), text(R.id.id_tv));
        // For this freshly added seller, the joining month count reads 0.
        assertEquals("已入驻0个月", text(R.id.time_tv));
        // The first tab shows the seller's total of twelve trends, not the ten loaded on the first
        // page.
        assertEquals("12", text(R.id.tab1_tv));
        assertEquals("关注", text(R.id.attention_tv));
        assertEquals(11, rows()); // 10 trends and the footer
        SwipeRefreshLayout swipe = act.findViewById(R.id.myswiperefresh);
        assertTrue(TestSupport.idleUntil(() -> !swipe.isRefreshing(), 5000)); // a pull-refresh holds load-more back
        // Scrolling far past the end reaches the footer and asks for the next page. 12 trends plus
        // the footer gives 13 rows.
        list().scrollBy(0, 100000);
        assertTrue(TestSupport.idleUntil(() -> rows() == 13, 5000));
    }

    @Test
    public void refusesANonVipSeller() {
        TestSupport.loginAs("13800001202");
        seller.put("is_vip", 0);
        // The activity is built without open(), because open() waits for the name and rows, which
        // never come once the page finishes.
        act = Robolectric.buildActivity(UserDetailActivity.class, new Intent(RuntimeEnvironment.getApplication(), UserDetailActivity.class)
                .putExtra("userId", (String) seller.get("userId"))).setup().get();
        assertTrue(TestSupport.idleUntil(() -> act.isFinishing(), 5000));
        assertEquals("该商家不是VIP会员,无法查看TA的主页", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void warnsWhenTheShopIsAboutToExpire() {
        TestSupport.loginAs("13800001203");
        Calendar c = Calendar.getInstance();
        c.add(Calendar.DAY_OF_YEAR, 3);
        // An end date three days from today, in yyyy-MM-dd form, should produce "还有3天到期".
        seller.put("end_time", new SimpleDateFormat("yyyy-MM-dd").format(c.getTime()));
        // The expiry warning is checked with this preference set to 1.
        SpUtils.put("KEY_SHOP_DIALOG_OPEN", 1);
        open(false);
        assertEquals("该店铺还有3天到期", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.dialog_shop_expire_tv)).getText().toString());
    }

    @Test
    public void filtersByCategoryAndClearsTheFilter() {
        // The category "外套" holds only the first two trends.
        TrendRoutes.addFenLei(store, seller, "外套", trends.get(0), trends.get(1));
        TestSupport.loginAs("13800001204");
        open(false);
        act.findViewById(R.id.fenlei_tv).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ViewGroup rowsLl = dialog.findViewById(R.id.fenlei_select_ll);
        // The category dialog fills its rows after a server reply, so the test waits until its
        // single row exists.
        assertTrue(TestSupport.idleUntil(() -> rowsLl.getChildCount() == 1, 5000));
        rowsLl.getChildAt(0).performClick();
        // 2 is the two trends in the category; this filtered count includes no footer row.
        assertTrue(TestSupport.idleUntil(() -> rows() == 2, 5000));
        assertEquals("外套", text(R.id.fenlei_name_tv));
        act.findViewById(R.id.clear_fenlei_iv).performClick();
        // Clearing the filter reloads the first page: 10 trends plus the footer gives 11.
        assertTrue(TestSupport.idleUntil(() -> rows() == 11, 5000));
        assertEquals(View.GONE, act.findViewById(R.id.fenlei_rl).getVisibility());
    }

    @Test
    public void followsOnTheServer() {
        Map<String, Object> me = TestSupport.loginAs("13800001205");
        // The test registers on the bus before opening, so the code 15 post sent on a successful
        // follow reaches followed().
        RxBus.getDefault().register(this);
        open(false);
        act.findViewById(R.id.attention_rl).performClick();
        assertTrue(TestSupport.idleUntil(() -> "已关注".equals(text(R.id.attention_tv)), 5000));
        assertEquals("关注成功", ShadowToast.getTextOfLatestToast());
        // The server must hold an attention row from the logged-in user to this seller.
        assertTrue(store.table("attention").stream().anyMatch(r -> me.get("userId").equals(r.get("user_id"))
                && seller.get("userId").equals(r.get("target_id"))));
        // Exactly one code 15 post was received for the single follow.
        assertEquals(1, posted15.size());
        RxBus.getDefault().unregister(this);
    }

    @Test
    public void contactsSharesAndReportsTheSeller() {
        TestSupport.loginAs("13800001206");
        open(false);
        act.findViewById(R.id.contact_tv).performClick();
        assertEquals("店铺甲", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.contact_name_tv)).getText().toString());
        // Once WeChat counts as installed, share opens a new dialog, which is checked against the
        // contact dialog still recorded as the latest.
        LoginActivityTest.installApp("com.tencent.mm");
        Dialog contact = ShadowDialog.getLatestDialog();
        act.findViewById(R.id.share_tv).performClick();
        assertTrue(ShadowDialog.getLatestDialog() != contact && ShadowDialog.getLatestDialog().isShowing());
        act.findViewById(R.id.title_more_iv).performClick();
        ((ViewGroup) ShadowDialog.getLatestDialog().findViewById(R.id.collect_more_ll)).getChildAt(0).performClick();
        TestSupport.idle();
        Intent report = shadowOf(act).getNextStartedActivity();
        assertEquals(UserReportActivity.class.getName(), report.getComponent().getClassName());
        assertEquals(seller.get("userId"), report.getStringExtra("userId"));
        assertEquals("店铺甲", report.getStringExtra("name"));
    }

    @Test
    public void onOppoOneAccountChatsWithTheSeller() {
        TestSupport.loginAs("13800001211");
        // The logged-in user's info is turned into a member with a fixed userId before the page
        // opens.
        AMTApplication.getUserInfo().setIs_member(1);
        AMTApplication.getUserInfo().setUserId("602575");
        // With the channel set to "oppo", contact starts ChatActivity with the seller instead of
        // showing the contact dialog.
        TrendDetailActivityTest.setChannel("oppo");
        open(false);
        act.findViewById(R.id.contact_tv).performClick();
        Intent chat = shadowOf(act).getNextStartedActivity();
        assertEquals(ChatActivity.class.getName(), chat.getComponent().getClassName());
        assertEquals("店铺甲", chat.getStringExtra("name"));
        ChatActivity c = Robolectric.buildActivity(ChatActivity.class, chat).setup().get();
        TestSupport.idle();
        RecyclerView rv = c.findViewById(R.id.chat_rv);
        // The first incoming message lists WeChat, QQ and phone on separate lines.
        assertEquals("微信：" + seller.get("wx") + "\nQQ：" + seller.get("qq") + "\n电话：" + seller.get("tel"),
                ((TextView) rv.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.content_left)).getText().toString());
        // The wait below re-reads this same list object, so new rows only count if the store
        // appends to it.
        List<Map<String, Object>> taken = store.table("contacts");
        int before = taken.size();
        c.findViewById(R.id.phone_tv).performClick();
        MainActivityTest.confirm();
        // The phone tap asks for confirmation, then dials through ACTION_DIAL with a "tel:" URI.
        assertEquals("tel:" + seller.get("tel"), MainActivityTest.started(Intent.ACTION_DIAL).getDataString());
        // Each dial also logs a "contacts" row whose user_id is the seller.
        assertTrue(TestSupport.idleUntil(() -> taken.size() > before && seller.get("userId").equals(taken.get(taken.size() - 1).get("user_id")), 5000));
        shadowOf(c.getMainLooper()).idleFor(Duration.ofSeconds(1)); // taps closer than 500 ms count once
        c.findViewById(R.id.wx_tv).performClick();
        ClipboardManager cm = (ClipboardManager) c.getSystemService(Context.CLIPBOARD_SERVICE);
        // The WeChat tap copies the seller's bare WeChat id.
        assertEquals(seller.get("wx"), cm.getPrimaryClip().getItemAt(0).getText().toString());
    }

    @Test
    public void searchesThisShop() {
        // Another shop's trend also contains "款式1". The count of 4 below proves the search is
        // limited to this seller.
        TrendRoutes.addTrend(store, TrendRoutes.addSeller(store, "别家"), "款式1别家", "http://localhost/u/o.jpg");
        TestSupport.loginAs("13800001212");
        open(false);
        act.findViewById(R.id.search_ll).performClick();
        SearchActivity search = Robolectric.buildActivity(SearchActivity.class, shadowOf(act).getNextStartedActivity()).setup().get();
        EditText edit = search.findViewById(R.id.tv_shop__search);
        edit.setText("款式1");
        edit.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        RecyclerView rv = ((PublicSwipeRecyclerView) search.findViewById(R.id.public_swipe_recyclerview)).getRecyclerView();
        assertTrue(TestSupport.idleUntil(() -> rv.getAdapter().getItemCount() == 4, 5000)); // 款式1, 款式10, 款式11, 款式12
    }

    @Test
    public void searchesThisShopByAPhotoLeavingTheAvatar() throws Exception {
        Map<String, Object> me = TestSupport.loginAs("13800001213");
        // The picture's bytes are read from the project's resource file. The relative path is
        // resolved from the test's working directory.
        byte[] png = Files.readAllBytes(new File("src/main/res/mipmap-xhdpi/no_trend.png").toPath());
        // The store serves the same bytes as the trend's image, so the searched photo and that
        // image match.
        store.files.put("shop-photo.png", png);
        TrendRoutes.addTrend(store, seller, "同款", "http://localhost:1/files/shop-photo.png");
        File picked = File.createTempFile("picked", ".png");
        Files.write(picked.toPath(), png);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions("android.permission.WRITE_EXTERNAL_STORAGE", "android.permission.CAMERA");
        open(false);
        // The photo search first starts PhotoActivity, which is awaited since it may follow a
        // permission check.
        act.findViewById(R.id.search_pic_iv).performClick();
        Intent[] next = new Intent[1];
        assertTrue(TestSupport.idleUntil(() -> (next[0] = shadowOf(act).getNextStartedActivity()) != null, 5000));
        assertEquals(PhotoActivity.class.getName(), next[0].getComponent().getClassName());
        ArrayList<Image> images = new ArrayList<>();
        images.add(new Image(1, "picked", picked.getPath(), true));
        // The picked image list is posted on the bus code that the activity put in the "rxBusCode"
        // extra, as PhotoActivity would answer.
        RxBus.getDefault().post(next[0].getIntExtra("rxBusCode", 0), images);
        // Only the matching "同款" trend remains, in a single row.
        assertTrue(TestSupport.idleUntil(() -> rows() == 1, 5000));
        assertEquals("同款", ((TextView) list().findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.content_tv)).getText().toString());
        // Searching by photo must leave the user's head image on the server unchanged.
        assertEquals(me.get("headImg"), store.findUserBy("userId", me.get("userId")).get("headImg"));
    }

    @Test
    public void opensResharesAndViewsATrend() {
        TestSupport.loginAs("13800001207");
        open(false);
        Intent detail = clickInRow(0, R.id.trend_rl);
        assertEquals(TrendDetailActivity.class.getName(), detail.getComponent().getClassName());
        // Row 0 is the newest trend, 款式12, stored at index 11.
        assertEquals(trends.get(11).get("id"), detail.getStringExtra("trendId"));
        Intent share = clickInRow(0, R.id.trend_share_tv);
        assertEquals(OneKeyShareActivity.class.getName(), share.getComponent().getClassName());
        assertEquals(trends.get(11).get("id"), ((Trend) share.getSerializableExtra("trend")).getId());
        // Row 1 is 款式11, so its image extra is that trend's only URL. It is flagged as a user
        // trend and carries a "user" extra.
        Intent image = clickInRow(1, R.id.trend_iv);
        assertEquals(TouchImageViewActivity.class.getName(), image.getComponent().getClassName());
        assertEquals("http://localhost/u/11.jpg", image.getStringExtra("images"));
        assertTrue(image.getBooleanExtra("isUserTrend", false));
        assertTrue(image.hasExtra("user"));
    }

    @Test
    public void showsNotesAndCopiesOnLongPress() {
        seller.put("guarantee_status", "1");
        SpUtils.put("KEY_DANBAO_CONTENT", "店铺担保说明");
        TestSupport.loginAs("13800001208");
        open(false);
        act.findViewById(R.id.surpport_tv).performClick();
        assertEquals("店铺担保说明", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.dialog_danbao_content)).getText().toString());
        // Long-pressing the ID copies the bare userId without the "ID：" prefix and shows a toast.
        act.findViewById(R.id.id_tv).performLongClick();
        ClipboardManager cm = (ClipboardManager) act.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals(seller.get("userId"), cm.getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals("商家ID复制成功", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void refreshesOnBus30() {
        TestSupport.loginAs("13800001209");
        open(false);
        // The new trend is added after open(), so it only appears through the reload that bus code
        // 30 triggers, and it appears at the top.
        TrendRoutes.addTrend(store, seller, "刚上新", "http://localhost/u/new.jpg");
        RxBus.getDefault().post(30, "");
        assertTrue(TestSupport.idleUntil(() -> list().findViewHolderForAdapterPosition(0) != null
                && "刚上新".equals(((TextView) list().findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.content_tv)).getText().toString()), 5000));
    }

    @Test
    public void backFromASplashLogsInAgainOrAsksToLogIn() {
        Map<String, Object> me = TestSupport.loginAs("13800001210");
        // The user is also saved through UserManager, which the back-from-splash path is expected
        // to use to log in again.
        UserManager.getInstance().save(AMTApplication.getUserInfo());
        open(true);
        // Back on a page opened from a splash screen leads to MainActivity and stores the user's
        // id under KEY_LOGIN_USERID.
        act.onBackPressed();
        Intent[] next = new Intent[1];
        assertTrue(TestSupport.idleUntil(() -> (next[0] = shadowOf(act).getNextStartedActivity()) != null, 5000));
        assertEquals(MainActivity.class.getName(), next[0].getComponent().getClassName());
        assertEquals(me.get("userId"), SpUtils.get("KEY_LOGIN_USERID", ""));

        // With the login flag cleared, the same back press leads to LoginActivity instead.
        SpUtils.put("KEY_IS_LOGIN", false);
        open(true);
        act.onBackPressed();
        assertEquals(LoginActivity.class.getName(), shadowOf(act).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void savesATrendsImagesOnTheStorageGrantWithNoThreadLeftLooping() {
        store.files.put("ud.png", OneKeyShareActivityTest.PNG);
        // The URL uses the server's real port, so the image download reaches the store's file.
        String img = "http://localhost:" + TestSupport.server().getPort() + "/files/ud.png";
        TrendRoutes.addTrend(store, seller, "带图款", img + "|" + img);
        TestSupport.loginAs("13800001214");
        // The number of looping threads is taken before opening and compared after the save.
        long looping = OneKeyShareActivityTest.loopingThreads();
        open(false);
        clickInRow(0, R.id.trend_share_tv); // the trend that a save is for
        // Code 43 with "1" is posted as the storage grant that starts the save of the chosen
        // trend's images.
        RxBus.getDefault().post(43, "1");
        ClipboardManager cm = (ClipboardManager) act.getSystemService(Context.CLIPBOARD_SERVICE);
        // The trend's text reaching the clipboard marks the end of the save, which can take up to
        // 10000 ms.
        assertTrue(TestSupport.idleUntil(() -> cm.hasPrimaryClip() && "带图款".equals(cm.getPrimaryClip().getItemAt(0).getText().toString()), 10000));
        // The condition is never true, so this call just idles for 300 ms, giving the save's
        // threads time to end. Its result is ignored.
        TestSupport.idleUntil(() -> false, 300);
        assertEquals(looping, OneKeyShareActivityTest.loopingThreads());
    }

    @Test
    public void countsWholeMonthsSinceJoining() {
        LocalDate start = LocalDate.now().minusMonths(14);
        // 14 months plus one day ago counts as 14 whole months. Starting one day later, the 14th
        // month is not complete yet, so the count is 13. monthsSince is called on a bare instance
        // with no lifecycle.
        assertEquals(14, new UserDetailActivity().monthsSince(start.minusDays(1).toString()));
        assertEquals(13, new UserDetailActivity().monthsSince(start.plusDays(1).toString()));
    }
}
