/*
 * Tests the collection-folder screen against the stub server: listing folders with paging, opening
 * one, and creating, renaming and deleting a folder through its dialogs. The helpers list, row,
 * name and count all read the field a, so each test must build the activity before calling any of
 * them.
 */
package com.brarolia.wshypf.ui.activity;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.brarolia.wshypf.R;
import com.brarolia.wshypf.TestSupport;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.LinkedHashMap;
import java.util.Map;

import stubserver.Store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** CollectPacketActivity: the user's collection folders, and their create/edit/delete dialogs. */
@RunWith(RobolectricTestRunner.class)
public class CollectPacketActivityTest {
    private Store store;
    /**
     * Set by each test. Every helper below reads it.
     */
    private CollectPacketActivity a;

    @Before
    public void setUp() {
        store = TestSupport.server().store();
    }

    /**
     * The fixed 480×400 layout applies pending scrolls and binds holders for the visible rows.
     */
    private RecyclerView list() {
        RecyclerView rv = a.findViewById(R.id.attention_rv);
        rv.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY));
        rv.layout(0, 0, 480, 400);
        return rv;
    }

    /**
     * The row helper scrolls first and then lays out, so a row off screen still gets a holder.
     */
    private View row(int position, int id) {
        ((RecyclerView) a.findViewById(R.id.attention_rv)).scrollToPosition(position);
        return list().findViewHolderForAdapterPosition(position).itemView.findViewById(id);
    }

    private String name(int position) {
        return ((TextView) row(position, R.id.collect_name_tv)).getText().toString();
    }

    /**
     * The count includes the footer when it is shown.
     */
    private int count() {
        return ((RecyclerView) a.findViewById(R.id.attention_rv)).getAdapter().getItemCount();
    }

    @Test
    public void listsFoldersPagedAndOpensOne() {
        Map<String, Object> user = TestSupport.loginAs("13800001301");
        // 12 folders are added straight into the folder table under the store's lock, with ids P1
        // to P12 and names 夹1 to 夹12.
        synchronized (store) {
            for (int i = 1; i <= 12; i++) {
                Map<String, Object> f = new LinkedHashMap<>();
                f.put("id", "P" + i);
                f.put("user_id", user.get("userId"));
                f.put("name", "夹" + i);
                store.table("folder").add(f);
            }
        }
        a = Robolectric.buildActivity(CollectPacketActivity.class).setup().get();
        assertTrue(TestSupport.idleUntil(() -> count() == 11, 5000)); // 10 folders and the footer
        assertEquals("夹1", name(0));
        // No collects were seeded, so the folder's count reads zero.
        assertEquals("0条收藏", ((TextView) row(0, R.id.collect_count_tv)).getText().toString());
        list().scrollBy(0, 5000);
        // After the second page: 12 folders plus the footer makes 13.
        assertTrue(TestSupport.idleUntil(() -> count() == 13, 5000));

        // Row 1 is the second folder, so its id P2 and name 夹2 must travel in the intent.
        row(1, R.id.collect_rl).performClick();
        Intent open = shadowOf(a).getNextStartedActivity();
        assertEquals(CollectActivity.class.getName(), open.getComponent().getClassName());
        assertEquals("P2", open.getStringExtra("collectId"));
        assertEquals("夹2", open.getStringExtra("collectName"));
    }

    @Test
    public void createsEditsAndDeletesAFolder() {
        TestSupport.loginAs("13800001302");
        a = Robolectric.buildActivity(CollectPacketActivity.class).setup().get();
        View empty = a.findViewById(R.id.nestedscrollview_empty);
        // A freshly logged-in user has no folders, so the empty view shows first.
        assertTrue(TestSupport.idleUntil(() -> empty.getVisibility() == View.VISIBLE, 5000));

        // The right title action opens the create dialog.
        a.findViewById(R.id.public_title_right_tv).performClick();
        Dialog create = ShadowDialog.getLatestDialog();
        ((EditText) create.findViewById(R.id.collect_packet_et)).setText("春装");
        create.findViewById(R.id.collect_packet_sure).performClick();
        assertTrue(TestSupport.idleUntil(() -> count() == 1 && "春装".equals(name(0)), 5000));
        // The empty view hides once a folder exists.
        assertEquals(View.GONE, empty.getVisibility());

        row(0, R.id.more_iv).performClick();
        LinearLayout menu = ShadowDialog.getLatestDialog().findViewById(R.id.collect_more_ll);
        // In the more menu, child 0 edits and child 1 deletes.
        assertEquals("删除收藏夹", ((TextView) menu.getChildAt(1)).getText().toString());
        menu.getChildAt(0).performClick();
        // Idling lets the edit dialog open, so it becomes the latest dialog.
        TestSupport.idle();
        Dialog edit = ShadowDialog.getLatestDialog();
        EditText et = edit.findViewById(R.id.collect_packet_et);
        // The edit dialog is prefilled with the current name.
        assertEquals("春装", et.getText().toString());
        et.setText("夏装");
        edit.findViewById(R.id.collect_packet_sure).performClick();
        assertTrue(TestSupport.idleUntil(() -> "夏装".equals(name(0)), 5000));

        row(0, R.id.more_iv).performClick();
        ShadowDialog.getLatestDialog().<LinearLayout>findViewById(R.id.collect_more_ll).getChildAt(1).performClick();
        TestSupport.idle();
        // The delete is confirmed in a second dialog.
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_confirm_right).performClick();
        assertTrue(TestSupport.idleUntil(() -> empty.getVisibility() == View.VISIBLE, 5000));
        // The store is checked as well, so a folder hidden only on screen would fail.
        assertEquals(0, store.table("folder").stream().filter(f -> "夏装".equals(f.get("name"))).count());
    }
}
