package com.brarolia.wshypf.bean;

/**
 * One keyword of the search history kept on this device.
 */
public class SearchBean {
    private String keywords;
    /**
     * When the keyword was searched, as a long; the class has no JSON annotation.
     */
    private long time;

    public String getKeywords() { return keywords; }
    public void setKeywords(String keywords) { this.keywords = keywords; }
    public long getTime() { return time; }
    public void setTime(long time) { this.time = time; }
}
