package com.beldevo.client.uxiang.activities.common;

public interface ActivityRequestCodes {
	
	/**
	 * 地址切换
	 */
	int ADDRESS_CHANGE = 1;
	
	/**
	 * 默认支付方式切换
	 */
	int PAYWAY_CHANGE = 2;
	
	/**
	 * 城市切换
	 */
	int CITY_CHANGE = 3;
	
	/**
	 * 免B事件补货请求
	 */
	int SHOPPING_GET_FREE_ITEM=4;
	
	/**
	 * 网页支付
	 */
	int WAP_PAY = 6;
	
	/**
	 * 现金券切换
	 */
	int CASH_COUPON_CHANGE = 7;
	
	
	/**
	 * 扫描条形码
	 */
	int SCANN_CODE = 8;
	
	
	/**
	 * 登录
	 */
	int LOGIN = 9;
	
	
	/**
	 * 注册
	 */
	int REGISTER = 10;
	
	/**
	 * 修改头像
	 */
	int CHANGE_HEAD_IMG = 11;
	
	/**
	 * 请求本地图库
	 */
	int IMAGE_REQUEST_CODE = 12;
	
	/**
	 * 请求拍照
	 */
	int CAMERA_REQUEST_CODE = 13;
	
	/**
	 *请求的结果
	 */
	int RESULT_REQUEST_CODE = 14;
	

	
	/**
	 * 选择门店
	 */
	int SELECT_STORE = 20 ;
	
	
	/**
	 * 编辑发票抬头
	 */
	int BILL_EIDTE = 21 ;
	
	/**
	 * 获得留言
	 */
	int GET_NOTE = 22 ;
	

	
	
}
