package stubserver;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/** The app's service texts: agreements and info pages kept by id. */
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
    }
}
