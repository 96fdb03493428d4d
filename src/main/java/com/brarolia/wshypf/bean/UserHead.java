package com.brarolia.wshypf.bean;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.io.Serializable;

/**
 * Unknown keys are ignored. The class is Serializable, so it can travel in a Bundle or Intent.
 * Without an explicit serialVersionUID, the default ID is computed from the class shape, and
 * adding or removing fields changes it.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class UserHead implements Serializable {

    // 映射 JSON 中的 "id" 字段
    private String id;

    // 映射 JSON 中的 "img_url" 字段
    private String img_url;

    // 映射 JSON 中的 "user_id" 字段
    private String user_id;

    // 映射 JSON 中的 "nickname" 字段
    private String nickname;

    // 映射 JSON 中的 "sign" 字段
    private String sign;

    // 映射 JSON 中的 "initial_month" 字段
    private int initial_month;

    // 映射 JSON 中的 "guarantee_status" 字段
    private String guarantee_status;

    // 映射 JSON 中的 "tel" 字段
    private String tel;

    // 映射 JSON 中的 "wx" 字段
    private String wx;

    // 映射 JSON 中的 "qq" 字段
    private String qq;

    // 映射 JSON 中的 "remark_name" 字段
    private String remark_name;

    // 映射 JSON 中的 "is_attention" 字段
    private int is_attention;

    // 映射 JSON 中的 "start_time" 字段
    private String start_time;

    // 映射 JSON 中的 "end_time" 字段
    private String end_time;

    // 映射 JSON 中的 "content" 字段
    private String content;

    // 映射 JSON 中的 "start_browse_num" 字段
    private int start_browse_num;

    // 映射 JSON 中的 "start_total_attention_num" 字段
    private int start_total_attention_num;

    // 映射 JSON 中的 "start_week_attention_num" 字段
    private int start_week_attention_num;

    // 映射 JSON 中的 "head_img" 字段
    private String head_img;

    // 映射 JSON 中的 "start_new_dynamic_num" 字段
    private int start_new_dynamic_num;

    /**
     * As in the other beans, accessor names decide the JSON keys; for example, getHead_img maps to
     * "head_img".
     */
    public String getContent() {
        return content;
    }

    public String getEnd_time() {
        return end_time;
    }

    /**
     * Held as a string even though it looks like a status code, so callers compare it by text.
     */
    public String getGuarantee_status() {
        return guarantee_status;
    }

    public String getHead_img() {
        return head_img;
    }

    public String getId() {
        return id;
    }

    /**
     * Both img_url and head_img are kept, and they are separate JSON keys.
     */
    public String getImg_url() {
        return img_url;
    }

    /**
     * Stays 0 when "initial_month" is missing.
     */
    public int getInitial_month() {
        return initial_month;
    }

    /**
     * Stays 0 when "is_attention" is missing, which is indistinguishable from an explicit 0.
     */
    public int getIs_attention() {
        return is_attention;
    }

    public String getNickname() {
        return nickname;
    }

    public String getQq() {
        return qq;
    }

    public String getRemark_name() {
        return remark_name;
    }

    public String getSign() {
        return sign;
    }

    /**
     * The start_* counters are ints; missing keys leave them at 0, and values beyond the int range
     * cannot be bound.
     */
    public int getStart_browse_num() {
        return start_browse_num;
    }

    public int getStart_new_dynamic_num() {
        return start_new_dynamic_num;
    }

    /**
     * Start and end times are raw strings, never parsed into dates here.
     */
    public String getStart_time() {
        return start_time;
    }

    public int getStart_total_attention_num() {
        return start_total_attention_num;
    }

    public int getStart_week_attention_num() {
        return start_week_attention_num;
    }

    public String getTel() {
        return tel;
    }

    public String getUser_id() {
        return user_id;
    }

    public String getWx() {
        return wx;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public void setEnd_time(String end_time) {
        this.end_time = end_time;
    }

    public void setGuarantee_status(String guarantee_status) {
        this.guarantee_status = guarantee_status;
    }

    public void setHead_img(String head_img) {
        this.head_img = head_img;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setImg_url(String img_url) {
        this.img_url = img_url;
    }

    public void setInitial_month(int initial_month) {
        this.initial_month = initial_month;
    }

    public void setIs_attention(int is_attention) {
        this.is_attention = is_attention;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public void setQq(String qq) {
        this.qq = qq;
    }

    public void setRemark_name(String remark_name) {
        this.remark_name = remark_name;
    }

    public void setSign(String sign) {
        this.sign = sign;
    }

    public void setStart_browse_num(int start_browse_num) {
        this.start_browse_num = start_browse_num;
    }

    public void setStart_new_dynamic_num(int start_new_dynamic_num) {
        this.start_new_dynamic_num = start_new_dynamic_num;
    }

    public void setStart_time(String start_time) {
        this.start_time = start_time;
    }

    public void setStart_total_attention_num(int start_total_attention_num) {
        this.start_total_attention_num = start_total_attention_num;
    }

    public void setStart_week_attention_num(int start_week_attention_num) {
        this.start_week_attention_num = start_week_attention_num;
    }

    public void setTel(String tel) {
        this.tel = tel;
    }

    public void setUser_id(String user_id) {
        this.user_id = user_id;
    }

    public void setWx(String wx) {
        this.wx = wx;
    }
}
