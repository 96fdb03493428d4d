/*
 * Holds a category id and name; the snake_case getter keeps the JSON key class_name for Jackson.
 */
package com.brarolia.wshypf.bean;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * One category of a seller's trends.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class FenLei {
    private String id;
    private String class_name;

    public String getId() { return id; }
    public void setId(String id) { this.id = id; }
    public String getClass_name() { return class_name; }
    public void setClass_name(String class_name) { this.class_name = class_name; }
}
