/*
 * Maps the user record from login and user requests through Jackson, with property names taken
 * from the getters, so getNickName reads key nickName and getIs_vip reads is_vip; unknown keys are
 * skipped. AMTApplication writes the whole object to preferences as JSON and reads it back at
 * startup, so every property with a getter, token included, is stored on the device. Being
 * Serializable, it can also travel in Intent or Bundle extras.
 */
package com.brarolia.wshypf.bean;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.io.Serializable;

/**
 * The logged-in user, as the server's login and user requests return it.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class UserInfo implements Serializable {
    /**
     * userId and token use camelCase keys, unlike the snake_case flags below; renaming a getter
     * changes its JSON key, and saved JSON under the old key would then leave the field null.
     */
    private String userId;
    private String token;
    private String mobile;
    private String password;
    private String nickName;
    private String headImg;
    /**
     * Flags held as int, defaulting to 0 when absent from the JSON.
     */
    private int is_vip;
    private int is_member;
    /**
     * End of membership, kept as the server's text; nothing here parses it.
     */
    private String member_end_time;
    private int dk_is_vip;
    /**
     * The user's own contact fields; the merchant_ fields below are a separate set and are never
     * derived from these.
     */
    private String qq;
    private String wx;
    private String sign;
    private String tel;
    private String merchant_nickname;
    private String merchant_tel;
    private String merchant_wx;
    private String merchant_qq;
    private String merchant_sign;
    /**
     * Avatar of the merchant set, separate from headImg.
     */
    private String merchant_head_img;

    public String getUserId() { return userId; }
    public void setUserId(String userId) { this.userId = userId; }
    public String getToken() { return token; }
    public void setToken(String token) { this.token = token; }
    public String getMobile() { return mobile; }
    public void setMobile(String mobile) { this.mobile = mobile; }
    public String getPassword() { return password; }
    public void setPassword(String password) { this.password = password; }
    public String getNickName() { return nickName; }
    public void setNickName(String nickName) { this.nickName = nickName; }
    public String getHeadImg() { return headImg; }
    public void setHeadImg(String headImg) { this.headImg = headImg; }
    public int getIs_vip() { return is_vip; }
    public void setIs_vip(int is_vip) { this.is_vip = is_vip; }
    public int getIs_member() { return is_member; }
    public void setIs_member(int is_member) { this.is_member = is_member; }
    public String getMember_end_time() { return member_end_time; }
    public void setMember_end_time(String member_end_time) { this.member_end_time = member_end_time; }
    public int getDk_is_vip() { return dk_is_vip; }
    public void setDk_is_vip(int dk_is_vip) { this.dk_is_vip = dk_is_vip; }
    public String getQq() { return qq; }
    public void setQq(String qq) { this.qq = qq; }
    public String getWx() { return wx; }
    public void setWx(String wx) { this.wx = wx; }
    public String getSign() { return sign; }
    public void setSign(String sign) { this.sign = sign; }
    public String getTel() { return tel; }
    public void setTel(String tel) { this.tel = tel; }
    public String getMerchant_nickname() { return merchant_nickname; }
    public void setMerchant_nickname(String merchant_nickname) { this.merchant_nickname = merchant_nickname; }
    public String getMerchant_tel() { return merchant_tel; }
    public void setMerchant_tel(String merchant_tel) { this.merchant_tel = merchant_tel; }
    public String getMerchant_wx() { return merchant_wx; }
    public void setMerchant_wx(String merchant_wx) { this.merchant_wx = merchant_wx; }
    public String getMerchant_qq() { return merchant_qq; }
    public void setMerchant_qq(String merchant_qq) { this.merchant_qq = merchant_qq; }
    public String getMerchant_sign() { return merchant_sign; }
    public void setMerchant_sign(String merchant_sign) { this.merchant_sign = merchant_sign; }
    public String getMerchant_head_img() { return merchant_head_img; }
    public void setMerchant_head_img(String merchant_head_img) { this.merchant_head_img = merchant_head_img; }
}
