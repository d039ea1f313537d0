/*
 * A promotion activity with id, name, info, amount, type and two item lists, each settable through
 * plain accessors. isRule decides whether the data is usable: id at least 1 and a non-blank name.
 * The item lists have no default values, so they stay null until set.
 */
package com.beldevo.client.uxiang.biz;

import com.beldevo.client.uxiang.util.StringUtil;

import java.io.Serializable;
import java.util.List;

/**
 * 促销活动
 */
public class PromotionDO implements Serializable {

    private static final long serialVersionUID = -5725889402679979205L;

    private long id;
    private String name; // 活动名称
    private String info; // 活动信息
    private int money; // 活动金额
    private int promotionType; // 活动类型
    /**
     * No default list; getItems returns null until setItems is called.
     */
    private List<ItemDO> items; // 赠送的商品列表
    private List<PromotionItemDO> promotionItemsList; // 促销商品列表

    /**
     * 活动数据是否有效：id 不小于1 且名称不为空
     */
    public boolean isRule() {
        // Example: id 0 gives false whatever the name; id 5 with a null name gives false; id 5
        // with name "X" gives true.
        return id >= 1 && !StringUtil.isBlank(name);
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getInfo() {
        return info;
    }

    public void setInfo(String info) {
        this.info = info;
    }

    public int getMoney() {
        return money;
    }

    public void setMoney(int money) {
        this.money = money;
    }

    public int getPromotionType() {
        return promotionType;
    }

    public void setPromotionType(int promotionType) {
        this.promotionType = promotionType;
    }

    public List<ItemDO> getItems() {
        return items;
    }

    public void setItems(List<ItemDO> items) {
        this.items = items;
    }

    /**
     * Only a setter exists; in this class the list is read only by toString.
     */
    public void setPromotionItemsList(List<PromotionItemDO> promotionItemsList) {
        this.promotionItemsList = promotionItemsList;
    }

    @Override
    public String toString() {
        return "PromotionDO [id=" + id + ", name=" + name + ", info=" + info
                + ", money=" + money + ", promotionType=" + promotionType
                + ", items=" + items + ", promotionItemsList="
                + promotionItemsList + "]";
    }

}
