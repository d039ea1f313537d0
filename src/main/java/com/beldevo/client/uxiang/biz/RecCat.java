/*
 * A home-page recommended category pairing an image URL with a category id, serializable and with
 * plain accessors.
 */
package com.beldevo.client.uxiang.biz;

import java.io.Serializable;

/**
 * 首页推荐分类
 */
public class RecCat implements Serializable {

    private static final long serialVersionUID = -6644787351460708632L;

    private String imgUrl; // 推荐分类图片url
    private int recCatId; // 推荐分类id

    public String getImgUrl() {
        return imgUrl;
    }

    public void setImgUrl(String imgUrl) {
        this.imgUrl = imgUrl;
    }

    public int getRecCatId() {
        return recCatId;
    }

    public void setRecCatId(int recCatId) {
        this.recCatId = recCatId;
    }

    /**
     * Prints both fields for logging.
     */
    @Override
    public String toString() {
        return "RecCat [imgUrl=" + imgUrl + ", recCatId=" + recCatId + "]";
    }

}
