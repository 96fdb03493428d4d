/*
 * Exercises the album web activity, which loads a shop URL into a WebView and talks with the page
 * in both directions. Calls from native code to the page are checked as javascript: URLs recorded
 * by ShadowWebView. Calls from the page go through the JavaScript interface objects, which the js
 * helper invokes by reflection. setUp stores a history row for SHOP before building the activity,
 * so the naming test has a row to change. The move test continues into WsGoodSettingActivity and
 * reads the trend table that the move writes.
 */
package com.brarolia.wshypf.ui.activity;

import android.content.Intent;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.TextView;

import com.brarolia.wshypf.R;
import com.brarolia.wshypf.TestSupport;
import com.brarolia.wshypf.app.AMTApplication;
import com.brarolia.wshypf.bean.WsUrlSearchBean;
import com.brarolia.wshypf.data.db.WsUrlSearchDao;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import java.io.File;
import java.lang.reflect.Method;
import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The album page: boxes injected, selection, page bridges, moving to WsGoodSettingActivity, exit. */
@RunWith(RobolectricTestRunner.class)
public class WSXCCopyWebActivityTest {
    private static final String SHOP = "https://a1.szwego.com/static/index.html#/shop_detail/A1";
    /**
     * Built fresh in setUp for each test; web is the shadow of the page's WebView and is used to
     * read recorded loads, reloads and back calls.
     */
    private WSXCCopyWebActivity activity;
    private ShadowWebView web;

    @Before
    public void setUp() {
        TestSupport.server();
        WsUrlSearchBean bean = new WsUrlSearchBean();
        bean.setUrl(SHOP);
        // The row for SHOP is stored before the activity starts, so the name that the page reports
        // has an entry to update.
        WsUrlSearchDao.getInstance().insert(bean);
        Intent intent = new Intent().putExtra("url", SHOP).putExtra("name", "");
        activity = Robolectric.buildActivity(WSXCCopyWebActivity.class, intent).setup().get();
        web = shadowOf((WebView) activity.findViewById(R.id.pw));
    }

    /** Calls a bridge method the way the page's JavaScript does. */
    private void js(String name, String method, Object... args) throws Exception {
        // The bridge is looked up by the name it was registered under, which can differ from the
        // method name.
        Object bridge = web.getJavascriptInterface(name);
        // Methods are matched by name alone, so the arguments passed must fit that method's
        // parameter types exactly.
        for (Method m : bridge.getClass().getDeclaredMethods()) {
            if (m.getName().equals(method)) {
                // setAccessible lets the call reach methods of a bridge class that is not public.
                m.setAccessible(true);
                m.invoke(bridge, args);
            }
        }
        // Idling runs the work that the bridge posted to the main looper, so callers can assert
        // right after js returns.
        TestSupport.idle();
    }

    private String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void loadsTheAlbumAndInjectsTheBoxes() {
        // The album page is loaded with a no-cache header.
        assertEquals(SHOP, web.getLastLoadedUrl());
        assertEquals("no-cache", web.getLastAdditionalHttpHeaders().get("Cache-control"));
        assertEquals("恢复", text(R.id.public_title_right_tv));
        // Intercepting a request to the album's new-items path triggers the checkbox injection;
        // the script is loaded later, hence the wait.
        web.getWebViewClient().shouldInterceptRequest((WebView) activity.findViewById(R.id.pw), "https://x.szwego.com/album/personal/new?a=1");
        assertTrue(TestSupport.idleUntil(() -> "javascript:initCheckbox();".equals(web.getLastLoadedUrl()), 5000));
    }

    @Test
    public void selectsAllOrNoneAndCountsTheSelection() throws Exception {
        // Select all toggles: the first click sends 1 to the page and the second sends 0.
        activity.findViewById(R.id.select_all_tv).performClick();
        assertEquals("javascript:handleCheckEvent(1);", web.getLastLoadedUrl());
        activity.findViewById(R.id.select_all_tv).performClick();
        assertEquals("javascript:handleCheckEvent(0);", web.getLastLoadedUrl());

        // The move button stays disabled until the page reports a count above zero, and its label
        // shows the count, including 0.
        assertFalse(activity.findViewById(R.id.move_tv).isEnabled());
        js("checkCount", "updateCheckedCount", "3");
        assertEquals("开始搬家(3)", text(R.id.move_tv));
        assertTrue(activity.findViewById(R.id.move_tv).isEnabled());
        js("checkCount", "updateCheckedCount", "0");
        assertEquals("开始搬家(0)", text(R.id.move_tv));
        assertFalse(activity.findViewById(R.id.move_tv).isEnabled());
        // The page reports reaching its limit through a separate bridge that takes no arguments,
        // and the native side answers with a toast.
        js("maxValue", "hasMax");
        assertEquals("一次最多搬100条记录", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void namesTheHistoryEntryFromThePage() throws Exception {
        // The name the page reports becomes both the title and the name of the history row for
        // SHOP.
        js("shopName", "getName", "小王的店");
        assertEquals("小王的店", text(R.id.public_title_tv));
        assertEquals("小王的店", WsUrlSearchDao.getInstance().queryByUrl(SHOP).get(0).getName());
    }

    @Test
    public void movesTheSelectionAndMarksItMoved() throws Exception {
        // A count of 2 enables the move button, and its click asks the page to submit the checked
        // items.
        js("checkCount", "updateCheckedCount", "2");
        activity.findViewById(R.id.move_tv).performClick();
        assertTrue(web.getLastLoadedUrl().startsWith("javascript:listenNativeSubmit()"));
        // The page answers through a second bridge with the chosen items as JSON, each with a
        // title and a list of images. The two items land in AMTApplication's shared list, and the
        // settings activity is started.
        js("checkData", "listenNativeSubmit2", "[{\"title\":\"新款T恤\",\"imgs\":[\"https://img/1.jpg\",\"https://img/2.jpg\"]},"
                + "{\"title\":\"短裤\",\"imgs\":[\"https://img/3.jpg\"]}]");
        assertEquals(2, AMTApplication.getWsxcBeans().size());
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(WsGoodSettingActivity.class.getName(), next.getComponent().getClassName());

        // Login happens only here, before the settings activity is built, and the returned map
        // supplies the user id expected in the trend rows.
        Map<String, Object> user = TestSupport.loginAs("13800000301");
        WsGoodSettingActivity setting = Robolectric.buildActivity(WsGoodSettingActivity.class, next).setup().get();
        assertEquals("搬家(2)", ((TextView) setting.findViewById(R.id.public_title_tv)).getText().toString());
        // The reload count is read before the submit, so the wait detects the reload that follows
        // the move.
        int reloads = web.getReloadInvocations();
        setting.findViewById(R.id.sub_tv).performClick();
        assertTrue(TestSupport.idleUntil(() -> web.getReloadInvocations() > reloads, 5000));
        // After the move the page's move handler is called, and the settings screen closes.
        assertEquals("javascript:moveBtnClick();", web.getLastLoadedUrl());
        assertTrue(setting.isFinishing());
        List<Map<String, Object>> trends = TestSupport.server().store().table("trend");
        // The item sent last is at index 0 and the first at index 1, whose two image URLs are
        // joined with a vertical bar.
        assertEquals("短裤", trends.get(0).get("dynamic_title"));
        assertEquals(user.get("userId"), trends.get(1).get("user_id"));
        assertEquals("https://img/1.jpg|https://img/2.jpg", trends.get(1).get("dynamic_img"));
    }

    @Test
    public void reloadsWhenTheMoveIsLeftAndForgetsMovedItems() {
        // The settings screen is built without an intent, and the reload count is read after the
        // back click but before destroy, so the single expected reload is tied to the destruction.
        ActivityController<WsGoodSettingActivity> setting = Robolectric.buildActivity(WsGoodSettingActivity.class).setup();
        setting.get().findViewById(R.id.public_title_left).performClick();
        int reloads = web.getReloadInvocations();
        setting.destroy();
        assertTrue(TestSupport.idleUntil(() -> web.getReloadInvocations() == reloads + 1, 5000));

        // The right title action opens a confirm dialog; confirming reloads the page a second time
        // and calls its delCheckedHistory.
        activity.findViewById(R.id.public_title_right_tv).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_confirm_right).performClick();
        assertTrue(TestSupport.idleUntil(() -> web.getReloadInvocations() == reloads + 2, 5000));
        assertEquals("javascript:delCheckedHistory();", web.getLastLoadedUrl());
    }

    @Test
    public void exitWipesTheCachesAndClosesTheFlow() throws Exception {
        // The URL page is built first so that the test can check that leaving the album page
        // finishes it too.
        WSXCCopyActivity urlPage = Robolectric.buildActivity(WSXCCopyActivity.class).setup().get();
        // A file placed under webviewCache in the cache directory must be gone after the exit.
        File cached = new File(activity.getCacheDir(), "webviewCache/page.html");
        cached.getParentFile().mkdirs();
        assertTrue(cached.createNewFile());
        // While the WebView can go back, the back control goes back within the page instead of
        // leaving.
        web.setCanGoBack(true);
        activity.findViewById(R.id.public_title_left).performClick();
        assertEquals(1, web.getGoBackInvocations());
        assertFalse(activity.isFinishing());

        // With no page history left, the same control finishes both activities, deletes the cache
        // file, clears the WebView cache and loads a blank page.
        web.setCanGoBack(false);
        activity.findViewById(R.id.public_title_left).performClick();
        assertTrue(activity.isFinishing());
        assertTrue(urlPage.isFinishing());
        assertFalse(cached.exists());
        assertTrue(web.wasClearCacheCalled());
        assertEquals("about:blank", web.getLastLoadedUrl());
    }

    @Test
    @Config(shadows = WebViewActivityTest.DebugShadow.class)
    public void bridgesStayWithTheAlbumsSecurePages() {
        // DebugShadow from WebViewActivityTest records the debugging flag that the activity sets
        // while it is built in setUp.
        WebView view = activity.findViewById(R.id.pw);
        assertEquals(WebSettings.MIXED_CONTENT_NEVER_ALLOW, view.getSettings().getMixedContentMode());
        assertEquals(Boolean.FALSE, WebViewActivityTest.DebugShadow.debugging);
        // Album URLs stay in the WebView, so the override returns false; any other host starts an
        // activity whose data is that URL.
        assertFalse(web.getWebViewClient().shouldOverrideUrlLoading(view, "https://a1.szwego.com/album/personal/all"));
        assertTrue(web.getWebViewClient().shouldOverrideUrlLoading(view, "https://other.example/a"));
        assertEquals("https://other.example/a", shadowOf(activity).getNextStartedActivity().getDataString());
    }
}
