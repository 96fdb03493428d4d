package com.brarolia.wshypf.presenter;

import com.brarolia.wshypf.common.base.BaseView;
import com.fasterxml.jackson.core.type.TypeReference;

import java.util.HashMap;
import java.util.Map;

/**
 * Puts the user's trends on the shelf in one request.
 */
public class BatchUpPresenter extends BasePresenter {

    public BatchUpPresenter(String tag, BaseView view) {
        super(tag, view);
    }

    /** {@code ids}: trend ids joined with "|". */
    public void batchUp(String ids) {
        Map<String, Object> params = new HashMap<>();
        // The same "|" joined form as batchDel, e.g. "3|8"; not split or checked here.
        params.put("ids", ids);
        call("trend/updown/batchUp", params, new TypeReference<Object>() {
        });
    }
}
