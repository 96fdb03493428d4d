package com.brarolia.wshypf.presenter;

import com.brarolia.wshypf.common.base.BaseView;
import com.fasterxml.jackson.core.type.TypeReference;

import java.util.HashMap;
import java.util.Map;

/**
 * Logs out on the server: the saved token stops working.
 */
public class LogoutPresenter extends BasePresenter {

    public LogoutPresenter(String tag, BaseView view) {
        super(tag, view);
    }

    /** The flag is the caller's (SettingActivity passes true); the request is the same. */
    public void logout(boolean confirmed) {
        Map<String, Object> params = new HashMap<>();
        // An answer without data still counts as success and reaches onSuccess(tag, null).
        call("user/logout", params, new TypeReference<Object>() {
        });
    }
}
