package stubserver;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/** Membership (benefits, paid orders), supplier applications and album posts moved in. */
public final class VipRoutes {
    private VipRoutes() {
    }

    public static void register(StubServer s) {
        List<Map<String, Object>> quanyi = s.store().table("vip_quanyi");
        String[][] benefits = {{"无限收藏", "会员可以把任意多条动态收藏进收藏夹。"},
                {"一键转发", "会员可以把动态的图片和文字一次转发到微信。"},
                {"查看联系方式", "会员可以查看卖家的微信、电话和QQ。"}};
        for (String[] b : benefits) {
            Map<String, Object> r = new LinkedHashMap<>();
            r.put("name", b[0]);
            r.put("details", b[1]);
            quanyi.add(r);
        }
        s.route("vip/quanyi", call -> quanyi);

        // {money, name, type, pay_way 1 WeChat | 2 Alipay} → {order_no, pay_info}; the order waits unpaid.
        s.route("pay/order", call -> {
            Map<String, Object> u = call.user();
            String no = "WS" + call.store().nextId();
            Map<String, Object> o = new LinkedHashMap<>();
            o.put("order_no", no);
            o.put("user_id", u.get("userId"));
            o.put("money", call.str("money", ""));
            o.put("name", call.str("name", ""));
            o.put("type", call.num("type", 0));
            o.put("pay_way", call.num("pay_way", 1));
            o.put("status", "unpaid");
            call.store().table("orders").add(o);
            Map<String, Object> r = new LinkedHashMap<>();
            r.put("order_no", no);
            r.put("pay_info", call.num("pay_way", 1) == 1
                    ? "{\"appid\":\"wx-stub\",\"partnerid\":\"stub\",\"prepayid\":\"" + no + "\",\"package\":\"Sign=WXPay\","
                    + "\"noncestr\":\"" + no + "\",\"timestamp\":\"" + System.currentTimeMillis() / 1000 + "\",\"sign\":\"stub\"}"
                    : "app_id=stub&out_trade_no=" + no + "&total_amount=" + o.get("money") + "&sign=stub");
            return r;
        });
        // {order_no}: stands in for the pay service's notice that the user's order is paid. A membership
        // order (type 2) makes the user a member for a year from now, or from the end of a running membership.
        s.route("pay/notify", call -> {
            Map<String, Object> u = call.user();
            Map<String, Object> o = call.store().findBy(call.store().table("orders"), "order_no", call.str("order_no", ""));
            if (o == null || !String.valueOf(u.get("userId")).equals(String.valueOf(o.get("user_id")))) {
                throw new ApiError("4001", "订单不存在");
            }
            boolean membership = Integer.valueOf(2).equals(o.get("type"));
            if (!"paid".equals(o.get("status")) && membership) {
                SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA);
                Calendar c = Calendar.getInstance();
                String end = String.valueOf(u.get("member_end_time"));
                try {
                    Date d = f.parse(end);
                    if (d.after(c.getTime())) {
                        c.setTime(d);
                    }
                } catch (Exception ignored) {
                    // no running membership
                }
                c.add(Calendar.YEAR, 1);
                u.put("is_member", 1);
                u.put("is_vip", 1);
                u.put("member_end_time", f.format(c.getTime()));
            }
            o.put("status", "paid");
            return u;
        });

        // {wx, phone} → one record in "goods_apply".
        s.route("goods/apply", call -> {
            Map<String, Object> u = call.user();
            Map<String, Object> r = new LinkedHashMap<>();
            r.put("id", call.store().nextId());
            r.put("user_id", u.get("userId"));
            r.put("wx", call.str("wx", ""));
            r.put("phone", call.str("phone", ""));
            call.store().table("goods_apply").add(r);
            return null;
        });

        // {list: [{title, imgs: [url]}]} → each post becomes a trend of the user; data: how many.
        s.route("album/move", call -> {
            Map<String, Object> u = call.user();
            Object list = call.params().get("list");
            if (!(list instanceof List) || ((List<?>) list).isEmpty()) {
                throw new ApiError("4002", "请选择要搬家的记录");
            }
            for (Object item : (List<?>) list) {
                Map<?, ?> post = (Map<?, ?>) item;
                List<String> imgs = new ArrayList<>();
                if (post.get("imgs") instanceof List) {
                    for (Object img : (List<?>) post.get("imgs")) {
                        imgs.add(String.valueOf(img));
                    }
                }
                String title = post.get("title") == null ? "" : String.valueOf(post.get("title"));
                TrendRoutes.addTrend(call.store(), u, title, String.join("|", imgs)).put("content", title);
            }
            return ((List<?>) list).size();
        });
    }
}
