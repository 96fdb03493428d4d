package stubserver;

import com.fasterxml.jackson.core.JsonProcessingException;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Map;

/** One request as a route sees it: the JSON body's params, the {@code token} header, the store. */
public class Call {
    private final StubServer server;
    private final String path;
    private final Map<String, Object> params;
    private final String token;

    public Call(StubServer server, String path, Map<String, Object> params, String token) {
        this.server = server;
        this.path = path;
        this.params = params;
        this.token = token == null ? "" : token;
    }

    public String path() {
        return path;
    }

    public Map<String, Object> params() {
        return params;
    }

    public String token() {
        return token;
    }

    public Store store() {
        return server.store();
    }

    /** The param as a string (numbers/booleans as text, lists/objects as JSON), or null when absent. */
    public String str(String name) {
        Object v = params.get(name);
        if (v == null) {
            return null;
        }
        if (v instanceof Map || v instanceof Collection) {
            try {
                return StubServer.JSON.writeValueAsString(v);
            } catch (JsonProcessingException e) {
                return String.valueOf(v);
            }
        }
        return String.valueOf(v);
    }

    /** The param as a string, or {@code def} when absent or empty. */
    public String str(String name, String def) {
        String v = str(name);
        return v == null || v.isEmpty() ? def : v;
    }

    /** The param as an int, or {@code def} when absent or not a number. */
    public int num(String name, int def) {
        Object v = params.get(name);
        if (v instanceof Number) {
            return ((Number) v).intValue();
        }
        try {
            return v == null ? def : (int) Double.parseDouble(String.valueOf(v).trim());
        } catch (NumberFormatException e) {
            return def;
        }
    }

    /** The token's user record, else ApiError("-2", "登录已失效，请重新登录"). */
    public Map<String, Object> user() throws ApiError {
        Map<String, Object> u = store().userForToken(token);
        if (u == null) {
            throw new ApiError("-2", "登录已失效，请重新登录");
        }
        return u;
    }

    /** The page of {@code list} named by params {@code page} (1-based, default 1) and {@code limit} (default 10). */
    public <E> List<E> page(List<E> list) {
        int page = Math.max(1, num("page", 1));
        int limit = num("limit", 10);
        if (limit <= 0) {
            limit = 10;
        }
        long from = (long) (page - 1) * limit;
        if (from >= list.size()) {
            return Collections.emptyList();
        }
        return new ArrayList<>(list.subList((int) from, (int) Math.min(list.size(), from + limit)));
    }
}
