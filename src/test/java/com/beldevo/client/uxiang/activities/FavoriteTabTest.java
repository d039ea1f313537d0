/*
 * Robolectric tests of the home screen's favourites tab. Each test first favourites item 101
 * through the item detail screen, then taps the tab-bar child at index 3 and reads the first row
 * of the tab's list. The @Before step stores a city first, because HomeTest shows that a home
 * screen with no city opens the city chooser instead. The helpers favourite, list, firstRow and
 * emptyText work on the tab's shared views. firstRow waits until the row's first price has text,
 * so the assertions that follow see a filled row. One test changes the item-detail address in
 * Config's shared Properties and puts it back in finally.
 */
package com.beldevo.client.uxiang.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.beldevo.client.uxiang.AppTestCase;
import com.beldevo.client.uxiang.R;
import com.beldevo.client.uxiang.androidext.ui.IndexItemViewHolder;
import com.beldevo.client.uxiang.biz.ItemDO;
import com.beldevo.client.uxiang.config.Config;
import com.beldevo.client.uxiang.util.PreferenceUtil;

import java.lang.reflect.Field;
import java.util.Properties;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

/** The favourites tab of the home screen: lists from the local database, prices from the stub server. */
public class FavoriteTabTest extends AppTestCase {

    /**
     * favourite() stores this title, and every row assertion expects it back.
     */
    private static final String TITLE = "夹心饼干 388g";

    @Before
    public void city() {
        PreferenceUtil.updateCityInfo("杭州", 1, "滨江店");
    }

    @Test
    public void itemFavouritedInDetailShowsInFavouritesTab() {
        favourite(101);
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        // The tab bar's children are the tabs in order: index 3 opens favourites here, and index 2
        // carries the cart badge checked below.
        View tabBar = home.findViewById(R.id.home_tab_bar);
        ((ViewGroup) tabBar).getChildAt(3).performClick();
        IndexItemViewHolder row = firstRow(home);
        assertEquals(TITLE, row.titleTv.getText().toString());
        // prices are not kept locally: these come from the server's item detail (sale 9.90, was 12.90)
        assertEquals("9.9元", row.price1Tv.getText().toString());
        assertEquals("12.9元", row.price2Tv.getText().toString());

        // The row's image opens the detail screen with the row's ItemDO under the extra key
        // itemDO, the same key that favourite() uses.
        row.imageView.performClick();
        Intent detail = nextStarted();
        assertEquals(ItemDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals(101, ((ItemDO) detail.getSerializableExtra("itemDO")).getId());

        // Buying from the row puts one item in the cart, so the badge on tab 2 appears and reads
        // 1.
        row.btnBuy.performClick();
        TextView badge = (TextView) ((ViewGroup) tabBar).getChildAt(2).findViewById(R.id.home_tab_num);
        assertTrue(shown(badge));
        assertEquals("1", badge.getText().toString());

        home.findViewById(R.id.my_fav_tab_recent).performClick();
        assertEquals(TITLE, firstRow(home).titleTv.getText().toString());
        home.findViewById(R.id.my_fav_tab_history).performClick();
        // emptyText gives null while the loading frame shows, so this wait ends only once loading
        // is over and the bought list's empty text is up.
        waitFor("empty bought list", () -> "您还没有购买过商品".equals(emptyText(home)));
        // The application's myFavTab field records the chosen switch, and the history switch gives
        // 2.
        assertEquals(2, app().myFavTab);
        // the chosen switch alone has its own colour
        int red = app().getColor(R.color.red);
        assertEquals(red, ((TextView) home.findViewById(R.id.my_fav_tab_history)).getCurrentTextColor());
        assertNotEquals(red, ((TextView) home.findViewById(R.id.my_fav_tab_wish)).getCurrentTextColor());
        assertNotEquals(red, ((TextView) home.findViewById(R.id.my_fav_tab_recent)).getCurrentTextColor());
    }

    @Test
    public void itemUnfavouritedLeavesWishList() {
        favourite(101);
        ActivityController<HomeActivity> home = Robolectric.buildActivity(HomeActivity.class).setup();
        ((ViewGroup) home.get().findViewById(R.id.home_tab_bar)).getChildAt(3).performClick();
        firstRow(home.get()).imageView.performClick();
        // Pause and resume bracket the detail screen the way leaving and coming back would, and
        // the emptied list is expected only after the resume.
        home.pause();
        ItemDetailActivity detail = start(ItemDetailActivity.class, nextStarted());
        // The same button now removes the favourite, as the toast confirms.
        detail.findViewById(R.id.app_fav_btn).performClick();
        assertEquals("取消收藏成功", lastToast());
        home.resume();
        waitFor("empty wish list", () -> "您还没有收藏商品".equals(emptyText(home.get())));
        assertEquals(0, list(home.get()).getCount());
    }

    @Test
    public void aFailedPriceRequestStillShowsTheList() throws Exception {
        favourite(101);
        // Config keeps its settings in a private Properties field, and reflection reaches the
        // object itself, so the change is seen by the app.
        Field field = Config.class.getDeclaredField("properties");
        field.setAccessible(true);
        Properties config = (Properties) field.get(Config.getConfig());
        String url = config.getProperty("uxiang.item.detail.url");
        // nothing listens on port 1: the price request fails as it does with no network
        config.setProperty("uxiang.item.detail.url", "http://127.0.0.1:1/api/item/detail");
        try {
            HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
            ((ViewGroup) home.findViewById(R.id.home_tab_bar)).getChildAt(3).performClick();
            IndexItemViewHolder row = firstRow(home);
            assertEquals(TITLE, row.titleTv.getText().toString());
            // With no price reply the row still shows, and its first price falls back to 0.0元;
            // that non-empty text is also what lets firstRow return.
            assertEquals("0.0元", row.price1Tv.getText().toString());
        } finally {
            // The finally block restores the address even if an assertion fails, so the shared
            // Properties keep the original address.
            config.setProperty("uxiang.item.detail.url", url);
        }
    }

    /** Opens the item's detail with what a list row hands it, and taps the favourite button. */
    private static void favourite(long id) {
        // Only the id, title and picture are set, as a list row would hand them over; the picture
        // address is on the local stub server.
        ItemDO item = new ItemDO();
        item.setId(id);
        item.setTitle(TITLE);
        item.setPicUrl("http://127.0.0.1:18080/img/yellow.png");
        ItemDetailActivity detail = start(ItemDetailActivity.class,
                new Intent(app(), ItemDetailActivity.class).putExtra("itemDO", item));
        detail.findViewById(R.id.app_fav_btn).performClick();
        assertEquals("收藏成功", lastToast());
    }

    private static ListView list(HomeActivity home) {
        // The list sits inside my_fav_content and can be null before the tab has built it, which
        // firstRow's wait checks first.
        return (ListView) home.findViewById(R.id.my_fav_content).findViewById(R.id.my_fav_list_view);
    }

    private static IndexItemViewHolder firstRow(HomeActivity home) {
        // The wait needs a row whose first price has text, so it ends once the price reply or its
        // failure has filled that row, not when the row first appears; each row view is itself the
        // IndexItemViewHolder.
        waitFor("a favourites row", () -> list(home) != null && list(home).getChildCount() > 0
                && ((IndexItemViewHolder) list(home).getChildAt(0)).price1Tv.length() > 0);
        return (IndexItemViewHolder) list(home).getChildAt(0);
    }

    private static String emptyText(HomeActivity home) {
        View content = home.findViewById(R.id.my_fav_content);
        TextView empty = (TextView) content.findViewById(R.id.item_empty_tv);
        // Returns null while the loading frame still shows, so a caller waiting for an empty text
        // cannot match one left over from the previous list.
        return shown(empty) && !shown(content.findViewById(R.id.large_more_process_framelayout))
                ? empty.getText().toString() : null;
    }
}
