/*
 * Adds no fields, carrying PromotionInfoBean data under a separate serializable type.
 */
package com.beldevo.client.uxiang.biz;

/**
 * 首页轮播图信息, 字段与促销信息相同, 点击时可按促销处理(IndexActivity)
 */
public class BannerInfoBean extends PromotionInfoBean {

    private static final long serialVersionUID = 5208131975716035612L;

}
