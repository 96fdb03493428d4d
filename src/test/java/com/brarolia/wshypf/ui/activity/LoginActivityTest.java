/*
 * Checks the login screen: WeChat sign-in through ShareSDK's platform store, the checks that come
 * before it, password login and the agreement links. A WeChat sign-in installs the WeChat package,
 * puts a profile in the platform store, accepts the agreement and taps the WeChat button; the test
 * then waits for the next screen and compares the stub server's user row with the saved session.
 * The started intent is polled through a one-element array, because a lambda cannot assign to a
 * local variable.
 */
package com.brarolia.wshypf.ui.activity;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.widget.TextView;

import com.brarolia.wshypf.R;
import com.brarolia.wshypf.TestSupport;
import com.brarolia.wshypf.app.AMTApplication;
import com.brarolia.wshypf.data.user.UserManager;
import com.brarolia.wshypf.utils.SpUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.Map;

import cn.sharesdk.framework.PlatformDb;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.wechat.friends.Wechat;
import stubserver.Store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The login choice: WeChat, password login, the agreement. */
@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {
    /**
     * The WeChat platform store is shared across tests; tearDown clears unionid so one test's
     * sign-in does not carry into the next.
     */
    private final PlatformDb wx = ShareSDK.getPlatform(Wechat.NAME).getDb();

    @Before
    public void setUp() {
        TestSupport.server();
    }

    @After
    public void tearDown() {
        wx.put("unionid", null);
    }

    static void installApp(String pkg) {
        // Registers a package by name with the shadow package manager, so the app sees it as
        // installed.
        PackageInfo info = new PackageInfo();
        info.packageName = pkg;
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
    }

    private LoginActivity signInWithWechat(Intent intent) {
        installApp("com.tencent.mm");
        wx.put("unionid", "wx-union-1");
        wx.put("nickname", "小王");
        wx.put("icon", "http://localhost/files/h.jpg");
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, intent).setup().get();
        // The agreement must be accepted before the WeChat button;
        // wechatNeedsTheAgreementAndWechat shows the toast when it is not.
        login.findViewById(R.id.check_iv).performClick();
        login.findViewById(R.id.wx_login).performClick();
        return login;
    }

    @Test
    public void wechatSignInLogsInOnTheServerSavesTheSessionAndBindsPush() {
        signInWithWechat(new Intent());
        Intent[] main = new Intent[1];
        // Polls for up to 10 s until the main activity has been started.
        assertTrue(TestSupport.idleUntil(() -> (main[0] = MainActivityTest.started(MainActivity.class.getName())) != null, 10000));
        Store store = TestSupport.server().store();
        // The server created the user from the WeChat profile, found by its unionid.
        Map<String, Object> user = store.findUserBy("unionid", "wx-union-1");
        assertEquals("小王", user.get("nickName"));
        assertEquals(user.get("token"), SpUtils.get("KEY_TOKEN", ""));
        assertEquals(user.get("userId"), AMTApplication.getUserInfo().getUserId());
        assertEquals(user.get("userId"), SpUtils.get("KEY_LOGIN_USERID", ""));
        assertTrue(SpUtils.get("KEY_IS_LOGIN", false));
        // The local user database holds exactly one record for this user id.
        assertEquals(1, UserManager.getInstance().queryByUserId((String) user.get("userId")).size());
        // The row is the store's live map, so polling it sees the push id once the app has sent
        // it.
        assertTrue(TestSupport.idleUntil(() -> user.get("jpush_id") != null, 10000));
    }

    @Test
    public void fromASplashTheSellersPageOpensInstead() {
        // With isSplash set, the seller's page opens in place of the main screen and gets the same
        // userId and isSplash extras.
        signInWithWechat(new Intent().putExtra("userId", "777").putExtra("isSplash", true));
        Intent[] page = new Intent[1];
        assertTrue(TestSupport.idleUntil(() -> (page[0] = MainActivityTest.started(UserDetailActivity.class.getName())) != null, 10000));
        assertEquals("777", page[0].getStringExtra("userId"));
        assertTrue(page[0].getBooleanExtra("isSplash", false));
    }

    @Test
    public void wechatNeedsTheAgreementAndWechat() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.findViewById(R.id.wx_login).performClick();
        // The WeChat button does nothing but toast until the agreement is accepted.
        assertEquals("请勾选同意《用户协议》和《隐私政策》", ShadowToast.getTextOfLatestToast());
        login.findViewById(R.id.hint_ll).performClick();
        login.findViewById(R.id.wx_login).performClick();
        // Tapping hint_ll also accepts the agreement; WeChat is not installed in this test, so the
        // install hint is shown.
        assertEquals(login.getString(R.string.install_wx_hint), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void accountLoginOpensPasswordLogin() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.findViewById(R.id.account_login).performClick();
        assertNotNull(MainActivityTest.started(AccountActivity.class.getName()));
        // Password login opens on top of this screen, which stays open.
        assertFalse(login.isFinishing());
    }

    @Test
    public void agreementLinksOpenTheUserAgreementAndPrivacy() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        TextView hint = login.findViewById(R.id.hint);
        // The spans in text order: the first opens type 1, the user agreement, and the second type
        // 2, privacy.
        ClickableSpan[] links = ((Spanned) hint.getText()).getSpans(0, hint.length(), ClickableSpan.class);
        links[0].onClick(hint);
        assertEquals(1, MainActivityTest.started(WebViewActivity2.class.getName()).getIntExtra("type", 0));
        links[1].onClick(hint);
        assertEquals(2, MainActivityTest.started(WebViewActivity2.class.getName()).getIntExtra("type", 0));
    }

    @Test
    public void backClosesTheApp() {
        AboutActivity other = Robolectric.buildActivity(AboutActivity.class).setup().get();
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.onBackPressed();
        assertTrue(login.isFinishing());
        // Back on login finishes the activity that was opened earlier too, not only the login
        // screen.
        assertTrue(other.isFinishing());
    }
}
