/*
 * Covers account cancellation: the entry on the security screen, the 30-second countdown on the
 * cancellation screen, the server-side deletion with local logout, and the done page. setUp swaps
 * RxJava's computation scheduler for a TestScheduler, so the countdown only moves when the test
 * advances that virtual clock. tearDown resets the plugins so later tests get real schedulers
 * again. A Receiver registered on RxBus records which event codes are posted once the account is
 * gone, and in what order.
 */
package com.brarolia.wshypf.ui.activity;

import android.widget.TextView;

import com.brarolia.wshypf.R;
import com.brarolia.wshypf.TestSupport;
import com.brarolia.wshypf.app.AMTApplication;
import com.brarolia.wshypf.rxbus.EventThread;
import com.brarolia.wshypf.rxbus.RxBus;
import com.brarolia.wshypf.rxbus.RxSubscribe;
import com.brarolia.wshypf.utils.SpUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.schedulers.TestScheduler;
import stubserver.Store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Account security → cancellation → done page. */
@RunWith(RobolectricTestRunner.class)
public class AccountCancelTest {
    /**
     * Virtual clock; timers on the computation scheduler fire only when triggerActions or
     * advanceTimeBy is called on it.
     */
    private final TestScheduler clock = new TestScheduler();

    static class Receiver {
        final List<Integer> got = new ArrayList<>();

        @RxSubscribe(code = 23, observeOnThread = EventThread.MAIN)
        public void exitLogin(String s) {
            got.add(23);
        }

        @RxSubscribe(code = 30, observeOnThread = EventThread.MAIN)
        public void refresh(String s) {
            got.add(30);
        }
    }

    @Before
    public void setUp() {
        TestSupport.server();
        // Installed before any activity is built, so timers the screens create afterwards run on
        // clock instead of real time.
        RxJavaPlugins.setComputationSchedulerHandler(s -> clock);
    }

    @After
    public void tearDown() {
        // Without this reset the clock handler would stay in place for every later test in the
        // same JVM.
        RxJavaPlugins.reset();
    }

    @Test
    public void securityOpensCancellation() {
        AccountSecureActivity activity = Robolectric.buildActivity(AccountSecureActivity.class).setup().get();
        assertEquals("账号注销", ((TextView) activity.findViewById(R.id.item_activity_setting_left)).getText().toString());
        activity.findViewById(R.id.activity_setting_tv).performClick();
        assertEquals(ZhuXiaoActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        activity.findViewById(R.id.public_title_left).performClick();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void cancellationWaitsThirtySecondsThenDeletesTheAccountAndClearsTheLogin() {
        Map<String, Object> user = TestSupport.loginAs("13700000001");
        Receiver receiver = new Receiver();
        RxBus.getDefault().register(receiver);
        ZhuXiaoActivity activity = Robolectric.buildActivity(ZhuXiaoActivity.class).setup().get();
        TextView apply = activity.findViewById(R.id.zhuxiao_tv);
        // Each poll triggers the actions that are already due on the virtual clock, so the first
        // countdown tick can run and show 30S before any time is advanced.
        assertTrue(TestSupport.idleUntil(() -> {
            clock.triggerActions();
            return apply.getText().toString().equals("申请注销(30S)");
        }, 5000));
        assertFalse(apply.isEnabled());
        // Countdown trace: 30S at the start, 30 − 29 = 1 gives 1S, and the final second re-enables
        // the button with the plain label.
        clock.advanceTimeBy(29, TimeUnit.SECONDS);
        TestSupport.idle();
        assertEquals("申请注销(1S)", apply.getText().toString());
        clock.advanceTimeBy(1, TimeUnit.SECONDS);
        TestSupport.idle();
        assertTrue(apply.isEnabled());
        assertEquals("申请注销", apply.getText().toString());

        // The now-enabled button sends the cancellation; the test waits for the screen to finish
        // before checking its effects.
        apply.performClick();
        assertTrue(TestSupport.idleUntil(activity::isFinishing, 5000));
        assertEquals(ZhuXiaoSucActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        Store store = TestSupport.server().store();
        // Both the user row and its token lookup must be gone on the server.
        assertNull(store.findUserBy("userId", user.get("userId")));
        assertNull(store.userForToken((String) user.get("token")));
        // Each default is the opposite of the expected value (true, "x"), so these only pass if
        // the logout actually wrote the cleared values.
        assertFalse(SpUtils.get("KEY_IS_LOGIN", true));
        assertEquals("", SpUtils.get("KEY_TOKEN", "x"));
        assertEquals("0", SpUtils.get("KEY_LOGIN_USERID", ""));
        assertEquals("", SpUtils.get("KEY_USER_INFO", "x"));
        assertNull(AMTApplication.getUserInfo());
        assertFalse(AMTApplication.isLogin());
        // The bus delivers on the main thread, so idling first lets both events arrive; code 23
        // must come before 30.
        TestSupport.idle();
        assertEquals(List.of(23, 30), receiver.got);
        RxBus.getDefault().unregister(receiver);
    }

    @Test
    public void donePageClosesEveryScreen() {
        AccountSecureActivity secure = Robolectric.buildActivity(AccountSecureActivity.class).setup().get();
        // Tapping know_tv on the done page must finish every open screen, including the security
        // screen built before it.
        ZhuXiaoSucActivity done = Robolectric.buildActivity(ZhuXiaoSucActivity.class).setup().get();
        done.findViewById(R.id.know_tv).performClick();
        assertTrue(secure.isFinishing());
        assertTrue(done.isFinishing());
    }
}
