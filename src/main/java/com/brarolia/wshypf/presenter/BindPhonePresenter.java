package com.brarolia.wshypf.presenter;

import com.brarolia.wshypf.bean.UserInfo;
import com.brarolia.wshypf.common.base.BaseView;
import com.fasterxml.jackson.core.type.TypeReference;

import java.util.HashMap;
import java.util.Map;

/**
 * Binds a mobile number, proven by the SMS code sent to it, to the logged-in user; answers the user.
 */
public class BindPhonePresenter extends BasePresenter {

    public BindPhonePresenter(String tag, BaseView view) {
        super(tag, view);
    }

    public void bindPhone(String mobile, String code) {
        Map<String, Object> params = new HashMap<>();
        params.put("mobile", mobile);
        params.put("code", code);
        // The answer is the whole user after binding, not just a status.
        call("user/bindPhone", params, new TypeReference<UserInfo>() {
        });
    }
}
