/*
 * Fetches one page of a collection folder's trends: the caller's string params are copied into a
 * fresh Object-valued map, posted to collect/list, and the answer is parsed as a list of Trend.
 */
package com.brarolia.wshypf.presenter;

import com.brarolia.wshypf.bean.Trend;
import com.brarolia.wshypf.common.base.BaseView;
import com.fasterxml.jackson.core.type.TypeReference;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The trends collected in one folder (folder_id, page, limit).
 */
public class CollectListPresenter extends BasePresenter {

    public CollectListPresenter(String tag, BaseView view) {
        super(tag, view);
    }

    public void request(Map<String, String> params) {
        call("collect/list", new HashMap<String, Object>(params), new TypeReference<List<Trend>>() {
        });
    }
}
