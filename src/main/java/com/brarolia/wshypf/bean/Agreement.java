/*
 * Carries one server page as id, title and HTML content, filled by Jackson through the setters,
 * while JSON fields not listed here are skipped.
 */
package com.brarolia.wshypf.bean;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * An agreement or info page stored on the server, as HTML.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class Agreement {
    private String id;
    private String title;
    private String content;

    public String getId() { return id; }
    public void setId(String id) { this.id = id; }
    public String getTitle() { return title; }
    public void setTitle(String title) { this.title = title; }
    public String getContent() { return content; }
    public void setContent(String content) { this.content = content; }
}
