// Stand-in for JCore (JCollectionAuth): no real service; the settings are ignored.
package cn.jiguang.api.utils;

import android.content.Context;

public final class JCollectionAuth {

    private JCollectionAuth() {
    }

    public static void enableAutoWakeup(Context context, boolean enable) {
    }

    public static void setAuth(Context context, boolean auth) {
    }
}
