/*
 * Plain serializable holder for one order's summary figures: item count, weight, reduction amount,
 * total price and a gift promotion id. ShopBean keeps one as its totalShopBean. No method here
 * computes or checks the values, so whoever sets them must keep them consistent.
 */
package com.beldevo.client.uxiang.biz;

import java.io.Serializable;

/**
 * 订单的汇总数据
 */
public class TotalShopBean implements Serializable {
	
	/**
	 * A fixed version id keeps serialized instances readable across builds while the fields stay
	 * compatible.
	 */
	private static final long serialVersionUID = 3151803137048557593L;

	/** 商品总数 */
	private int totalNum;
	
	/** 商品总重量 */
	private int totalWeight;
	
	/** 满减的价格 */
	private int reductionPrice; 
	
	/** 订单总价钱 */
	private int totalPrice; 
	
	/** 赠品活动ID */
	private long fullPresentId; 
	
	public int getTotalNum() {
		return totalNum;
	}
	public void setTotalNum(int totalNum) {
		this.totalNum = totalNum;
	}
	public int getTotalWeight() {
		return totalWeight;
	}
	public void setTotalWeight(int totalWeight) {
		this.totalWeight = totalWeight;
	}
	public int getReductionPrice() {
		return reductionPrice;
	}
	public void setReductionPrice(int reductionPrice) {
		this.reductionPrice = reductionPrice;
	}
	public int getTotalPrice() {
		return totalPrice;
	}
	public void setTotalPrice(int totalPrice) {
		this.totalPrice = totalPrice;
	}
	public long getFullPresentId() {
		return fullPresentId;
	}
	public void setFullPresentId(long fullPresentId) {
		this.fullPresentId = fullPresentId;
	}
}
