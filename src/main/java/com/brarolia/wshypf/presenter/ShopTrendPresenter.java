package com.brarolia.wshypf.presenter;

import com.brarolia.wshypf.bean.Trend;
import com.brarolia.wshypf.common.base.BaseView;
import com.fasterxml.jackson.core.type.TypeReference;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * All sellers' trends, a page at a time {page, limit, content (a keyword or a Base64 photo)}.
 */
public class ShopTrendPresenter extends BasePresenter {

    public ShopTrendPresenter(String tag, BaseView view) {
        super(tag, view);
    }

    public void getTrends(Map<String, String> map) {
        // content may be a whole Base64 photo, so this map can be large; it is copied, not
        // inspected.
        Map<String, Object> params = new HashMap<String, Object>(map);
        call("trend/list", params, new TypeReference<List<Trend>>() {
        });
    }
}
