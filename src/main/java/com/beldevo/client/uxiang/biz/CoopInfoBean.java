/*
 * Holds the notice-board message and image URL carried in IndexBean, set and read through plain
 * accessors with no checks.
 */
package com.beldevo.client.uxiang.biz;

public class CoopInfoBean {

	private String coopInfoMsg; // 公告栏消息
	private String coopImageUrl; // 公告栏图片

	public String getCoopInfoMsg() {
		return coopInfoMsg;
	}

	public void setCoopInfoMsg(String coopInfoMsg) {
		this.coopInfoMsg = coopInfoMsg;
	}

	public String getCoopImageUrl() {
		return coopImageUrl;
	}

	public void setCoopImageUrl(String coopImageUrl) {
		this.coopImageUrl = coopImageUrl;
	}

}
