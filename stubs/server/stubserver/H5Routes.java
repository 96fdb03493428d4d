package stubserver;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/** The app's version (with its APK at GET /files/NAME), the service promises and the guide images. */
public final class H5Routes {
    private H5Routes() {
    }

    public static void register(StubServer s) {
        Map<String, Object> version = new LinkedHashMap<>();
        version.put("newversion", "1.0.1");
        version.put("updtype", "1");
        version.put("updinfo", "修复已知问题，提升稳定性");
        version.put("apk", "wshypf-1.0.1.apk");
        s.store().table("version").add(new LinkedHashMap<>(version));
        String[][] promises = {{"七天无理由退换", "签收后七天内可无理由退换"}, {"支持换款", "不满意可换其他款式"},
                {"支持换码", "尺码不合适可换码"}, {"担保交易", "平台担保，确认收货后放款"}, {"实名认证", "商家已实名认证"}};
        for (String[] p : promises) {
            Map<String, Object> m = new LinkedHashMap<>();
            m.put("service_name", p[0]);
            m.put("service_content", p[1]);
            m.put("service_img_url", "");
            s.store().table("support").add(m);
        }
        s.store().table("indexImg");

        // the latest version (the table's first record, else the one above); the APK's bytes are stored
        // under its name and its URL points here
        s.route("version/latest", call -> {
            List<Map<String, Object>> t = call.store().table("version");
            Map<String, Object> v = new LinkedHashMap<>(t.isEmpty() ? version : t.get(0));
            String apk = String.valueOf(v.remove("apk"));
            call.store().files.putIfAbsent(apk, ("APK " + apk).getBytes());
            v.put("updurl", "http://localhost:" + s.getPort() + "/files/" + apk);
            return v;
        });
        s.route("support/list", call -> call.store().table("support"));
        // guide images' URLs
        s.route("indexImg/list", call -> {
            List<String> urls = new java.util.ArrayList<>();
            for (Map<String, Object> m : call.store().table("indexImg")) {
                urls.add(String.valueOf(m.get("url")));
            }
            return urls;
        });
    }
}
