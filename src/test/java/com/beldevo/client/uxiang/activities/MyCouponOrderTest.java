/*
 * Tests the coupon list, adding a coupon, the order list and order detail screens against the stub
 * server as user test, reusing MyAddressTest's helpers for login, server calls and row lookup.
 * Both list screens keep one page per tab in a container; page picks the visible child and list
 * picks its ListView, so lookups follow whichever tab is current. Orders are placed on the server
 * first through order. They are then paid through the web pay endpoint, or through PayTask's test
 * switch, which is turned off again in a finally block. One test redirects the coupon list URL
 * through the shared config Properties and restores it the same way.
 */
package com.beldevo.client.uxiang.activities;

import static com.beldevo.client.uxiang.activities.MyAddressTest.api;
import static com.beldevo.client.uxiang.activities.MyAddressTest.findRow;
import static com.beldevo.client.uxiang.activities.MyAddressTest.listed;
import static com.beldevo.client.uxiang.activities.MyAddressTest.openFromMoreTab;
import static com.beldevo.client.uxiang.activities.MyAddressTest.text;
import static com.beldevo.client.uxiang.activities.MyAddressTest.waitForRow;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.alipay.sdk.app.PayTask;
import com.beldevo.client.uxiang.AppTestCase;
import com.beldevo.client.uxiang.R;
import com.beldevo.client.uxiang.activities.common.ThreadListener;
import com.beldevo.client.uxiang.biz.OrderGenDO;
import com.beldevo.client.uxiang.common.MessageCodes;
import com.beldevo.client.uxiang.remote.Response;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

/** My coupons, adding a coupon, my orders, order detail and cancel, against the stub server as user test. */
public class MyCouponOrderTest extends AppTestCase {

    /** Coupon rows by their money: PICK30 (bound to test), GIFT1234 (free to bind), TESTOLD (expired). */
    private static final String PICK30 = "￥  6.0元";
    /**
     * Rows are matched by their money text, spacing included, as substrings.
     */
    private static final String GIFT1234 = "￥  12.34元";
    private static final String TESTOLD = "￥  3.0元";

    @Test
    public void myCouponsFromMoreTab() {
        MyCouponListActivity coupons = start(MyCouponListActivity.class, openFromMoreTab(R.id.my_coupon_btn));
        waitForRow(list(coupons), PICK30);
        coupons.findViewById(R.id.my_coupon_tab_guoqi).performClick();
        waitForRow(list(coupons), TESTOLD);
        coupons.findViewById(R.id.my_coupon_tab_lock).performClick();
        View lock = page(coupons);
        waitFor("empty tab", () -> shown(lock.findViewById(R.id.user_coupon_empty_layout)));
        assertEquals("您还没有待解锁的代金券", text(lock, R.id.nocouponTv));
    }

    @Test
    public void aFailedPageIsAskedAgainAndRepliesAfterLeavingAreDropped() throws Exception {
        // Changing this property changes the URL used by the next coupon list request, as the
        // failure below shows.
        Properties config = HomeTest.configProperties();
        String url = config.getProperty("uxiang.coupon.list.url");
        ActivityController<MyCouponListActivity> controller = Robolectric.buildActivity(MyCouponListActivity.class,
                openFromMoreTab(R.id.my_coupon_btn)).setup();
        MyCouponListActivity coupons = controller.get();
        waitForRow(list(coupons), PICK30);
        // the expired tab's first page fails; reload asks for that page again
        config.setProperty("uxiang.coupon.list.url", "http://127.0.0.1:1/");
        try {
            coupons.findViewById(R.id.my_coupon_tab_guoqi).performClick();
            waitFor("reload offered", () -> shown(page(coupons).findViewById(R.id.largeloadref)));
        } finally {
            // Restored before the reload, so the repeated request reaches the stub server.
            config.setProperty("uxiang.coupon.list.url", url);
        }
        page(coupons).findViewById(R.id.largeloadref).performClick();
        waitForRow(list(coupons), TESTOLD);

        // a page that answers after the screen is left finds no screen to show it on
        for (int tab : new int[] { R.id.my_coupon_tab_used, R.id.my_coupon_tab_lock }) {
            coupons.findViewById(tab).performClick();
            waitFor("tab loaded", () -> !shown(page(coupons).findViewById(R.id.large_more_process_framelayout)));
        }
        List<ThreadListener> tabs = new ArrayList<>();
        for (String tag : new String[] { "using", "used", "guoqi", "lock" }) {
            tabs.add((ThreadListener) coupons.getSupportFragmentManager().findFragmentByTag(tag));
        }
        // The screen is destroyed first, and then each tab gets a success reply; the test passes
        // if none of them throws.
        controller.pause().stop().destroy();
        Response empty = new Response(MessageCodes.SUCCESS, null);
        // A coupon list reply with no coupons, in the shape the screen reads.
        empty.setModel(new JSONObject("{\"data\":{\"cashCouponList\":[]}}"));
        for (ThreadListener tab : tabs) {
            tab.onPostExecute(empty);
        }
    }

    @Test
    public void addCouponShowsInUnusedTabAndOnlyOnce() {
        MyCouponListActivity coupons = start(MyCouponListActivity.class, openFromMoreTab(R.id.my_coupon_btn));
        waitForRow(list(coupons), PICK30);
        coupons.findViewById(R.id.my_coupon_add_btn).performClick();
        Intent addIntent = nextStarted();
        AddCouponActivity add = start(AddCouponActivity.class, addIntent);
        add.findViewById(R.id.addcoupon_btn).performClick();
        assertEquals("编码不能为空", lastToast());
        assertEquals("代金券不存在", bind(add, "NOSUCH"));
        assertFalse(add.isFinishing());

        ((EditText) add.findViewById(R.id.coupon_code)).setText("gift1234");
        add.findViewById(R.id.addcoupon_btn).performClick();
        waitFor("bound", add::isFinishing);
        assertEquals("绑定成功", lastToast());
        shadowOf(coupons).receiveResult(addIntent, Activity.RESULT_OK, null);
        waitForRow(list(coupons), GIFT1234);

        // a coupon bound twice is refused the second time
        AddCouponActivity again = start(AddCouponActivity.class, addIntent);
        assertEquals("该代金券已被绑定", bind(again, "GIFT1234"));
        assertFalse(again.isFinishing());
    }

    @Test
    public void myOrdersFromMoreTabPayAgainAndOpen() throws Exception {
        // payway 4 opens WapPayActivity and payway 3 goes through PayTask, as the steps below
        // show.
        String wap = order(4).getString("code");
        JSONObject ali = order(3);
        MyOrderListActivity orders = start(MyOrderListActivity.class, openFromMoreTab(R.id.my_order_btn));
        View row = waitForRow(list(orders), wap);
        // The price text ends with the order's status.
        assertTrue(text(row, R.id.order_price).endsWith("待支付"));

        // web pay: the page takes the money on the server, then the list shows the order paid
        row.findViewById(R.id.order_pay_btn).performClick();
        Intent pay = nextStarted();
        assertEquals(WapPayActivity.class.getName(), pay.getComponent().getClassName());
        long wapId = ((OrderGenDO) pay.getSerializableExtra("orderGenDO")).getOrderId();
        // Calling the stub's pay endpoint takes the money on the server, as the web page would.
        HttpURLConnection page = (HttpURLConnection) new URL("http://127.0.0.1:18080/wappay/pay?orderId=" + wapId).openConnection();
        assertEquals(200, page.getResponseCode());
        // A result carrying isSuccess true makes the list reload.
        shadowOf(orders).receiveResult(pay, Activity.RESULT_OK, new Intent().putExtra("isSuccess", true));
        waitFor("paid order shown", () -> findRow(list(orders), wap) != null
                && text(findRow(list(orders), wap), R.id.order_price).endsWith("待审核已付款"));
        assertFalse(shown(findRow(list(orders), wap).findViewById(R.id.order_pay_btn)));

        // the Alipay stand-in set to answer paid: the list reloads
        ListView lv = list(orders);
        // PayTask reports paid while this is set; the finally block turns it off so later tests
        // are not affected.
        PayTask.setPaidForTest(true);
        try {
            ListAdapter before = lv.getAdapter();
            waitForRow(lv, ali.getString("code")).findViewById(R.id.order_pay_btn).performClick();
            waitFor("paid", () -> "支付成功，数据加载中....".equals(lastToast()));
            // A new adapter instance shows that the list reloaded.
            waitFor("reloaded", () -> lv.getAdapter() != before);
        } finally {
            PayTask.setPaidForTest(false);
        }

        // Tapping a row opens the detail screen with that order's OrderGenDO.
        waitForRow(lv, ali.getString("code")).performClick();
        Intent detail = nextStarted();
        assertEquals(MyOrderDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals(ali.getLong("id"), ((OrderGenDO) detail.getSerializableExtra("orderGenDO")).getOrderId());
    }

    @Test
    public void orderDetailCancelMovesOrderToCancelledTab() throws Exception {
        // This order stays waiting and must remain in the processing tab after the other order is
        // cancelled.
        String other = order(4).getString("code");
        JSONObject ali = order(3);
        String code = ali.getString("code");
        MyOrderListActivity orders = start(MyOrderListActivity.class, openFromMoreTab(R.id.my_order_btn));
        waitForRow(list(orders), code).performClick();
        Intent detailIntent = nextStarted();
        MyOrderDetailActivity detail = start(MyOrderDetailActivity.class, detailIntent);
        View screen = detail.getWindow().getDecorView();
        waitFor("detail", () -> code.equals(text(screen, R.id.order_id)));
        assertEquals("待支付", text(screen, R.id.order_status));
        assertEquals("纯牛奶 250ml×12盒", text(screen, R.id.goods_title));
        // totalMoney is in hundredths; for example, 3600 gives 3600 / 100.0 = 36.0 and the text
        // "¥36.0".
        assertEquals("¥" + ali.getInt("totalMoney") / 100.0, text(screen, R.id.goods_total_price_3));
        assertEquals("张三", text(screen, R.id.consignee_name));
        assertEquals("浙江省杭州市西湖区", text(screen, R.id.consignee_city));
        assertEquals("支付宝客户端", text(screen, R.id.payment_method));

        detail.findViewById(R.id.btn_order_cancel).performClick();
        waitFor("cancelled", detail::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(detail).getResultCode());
        shadowOf(orders).receiveResult(detailIntent, Activity.RESULT_OK, null);
        // The tab reloads to show the other order without the cancelled one.
        waitFor("processing tab reloaded", () -> listed(list(orders), other)
                && !listed(list(orders), code));
        orders.findViewById(R.id.my_order_tab_cancelled).performClick();
        View row = waitForRow(list(orders), code);
        assertTrue(text(row, R.id.order_price).endsWith("已取消"));
    }

    @Test
    public void orderDetailOffersCancelAndPayOnlyWhileTheOrderWaits() throws Exception {
        JSONObject paid = order(3), wap = order(4);
        // Pays the first order on the server without opening any screen.
        new URL("http://127.0.0.1:18080/wappay/pay?orderId=" + paid.getLong("id")).openStream().close();
        // Only the login side effect is needed; the returned intent is dropped.
        openFromMoreTab(R.id.my_order_btn); // logs in
        MyOrderDetailActivity detail = detail(paid.getLong("id"));
        assertEquals("待审核", text(detail.getWindow().getDecorView(), R.id.order_status));
        // For a paid order, the pay/cancel area stays hidden and cancelling is refused with a
        // toast.
        assertFalse(shown(detail.findViewById(R.id.my_order_detail_cannel)));
        detail.findViewById(R.id.btn_order_cancel).performClick();
        assertEquals("当前订单不能取消", lastToast());
        assertFalse(detail.isFinishing());

        // a web pay order waiting for its money can be cancelled here, though not paid
        detail = detail(wap.getLong("id"));
        // The web pay order also hides that area, yet cancelling through the button still
        // succeeds.
        assertFalse(shown(detail.findViewById(R.id.my_order_detail_cannel)));
        detail.findViewById(R.id.btn_order_cancel).performClick();
        waitFor("cancelled", detail::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(detail).getResultCode());
    }

    @Test
    public void orderDetailThatCannotLoadSaysSoAndCloses() {
        openFromMoreTab(R.id.my_order_btn); // logs in
        // An order with no id set fails to load, so the screen shows a toast and closes.
        OrderGenDO gone = new OrderGenDO();
        MyOrderDetailActivity detail = start(MyOrderDetailActivity.class,
                new Intent(app(), MyOrderDetailActivity.class).putExtra("orderGenDO", gone));
        waitFor("closed", detail::isFinishing);
        assertEquals("订单不存在", lastToast());
    }

    /** The detail screen of the order, once loaded. */
    private static MyOrderDetailActivity detail(long orderId) {
        OrderGenDO order = new OrderGenDO();
        order.setOrderId(orderId);
        MyOrderDetailActivity detail = start(MyOrderDetailActivity.class,
                new Intent(app(), MyOrderDetailActivity.class).putExtra("orderGenDO", order));
        // Loading is done once the progress frame is hidden.
        waitFor("detail", () -> !shown(detail.findViewById(R.id.large_more_process_framelayout)));
        return detail;
    }

    /** An order of one item for user test, placed on the server as input. */
    private static JSONObject order(int payway) throws Exception {
        // Uses the first of test's addresses; the clean-up in MyAddressTest keeps the server's own
        // address, so one exists.
        String addressId = api("address/list").getJSONArray("data").getJSONObject(0).getString("id");
        // One unit of item 105; the reply's data holds the order's id, code and totalMoney.
        return api("order/create", "cityId", "1", "itemIds", "105", "nums", "1", "paywayId", String.valueOf(payway),
                "postwayId", "1", "addressId", addressId).getJSONObject("data");
    }

    /** Sends a code that cannot be bound; returns the warning shown. */
    private static String bind(AddCouponActivity add, String code) {
        ((EditText) add.findViewById(R.id.coupon_code)).setText(code);
        // Meant only for codes that are refused, because a successful bind closes the screen and
        // shows no warning.
        add.findViewById(R.id.addcoupon_btn).performClick();
        waitFor("warning", () -> shown(add.findViewById(R.id.warn_layout)));
        return text(add.getWindow().getDecorView(), R.id.warn_text);
    }

    /** The page of the tab shown. */
    private static View page(Activity host) {
        // The container is chosen by screen type, because both list screens share these helpers.
        ViewGroup pages = (ViewGroup) host.findViewById(host instanceof MyCouponListActivity
                ? R.id.my_coupon_list_container : R.id.my_order_list_container);
        for (int i = 0; i < pages.getChildCount(); i++) {
            if (pages.getChildAt(i).getVisibility() == View.VISIBLE) {
                return pages.getChildAt(i);
            }
        }
        // If no page is visible this returns null, and list then throws NullPointerException.
        return null;
    }

    private static ListView list(Activity host) {
        return (ListView) page(host).findViewById(host instanceof MyCouponListActivity
                ? R.id.my_coupon_list_view : R.id.my_order_list_view);
    }
}
