/*
 * Deletes the logged-in account by posting an empty parameter map to user/cancel; the view gets
 * the usual loading, success or error callbacks.
 */
package com.brarolia.wshypf.presenter;

import com.brarolia.wshypf.common.base.BaseView;
import com.fasterxml.jackson.core.type.TypeReference;

import java.util.HashMap;

/**
 * Cancels (deletes) the logged-in account on the server.
 */
public class LogoutPresenter2 extends BasePresenter {

    public LogoutPresenter2(String tag, BaseView view) {
        super(tag, view);
    }

    public void logout() {
        call("user/cancel", new HashMap<String, Object>(), new TypeReference<Object>() {
        });
    }
}
