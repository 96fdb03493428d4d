/*
 * Holds server-wide settings that Jackson reads from one JSON object: deposit, VIP and withdrawal
 * amounts, hint texts, image and ad URLs, and int switches. Most fields carry @JsonProperty with a
 * snake_case key that differs from the Java name, so each key is renamed here. The fields up to
 * withdraw_rate have getters and setters. The nine after it have getters only and are filled
 * straight from the annotated private field. No range or required-key check is made.
 */
package com.brarolia.wshypf.bean;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * A server that adds keys does not break parsing; unmatched keys are dropped.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class SystemConfig {

    // 映射 JSON 中的 "security_deposit" 字段
    @JsonProperty("security_deposit")
    private int securityDeposit;

    // 映射 JSON 中的 "vip" 字段
    @JsonProperty("vip")
    private int vipMoney;

    // 映射 JSON 中的 "deposit_refund_apply_success_info" 字段
    @JsonProperty("deposit_refund_apply_success_info")
    private String depositRefundHint;

    // 映射 JSON 中的 "feed_back_hint" 字段
    @JsonProperty("feed_back_hint")
    private String feedBackHint;

    // 映射 JSON 中的 "withdrawal_apply_success_info" 字段
    @JsonProperty("withdrawal_apply_success_info")
    private String withdrawalHint;

    // 映射 JSON 中的 "skip_security_deposit" 字段
    @JsonProperty("skip_security_deposit")
    private int skipSecurityDeposit;


    // 映射 JSON 中的 "refreshType" 字段
    private int refreshType;

    // 映射 JSON 中的 "refreshTime" 字段
    private int refreshTime;

    // 映射 JSON 中的 "is_show_trend" 字段
    @JsonProperty("is_show_trend")
    private int isShowTrend;

    // 映射 JSON 中的 "ad_url" 字段
    @JsonProperty("ad_url")
    private String adUrl;

    // 映射 JSON 中的 "ad_img" 字段
    @JsonProperty("ad_img")
    private String adImgUrl;

    // 映射 JSON 中的 "interests_intr" 字段
    @JsonProperty("interests_intr")
    private String interestsIntr;

    // 映射 JSON 中的 "app_start_img" 字段
    @JsonProperty("app_start_img")
    private String splashImg;

    // 映射 JSON 中的 "app_welcome_img" 字段
    @JsonProperty("app_welcome_img")
    private String indexImgs;

    // 映射 JSON 中的 "order_bg_img" 字段
    @JsonProperty("order_bg_img")
    private String orderBgImg;

    // 映射 JSON 中的 "user_hot_switch" 字段
    @JsonProperty("user_hot_switch")
    private int userHotSwitch;

    // 映射 JSON 中的 "user_hot_bg_img" 字段
    @JsonProperty("user_hot_bg_img")
    private String topLineBg;

    // 映射 JSON 中的 "buy_vip_img" 字段
    @JsonProperty("buy_vip_img")
    private String buyVipImg;

    // 映射 JSON 中的 "withdraw_rate" 字段
    @JsonProperty("withdraw_rate")
    private int withdrawRate;

    // the saved settings' values (MainActivity saves them under KEY_WX_SERVICE, KEY_ZHUXIAO_IMG...)
    @JsonProperty("wx_service")
    private String wxService;

    /**
     * Like the other fields from wx_service on, it has no setter, so Jackson writes the private
     * field directly through its annotation.
     */
    @JsonProperty("zhuxiao_img")
    private String zhuxiaoImg;

    /**
     * An int switch; a missing key, or a JSON null, leaves 0, so callers can't tell an absent flag
     * from an explicit 0.
     */
    @JsonProperty("is_share_open")
    private int isShareOpen;

    @JsonProperty("shop_dialog_open")
    private int shopDialogOpen;

    /**
     * Read together with shop_dialog_open by callers; this class holds the two values
     * independently and does not relate them.
     */
    @JsonProperty("shop_dialog_day")
    private int shopDialogDay;

    /**
     * Kept as text exactly as received, separate from the integer vipMoney; nothing here keeps the
     * two in step, and callers must parse it themselves.
     */
    @JsonProperty("vip_now_price")
    private String vipNowPrice;

    /**
     * Same text form as vipNowPrice; a missing key leaves null.
     */
    @JsonProperty("vip_ori_price")
    private String vipOriPrice;

    /**
     * The two ad switches are separate ints with no link between them in this class.
     */
    @JsonProperty("is_huawei_ad_open")
    private int isHuaweiAdOpen;

    @JsonProperty("is_oppo_ad_open")
    private int isOppoAdOpen;

    /**
     * Getters from here through getIsOppoAdOpen expose the setter-less fields, so outside Jackson
     * these values are read-only through this class.
     */
    public String getWxService() {
        return wxService;
    }

    public String getZhuxiaoImg() {
        return zhuxiaoImg;
    }

    public int getIsShareOpen() {
        return isShareOpen;
    }

    public int getShopDialogOpen() {
        return shopDialogOpen;
    }

    public int getShopDialogDay() {
        return shopDialogDay;
    }

    public String getVipNowPrice() {
        return vipNowPrice;
    }

    public String getVipOriPrice() {
        return vipOriPrice;
    }

    public int getIsHuaweiAdOpen() {
        return isHuaweiAdOpen;
    }

    public int getIsOppoAdOpen() {
        return isOppoAdOpen;
    }

    public String getAdImgUrl() {
        return adImgUrl;
    }

    public String getAdUrl() {
        return adUrl;
    }

    public String getBuyVipImg() {
        return buyVipImg;
    }

    /**
     * Filled from the key deposit_refund_apply_success_info, not from a key named after the field.
     */
    public String getDepositRefundHint() {
        return depositRefundHint;
    }

    public String getFeedBackHint() {
        return feedBackHint;
    }

    /**
     * Filled from app_welcome_img as one String; any splitting into several images is left to
     * callers.
     */
    public String getIndexImgs() {
        return indexImgs;
    }

    public String getInterestsIntr() {
        return interestsIntr;
    }

    public int getIsShowTrend() {
        return isShowTrend;
    }

    public String getOrderBgImg() {
        return orderBgImg;
    }

    public int getRefreshTime() {
        return refreshTime;
    }

    public int getRefreshType() {
        return refreshType;
    }

    public int getSecurityDeposit() {
        return securityDeposit;
    }

    public int getSkipSecurityDeposit() {
        return skipSecurityDeposit;
    }

    /**
     * Filled from app_start_img.
     */
    public String getSplashImg() {
        return splashImg;
    }

    /**
     * Filled from user_hot_bg_img.
     */
    public String getTopLineBg() {
        return topLineBg;
    }

    public int getUserHotSwitch() {
        return userHotSwitch;
    }

    /**
     * Filled from the JSON key "vip", not "vipMoney".
     */
    public int getVipMoney() {
        return vipMoney;
    }

    public int getWithdrawRate() {
        return withdrawRate;
    }

    /**
     * Filled from withdrawal_apply_success_info.
     */
    public String getWithdrawalHint() {
        return withdrawalHint;
    }

    /**
     * The setter names match their field names, so Jackson links each setter to the field's
     * annotated key; for example, JSON "ad_img" reaches adImgUrl through here.
     */
    public void setAdImgUrl(String adImgUrl) {
        this.adImgUrl = adImgUrl;
    }

    public void setAdUrl(String adUrl) {
        this.adUrl = adUrl;
    }

    public void setBuyVipImg(String buyVipImg) {
        this.buyVipImg = buyVipImg;
    }

    public void setDepositRefundHint(String depositRefundHint) {
        this.depositRefundHint = depositRefundHint;
    }

    public void setFeedBackHint(String feedBackHint) {
        this.feedBackHint = feedBackHint;
    }

    public void setIndexImgs(String indexImgs) {
        this.indexImgs = indexImgs;
    }

    public void setInterestsIntr(String interestsIntr) {
        this.interestsIntr = interestsIntr;
    }

    public void setIsShowTrend(int isShowTrend) {
        this.isShowTrend = isShowTrend;
    }

    public void setOrderBgImg(String orderBgImg) {
        this.orderBgImg = orderBgImg;
    }

    public void setRefreshTime(int refreshTime) {
        this.refreshTime = refreshTime;
    }

    public void setRefreshType(int refreshType) {
        this.refreshType = refreshType;
    }

    public void setSecurityDeposit(int securityDeposit) {
        this.securityDeposit = securityDeposit;
    }

    public void setSkipSecurityDeposit(int skipSecurityDeposit) {
        this.skipSecurityDeposit = skipSecurityDeposit;
    }

    public void setSplashImg(String splashImg) {
        this.splashImg = splashImg;
    }

    public void setTopLineBg(String topLineBg) {
        this.topLineBg = topLineBg;
    }

    public void setUserHotSwitch(int userHotSwitch) {
        this.userHotSwitch = userHotSwitch;
    }

    public void setVipMoney(int vipMoney) {
        this.vipMoney = vipMoney;
    }

    public void setWithdrawRate(int withdrawRate) {
        this.withdrawRate = withdrawRate;
    }

    public void setWithdrawalHint(String withdrawalHint) {
        this.withdrawalHint = withdrawalHint;
    }

    @Override
    public String toString() {
        // Prints ten of the fields; feedBackHint and all fields from isShowTrend onward except
        // splashImg, indexImgs and withdrawRate are left out.
        return "SystemConfig{" +
                "securityDeposit=" + securityDeposit +
                ", vipMoney=" + vipMoney +
                ", depositRefundHint='" + depositRefundHint + '\'' +
                ", withdrawalHint='" + withdrawalHint + '\'' +
                ", skipSecurityDeposit=" + skipSecurityDeposit +
                ", refreshTime=" + refreshTime +
                ", refreshType=" + refreshType +
                ", splashImg='" + splashImg + '\'' +
                ", indexImgs='" + indexImgs + '\'' +
                ", withdrawRate=" + withdrawRate +
                '}';
    }
}
