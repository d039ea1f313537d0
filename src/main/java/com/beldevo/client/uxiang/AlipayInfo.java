/*
 * Turns an OrderGenDO into an Alipay order string, runs the blocking Alipay PayTask on a new
 * background thread, pulls resultStatus and memo out of the reply, and reports success and a
 * message through the subclass's handleResult on the activity's UI thread. Subclasses supply only
 * handleResult; pay itself returns at once.
 */
package com.beldevo.client.uxiang;

import android.app.Activity;

import com.alipay.sdk.app.PayTask;
import com.beldevo.client.uxiang.biz.OrderGenDO;

/**
 * 支付宝客户端支付：由订单生成支付信息，交给支付宝客户端支付，结果回调 handleResult
 */
public abstract class AlipayInfo {

    /** 支付成功的状态码 */
    private static final String STATUS_SUCCESS = "9000";

    private Activity activity;

    protected OrderGenDO orderGenInfoDO; // 要支付的订单

    public AlipayInfo(Activity activity, OrderGenDO orderGenDO) {
        this.activity = activity;
        this.orderGenInfoDO = orderGenDO;
    }

    /**
     * 在后台线程调起支付，完成后在UI线程调用 handleResult
     */
    public void pay() {
        // Built before the thread starts, so the order fields are read on the caller's thread.
        final String orderInfo = getOrderInfo();
        new Thread(new Runnable() {
            @Override
            public void run() {
                // PayTask.pay blocks until the Alipay flow ends, which is why it runs off the UI
                // thread.
                PayTask payTask = new PayTask(activity);
                String result = payTask.pay(orderInfo);
                final String status = getValue(result, "resultStatus");
                final String memo = getValue(result, "memo");
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // A null status, from a missing reply or an absent key, counts as failure.
                        boolean isSuccess = STATUS_SUCCESS.equals(status);
                        String msg = memo;
                        // A null or empty memo falls back to a fixed success or failure message.
                        if (msg == null || msg.length() == 0) {
                            msg = isSuccess ? "支付成功" : "支付失败";
                        }
                        handleResult(isSuccess, msg);
                    }
                });
            }
        }).start();
    }

    /**
     * 支付结果
     * @param isSuccess 是否支付成功 (resultStatus 为 9000)
     * @param msg 提示信息
     */
    protected abstract void handleResult(boolean isSuccess, String msg);

    /**
     * 订单支付信息：订单号、标题、金额 (元)
     */
    private String getOrderInfo() {
        int money = orderGenInfoDO.getTotalMoney(); // 分
        StringBuilder sb = new StringBuilder();
        sb.append("out_trade_no=\"").append(orderGenInfoDO.getCode()).append("\"");
        sb.append("&subject=\"订单").append(orderGenInfoDO.getCode()).append("\"");
        sb.append("&body=\"订单id:").append(orderGenInfoDO.getOrderId()).append("\"");
        // The amount in fen is split into yuan and a two-digit fraction: 1205 gives "12.05", 1200
        // gives "12.00", and 5 gives "0.05".
        int fen = money % 100;
        sb.append("&total_fee=\"").append(money / 100).append(".")
                .append(fen < 10 ? "0" : "").append(fen).append("\"");
        return sb.toString();
    }

    /**
     * 从 key={value};key={value} 格式的支付结果中取值，没有时返回null
     */
    private static String getValue(String result, String key) {
        if (result == null) {
            return null;
        }
        String prefix = key + "={";
        // Only the first occurrence of the key is used. For "memo={ok}" the value starts after
        // "memo={" and runs to the next "}", giving "ok", while "memo={}" gives an empty string.
        int start = result.indexOf(prefix);
        if (start < 0) {
            return null;
        }
        start += prefix.length();
        int end = result.indexOf("}", start);
        if (end < 0) {
            return null;
        }
        return result.substring(start, end);
    }

}
