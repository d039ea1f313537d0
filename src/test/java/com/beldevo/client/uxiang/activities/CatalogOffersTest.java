/*
 * Drives group buys, take-out categories, a pushed promotion, a cart's free items and barcode
 * lookup through Robolectric against the stub server, using CatalogTest's static helpers to start
 * screens, follow the intents they start, scroll rows into view and read their texts. Every test
 * starts from the city and store that chooseCity puts in the preferences. The paging checks count
 * the list screen's requests by reading its log lines under the screen's tag. The refresh test
 * uses CatalogTest.Gate to hold one group-list request and fail a chosen page, so the order of
 * late replies, retries and countdown ticks can be checked.
 */
package com.beldevo.client.uxiang.activities;

import static com.beldevo.client.uxiang.activities.CatalogTest.clickText;
import static com.beldevo.client.uxiang.activities.CatalogTest.follow;
import static com.beldevo.client.uxiang.activities.CatalogTest.footer;
import static com.beldevo.client.uxiang.activities.CatalogTest.home;
import static com.beldevo.client.uxiang.activities.CatalogTest.page;
import static com.beldevo.client.uxiang.activities.CatalogTest.row;
import static com.beldevo.client.uxiang.activities.CatalogTest.rows;
import static com.beldevo.client.uxiang.activities.CatalogTest.rowsBecome;
import static com.beldevo.client.uxiang.activities.CatalogTest.tap;
import static com.beldevo.client.uxiang.activities.CatalogTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.database.DataSetObserver;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;

import com.beldevo.client.uxiang.AppTestCase;
import com.beldevo.client.uxiang.R;
import com.beldevo.client.uxiang.androidext.ShenApplication;
import com.beldevo.client.uxiang.biz.ItemDO;
import com.beldevo.client.uxiang.biz.ShopBean;
import com.beldevo.client.uxiang.util.PreferenceUtil;

import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

/** Group buys, take-out categories, promotions and barcode lookup against the stub server. */
public class CatalogOffersTest extends AppTestCase {

    @Before
    public void chooseCity() {
        // Runs before each test, so every screen started later finds a chosen city and store in
        // the preferences.
        PreferenceUtil.updateCityInfo("杭州", 1, "滨江店");
    }

    @Test
    public void groupBuysFromTheHomePageListWithCountdownAndOpenTheirDetail() {
        // The home page's group image starts the group list, and follow asserts that the next
        // started intent targets GroupItemList before starting it with that intent.
        home().findViewById(R.id.img_group).performClick();
        GroupItemList groups = follow(GroupItemList.class);
        assertEquals("量贩团", text(page(groups), R.id.item_list_title_tv));
        ListView list = (ListView) groups.findViewById(R.id.item_list_view);
        // Waits until the list holds exactly three rows; the footer spinner is not counted.
        rowsBecome(list, 3);
        View first = row(list, 0);
        assertEquals("纯牛奶量贩装 250ml×24盒", text(first, R.id.index_item_content));
        assertEquals("69.9元", text(first, R.id.index_item_price));
        assertEquals("96.0元", text(first, R.id.index_item_old_price));
        assertEquals("95人已购买", text(first, R.id.txt_buynum));
        // The countdown counts as running when hours×3600 + minutes×60 + seconds is above zero,
        // e.g. 01:02:03 gives 3723; a field that is not a number makes Integer.parseInt throw.
        waitFor("countdown", () -> {
            View r = row(list, 0);
            return Integer.parseInt(text(r, R.id.txt_hour)) * 3600 + Integer.parseInt(text(r, R.id.txt_minute)) * 60
                    + Integer.parseInt(text(r, R.id.txt_second)) > 0;
        });
        // Tapping the second row's image starts the group detail, which must carry the group id 3
        // and the row's item with id 402 from the stub server's data.
        row(list, 1).findViewById(R.id.index_item_img).performClick();
        Intent detail = nextStarted();
        assertEquals(GroupDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals(3, detail.getIntExtra("groupId", 0));
        assertEquals(402, ((ItemDO) detail.getSerializableExtra("itemDO")).getId());
    }

    /**
     * Counts the log messages under this tag that begin with "request = ", which the paging checks
     * take as one per request the screen sent.
     */
    private static int requests(String screen) {
        int n = 0;
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(screen)) {
            n += item.msg.startsWith("request = ") ? 1 : 0;
        }
        return n;
    }

    /**
     * Returns the newest message under the tag; with no messages the index is -1 and get throws.
     */
    private static String lastLog(String screen) {
        List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag(screen);
        return logs.get(logs.size() - 1).msg;
    }

    /** The coming group buys (type 5), which nothing in the app opens yet. */
    @Test
    public void pagingStopsAtTheFirstEmptyPageAndRefreshStartsOver() {
        // Starts the list directly with type 5, id 4 and a title as extras, the way a caller would
        // start it.
        GroupItemList groups = start(GroupItemList.class, new Intent(app(), GroupItemList.class)
                .putExtra("type", 5).putExtra("id", 4).putExtra("title", "周末团"));
        ListView list = (ListView) groups.findViewById(R.id.item_list_view);
        rowsBecome(list, 3);
        // The first page gives three rows and a second, empty page ends paging, so two requests
        // and a footer that is no longer visible are expected.
        waitFor("empty second page", () -> requests("GroupItemList") == 2
                && footer(list).getVisibility() != View.VISIBLE);
        // Scrolling to the first and then the last row binds them again; if that asked for more,
        // the count below would exceed two.
        row(list, 0);
        row(list, 2);
        // A condition that is already true, so this step only passes through the waiting helper
        // before the count is read.
        waitFor("nothing more", () -> true);
        assertEquals(2, requests("GroupItemList"));
        // Refresh starts over from the first page, so the first row is again the first page's
        // first item.
        clickText(page(groups), "刷新");
        rowsBecome(list, 3);
        assertEquals("每日坚果 25g×7袋", text(row(list, 0), R.id.index_item_content));
    }

    @Test
    public void aRefreshWhileLoadingAFailedPageAndTheCountdownEachKeepTheirPlace() throws Exception {
        // The gate holds the first group-list request whose query has "page=1" and, while failing
        // is set, answers 500 to any query with "page=2"; closing it puts the config address back.
        try (CatalogTest.Gate gate = new CatalogTest.Gate("uxiang.grouponlist.url", "page=1")) {
            gate.failing = "page=2";
            // The screen is built through a controller kept here so it can be paused, stopped and
            // destroyed at the end.
            ActivityController<GroupItemList> screen = Robolectric.buildActivity(GroupItemList.class,
                    new Intent(app(), GroupItemList.class).putExtra("type", 4).putExtra("id", 3)).setup();
            ListView list = (ListView) screen.get().findViewById(R.id.item_list_view);
            // Once the first request is held, the refresh sends its own "page=1" request, which
            // passes because the gate holds only once.
            gate.awaitHeld();
            clickText(page(screen.get()), "刷新");
            rowsBecome(list, 3);
            // With the refreshed first page shown, the list asks for page 2, which the gate fails:
            // the toast appears and the footer hides.
            waitFor("the failed page", () -> "网络请求失败，请重新刷新".equals(lastToast())
                    && footer(list).getVisibility() == View.GONE);
            // Failing is cleared before the held reply goes out, so the retried page 2 reaches the
            // stub server.
            gate.failing = null;
            // The late reply to the first request arrives now; the checks below show it neither
            // adds rows nor replaces the refreshed ones.
            gate.releaseAndSettle();
            assertEquals(3, rows(list));
            assertEquals("纯牛奶量贩装 250ml×24盒", text(row(list, 0), R.id.index_item_content));

            // a rebind of the last row (at the latest the countdown's tick) asks for the failed page again
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            // The newest log line "[]" is the empty second page that came back on the retry.
            waitFor("the empty second page", () -> lastLog("GroupItemList").equals("[]"));
            // No request for page 3 was sent, so the empty page ended paging.
            assertFalse(ShadowLog.getLogsForTag("GroupItemList").stream().anyMatch(item -> item.msg.contains("page=3")));

            // A one-element array lets the anonymous observer change the count, since a captured
            // local must be effectively final.
            int[] ticks = {0};
            list.getAdapter().registerDataSetObserver(new DataSetObserver() {
                @Override
                public void onChanged() {
                    ticks[0]++;
                }
            });
            // One second of main-looper time gives exactly one change to the list's data, the
            // countdown's tick.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            assertEquals(1, ticks[0]);
            // After pause, stop and destroy, a further second brings no change, so the ticking
            // ends with the screen.
            screen.pause().stop().destroy();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            assertEquals(1, ticks[0]);
        }
    }

    @Test
    public void takeOutCategoriesFromTheHomePageOpenTheirItems() {
        // The home page's take-out image starts the category screen.
        home().findViewById(R.id.img_post).performClick();
        PostCateActivity cates = follow(PostCateActivity.class);
        ListView list = (ListView) cates.findViewById(R.id.post_list);
        rowsBecome(list, 3);
        assertEquals("奶茶饮品", text(row(list, 1), R.id.txt_post_name));
        // tap goes through performItemClick with the row's view and position, so the list's item
        // listener opens the category's items.
        tap(list, 1);
        ItemListActivity items = follow(ItemListActivity.class);
        ListView rows = (ListView) items.findViewById(R.id.item_list_view);
        rowsBecome(rows, 2);
        assertEquals("珍珠奶茶 大杯", text(row(rows, 0), R.id.index_item_content));
        assertEquals("柠檬红茶 大杯", text(row(rows, 1), R.id.index_item_content));
    }

    @Test
    public void aPushedPromotionShowsAndOpensItsItems() throws Exception {
        // The push payload: the text to show and a promotion with id 21, detail type 2 and type 2,
        // whose name becomes the item list's title later.
        String payload = "{\"data\":{\"content\":\"乳品专场 全场八折\","
                + "\"promotion\":{\"id\":21,\"detailType\":2,\"name\":\"乳品专场\",\"type\":2}}}";
        // setPackage limits delivery to the app's own receivers; action 10001 with a task id, a
        // message id and the payload as UTF-8 bytes is the message the app is expected to turn
        // into a notification.
        app().sendBroadcast(new Intent("com.igexin.sdk.action.uxiang").setPackage(app().getPackageName())
                .putExtra("action", 10001).putExtra("taskid", "t1").putExtra("messageid", "m1")
                .putExtra("payload", payload.getBytes(StandardCharsets.UTF_8)));
        waitFor("broadcast", () -> true);
        NotificationManager manager = (NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE);
        List<Notification> shown = shadowOf(manager).getAllNotifications();
        // The newest notification is taken and its content intent sent, which must start the
        // promotion info screen.
        shown.get(shown.size() - 1).contentIntent.send();
        PromotionInfoActivity info = follow(PromotionInfoActivity.class);
        assertEquals("乳品专场 全场八折", text(page(info), R.id.txt_content));
        info.findViewById(R.id.btn_next).performClick();
        // The next button both finishes the info screen and starts the promotion's item list.
        assertTrue(info.isFinishing());
        ItemListActivity items = follow(ItemListActivity.class);
        assertEquals("乳品专场", text(page(items), R.id.item_list_title_tv));
        ListView list = (ListView) items.findViewById(R.id.item_list_view);
        rowsBecome(list, 3);
        row(list, 0).findViewById(R.id.btn_buy).performClick(); // no home screen behind it
        assertEquals("加入购物车成功", lastToast());
    }

    @Test
    public void aCartsFreeItemsAreListedAndOneIsTaken() {
        // Only titles are set; the cart goes to the screen whole as the "shopBean" extra.
        ItemDO bag = new ItemDO();
        bag.setTitle("环保购物袋");
        ItemDO milk = new ItemDO();
        milk.setTitle("纯牛奶 250ml 单盒");
        ShopBean cart = new ShopBean();
        cart.setFreeItems(Arrays.asList(bag, milk));
        PromotionsListActivity promotions = start(PromotionsListActivity.class,
                new Intent(app(), PromotionsListActivity.class).putExtra("shopBean", cart));
        ListView list = (ListView) promotions.findViewById(R.id.list_view);
        rowsBecome(list, 2);
        View second = row(list, 1);
        assertEquals("纯牛奶 250ml 单盒", text(second, R.id.goods_title));
        assertEquals("点击领取", text(second, R.id.goods_limit_hint));
        // The flag is a static field that outlives each test, so it is cleared first to show that
        // this click set it.
        ShenApplication.flagForPormotion = false;
        // Taking the second free item sets the flag and closes the screen.
        second.findViewById(R.id.radio_btn).performClick();
        assertTrue(ShenApplication.flagForPormotion);
        assertTrue(promotions.isFinishing());
    }

    @Test
    public void aKnownBarcodeOpensItsItemAndAnUnknownOneSaysSo() {
        // A barcode the stub server knows: the lookup finishes this screen and starts the item
        // detail for item 204.
        TmpDetailActivity known = start(TmpDetailActivity.class,
                new Intent(app(), TmpDetailActivity.class).putExtra("barCode", "6900000000204"));
        waitFor("lookup", known::isFinishing);
        Intent detail = nextStarted();
        assertEquals(ItemDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals(204, ((ItemDO) detail.getSerializableExtra("itemDO")).getId());

        // A barcode matching no item gives a toast and starts nothing, so nextStarted has no
        // intent to return.
        TmpDetailActivity unknown = start(TmpDetailActivity.class,
                new Intent(app(), TmpDetailActivity.class).putExtra("barCode", "123"));
        waitFor("lookup", unknown::isFinishing);
        assertEquals("当前扫描结果没有商品", lastToast());
        assertNull(nextStarted());
    }
}
