/*
 * Tests the URL entry screen for album copying and the device history kept by WsUrlSearchDao. The
 * screen tests build the activities and check which activity each click starts, with which extras.
 * The history tests write rows through the DAO singleton and read them back with queryAll and
 * queryByUrl, which the asserts expect newest first. Each test seeds exactly the rows that it
 * asserts on.
 */
package com.brarolia.wshypf.ui.activity;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import com.brarolia.wshypf.R;
import com.brarolia.wshypf.TestSupport;
import com.brarolia.wshypf.bean.WsUrlSearchBean;
import com.brarolia.wshypf.data.db.WsUrlSearchDao;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Album copy entry → url page (typed url, device history) and the history's rules. */
@RunWith(RobolectricTestRunner.class)
public class WSXCCopyActivityTest {
    /**
     * A shop detail URL with a fragment part; it must come through trimming, the intent and
     * storage unchanged.
     */
    private static final String SHOP = "https://a1.szwego.com/static/index.html#/shop_detail/A1";

    @Before
    public void setUp() {
        TestSupport.server();
    }

    /**
     * Builds a history row with only the URL and time set; a row built this way and never named
     * reads back from the DAO with an empty name.
     */
    private static WsUrlSearchBean bean(String url, long time) {
        WsUrlSearchBean b = new WsUrlSearchBean();
        b.setUrl(url);
        b.setTime(time);
        return b;
    }

    @Test
    public void entryOpensTheAlbumCopy() {
        WSCopyActivity entry = Robolectric.buildActivity(WSCopyActivity.class).setup().get();
        // The entry screen's album row opens the URL screen, and its back icon only finishes the
        // entry screen.
        entry.findViewById(R.id.wsxc_rl).performClick();
        assertEquals(WSXCCopyActivity.class.getName(), shadowOf(entry).getNextStartedActivity().getComponent().getClassName());
        entry.findViewById(R.id.back_iv).performClick();
        assertTrue(entry.isFinishing());
    }

    @Test
    public void typedUrlIsKeptAndOpened() {
        WSXCCopyActivity activity = Robolectric.buildActivity(WSXCCopyActivity.class).setup().get();
        // With no stored history the history block is hidden.
        assertEquals(View.GONE, activity.findViewById(R.id.history_rl).getVisibility());
        View next = activity.findViewById(R.id.next_tv);
        // The next button stays disabled while the URL field is empty.
        assertFalse(next.isEnabled());
        ((EditText) activity.findViewById(R.id.url_et)).setText("  " + SHOP + " ");
        // The spaces typed around SHOP are deliberate: the button enables, and both the extra and
        // the stored URL must equal SHOP with those spaces trimmed.
        assertTrue(next.isEnabled());
        next.performClick();
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(WSXCCopyWebActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(SHOP, intent.getStringExtra("url"));
        // A typed URL has no known shop name yet, so the name extra is present but empty.
        assertEquals("", intent.getStringExtra("name"));
        // Opening a typed URL also records it as the first history row.
        assertEquals(SHOP, WsUrlSearchDao.getInstance().queryAll().get(0).getUrl());
    }

    @Test
    public void historyReopensAnEntryAndClears() {
        // The named row is inserted first with the older time and then renamed through update, so
        // the list places it at position 1, behind the newer row.
        WsUrlSearchBean named = bean(SHOP, 1000);
        WsUrlSearchDao.getInstance().insert(named);
        named.setName("小王的店");
        WsUrlSearchDao.getInstance().update(named);
        WsUrlSearchDao.getInstance().insert(bean("https://b.szwego.com/x", 2000));

        WSXCCopyActivity activity = Robolectric.buildActivity(WSXCCopyActivity.class).setup().get();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.history_rl).getVisibility());
        RecyclerView rv = activity.findViewById(R.id.history_rv);
        // The list is laid out so that view holders exist for both rows.
        rv.measure(0, 0);
        rv.layout(0, 0, 1000, 1000);
        assertEquals(2, rv.getAdapter().getItemCount());
        // Clicking the older, named row passes both its URL and the stored name on.
        rv.findViewHolderForAdapterPosition(1).itemView.performClick();
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(SHOP, intent.getStringExtra("url"));
        assertEquals("小王的店", intent.getStringExtra("name"));

        // Clearing empties the DAO and hides the block again.
        activity.findViewById(R.id.clear_history_tv).performClick();
        assertEquals(View.GONE, activity.findViewById(R.id.history_rl).getVisibility());
        assertTrue(WsUrlSearchDao.getInstance().queryAll().isEmpty());
    }

    @Test
    public void historyKeepsOneRowPerUrlNewestFirst() {
        WsUrlSearchDao dao = WsUrlSearchDao.getInstance();
        // The quote characters and the statement fragment in this URL must come back unchanged,
        // and the table must still answer the queries below.
        String quoted = "https://c.szwego.com/?q=it's\"; DROP TABLE ws_url_history; --";
        dao.insert(bean(SHOP, 1000));
        dao.insert(bean(quoted, 2000));
        // The row is read back first so that update acts on the stored entry.
        WsUrlSearchBean first = dao.queryByUrl(SHOP).get(0);
        first.setName("小王的店");
        dao.update(first);
        dao.insert(bean(SHOP, 3000)); // opened again: back on top, name kept

        List<WsUrlSearchBean> all = dao.queryAll();
        // Inserting the same URL again keeps one row: two rows remain, with the reinserted one
        // first, carrying the new time 3000 and the name set earlier.
        assertEquals(2, all.size());
        assertEquals(SHOP, all.get(0).getUrl());
        assertEquals("小王的店", all.get(0).getName());
        assertEquals(3000, all.get(0).getTime());
        assertEquals(quoted, all.get(1).getUrl());
        assertEquals("", all.get(1).getName());
        assertEquals(1, dao.queryByUrl(quoted).size());
        // An unknown URL yields an empty list, not null.
        assertTrue(dao.queryByUrl("https://unknown").isEmpty());
    }
}
