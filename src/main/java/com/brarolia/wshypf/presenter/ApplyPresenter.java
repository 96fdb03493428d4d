/*
 * Posts the applicant's WeChat id and phone to goods/apply through BasePresenter.call, which shows
 * loading, reports the result or the error to the view under this tag, then hides loading.
 */
package com.brarolia.wshypf.presenter;

import com.brarolia.wshypf.common.base.BaseView;
import com.fasterxml.jackson.core.type.TypeReference;

import java.util.HashMap;
import java.util.Map;

/**
 * Sends an application to become a supplier.
 */
public class ApplyPresenter extends BasePresenter {

    public ApplyPresenter(String tag, BaseView view) {
        super(tag, view);
    }

    public void apply(String wx, String phone) {
        Map<String, Object> params = new HashMap<>();
        params.put("wx", wx);
        params.put("phone", phone);
        call("goods/apply", params, new TypeReference<Object>() {
        });
    }
}
