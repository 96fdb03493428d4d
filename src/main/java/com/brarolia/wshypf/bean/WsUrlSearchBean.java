package com.brarolia.wshypf.bean;

/**
 * An album url opened before, with the shop name read from its page (empty until then) and when it
 * was last opened.
 */
public class WsUrlSearchBean {
    /**
     * A long key of the record; 0 until set.
     */
    private long id;
    private String url;
    /**
     * Empty until the album page has been read.
     */
    private String name;
    /**
     * When the url was last opened, as a long.
     */
    private long time;

    public long getId() { return id; }
    public void setId(long id) { this.id = id; }
    public String getUrl() { return url; }
    public void setUrl(String url) { this.url = url; }
    public String getName() { return name; }
    public void setName(String name) { this.name = name; }
    public long getTime() { return time; }
    public void setTime(long time) { this.time = time; }
}
