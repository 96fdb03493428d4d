package com.brarolia.wshypf.bean;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.util.List;

/**
 * A post picked on a WeChat album page to be moved: its title and image urls.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class WSXCBean {
    private String title;
    /**
     * Null, not empty, when the JSON has no imgs key.
     */
    private List<String> imgs;

    public String getTitle() { return title; }
    public void setTitle(String title) { this.title = title; }
    public List<String> getImgs() { return imgs; }
    public void setImgs(List<String> imgs) { this.imgs = imgs; }
}
