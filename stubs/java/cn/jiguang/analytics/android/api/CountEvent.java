// Stand-in for JAnalytics (CountEvent): a counting event with an id.
package cn.jiguang.analytics.android.api;

public class CountEvent extends Event {

    public CountEvent(String eventId) {
        super(eventId);
    }
}
