package stubserver;

import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicLong;

/**
 * In-memory data. Records are plain {@code Map<String,Object>} (JSON objects); lists are copy-on-write, so
 * they can be iterated, added to and removed from anywhere. The server runs every route while holding this
 * store's monitor, so a route may also change records freely; code outside a request (tests) that changes
 * records should do the same: {@code synchronized (store) {...}}.
 */
public class Store {
    public final List<Map<String, Object>> users = new CopyOnWriteArrayList<>();
    public final Map<String, String> tokenToUserId = new ConcurrentHashMap<>();
    public final Map<String, List<Map<String, Object>>> tables = new ConcurrentHashMap<>();
    /** Uploaded files by name ("10001.jpg"), served at GET /files/NAME. */
    public final Map<String, byte[]> files = new ConcurrentHashMap<>();
    private final AtomicLong ids = new AtomicLong(10000);

    /** A new unique id ("10001", "10002", ...), shared by all tables. */
    public String nextId() {
        return String.valueOf(ids.incrementAndGet());
    }

    public String newToken() {
        return UUID.randomUUID().toString().replace("-", "");
    }

    /** The per-area collection {@code name}, created empty on first use. */
    public List<Map<String, Object>> table(String name) {
        return tables.computeIfAbsent(name, k -> new CopyOnWriteArrayList<>());
    }

    /** First user whose {@code field} equals {@code value} (compared as strings), or null. */
    public synchronized Map<String, Object> findUserBy(String field, Object value) {
        return findBy(users, field, value);
    }

    /** First record of {@code list} whose {@code field} equals {@code value} (compared as strings), or null. */
    public synchronized Map<String, Object> findBy(List<Map<String, Object>> list, String field, Object value) {
        if (value == null) {
            return null;
        }
        String v = String.valueOf(value);
        for (Map<String, Object> r : list) {
            if (Objects.equals(v, r.get(field) == null ? null : String.valueOf(r.get(field)))) {
                return r;
            }
        }
        return null;
    }

    /** The user of a token, or null. */
    public synchronized Map<String, Object> userForToken(String token) {
        String id = token == null ? null : tokenToUserId.get(token);
        return id == null ? null : findUserBy("userId", id);
    }

    /** Gives the user a fresh token (older tokens stay valid), stores it in the record and returns it. */
    public synchronized String issueToken(Map<String, Object> user) {
        String token = newToken();
        tokenToUserId.put(token, String.valueOf(user.get("userId")));
        user.put("token", token);
        return token;
    }

    /** Forgets every record and token. */
    public synchronized void clear() {
        users.clear();
        tokenToUserId.clear();
        tables.clear();
        files.clear();
    }
}
