/*
 * Tests complaint filing: from the report screen to the complaint form, photo picking into the
 * grid, submission to the stub server's complain table, and the form's local input checks. Photos
 * come from the gallery helper in EditUserInfoActivityTest and are real PNG files decoded under
 * native graphics. Each test logs in the same user in setUp.
 */
package com.brarolia.wshypf.ui.activity;

import android.app.Activity;
import android.content.ClipData;
import android.content.Intent;
import android.net.Uri;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.brarolia.wshypf.R;
import com.brarolia.wshypf.TestSupport;
import com.brarolia.wshypf.common.dialog.SuccessDialog;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** A report reason opens the complaint form, which is sent with its photos; the form's checks. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ComplainActivityTest {

    /**
     * The server is started before the login, which is made against it.
     */
    @Before
    public void setUp() {
        TestSupport.server();
        TestSupport.loginAs("13700000003");
    }

    /**
     * Sets all three fields and taps submit, so every call is a fresh submit attempt.
     */
    private static void fill(Activity a, String reason, String phone, String wx) {
        ((EditText) a.findViewById(R.id.reason_et)).setText(reason);
        ((EditText) a.findViewById(R.id.phone_et)).setText(phone);
        ((EditText) a.findViewById(R.id.wx_et)).setText(wx);
        a.findViewById(R.id.sub_tv).performClick();
    }

    /**
     * The store's live table: tests take its size before and compare after.
     */
    private static List<Map<String, Object>> complaints() {
        return TestSupport.server().store().table("complain");
    }

    @Test
    public void aReportReasonIsSentAsAComplaintWithPhotos() throws Exception {
        Intent in = new Intent().putExtra("userId", "20001").putExtra("name", "卖家小张").putExtra("head", "");
        UserReportActivity report = Robolectric.buildActivity(UserReportActivity.class, in).setup().get();
        // The second reason on the report screen opens the complaint form with type 骚扰.
        report.findViewById(R.id.activity_user_report_title2).performClick();
        Intent intent = shadowOf(report).getNextStartedActivity();
        assertEquals("骚扰", intent.getStringExtra("type"));

        ComplainActivity a = Robolectric.buildActivity(ComplainActivity.class, intent).setup().get();
        assertEquals("投诉类型：骚扰", ((TextView) a.findViewById(R.id.complain_type)).getText().toString());
        RecyclerView grid = a.findViewById(R.id.complain_photo);
        // Source 1 picks the gallery.
        Intent gallery = EditUserInfoActivityTest.pickPhoto(a, R.id.public_image_view, 1);
        ClipData clip = ClipData.newRawUri("", Uri.fromFile(EditUserInfoActivityTest.imageFile("c1.png", 200, 300)));
        // Two files, one portrait and one landscape, are returned together in one ClipData, as
        // with a multi-select pick.
        clip.addItem(new ClipData.Item(Uri.fromFile(EditUserInfoActivityTest.imageFile("c2.png", 300, 200))));
        Intent picked = new Intent();
        picked.setClipData(clip);
        shadowOf(a).receiveResult(gallery, Activity.RESULT_OK, picked);
        // 3 cells: the two photos plus the add cell.
        assertTrue(TestSupport.idleUntil(() -> grid.getAdapter().getItemCount() == 3, 10000));

        // The size before the submit is the index of the complaint it creates.
        int before = complaints().size();
        fill(a, "发假货", "13900000003", "wx_me");
        assertTrue(TestSupport.idleUntil(() -> complaints().size() == before + 1, 5000));
        Map<String, Object> c = complaints().get(before);
        assertEquals("20001", c.get("user_id_to"));
        assertEquals("骚扰", c.get("feedback_model_name"));
        // Both photos are sent with the complaint.
        assertEquals(2, ((List<?>) c.get("imgs")).size());

        assertTrue(TestSupport.idleUntil(() -> ShadowDialog.getLatestDialog() instanceof SuccessDialog, 5000));
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_success_sure).performClick();
        // Confirming the success dialog must finish both the form and the report screen under it.
        TestSupport.idle();
        assertTrue(a.isFinishing() && report.isFinishing());
    }

    @Test
    public void aPhotoRemovedWhileLoadingLeavesTheAddCell() throws Exception {
        ComplainActivity a = Robolectric.buildActivity(ComplainActivity.class, new Intent().putExtra("type", "其他")).setup().get();
        RecyclerView grid = a.findViewById(R.id.complain_photo);
        Intent gallery = EditUserInfoActivityTest.pickPhoto(a, R.id.public_image_view, 1);
        Intent picked = new Intent();
        // A 2000×2000 photo loads slowly enough to be removed while still loading.
        picked.setClipData(ClipData.newRawUri("", Uri.fromFile(EditUserInfoActivityTest.imageFile("c3.png", 2000, 2000))));
        shadowOf(a).receiveResult(gallery, Activity.RESULT_OK, picked);
        // One photo plus the add cell, both laid out as children of the grid.
        assertTrue(TestSupport.idleUntil(() -> grid.getAdapter().getItemCount() == 2 && grid.getChildCount() == 2, 10000));
        grid.getChildAt(0).findViewById(R.id.public_image_view_cancel).performClick();
        // Waiting 1500 ms lets the load finish. The finished load must not bring the removed photo
        // back.
        TestSupport.idleUntil(() -> false, 1500);
        ImageView cell = grid.getChildAt(0).findViewById(R.id.public_image_view);
        // Cell 0 is the add cell again.
        assertEquals(R.mipmap.add_photo, shadowOf(cell.getDrawable()).getCreatedFromResId());
    }

    @Test
    public void emptyFieldsAndABadPhoneStopTheSubmit() {
        int before = complaints().size();
        ComplainActivity a = Robolectric.buildActivity(ComplainActivity.class, new Intent().putExtra("type", "其他")).setup().get();
        // Each check blocks the submit in turn: reason, then phone, then WeChat id, then phone
        // format.
        fill(a, "", "", "");
        assertEquals("请输入投诉理由…", ShadowToast.getTextOfLatestToast());
        fill(a, "刷单", "", "");
        assertEquals("请输入您的手机号码", ShadowToast.getTextOfLatestToast());
        fill(a, "刷单", "13900000003", "");
        assertEquals("请输入您的微信号", ShadowToast.getTextOfLatestToast());
        // "1390000" has only 7 digits, so the format check rejects it.
        fill(a, "刷单", "1390000", "wx");
        assertEquals("手机号码格式不正确", ShadowToast.getTextOfLatestToast());
        // After a short idle, no complaint must have reached the server.
        TestSupport.idleUntil(() -> false, 200);
        assertEquals(before, complaints().size());
    }
}
