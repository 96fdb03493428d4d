/*
 * Fetches the categories of the seller with the given user id from fenlei/list; BasePresenter.call
 * parses the answer as a list of FenLei and reports it to the view under this tag.
 */
package com.brarolia.wshypf.presenter;

import com.brarolia.wshypf.bean.FenLei;
import com.brarolia.wshypf.common.base.BaseView;
import com.fasterxml.jackson.core.type.TypeReference;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * A seller's categories.
 */
public class FenLeiListPresenter extends BasePresenter {

    public FenLeiListPresenter(String tag, BaseView view) {
        super(tag, view);
    }

    public void request(String userId) {
        Map<String, Object> params = new HashMap<>();
        params.put("user_id", userId);
        call("fenlei/list", params, new TypeReference<List<FenLei>>() {
        });
    }
}
