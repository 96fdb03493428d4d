package com.brarolia.wshypf.presenter;

import com.brarolia.wshypf.bean.Trend;
import com.brarolia.wshypf.common.base.BaseView;
import com.fasterxml.jackson.core.type.TypeReference;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * One seller's trends, a page at a time {page, limit, user_id, content (a keyword or a Base64 photo)}.
 */
public class UserTrendPresenter extends BasePresenter {

    public UserTrendPresenter(String tag, BaseView view) {
        super(tag, view);
    }

    /**
     * call gets a copy of the map, so the caller can change its own map and reuse it for the next
     * page.
     */
    public void getTrends(Map<String, String> map) {
        Map<String, Object> params = new HashMap<String, Object>(map);
        call("trend/user", params, new TypeReference<List<Trend>>() {
        });
    }
}
