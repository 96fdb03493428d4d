/*
 * Fetches the agreement or info page with the given id from agreement/get; the answer is parsed
 * into an Agreement and handed to the view's onSuccess under this tag.
 */
package com.brarolia.wshypf.presenter;

import com.brarolia.wshypf.bean.Agreement;
import com.brarolia.wshypf.common.base.BaseView;
import com.fasterxml.jackson.core.type.TypeReference;

import java.util.HashMap;
import java.util.Map;

/**
 * Fetches one agreement or info page by its id.
 */
public class GetAgreementPresenter extends BasePresenter {

    public GetAgreementPresenter(String tag, BaseView view) {
        super(tag, view);
    }

    public void getAgreement(String id) {
        Map<String, Object> params = new HashMap<>();
        params.put("id", id);
        call("agreement/get", params, new TypeReference<Agreement>() {
        });
    }
}
