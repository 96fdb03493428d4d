package com.brarolia.wshypf.presenter;

import com.brarolia.wshypf.bean.UserInfo;
import com.brarolia.wshypf.common.base.BaseView;
import com.fasterxml.jackson.core.type.TypeReference;

import java.util.HashMap;
import java.util.Map;

/**
 * Logs in and answers the user with a fresh token: {type "2", phone, password} by password,
 * {type "3", unionid, nickname, head_img} by WeChat, or no account keys to log in again with the
 * saved token.
 */
public class LoginPresenter extends BasePresenter {

    public LoginPresenter(String tag, BaseView view) {
        super(tag, view);
    }

    public void login(Map<String, String> params) {
        // The keys present choose the login mode; they pass through without any check of the mode.
        call("user/login", new HashMap<String, Object>(params), new TypeReference<UserInfo>() {
        });
    }
}
