/*
 * Holds one chat entry: a head string and an int type, plus either a content text or three contact
 * strings (wx, qq, phone), depending on which constructor built it. Fields are package-private, so
 * code in the same package can read or write them without the accessors.
 */
package com.brarolia.wshypf.bean;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * Unknown JSON keys are skipped instead of failing the read.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class ChatBean {
    String head;
    String content;
    int type;

    String wx;
    String qq;
    String phone;

    public String getContent() {
        return content;
    }

    public String getHead() {
        return head;
    }

    public String getPhone() {
        return phone;
    }

    public String getQq() {
        return qq;
    }

    public int getType() {
        return type;
    }

    public String getWx() {
        return wx;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public void setHead(String head) {
        this.head = head;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public void setQq(String qq) {
        this.qq = qq;
    }

    public void setType(int type) {
        this.type = type;
    }

    public void setWx(String wx) {
        this.wx = wx;
    }

    /**
     * Builds a text entry; wx, qq and phone stay null.
     */
    public ChatBean(String head, String content, int type) {
        this.head = head;
        this.content = content;
        this.type = type;
    }

    /**
     * Builds a contact entry; content stays null, so readers must check type or null before using
     * content.
     */
    public ChatBean(String head, String wx, String qq, String phone, int type) {
        this.head = head;
        this.wx = wx;
        this.qq = qq;
        this.phone = phone;
        this.type = type;
    }
}
