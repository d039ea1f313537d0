package com.beldevo.client.uxiang.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.Button;

import com.beldevo.client.uxiang.R;
import com.beldevo.client.uxiang.activities.common.BaseActivity;

/**
 * 我的订单：处理中、已完成、已取消三个标签，每个标签一个 fragment，
 * 放在同一个容器里，切换时显示当前的、隐藏其它的（fragment 第一次选中时才创建）。
 */
public class MyOrderListActivity extends BaseActivity {

    /** MyOrderProcessingFragment 打开订单详情用的请求码，取消订单后返回 RESULT_OK */
    private static final int REQUEST_ORDER_DETAIL = 1001;
    /** MyOrderProcessingFragment 打开网页支付用的请求码（fragment 发起，结果先经过这里） */
    private static final int REQUEST_WAP_PAY = 6;

    private static final String[] TAB_TAGS = { "processing", "done", "cancelled" };

    /** 选中/未选中标签文字的颜色 */
    private static final int TAB_TEXT_SELECTED = 0xFFE53935;
    private static final int TAB_TEXT_NORMAL = 0xFF333333;

    private Button[] tabBtns;
    private int currentTab;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.my_order_list);
        tabBtns = new Button[] { (Button) findViewById(R.id.my_order_tab_processing),
                (Button) findViewById(R.id.my_order_tab_done),
                (Button) findViewById(R.id.my_order_tab_cancelled) };
        for (int i = 0; i < tabBtns.length; i++) {
            tabBtns[i].setTag(i);
            tabBtns[i].setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showTab((Integer) v.getTag());
                }
            });
        }
        showTab(0);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 订单详情里取消了订单，或网页支付回来，重新加载列表（fragment 的请求码在低 16 位）
        if ((requestCode == REQUEST_ORDER_DETAIL || (requestCode & 0xffff) == REQUEST_WAP_PAY)
                && resultCode == Activity.RESULT_OK) {
            reloadTabs();
        }
    }

    private Fragment createFragment(int index) {
        switch (index) {
        case 1:
            return new MyOrderDoneFragment();
        case 2:
            return new MyOrderCancelledFragment();
        default:
            return new MyOrderProcessingFragment();
        }
    }

    private void showTab(int index) {
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        for (int i = 0; i < TAB_TAGS.length; i++) {
            Fragment fragment = fragmentManager.findFragmentByTag(TAB_TAGS[i]);
            if (i == index) {
                if (fragment == null) {
                    transaction.add(R.id.my_order_list_container, createFragment(i), TAB_TAGS[i]);
                } else {
                    transaction.show(fragment);
                }
            } else if (fragment != null) {
                transaction.hide(fragment);
            }
            tabBtns[i].setTextColor(i == index ? TAB_TEXT_SELECTED : TAB_TEXT_NORMAL);
        }
        transaction.commit();
        fragmentManager.executePendingTransactions();
        currentTab = index;
    }

    /**
     * 丢掉已创建的 fragment，重新创建当前标签的（其它标签下次选中时再创建）
     */
    private void reloadTabs() {
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        for (String tag : TAB_TAGS) {
            Fragment fragment = fragmentManager.findFragmentByTag(tag);
            if (fragment != null) {
                transaction.remove(fragment);
            }
        }
        transaction.commit();
        fragmentManager.executePendingTransactions();
        showTab(currentTab);
    }
}
