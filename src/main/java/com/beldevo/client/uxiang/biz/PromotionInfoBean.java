/*
 * Serializable home-page promotion entry: id, detail type, tag type, name and image URL, with
 * plain accessors. BannerInfoBean extends it unchanged, so banners carry the same fields.
 */
package com.beldevo.client.uxiang.biz;

import java.io.Serializable;

/**
 * 首页促销活动信息
 */
public class PromotionInfoBean implements Serializable {

    /**
     * Subclasses such as BannerInfoBean declare their own serialVersionUID.
     */
    private static final long serialVersionUID = 3887506823411489785L;

    private long id;
    private int detailType; // 详情类型 (0 无, 1 文字, 2 商品列表, 3 看tagType)
    private int tagType; // 标签类型
    private String name; // 活动名称
    private String imageUrl; // 活动图片url

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public int getDetailType() {
        return detailType;
    }

    public void setDetailType(int detailType) {
        this.detailType = detailType;
    }

    public int getTagType() {
        return tagType;
    }

    public void setTagType(int tagType) {
        this.tagType = tagType;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

}
