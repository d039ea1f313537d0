/*
 * Holds the image URL of one home-page advertisement, with a plain getter and setter.
 */
package com.beldevo.client.uxiang.biz;

/**
 * 首页广告信息
 */
public class AdvInfoBean {

    private String imageUrl; // 广告图片url

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

}
