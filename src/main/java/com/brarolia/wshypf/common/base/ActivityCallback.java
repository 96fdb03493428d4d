package com.brarolia.wshypf.common.base;

/**
 * Session events a screen can react to: logged out, token renewed, user data changed.
 */
public interface ActivityCallback {
    /**
     * Token and user arrive as strings, in the form they are kept.
     */
    void onLogout();

    void onTokenUpdated(String token);

    void onUserUpdated(String user);
}
