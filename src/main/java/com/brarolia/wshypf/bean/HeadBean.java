package com.brarolia.wshypf.bean;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * The answer to an avatar upload: the URL of the stored image.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class HeadBean {
    /**
     * URL of the stored avatar image, named as the server's JSON key.
     */
    private String head;

    public String getHead() { return head; }
    public void setHead(String head) { this.head = head; }
}
