/*
 * Asks version/latest for the newest app version with no parameters; the answer is parsed into a
 * VersionInfo and handed to the view's onSuccess under this tag.
 */
package com.brarolia.wshypf.presenter;

import com.brarolia.wshypf.bean.VersionInfo;
import com.brarolia.wshypf.common.base.BaseView;
import com.fasterxml.jackson.core.type.TypeReference;

import java.util.HashMap;

/**
 * Asks the server for the latest app version ({@link VersionInfo}).
 */
public class UpdatePresenter extends BasePresenter {

    public UpdatePresenter(String tag, BaseView view) {
        super(tag, view);
    }

    public void request() {
        call("version/latest", new HashMap<String, Object>(), new TypeReference<VersionInfo>() {
        });
    }
}
