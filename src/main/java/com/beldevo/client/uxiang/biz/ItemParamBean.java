/*
 * One product parameter as a name/value pair, serializable, with plain accessors.
 */
package com.beldevo.client.uxiang.biz;

import java.io.Serializable;

/**
 * 商品参数
 */
public class ItemParamBean implements Serializable {

    private static final long serialVersionUID = -5263396014172949897L;

    private String key; // 参数名
    private String value; // 参数值

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    /**
     * Lists both fields for logging; a null prints as "null".
     */
    @Override
    public String toString() {
        return "ItemParamBean [key=" + key + ", value=" + value + "]";
    }

}
