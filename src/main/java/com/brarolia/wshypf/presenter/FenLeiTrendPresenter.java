package com.brarolia.wshypf.presenter;

import com.brarolia.wshypf.bean.Trend;
import com.brarolia.wshypf.common.base.BaseView;
import com.fasterxml.jackson.core.type.TypeReference;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The trends of one category, a page at a time {page, limit, dynamic_class_label_id}.
 */
public class FenLeiTrendPresenter extends BasePresenter {

    public FenLeiTrendPresenter(String tag, BaseView view) {
        super(tag, view);
    }

    public void request(Map<String, String> map) {
        // dynamic_class_label_id picks the category; the copy lets the caller change its map for
        // the next page.
        Map<String, Object> params = new HashMap<String, Object>(map);
        call("trend/fenlei", params, new TypeReference<List<Trend>>() {
        });
    }
}
