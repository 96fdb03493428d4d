/*
 * Pairs a JSON-mapped item (id, class_name, img_url) with a local selection flag. The flag starts
 * false in every new instance and is changed only through setSelect.
 */
package com.brarolia.wshypf.bean;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class Goods {

    // 映射 JSON 中的 "id" 字段
    private String id;

    // 映射 JSON 中的 "class_name" 字段
    private String class_name;

    // 映射 JSON 中的 "img_url" 字段
    private String img_url;

    /**
     * Not among the commented JSON keys, but Jackson sees it through isSelect()/setSelect as a
     * property named "select".
     */
    private boolean isSelect;

    public String getClass_name() {
        return class_name;
    }

    public String getId() {
        return id;
    }

    public String getImg_url() {
        return img_url;
    }

    public boolean isSelect() {
        return isSelect;
    }

    public void setClass_name(String class_name) {
        this.class_name = class_name;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setImg_url(String img_url) {
        this.img_url = img_url;
    }

    public void setSelect(boolean select) {
        isSelect = select;
    }
}
