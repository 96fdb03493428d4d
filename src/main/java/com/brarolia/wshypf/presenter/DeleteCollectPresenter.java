/*
 * Deletes a collection folder by copying the caller's params (folder_id) into a new map and
 * posting them to folder/delete; the answer reaches the view untyped, as Object.
 */
package com.brarolia.wshypf.presenter;

import com.brarolia.wshypf.common.base.BaseView;
import com.fasterxml.jackson.core.type.TypeReference;

import java.util.HashMap;
import java.util.Map;

/**
 * Deletes one collection folder (folder_id) and the collects in it.
 */
public class DeleteCollectPresenter extends BasePresenter {

    public DeleteCollectPresenter(String tag, BaseView view) {
        super(tag, view);
    }

    public void request(Map<String, String> params) {
        call("folder/delete", new HashMap<String, Object>(params), new TypeReference<Object>() {
        });
    }
}
