// Stand-in for JAnalytics (JAnalyticsInterface): no real analytics service; events are dropped.
package cn.jiguang.analytics.android.api;

import android.content.Context;

public final class JAnalyticsInterface {

    private JAnalyticsInterface() {
    }

    public static void init(Context context) {
    }

    public static void setDebugMode(boolean debug) {
    }

    public static void onEvent(Context context, Event event) {
    }
}
