/*
 * Shows the order just created, taken from the "orderGenDO" extra: how it is paid, its code and
 * its total. On opening, it records one purchase for each item id in the order. The pay button
 * appears for four payment types. handlePay sends three of them to WapPayActivity, whose result
 * comes back under request code 6, and sends alipay_client through AlipayInfoImpl. A successful
 * payment on either path, or handleSubmit, opens MyOrderListActivity and finishes this screen.
 */
package com.beldevo.client.uxiang.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.beldevo.client.uxiang.AlipayInfo;
import com.beldevo.client.uxiang.R;
import com.beldevo.client.uxiang.activities.common.BaseActivity;
import com.beldevo.client.uxiang.biz.ItemDO;
import com.beldevo.client.uxiang.biz.OrderGenDO;
import com.beldevo.client.uxiang.biz.PaywayType;
import com.beldevo.client.uxiang.util.PriceUtil;

public class OrderCreatedActivity extends BaseActivity {

    /**
     * onCreate reads this without a null check, so callers must supply the "orderGenDO" extra.
     */
    private OrderGenDO orderGenDO;
    private Button payBtn;
    /**
     * Derived from the order's payway id; it decides whether the pay button is visible and which
     * path handlePay takes.
     */
    private PaywayType type;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.order_created);

        Bundle bunde = getIntent().getExtras();
        if (bunde != null) {
            orderGenDO = (OrderGenDO) bunde.getSerializable("orderGenDO");
        }

        payBtn = (Button) findViewById(R.id.order_gen_pay_btn);
        TextView paywayTv = (TextView) findViewById(R.id.order_gen_pay_way);
        TextView codeTv = (TextView) findViewById(R.id.order_gen_code);
        TextView moneyItemsTv = (TextView) findViewById(R.id.order_gen_money_items);


        type = PaywayType.getPayway(orderGenDO.getPaywayId());
        // alipay_client is the only visible-button type that isWapPay rejects, so it is the only
        // one paid through AlipayInfoImpl.
        if (type == PaywayType.alipay_client || type == PaywayType.alipay_wap || type == PaywayType.unionpay || type == PaywayType.credit_card) {
            setViewVisiableBySynchronization(payBtn);
        } else {
            setViewGoneBySynchronization(payBtn);
        }


        moneyItemsTv.setText(PriceUtil.showPriceYang(orderGenDO.getTotalMoney()));

        paywayTv.setText(orderGenDO.getPaywayMeaning());
        codeTv.setText(orderGenDO.getCode());
        updateBuyItems();
    }


    /**
     * Also called with null from the payment results, which is fine because v is not used.
     */
    public void handleSubmit(View v) {
        Intent intent = new Intent(this, MyOrderListActivity.class);
        startActivity(intent);
        finish();
    }

    public void handlePay(View v) {

        if (isWapPay()) {
            Intent intent = new Intent(this, WapPayActivity.class);
            intent.putExtra("orderGenDO", orderGenDO);
            // Request code 6 is the only one that onActivityResult handles.
            startActivityForResult(intent, 6);
        } else {
            AlipayInfo alipayInfo = new AlipayInfoImpl(this, orderGenDO);
            alipayInfo.pay();
        }

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case 6:
                payResult(resultCode, data);
                break;

        }

    }


    private void payResult(int resultCode, Intent data) {
        // Only RESULT_OK with the isSuccess extra set to true leaves this screen; any other
        // outcome keeps the order shown so the user can pay again.
        if (data != null && resultCode == RESULT_OK) {
            boolean isSuccess = data.getBooleanExtra("isSuccess", false);
            if (isSuccess) {
                handleSubmit(null);
            }
        }
    }

    /**
     * 是否是web支付
     */
    private boolean isWapPay() {
        return type == PaywayType.alipay_wap || type == PaywayType.unionpay || type == PaywayType.credit_card;
    }

    /**
     * Splits the comma-separated item ids and saves one purchase for each in the current city; for
     * example, "12,34" saves ids 12 and 34, each with buys 1. The same ItemDO is reused, and every
     * field is reset before each save. A piece that is not a number makes Long.parseLong throw,
     * and getAreaDO must be non-null.
     */
    private void updateBuyItems() {
        ItemDO itemDO=new ItemDO();
        long cityId=shenApplication.getAreaDO().getId();

        String[] itemIdsStr= orderGenDO.getItemIds().split(",");
        for(String itemId:itemIdsStr){
            itemDO.setBuys(1);
            itemDO.setId(Long.parseLong(itemId));
            itemDO.setCityId(cityId);
            shenApplication.getItemService().saveOrUpdateForShoppingEnd(itemDO);
        }
    }


    class AlipayInfoImpl extends AlipayInfo {

        public AlipayInfoImpl(Activity context, OrderGenDO orderGenDO) {
            super(context, orderGenDO);
        }

        @Override
        public void handleResult(boolean isSuccess, String msg) {
            // Stores the outcome on the orderGenInfoDO inherited from AlipayInfo, before the UI
            // reacts.
            orderGenInfoDO.setHasPay(isSuccess);

            if (isSuccess) {
                Toast.makeText(OrderCreatedActivity.this, "支付成功，数据加载中....", Toast.LENGTH_LONG).show();
                // Waits 1500 ms on a background thread so the UI thread stays responsive, then
                // returns to it to open the order list.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        SystemClock.sleep(1500);
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                handleSubmit(null);
                            }
                        });
                    }
                }).start();
            } else {
                toastLong(msg);
            }
        }
    }


}
