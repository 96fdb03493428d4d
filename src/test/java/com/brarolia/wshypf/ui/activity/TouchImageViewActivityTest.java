/*
 * A single test opens TouchImageViewActivity with three '|'-joined image URLs at position 1. It
 * checks that the pager and the "n/total" label follow page changes. It also checks that back
 * finishes with RESULT_OK and returns the zero-based page in view as the "index" extra.
 */
package com.brarolia.wshypf.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.brarolia.wshypf.R;
import com.brarolia.wshypf.TestSupport;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The full-screen image pager the trend screens open. */
@RunWith(RobolectricTestRunner.class)
public class TouchImageViewActivityTest {

    @Before
    public void setUp() {
        TestSupport.server();
    }

    @Test
    public void opensAtThePositionAndReturnsTheIndexShown() {
        // Position is zero-based, so position 1 of the three URLs shows the label "2/3".
        Intent intent = new Intent().putExtra("images", "http://localhost/a.png|http://localhost/b.png|http://localhost/c.png")
                .putExtra("position", 1).putExtra("isUserTrend", false);
        TouchImageViewActivity a = Robolectric.buildActivity(TouchImageViewActivity.class, intent).setup().get();
        ViewPager pager = a.findViewById(R.id.touch_image_vp);
        assertEquals(1, pager.getCurrentItem());
        assertEquals("2/3", ((TextView) a.findViewById(R.id.touch_image_index_tv)).getText().toString());
        // Moving the pager directly must update the label, so the label follows page changes and
        // not just the starting position.
        pager.setCurrentItem(2);
        assertEquals("3/3", ((TextView) a.findViewById(R.id.touch_image_index_tv)).getText().toString());
        a.onBackPressed();
        assertTrue(a.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
        // The returned index is zero-based (2), not the label's 3. The default -1 makes a missing
        // extra fail.
        assertEquals(2, shadowOf(a).getResultIntent().getIntExtra("index", -1));
    }
}
