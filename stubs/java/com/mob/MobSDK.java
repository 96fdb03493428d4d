// Stand-in for Mob MobSDK: no real service; the privacy-policy answer is only remembered.
package com.mob;

public final class MobSDK {

    private static boolean policyGranted;

    private MobSDK() {
    }

    /** The app passes a null callback; the stand-in never calls it. */
    public static void submitPolicyGrantResult(boolean granted, Object callback) {
        policyGranted = granted;
    }
}
