/*
 * Enumerates payment methods with ids 1 to 6 and labels, plus a lookup by id and two tests for
 * online payment.
 */
package com.beldevo.client.uxiang.biz;

/**
 *
 * 付款方式
 */

public enum PaywayType {
    cash_after(1, "货到付现金"),
    card_after(2, "货到刷卡"),
    alipay_client(3, "支付宝客户端"),
    alipay_wap(4, "支付宝网页"),
    unionpay(5, "储蓄卡支付"),
    credit_card(6, "信用卡支付");

    /**
     * Returns null, not an exception, for any id outside 1 to 6.
     */
    public static PaywayType getPayway(int id) {
        for (PaywayType payway : PaywayType.values()) {
            if (payway.getId() == id) {
                return payway;
            }
        }
        return null;
    }

    /**
     * True only for ids 3 and 4 (alipay_client and alipay_wap); isWap narrows this to 4.
     */
    public static boolean isPayOnline(int id) {
        return id == alipay_client.getId() || id == alipay_wap.getId();
    }

    public static boolean isWap(int id) {
        return id == alipay_wap.getId();
    }

    private final int id;

    private final String meaning;

    private PaywayType(int id, String meaning) {
        this.id = id;
        this.meaning = meaning;
    }

    public int getId() {
        return id;
    }

    public String getMeaning() {
        return meaning;
    }
}
