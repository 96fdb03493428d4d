package stubserver;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Random;

/**
 * SMS codes, code login, password, phone binding and account cancellation. There is no SMS service: a
 * sent code is kept in table "sms_code" {mobile, code} until it is used (tests read it there).
 */
public final class AccountRoutes {
    private static final Random RANDOM = new Random();

    private AccountRoutes() {
    }

    public static void register(StubServer s) {
        // {mobile} → a new 6-digit code for that number.
        s.route("user/sendCode", call -> {
            String mobile = call.str("mobile", "");
            if (!mobile.matches("1[3-9]\\d{9}")) {
                throw new ApiError("1002", "手机号格式不正确");
            }
            Map<String, Object> r = call.store().findBy(call.store().table("sms_code"), "mobile", mobile);
            if (r == null) {
                r = new LinkedHashMap<>();
                r.put("mobile", mobile);
                call.store().table("sms_code").add(r);
            }
            r.put("code", String.format("%06d", RANDOM.nextInt(1000000)));
            return null;
        });
        // {type "1", phone, code[, openid, head_img, nickname]} → code login (a new number registers; the
        // openid binds that third-party account to it); any other login goes to the route registered before.
        Route before = s.routeOf("user/login");
        s.route("user/login", call -> {
            if (call.str("code") == null) {
                return before.handle(call);
            }
            String mobile = call.str("phone", "");
            useCode(call.store(), mobile, call.str("code"));
            Map<String, Object> u = call.store().findUserBy("mobile", mobile);
            if (u == null) {
                u = UserRoutes.newUser(call.store(), "用户" + mobile.substring(mobile.length() - 4), "");
                u.put("mobile", mobile);
                u.put("tel", mobile);
            }
            if (call.str("openid", null) != null) {
                u.put("unionid", call.str("openid"));
                u.put("nickName", call.str("nickname", String.valueOf(u.get("nickName"))));
                u.put("headImg", call.str("head_img", String.valueOf(u.get("headImg"))));
            }
            call.store().issueToken(u);
            return u;
        });
        // {mobile, code, password} → that number's password (forgot, change or set).
        s.route("user/setPassword", call -> {
            String mobile = call.str("mobile", "");
            useCode(call.store(), mobile, call.str("code"));
            Map<String, Object> u = call.store().findUserBy("mobile", mobile);
            if (u == null) {
                throw new ApiError("1004", "该手机号未注册");
            }
            u.put("password", call.str("password", ""));
            return null;
        });
        // {mobile, code} → bound to the logged-in user.
        s.route("user/bindPhone", call -> {
            Map<String, Object> u = call.user();
            String mobile = call.str("mobile", "");
            useCode(call.store(), mobile, call.str("code"));
            Map<String, Object> other = call.store().findUserBy("mobile", mobile);
            if (other != null && other != u) {
                throw new ApiError("1005", "该手机号已绑定其他账号");
            }
            u.put("mobile", mobile);
            u.put("tel", mobile);
            return u;
        });
        // The logged-in account is deleted with all its tokens.
        s.route("user/cancel", call -> {
            Map<String, Object> u = call.user();
            call.store().users.remove(u);
            call.store().tokenToUserId.values().removeIf(id -> id.equals(String.valueOf(u.get("userId"))));
            return null;
        });
    }

    /** Checks the code last sent to {@code mobile} and uses it up. */
    static void useCode(Store store, String mobile, String code) throws ApiError {
        Map<String, Object> r = store.findBy(store.table("sms_code"), "mobile", mobile);
        if (r == null || code == null || !code.equals(r.get("code"))) {
            throw new ApiError("1003", "验证码错误");
        }
        store.table("sms_code").remove(r);
    }
}
