/*
 * An immutable, serializable delivery option pairing an id with its display name.
 */
package com.beldevo.client.uxiang.biz;

import java.io.Serializable;

/**
 * 发货方式 (4 为自提)
 */
public class PostWayBean implements Serializable {

    private static final long serialVersionUID = -4957546129243222728L;

    private int id; // 发货方式id
    private String name; // 发货方式名称

    /**
     * Both fields are set once here; there are no setters.
     */
    public PostWayBean(int id, String name) {
        this.id = id;
        this.name = name;
    }

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    @Override
    public String toString() {
        return "PostWayBean [id=" + id + ", name=" + name + "]";
    }

}
