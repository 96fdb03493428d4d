/*
 * Fetches one page of the user's collection folders by copying the caller's string params into the
 * Object-valued map that call needs and posting them to folder/list; the answer is parsed as a
 * list of CollectPacket.
 */
package com.brarolia.wshypf.presenter;

import com.brarolia.wshypf.bean.CollectPacket;
import com.brarolia.wshypf.common.base.BaseView;
import com.fasterxml.jackson.core.type.TypeReference;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The user's collection folders (page, limit).
 */
public class CollectPacketListPresenter extends BasePresenter {

    public CollectPacketListPresenter(String tag, BaseView view) {
        super(tag, view);
    }

    public void request(Map<String, String> params) {
        call("folder/list", new HashMap<String, Object>(params), new TypeReference<List<CollectPacket>>() {
        });
    }
}
