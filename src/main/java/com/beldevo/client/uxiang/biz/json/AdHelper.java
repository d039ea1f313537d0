package com.beldevo.client.uxiang.biz.json;

/**
 * 广告
 */
public class AdHelper {
}
