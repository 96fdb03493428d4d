/*
 * Checks the helper screens of the H5 shell against a fake media provider and an RxBus receiver.
 * The photo picker queries the provider for images and posts the chosen list, or a cancel marker,
 * on the bus codes the receiver listens to. The web page screen and the shop manager are checked
 * for their title and back behaviour. setUp registers the receiver and refills the provider's
 * static file list before each test, and tearDown unregisters the receiver.
 */
package com.brarolia.wshypf.ui.activity;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.brarolia.wshypf.R;
import com.brarolia.wshypf.TestSupport;
import com.brarolia.wshypf.rxbus.EventThread;
import com.brarolia.wshypf.rxbus.RxBus;
import com.brarolia.wshypf.rxbus.RxSubscribe;
import com.darsh.multipleimageselect.models.Image;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import static com.brarolia.wshypf.TestSupport.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The H5 shell's helper screens: the photo picker, the page from a URL and the shop manager. */
@RunWith(RobolectricTestRunner.class)
public class H5ScreensTest {

    /** The device's images as MediaStore gives them: _id, _display_name, _data, newest first. */
    public static class Media extends ContentProvider {
        /**
         * Static and shared by every provider instance, so setUp clears it before adding files.
         */
        static final List<File> files = new ArrayList<>();

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // Selection, arguments and order are ignored; every file becomes one row. MatrixCursor
            // requires a projection with exactly three columns, or addRow throws.
            MatrixCursor cursor = new MatrixCursor(projection);
            for (int i = 0; i < files.size(); i++) {
                // Ids start at 1 and follow list order, so "b.jpg" gets id 1 and "a.jpg" gets id
                // 2.
                cursor.addRow(new Object[]{i + 1, files.get(i).getName(), files.get(i).getPath()});
            }
            return cursor;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    /**
     * Records what the picker posts, in arrival order, so a test can check both the count and the
     * content.
     */
    public static class Receiver {
        final List<Object> got = new ArrayList<>();

        /**
         * Code 79 matches the rxBusCode extra that picker() passes, so the chosen images arrive
         * here on the main thread.
         */
        @RxSubscribe(code = 79, observeOnThread = EventThread.MAIN)
        public void picked(ArrayList<Image> images) {
            got.add(images);
        }

        /**
         * The payload is ignored; only the marker "cancelled" is recorded.
         */
        @RxSubscribe(code = 296, observeOnThread = EventThread.MAIN)
        public void cancelled(String s) {
            got.add("cancelled");
        }
    }

    /**
     * One receiver per test instance; tearDown unregisters it so it stops collecting posts after
     * its test.
     */
    private final Receiver receiver = new Receiver();

    @Before
    public void setUp() throws Exception {
        TestSupport.server();
        RxBus.getDefault().register(receiver);
        Media.files.clear();
        // Two one-byte files, b first, so the provider lists "b.jpg" before "a.jpg".
        for (String name : new String[]{"b.jpg", "a.jpg"}) {
            File f = new File(RuntimeEnvironment.getApplication().getCacheDir(), name);
            try (FileOutputStream out = new FileOutputStream(f)) {
                out.write(1);
            }
            Media.files.add(f);
        }
        // Registers the provider under the authority "media", so queries to that authority reach
        // it.
        Robolectric.setupContentProvider(Media.class, "media");
    }

    @After
    public void tearDown() {
        RxBus.getDefault().unregister(receiver);
    }

    private PhotoActivity picker(int num) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PhotoActivity.class)
                .putExtra("num", num).putExtra("rxBusCode", 79);
        PhotoActivity activity = Robolectric.buildActivity(PhotoActivity.class, intent).setup().get();
        RecyclerView grid = activity.findViewById(R.id.photo_rv);
        // The grid is measured and laid out at 1080x1920; without a layout,
        // findViewHolderForAdapterPosition has no holders to return.
        grid.measure(0, 0);
        grid.layout(0, 0, 1080, 1920);
        return activity;
    }

    private void tapImage(PhotoActivity activity, int position) {
        RecyclerView grid = activity.findViewById(R.id.photo_rv);
        // Returns null for a position that is not laid out, and then this line throws.
        grid.findViewHolderForAdapterPosition(position).itemView.performClick();
    }

    @Test
    @SuppressWarnings("unchecked")
    public void photoPickerPostsUpToNumChosenImages() {
        PhotoActivity activity = picker(1);
        TextView done = activity.findViewById(R.id.public_title_right_tv);
        // The done button shows the chosen count against the limit from the num extra.
        assertEquals("完成(0/1)", done.getText().toString());
        tapImage(activity, 1);
        tapImage(activity, 0);
        // With a limit of 1, a second tap is refused with a toast and the count stays at 1/1.
        assertEquals("最多选择1张图片", ShadowToast.getTextOfLatestToast());
        assertEquals("完成(1/1)", done.getText().toString());
        done.performClick();
        idle();
        assertTrue(activity.isFinishing());
        assertEquals(1, receiver.got.size());
        ArrayList<Image> images = (ArrayList<Image>) receiver.got.get(0);
        // Grid position 1 holds "a.jpg", the second file in the list, and that is the path posted.
        assertEquals(Media.files.get(1).getPath(), images.get(0).path);
    }

    @Test
    public void photoPickerLeftWithoutChoiceSaysCancelled() {
        PhotoActivity activity = picker(9);
        activity.findViewById(R.id.public_title_right_tv).performClick(); // nothing chosen: stays
        assertTrue(!activity.isFinishing());
        activity.findViewById(R.id.public_title_left).performClick();
        idle();
        // The left title button leaves without a choice and posts on the cancel code.
        assertEquals("cancelled", receiver.got.get(0));
    }

    @Test
    public void userPageShowsTheUrlWithItsTitleAndGoesBack() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), WebViewUserActivity.class)
                .putExtra("url", "http://app.example/h5/wshypf/#/pages/pagesA/dnamicDetails/index?id=5");
        WebViewUserActivity activity = Robolectric.buildActivity(WebViewUserActivity.class, intent).setup().get();
        WebView webView = activity.findViewById(R.id.webview);
        // The URL, fragment included, is loaded unchanged.
        assertEquals(intent.getStringExtra("url"), shadowOf(webView).getLastLoadedUrl());
        // The title the page reports through the chrome client becomes the title bar text.
        shadowOf(webView).getWebChromeClient().onReceivedTitle(webView, "商品详情");
        assertEquals("商品详情", ((TextView) activity.findViewById(R.id.public_title_tv)).getText().toString());
        shadowOf(webView).setCanGoBack(true);
        activity.findViewById(R.id.public_title_left).performClick();
        // While the WebView can go back, the back button steps back in its history instead of
        // closing the screen.
        assertEquals(1, shadowOf(webView).getGoBackInvocations());
        shadowOf(webView).setCanGoBack(false);
        activity.findViewById(R.id.public_title_left).performClick();
        // Once there is no history left, the same button finishes the activity.
        assertTrue(activity.isFinishing());
    }

    @Test
    public void shopManagerShowsItsTitleAndGoesBack() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ShopManagerActivity.class).putExtra("userId", "10001");
        ShopManagerActivity activity = Robolectric.buildActivity(ShopManagerActivity.class, intent).setup().get();
        assertEquals("店铺管理", ((TextView) activity.findViewById(R.id.public_title_tv)).getText().toString());
        activity.findViewById(R.id.public_title_left).performClick();
        assertTrue(activity.isFinishing());
    }
}
