/*
 * Integer result codes, with zero for success, negative values grouped by tens for kinds of
 * failure, and a single positive code.
 */
package com.beldevo.client.uxiang.common;

/**
 * 服务器端返回的错误码定义，客户端根据错误码处理相关逻辑
 */
public interface MessageCodes {

	public static final int SUCCESS = 0;

    public static final int UNKNOW_ERROR = -1;
    
    public static final int JSON_PARSE_FAILED = -10;

    public static final int CONNECT_FAILED = -20 ;
    public static final int HAS_NOT_NETWORK = -21 ;

    public static final int USER_NOT_LOGIN = -30;

    public static final int SIGN_TIME_EXPIRE = -40;
    public static final int INVALIDATE_SIGN = -50;
    
    public static final int SSID_NOT_EXIST = 100;


}
