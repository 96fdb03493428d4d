package com.brarolia.wshypf.tmpshare;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.FragmentActivity;

import com.brarolia.wshypf.TestSupport;
import com.brarolia.wshypf.bean.Trend;
import com.brarolia.wshypf.http.HttpHelper;
import com.brarolia.wshypf.trend.updown.TrendUpDownFragment;
import com.brarolia.wshypf.ui.activity.OneKeyShareActivity;
import com.brarolia.wshypf.utils.SpUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Map;

import stubserver.Store;
import stubserver.TrendRoutes;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class ShotTmpTest {
    static void shot(Activity a, String name) throws Exception {
        TestSupport.idleUntil(() -> false, 2500);
        View root = a.getWindow().getDecorView();
        Bitmap b = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(b));
        try (FileOutputStream f = new FileOutputStream(new File("/work/build/share/" + name + ".png"))) {
            b.compress(Bitmap.CompressFormat.PNG, 100, f);
        }
    }

    @Test
    public void shots() throws Exception {
        Store store = TestSupport.server().store();
        Map<String, Object> user = TestSupport.loginAs("13912340000");
        SpUtils.put("KEY_IS_SHARE_OPEN", 1);
        String base = "http://localhost:" + TestSupport.server().getPort() + "/files/";
        byte[] png = java.nio.file.Files.readAllBytes(new File("/work/main/src/main/res/mipmap-xhdpi/no_data.png").toPath());
        store.files.put("s1.png", png);
        Map<String, Object> t = TrendRoutes.addTrend(store, user, "夏季新款T恤 纯棉", base + "s1.png|" + base + "s1.png|" + base + "s1.png");
        t.put("status", 2);
        Trend bean = HttpHelper.mapper().convertValue(TrendRoutes.view(store, t, user), Trend.class);
        OneKeyShareActivity a = Robolectric.buildActivity(OneKeyShareActivity.class, new Intent().putExtra("trend", bean)).setup().get();
        shot(a, "onekey");
        FragmentActivity h = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        TrendUpDownFragment f = new TrendUpDownFragment();
        Bundle args = new Bundle();
        args.putInt("position", 2);
        f.setArguments(args);
        h.getSupportFragmentManager().beginTransaction().add(android.R.id.content, f).commitNow();
        shot(h, "updown");
    }
}
