/*
 * Base class holding creation and modification times as long timestamps; both read 0 until a
 * setter runs, and subclasses inherit the accessors.
 */
package com.beldevo.client.uxiang.biz;

/**
 * model基类
 */
public class BaseDO {
	
	
	private long createLong;		//创建时间时间戳
	
	private long modifiedLong;	//更新时间时间戳
	
	public long getCreateLong() {
		return createLong;
	}
	public void setCreateLong(long createLong) {
		this.createLong = createLong;
	}
	public long getModifiedLong() {
		return modifiedLong;
	}
	public void setModifiedLong(long modifiedLong) {
		this.modifiedLong = modifiedLong;
	}
	
	
}
