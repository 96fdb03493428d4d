/*
 * Starts one screen under Robolectric and records what it renders. The screen is the activity
 * named by the screen system property, or else the first launcher activity the manifest resolves.
 * The stub server is started first so the screen's requests get answers. After setup the test
 * idles the main looper, prints the visible view tree with ids, texts and sizes, and writes a PNG
 * of the decor view under the java.io.tmpdir directory.
 */
package com.brarolia.wshypf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;

/**
 * Starts the app under Robolectric against the stub server: the manifest's launcher, or the screen
 * named by -Dscreen=CLASS; prints the view tree and writes screenshots/launch.png in the build dir (target/).
 * Runs only on request: mvn -q test -Dtest=LaunchApp [-Dscreen=com.brarolia.wshypf.ui.activity.AboutActivity]
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class LaunchApp {

    @Test
    public void launch() throws Exception {
        TestSupport.server();
        android.content.Context app = RuntimeEnvironment.getApplication();
        String name = System.getProperty("screen", "");
        Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
        if (name.isEmpty()) {
            List<ResolveInfo> found = app.getPackageManager().queryIntentActivities(intent, 0);
            if (found.isEmpty()) {
                throw new AssertionError("no LAUNCHER activity in the manifest");
            }
            name = found.get(0).activityInfo.name;
        }
        System.out.println("Launching " + name);
        @SuppressWarnings("unchecked")
        Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(name);
        // The launcher intent, with its class set, is passed so the screen gets the MAIN action it
        // gets at a real launch; setup runs create, start and resume.
        Activity activity = Robolectric.buildActivity(cls, intent.setClassName(app, name)).setup().get();
        // The condition never holds, so this always idles for the full 1500 ms, giving started
        // requests time to answer before the tree is read.
        TestSupport.idleUntil(() -> false, 1500);
        View root = activity.getWindow().getDecorView();
        dump(root, 0);
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File out = new File(System.getProperty("java.io.tmpdir"), "screenshots/launch.png"); // the build dir
        out.getAbsoluteFile().getParentFile().mkdirs();
        try (FileOutputStream fos = new FileOutputStream(out)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
        }
        System.out.println("Screenshot: " + out.getAbsolutePath());
    }

    private static void dump(View v, int depth) {
        // A view that is invisible or gone is skipped together with its whole subtree.
        if (v.getVisibility() != View.VISIBLE) {
            return;
        }
        // Each depth level adds two spaces of indent, so a grandchild of the decor view starts
        // with four spaces.
        StringBuilder line = new StringBuilder("  ".repeat(depth)).append(v.getClass().getSimpleName());
        if (v.getId() != View.NO_ID) {
            try {
                line.append(" #").append(v.getResources().getResourceEntryName(v.getId()));
            } catch (RuntimeException ignored) {
                // an id without a resource name
            }
        }
        if (v instanceof TextView) {
            line.append(" \"").append(((TextView) v).getText()).append('"');
        }
        // Each line ends with the view's laid-out size in pixels, as [widthxheight].
        System.out.println(line.append(" [").append(v.getWidth()).append('x').append(v.getHeight()).append(']'));
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                dump(((ViewGroup) v).getChildAt(i), depth + 1);
            }
        }
    }
}
