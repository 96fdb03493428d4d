/*
 * Builds the parameters for one "user/head" request, with the seller's id under "user_id". It
 * passes them to BasePresenter's call with a TypeReference so the answer is read as a UserHead.
 */
package com.brarolia.wshypf.presenter;

import com.brarolia.wshypf.bean.UserHead;
import com.brarolia.wshypf.common.base.BaseView;
import com.fasterxml.jackson.core.type.TypeReference;

import java.util.HashMap;
import java.util.Map;

/**
 * A seller's shop header: name, head, rights, counters, follow state.
 */
public class UserHeadPresenter extends BasePresenter {

    public UserHeadPresenter(String tag, BaseView view) {
        super(tag, view);
    }

    /**
     * Each call sends a fresh request; nothing is cached or deduplicated here.
     */
    public void request(String userId) {
        Map<String, Object> params = new HashMap<>();
        params.put("user_id", userId);
        call("user/head", params, new TypeReference<UserHead>() {
        });
    }
}
