/*
 * An immutable, serializable pickup date whose id is a String and whose name is the text shown to
 * the user.
 */
package com.beldevo.client.uxiang.biz;

import java.io.Serializable;

/**
 * 自提日期
 */
public class TakeDate implements Serializable {

    private static final long serialVersionUID = 2353301582596363320L;

    private String id; // 自提日期id
    private String name; // 自提日期显示文字

    public TakeDate(String id, String name) {
        this.id = id;
        this.name = name;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

}
