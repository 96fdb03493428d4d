package stubserver;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.imageio.ImageIO;

/** The app's service texts: agreements and info pages kept by id; the app's configuration. */
public final class SystemRoutes {
    private SystemRoutes() {
    }

    public static void register(StubServer s) {
        List<Map<String, Object>> agreements = s.store().table("agreement");
        String[][] pages = {{"121", "关于我们"}, {"123", "用户协议"}, {"126", "隐私政策"}, {"127", "入驻协议"},
                {"128", "应用权限说明"}, {"129", "第三方SDK目录"}, {"130", "会员协议"}};
        for (String[] page : pages) {
            Map<String, Object> a = new LinkedHashMap<>();
            a.put("id", page[0]);
            a.put("title", page[1]);
            a.put("content", "<h3>" + page[1] + "</h3><p>" + page[1] + "的内容由运营在后台维护。</p>");
            agreements.add(a);
        }
        // {id} → that page; an unknown id is an error the screen shows nothing for.
        s.route("agreement/get", call -> {
            Map<String, Object> a = call.store().findBy(agreements, "id", call.str("id", ""));
            if (a == null) {
                throw new ApiError("1001", "内容不存在");
            }
            return a;
        });
        // the app's configuration (bean.SystemConfig), one record; its cancellation notice image is a stored file
        Map<String, Object> config = new LinkedHashMap<>();
        config.put("wx_service", "wshypf_kefu");
        config.put("zhuxiao_img", "zhuxiao_notice.jpg");
        config.put("is_share_open", 1);
        config.put("shop_dialog_open", 1);
        config.put("shop_dialog_day", 7);
        config.put("vip_now_price", "19.9");
        config.put("vip_ori_price", "299");
        config.put("is_huawei_ad_open", 0);
        config.put("is_oppo_ad_open", 0);
        s.store().table("config").add(config);
        s.store().files.put("zhuxiao_notice.jpg", noticeImage());
        // → the configuration, its image as the URL that serves it
        s.route("system/config", call -> {
            Map<String, Object> c = new LinkedHashMap<>(call.store().table("config").get(0));
            c.put("zhuxiao_img", "http://localhost:" + s.getPort() + "/files/" + c.get("zhuxiao_img"));
            return c;
        });
    }

    /** A plain solid 300x400 picture (JPEG). */
    private static byte[] noticeImage() {
        BufferedImage img = new BufferedImage(300, 400, BufferedImage.TYPE_INT_RGB);
        int[] px = new int[300 * 400];
        Arrays.fill(px, 0xF2F2F2);
        img.setRGB(0, 0, 300, 400, px, 0, 300);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            ImageIO.write(img, "jpg", out);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        return out.toByteArray();
    }
}
