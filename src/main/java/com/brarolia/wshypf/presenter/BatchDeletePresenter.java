package com.brarolia.wshypf.presenter;

import com.brarolia.wshypf.common.base.BaseView;
import com.fasterxml.jackson.core.type.TypeReference;

import java.util.HashMap;
import java.util.Map;

/**
 * Deletes the user's trends in one request.
 */
public class BatchDeletePresenter extends BasePresenter {

    public BatchDeletePresenter(String tag, BaseView view) {
        super(tag, view);
    }

    /** {@code ids}: trend ids joined with "|". */
    public void batchDelete(String ids) {
        Map<String, Object> params = new HashMap<>();
        // One string, e.g. "12|15|20"; an empty string is sent unchanged.
        params.put("ids", ids);
        call("trend/updown/batchDel", params, new TypeReference<Object>() {
        });
    }
}
