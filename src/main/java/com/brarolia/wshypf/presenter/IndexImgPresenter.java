/*
 * Fetches the home images' URLs from indexImg/list with no parameters; the empty map still goes
 * through BasePresenter.call, which parses a list of strings.
 */
package com.brarolia.wshypf.presenter;

import com.brarolia.wshypf.common.base.BaseView;
import com.fasterxml.jackson.core.type.TypeReference;

import java.util.HashMap;
import java.util.List;

/**
 * Fetches the guide (home) images' URLs ({@code List<String>}).
 */
public class IndexImgPresenter extends BasePresenter {

    public IndexImgPresenter(String tag, BaseView view) {
        super(tag, view);
    }

    public void request() {
        call("indexImg/list", new HashMap<String, Object>(), new TypeReference<List<String>>() {
        });
    }
}
