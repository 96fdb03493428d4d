/*
 * Tests the screen that lists the accounts saved on the device, with two server users logged in
 * and saved locally in setUp, the second being current. tapRow builds the screen, finds a user's
 * row by its position in UserManager.getAll(), checks the current-account marker and taps a view
 * inside that row. Switching, a failed switch, deleting another or the current account, cancelling
 * a delete and adding an account are each followed into preferences, the local list and the
 * activity started. tearDown destroys the controller that start() keeps.
 */
package com.brarolia.wshypf.ui.activity;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.brarolia.wshypf.R;
import com.brarolia.wshypf.TestSupport;
import com.brarolia.wshypf.bean.UserInfo;
import com.brarolia.wshypf.data.user.UserManager;
import com.brarolia.wshypf.http.HttpHelper;
import com.brarolia.wshypf.utils.SpUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/** The accounts saved on the device. */
@RunWith(RobolectricTestRunner.class)
public class ChangeAccountActivityTest {
    private UserInfo other;
    /**
     * Logged in and saved after other, so this is the active account.
     */
    private UserInfo current;
    /**
     * Every test here starts the screen through start() or tapRow(), so tearDown can always
     * destroy it.
     */
    private ActivityController<ChangeAccountActivity> controller;

    @Before
    public void setUp() {
        TestSupport.server();
        other = save(TestSupport.loginAs("13900000051"));
        current = save(TestSupport.loginAs("13900000050"));
    }

    @After
    public void tearDown() {
        controller.destroy();
    }

    private ChangeAccountActivity start() {
        controller = Robolectric.buildActivity(ChangeAccountActivity.class).setup();
        return controller.get();
    }

    private static UserInfo save(Map<String, Object> user) {
        // Converts the server's user map into a UserInfo with the app's HTTP mapper and stores it
        // in the local account list.
        UserInfo info = HttpHelper.mapper().convertValue(user, UserInfo.class);
        UserManager.getInstance().save(info);
        return info;
    }

    /** Starts the screen and taps {@code id} in the row of {@code user}. */
    private ChangeAccountActivity tapRow(UserInfo user, int id) {
        ChangeAccountActivity screen = start();
        RecyclerView rv = screen.findViewById(R.id.account_rv);
        assertEquals(2, rv.getAdapter().getItemCount());
        // The row is taken from UserManager's order, so the adapter is expected to list accounts
        // in that order: if getAll()[0] is the user, row 0, otherwise row 1.
        int row = UserManager.getInstance().getAll().get(0).getUserId().equals(user.getUserId()) ? 0 : 1;
        View item = rv.findViewHolderForAdapterPosition(row).itemView;
        // Only the current account's row shows the marker.
        assertEquals(user == current ? View.VISIBLE : View.GONE, item.findViewById(R.id.account_current_tv).getVisibility());
        item.findViewById(id).performClick();
        TestSupport.idle();
        return screen;
    }

    @Test
    public void switchingLogsInWithTheSavedSession() {
        ChangeAccountActivity screen = tapRow(other, R.id.account_rl);
        // The title's right button confirms the switch to the selected account.
        screen.findViewById(R.id.public_title_right_tv).performClick();
        assertTrue(TestSupport.idleUntil(() -> MainActivityTest.started(MainActivity.class.getName()) != null, 10000));
        assertEquals(other.getUserId(), SpUtils.get("KEY_LOGIN_USERID", ""));
        assertTrue(SpUtils.get("KEY_IS_LOGIN", false));
    }

    @Test
    public void aFailedSwitchGoesToLogin() {
        // A token the server won't accept makes the switch fail, which must send the user to
        // LoginActivity and clear the login flag.
        other.setToken("stale");
        UserManager.getInstance().save(other);
        ChangeAccountActivity screen = tapRow(other, R.id.account_rl);
        screen.findViewById(R.id.public_title_right_tv).performClick();
        assertTrue(TestSupport.idleUntil(() -> MainActivityTest.started(LoginActivity.class.getName()) != null, 10000));
        assertFalse(SpUtils.get("KEY_IS_LOGIN", true));
    }

    @Test
    public void deletingAnotherAccountKeepsTheLogin() {
        ChangeAccountActivity screen = tapRow(other, R.id.clear_account_tv);
        MainActivityTest.confirm();
        assertEquals(0, UserManager.getInstance().queryByUserId(other.getUserId()).size());
        assertEquals(1, ((RecyclerView) screen.findViewById(R.id.account_rv)).getAdapter().getItemCount());
        assertTrue(SpUtils.get("KEY_IS_LOGIN", false));
    }

    @Test
    public void aCancelledDeleteKeepsTheSelectedAccount() {
        ChangeAccountActivity screen = tapRow(other, R.id.account_rl);
        RecyclerView rv = screen.findViewById(R.id.account_rv);
        // After other has been selected, the delete on current's row is cancelled; confirming
        // afterwards must still switch to other.
        int row = UserManager.getInstance().getAll().get(0).getUserId().equals(current.getUserId()) ? 0 : 1;
        rv.findViewHolderForAdapterPosition(row).itemView.findViewById(R.id.clear_account_tv).performClick();
        TestSupport.idle();
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_confirm_left).performClick();
        screen.findViewById(R.id.public_title_right_tv).performClick();
        assertTrue(TestSupport.idleUntil(() -> MainActivityTest.started(MainActivity.class.getName()) != null, 10000));
        assertEquals(other.getUserId(), SpUtils.get("KEY_LOGIN_USERID", ""));
    }

    @Test
    public void deletingTheCurrentAccountLogsOut() {
        tapRow(current, R.id.clear_account_tv);
        MainActivityTest.confirm();
        assertNotNull(MainActivityTest.started(LoginActivity.class.getName()));
        // Deleting the current account clears the token and the login flag.
        assertEquals("", SpUtils.get("KEY_TOKEN", "x"));
        assertFalse(SpUtils.get("KEY_IS_LOGIN", true));
    }

    @Test
    public void addOpensPasswordLogin() {
        ChangeAccountActivity screen = start();
        screen.findViewById(R.id.add_account_rl).performClick();
        assertNotNull(MainActivityTest.started(AccountActivity.class.getName()));
    }
}
