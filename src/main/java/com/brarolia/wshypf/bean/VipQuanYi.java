package com.brarolia.wshypf.bean;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * One membership benefit: its name and the text of its detail page.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class VipQuanYi {
    private String name;
    /**
     * The text of the detail page; null when the key is absent.
     */
    private String details;

    public String getName() { return name; }
    public void setName(String name) { this.name = name; }
    public String getDetails() { return details; }
    public void setDetails(String details) { this.details = details; }
}
