/*
 * Saves a collection folder's name through folder/save; whether the server creates a folder or
 * renames one depends only on whether a folder_id is sent.
 */
package com.brarolia.wshypf.presenter;

import com.brarolia.wshypf.common.base.BaseView;
import com.fasterxml.jackson.core.type.TypeReference;

import java.util.HashMap;
import java.util.Map;

/**
 * Creates a collection folder (no folderId) or renames one.
 */
public class FolderPresenter extends BasePresenter {

    public FolderPresenter(String tag, BaseView view) {
        super(tag, view);
    }

    public void save(String folderId, String name) {
        Map<String, Object> params = new HashMap<>();
        // A null folderId leaves folder_id out of the request, which asks for a new folder.
        if (folderId != null) {
            params.put("folder_id", folderId);
        }
        params.put("name", name);
        call("folder/save", params, new TypeReference<Object>() {
        });
    }
}
