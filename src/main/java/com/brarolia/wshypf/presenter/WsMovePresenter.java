package com.brarolia.wshypf.presenter;

import com.brarolia.wshypf.bean.WSXCBean;
import com.brarolia.wshypf.common.base.BaseView;
import com.fasterxml.jackson.core.type.TypeReference;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Moves album posts into the user's own trends (data: how many were moved).
 */
public class WsMovePresenter extends BasePresenter {

    public WsMovePresenter(String tag, BaseView view) {
        super(tag, view);
    }

    /**
     * The whole list is sent under one key. The answer is parsed as an Integer.
     */
    public void move(List<WSXCBean> list) {
        Map<String, Object> params = new HashMap<>();
        params.put("list", list);
        call("album/move", params, new TypeReference<Integer>() {
        });
    }
}
