package stubserver;

import java.util.LinkedHashMap;
import java.util.Map;

/** Accounts and sessions. A user record carries the JSON fields of the app's UserInfo bean. */
public final class UserRoutes {
    private UserRoutes() {
    }

    public static void register(StubServer s) {
        // {mobile (or phone), password} → the user with a fresh token; a new mobile registers.
        // Without a mobile: {unionid,...} is a WeChat login, and an empty body with a valid token re-logs in.
        s.route("user/login", call -> {
            String mobile = call.str("mobile", call.str("phone", null));
            if (mobile == null && call.str("unionid", null) != null) {
                return wxLogin(call);
            }
            if (mobile == null) {
                Map<String, Object> u = call.user();
                call.store().issueToken(u);
                return u;
            }
            return login(call.store(), mobile, call.str("password", null));
        });
        s.route("user/wxLogin", UserRoutes::wxLogin);
        s.route("user/info", Call::user);
    }

    /** Password login; a mobile not yet known is registered with that password. */
    public static Map<String, Object> login(Store store, String mobile, String password) throws ApiError {
        if (password == null || password.isEmpty()) {
            throw new ApiError("3009", "账号或密码错误");
        }
        synchronized (store) {
            Map<String, Object> u = store.findUserBy("mobile", mobile);
            if (u == null) {
                u = newUser(store, "用户" + (mobile.length() > 4 ? mobile.substring(mobile.length() - 4) : mobile), "");
                u.put("mobile", mobile);
                u.put("tel", mobile);
                u.put("password", password);
            } else if (!password.equals(u.get("password"))) {
                throw new ApiError("3009", "账号或密码错误");
            }
            store.issueToken(u);
            return u;
        }
    }

    static Map<String, Object> wxLogin(Call call) throws ApiError {
        String unionid = call.str("unionid", null);
        if (unionid == null) {
            throw new ApiError("3010", "微信授权失败");
        }
        Store store = call.store();
        Map<String, Object> u = store.findUserBy("unionid", unionid);
        if (u == null) {
            u = newUser(store, call.str("nickname", "微信用户"), call.str("headimgurl", call.str("head_img", "")));
            u.put("unionid", unionid);
            u.put("sex", call.num("sex", 0));
        }
        store.issueToken(u);
        return u;
    }

    /** Adds a user with every UserInfo field at its default. */
    public static Map<String, Object> newUser(Store store, String nickName, String headImg) {
        Map<String, Object> u = new LinkedHashMap<>();
        u.put("userId", store.nextId());
        u.put("token", "");
        u.put("mobile", "");
        u.put("password", "");
        u.put("nickName", nickName);
        u.put("headImg", headImg);
        u.put("is_vip", 0);
        u.put("is_member", 0);
        u.put("member_end_time", "");
        u.put("dk_is_vip", 0);
        for (String f : new String[]{"qq", "wx", "sign", "tel", "merchant_nickname", "merchant_tel", "merchant_wx",
                "merchant_qq", "merchant_sign", "merchant_head_img"}) {
            u.put(f, "");
        }
        store.users.add(u);
        return u;
    }
}
