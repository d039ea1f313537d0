/*
 * An immutable, serializable pickup store pairing an int id with its display name.
 */
package com.beldevo.client.uxiang.biz;

import java.io.Serializable;

/**
 * 自提门店
 */
public class Store implements Serializable {

    private static final long serialVersionUID = -3883269131663276189L;

    private int storeId; // 门店id
    private String storeName; // 门店名称

    public Store(int id, String name) {
        this.storeId = id;
        this.storeName = name;
    }

    public int getStoreId() {
        return storeId;
    }

    public String getStoreName() {
        return storeName;
    }

}
