/*
 * Fetches a page of the user's shared trends: the caller's params are copied into the
 * Object-valued map that call needs and posted to share/list.
 */
package com.brarolia.wshypf.presenter;

import com.brarolia.wshypf.bean.Trend;
import com.brarolia.wshypf.common.base.BaseView;
import com.fasterxml.jackson.core.type.TypeReference;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The trends the user has shared (page, limit), latest first.
 */
public class ShareListPresenter extends BasePresenter {

    public ShareListPresenter(String tag, BaseView view) {
        super(tag, view);
    }

    public void getShareList(Map<String, String> params) {
        call("share/list", new HashMap<String, Object>(params), new TypeReference<List<Trend>>() {
        });
    }
}
