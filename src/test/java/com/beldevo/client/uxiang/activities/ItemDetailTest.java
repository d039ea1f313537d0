/*
 * Item-detail and group-buy detail screens are driven through Robolectric from the list screens
 * that open them, checking that each field shows the server's reply. The tests cover the image
 * gallery, the quantity control, the cart badge, favourites, sharing, the delivery area and a load
 * that fails. Most tests build an intent with `detailIntent`, start the screen and wait in
 * `loaded` until the reply has filled the screen. The helpers `text`, `byText` and `tap` find
 * views by id or by exact label in the live view tree. `chooseNumber` drives the minus button and
 * the number dialog in a fixed order. Each test starts from the same chosen city, set in `city`.
 */
package com.beldevo.client.uxiang.activities;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;

import com.beldevo.client.uxiang.AppTestCase;
import com.beldevo.client.uxiang.R;
import com.beldevo.client.uxiang.androidext.ui.MyGallery;
import com.beldevo.client.uxiang.androidext.ui.SocialDialog;
import com.beldevo.client.uxiang.biz.CatDO;
import com.beldevo.client.uxiang.biz.ItemDO;
import com.beldevo.client.uxiang.biz.json.ItemHelper;
import com.beldevo.client.uxiang.util.PreferenceUtil;

import java.time.Duration;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Item and group-buy detail, and the screens they open. */
public class ItemDetailTest extends AppTestCase {

    @Before
    public void city() {
        // Runs before every test, so each one starts from the same stored city preference.
        PreferenceUtil.updateCityInfo("杭州", 1, "滨江店");
    }

    @Test
    public void anItemFromAListShowsTheServersDetailAndGoesIntoTheCart() {
        // The home screen is started first so that its cart tab's badge can be checked later in
        // this test.
        HomeActivity home = start(HomeActivity.class);
        Intent li = new Intent(app(), ItemListActivity.class);
        // The list screen reads these two extras: a category whose id is 111, and type 1.
        li.putExtra("catDO", new CatDO(111, "饼干"));
        li.putExtra("type", 1);
        ItemDetailActivity d = openedFrom(start(ItemListActivity.class, li), ItemDetailActivity.class);

        assertEquals("夹心饼干 388g", text(d, R.id.item_detail_name));
        assertEquals("9.9", text(d, R.id.item_detail_price));
        assertEquals("12.9", text(d, R.id.item_detail_price_del));
        MyGallery gallery = (MyGallery) d.findViewById(R.id.mygallery);
        View cursor = d.findViewById(R.id.item_images_cursor);
        assertEquals(2, gallery.getAdapter().getCount());
        // The cursor is one image wide as a share of the screen: with two images it is half the
        // screen width, so a 1080-pixel screen gives 540.
        assertEquals(app().getScreenWidth() / 2, cursor.getLayoutParams().width);
        gallery.setSelection(1);
        // Selecting the second image animates the cursor under it; `waitFor` polls until an
        // animation is set.
        waitFor("cursor under the second image", () -> cursor.getAnimation() != null);
        ViewGroup params = (ViewGroup) d.findViewById(R.id.item_params_layout);
        assertEquals("产地：广东", text(params.getChildAt(0), R.id.param_name) + text(params.getChildAt(0), R.id.param_value));
        // The promotion and after-sale sections are collapsed until their expand rows are clicked,
        // so each click must come before its check.
        d.findViewById(R.id.item_expand_pro).performClick();
        assertTrue(shown(d.findViewById(R.id.promotion_list_layout)));
        assertNotNull(byText(d.findViewById(R.id.promotion_list_layout), "满99元减20元"));
        d.findViewById(R.id.item_expand_after).performClick();
        assertNotNull(byText(d.findViewById(R.id.aftersale_list_layout), "我们提供多种自提服务"));
        // Asks the item service directly for `top(1, 50)` and expects item 101 in first place.
        assertEquals(101, app().getItemService().top(1, 50).get(0).getId());

        // The quantity starts at 1, so one click on plus gives 2.
        d.findViewById(R.id.index_detail_add).performClick();
        assertEquals("2", text(d, R.id.item_detail_num));
        // `chooseNumber` with 6 leaves the quantity at 5, because it picks 6 and then subtracts
        // one, so the badge below shows 5.
        chooseNumber(d, 6);
        tap(d, "加入购物车");
        TextView badge = (TextView) d.findViewById(R.id.shopping_cart_num);
        waitFor("cart badge", () -> shown(badge) && "5".equals(badge.getText().toString()));
        // Child 2 of the home tab bar is the cart tab; its count follows the item that was just
        // added.
        assertEquals("5", text(((ViewGroup) home.findViewById(R.id.home_tab_bar)).getChildAt(2), R.id.home_tab_num));

        d.findViewById(R.id.app_gocart_btn).performClick();
        // Going to the cart does not switch tabs in place: it starts the home screen and finishes
        // this detail.
        Intent back = nextStarted();
        assertEquals(HomeActivity.class.getName(), back.getComponent().getClassName());
        assertTrue(d.isFinishing());
        HomeActivity cart = start(HomeActivity.class, back);
        // Starting home with that intent opens it on the tab tagged `shoppingCart`.
        assertEquals("shoppingCart", ((TabHost) cart.findViewById(android.R.id.tabhost)).getCurrentTabTag());

        ((ViewGroup) d.findViewById(R.id.item_detail_my_interest)).getChildAt(0).performClick();
        Intent next = nextStarted();
        assertEquals(ItemDetailActivity.class.getName(), next.getComponent().getClassName());
        // The first "may interest" row opens another detail screen, carrying item 102 in the
        // `itemDO` extra.
        assertEquals(102, ((ItemDO) next.getSerializableExtra("itemDO")).getId());
    }

    @Test
    public void theInfoRowShowsTheLongDescription() {
        ItemDetailActivity d = detail(101);
        tap(d, "图文详情");
        ItemDetailInfoActivity info = start(ItemDetailInfoActivity.class, nextStarted());
        WebView web = (WebView) info.findViewById(R.id.item_detail_info_wb);
        // The info screen loads the item's long description as HTML data through
        // `loadDataWithBaseURL`, not from a URL.
        assertEquals("<p>香脆饼干夹上浓郁奶油，下午茶好搭档。</p>", shadowOf(web).getLastLoadDataWithBaseURL().data);
        tap(info, "返回");
        // The back label finishes the info screen and starts nothing else.
        assertTrue(info.isFinishing());
    }

    @Test
    public void aGroupBuyItemShowsItsCountdownAndTheOtherItemsOfTheGroup() {
        start(HomeActivity.class);
        Intent gi = new Intent(app(), GroupItemList.class);
        // Extras for the group list: type 4, the title shown at the top, and group id 3.
        gi.putExtra("type", 4);
        gi.putExtra("title", "量贩团");
        gi.putExtra("id", 3);
        GroupDetailActivity g = openedFrom(start(GroupItemList.class, gi), GroupDetailActivity.class);

        assertEquals("纯牛奶量贩装 250ml×24盒", text(g, R.id.item_detail_name));
        assertEquals("69.9", text(g, R.id.item_detail_price));
        assertEquals("剩余库存：40", text(g, R.id.txt_storenum));
        // The countdown is ticking, so only the form is checked: days as one digit from 0 to 3,
        // seconds as any digits.
        assertTrue(text(g, R.id.txt_days).matches("[0-3]") && text(g, R.id.txt_seconds).matches("\\d+"));
        ViewGroup others = (ViewGroup) g.findViewById(R.id.item_detail_my_interest);
        // The two other items of the same group are listed under the detail.
        assertEquals(2, others.getChildCount());
        // Picking 4 and then subtracting one adds 3 to the cart, which is why the badge below
        // reads 3.
        chooseNumber(g, 4);
        tap(g, "加入购物车");
        TextView badge = (TextView) g.findViewById(R.id.shopping_cart_num);
        waitFor("cart badge", () -> shown(badge) && "3".equals(badge.getText().toString()));
        others.getChildAt(0).performClick();
        Intent next = nextStarted();
        // The opened detail keeps the group id (3) in its `groupId` extra.
        assertEquals(3, next.getIntExtra("groupId", 0));
        // the other item's screen, once closed, stops its countdown
        ActivityController<GroupDetailActivity> other = Robolectric.buildActivity(GroupDetailActivity.class, next).setup();
        loaded(other.get());
        other.pause().stop().destroy();
        // The seconds text is read after the screen is destroyed, then three seconds of
        // main-looper time pass; a timer still posting ticks would change it.
        String seconds = text(other.get(), R.id.txt_seconds);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertEquals(seconds, text(other.get(), R.id.txt_seconds));
    }

    @Test
    public void detailScreensStartedWithoutAnItemShowTheBareLayout() {
        Intent intent = new Intent(app(), GroupDetailActivity.class).putExtra("groupId", 3);
        // The intent has a group id but no `itemDO` extra, so the screen stays on its bare layout
        // with an empty name.
        assertEquals("", text(start(GroupDetailActivity.class, intent), R.id.item_detail_name));
        // The same intent is reused with its target class changed, so the item detail also starts
        // without an item.
        intent.setClass(app(), ItemDetailActivity.class);
        assertEquals("", text(start(ItemDetailActivity.class, intent), R.id.item_detail_name));
    }

    @Test
    public void aDetailReplyWithoutParamsOrPromotionsStillGivesItsPostWays() throws Exception {
        ItemDO item = new ItemDO();
        // A reply with an empty `mayInterest` list and no params or promotions keys; the post
        // way's `keyName` 4 becomes its id.
        ItemHelper.getDetail(new JSONObject("{\"data\":{\"item\":{\"id\":101,\"name\":\"夹心饼干 388g\"},"
                + "\"mayInterest\":[],\"postWayList\":[{\"keyName\":4,\"value\":\"自提\"}]}}"), item);
        assertTrue(item.getParamBeanList().isEmpty());
        assertTrue(item.getPromotionList().isEmpty());
        assertEquals(4, item.getPostWayList().get(0).getId());
    }

    @Test
    public void shareHandsTheItemToQqQzoneAndWeiboAndShowsTheirAnswer() {
        // A controller is kept, not just the activity, so that the Weibo answer can be delivered
        // later through `newIntent`.
        ActivityController<ItemDetailActivity> c = Robolectric.buildActivity(ItemDetailActivity.class, detailIntent(101)).setup();
        ItemDetailActivity d = c.get();
        loaded(d);
        for (String to : new String[] {"QQ好友", "QQ空间"}) {
            // The toasts are reset before each share, so `lastToast` can only show this share's
            // answer.
            ShadowToast.reset();
            share(d, to);
            waitFor(to + " answer", () -> "分享成功".equals(lastToast()));
        }
        ShadowToast.reset();
        share(d, "新浪微博");
        // A Weibo share starts another activity instead of toasting, and the answer arrives only
        // when that intent is handed back.
        waitFor("weibo app", () -> shadowOf(app()).peekNextStartedActivity() != null);
        Intent weibo = nextStarted();
        assertNull(lastToast());
        // Delivering the Weibo intent back through `onNewIntent` is what produces the success
        // toast.
        c.newIntent(weibo);
        assertEquals("分享成功", lastToast());
    }

    @Test
    public void theDeliveryAreaShowsTheCitysTextAndZoomsItsMap() {
        ItemDetailActivity d = detail(101);
        tap(d, "配送区域 >");
        PostAreaActivity area = start(PostAreaActivity.class, nextStarted());
        // The delivery area arrives asynchronously, so the test waits until the service name is
        // filled in.
        waitFor("post area", () -> text(area, R.id.service_name_tv).length() > 0);
        assertEquals("鲜果超市（杭州店）", text(area, R.id.service_name_tv));
        assertEquals("杭州市西湖区、上城区、滨江区（绕城高速以内）", text(area, R.id.service_post_area_tv));
        area.findViewById(R.id.service_post_area_iv).performClick();
        Intent zoom = nextStarted();
        // Tapping the map opens the zoom screen with the map image's URL in the `imgUrl` extra.
        assertEquals("http://127.0.0.1:18080/img/teal.png", zoom.getStringExtra("imgUrl"));
        ZoomImageActivity z = start(ZoomImageActivity.class, zoom);
        z.findViewById(R.id.image).performClick();
        // One tap on the zoomed image closes the zoom screen.
        assertTrue(z.isFinishing());
    }

    @Test
    public void theFavouriteSurvivesLeavingAndReopeningTheDetail() {
        ItemDetailActivity d = detail(103);
        d.findViewById(R.id.app_fav_btn).performClick();
        // The first tap marks item 103 as a favourite and confirms it with a toast.
        assertEquals("收藏成功", lastToast());
        d.finish();
        // Page 1 of the server's collection list now has 103 first, so the favourite outlives the
        // finished screen.
        assertEquals(103, app().getItemService().collectionList(1).get(0).getId());
        // A fresh detail screen for the same item knows it is a favourite, so its first tap
        // removes it.
        detail(103).findViewById(R.id.app_fav_btn).performClick();
        assertEquals("取消收藏成功", lastToast());
        assertTrue(app().getItemService().collectionList(1).isEmpty());
    }

    @Test
    public void addingTwiceAddsTheNumbers() {
        // The home screen is started, as in the other cart tests, before the detail screen.
        start(HomeActivity.class);
        ItemDetailActivity d = detail(102);
        d.findViewById(R.id.index_detail_add).performClick();
        TextView badge = (TextView) d.findViewById(R.id.shopping_cart_num);
        tap(d, "加入购物车");
        // Plus made the quantity 2, so the first add puts 2 in the cart.
        waitFor("first add", () -> "2".equals(badge.getText().toString()));
        tap(d, "加入购物车");
        // Adding again adds to the cart's count rather than replacing it: 2 + 2 = 4.
        waitFor("second add", () -> "4".equals(badge.getText().toString()));
        // A freshly loaded detail screen reads the same total of 4 back.
        assertEquals("4", text(detail(102), R.id.shopping_cart_num));
    }

    @Test
    public void aDetailThatFailsToLoadSaysWhyAndShowsNothingOfIt() {
        // The server has no item 9999, so `loaded` cannot be used: its marker field never fills
        // in.
        ItemDetailActivity d = start(ItemDetailActivity.class, detailIntent(9999));
        waitFor("the server's reason", () -> "商品不存在".equals(lastToast()));
        // The supermarket name, which `loaded` waits on, stays empty.
        assertEquals("", text(d, R.id.item_detail_chaoshi_name));
        // The gallery never gets an adapter, so no images are shown.
        assertNull(((MyGallery) d.findViewById(R.id.mygallery)).getAdapter());
    }

    // ---------------------------------------------------------------- helpers

    private static Intent detailIntent(long id) {
        // Only the id, title and picture are set; the detail screen fetches everything else for
        // this id.
        ItemDO item = new ItemDO();
        item.setId(id);
        item.setTitle("商品" + id);
        item.setPicUrl("http://127.0.0.1:18080/img/yellow.png");
        Intent intent = new Intent(app(), ItemDetailActivity.class);
        intent.putExtra("itemDO", item);
        return intent;
    }

    private static ItemDetailActivity detail(long id) {
        // Starts the detail and blocks until the server's reply is on screen.
        return loaded(start(ItemDetailActivity.class, detailIntent(id)));
    }

    private static <T extends Activity> T loaded(T d) {
        // A non-empty supermarket name marks that the detail reply has been applied to the screen.
        waitFor("detail reply", () -> text(d, R.id.item_detail_chaoshi_name).length() > 0);
        return d;
    }

    /** Taps the first row's image of a list screen and starts the detail it asks for. */
    private static <T extends Activity> T openedFrom(Activity list, Class<T> detail) {
        ListView rows = (ListView) list.findViewById(R.id.item_list_view);
        // Waits for more than one row, so that the reply has arrived and row 0 is a real item.
        waitFor("list rows", () -> rows.getAdapter() != null && rows.getAdapter().getCount() > 1);
        // Robolectric does not lay out list children by itself, so `populateItems` creates them
        // before `getChildAt(0)` is called.
        shadowOf(rows).populateItems();
        rows.getChildAt(0).findViewById(R.id.index_item_img).performClick();
        Intent intent = nextStarted();
        // Fails at once if the row opened a screen of another class.
        assertEquals(detail.getName(), intent.getComponent().getClassName());
        return loaded(start(detail, intent));
    }

    /** Takes the number down to 1 (minus turns off), chooses n in the number's dialog, then takes one off with minus. */
    private static void chooseNumber(Activity d, int n) {
        View minus = d.findViewById(R.id.index_detail_subtract);
        // The first minus click brings the quantity to 1, where minus is disabled.
        minus.performClick();
        assertFalse(minus.isEnabled());
        d.findViewById(R.id.item_detail_num).performClick();
        // The dialog's list rows count from 0 and the first row means 1, so row n - 1 picks n (row
        // 5 picks 6).
        CatalogTest.tap(CatalogTest.findList(ShadowDialog.getLatestDialog().getWindow().getDecorView()), n - 1);
        assertEquals(String.valueOf(n), text(d, R.id.item_detail_num));
        assertTrue(minus.isEnabled());
        minus.performClick();
        // Minus is enabled again above 1; one click leaves n - 1, for example 6 becomes 5.
        assertEquals(String.valueOf(n - 1), text(d, R.id.item_detail_num));
    }

    private static void share(Activity d, String to) {
        d.findViewById(R.id.app_share_btn).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        // The share button must open a showing `SocialDialog`.
        assertTrue(dialog instanceof SocialDialog && dialog.isShowing());
        byText(dialog.getWindow().getDecorView(), to).performClick();
        // Choosing a target closes the dialog.
        assertFalse(dialog.isShowing());
    }

    private static String text(Activity a, int id) {
        return text(a.getWindow().getDecorView(), id);
    }

    private static String text(View root, int id) {
        // The id must name a `TextView` inside the root, or the cast or the lookup throws.
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** Clicks the view, or the nearest clickable parent, showing the text, as a finger would. */
    private static void tap(Activity a, String text) {
        View v = byText(a.getWindow().getDecorView(), text);
        // Climbs from the label to the first clickable ancestor, such as a row whose child text
        // view is not clickable itself. If no view has the text, `v` is null and this loop throws.
        while (!v.isClickable()) {
            v = (View) v.getParent();
        }
        v.performClick();
    }

    private static View byText(View root, String text) {
        // Only an exact match of the whole text counts, not a substring.
        if (root instanceof TextView && text.equals(((TextView) root).getText().toString())) {
            return root;
        }
        if (root instanceof ViewGroup) {
            // Searches depth-first in child order and returns the first match, so an earlier
            // duplicate label wins.
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View found = byText(((ViewGroup) root).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        // Null when no view in the tree shows the text.
        return null;
    }
}
