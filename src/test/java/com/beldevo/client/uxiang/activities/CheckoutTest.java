/*
 * Runs checkout and payment from the cart tab's settle button against a stub shop server on a
 * fixed local port. settle logs in as the test user, puts items in the cart, presses settle and
 * keeps the checkout screen's controller in a field. back can then pause it, hand it a finished
 * child screen's result and resume it, as returning to it would. Child screens are started from
 * the intents the checkout opened, checked by opened. Choices made in list dialogs go through
 * pick, settled waits for the newest dialog to close, and some tests call the server over HTTP to
 * add an address or look at a pay page.
 */
package com.beldevo.client.uxiang.activities;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;

import com.beldevo.client.uxiang.AppTestCase;
import com.beldevo.client.uxiang.R;
import com.beldevo.client.uxiang.biz.Bill;
import com.beldevo.client.uxiang.biz.ItemDO;
import com.beldevo.client.uxiang.biz.OrderGenDO;
import com.beldevo.client.uxiang.util.PreferenceUtil;

import java.io.InputStream;
import java.lang.reflect.Method;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.nio.charset.StandardCharsets;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/** Checkout and payment, from the cart tab's settle button against the stub shop server. */
public class CheckoutTest extends AppTestCase {

    /**
     * pick taps these positions in the list dialog, so they follow the dialog's row order.
     */
    static final int CASH = 0, ALIPAY = 2, BANK_CARD = 3; // pay way rows (the web pay "4" is left out)
    static final int DELIVERY = 0, PICKUP = 1;            // post way rows

    /**
     * The stub server listens on port 18080; API calls go under its "api/" path.
     */
    static final String SERVER = "http://127.0.0.1:18080/", API = SERVER + "api/";

    /**
     * Set by each settle call; back and the newIntent call in the store test use it, so they work
     * only after settle.
     */
    private ActivityController<OrderCheckActivity> checkout;

    @Test
    public void settleShowsTheServersSettlementCollapsedPastFive() {
        // Six items give six rows, the sixth hidden until "more" is tapped; the total is the
        // items' ¥37.6 plus the ¥5 post fee, ¥42.6.
        OrderCheckActivity check = settle(207, 208, 206, 205, 102, 101); // ¥37.6: no gift, ¥5 post fee
        ViewGroup rows = (ViewGroup) check.findViewById(R.id.order_check_item_list);
        assertEquals(6, rows.getChildCount());
        assertFalse(shown(rows.getChildAt(5)));
        assertEquals("¥5.0", text(check, R.id.post_fee_tv));
        assertEquals("¥42.6", text(check, R.id.shopping_cart_total_money));
        View more = check.findViewById(R.id.show_more_item_layout);
        assertTrue(shown(more));
        assertEquals("共 6 件商品，查看更多", text(check, R.id.order_check_nums));
        more.performClick();
        assertTrue(shown(((ViewGroup) check.findViewById(R.id.order_check_item_list)).getChildAt(5)));
    }

    @Test
    public void chosenAddressComesBackAndIsSettledAgain() throws Exception {
        String user = "userName=test&psw=e10adc3949ba59abbe56e057f20f883e";
        // A second address is saved on the server first, and its id from data.id lets finally
        // delete it even when the test fails.
        long second = new JSONObject(http(API + "address/save", user + "&consignee=LiLei&cellphone=13700000000"
                + "&address=Road1&proviceId=882&cityId=883&areaId=886&defaultValue=1")).getJSONObject("data").getLong("id");
        try {
            OrderCheckActivity check = settle(207);
            assertEquals("张三", text(check, R.id.user_address_username_tv)); // the default
            check.findViewById(R.id.selected_address_layout).performClick();
            Intent toList = opened(AddressListManageActivity.class);
            AddressListManageActivity list = start(AddressListManageActivity.class, toList);
            final ListView rows = (ListView) list.findViewById(R.id.address_list_view);
            // The server's answer is in once the adapter has more than one address; populateItems
            // then makes the list create its row views.
            waitFor("addresses", () -> rows.getAdapter().getCount() > 1);
            shadowOf(rows).populateItems();
            for (int i = 0; i < rows.getChildCount(); i++) {
                if ("LiLei".equals(text(rows.getChildAt(i), R.id.user_address_username_tv))) {
                    rows.getChildAt(i).findViewById(R.id.user_address_body_layout).performClick();
                }
            }
            // The list's result reaches the checkout, which asks for the settlement again: its
            // progress dialog is showing.
            back(toList, list);
            assertTrue("settlement asked again", ShadowDialog.getLatestDialog().isShowing());
            settled();
            assertEquals("LiLei", text(check, R.id.user_address_username_tv));
        } finally {
            http(API + "address/delete", user + "&addressId=" + second);
        }
    }

    @Test
    public void payWayAndPickupStoreReachTheOrder() throws Exception {
        OrderCheckActivity check = settle(207);
        // Choosing pickup must drop the post fee to ¥0.0 and open the store screen.
        pickPayWay(check, CASH);
        assertEquals("货到付现金", text(check, R.id.order_check_payway2));
        pickPostWay(check, PICKUP);
        assertEquals("门店自提", text(check, R.id.order_check_post_info));
        assertEquals("¥0.0", text(check, R.id.post_fee_tv));
        StoreSelectActivity stores = start(StoreSelectActivity.class, opened(StoreSelectActivity.class));
        ListView storeRows = (ListView) stores.findViewById(R.id.listview_store);
        // populateItems makes the shadow list create row views so the first store can be read and
        // clicked.
        shadowOf(storeRows).populateItems();
        assertEquals("文三路店", text(storeRows.getChildAt(0), R.id.store_item_title));
        storeRows.performItemClick(storeRows.getChildAt(0), 0, 0);
        // Choosing the store shows a list dialog, whose first row is taken, and the store screen
        // then finishes.
        pick(0);
        assertTrue(stores.isFinishing());
        // the store screen starts the checkout again; its launch mode hands the open one the new intent
        ActivityInfo info = app().getPackageManager().getActivityInfo(new ComponentName(app(), OrderCheckActivity.class), 0);
        assertEquals(ActivityInfo.LAUNCH_SINGLE_TASK, info.launchMode);
        // The opened intent goes to the kept checkout as a new intent, as the single-task launch
        // mode would deliver it.
        checkout.newIntent(opened(OrderCheckActivity.class));
        submit(check); // the server refuses a pickup order without its store and take time
    }

    @Test
    public void couponMeetingItsConditionIsTakenAndNoneTakesItOff() {
        // Items 207 and 203 come to ¥39.8.
        OrderCheckActivity check = settle(207, 203); // ¥39.8
        rowOf(check, R.id.order_check_cash_coupon_info).performClick();
        Intent toCoupons = opened(MyCouponListActivity.class);
        // The coupon list opens in choosing mode with the item money in fen: ¥39.8 is 3980.
        assertEquals(1, toCoupons.getIntExtra("to", 0));
        assertEquals(3980, toCoupons.getIntExtra("itemMoney", 0));
        MyCouponListActivity coupons = start(MyCouponListActivity.class, toCoupons);
        coupon(coupons, "订单满20.0元可使用(不含邮费)").performClick(); // TEST5: ¥5 off from ¥20
        back(toCoupons, coupons);
        settled();
        // With the ¥5 coupon taken the total is 39.8 + 5 post fee − 5 = ¥39.8.
        assertEquals("5.0元代金券", text(check, R.id.order_check_cash_coupon_info));
        assertEquals("¥5.0", text(check, R.id.shopping_cart_coupon_money));
        assertEquals("¥39.8", text(check, R.id.shopping_cart_total_money));

        rowOf(check, R.id.order_check_cash_coupon_info).performClick();
        toCoupons = opened(MyCouponListActivity.class);
        // The reopened list gets the chosen coupon's code, so choosing it again takes it off.
        assertEquals("TEST5", toCoupons.getStringExtra("cashCode"));
        coupons = start(MyCouponListActivity.class, toCoupons);
        coupon(coupons, "订单满20.0元可使用(不含邮费)").performClick(); // the chosen one again: none
        back(toCoupons, coupons);
        settled();
        assertEquals("未使用代金券", text(check, R.id.order_check_cash_coupon_info));
        // Without the coupon the total is 39.8 + 5 = ¥44.8.
        assertEquals("¥44.8", text(check, R.id.shopping_cart_total_money));
    }

    @Test
    public void invoiceIsSavedOnTheServerAndShownOnTheOrder() {
        OrderCheckActivity check = settle(207);
        rowOf(check, R.id.order_bill_info).performClick();
        Intent toBill = opened(BillEditActivity.class);
        BillEditActivity bill = start(BillEditActivity.class, toBill);
        // Company invoice: a title and content are needed.
        bill.findViewById(R.id.radio_cmp).performClick();
        type(bill, R.id.bill_type_title, "杭州某公司");
        type(bill, R.id.bill_content, "办公用品");
        bill.findViewById(R.id.btn_bill_submit).performClick();
        // The screen finishes once the server has saved the invoice.
        waitFor("invoice saved", bill::isFinishing);
        back(toBill, bill);
        assertEquals("单位", text(check, R.id.order_bill_info));
        // the next settlement brings the saved invoice back, and the invoice screen opens with it
        pickPostWay(check, DELIVERY);
        rowOf(check, R.id.order_bill_info).performClick();
        toBill = opened(BillEditActivity.class);
        // The invoice screen is opened with the saved invoice as the "bill" extra.
        Bill saved = (Bill) toBill.getSerializableExtra("bill");
        assertEquals("杭州某公司", saved.getTitle());
        assertEquals("办公用品", saved.getContent());
        // saved again as it opens, it stays a company invoice
        bill = start(BillEditActivity.class, toBill);
        // Saved unchanged, the invoice is still shown as a company one.
        bill.findViewById(R.id.btn_bill_submit).performClick();
        waitFor("invoice saved again", bill::isFinishing);
        back(toBill, bill);
        assertEquals("单位", text(check, R.id.order_bill_info));
    }

    @Test
    public void noteComesBackOntoTheOrder() {
        OrderCheckActivity check = settle(207);
        rowOf(check, R.id.order_check_note_info).performClick();
        Intent toNote = opened(NoteActivity.class);
        NoteActivity note = start(NoteActivity.class, toNote);
        // The note typed here goes back to the checkout through its result, delivered by back.
        type(note, R.id.edt_note, "请下午送达");
        note.findViewById(R.id.note_complete).performClick();
        back(toNote, note);
        assertEquals("请下午送达", text(check, R.id.order_check_note_info));
    }

    @Test
    public void submitCreatesTheOrderEmptiesTheCartAndCountsTheItems() {
        // Items 203, 202 and 207 come to ¥69.7, above the ¥68 that brings the gift bag as the
        // first present row.
        OrderCheckActivity check = settle(203, 202, 207); // ¥69.7: the gift bag from ¥68
        assertEquals("环保购物袋", text(((ViewGroup) check.findViewById(R.id.order_check_present_list)).getChildAt(0), R.id.item_name_tv));
        pickPayWay(check, CASH);
        pickPostWay(check, DELIVERY);
        OrderGenDO order = submit(check);
        // The cart for city 1 is empty after the order.
        assertNull(PreferenceUtil.getShoppingList(1));
        // The item service's count of buys for item 202 went up to 1.
        assertEquals(1, app().getItemService().queryById(202).getBuys());
        OrderCreatedActivity created = start(OrderCreatedActivity.class, new Intent(app(), OrderCreatedActivity.class).putExtra("orderGenDO", order));
        // The order code is at least nine digits, and the money is ¥69.7 plus ¥5 post fee, ¥74.7.
        assertTrue(text(created, R.id.order_gen_code).matches("\\d{9,}"));
        assertEquals("¥74.7", text(created, R.id.order_gen_money_items));
        assertEquals("货到付现金", text(created, R.id.order_gen_pay_way));
        // Cash on delivery shows no pay button.
        assertFalse(shown(created.findViewById(R.id.order_gen_pay_btn)));
    }

    @Test
    public void webPayLoadsTheServersPageAndPayingLeadsToTheOrderList() throws Exception {
        // Bank card pay leads to the web pay screen.
        OrderCreatedActivity created = orderCreated(BANK_CARD);
        created.findViewById(R.id.order_gen_pay_btn).performClick();
        Intent toPay = opened(WapPayActivity.class);
        WapPayActivity wap = start(WapPayActivity.class, toPay);
        WebView web = (WebView) wap.findViewById(R.id.wap_webview);
        long orderId = ((OrderGenDO) toPay.getSerializableExtra("orderGenDO")).getOrderId();
        String page = SERVER + "wappay?orderId=" + orderId;
        // The web view must have loaded the server's pay page for this order id.
        waitFor("pay page", () -> page.equals(shadowOf(web).getLastLoadedUrl()));
        // The same page fetched directly still offers to confirm payment, so the order is unpaid.
        assertTrue(http(page, null).contains("确认支付"));
        // the page's form posts, and the answer page reports to the app's "pay" object
        runScript(web, http(SERVER + "wappay/pay", "orderId=" + orderId));
        waitFor("pay page closed", wap::isFinishing);
        // The pay screen closes with RESULT_OK and isSuccess true in its result.
        assertEquals(Activity.RESULT_OK, shadowOf(wap).getResultCode());
        assertTrue(shadowOf(wap).getResultIntent().getBooleanExtra("isSuccess", false));
        // That result goes back to the order screen, which then opens the order list.
        shadowOf(created).receiveResult(toPay, Activity.RESULT_OK, shadowOf(wap).getResultIntent());
        opened(MyOrderListActivity.class);
        // After paying, the server's page no longer offers to confirm payment.
        assertFalse(http(page, null).contains("确认支付"));
    }

    // the rules these rest on

    @Test
    public void failedSettlementSaysSoAndCloses() {
        // Settling a cart with only item 602 closes the checkout with the empty-cart toast.
        OrderCheckActivity check = settle(602); // only an item the shop no longer sells
        waitFor("closed", check::isFinishing);
        assertEquals("购物车里没有商品", lastToast());
    }

    @Test
    public void withoutAnAddressSubmitIsRefusedAndAddingOneIsOffered() {
        OrderCheckActivity check = settle(207);
        pickPayWay(check, CASH);
        check.findViewById(R.id.selected_address_layout).performClick();
        Intent toList = opened(AddressListManageActivity.class);
        // A cancelled result with no data stands for backing out of the address list, leaving no
        // address chosen.
        shadowOf(check).receiveResult(toList, Activity.RESULT_CANCELED, null); // backed out
        assertTrue(shown(check.findViewById(R.id.no_address_layout)));
        // Submitting without an address is refused with a toast.
        click(check, "提交订单");
        assertEquals("请先填写收获地址", lastToast());
        check.findViewById(R.id.no_address_layout).performClick();
        // The empty-address row opens the add screen with "laiyuan" 1.
        assertEquals(1, opened(AddressAddOrEditActivity.class).getIntExtra("laiyuan", 0));
        // a later settlement offers the default address again, and it is shown
        pickPostWay(check, DELIVERY);
        assertTrue(shown(check.findViewById(R.id.selected_address_layout)));
        assertFalse(shown(check.findViewById(R.id.no_address_layout)));
    }

    @Test
    public void couponWhoseConditionTheOrderDoesNotMeetIsNotTaken() {
        // Items 105 (¥29.9, which takes no coupon) and 207 come to ¥33.8, so only ¥3.9 counts for
        // a coupon.
        OrderCheckActivity check = settle(105, 207); // ¥33.8, of which ¥29.9 takes no coupon
        rowOf(check, R.id.order_check_cash_coupon_info).performClick();
        MyCouponListActivity coupons = start(MyCouponListActivity.class, opened(MyCouponListActivity.class));
        // ¥33.8 is below the ¥50 this coupon needs, so it is refused.
        coupon(coupons, "订单满50.0元可使用(不含邮费)").performClick(); // TEST10: from ¥50
        assertEquals("您购买的商品总额未达到该代金券的使用要求金额，请重新选择", lastToast());
        // The ¥20 coupon is refused too, because of the share of the money it does not apply to;
        // the list stays open.
        coupon(coupons, "订单满20.0元可使用(不含邮费)").performClick(); // TEST5: ¥3.9 counts
        assertTrue(lastToast().startsWith("对不起，当前订单下不参与此代金券的商品金额过多"));
        assertFalse(coupons.isFinishing());
    }

    @Test
    public void invoiceWithEmptyInputIsRefused() {
        OrderCheckActivity check = settle(207);
        rowOf(check, R.id.order_bill_info).performClick();
        BillEditActivity bill = start(BillEditActivity.class, opened(BillEditActivity.class));
        type(bill, R.id.bill_content, ""); // the form may open with the user's last invoice
        // A personal invoice with empty content is refused by the screen.
        bill.findViewById(R.id.btn_bill_submit).performClick();
        assertEquals("请填写完整的发票信息", lastToast());
        // A company invoice with no title goes to the server, whose refusal arrives as a toast;
        // the screen stays open.
        bill.findViewById(R.id.radio_cmp).performClick();
        type(bill, R.id.bill_type_title, "");
        type(bill, R.id.bill_content, "办公用品");
        bill.findViewById(R.id.btn_bill_submit).performClick();
        waitFor("server's answer", () -> "请填写单位名称".equals(lastToast()));
        assertFalse(bill.isFinishing());
    }

    @Test
    public void alipayStandInLeavesTheOrderUnpaid() throws Exception {
        // The Alipay row leads to the order screen, whose pay button gives the toast "unpaid".
        OrderCreatedActivity created = orderCreated(ALIPAY);
        long orderId = ((OrderGenDO) created.getIntent().getSerializableExtra("orderGenDO")).getOrderId();
        created.findViewById(R.id.order_gen_pay_btn).performClick();
        waitFor("pay answer", () -> "unpaid".equals(lastToast()));
        // Nothing is started, and the server's pay page still offers to confirm payment.
        assertNull(nextStarted());
        assertTrue(http(SERVER + "wappay?orderId=" + orderId, null).contains("确认支付"));
    }


    /** Logs in as the stub server's test user, puts the items (one each) in the cart and settles from the cart tab. */
    private OrderCheckActivity settle(long... itemIds) {
        // The city and store are set here, so each checkout is settled for this store.
        PreferenceUtil.updateCityInfo("杭州", 1, "鲜果超市（杭州店）");
        LoginAndRegisterActivity login = start(LoginAndRegisterActivity.class);
        type(login, R.id.login_account, "test");
        type(login, R.id.login_psw, "123456");
        // handleLogin is called directly with a null view, the typed account and password are
        // sent, and the wait lasts until the app is logged in.
        login.handleLogin(null);
        waitFor("login", () -> app().isLogin());
        for (long id : itemIds) {
            ItemDO item = new ItemDO();
            item.setId(id);
            item.setChoiceNum(1);
            // Each id goes into the cart once with a quantity of 1; only the id is set, the rest
            // comes from the server.
            app().addItem(item, null);
        }
        HomeActivity home = start(HomeActivity.class);
        ((TabHost) home.findViewById(android.R.id.tabhost)).setCurrentTab(2);
        // The cart fragment, found by its tag, is the third tab's content.
        final View cart = home.getSupportFragmentManager().findFragmentByTag("shoppingCart").getView();
        // The cart has loaded once its load spinner is no longer shown.
        waitFor("cart", () -> !shown(cart.findViewById(R.id.large_more_process_framelayout)));
        cart.findViewById(R.id.bottom_settlement_btn).performClick();
        // The checkout is built through a controller and kept in the field, so back and newIntent
        // can drive it later.
        checkout = Robolectric.buildActivity(OrderCheckActivity.class, opened(OrderCheckActivity.class)).setup();
        settled();
        return checkout.get();
    }

    /**
     * Settles item 207 with the given pay way and delivery, submits, and starts the order screen
     * with the created order.
     */
    private OrderCreatedActivity orderCreated(int payWayRow) {
        OrderCheckActivity check = settle(207);
        pickPayWay(check, payWayRow);
        pickPostWay(check, DELIVERY);
        return start(OrderCreatedActivity.class, new Intent(app(), OrderCreatedActivity.class).putExtra("orderGenDO", submit(check)));
    }

    static OrderGenDO submit(OrderCheckActivity check) {
        // The submit button has no id, so it is found by its label; the checkout finishes once the
        // order is created, and the order comes from the intent of the screen it opens.
        click(check, "提交订单");
        waitFor("order created", check::isFinishing);
        return (OrderGenDO) opened(OrderCreatedActivity.class).getSerializableExtra("orderGenDO");
    }

    static void settled() {
        // Takes whichever dialog is newest at the call, the settlement's progress dialog, and
        // waits until it is closed; if it has already closed this returns at once.
        final Dialog progress = ShadowDialog.getLatestDialog();
        waitFor("settlement", () -> !progress.isShowing());
    }

    static void pickPayWay(OrderCheckActivity check, int row) {
        // Tapping the pay-way row opens a list dialog; pick then taps the given row.
        rowOf(check, R.id.order_check_payway2).performClick();
        pick(row);
    }

    static void pickPostWay(OrderCheckActivity check, int row) {
        // A new post way settles again, so this waits for that settlement too.
        rowOf(check, R.id.order_check_post_info).performClick();
        pick(row);
        settled();
    }

    /** Taps a row of the list dialog on top. */
    private static void pick(int row) {
        // The list dialog on top is the newest dialog; populateItems creates its row views, and
        // the row view itself is clicked, not the list's item click.
        ListView list = (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.dialog_promotion_listview);
        shadowOf(list).populateItems();
        list.getChildAt(row).performClick();
    }

    private static View coupon(MyCouponListActivity coupons, String condition) {
        // Waits for the server's coupons, then returns the row whose condition text equals the
        // given one exactly; no such row ends the test with an AssertionError.
        final ListView list = (ListView) coupons.findViewById(R.id.my_coupon_list_view);
        waitFor("coupons", () -> list.getAdapter().getCount() > 0);
        shadowOf(list).populateItems();
        for (int i = 0; i < list.getChildCount(); i++) {
            if (condition.equals(text(list.getChildAt(i), R.id.coupon_conmoney))) {
                return list.getChildAt(i);
            }
        }
        throw new AssertionError("no coupon " + condition);
    }

    /** The next started screen, which must be of the given class. */
    private static Intent opened(Class<?> screen) {
        // Fails with the wanted screen's name when nothing was started, and when another screen
        // was started.
        Intent intent = nextStarted();
        assertNotNull("nothing started, wanted " + screen.getSimpleName(), intent);
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        return intent;
    }

    /** The finished child screen's result goes back to the checkout, as when it comes to the front again. */
    private void back(Intent request, Activity child) {
        // The child must be finishing; the checkout is paused, given the child's result code and
        // data, and resumed, the order in which a returning screen gets a result.
        assertTrue(child.isFinishing());
        checkout.pause();
        shadowOf(checkout.get()).receiveResult(request, shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
        checkout.resume();
    }

    /** Does what the page's script does: calls the named object's method exposed to pages. */
    private static void runScript(WebView web, String html) throws Exception {
        // Finds the first call of the form window.object.method(digits) in the page, e.g.
        // window.pay.notify(1) would give the object pay, the method notify and the argument 1.
        Matcher call = Pattern.compile("window\\.(\\w+)\\.(\\w+)\\((\\d+)\\)").matcher(html);
        assertTrue(call.find());
        Object bridge = shadowOf(web).getJavascriptInterface(call.group(1));
        // The method must take one int, and it must carry @JavascriptInterface, which is what
        // exposes it to pages.
        Method method = bridge.getClass().getMethod(call.group(2), int.class);
        assertNotNull("not exposed to the page", method.getAnnotation(JavascriptInterface.class));
        method.setAccessible(true);
        method.invoke(bridge, Integer.parseInt(call.group(3)));
    }

    static String http(String url, String form) throws Exception {
        // With a form, setDoOutput makes the connection a POST of the UTF-8 form body; without one
        // it is a GET.
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        if (form != null) {
            connection.setDoOutput(true);
            connection.getOutputStream().write(form.getBytes(StandardCharsets.UTF_8));
        }
        // The reply body is read as UTF-8; an error status makes getInputStream throw IOException.
        try (InputStream in = connection.getInputStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    private static View rowOf(Activity activity, int id) {
        // The row around the text view is the clickable part of the checkout line.
        return (View) activity.findViewById(id).getParent();
    }

    /** Taps the button with this label (the checkout's submit button has no id). */
    private static void click(OrderCheckActivity check, String label) {
        // FIND_VIEWS_WITH_TEXT matches views whose text contains the label, ignoring case; the
        // first found is clicked, and none found throws.
        ArrayList<View> found = new ArrayList<>();
        check.getWindow().getDecorView().findViewsWithText(found, label, View.FIND_VIEWS_WITH_TEXT);
        found.get(0).performClick();
    }

    private static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    /**
     * Reads from the window's decor view, so the text view may be anywhere in the screen.
     */
    private static String text(Activity activity, int id) {
        return text(activity.getWindow().getDecorView(), id);
    }

    private static String text(View root, int id) {
        // Throws if the id is missing under the root or is not a TextView.
        return ((TextView) root.findViewById(id)).getText().toString();
    }
}
