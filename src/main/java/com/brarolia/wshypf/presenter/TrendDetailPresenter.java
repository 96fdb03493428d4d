/*
 * Fetches one trend by id from trend/detail, sent under the key id rather than trend_id; the
 * answer is parsed into a Trend and reported to the view under this tag.
 */
package com.brarolia.wshypf.presenter;

import com.brarolia.wshypf.bean.Trend;
import com.brarolia.wshypf.common.base.BaseView;
import com.fasterxml.jackson.core.type.TypeReference;

import java.util.HashMap;
import java.util.Map;

/**
 * One trend with its seller's details and whether the user collected it.
 */
public class TrendDetailPresenter extends BasePresenter {

    public TrendDetailPresenter(String tag, BaseView view) {
        super(tag, view);
    }

    public void request(String trendId) {
        Map<String, Object> params = new HashMap<>();
        params.put("id", trendId);
        call("trend/detail", params, new TypeReference<Trend>() {
        });
    }
}
