/*
 * Serializable product record built on BaseDO: identity, prices, stock and purchase counts,
 * picture strings, nested promotions, related items and pairs of promotion id and info strings.
 * Most members are plain accessors; the exceptions are getImgs, which derives the first picture
 * from picUrl, the favorite pair isFav and fav, the lazily created may-interest list, and two
 * constructors that seed choiceNum and isNull differently. Related items and freeItem are ItemDO
 * themselves, so an item can nest others, and toString walks them.
 */
package com.beldevo.client.uxiang.biz;

import com.beldevo.client.uxiang.util.CollectionUtil;
import com.beldevo.client.uxiang.util.StringUtil;

import java.io.Serializable;
import java.util.Arrays;
import java.util.List;

/**
 * 商品实体类
 */
public class ItemDO extends BaseDO implements Serializable {
	/**
	 * BaseDO is not Serializable, so default deserialization rebuilds that part through BaseDO's
	 * no-arg constructor and createLong and modifiedLong come back as 0; only this class's own
	 * fields travel in the stream, under this fixed version.
	 */
	private static final long serialVersionUID = 3032948622282831646L;

	private long id;
	
	private long cityId; // 所属城区
	
	private String title;// 标题
	
	private String picUrl;// 主页面显示图url 多个是以","相隔
	
	private int weight; // 排序值
	
	/**
	 * Prices are plain ints, and nothing here checks any ordering between newPrice, oldPrice,
	 * delPrice and price.
	 */
	private int newPrice;// 新价格
	
	private int oldPrice;// 旧价格
	
	private int delPrice;// 删除价格
	
	private int price;
	
	private long catId;//分类id
	
	private String detail;// 商品详情
	
	private int groupId; // 商品分组id
	
	private String leftTime;// 距结束时间剩余时间(倒计时)
	
	/**
	 * Starts true from this initializer, which runs before either constructor body; only
	 * ItemDO(boolean) or setNull changes it.
	 */
	private boolean isNull = true; // 默认为null
	
	/**
	 * Written only by setImgs and read only by toString; getImgs does not return this field.
	 */
	private String imgs; // 商品图url列表
	
	/**
	 * isFav treats only 1 as favorited, so a value such as 2 stored through setFavorited reads as
	 * not favorited.
	 */
	private int favorited;// 是否已收藏 (1 为已收藏)
	
	private int buys;// 购买数
	
	private int storeNum; // 库存量
	
	private int buyPersonNum; // 已购买人数
	
	/**
	 * Set to 1 by the no-arg constructor but left at 0 by ItemDO(boolean), which does not chain to
	 * it.
	 */
	private int choiceNum; // 选择数量 默认选择1个
	
	/**
	 * Null until addMayInterest or setMayInterestList runs, so getMayInterestList can return null.
	 */
	private List<ItemDO> mayInterestList; // 可能感兴趣的商品列表 
	
	/**
	 * This and the other nested objects and lists are written with the item during serialization,
	 * so their types must be serializable whenever these fields are non-null.
	 */
	private PromotionDO promotion; // 随单赠送活动
	
	private PromotionDO freePostPromotion; // 免邮活动
	
	/**
	 * Holds another ItemDO, so serializing or printing an item also processes this one.
	 */
	private ItemDO freeItem; // 有限免邮：最小控制单元---商品
	
	private int motherItemId; // 母商品id
	
	private int motherItemIndex; // 母商品在列表中的序号
	
	private String pTitle; // 所属专区
	
	private String chaoshiName; // 超市名
	
	private String postInfo; // 专区信息（介绍）
	
	private List<PromotionDO> promotionList; // 所享受的促销活动列表
	
	private List<PostWayBean> postWayList; // 发货方式列表
	
	private List<ItemParamBean> paramBeanList; // 商品参数列表
	
	/**
	 * Stored and returned by reference; setImgArray does not copy, so later changes to the
	 * caller's array show here.
	 */
	private String[] imgArray;
	
	private int promotionMoney; //满减金额
	
	/**
	 * Each promotion kind below is kept as a pair of strings, an id and an info text, with no link
	 * checked between the two.
	 */
	private String buyAppendPresentPromotionId; //买赠Id
	
	private String buyAppendPresentPromotionInfo; //买赠内容
	
	private String buyFullReductionPromotionId; //买满减Id
	
	private String buyFullReductionPromotionInfo; //买满减内容
	
	private String secondHalfPromotionId; //第二件半价这个活动的Id
	
	private String secondHalfPromotionInfo; //第二件半价活动信息
	
	private String seriesFullPresentPromotionId; //系列满赠活动Id
	
	private String seriesFullPresentPromotionInfo; //系列满赠活动信息
	
	private String buyForPresentPromotionId; //买就送 活动Id
	
	private String buyForPresentPromotionInfo; //买就送 活动信息
	
	private String secondAppendPresentId; //附送品id 
	
	private String secondAppendPresentInfo; //附送品信息
	 
	public int getMotherItemId() {
		return motherItemId;
	}

	public int getGroupId() {
		return groupId;
	}

	public void setGroupId(int groupId) {
		this.groupId = groupId;
	}
	
	public int getStoreNum() {
		return storeNum;
	}

	public void setStoreNum(int storeNum) {
		this.storeNum = storeNum;
	}
	
	public int getBuyPersonNum() {
		return buyPersonNum;
	}

	public void setBuyPersonNum(int buyPersonNum) {
		this.buyPersonNum = buyPersonNum;
	}

	public String getpTitle() {
		return pTitle;
	}

	public void setpTitle(String pTitle) {
		this.pTitle = pTitle;
	}

	public void setMotherItemId(int motherItemId) {
		this.motherItemId = motherItemId;
	}

	public int getPromotionMoney() {
		return promotionMoney;
	}

	public void setPromotionMoney(int promotionMoney) {
		this.promotionMoney = promotionMoney;
	}

	public String getSecondAppendPresentId() {
		return secondAppendPresentId;
	}

	public void setSecondAppendPresentId(String secondAppendPresentId) {
		this.secondAppendPresentId = secondAppendPresentId;
	}

	public String getSecondAppendPresentInfo() {
		return secondAppendPresentInfo;
	}

	public void setSecondAppendPresentInfo(String secondAppendPresentInfo) {
		this.secondAppendPresentInfo = secondAppendPresentInfo;
	}

	/**
	 * Creates the list on first use, then appends, with no duplicate check; after
	 * setMayInterestList, items go into the list the caller supplied.
	 */
	public void addMayInterest(ItemDO item) {
		if (mayInterestList == null) {
			mayInterestList = CollectionUtil.newArrayList();
		}
		mayInterestList.add(item);
	}
	
	/**
	 * Derives the first picture from picUrl, not from imgs: a picUrl that StringUtil.isBlank
	 * reports blank gives an empty string, "a.jpg,b.jpg" splits into two parts and returns
	 * "a.jpg", and a value with no comma is returned whole.
	 */
	public String getImgs() {
		return StringUtil.isBlank(picUrl) ? "" :  picUrl.split(",")[0];
	}

	/**
	 * True only when favorited is exactly 1; 0 and any other value give false.
	 */
	public boolean isFav() {
		return favorited == 1;
	}

	/**
	 * Collapses the boolean to the two values isFav understands: true stores 1, false stores 0.
	 */
	public void fav(boolean isFav) {
		if (isFav) {
			this.favorited = 1;
		} else {
			this.favorited = 0;
		}
	}
	
	/**
	 * Seeds choiceNum with one unit; isNull keeps its initializer value of true.
	 */
	public ItemDO() {
		choiceNum = 1;
	}
	
	/**
	 * ItemDO(false) is the only constructor path that makes isNull() return false, since the
	 * no-arg constructor leaves the initializer's true in place.
	 */
	public ItemDO(boolean isNull) {
		this.isNull = isNull;
	}

	public int getMotherItemIndex() {
		return motherItemIndex;
	}

	public void setMotherItemIndex(int motherItemIndex) {
		this.motherItemIndex = motherItemIndex;
	}

	public String getTitle() {
		return title;
	}

	public String getPostInfo() {
		return postInfo;
	}

	public void setPostInfo(String postInfo) {
		this.postInfo = postInfo;
	}

	/**
	 * Reports the stored flag from the initializer, ItemDO(boolean) or setNull; it is not a check
	 * of whether other fields hold null.
	 */
	public boolean isNull() {
		return isNull;
	}

	public void setNull(boolean isNull) {
		this.isNull = isNull;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getPicUrl() {
		return picUrl;
	}

	public void setPicUrl(String picUrl) {
		this.picUrl = picUrl;
	}


	public int getNewPrice() {
		return newPrice;
	}

	public void setNewPrice(int newPrice) {
		this.newPrice = newPrice;
	}

	public int getOldPrice() {
		return oldPrice;
	}

	public void setOldPrice(int oldPrice) {
		this.oldPrice = oldPrice;
	}

	public long getCatId() {
		return catId;
	}

	public void setCatId(long catId) {
		this.catId = catId;
	}

	public int getChoiceNum() {
		return choiceNum;
	}

	public void setChoiceNum(int choiceNum) {
		this.choiceNum = choiceNum;
	}

	public int getWeight() {
		return weight;
	}

	public void setWeight(int weight) {
		this.weight = weight;
	}

	public String getDetail() {
		return detail;
	}

	public void setDetail(String detail) {
		this.detail = detail;
	}

	/**
	 * Returns the live list, so callers that add to it change this item; null when nothing was
	 * added or set.
	 */
	public List<ItemDO> getMayInterestList() {
		return mayInterestList;
	}

	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}

	public String getLeftTime() {
		return leftTime;
	}

	public void setLeftTime(String leftTime) {
		this.leftTime = leftTime;
	}

	/**
	 * Raw value behind isFav; fav(boolean) only ever writes 0 or 1, while setFavorited stores any
	 * int.
	 */
	public int getFavorited() {
		return favorited;
	}
	
	public void setFavorited(int favorited) {
		this.favorited = favorited;
	}

	public int getBuys() {
		return buys;
	}

	public void setBuys(int buys) {
		this.buys = buys;
	}

	public long getCityId() {
		return cityId;
	}

	public void setCityId(long cityId) {
		this.cityId = cityId;
	}

	public PromotionDO getPromotion() {
		return promotion;
	}

	public void setPromotion(PromotionDO promotion) {
		this.promotion = promotion;
	}

	public PromotionDO getFreePostPromotion() {
		return freePostPromotion;
	}

	public void setFreePostPromotion(PromotionDO freePostPromotion) {
		this.freePostPromotion = freePostPromotion;
	}
	
	public ItemDO getFreeItem() {
		return freeItem;
	}

	public void setFreeItem(ItemDO freeItem) {
		this.freeItem = freeItem;
	}

	public void setMayInterestList(List<ItemDO> mayInterestList) {
		this.mayInterestList = mayInterestList;
	}

	public int getDelPrice() {
		return delPrice;
	}

	public void setDelPrice(int delPrice) {
		this.delPrice = delPrice;
	}

	public int getPrice() {
		return price;
	}

	public void setPrice(int price) {
		this.price = price;
	}

	public String getChaoshiName() {
		return chaoshiName;
	}

	public void setChaoshiName(String chaoshiName) {
		this.chaoshiName = chaoshiName;
	}

	public List<PromotionDO> getPromotionList() {
		return promotionList;
	}

	public void setPromotionList(List<PromotionDO> promotionList) {
		this.promotionList = promotionList;
	}

	public List<ItemParamBean> getParamBeanList() {
		return paramBeanList;
	}

	public void setParamBeanList(List<ItemParamBean> paramBeanList) {
		this.paramBeanList = paramBeanList;
	}

	public String[] getImgArray() {
		return imgArray;
	}

	public void setImgArray(String[] imgArray) {
		this.imgArray = imgArray;
	}
	
	public void setImgs(String imgs) {
		this.imgs = imgs;
	}

	public List<PostWayBean> getPostWayList() {
		return postWayList;
	}

	public void setPostWayList(List<PostWayBean> postWayList) {
		this.postWayList = postWayList;
	}

	public String getBuyAppendPresentPromotionId() {
		return buyAppendPresentPromotionId;
	}

	public void setBuyAppendPresentPromotionId(String buyAppendPresentPromotionId) {
		this.buyAppendPresentPromotionId = buyAppendPresentPromotionId;
	}

	public String getBuyAppendPresentPromotionInfo() {
		return buyAppendPresentPromotionInfo;
	}

	public void setBuyAppendPresentPromotionInfo(
			String buyAppendPresentPromotionInfo) {
		this.buyAppendPresentPromotionInfo = buyAppendPresentPromotionInfo;
	}

	public String getBuyFullReductionPromotionId() {
		return buyFullReductionPromotionId;
	}

	public void setBuyFullReductionPromotionId(String buyFullReductionPromotionId) {
		this.buyFullReductionPromotionId = buyFullReductionPromotionId;
	}

	public String getBuyFullReductionPromotionInfo() {
		return buyFullReductionPromotionInfo;
	}

	public void setBuyFullReductionPromotionInfo(
			String buyFullReductionPromotionInfo) {
		this.buyFullReductionPromotionInfo = buyFullReductionPromotionInfo;
	}

	public String getSecondHalfPromotionId() {
		return secondHalfPromotionId;
	}

	public void setSecondHalfPromotionId(String secondHalfPromotionId) {
		this.secondHalfPromotionId = secondHalfPromotionId;
	}

	public String getSecondHalfPromotionInfo() {
		return secondHalfPromotionInfo;
	}

	public void setSecondHalfPromotionInfo(String secondHalfPromotionInfo) {
		this.secondHalfPromotionInfo = secondHalfPromotionInfo;
	}

	public String getSeriesFullPresentPromotionId() {
		return seriesFullPresentPromotionId;
	}

	public void setSeriesFullPresentPromotionId(String seriesFullPresentPromotionId) {
		this.seriesFullPresentPromotionId = seriesFullPresentPromotionId;
	}

	public String getSeriesFullPresentPromotionInfo() {
		return seriesFullPresentPromotionInfo;
	}

	public void setSeriesFullPresentPromotionInfo(
			String seriesFullPresentPromotionInfo) {
		this.seriesFullPresentPromotionInfo = seriesFullPresentPromotionInfo;
	}

	public String getBuyForPresentPromotionId() {
		return buyForPresentPromotionId;
	}

	public void setBuyForPresentPromotionId(String buyForPresentPromotionId) {
		this.buyForPresentPromotionId = buyForPresentPromotionId;
	}

	public String getBuyForPresentPromotionInfo() {
		return buyForPresentPromotionInfo;
	}

	public void setBuyForPresentPromotionInfo(String buyForPresentPromotionInfo) {
		this.buyForPresentPromotionInfo = buyForPresentPromotionInfo;
	}
	
	/**
	 * Ends with "]\n", so each item in a printed list closes its own line, and it recurses into
	 * mayInterestList, freeItem and the promotions. It prints the imgs field rather than
	 * getImgs(), uses Arrays.toString for imgArray, and leaves out groupId, storeNum,
	 * buyPersonNum, motherItemIndex, promotionMoney and BaseDO's timestamps.
	 */
	@Override
	public String toString() {
		return "ItemDO [id=" + id + ", cityId=" + cityId + ", title=" + title
				+ ", picUrl=" + picUrl + ", weight=" + weight + ", newPrice="
				+ newPrice + ", oldPrice=" + oldPrice + ", delPrice="
				+ delPrice + ", price=" + price + ", catId=" + catId
				+ ", detail=" + detail + ", leftTime=" + leftTime + ", isNull="
				+ isNull + ", imgs=" + imgs + ", favorited=" + favorited
				+ ", buys=" + buys + ", choiceNum=" + choiceNum
				+ ", mayInterestList=" + mayInterestList + ", promotion="
				+ promotion + ", freePostPromotion=" + freePostPromotion
				+ ", freeItem=" + freeItem + ", motherItemId=" + motherItemId
				+ ", pTitle=" + pTitle + ", chaoshiName=" + chaoshiName
				+ ", postInfo=" + postInfo + ", promotionList="
				+ promotionList + ", postWayList=" + postWayList
				+ ", paramBeanList=" + paramBeanList + ", imgArray="
				+ Arrays.toString(imgArray) + ", buyAppendPresentPromotionId="
				+ buyAppendPresentPromotionId
				+ ", buyAppendPresentPromotionInfo="
				+ buyAppendPresentPromotionInfo
				+ ", buyFullReductionPromotionId="
				+ buyFullReductionPromotionId
				+ ", buyFullReductionPromotionInfo="
				+ buyFullReductionPromotionInfo + ", secondHalfPromotionId="
				+ secondHalfPromotionId + ", secondHalfPromotionInfo="
				+ secondHalfPromotionInfo + ", seriesFullPresentPromotionId="
				+ seriesFullPresentPromotionId
				+ ", seriesFullPresentPromotionInfo="
				+ seriesFullPresentPromotionInfo + ", buyForPresentPromotionId="
				+ buyForPresentPromotionId + ", buyForPresentPromotionInfo="
				+ buyForPresentPromotionInfo + ", secondAppendPresentId="
				+ secondAppendPresentId + ", secondAppendPresentInfo="
				+ secondAppendPresentInfo + "]\n";
	}
	
}
