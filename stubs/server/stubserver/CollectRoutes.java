package stubserver;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

/**
 * Collection folders ("folder": id, user_id, name, is_private), collects ("collect": id, user_id, trend_id,
 * folder_id, time), and the lists of a user's collected, browsed ("see", filled by trend/detail) and shared
 * ("share_log": id, user_id, trend_id, time) trends, answered as TrendRoutes.view, newest first.
 */
public final class CollectRoutes {
    static final String DEFAULT_FOLDER = "默认收藏夹";

    private CollectRoutes() {
    }

    public static void register(StubServer s) {
        // {page, limit} → the user's folders (bean.CollectPacket), each with its favorites_count.
        s.route("folder/list", call -> {
            Map<String, Object> u = call.user();
            List<Map<String, Object>> list = new ArrayList<>();
            for (Map<String, Object> f : call.store().table("folder")) {
                if (same(f.get("user_id"), u.get("userId"))) {
                    Map<String, Object> m = new LinkedHashMap<>(f);
                    int count = 0;
                    for (Map<String, Object> c : call.store().table("collect")) {
                        count += same(c.get("folder_id"), f.get("id")) ? 1 : 0;
                    }
                    m.put("favorites_count", String.valueOf(count));
                    list.add(m);
                }
            }
            return call.page(list);
        });
        // {folder_id?, name} → creates a folder, or renames the user's folder folder_id.
        s.route("folder/save", call -> {
            Map<String, Object> u = call.user();
            String name = call.str("name", "").trim();
            if (name.isEmpty()) {
                throw new ApiError("1001", "请输入收藏夹名称");
            }
            String id = call.str("folder_id", "");
            Map<String, Object> f = id.isEmpty() ? newFolder(call.store(), u, name) : folder(call, u, id);
            f.put("name", name);
            return f;
        });
        // {folder_id} → deletes the user's folder and the collects in it.
        s.route("folder/delete", call -> {
            Map<String, Object> f = folder(call, call.user(), call.str("folder_id", ""));
            call.store().table("folder").remove(f);
            call.store().table("collect").removeIf(c -> same(c.get("folder_id"), f.get("id")));
            return null;
        });
        // {trend_id, folder_id} → un-collects the trend if the user has it, else collects it into the folder
        // ("" = the default folder, made on first use); answers the new is_favorites.
        s.route("collect/toggle", call -> {
            Map<String, Object> u = call.user();
            Store store = call.store();
            String trendId = call.str("trend_id", "");
            if (store.table("collect").removeIf(c -> same(c.get("user_id"), u.get("userId")) && same(c.get("trend_id"), trendId))) {
                return 0;
            }
            if (store.findBy(store.table("trend"), "id", trendId) == null) {
                throw new ApiError("1001", "动态不存在");
            }
            String folderId = call.str("folder_id", "");
            Map<String, Object> f = null;
            if (folderId.isEmpty()) {
                for (Map<String, Object> r : store.table("folder")) {
                    if (f == null && same(r.get("user_id"), u.get("userId")) && DEFAULT_FOLDER.equals(r.get("name"))) {
                        f = r;
                    }
                }
            }
            f = f != null ? f : folderId.isEmpty() ? newFolder(store, u, DEFAULT_FOLDER) : folder(call, u, folderId);
            store.table("collect").add(0, row(store, u, trendId, "folder_id", f.get("id")));
            return 1;
        });
        // {folder_id, page, limit} → the trends collected in the folder.
        s.route("collect/list", call -> {
            Map<String, Object> u = call.user();
            String folderId = call.str("folder_id", "");
            List<Map<String, Object>> rows = new ArrayList<>();
            for (Map<String, Object> c : call.store().table("collect")) {
                if (same(c.get("user_id"), u.get("userId")) && same(c.get("folder_id"), folderId)) {
                    rows.add(c);
                }
            }
            return call.page(trends(call.store(), rows, u));
        });
        // {page, limit} → the browse history, latest visit first.
        s.route("see/list", call -> call.page(latest(call, "see")));
        // {page, limit} → the share history, latest first.
        s.route("share/list", call -> call.page(latest(call, "share_log")));
        // {trend_id} → records a share of the trend by the user.
        s.route("share/add", call -> addShare(call.store(), call.user(), call.str("trend_id", "")));
    }

    /** A share of the trend by the user, as a share-history row. */
    public static Map<String, Object> addShare(Store store, Map<String, Object> user, String trendId) {
        Map<String, Object> r = row(store, user, trendId, "time", System.currentTimeMillis());
        store.table("share_log").add(r);
        return r;
    }

    /** The user's rows of {@code table} (appended in time order), last first, as trends. */
    private static List<Map<String, Object>> latest(Call call, String table) throws ApiError {
        Map<String, Object> u = call.user();
        List<Map<String, Object>> rows = new ArrayList<>();
        for (Map<String, Object> r : call.store().table(table)) {
            if (same(r.get("user_id"), u.get("userId"))) {
                rows.add(0, r);
            }
        }
        return trends(call.store(), rows, u);
    }

    /** The trends of the rows (by trend_id), as the viewer sees them; trends since deleted are left out. */
    static List<Map<String, Object>> trends(Store store, List<Map<String, Object>> rows, Map<String, Object> viewer) {
        List<Map<String, Object>> list = new ArrayList<>();
        for (Map<String, Object> r : rows) {
            Map<String, Object> t = store.findBy(store.table("trend"), "id", r.get("trend_id"));
            if (t != null) {
                list.add(TrendRoutes.view(store, t, viewer));
            }
        }
        return list;
    }

    private static Map<String, Object> folder(Call call, Map<String, Object> u, String id) throws ApiError {
        Map<String, Object> f = call.store().findBy(call.store().table("folder"), "id", id);
        if (f == null || !same(f.get("user_id"), u.get("userId"))) {
            throw new ApiError("1001", "收藏夹不存在");
        }
        return f;
    }

    private static Map<String, Object> newFolder(Store store, Map<String, Object> u, String name) {
        Map<String, Object> f = new LinkedHashMap<>();
        f.put("id", store.nextId());
        f.put("user_id", u.get("userId"));
        f.put("name", name);
        f.put("is_private", 0);
        store.table("folder").add(f);
        return f;
    }

    private static Map<String, Object> row(Store store, Map<String, Object> u, String trendId, String key, Object value) {
        Map<String, Object> r = new LinkedHashMap<>();
        r.put("id", store.nextId());
        r.put("user_id", u.get("userId"));
        r.put("trend_id", trendId);
        r.put(key, value);
        if (!r.containsKey("time")) {
            r.put("time", System.currentTimeMillis());
        }
        return r;
    }

    private static boolean same(Object a, Object b) {
        return Objects.equals(a == null ? null : String.valueOf(a), b == null ? null : String.valueOf(b));
    }
}
