/*
 * Holds app-wide state in static fields: the instance (also the Context), the current user, the
 * login flag and the album posts picked for moving. onCreate rebuilds the user from JSON in
 * preferences and setUserInfo writes it back. The login flag is read from its own preference at
 * startup and afterwards changes only in memory, through setLogin.
 */
package com.brarolia.wshypf.app;

import android.app.Application;
import android.content.Context;
import android.text.TextUtils;

import com.brarolia.wshypf.bean.UserInfo;
import com.brarolia.wshypf.bean.WSXCBean;
import com.brarolia.wshypf.utils.AppManager;
import com.brarolia.wshypf.utils.SpUtils;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.util.ArrayList;

/**
 * The application: holds the logged-in user (kept in preferences across restarts) and the login flag.
 */
public class AMTApplication extends Application {

    private static AMTApplication instance;
    private static UserInfo userInfo;
    private static boolean login;
    /**
     * Ignoring unknown properties lets saved JSON with fields UserInfo lacks still parse instead
     * of throwing.
     */
    private static final ObjectMapper MAPPER = new ObjectMapper()
            .configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        userInfo = null;
        SpUtils.init();
        String json = SpUtils.get("KEY_USER_INFO", "");
        if (!TextUtils.isEmpty(json)) {
            try {
                userInfo = MAPPER.readValue(json, UserInfo.class);
            } catch (Exception ignored) {
                // Saved JSON that cannot be parsed counts as no user, which also forces login to
                // false below.
                userInfo = null;
            }
        }
        // Both must hold: a stored flag of true without a readable user still gives false.
        login = userInfo != null && (boolean) SpUtils.get("KEY_IS_LOGIN", false);
    }

    public static AMTApplication getInstance() {
        return instance;
    }

    public static Context getContext() {
        return instance;
    }

    public static UserInfo getUserInfo() {
        return userInfo;
    }

    public static void setUserInfo(UserInfo info) {
        userInfo = info;
        try {
            // A null user is saved as an empty string, which onCreate reads back as no user.
            SpUtils.put("KEY_USER_INFO", info == null ? "" : MAPPER.writeValueAsString(info));
        } catch (Exception ignored) {
            SpUtils.put("KEY_USER_INFO", "");
        }
    }

    public static boolean isLogin() {
        return login;
    }

    public static void setLogin(boolean isLogin) {
        login = isLogin;
    }

    public static void removeAllActivity() {
        AppManager.getInstance().finishAll();
    }

    private static ArrayList<WSXCBean> wsxcBeans = new ArrayList<>();

    /** The album posts picked to be moved (WSXCCopyWebActivity → WsGoodSettingActivity). */
    public static void setWsxcBeans(ArrayList<WSXCBean> beans) {
        // Null becomes an empty list, so getWsxcBeans never returns null; a given list is kept as
        // is, not copied.
        wsxcBeans = beans == null ? new ArrayList<>() : beans;
    }

    public static ArrayList<WSXCBean> getWsxcBeans() {
        return wsxcBeans;
    }
}
