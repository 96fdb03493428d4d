package com.brarolia.wshypf.presenter;

import com.brarolia.wshypf.common.base.BaseView;
import com.fasterxml.jackson.core.type.TypeReference;

import java.util.HashMap;
import java.util.Map;

/**
 * Reports a finished share of a trend: it goes into the user's share history.
 */
public class TrendSharePresenter extends BasePresenter {

    public TrendSharePresenter(String tag, BaseView view) {
        super(tag, view);
    }

    public void request(String trendId) {
        Map<String, Object> params = new HashMap<>();
        params.put("trend_id", trendId);
        // Sent once per call; nothing here guards against reporting the same share twice.
        call("share/add", params, new TypeReference<Object>() {
        });
    }
}
