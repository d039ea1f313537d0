/*
 * An immutable payment option pairing an id with its display name.
 */
package com.beldevo.client.uxiang.biz;

/**
 * 支付方式
 */
public class PayWayBean {

    private int id; // 支付方式id
    private String name; // 支付方式名称

    public PayWayBean(int id, String name) {
        this.id = id;
        this.name = name;
    }

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

}
