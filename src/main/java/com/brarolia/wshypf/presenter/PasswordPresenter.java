package com.brarolia.wshypf.presenter;

import com.brarolia.wshypf.common.base.BaseView;
import com.fasterxml.jackson.core.type.TypeReference;

import java.util.HashMap;
import java.util.Map;

/**
 * Sets the password of a mobile number, proven by the SMS code sent to it (password already md5).
 */
public class PasswordPresenter extends BasePresenter {

    public PasswordPresenter(String tag, BaseView view) {
        super(tag, view);
    }

    public void setPassword(String mobile, String code, String password) {
        Map<String, Object> params = new HashMap<>();
        params.put("mobile", mobile);
        params.put("code", code);
        // Sent exactly as given; the caller must hash the password first.
        params.put("password", password);
        call("user/setPassword", params, new TypeReference<Object>() {
        });
    }
}
