package com.beldevo.client.uxiang.activities;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TabHost;
import android.widget.TextView;

import com.beldevo.client.uxiang.AppTestCase;
import com.beldevo.client.uxiang.R;
import com.beldevo.client.uxiang.biz.ItemDO;
import com.beldevo.client.uxiang.util.PreferenceUtil;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

public class P8ExploreTest extends AppTestCase {

    @Test
    public void explore() {
        PreferenceUtil.updateCityInfo("杭州", 1, "滨江店");
        LoginAndRegisterActivity login = start(LoginAndRegisterActivity.class);
        ((EditText) login.findViewById(R.id.login_account)).setText("test");
        ((EditText) login.findViewById(R.id.login_psw)).setText("123456");
        login.handleLogin(null);
        waitFor("login", () -> app().isLogin());
        System.out.println("P8 login ok " + app().getUserInfo().getUserName());
        long[] ids = {207, 208, 206, 205, 102, 101};
        for (long id : ids) {
            ItemDO item = new ItemDO();
            item.setId(id);
            item.setChoiceNum(1);
            app().addItem(item, null);
        }
        HomeActivity home = start(HomeActivity.class);
        TabHost tabs = (TabHost) home.findViewById(android.R.id.tabhost);
        tabs.setCurrentTab(2);
        final View settle = home.findViewById(R.id.bottom_settlement_btn);
        waitFor("cart", () -> shown(settle));
        settle.performClick();
        Intent next = nextStarted();
        System.out.println("P8 next " + next);
        OrderCheckActivity check = start(OrderCheckActivity.class, next);
        final TextView total = (TextView) check.findViewById(R.id.shopping_cart_total_money);
        waitFor("settle", () -> total.getText().length() > 0);
        System.out.println("P8 total " + total.getText() + " items " + ((android.view.ViewGroup) check.findViewById(R.id.order_check_item_list)).getChildCount()
            + " more shown " + check.findViewById(R.id.show_more_item_layout).getVisibility()
            + " addr " + ((TextView) check.findViewById(R.id.user_address_username_tv)).getText()
            + " toast " + lastToast());
        System.out.println("P8 next2 " + nextStarted());
        check.handlePayway(null);
        android.app.Dialog d = ShadowDialog.getLatestDialog();
        android.widget.ListView lv = (android.widget.ListView) d.findViewById(R.id.dialog_promotion_listview);
        shadowOf(lv).populateItems();
        System.out.println("P8 payways " + lv.getChildCount());
        lv.getChildAt(3).performClick();
        System.out.println("P8 payway " + ((TextView) check.findViewById(R.id.order_check_payway2)).getText() + " dialog " + d.isShowing());
        check.handlePostInfo(null);
        d = ShadowDialog.getLatestDialog();
        lv = (android.widget.ListView) d.findViewById(R.id.dialog_promotion_listview);
        shadowOf(lv).populateItems();
        lv.getChildAt(0).performClick();
        waitFor("settle2", () -> !ShadowDialog.getLatestDialog().isShowing());
        System.out.println("P8 post " + ((TextView) check.findViewById(R.id.order_check_post_info)).getText() + " total " + total.getText());
        check.handleSubmit(null);
        waitFor("created", () -> { Intent i = shadowOf(check).peekNextStartedActivity(); return i != null; });
        Intent created = nextStarted();
        System.out.println("P8 created " + created + " toast " + lastToast());
        OrderCreatedActivity oc = start(OrderCreatedActivity.class, created);
        System.out.println("P8 code " + ((TextView) oc.findViewById(R.id.order_gen_code)).getText() + " money " + ((TextView) oc.findViewById(R.id.order_gen_money_items)).getText()
            + " way " + ((TextView) oc.findViewById(R.id.order_gen_pay_way)).getText() + " btn " + oc.findViewById(R.id.order_gen_pay_btn).getVisibility());
        oc.handlePay(null);
        waitFor("pay", () -> shadowOf(oc).peekNextStartedActivity() != null || lastToast().contains("支付"));
        System.out.println("P8 pay " + nextStarted() + " toast " + lastToast());
    }
}
