/*
 * Checks the first-run guide: its images come from one pipe-separated intent extra, and each image
 * becomes one page and one indicator dot. The next button appears only on the last page, and
 * tapping it opens the main screen in a logged-out state, even though setUp logged in. Back does
 * not close the guide.
 */
package com.brarolia.wshypf.ui.activity;

import android.content.Intent;
import android.view.View;
import android.widget.LinearLayout;

import androidx.viewpager.widget.ViewPager;

import com.brarolia.wshypf.R;
import com.brarolia.wshypf.TestSupport;
import com.brarolia.wshypf.app.AMTApplication;
import com.brarolia.wshypf.utils.SpUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** The first-run guide. */
@RunWith(RobolectricTestRunner.class)
public class GuideActivityTest {
    /**
     * Built fresh in setUp for each test.
     */
    private GuideActivity guide;

    @Before
    public void setUp() {
        TestSupport.server();
        TestSupport.loginAs("13900000020");
        // Three pipe-separated URLs, which should give three pages and three dots.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), GuideActivity.class)
                .putExtra("indexImgs", "http://localhost/files/g1.jpg|http://localhost/files/g2.jpg|http://localhost/files/g3.jpg");
        guide = Robolectric.buildActivity(GuideActivity.class, intent).setup().get();
    }

    @Test
    public void pagesTheImagesWithOneDotEachAndNextOnTheLastPageEntersLoggedOut() {
        ViewPager pager = guide.findViewById(R.id.activity_guide_viewpager);
        assertEquals(3, pager.getAdapter().getCount());
        assertEquals(3, ((LinearLayout) guide.findViewById(R.id.in_ll)).getChildCount());
        View next = guide.findViewById(R.id.bt_next);
        // Hidden on the first page; it appears only at index 2, the last of the three pages.
        assertEquals(View.GONE, next.getVisibility());
        pager.setCurrentItem(2);
        assertEquals(View.VISIBLE, next.getVisibility());
        next.performClick();
        assertNotNull(MainActivityTest.started(MainActivity.class.getName()));
        // Entering from the guide clears the login made in setUp: the login flag is false, the
        // stored user id is "0" and the user info is null.
        assertFalse(SpUtils.get("KEY_IS_LOGIN", true));
        assertEquals("0", SpUtils.get("KEY_LOGIN_USERID", ""));
        assertNull(AMTApplication.getUserInfo());
        assertTrue(guide.isFinishing());
    }

    @Test
    public void backIsBlocked() {
        // onBackPressed is called directly, and the activity must not be finishing afterwards.
        guide.onBackPressed();
        assertFalse(guide.isFinishing());
    }
}
