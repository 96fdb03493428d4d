package com.brarolia.wshypf.bean;

import android.graphics.Bitmap;

/**
 * What one share carries: title, intro, link and picture (a URL, a bitmap, or the images of a
 * trend), and the trend or shop it is about.
 */
public class ShareInfoBean {
    /**
     * Fields are set directly; any picture source left unset stays null.
     */
    public String share_img;
    public String share_intr;
    public String share_title;
    public String share_url;
    public Bitmap share_bitmap;
    public String trendId;
    public String userId;
    public String[] urlArray;
}
