/*
 * Drives the home screen's cart tab under Robolectric against the stub shop server. Items go into
 * the cart through the application's addItem, the tab is opened in cartTab, and loaded waits until
 * the cart frame shows and the loading frame is gone before totals, badges, offer lines and stored
 * cart strings are checked. cartTab sets the controller and home fields that every row, badge and
 * text helper reads, so it must run before them. The tests pause and resume the controller to have
 * the cart load again after items or the city change. Logging in and checking out go through
 * LoginTest and CheckoutTest helpers.
 */
package com.beldevo.client.uxiang.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;

import com.beldevo.client.uxiang.AppTestCase;
import com.beldevo.client.uxiang.R;
import com.beldevo.client.uxiang.activities.common.ThreadListener;
import com.beldevo.client.uxiang.biz.AreaDO;
import com.beldevo.client.uxiang.biz.CatDO;
import com.beldevo.client.uxiang.biz.ItemDO;
import com.beldevo.client.uxiang.biz.ShopBean;
import com.beldevo.client.uxiang.common.MessageCodes;
import com.beldevo.client.uxiang.remote.Response;
import com.beldevo.client.uxiang.util.PreferenceUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The cart tab (and the sample cart list screen) against the stub server. */
public class CartTest extends AppTestCase {

    /**
     * Set by cartTab; the tests pause and resume it to have the cart reload.
     */
    private ActivityController<HomeActivity> controller;
    /**
     * Read by every view helper; null until cartTab runs.
     */
    private HomeActivity home;

    /**
     * Stores city 1 before each test; the assertions read the stored cart through
     * PreferenceUtil.getShoppingList(1).
     */
    @Before
    public void city() {
        PreferenceUtil.updateCityInfo("杭州", 1, "滨江店");
    }

    @Test
    public void cartOfItemsAddedFromAListIsPricedByTheServer() {
        cartTab();
        assertTrue(shown(home.findViewById(R.id.shopping_list_empty_layout)));
        // The cart stays paused while the item list is in front, and is resumed afterwards so it
        // loads the two items bought there.
        controller.pause();
        Intent intent = new Intent(app(), ItemListActivity.class);
        intent.putExtra("catDO", new CatDO(121, "牛奶"));
        intent.putExtra("type", 1);
        ItemListActivity list = start(ItemListActivity.class, intent);
        final ListView items = (ListView) list.findViewById(R.id.item_list_view);
        waitFor("items", () -> items.getAdapter() != null && items.getAdapter().getCount() > 2);
        // Lays out the rows so that buy, which only scans laid-out children, can find them by
        // title.
        shadowOf(items).populateItems();
        buy(items, "原味酸牛奶 200g×8杯");
        buy(items, "纯牛奶量贩装 250ml×24盒");
        // The badge counts the purchases before the cart tab is shown again.
        assertEquals("2", badge());
        list.finish();
        controller.resume();
        loaded();

        assertFalse(shown(home.findViewById(R.id.shopping_list_empty_layout)));
        assertEquals(2, rows().getChildCount());
        // Row 0 holds the item bought second.
        assertEquals("纯牛奶量贩装 250ml×24盒", text(rows().getChildAt(0), R.id.shopping_list_item_content));
        assertEquals("¥69.9", text(rows().getChildAt(0), R.id.shopping_list_item_price));
        assertEquals("¥96.0", text(rows().getChildAt(0), R.id.shopping_list_item_delprice));
        // 32.0 + 69.9 less the full reduction of 20
        assertEquals("¥81.9", text(home, R.id.shopping_cart_total_money));
        assertEquals("2", text(home, R.id.item_num_tv));
        assertEquals("7.6", text(home, R.id.item_weight_tv));
        // two redemption offers met, each with its dashed line
        assertEquals("满50元加9.9元换购盐焗腰果", text(home, R.id.tab_shopping_promotion_info));
        assertEquals("满100元加5元换购软毛牙刷", text(home, R.id.tab_shopping_promotion_infoTwo));
        assertTrue(shown(home.findViewById(R.id.myDashLine)) && shown(home.findViewById(R.id.myDashLineTwo)));
        assertFalse(shown(home.findViewById(R.id.tab_shopping_promotionThree)) || shown(home.findViewById(R.id.myDashLineThree)));
        assertEquals("[赠品：      环保购物袋  X1, 整单满减:满99元减20元]", presentLines());
        // offers not met yet, with the money missing
        ViewGroup notMet = (ViewGroup) home.findViewById(R.id.nofinished_activity_items_layout);
        assertEquals(2, notMet.getChildCount());
        // The money still missing for 满199: 199 - 101.9, the total before the reduction of 20,
        // gives 97.1.
        assertEquals("97.1元", text(notMet.getChildAt(0), R.id.fee_tv));
        assertEquals("满199元减50元", text(notMet.getChildAt(0), R.id.act_name_tv));
        assertEquals("满150元领取全场赠品单盒牛奶", text(notMet.getChildAt(1), R.id.act_name_tv));
        assertFalse(shown(home.findViewById(R.id.free_item_layout)));
        // Reloading the cart leaves the badge count unchanged.
        assertEquals("2", badge());
    }

    @Test
    public void failedLoadShowsRetry() throws Exception {
        // With area 3239 the load fails, as the toast asserted below shows, and the retry frame
        // appears instead of the loading bar.
        app().setAreaDO(area(3239));
        add(101, 1);
        cartTab();
        waitFor("retry", () -> shown(home.findViewById(R.id.largeloadref)));
        assertEquals("网络请求失败，请重新刷新", lastToast());
        assertFalse(shown(home.findViewById(R.id.largeloadbar)));
        home.findViewById(R.id.largeloadref).performClick();
        // The retry loads again and fails again; a second toast is the sign.
        waitFor("second try", () -> ShadowToast.shownToastCount() == 2);

        // a reply that comes after the cart's screen is gone finds no screen to show it on
        ThreadListener cart = (ThreadListener) home.getSupportFragmentManager().findFragmentByTag("shoppingCart");
        controller.pause().stop().destroy();
        // A failure and a success with empty data are delivered straight to the destroyed
        // fragment; the test passes if neither throws.
        cart.onPostExecute(new Response(MessageCodes.CONNECT_FAILED, null));
        Response empty = new Response(MessageCodes.SUCCESS, null);
        empty.setModel(new JSONObject("{\"data\":{}}"));
        cart.onPostExecute(empty);
    }

    @Test
    public void plusMinusAndNumberDialogRepriceTheCart() {
        add(201, 2);
        add(105, 1);
        cartTab();
        loaded();
        // Two of item 201 and one of item 105.
        assertEquals("¥89.5", text(home, R.id.shopping_cart_total_money));
        assertEquals("3", badge());
        row(1, R.id.index_shopping_add).performClick();
        // Plus on row 1 raises item 201 from 2 to 3 and the total by 9.8, from 89.5 to 99.3.
        waitFor("plus", () -> "¥99.3".equals(text(home, R.id.shopping_cart_total_money)));
        assertEquals("4", badge());
        // The new count is stored at once, not only shown.
        assertEquals("1☼☼☼105:1☼201:3", PreferenceUtil.getShoppingList(1).info());
        // Minus takes item 201 back to 2 and the total back to 89.5.
        row(1, R.id.index_shopping_subtract).performClick();
        waitFor("minus", () -> "¥89.5".equals(text(home, R.id.shopping_cart_total_money)));
        assertEquals("3", badge());

        // Row 0 is item 105; its number opens a dialog with a list of counts.
        row(0, R.id.item_shopping_num).performClick();
        ListView numbers = listIn(ShadowDialog.getLatestDialog().getWindow().getDecorView());
        shadowOf(numbers).populateItems();
        // Fifty choices, with position 0 checked for the current count of 1.
        assertEquals(50, numbers.getCount());
        assertEquals(0, numbers.getCheckedItemPosition());
        // Position 4 picks a count of five, stored below as 105:5.
        shadowOf(numbers).performItemClick(4);
        waitFor("five", () -> "¥159.1".equals(text(home, R.id.shopping_cart_total_money)));
        assertEquals("1☼☼☼105:5☼201:2", PreferenceUtil.getShoppingList(1).info());
        assertEquals("5", text(rows().getChildAt(0), R.id.item_shopping_num));
        assertEquals("7", text(home, R.id.item_num_tv));
        assertEquals("7", badge());
    }

    @Test
    public void longPressEditsAndDeleteRemovesTheItem() {
        add(102, 1);
        add(101, 2);
        cartTab();
        loaded();
        // A long press enters edit mode: the edit button reads 完成 and the number controls are
        // hidden.
        assertTrue(rows().getChildAt(1).performLongClick());
        assertEquals("完成", text(home, R.id.topbar_edit_tv));
        assertFalse(shown(rows().getChildAt(0).findViewById(R.id.item_shopping_num_layout)));
        // The first tap shows the row's delete button; the tap on it removes the item.
        row(0, R.id.cart_del_layout).performClick();
        assertTrue(shown(rows().getChildAt(0).findViewById(R.id.del_btn_layout)));
        row(0, R.id.del_btn_layout).performClick();
        // The removal is stored before the list reloads; the wait below is for the rows.
        assertEquals("1☼☼☼102:1", PreferenceUtil.getShoppingList(1).info());
        assertEquals("1", badge());
        waitFor("deleted", () -> rows().getChildCount() == 1);
        assertEquals("苏打饼干 400g", text(rows().getChildAt(0), R.id.shopping_list_item_content));
        // still editing: the last row can go too
        row(0, R.id.cart_del_layout).performClick();
        row(0, R.id.del_btn_layout).performClick();
        // Once the last item is removed, the city's stored list is null rather than empty.
        assertNull(PreferenceUtil.getShoppingList(1));
        assertTrue(shown(home.findViewById(R.id.shopping_list_empty_layout)));
        assertFalse(shown(home.findViewById(R.id.shopping_cart_frame)));
        assertFalse(shown(home.findViewById(R.id.topbar_edit_tv)));
        assertFalse(shown(badgeView()));
    }

    /** Shampoo and another item in the cart; the shampoo row's buy-and-gift offer is taken. */
    private void chooseSeriesGift() {
        add(105, 1);
        add(305, 1);
        cartTab();
        loaded();
        // the buy-and-gift tag of the shampoo row
        ((ViewGroup) rows().getChildAt(0).findViewById(R.id.item_promotion_layout)).getChildAt(1).performClick();
        // The tag opens the promotion screen; pickFirst takes its first gift and leaves the cart
        // paused, so resuming reloads it with the choice.
        pickFirst(nextStarted());
        controller.resume();
    }

    @Test
    public void giftsAreChosenThroughThePromotionScreenAndTheFreeItemDialog() throws Exception {
        chooseSeriesGift();
        // The gift line appears only after the reload.
        waitFor("gift line", () -> presentLines().contains("系列满赠：      护发素旅行装 50ml  X1"));

        // the whole order's redemption offer: 9.9 more
        assertEquals("¥75.8", text(home, R.id.shopping_cart_total_money));
        home.findViewById(R.id.tab_shopping_promotion).performClick();
        // Taken as a for-result start so a result can be handed back; the redeemed line still
        // appears after a cancelled result, so the pick is not carried by that result.
        Intent redemption = shadowOf(home).getNextStartedActivityForResult().intent;
        pickFirst(redemption);
        shadowOf(home).receiveResult(redemption, Activity.RESULT_CANCELED, null);
        controller.resume();
        waitFor("redeemed", () -> presentLines().contains("整单满换购：      盐焗腰果 250g  X1"));
        // 75.8 plus the redemption price of 9.9 gives 85.7.
        assertEquals("¥85.7", text(home, R.id.shopping_cart_total_money));
        // two loads in flight at once, both replies in before either is shown: each adds 9.9 once
        controller.pause().resume().pause().resume();
        // Sleeps without running the looper, so both replies arrive before either is handled.
        Thread.sleep(500);
        loaded();
        assertEquals("¥85.7", text(home, R.id.shopping_cart_total_money));
        // Once redeemed, the redemption offer row is hidden.
        assertFalse(shown(home.findViewById(R.id.tab_shopping_promotion)));

        // at 150 the free gift is offered: the dialog lists it and claiming it counts one more
        add(401, 2);
        // Reloads the cart with the two added pieces of item 401.
        controller.pause().resume();
        waitFor("free gift", () -> shown(home.findViewById(R.id.free_item_layout)));
        assertEquals("¥175.5", text(home, R.id.shopping_cart_total_money));
        // 4 counts the bought pieces, 105, 305 and two of 401; the claimed gift makes it 5.
        assertEquals("4", text(home, R.id.item_num_tv));
        home.findViewById(R.id.free_item_layout).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ListView free = (ListView) dialog.findViewById(R.id.dialog_promotion_listview);
        shadowOf(free).populateItems();
        assertEquals(1, free.getChildCount());
        assertEquals("纯牛奶 250ml 单盒", text(free.getChildAt(0), R.id.txt_freeitem_name));
        free.getChildAt(0).findViewById(R.id.btn_get_item).performClick();
        // Claiming the gift closes the dialog.
        assertFalse(dialog.isShowing());
        waitFor("claimed", () -> "5".equals(text(home, R.id.item_num_tv)));

        // the claimed gift goes on to the checkout and onto the order
        OrderCheckActivity check = start(OrderCheckActivity.class, settleLoggingIn());
        CheckoutTest.settled();
        ViewGroup lines = (ViewGroup) check.findViewById(R.id.order_check_item_list);
        // The claimed gift is the last line on the order check.
        assertEquals("纯牛奶 250ml 单盒", text(lines.getChildAt(lines.getChildCount() - 1), R.id.item_name_tv));
        assertEquals("5", text(check, R.id.item_total_num_tv));
        CheckoutTest.pickPayWay(check, CheckoutTest.CASH);
        CheckoutTest.pickPostWay(check, CheckoutTest.DELIVERY);
        // The order's details are read back from the stub server, and id 603 must be among their
        // item ids.
        long orderId = CheckoutTest.submit(check).getOrderId();
        JSONArray details = new JSONObject(CheckoutTest.http(CheckoutTest.SERVER + "api/order/detail?orderId=" + orderId
                + "&userId=" + PreferenceUtil.getUserId(), null)).getJSONObject("data").getJSONArray("details");
        List<Long> ordered = new ArrayList<>();
        for (int i = 0; i < details.length(); i++) {
            ordered.add(details.getJSONObject(i).getLong("itemId"));
        }
        // The message lists the ordered ids on failure.
        assertTrue(ordered.toString(), ordered.contains(603L));
    }

    @Test
    public void aChosenGiftWhoseItemIsNotInTheCartIsDropped() {
        chooseSeriesGift();
        waitFor("gift line", () -> presentLines().contains("系列满赠"));
        // another city's cart, without the shampoo that the gift goes with
        app().setAreaDO(area(2));
        add(201, 1);
        controller.pause().resume();
        loaded();
        assertEquals("红富士苹果 2.5kg", text(rows().getChildAt(0), R.id.shopping_list_item_content));
        // The gift line is gone after the reload.
        assertFalse(presentLines().contains("系列满赠"));
    }

    @Test
    public void settleOpensTheCheckAfterLoggingIn() {
        add(101, 1);
        cartTab();
        loaded();
        // As a guest, settle leads to the login screen; after logging in as the test user, the
        // check opens with item 101 only.
        assertCheck(settleLoggingIn());
        // logged in, settle goes straight on
        home.findViewById(R.id.bottom_settlement_btn).performClick();
        assertCheck(nextStarted());
        // the guest's cart load came first, and the more tab still shows the user who logged in
        ((TabHost) home.findViewById(android.R.id.tabhost)).setCurrentTabByTag("setting");
        // The more tab shows the logged-in user's name, not the guest's.
        assertEquals("test", text(home, R.id.user_un_tv));
    }

    @Test
    public void shoppingListOpensDetailAndCheck() {
        ShoppingListActivity list = start(ShoppingListActivity.class);
        ViewGroup rows = (ViewGroup) list.findViewById(R.id.shopping_list_item_list);
        // The sample screen shows three rows without any setup.
        assertEquals(3, rows.getChildCount());
        rows.getChildAt(2).performClick();
        assertEquals(ItemDetailActivity.class.getName(), nextStarted().getComponent().getClassName());
        // 编辑 opens a dialog.
        button(list, "编辑").performClick();
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        // 结算 opens the order check.
        button(list, "结算").performClick();
        assertEquals(OrderCheckActivity.class.getName(), nextStarted().getComponent().getClassName());
    }

    @Test
    public void aZeroNumberEmptiesTheCartAndEachCityHasItsOwn() {
        // A count of 0 leaves the cart empty and the badge hidden.
        add(101, 0);
        cartTab();
        assertTrue(shown(home.findViewById(R.id.shopping_list_empty_layout)));
        assertFalse(shown(badgeView()));

        add(101, 2);
        // From here on, items go into area 2's cart, and 101 stays in city 1's.
        app().setAreaDO(area(2));
        add(201, 1);
        controller.pause().resume();
        loaded();
        assertEquals(1, rows().getChildCount());
        assertEquals("红富士苹果 2.5kg", text(rows().getChildAt(0), R.id.shopping_list_item_content));
        assertEquals("1", badge());
        // back in city 1, the cart tab shown again reprices
        app().setAreaDO(area(1));
        TabHost tabs = (TabHost) home.findViewById(android.R.id.tabhost);
        // Switching away and back to the cart tab makes it load again for the current city.
        tabs.setCurrentTabByTag("index");
        tabs.setCurrentTabByTag("shoppingCart");
        // The badge follows city 1 at once, before the rows reload.
        assertEquals("2", badge());
        waitFor("city 1", () -> "夹心饼干 388g".equals(text(rows().getChildAt(0), R.id.shopping_list_item_content)));
        assertEquals(1, rows().getChildCount());
    }

    // ---------------------------------------------------------------- helpers

    private void cartTab() {
        // setup runs create, start and resume, so the tab loads as soon as it is chosen.
        controller = Robolectric.buildActivity(HomeActivity.class).setup();
        home = controller.get();
        ((TabHost) home.findViewById(android.R.id.tabhost)).setCurrentTabByTag("shoppingCart");
    }

    /** Settle as a guest: logs in as the test user on the screen it opens, and returns what it opens then. */
    private Intent settleLoggingIn() {
        home.findViewById(R.id.bottom_settlement_btn).performClick();
        // Returns the intent that settle opens once logged in.
        return LoginTest.logInAsTest(home);
    }

    private void loaded() {
        // The cart frame alone is not enough: the loading frame must also be gone, since a reload
        // runs with the old rows still shown.
        waitFor("cart", () -> shown(home.findViewById(R.id.shopping_cart_frame))
                && !shown(home.findViewById(R.id.large_more_process_framelayout)));
    }

    /** Picks the first item on the promotion screen, which closes it, and leaves the cart paused. */
    private void pickFirst(Intent intent) {
        // Fails if the intent is not for the promotion screen.
        assertEquals(PromotionItemActivity.class.getName(), intent.getComponent().getClassName());
        // Pausing the cart now means a later resume makes it reload with the pick.
        controller.pause();
        PromotionItemActivity screen = start(PromotionItemActivity.class, intent);
        final ListView list = (ListView) screen.findViewById(R.id.list_view);
        waitFor("promotion items", () -> list.getAdapter() != null);
        shadowOf(list).populateItems();
        // Picking a radio button finishes the screen by itself.
        list.getChildAt(0).findViewById(R.id.radio_btn).performClick();
        assertTrue(screen.isFinishing());
    }

    private void assertCheck(Intent intent) {
        assertEquals(OrderCheckActivity.class.getName(), intent.getComponent().getClassName());
        // The check's shop bean carries only item 101.
        assertEquals("101", ((ShopBean) intent.getSerializableExtra("shopBean")).itemIdsStr());
    }

    /**
     * Only laid-out children are scanned, so populateItems must run first; rows without a buy
     * button are skipped, and no match fails the test.
     */
    private static void buy(ListView items, String title) {
        for (int i = 0; i < items.getChildCount(); i++) {
            View row = items.getChildAt(i);
            if (row.findViewById(R.id.btn_buy) != null && title.equals(text(row, R.id.index_item_content))) {
                row.findViewById(R.id.btn_buy).performClick();
                return;
            }
        }
        throw new AssertionError("no row " + title);
    }

    /**
     * Sets only the id and the count; a count of 0 is used to empty the cart.
     */
    private static void add(long id, int num) {
        ItemDO item = new ItemDO();
        item.setId(id);
        item.setChoiceNum(num);
        app().addItem(item, null);
    }

    /**
     * Only the id is set.
     */
    private static AreaDO area(long id) {
        AreaDO area = new AreaDO();
        area.setId(id);
        return area;
    }

    private ViewGroup rows() {
        return (ViewGroup) home.findViewById(R.id.shopping_list_item_list);
    }

    private View row(int index, int id) {
        return rows().getChildAt(index).findViewById(id);
    }

    private View badgeView() {
        // The badge of the third tab, index 2, in the tab bar.
        return ((ViewGroup) home.findViewById(R.id.home_tab_bar)).getChildAt(2).findViewById(R.id.home_tab_num);
    }

    private String badge() {
        // A hidden badge reads as "", so it never equals a count.
        return shown(badgeView()) ? ((TextView) badgeView()).getText().toString() : "";
    }

    /**
     * Joins the text of the TextView children as "[a, b]"; other children are skipped.
     */
    private String presentLines() {
        ViewGroup present = (ViewGroup) home.findViewById(R.id.layout_present);
        StringBuilder lines = new StringBuilder("[");
        for (int i = 0; i < present.getChildCount(); i++) {
            if (present.getChildAt(i) instanceof TextView) {
                // A length over 1 means a line follows the opening bracket, so a separator is
                // needed.
                lines.append(lines.length() > 1 ? ", " : "").append(((TextView) present.getChildAt(i)).getText());
            }
        }
        return lines.append("]").toString();
    }

    private static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * Depth-first search that returns the first ListView under the view, or null.
     */
    private static ListView listIn(View view) {
        if (view instanceof ListView) {
            return (ListView) view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            ListView found = listIn(((ViewGroup) view).getChildAt(i));
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /**
     * Returns the first view whose text contains the label; with none, get(0) throws
     * IndexOutOfBoundsException.
     */
    private static View button(Activity activity, String label) {
        java.util.ArrayList<View> found = new java.util.ArrayList<View>();
        activity.getWindow().getDecorView().findViewsWithText(found, label, View.FIND_VIEWS_WITH_TEXT);
        return found.get(0);
    }
}
