// Stand-in for Mob ShareSDK (PlatformDb): in-memory store of a platform's signed-in user values.
package cn.sharesdk.framework;

import java.util.HashMap;
import java.util.Map;

public class PlatformDb {

    private final Map<String, String> values = new HashMap<>();

    PlatformDb() {
    }

    /** The value for a key ("nickname", "icon", "unionid", "gender"...), or null. */
    public synchronized String get(String key) {
        return values.get(key);
    }

    /** Lets a test seed the values a real sign-in would have stored. */
    public synchronized void put(String key, String value) {
        values.put(key, value);
    }
}
