/*
 * Shows the user's coupons in four tabs through FragmentTabsActivity. It reads the order context
 * from the intent into public fields that the coupon fragments can read. The add button opens
 * AddCouponActivity for a result, and a successful add drops all tab fragments and rebuilds the
 * current one, so the lists are loaded again.
 */
package com.beldevo.client.uxiang.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;

import com.beldevo.client.uxiang.R;
import com.beldevo.client.uxiang.activities.common.FragmentTabsActivity;

/**
 * 我的代金券：未使用、已使用、已过期、待解锁四个标签，每个标签一个 fragment，
 * 放在同一个容器里，切换时显示当前的、隐藏其它的（fragment 第一次选中时才创建）。
 * 从确认订单进入时（extra "to" 为 1）在未使用标签里选择代金券，结果由 MyCouponUsingFragment 返回。
 */
public class MyCouponListActivity extends FragmentTabsActivity {

    private static final int REQUEST_ADD_COUPON = 1;

    /**
     * The order must match the tab button ids passed to initTabs and the indexes handled in
     * createFragment.
     */
    private static final String[] TAB_TAGS = { "using", "used", "guoqi", "lock" };

    /** 1 为从确认订单进入选择代金券，0 为浏览 */
    public int from;
    /** 订单当前使用的代金券编码，没有时为 "" */
    public String argCashCode;
    /** 订单商品总额 */
    public int itemMoney;
    /** 不参与代金券的商品金额 */
    public int excludeCashCouponPrice;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.my_coupon_list);
        Intent intent = getIntent();
        // The intent extra "to" fills from, which defaults to 0 when the extra is absent.
        from = intent.getIntExtra("to", 0);
        argCashCode = intent.getStringExtra("cashCode");
        // Set to "" when absent, so readers can compare the code without a null check.
        if (argCashCode == null) {
            argCashCode = "";
        }
        itemMoney = intent.getIntExtra("itemMoney", 0);
        excludeCashCouponPrice = intent.getIntExtra("excludeCashCouponPrice", 0);

        findViewById(R.id.my_coupon_add_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivityForResult(new Intent(MyCouponListActivity.this, AddCouponActivity.class),
                        REQUEST_ADD_COUPON);
            }
        });
        // 未使用的在第一个标签，选择代金券时也从这里选
        initTabs(R.id.my_coupon_list_container, TAB_TAGS, R.id.my_coupon_tab_using,
                R.id.my_coupon_tab_used, R.id.my_coupon_tab_guoqi, R.id.my_coupon_tab_lock);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 绑定了新代金券，重新加载列表
        if (requestCode == REQUEST_ADD_COUPON && resultCode == Activity.RESULT_OK) {
            // Only a RESULT_OK from AddCouponActivity triggers the reload; a cancelled add leaves
            // the current fragments in place.
            reloadTabs();
        }
    }

    @Override
    protected Fragment createFragment(int index) {
        switch (index) {
        case 1:
            return new MyCouponUsedFragment();
        case 2:
            return new MyCouponGuoqiFragment();
        case 3:
            return new MyCouponLockFragment();
        // Index 0, and any index not listed above, gets the unused-coupon fragment.
        default:
            return new MyCouponUsingFragment();
        }
    }
}
