package com.beldevo.client.uxiang.biz;

/**
 * 首页轮播图信息, 字段与促销信息相同, 点击时可按促销处理(IndexActivity)
 */
public class BannerInfoBean extends PromotionInfoBean {

    private long id;
    private int detailType; // 详情类型 (0 无, 1 文字, 2 商品列表, 3 看tagType)
    private int tagType; // 标签类型
    private String name; // 轮播图名称
    private String imageUrl; // 轮播图片url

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
