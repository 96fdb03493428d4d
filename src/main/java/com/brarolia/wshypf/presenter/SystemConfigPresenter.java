/*
 * Fetches the app configuration from system/config with an empty parameter map; the answer is
 * parsed into a SystemConfig and passed to the view's onSuccess.
 */
package com.brarolia.wshypf.presenter;

import com.brarolia.wshypf.bean.SystemConfig;
import com.brarolia.wshypf.common.base.BaseView;
import com.fasterxml.jackson.core.type.TypeReference;

import java.util.HashMap;

/**
 * Fetches the app's configuration ({@link SystemConfig}).
 */
public class SystemConfigPresenter extends BasePresenter {

    public SystemConfigPresenter(String tag, BaseView view) {
        super(tag, view);
    }

    public void request() {
        call("system/config", new HashMap<String, Object>(), new TypeReference<SystemConfig>() {
        });
    }
}
