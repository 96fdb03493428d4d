package com.brarolia.wshypf.presenter;

import com.brarolia.wshypf.bean.Trend;
import com.brarolia.wshypf.common.base.BaseView;
import com.fasterxml.jackson.core.type.TypeReference;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Lists of trends: the user's browse history, and the user's own trends by shelf status.
 */
public class TrendListPresenter extends BasePresenter {

    public TrendListPresenter(String tag, BaseView view) {
        super(tag, view);
    }

    /** The trends the user has viewed, latest first (page, limit). */
    public void request(Map<String, String> params) {
        // Both methods report under the one presenter tag, so the view cannot tell their answers
        // apart by tag.
        call("see/list", new HashMap<String, Object>(params), new TypeReference<List<Trend>>() {
        });
    }

    /** The user's own trends with this shelf status (page, limit, status, content = keyword). */
    public void getTrendList(Map<String, String> params) {
        // status picks the shelf; content is an optional keyword, passed through unchecked.
        call("trend/updown/list", new HashMap<String, Object>(params), new TypeReference<List<Trend>>() {
        });
    }
}
