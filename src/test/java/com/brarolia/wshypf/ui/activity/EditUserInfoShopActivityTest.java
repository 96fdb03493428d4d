/*
 * Checks the merchant profile screen against the stub server in three flows: editing one field
 * through the item screen, refusing bad input there, and uploading a gallery photo as the shop
 * avatar. Each test builds the shop screen, taps a row, catches the intent it starts and builds
 * the item screen from that same intent, so the extras pass through unchanged. Saves run
 * asynchronously, so results are awaited with bounded idle loops. The outcome is then checked in
 * three places: the server's user row, the in-memory user info and the shop screen's own views.
 */
package com.brarolia.wshypf.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.brarolia.wshypf.R;
import com.brarolia.wshypf.TestSupport;
import com.brarolia.wshypf.app.AMTApplication;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.io.FileInputStream;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The merchant profile: one field edited on the item screen, the avatar picked from the gallery and uploaded. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class EditUserInfoShopActivityTest {

    @Before
    public void setUp() {
        TestSupport.server();
        Map<String, Object> user = TestSupport.loginAs("13700000002");
        // The server row and the in-memory user info get the same merchant nickname, so the screen
        // and the store start from matching state and later checks can compare against either one.
        TestSupport.server().store().findUserBy("userId", user.get("userId")).put("merchant_nickname", "老街女装");
        AMTApplication.getUserInfo().setMerchant_nickname("老街女装");
    }

    /**
     * Casts to TextView, so the id must name a TextView or a subclass of it; otherwise the cast
     * throws.
     */
    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    @Test
    public void aFieldIsEditedOnTheItemScreenAndShownBack() {
        // setup() runs the activity to the resumed state, so its views are already filled from the
        // user info.
        EditUserInfoShopActivity shop = Robolectric.buildActivity(EditUserInfoShopActivity.class).setup().get();
        assertEquals("老街女装", text(shop, R.id.name_tv));
        shop.findViewById(R.id.wx_tv).performClick();
        Intent intent = shadowOf(shop).getNextStartedActivity();
        assertEquals(EditUserInfoItemActivity.class.getName(), intent.getComponent().getClassName());
        // The wx row opens the item screen with type 3; the item screen picks its field and rules
        // from this extra.
        assertEquals(3, intent.getIntExtra("type", 0));

        EditUserInfoItemActivity item = Robolectric.buildActivity(EditUserInfoItemActivity.class, intent).setup().get();
        ((EditText) item.findViewById(R.id.content_et)).setText("shop_wx");
        item.findViewById(R.id.save_tv).performClick();
        // The save is asynchronous; this polls for up to 5000 ms until the item screen finishes,
        // and returns false on timeout.
        assertTrue(TestSupport.idleUntil(item::isFinishing, 5000));
        assertEquals("shop_wx", TestSupport.server().store().findUserBy("mobile", "13700000002").get("merchant_wx"));
        // The shop screen is never rebuilt, so its own text must change in place after the item
        // screen saves.
        assertEquals("shop_wx", text(shop, R.id.wx_tv));
    }

    @Test
    public void itemScreenRefusesAnEmptyNameAndABadPhone() {
        EditUserInfoShopActivity shop = Robolectric.buildActivity(EditUserInfoShopActivity.class).setup().get();
        shop.findViewById(R.id.name_tv).performClick();
        Intent intent = shadowOf(shop).getNextStartedActivity();
        // The item screen is preloaded with the current nickname through the content extra.
        assertEquals("老街女装", intent.getStringExtra("content"));
        EditUserInfoItemActivity item = Robolectric.buildActivity(EditUserInfoItemActivity.class, intent).setup().get();
        ((EditText) item.findViewById(R.id.content_et)).setText(" ");
        item.findViewById(R.id.save_tv).performClick();
        assertEquals("昵称不能为空", ShadowToast.getTextOfLatestToast());

        // Built by hand with type 2 and content "123", so the phone check runs without a tap on
        // the shop screen.
        Intent phone = new Intent(shop, EditUserInfoItemActivity.class).putExtra("type", 2).putExtra("content", "123");
        item = Robolectric.buildActivity(EditUserInfoItemActivity.class, phone).setup().get();
        item.findViewById(R.id.save_tv).performClick();
        assertEquals("手机号码格式不正确", ShadowToast.getTextOfLatestToast());
        // After idling, the item screen is still open and the nickname is unchanged, so a refused
        // save reaches neither the screen nor the user info.
        TestSupport.idle();
        assertFalse(item.isFinishing());
        assertEquals("老街女装", AMTApplication.getUserInfo().getMerchant_nickname());
    }

    @Test
    public void galleryPhotoIsUploadedAsTheShopAvatar() throws Exception {
        EditUserInfoShopActivity shop = Robolectric.buildActivity(EditUserInfoShopActivity.class).setup().get();
        // Taps the avatar hint and returns the intent the tap started; the check below shows it
        // asks for content of any type to pick from.
        Intent gallery = EditUserInfoActivityTest.pickPhoto(shop, R.id.change_head_hint, 1);
        assertEquals(Intent.ACTION_GET_CONTENT, gallery.getAction());
        Uri picked = Uri.parse("content://media/external/images/media/7");
        // A 300x200 PNG is served as the content behind the picked Uri, so the activity can open a
        // stream on it.
        shadowOf(shop.getContentResolver()).registerInputStream(picked,
                new FileInputStream(EditUserInfoActivityTest.imageFile("shop.png", 300, 200)));
        shadowOf(shop).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(picked));

        // Waits for up to 10 s until the upload has stored a non-empty avatar URL.
        assertTrue(TestSupport.idleUntil(() -> AMTApplication.getUserInfo().getMerchant_head_img() != null
                && !AMTApplication.getUserInfo().getMerchant_head_img().isEmpty(), 10000));
        String url = AMTApplication.getUserInfo().getMerchant_head_img();
        // The URL must actually serve bytes, not only be set.
        assertTrue(EditUserInfoActivityTest.download(url).length > 0);

        // the server's user has it as the shop avatar, so an item edit keeps it
        shop.findViewById(R.id.qq_tv).performClick();
        // Saved with the content it was opened with, so only the merchant avatar is at stake.
        EditUserInfoItemActivity item = Robolectric.buildActivity(EditUserInfoItemActivity.class,
                shadowOf(shop).getNextStartedActivity()).setup().get();
        item.findViewById(R.id.save_tv).performClick();
        assertTrue(TestSupport.idleUntil(item::isFinishing, 5000));
        assertEquals(url, TestSupport.server().store().findUserBy("mobile", "13700000002").get("merchant_head_img"));
        assertEquals(url, AMTApplication.getUserInfo().getMerchant_head_img());
        // The shop's avatar view gets a drawable within 5 s, once the image has loaded.
        assertTrue(TestSupport.idleUntil(() -> ((ImageView) shop.findViewById(R.id.head_iv)).getDrawable() != null, 5000));
    }
}
