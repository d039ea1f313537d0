/*
 * Serializable record for an area: id and name, int cash and card flags, a coop name, post-area
 * text and image strings, and a nested PostAreaDO. Values arrive only through setters, and the two
 * isSupport methods turn the int flags into booleans.
 */
package com.beldevo.client.uxiang.biz;

import java.io.Serializable;

public class AreaDO implements Serializable {
	/**
	 * Fixed stream version; keep it unless older serialized instances should stop deserializing
	 * after the fields change.
	 */
	private static final long serialVersionUID = -6764249091989477411L;

	private long id;

	private String name;

	private int cash;

	private int card;

	private String coopName;

	private String postArea;

	private String postAreaImgs;
	
	private String freePostImgs;
	
	/**
	 * Default Java serialization writes this object along with the area, so a non-null value must
	 * itself be serializable or writing the area fails.
	 */
	private PostAreaDO postAreaDO;

	/**
	 * Zero means supported: a fresh instance, whose cash is 0, reports true, while cash = 1
	 * reports false; isSupportCard reads card the same way.
	 */
	public boolean isSupportCash() {
		return cash == 0;
	}

	public boolean isSupportCard() {
		return card == 0;
	}

	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public int getCash() {
		return cash;
	}

	public void setCash(int cash) {
		this.cash = cash;
	}

	public int getCard() {
		return card;
	}

	public void setCard(int card) {
		this.card = card;
	}

	public String getCoopName() {
		return coopName;
	}

	public void setCoopName(String coopName) {
		this.coopName = coopName;
	}

	public String getPostArea() {
		return postArea;
	}

	public void setPostArea(String postArea) {
		this.postArea = postArea;
	}

	public String getPostAreaImgs() {
		return postAreaImgs;
	}

	public void setPostAreaImgs(String postAreaImgs) {
		this.postAreaImgs = postAreaImgs;
	}

	public String getFreePostImgs() {
		return freePostImgs;
	}

	public void setFreePostImgs(String freePostImgs) {
		this.freePostImgs = freePostImgs;
	}
	
	public PostAreaDO getPostAreaDO() {
		return postAreaDO;
	}

	public void setPostAreaDO(PostAreaDO postAreaDO) {
		this.postAreaDO = postAreaDO;
	}

	@Override
	public String toString() {
		return "AreaDO [id=" + id + ", name=" + name + ", cash=" + cash
				+ ", card=" + card + ", coopName=" + coopName + ", postArea="
				+ postArea + ", postAreaImgs=" + postAreaImgs
				+ ", freePostImgs=" + freePostImgs + ", postAreaDO="
				+ postAreaDO + "]";
	}

}
