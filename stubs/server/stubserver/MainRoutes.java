package stubserver;

import java.util.LinkedHashMap;
import java.util.Map;

/** Push binding, logout and taken contacts (main screen, login, settings, chat). */
public final class MainRoutes {
    private MainRoutes() {
    }

    public static void register(StubServer s) {
        // {jpush_id} → stored on the logged-in user.
        s.route("user/bindJpush", call -> {
            Map<String, Object> u = call.user();
            u.put("jpush_id", call.str("jpush_id", ""));
            return null;
        });
        // The token of the request stops working.
        s.route("user/logout", call -> {
            call.user();
            call.store().tokenToUserId.remove(call.token());
            return null;
        });
        // {type "1" WeChat | "2" QQ | "3" phone, user_id of the seller} → one record in "contacts".
        s.route("contact/copy", call -> {
            Map<String, Object> u = call.user();
            Map<String, Object> r = new LinkedHashMap<>();
            r.put("id", call.store().nextId());
            r.put("from_user_id", u.get("userId"));
            r.put("user_id", call.str("user_id", ""));
            r.put("type", call.str("type", ""));
            call.store().table("contacts").add(r);
            return null;
        });
    }
}
