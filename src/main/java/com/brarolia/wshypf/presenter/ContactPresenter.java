package com.brarolia.wshypf.presenter;

import com.brarolia.wshypf.common.base.BaseView;
import com.fasterxml.jackson.core.type.TypeReference;

import java.util.HashMap;
import java.util.Map;

/**
 * Tells the server that the user took a seller's contact: type "1" WeChat, "2" QQ, "3" phone.
 */
public class ContactPresenter extends BasePresenter {

    public ContactPresenter(String tag, BaseView view) {
        super(tag, view);
    }

    public void copyContact(String type, String userId) {
        Map<String, Object> params = new HashMap<>();
        // Not checked here; anything outside "1" to "3" is left for the server to reject.
        params.put("type", type);
        params.put("user_id", userId);
        call("contact/copy", params, new TypeReference<Object>() {
        });
    }
}
