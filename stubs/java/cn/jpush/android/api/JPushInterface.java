// Stand-in for JPush (JPushInterface): no real push service; keeps a stable in-memory registration id.
package cn.jpush.android.api;

import android.content.Context;
import android.content.Intent;

public final class JPushInterface {

    private static int counter;
    private static String registrationId;
    private static boolean registrationSent;
    private static String alias;

    private JPushInterface() {
    }

    public static void setDebugMode(boolean debug) {
    }

    /**
     * Like the real SDK after a successful registration, sends the app-local
     * "cn.jpush.android.intent.REGISTRATION" broadcast (extra "cn.jpush.android.REGISTRATION_ID"),
     * once per process.
     */
    public static void init(Context context) {
        String id = getRegistrationID(context);
        synchronized (JPushInterface.class) {
            if (registrationSent) {
                return;
            }
            registrationSent = true;
        }
        Intent intent = new Intent("cn.jpush.android.intent.REGISTRATION");
        intent.setPackage(context.getPackageName());
        intent.putExtra("cn.jpush.android.REGISTRATION_ID", id);
        context.sendBroadcast(intent);
    }

    /** A stable id for this process: derived from the package name and a per-process counter. */
    public static synchronized String getRegistrationID(Context context) {
        if (registrationId == null) {
            String pkg = context.getApplicationContext() != null
                    ? context.getApplicationContext().getPackageName() : context.getPackageName();
            registrationId = "stub" + Integer.toHexString(pkg.hashCode()) + "-" + (++counter);
        }
        return registrationId;
    }

    /**
     * Does nothing here, unlike JPush, which keeps only the latest maxNum notifications shown.
     */
    public static void setLatestNotificationNumber(Context context, int maxNum) {
    }

    /** Remembers the alias in memory only (no server). */
    public static synchronized void setAlias(Context context, int sequence, String newAlias) {
        alias = newAlias;
    }
}
