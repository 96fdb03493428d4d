/*
 * Tests the chat screen for one seller, whose id and contact details come in as intent extras.
 * take() taps a contact button, waits for the server to record the taken contact with its type and
 * the seller's id, then confirms the dialog that follows. Each contact test first checks the copy
 * or dial and the toast shown when the app is missing, then repeats with the app installed and
 * checks the activity started. The last test sends a message from the keyboard and opens the
 * seller's page from its head.
 */
package com.brarolia.wshypf.ui.activity;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import com.brarolia.wshypf.R;
import com.brarolia.wshypf.TestSupport;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The chat with one seller. */
@RunWith(RobolectricTestRunner.class)
public class ChatActivityTest {
    private ChatActivity chat;

    @Before
    public void setUp() {
        TestSupport.server();
        TestSupport.loginAs("13900000060");
        // These extras supply the seller's id, name and each contact handle used below.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ChatActivity.class).putExtra("userId", "888")
                .putExtra("name", "小店").putExtra("wx", "shop_wx").putExtra("qq", "12345").putExtra("phone", "13800000000");
        chat = Robolectric.buildActivity(ChatActivity.class, intent).setup().get();
    }

    /** Taps {@code id}, waits for the server's record of the taken contact and confirms the dialog. */
    private void take(int id, String type) {
        // This list's size is polled below, so the check relies on the store appending new records
        // to this same list.
        List<Map<String, Object>> taken = TestSupport.server().store().table("contacts");
        int before = taken.size();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1)); // taps closer than 500 ms count once
        chat.findViewById(id).performClick();
        assertTrue(TestSupport.idleUntil(() -> taken.size() > before, 10000));
        // The newest record carries the contact type: "1" WeChat, "2" QQ and "3" phone, as the
        // tests use them.
        Map<String, Object> last = taken.get(taken.size() - 1);
        assertEquals(type, last.get("type"));
        assertEquals("888", last.get("user_id"));
        MainActivityTest.confirm();
    }

    private String clip() {
        return ((ClipboardManager) chat.getSystemService(Context.CLIPBOARD_SERVICE)).getPrimaryClip().getItemAt(0).getText().toString();
    }

    @Test
    public void callOpensTheDialer() {
        // The tel: URI opens the dialer with the number filled in; no call is placed.
        take(R.id.phone_tv, "3");
        assertEquals("tel:13800000000", MainActivityTest.started(Intent.ACTION_DIAL).getDataString());
    }

    @Test
    public void wechatIdIsCopiedAndWechatOpensOrIsMissing() {
        take(R.id.wx_tv, "1");
        assertEquals("shop_wx", clip());
        // Without WeChat installed, the id is still copied and the install hint is shown.
        assertEquals(chat.getString(R.string.install_wx_hint), ShadowToast.getTextOfLatestToast());
        LoginActivityTest.installApp("com.tencent.mm");
        take(R.id.wx_tv, "1");
        assertEquals("com.tencent.mm.ui.LauncherUI", MainActivityTest.started("com.tencent.mm.ui.LauncherUI").getComponent().getClassName());
    }

    @Test
    public void qqIsCopiedAndQqOpensOrIsMissing() {
        take(R.id.qq_tv, "2");
        assertEquals("12345", clip());
        assertEquals(chat.getString(R.string.install_qq_hint), ShadowToast.getTextOfLatestToast());
        LoginActivityTest.installApp("com.tencent.mobileqq");
        take(R.id.qq_tv, "2");
        // QQ is opened through its chat URI, built from the qq extra.
        assertEquals("mqqwpa://im/chat?chat_type=wpa&uin=12345", MainActivityTest.started(Intent.ACTION_VIEW).getDataString());
    }

    @Test
    public void sentMessagesStayOnTheScreenAndTheSellersHeadOpensTheirPage() {
        EditText et = chat.findViewById(R.id.et);
        et.setText("在吗");
        // The keyboard's send action sends the message, and the input field is then cleared.
        et.onEditorAction(EditorInfo.IME_ACTION_SEND);
        TestSupport.idle();
        RecyclerView rv = chat.findViewById(R.id.chat_rv);
        // One send leaves two rows; row 0 holds the seller's head view, which opens their page.
        assertEquals(2, rv.getAdapter().getItemCount());
        assertEquals("", et.getText().toString());
        rv.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.head_left).performClick();
        assertEquals("888", MainActivityTest.started(UserDetailActivity.class.getName()).getStringExtra("userId"));
    }
}
