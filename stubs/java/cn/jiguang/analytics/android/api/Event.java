// Stand-in for JAnalytics (Event): an analytics event holding an id and key/value pairs.
package cn.jiguang.analytics.android.api;

import java.util.HashMap;
import java.util.Map;

public abstract class Event {

    private final String eventId;
    private final Map<String, String> values = new HashMap<>();

    protected Event(String eventId) {
        this.eventId = eventId;
    }

    public Event addKeyValue(String key, String value) {
        values.put(key, value);
        return this;
    }
}
