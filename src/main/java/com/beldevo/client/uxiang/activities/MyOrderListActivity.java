/*
 * Shows orders in three tabs through FragmentTabsActivity. It drops and rebuilds the tab fragments
 * when an order detail or a web payment comes back with RESULT_OK.
 */
package com.beldevo.client.uxiang.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.beldevo.client.uxiang.R;
import com.beldevo.client.uxiang.activities.common.FragmentTabsActivity;

/**
 * 我的订单：处理中、已完成、已取消三个标签，每个标签一个 fragment，
 * 放在同一个容器里，切换时显示当前的、隐藏其它的（fragment 第一次选中时才创建）。
 */
public class MyOrderListActivity extends FragmentTabsActivity {

    /** MyOrderProcessingFragment 打开订单详情用的请求码，取消订单后返回 RESULT_OK */
    static final int REQUEST_ORDER_DETAIL = 1001;
    /** MyOrderProcessingFragment 打开网页支付用的请求码（fragment 发起，结果先经过这里） */
    static final int REQUEST_WAP_PAY = 6;

    /**
     * The order must match the tab button ids passed to initTabs and the indexes handled in
     * createFragment.
     */
    private static final String[] TAB_TAGS = { "processing", "done", "cancelled" };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.my_order_list);
        initTabs(R.id.my_order_list_container, TAB_TAGS, R.id.my_order_tab_processing,
                R.id.my_order_tab_done, R.id.my_order_tab_cancelled);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // super passes fragment-started results on to that fragment; the check below still sees
        // the encoded request code.
        super.onActivityResult(requestCode, resultCode, data);
        // 订单详情里取消了订单，或网页支付回来，重新加载列表（fragment 的请求码在低 16 位）
        if ((requestCode == REQUEST_ORDER_DETAIL || (requestCode & 0xffff) == REQUEST_WAP_PAY)
                && resultCode == Activity.RESULT_OK) {
            // A request started from a support fragment carries the fragment's index in the upper
            // 16 bits, so only the low 16 bits are compared with REQUEST_WAP_PAY; 0x00010006, for
            // example, masks to 6.
            reloadTabs();
        }
    }

    @Override
    protected Fragment createFragment(int index) {
        switch (index) {
        case 1:
            return new MyOrderDoneFragment();
        case 2:
            return new MyOrderCancelledFragment();
        // Index 0, and any index not listed above, gets the processing fragment.
        default:
            return new MyOrderProcessingFragment();
        }
    }
}
