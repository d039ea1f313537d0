/*
 * Plain holder for one cash coupon: start and end times kept as unparsed strings, the money and
 * conditionMoney amounts, a code, a detail type, an order id and a selection flag.
 */
package com.beldevo.client.uxiang.biz;

/**
 * Unlike AreaDO and ItemDO, this class does not implement Serializable.
 */
public class CashCouponDO {
	
	private String startTime;
	
	private String endTime;
	
	private int money;
	
	private int conditionMoney;
	
	private String code;
	
	private int detailType;
	
	private long orderId;
	
	/**
	 * Boxed Boolean, so it is null until setIsSelect runs; a caller that unboxes it directly, as
	 * in if (getIsSelect()), throws NullPointerException on a fresh coupon.
	 */
	private Boolean isSelect;

	public Boolean getIsSelect() {
		return isSelect;
	}

	public void setIsSelect(Boolean isSelect) {
		this.isSelect = isSelect;
	}

	public String getStartTime() {
		return startTime;
	}

	public void setStartTime(String startTime) {
		this.startTime = startTime;
	}

	public String getEndTime() {
		return endTime;
	}

	public void setEndTime(String endTime) {
		this.endTime = endTime;
	}

	public int getMoney() {
		return money;
	}

	public void setMoney(int money) {
		this.money = money;
	}

	public int getConditionMoney() {
		return conditionMoney;
	}

	public void setConditionMoney(int conditionMoney) {
		this.conditionMoney = conditionMoney;
	}

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public int getDetailType() {
		return detailType;
	}

	public void setDetailType(int detailType) {
		this.detailType = detailType;
	}

	public long getOrderId() {
		return orderId;
	}

	public void setOrderId(long orderId) {
		this.orderId = orderId;
	}
	
}
