/*
 * Display data for one recommendation block: its title and id, a colour value, the recommended
 * categories and the item list.
 */
package com.beldevo.client.uxiang.biz;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 *
 * 推荐商品 对应显示数据
 */

public class RecommendCatInfoBean implements Serializable {

    private List<RecCat> rcs; // 推荐的分类
    /**
     * Starts as an empty ArrayList, so getItems returns a non-null list until setItems replaces
     * it; rcs has no such default and starts null.
     */
    private List<ItemDO> items = new ArrayList<ItemDO>(); // 商品列表
    private String recTitle;
    private long recId;
    private int color;

    public int getColor() {
        return color;
    }

    public void setColor(int color) {
        this.color = color;
    }

    public List<RecCat> getRcs() {
        return rcs;
    }

    public void setRcs(List<RecCat> rcs) {
        this.rcs = rcs;
    }

    public List<ItemDO> getItems() {
        return items;
    }

    public void setItems(List<ItemDO> items) {
        this.items = items;
    }

    public String getRecTitle() {
        return recTitle;
    }

    public void setRecTitle(String recTitle) {
        this.recTitle = recTitle;
    }

    public long getRecId() {
        return recId;
    }

    public void setRecId(long recId) {
        this.recId = recId;
    }

    @Override
    public String toString() {
        // Leaves out color and prints rcs and items through their elements' own toString.
        return "RecommendCatInfoBean [rcs=" + rcs + ", items=" + items
                + ", recTitle=" + recTitle + ", recId=" + recId + "]";
    }


}
