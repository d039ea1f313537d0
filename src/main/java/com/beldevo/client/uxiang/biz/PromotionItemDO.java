/*
 * Serializable record of one item's promotion in a city: the promotion and item ids, the
 * promotional price, the campaign title, a purchase limit, the bar code and an optional full
 * ItemDO. Only accessors are defined, so no field is checked on the way in, and the record also
 * inherits whatever BaseDO declares.
 */
package com.beldevo.client.uxiang.biz;

import java.io.Serializable;

/**
 *
 * 促销商品
 */

public class PromotionItemDO extends BaseDO implements Serializable {
    private static final long serialVersionUID = -1247323127006514923L;

    private long id;
    private long cityId;
    /**
     * itemId and itemDO are set independently, and setting one does not update the other, so
     * callers must keep them consistent.
     */
    private long itemId;
    /**
     * An int like the other money fields in these classes, with no unit handling here.
     */
    private int promotionMoney; // 促销价格
    private String promotionTitle; // 促销活动
    private long promotionId;
    private int stopBuyNum; // 限购数量
    private ItemDO itemDO;
    private String barCode; // bar_code

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public long getCityId() {
        return cityId;
    }

    public void setCityId(long cityId) {
        this.cityId = cityId;
    }

    public long getPromotionId() {
        return promotionId;
    }

    public void setPromotionId(long promotionId) {
        this.promotionId = promotionId;
    }

    public long getItemId() {
        return itemId;
    }

    public void setItemId(long itemId) {
        this.itemId = itemId;
    }

    public int getPromotionMoney() {
        return promotionMoney;
    }

    public void setPromotionMoney(int promotionMoney) {
        this.promotionMoney = promotionMoney;
    }

    public int getStopBuyNum() {
        return stopBuyNum;
    }

    public void setStopBuyNum(int stopBuyNum) {
        this.stopBuyNum = stopBuyNum;
    }

    public ItemDO getItemDO() {
        return itemDO;
    }

    public void setItemDO(ItemDO itemDO) {
        this.itemDO = itemDO;
    }

    public String getPromotionTitle() {
        return promotionTitle;
    }

    public void setPromotionTitle(String promotionTitle) {
        this.promotionTitle = promotionTitle;
    }

    public String getBarCode() {
        return barCode;
    }

    public void setBarCode(String barCode) {
        this.barCode = barCode;
    }
}
