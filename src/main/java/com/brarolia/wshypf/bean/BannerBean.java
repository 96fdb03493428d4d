package com.brarolia.wshypf.bean;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * Unknown JSON fields are skipped instead of failing, so the server can add keys without breaking
 * parsing of this class.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class BannerBean {

    // 映射 JSON 中的 "id" 字段
    private String id;

    // 映射 JSON 中的 "user_id" 字段
    private String user_id;

    // 映射 JSON 中的 "img_url" 字段
    private String img_url;

    // 映射 JSON 中的 "chaos_class_id" 字段
    private String chaos_class_id;

    // 映射 JSON 中的 "goods_class_id" 字段
    private String goods_class_id;

    // 映射 JSON 中的 "carousel_type" 字段
    private int carousel_type;

    // 映射 JSON 中的 "status" 字段
    private int status;

    // 映射 JSON 中的 "add_time" 字段
    private String add_time;

    // 映射 JSON 中的 "price" 字段
    private String price;

    // 映射 JSON 中的 "total" 字段
    private String total;

    // 映射 JSON 中的 "url_type" 字段
    private int url_type;

    // 映射 JSON 中的 "url_id" 字段
    private String url_id;

    // 映射 JSON 中的 "start_time" 字段
    private String start_time;

    // 映射 JSON 中的 "end_time" 字段
    private String end_time;

    /**
     * Jackson derives property names from these getter and setter names, so getAdd_time maps to
     * "add_time". Renaming an accessor to camelCase changes the JSON key it reads and writes.
     */
    public String getAdd_time() {
        return add_time;
    }

    /**
     * Stays 0 when the JSON omits "carousel_type", so 0 cannot be told apart from a missing value.
     */
    public int getCarousel_type() {
        return carousel_type;
    }

    public String getChaos_class_id() {
        return chaos_class_id;
    }

    public String getEnd_time() {
        return end_time;
    }

    public String getGoods_class_id() {
        return goods_class_id;
    }

    public String getId() {
        return id;
    }

    public String getImg_url() {
        return img_url;
    }

    /**
     * Price and total are kept as the strings the JSON sends; they are never parsed here.
     */
    public String getPrice() {
        return price;
    }

    public String getStart_time() {
        return start_time;
    }

    public int getStatus() {
        return status;
    }

    public String getTotal() {
        return total;
    }

    public String getUrl_id() {
        return url_id;
    }

    /**
     * Defaults to 0 when the key is absent, like the other int fields.
     */
    public int getUrl_type() {
        return url_type;
    }

    public String getUser_id() {
        return user_id;
    }

    public void setAdd_time(String add_time) {
        this.add_time = add_time;
    }

    public void setCarousel_type(int carousel_type) {
        this.carousel_type = carousel_type;
    }

    public void setChaos_class_id(String chaos_class_id) {
        this.chaos_class_id = chaos_class_id;
    }

    public void setEnd_time(String end_time) {
        this.end_time = end_time;
    }

    public void setGoods_class_id(String goods_class_id) {
        this.goods_class_id = goods_class_id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setImg_url(String img_url) {
        this.img_url = img_url;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public void setStart_time(String start_time) {
        this.start_time = start_time;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public void setTotal(String total) {
        this.total = total;
    }

    public void setUrl_id(String url_id) {
        this.url_id = url_id;
    }

    public void setUrl_type(int url_type) {
        this.url_type = url_type;
    }

    public void setUser_id(String user_id) {
        this.user_id = user_id;
    }
}
