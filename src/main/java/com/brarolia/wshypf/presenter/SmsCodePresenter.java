/*
 * Posts the mobile number to user/sendCode, which texts it a verification code; the number is not
 * checked here, and the view hears the outcome through call's callbacks.
 */
package com.brarolia.wshypf.presenter;

import com.brarolia.wshypf.common.base.BaseView;
import com.fasterxml.jackson.core.type.TypeReference;

import java.util.HashMap;
import java.util.Map;

/**
 * Sends an SMS verification code to a mobile number.
 */
public class SmsCodePresenter extends BasePresenter {

    public SmsCodePresenter(String tag, BaseView view) {
        super(tag, view);
    }

    public void sendCode(String mobile) {
        Map<String, Object> params = new HashMap<>();
        params.put("mobile", mobile);
        call("user/sendCode", params, new TypeReference<Object>() {
        });
    }
}
