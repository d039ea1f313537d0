/*
 * Maps each order status to an integer id from 1 to 10 and a display label, with a lookup from id
 * to label.
 */
package com.beldevo.client.uxiang.biz;

/**
 *
 * 订单状态
 */

public enum OrderTypeEnum {
    cannel(1, "已取消"), // 取消订单
    ready_pay(2, "待支付"), // 未付款订单
    pay_off(3, "待审核已付款"), // 付款完成
    cash_after(4, "待审核货到付款"), // 货到付款订单
    reay_goods(5, "待配货"), // 需要拿货
    ready_send(6, "待发货"), // 已经配货完成，待配送
    send_off(7, "待签收"), // 已配送,等待签收
    sign_off(8, "交易成功"), // 已签收，签收成功
    sign_refuse(9, "已拒签"), // 拒签订单
    closed(10, "已关闭"); // 订单被关闭

    /**
     * Linear scan over values(); because the ids are unique, the first match is the only one.
     * getStatus(3) returns pay_off's label, and an unknown id such as 0 yields an empty string
     * rather than null.
     */
    public static String getStatus(int status) {
        for (OrderTypeEnum type : OrderTypeEnum.values()) {
            if (type.getId() == status) {
                return type.getMeaning();
            }
        }
        return "";
    }

    private final int id;
    private final String meaning;

    private OrderTypeEnum(int id, String meaning) {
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
