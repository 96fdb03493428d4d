package stubserver;

import java.util.ArrayList;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/** Profile edits, avatar upload (images kept in {@link Store#files}, served at GET /files/NAME) and complaints. */
public final class ProfileRoutes {
    private static final String[] FIELDS = {"nickName", "tel", "wx", "qq", "sign", "merchant_nickname",
            "merchant_tel", "merchant_wx", "merchant_qq", "merchant_sign"};

    private ProfileRoutes() {
    }

    public static void register(StubServer s) {
        // {nickname|nickName, tel, wx, qq, sign, merchant_*} (any subset) → the updated user.
        s.route("user/edit", call -> {
            Map<String, Object> u = call.user();
            Map<String, Object> p = new LinkedHashMap<>(call.params());
            if (p.containsKey("nickname")) {
                p.put("nickName", p.remove("nickname"));
            }
            for (String f : new String[]{"nickName", "merchant_nickname"}) {
                if (p.containsKey(f) && String.valueOf(p.get(f)).trim().isEmpty()) {
                    throw new ApiError("2001", "昵称不能为空");
                }
            }
            for (String f : FIELDS) {
                if (p.containsKey(f)) {
                    u.put(f, p.get(f) == null ? "" : String.valueOf(p.get(f)));
                }
            }
            return u;
        });
        // {file: base64 image, type: "user"|"shop"} → {head: its URL}, set as that avatar of the user
        s.route("user/uploadHead", call -> {
            Map<String, Object> u = call.user();
            Map<String, Object> m = new LinkedHashMap<>();
            m.put("head", saveFile(s, call, "file"));
            u.put("shop".equals(call.str("type", "")) ? "merchant_head_img" : "headImg", m.get("head"));
            return m;
        });
        // {content, user_id_to, feedback_model_name, wx, phone, file1..file3 (base64, optional)} → stored.
        s.route("complain/submit", call -> {
            Map<String, Object> u = call.user();
            if (call.str("content", "").trim().isEmpty()) {
                throw new ApiError("2002", "请输入投诉理由");
            }
            Map<String, Object> c = new LinkedHashMap<>();
            c.put("id", call.store().nextId());
            c.put("user_id", u.get("userId"));
            for (String f : new String[]{"content", "user_id_to", "feedback_model_name", "wx", "phone"}) {
                c.put(f, call.str(f, ""));
            }
            List<String> imgs = new ArrayList<>();
            for (int i = 1; call.params().containsKey("file" + i); i++) {
                imgs.add(saveFile(s, call, "file" + i));
            }
            c.put("imgs", imgs);
            call.store().table("complain").add(c);
            return "";
        });
    }

    /** Decodes the base64 param {@code name} into a stored file; returns the URL that serves it. */
    static String saveFile(StubServer s, Call call, String name) throws ApiError {
        byte[] bytes;
        try {
            bytes = Base64.getDecoder().decode(call.str(name, ""));
        } catch (IllegalArgumentException e) {
            bytes = new byte[0];
        }
        if (bytes.length == 0) {
            throw new ApiError("2003", "图片上传失败");
        }
        String file = call.store().nextId() + ".jpg";
        call.store().files.put(file, bytes);
        return "http://localhost:" + s.getPort() + "/files/" + file;
    }
}
