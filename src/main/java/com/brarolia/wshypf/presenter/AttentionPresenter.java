/*
 * Toggles following a seller by posting user_id to user/attention; BasePresenter.call parses the
 * answer as a string-keyed map and hands it to the view's onSuccess under this tag.
 */
package com.brarolia.wshypf.presenter;

import com.brarolia.wshypf.common.base.BaseView;
import com.fasterxml.jackson.core.type.TypeReference;

import java.util.HashMap;
import java.util.Map;

/**
 * Follows the seller, or unfollows one already followed; answers {is_attention}.
 */
public class AttentionPresenter extends BasePresenter {

    public AttentionPresenter(String tag, BaseView view) {
        super(tag, view);
    }

    public void request(String userId) {
        Map<String, Object> params = new HashMap<>();
        params.put("user_id", userId);
        call("user/attention", params, new TypeReference<Map<String, Object>>() {
        });
    }
}
