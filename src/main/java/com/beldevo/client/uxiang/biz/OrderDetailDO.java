/*
 * One line of an order: product id, name, quantity, total amount and picture URL.
 */
package com.beldevo.client.uxiang.biz;

import java.io.Serializable;

/**
 * 订单明细
 */
public class OrderDetailDO implements Serializable {

    private static final long serialVersionUID = 5955342336643263834L;

    private long id;
    private long itemId; // 商品id
    private String name; // 商品名称
    private int num; // 商品数量
    private int totalMoney; // 商品总金额
    private String picUrl; // 商品图片url

    /**
     * id and itemId have setters only; in this class just toString reads them.
     */
    public void setId(long id) {
        this.id = id;
    }

    public void setItemId(long itemId) {
        this.itemId = itemId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getNum() {
        return num;
    }

    public void setNum(int num) {
        this.num = num;
    }

    public int getTotalMoney() {
        return totalMoney;
    }

    public void setTotalMoney(int totalMoney) {
        this.totalMoney = totalMoney;
    }

    public String getPicUrl() {
        return picUrl;
    }

    public void setPicUrl(String picUrl) {
        this.picUrl = picUrl;
    }

    @Override
    public String toString() {
        // Prints every field, including the id and itemId that have no getters.
        return "OrderDetailDO [id=" + id + ", itemId=" + itemId + ", name="
                + name + ", num=" + num + ", totalMoney=" + totalMoney
                + ", picUrl=" + picUrl + "]";
    }

}
