/*
 * Aggregates one home-page response: a notice-board bean, a promotion item, lists of banners,
 * promotion sections, recommended categories and adverts, plus group and post ids with their
 * images. Each setter stores the reference it receives, so the lists are shared with the caller
 * rather than copied, and each stays null until set. toString prints everything, delegating to the
 * nested beans' own toString.
 */
package com.beldevo.client.uxiang.biz;

import java.util.List;

/**
 * 首页内容实体类
 */
public class IndexBean {
	
	private CoopInfoBean coopInfoBean;
	
	private ItemDO promotionItem;
	
	private List<BannerInfoBean> bannerInfoBeanList; // 轮播图列表
	
	private List<PromotionInfoBean> promotionInfoBeanList; // 促销专区列表：促销主题信息及所有商品
	
	private List<RecommendCatInfoBean> recommendCatInfoBeanList; // 推荐分类信息列表
	
	private List<AdvInfoBean> advInfoBeanList; // 广告栏列表
	
	/**
	 * Plain int ids default to 0 when nothing sets them, so 0 cannot be told apart from an absent
	 * id here.
	 */
	private int groupId; // 分组id
	
	private int postId; // 专区id
	
	private String groupImg;
	
	private String postImg;
	
	public int getGroupId() {
		return groupId;
	}

	public void setGroupId(int groupId) {
		this.groupId = groupId;
	}
	
	public int getPostId() {
		return postId;
	}

	public void setPostId(int postId) {
		this.postId = postId;
	}
	
	public String getGroupImg() {
		return groupImg;
	}

	public void setGroupImg(String groupImg) {
		this.groupImg = groupImg;
	}

	public String getPostImg() {
		return postImg;
	}

	public void setPostImg(String postImg) {
		this.postImg = postImg;
	}

	public CoopInfoBean getCoopInfoBean() {
		return coopInfoBean;
	}

	public void setCoopInfoBean(CoopInfoBean coopInfoBean) {
		this.coopInfoBean = coopInfoBean;
	}

	/**
	 * Returns the stored list or null; callers that iterate it directly must handle the case where
	 * no banner list was set.
	 */
	public List<BannerInfoBean> getBannerInfoBeanList() {
		return bannerInfoBeanList;
	}

	public void setBannerInfoBeanList(List<BannerInfoBean> bannerInfoBeanList) {
		this.bannerInfoBeanList = bannerInfoBeanList;
	}

	public List<PromotionInfoBean> getPromotionInfoBeanList() {
		return promotionInfoBeanList;
	}

	public void setPromotionInfoBeanList(List<PromotionInfoBean> promotionInfoBeanList) {
		this.promotionInfoBeanList = promotionInfoBeanList;
	}

	public List<RecommendCatInfoBean> getRecommendCatInfoBeanList() {
		return recommendCatInfoBeanList;
	}

	public void setRecommendCatInfoBeanList(List<RecommendCatInfoBean> recommendCatInfoBeanList) {
		this.recommendCatInfoBeanList = recommendCatInfoBeanList;
	}

	public List<AdvInfoBean> getAdvInfoBeanList() {
		return advInfoBeanList;
	}

	public void setAdvInfoBeanList(List<AdvInfoBean> advInfoBeanList) {
		this.advInfoBeanList = advInfoBeanList;
	}

	public ItemDO getPromotionItem() {
		return promotionItem;
	}

	public void setPromotionItem(ItemDO promotionItem) {
		this.promotionItem = promotionItem;
	}

	/**
	 * Builds a summary in which list fields print through List.toString, which calls each
	 * element's toString, so an ItemDO promotionItem adds its trailing newline inside this text.
	 */
	@Override
	public String toString() {
		return "IndexBean [coopInfoBean=" + coopInfoBean + ", promotionItem="
				+ promotionItem + ", bannerInfoBeanList=" + bannerInfoBeanList
				+ ", promotionInfoBeanList=" + promotionInfoBeanList
				+ ", recommendCatInfoBeanList=" + recommendCatInfoBeanList
				+ ", advInfoBeanList=" + advInfoBeanList + ", groupId="
				+ groupId + ", postId=" + postId + ", groupImg=" + groupImg
				+ ", postImg=" + postImg + "]";
	}

}
