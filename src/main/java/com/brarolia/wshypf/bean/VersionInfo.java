package com.brarolia.wshypf.bean;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * The latest app version on the server: its name, update type ("0" no update, "1" optional,
 * "2" forced), what is new, and the APK's URL.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class VersionInfo {
    private String newversion;
    /**
     * A String, so compare with equals("2"), not as a number; null when the key is absent.
     */
    private String updtype;
    private String updinfo;
    /**
     * URL of the APK to download for this version.
     */
    private String updurl;

    public String getNewversion() { return newversion; }
    public void setNewversion(String newversion) { this.newversion = newversion; }
    public String getUpdtype() { return updtype; }
    public void setUpdtype(String updtype) { this.updtype = updtype; }
    public String getUpdinfo() { return updinfo; }
    public void setUpdinfo(String updinfo) { this.updinfo = updinfo; }
    public String getUpdurl() { return updurl; }
    public void setUpdurl(String updurl) { this.updurl = updurl; }
}
