/*
 * Serializable pair of an int subMoney and a promotionInfo text, read and written only through
 * plain accessors with no validation; they default to 0 and null.
 */
package com.beldevo.client.uxiang.biz;

import java.io.Serializable;

public class NotConformPromotionDO implements Serializable {

	private static final long serialVersionUID = -8813954698940363374L;
	
	private int subMoney;

	private String promotionInfo;

	public int getSubMoney() {
		return subMoney;
	}

	public void setSubMoney(int subMoney) {
		this.subMoney = subMoney;
	}

	public String getPromotionInfo() {
		return promotionInfo;
	}

	public void setPromotionInfo(String promotionInfo) {
		this.promotionInfo = promotionInfo;
	}


}
