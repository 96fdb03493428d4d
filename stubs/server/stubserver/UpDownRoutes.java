package stubserver;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * The user's own trends on and off the shelf (TrendUpDownFragment). A "trend" record's {@code status} is
 * 1 on the shelf (also when missing) or 2 off it.
 */
public final class UpDownRoutes {
    private UpDownRoutes() {
    }

    public static void register(StubServer s) {
        // {page, limit, status, content?} → the user's trends with that status, newest first; content is a keyword.
        s.route("trend/updown/list", call -> {
            Map<String, Object> u = call.user();
            String status = call.str("status", "1");
            String content = call.str("content", "").trim();
            List<Map<String, Object>> found = new ArrayList<>();
            for (Map<String, Object> t : call.store().table("trend")) {
                if (String.valueOf(t.get("user_id")).equals(String.valueOf(u.get("userId")))
                        && status.equals(statusOf(t))
                        && (content.isEmpty() || String.valueOf(t.get("dynamic_title")).contains(content))) {
                    found.add(TrendRoutes.view(call.store(), t, u));
                }
            }
            return call.page(found);
        });
        // {ids: "id|id"} → puts the user's trends on the shelf, refreshed to the top.
        s.route("trend/updown/batchUp", call -> {
            List<Map<String, Object>> table = call.store().table("trend");
            for (Map<String, Object> t : own(call)) {
                t.put("status", 1);
                t.put("refresh_time", new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINA).format(new Date()));
                table.remove(t);
                table.add(0, t);
            }
            return null;
        });
        // {ids: "id|id"} → deletes the user's trends.
        s.route("trend/updown/batchDel", call -> {
            call.store().table("trend").removeAll(own(call));
            return null;
        });
    }

    /** The shelf status of a trend record: "1" or "2". */
    static String statusOf(Map<String, Object> t) {
        return t.get("status") == null ? "1" : String.valueOf(t.get("status"));
    }

    /** The trends named by param ids; every one must be the user's. */
    private static List<Map<String, Object>> own(Call call) throws ApiError {
        Map<String, Object> u = call.user();
        List<Map<String, Object>> list = new ArrayList<>();
        for (String id : call.str("ids", "").split("\\|")) {
            Map<String, Object> t = call.store().findBy(call.store().table("trend"), "id", id);
            if (t == null || !String.valueOf(t.get("user_id")).equals(String.valueOf(u.get("userId")))) {
                throw new ApiError("1001", "动态不存在");
            }
            list.add(t);
        }
        return list;
    }
}
