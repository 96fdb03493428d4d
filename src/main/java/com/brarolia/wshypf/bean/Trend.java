/*
 * Maps one trend record from server JSON through Jackson, which takes property names from the
 * getters, so getUser_id reads key user_id and isCheck reads key check; unknown keys are skipped.
 * Being Serializable, a Trend can travel in an Intent or Bundle extra.
 */
package com.brarolia.wshypf.bean;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.io.Serializable;

/**
 * A seller's trend: a post of photos ("|"-separated in dynamic_img) and text.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class Trend implements Serializable {
    private String id;
    private String user_id;
    private String nickname;
    private String remark_name;
    private String head_img;
    /**
     * Title and content are separate fields; neither is required, so either may be null.
     */
    private String dynamic_title;
    /**
     * All photo URLs in one string; callers split it themselves, nothing here parses it.
     */
    private String dynamic_img;
    private String content;
    /**
     * Held as text; Jackson also accepts a JSON number here and keeps its digits as a string.
     */
    private String dynamic_number;
    /**
     * An int, unlike most fields; it stays 0 when the JSON omits it.
     */
    private int is_favorites;
    private String guarantee_status;
    /**
     * Seller contact details (wx, tel, qq) and signature, as plain strings; any may be null when
     * absent.
     */
    private String wx;
    private String tel;
    private String qq;
    private String sign;
    private String img_url;
    /**
     * Kept as the server's string; no date parsing happens here.
     */
    private String refresh_time;
    /**
     * Property check through isCheck and setCheck; false unless the JSON or a caller sets it.
     */
    private boolean check;

    public String getId() { return id; }
    public void setId(String id) { this.id = id; }
    public String getUser_id() { return user_id; }
    public void setUser_id(String user_id) { this.user_id = user_id; }
    public String getNickname() { return nickname; }
    public void setNickname(String nickname) { this.nickname = nickname; }
    public String getRemark_name() { return remark_name; }
    public void setRemark_name(String remark_name) { this.remark_name = remark_name; }
    public String getHead_img() { return head_img; }
    public void setHead_img(String head_img) { this.head_img = head_img; }
    public String getDynamic_title() { return dynamic_title; }
    public void setDynamic_title(String dynamic_title) { this.dynamic_title = dynamic_title; }
    public String getDynamic_img() { return dynamic_img; }
    public void setDynamic_img(String dynamic_img) { this.dynamic_img = dynamic_img; }
    public String getContent() { return content; }
    public void setContent(String content) { this.content = content; }
    public String getDynamic_number() { return dynamic_number; }
    public void setDynamic_number(String dynamic_number) { this.dynamic_number = dynamic_number; }
    public int getIs_favorites() { return is_favorites; }
    public void setIs_favorites(int is_favorites) { this.is_favorites = is_favorites; }
    public String getGuarantee_status() { return guarantee_status; }
    public void setGuarantee_status(String guarantee_status) { this.guarantee_status = guarantee_status; }
    public String getWx() { return wx; }
    public void setWx(String wx) { this.wx = wx; }
    public String getTel() { return tel; }
    public void setTel(String tel) { this.tel = tel; }
    public String getQq() { return qq; }
    public void setQq(String qq) { this.qq = qq; }
    public String getSign() { return sign; }
    public void setSign(String sign) { this.sign = sign; }
    public String getImg_url() { return img_url; }
    public void setImg_url(String img_url) { this.img_url = img_url; }
    public String getRefresh_time() { return refresh_time; }
    public void setRefresh_time(String refresh_time) { this.refresh_time = refresh_time; }
    public boolean isCheck() { return check; }
    public void setCheck(boolean check) { this.check = check; }
}
