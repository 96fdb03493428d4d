package com.brarolia.wshypf.zzcollecttmp;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import com.brarolia.wshypf.TestSupport;
import com.brarolia.wshypf.ui.activity.SeeActivity;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import java.io.File;
import java.io.FileOutputStream;
import java.util.LinkedHashMap;
import java.util.Map;
import stubserver.Store;

@RunWith(RobolectricTestRunner.class)
public class ShotTmp {
    @Test
    public void shot() throws Exception {
        Store store = TestSupport.server().store();
        Map<String, Object> user = TestSupport.loginAs("13899990000");
        for (Map<String, Object> t : store.table("trend").subList(0, 12)) {
            Map<String, Object> r = new LinkedHashMap<>();
            r.put("user_id", user.get("userId")); r.put("trend_id", t.get("id"));
            store.table("see").add(r);
        }
        SeeActivity a = Robolectric.buildActivity(SeeActivity.class).setup().get();
        TestSupport.idleUntil(() -> false, 1500);
        View root = a.getWindow().getDecorView();
        root.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 720, 1280);
        Bitmap b = Bitmap.createBitmap(720, 1280, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(b));
        try (FileOutputStream f = new FileOutputStream(new File("/tmp/collect_see.png"))) { b.compress(Bitmap.CompressFormat.PNG, 100, f); }
    }
}
