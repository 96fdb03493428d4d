package com.brarolia.wshypf.bean;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * Unknown JSON keys are ignored rather than rejected.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class CollectPacket {

    // 映射 JSON 中的 "id" 字段
    private String id;

    // 映射 JSON 中的 "user_id" 字段
    private String user_id;

    // 映射 JSON 中的 "favorites_count" 字段
    private String favorites_count;

    // 映射 JSON 中的 "name" 字段
    private String name;

    // 映射 JSON 中的 "is_private" 字段
    private int is_private;

    /**
     * Kept as a string, exactly as it arrives in the JSON.
     */
    public String getFavorites_count() {
        return favorites_count;
    }

    public String getId() {
        return id;
    }

    /**
     * Stays 0 when "is_private" is missing from the JSON.
     */
    public int getIs_private() {
        return is_private;
    }

    public String getName() {
        return name;
    }

    public String getUser_id() {
        return user_id;
    }

    public void setFavorites_count(String favorites_count) {
        this.favorites_count = favorites_count;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setIs_private(int is_private) {
        this.is_private = is_private;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setUser_id(String user_id) {
        this.user_id = user_id;
    }
}
