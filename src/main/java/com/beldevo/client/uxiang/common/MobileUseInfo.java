package com.beldevo.client.uxiang.common;

/**
 * 手机使用信息(单例). No caller reads any value from it yet.
 */
public class MobileUseInfo {

    private static final MobileUseInfo mobileUseInfo = new MobileUseInfo();

    private MobileUseInfo() {
    }

    public static MobileUseInfo getMobileUseInfo() {
        return mobileUseInfo;
    }
}
