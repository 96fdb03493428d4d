package stubserver;

import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Calendar;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.function.Predicate;

/**
 * Trends (table "trend": id, user_id, dynamic_title, dynamic_img "a|b", dynamic_number, refresh_time,
 * dynamic_class_label_id), sellers' categories ("fenlei": id, user_id, class_name), sellers' shop headers
 * (the user record's shop fields) and follows ("attention": id, user_id, target_id, time). A trend is
 * answered with bean.Trend's fields: its seller's name, head and contacts, and is_favorites for the viewer.
 * Only VIP sellers have a shop page.
 */
public final class TrendRoutes {
    private TrendRoutes() {
    }

    public static void register(StubServer s) {
        seed(s.store());
        // {id} → the trend; a logged-in viewer's visit goes to the top of their browse history ("see").
        s.route("trend/detail", call -> {
            Map<String, Object> t = call.store().findBy(call.store().table("trend"), "id", call.str("id", ""));
            if (t == null) {
                throw new ApiError("1001", "动态不存在");
            }
            Map<String, Object> viewer = call.store().userForToken(call.token());
            if (viewer != null) {
                List<Map<String, Object>> see = call.store().table("see");
                see.removeIf(r -> same(r.get("user_id"), viewer.get("userId")) && same(r.get("trend_id"), t.get("id")));
                Map<String, Object> r = new LinkedHashMap<>();
                r.put("id", call.store().nextId());
                r.put("user_id", viewer.get("userId"));
                r.put("trend_id", t.get("id"));
                r.put("time", System.currentTimeMillis());
                see.add(r);
            }
            return view(call.store(), t, viewer);
        });
        // {page, limit, content?} → every seller's trends on shelf (status 2 = off shelf), newest first; content is
        // a keyword or a Base64 photo.
        s.route("trend/list", call -> trends(call, t -> true));
        // {page, limit, user_id, content?} → one seller's trends.
        s.route("trend/user", call -> trends(call, t -> same(t.get("user_id"), call.str("user_id", ""))));
        // {page, limit, dynamic_class_label_id} → the trends of one category.
        s.route("trend/fenlei", call -> trends(call,
                t -> same(t.get("dynamic_class_label_id"), call.str("dynamic_class_label_id", ""))));
        // {user_id} → the seller's categories.
        s.route("fenlei/list", call -> {
            List<Map<String, Object>> list = new ArrayList<>();
            for (Map<String, Object> f : call.store().table("fenlei")) {
                if (same(f.get("user_id"), call.str("user_id", ""))) {
                    list.add(f);
                }
            }
            return list;
        });
        // {user_id} → the seller's shop header (bean.UserHead); a visit by someone else counts as a browse.
        s.route("user/head", call -> {
            Map<String, Object> seller = call.store().findUserBy("userId", call.str("user_id", ""));
            if (seller == null) {
                throw new ApiError("1001", "商家不存在");
            }
            if (!same(seller.get("is_vip"), 1)) {
                throw new ApiError("1002", "该商家不是VIP会员");
            }
            Map<String, Object> viewer = call.store().userForToken(call.token());
            if (viewer != null && !same(viewer.get("userId"), seller.get("userId"))) {
                seller.put("start_browse_num", num(seller.get("start_browse_num")) + 1);
            }
            return head(call.store(), seller, viewer);
        });
        // {user_id} → follows the seller, or unfollows; answers {is_attention}.
        s.route("user/attention", call -> {
            Map<String, Object> u = call.user();
            String target = call.str("user_id", "");
            List<Map<String, Object>> rows = call.store().table("attention");
            boolean removed = rows.removeIf(r -> same(r.get("user_id"), u.get("userId")) && same(r.get("target_id"), target));
            if (!removed) {
                Map<String, Object> r = new LinkedHashMap<>();
                r.put("id", call.store().nextId());
                r.put("user_id", u.get("userId"));
                r.put("target_id", target);
                r.put("time", System.currentTimeMillis());
                rows.add(r);
            }
            Map<String, Object> m = new LinkedHashMap<>();
            m.put("is_attention", removed ? 0 : 1);
            return m;
        });
    }

    /** A VIP seller with a shop that opened today and runs for a year. */
    public static Map<String, Object> addSeller(Store store, String nickname) {
        synchronized (store) {
            Map<String, Object> u = UserRoutes.newUser(store, nickname, "");
            u.put("is_vip", 1);
            u.put("sign", nickname + "的店铺，每天上新");
            u.put("wx", "wx" + u.get("userId"));
            u.put("tel", "1380000" + u.get("userId").toString().substring(1));
            u.put("qq", "8" + u.get("userId"));
            Calendar c = Calendar.getInstance();
            u.put("start_time", day(c));
            c.add(Calendar.YEAR, 1);
            u.put("end_time", day(c));
            return u;
        }
    }

    /** A new trend of {@code seller}, newest of all; {@code imgs} is "url|url". */
    public static Map<String, Object> addTrend(Store store, Map<String, Object> seller, String title, String imgs) {
        synchronized (store) {
            Map<String, Object> t = new LinkedHashMap<>();
            String id = store.nextId();
            t.put("id", id);
            t.put("user_id", seller.get("userId"));
            t.put("dynamic_title", title);
            t.put("dynamic_img", imgs);
            t.put("dynamic_number", "SP" + id);
            t.put("refresh_time", new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINA).format(new java.util.Date()));
            t.put("dynamic_class_label_id", "");
            t.put("add_time", System.currentTimeMillis());
            store.table("trend").add(0, t);
            return t;
        }
    }

    /** A category of {@code seller}; the given trends are put in it. */
    @SafeVarargs
    public static Map<String, Object> addFenLei(Store store, Map<String, Object> seller, String name, Map<String, Object>... trends) {
        synchronized (store) {
            Map<String, Object> f = new LinkedHashMap<>();
            f.put("id", store.nextId());
            f.put("user_id", seller.get("userId"));
            f.put("class_name", name);
            store.table("fenlei").add(f);
            for (Map<String, Object> t : trends) {
                t.put("dynamic_class_label_id", f.get("id"));
            }
            return f;
        }
    }

    /** The trend as the app sees it: the record plus its seller's fields and the viewer's is_favorites. */
    public static Map<String, Object> view(Store store, Map<String, Object> t, Map<String, Object> viewer) {
        Map<String, Object> seller = store.findUserBy("userId", t.get("user_id"));
        Map<String, Object> m = new LinkedHashMap<>(t);
        m.put("nickname", shopField(seller, "merchant_nickname", "nickName"));
        m.put("head_img", shopField(seller, "merchant_head_img", "headImg"));
        m.put("wx", shopField(seller, "merchant_wx", "wx"));
        m.put("tel", shopField(seller, "merchant_tel", "tel"));
        m.put("qq", shopField(seller, "merchant_qq", "qq"));
        m.put("sign", shopField(seller, "merchant_sign", "sign"));
        m.put("remark_name", "");
        m.put("img_url", str(seller, "img_url"));
        m.put("content", str(seller, "content"));
        m.put("guarantee_status", seller == null || seller.get("guarantee_status") == null ? "0" : str(seller, "guarantee_status"));
        boolean collected = false;
        if (viewer != null) {
            for (Map<String, Object> r : store.table("collect")) {
                collected |= same(r.get("user_id"), viewer.get("userId")) && same(r.get("trend_id"), t.get("id"));
            }
        }
        m.put("is_favorites", collected ? 1 : 0);
        return m;
    }

    private static List<Map<String, Object>> trends(Call call, Predicate<Map<String, Object>> keep) {
        Store store = call.store();
        String content = call.str("content", "").trim();
        byte[] photo = photo(content);
        Map<String, Object> viewer = store.userForToken(call.token());
        List<Map<String, Object>> found = new ArrayList<>();
        for (Map<String, Object> t : store.table("trend")) {
            if (keep.test(t) && !same(t.get("status"), 2) && (content.isEmpty() || (photo != null ? hasPhoto(store, t, photo)
                    : str(t, "dynamic_title").contains(content) || str(t, "dynamic_number").contains(content)))) {
                found.add(view(store, t, viewer));
            }
        }
        return call.page(found);
    }

    /** The bytes of a Base64 JPEG/PNG, or null when {@code content} is a keyword. */
    private static byte[] photo(String content) {
        if (content.length() < 16) {
            return null;
        }
        try {
            byte[] b = Base64.getDecoder().decode(content);
            boolean jpeg = b.length > 2 && (b[0] & 0xff) == 0xff && (b[1] & 0xff) == 0xd8;
            boolean png = b.length > 4 && (b[0] & 0xff) == 0x89 && b[1] == 'P' && b[2] == 'N' && b[3] == 'G';
            return jpeg || png ? b : null;
        } catch (IllegalArgumentException e) {
            return null;
        }
    }

    /** Whether one of the trend's images is this very photo (images uploaded to this server, compared by MD5). */
    private static boolean hasPhoto(Store store, Map<String, Object> t, byte[] photo) {
        for (String url : str(t, "dynamic_img").split("\\|")) {
            int i = url.indexOf("/files/");
            byte[] file = i < 0 ? null : store.files.get(url.substring(i + 7));
            if (file != null && MessageDigest.isEqual(md5(file), md5(photo))) {
                return true;
            }
        }
        return false;
    }

    private static byte[] md5(byte[] b) {
        try {
            return MessageDigest.getInstance("MD5").digest(b);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static Map<String, Object> head(Store store, Map<String, Object> seller, Map<String, Object> viewer) {
        Object id = seller.get("userId");
        Calendar week = Calendar.getInstance();
        week.add(Calendar.DAY_OF_YEAR, -7);
        int followers = 0;
        int weekFollowers = 0;
        boolean following = false;
        for (Map<String, Object> r : store.table("attention")) {
            if (same(r.get("target_id"), id)) {
                followers++;
                weekFollowers += ((Number) r.get("time")).longValue() >= week.getTimeInMillis() ? 1 : 0;
                following |= viewer != null && same(r.get("user_id"), viewer.get("userId"));
            }
        }
        int newTrends = 0;
        for (Map<String, Object> t : store.table("trend")) {
            newTrends += same(t.get("user_id"), id) && ((Number) t.get("add_time")).longValue() >= week.getTimeInMillis() ? 1 : 0;
        }
        Map<String, Object> h = new LinkedHashMap<>();
        h.put("id", id);
        h.put("user_id", id);
        h.put("nickname", shopField(seller, "merchant_nickname", "nickName"));
        h.put("head_img", shopField(seller, "merchant_head_img", "headImg"));
        h.put("sign", shopField(seller, "merchant_sign", "sign"));
        h.put("tel", shopField(seller, "merchant_tel", "tel"));
        h.put("wx", shopField(seller, "merchant_wx", "wx"));
        h.put("qq", shopField(seller, "merchant_qq", "qq"));
        h.put("remark_name", "");
        h.put("img_url", str(seller, "img_url"));
        h.put("guarantee_status", seller.get("guarantee_status") == null ? "0" : str(seller, "guarantee_status"));
        h.put("content", str(seller, "content"));
        h.put("initial_month", num(seller.get("initial_month")));
        h.put("start_time", str(seller, "start_time"));
        h.put("end_time", str(seller, "end_time"));
        h.put("is_attention", following ? 1 : 0);
        h.put("start_browse_num", num(seller.get("start_browse_num")));
        h.put("start_total_attention_num", followers);
        h.put("start_week_attention_num", weekFollowers);
        h.put("start_new_dynamic_num", newTrends);
        return h;
    }

    /** Two demo sellers with a few trends, so a fresh server has something to show. */
    private static void seed(Store store) {
        Map<String, Object> a = addSeller(store, "潮流女装小铺");
        a.put("guarantee_status", "1");
        a.put("content", "7天无理由退换");
        List<Map<String, Object>> dresses = new ArrayList<>();
        for (int i = 1; i <= 12; i++) {
            dresses.add(addTrend(store, a, "春季新款连衣裙 " + i + " 号款，多色可选", "http://localhost/demo/dress" + i + ".jpg"));
        }
        addFenLei(store, a, "连衣裙", dresses.subList(0, 6).toArray(new Map[0]));
        addFenLei(store, a, "外套");
        Map<String, Object> b = addSeller(store, "精品男鞋");
        b.put("content", "支持换码");
        for (int i = 1; i <= 3; i++) {
            addTrend(store, b, "透气运动鞋 " + i + " 号款", "http://localhost/demo/shoe" + i + ".jpg|http://localhost/demo/shoe" + i + "b.jpg");
        }
    }

    private static String shopField(Map<String, Object> seller, String shop, String own) {
        String v = str(seller, shop);
        return v.isEmpty() ? str(seller, own) : v;
    }

    private static String str(Map<String, Object> m, String key) {
        return m == null || m.get(key) == null ? "" : String.valueOf(m.get(key));
    }

    private static int num(Object v) {
        try {
            return v == null ? 0 : (int) Double.parseDouble(String.valueOf(v));
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    private static boolean same(Object a, Object b) {
        return Objects.equals(a == null ? null : String.valueOf(a), b == null ? null : String.valueOf(b));
    }

    private static String day(Calendar c) {
        return new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).format(c.getTime());
    }
}
