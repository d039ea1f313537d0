/*
 * Robolectric tests of the app's start: the splash choosing between guide and home, the guide
 * pager, the city chooser, and the home page's rows, banners, sale items and paged recommend
 * categories. Some tests point one server address elsewhere through configProperties and restore
 * it in finally. They use either a path that is expected to fail or a local HttpServer from
 * gateCollection, whose handler can hold, fail or record requests before forward relays the stub
 * server's reply. The helpers read rows either from attached children (homePageRow) or by building
 * each adapter position afresh (rows). They find views by text, and drive touch through pull and
 * swipe. ProductTabScreen hosts the hot-items fragment on its own.
 */
package com.beldevo.client.uxiang.activities;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;

import com.beldevo.client.uxiang.AppTestCase;
import com.beldevo.client.uxiang.R;
import com.beldevo.client.uxiang.androidext.ShenApplication;
import com.beldevo.client.uxiang.biz.AreaDO;
import com.beldevo.client.uxiang.biz.ItemDO;
import com.beldevo.client.uxiang.util.PreferenceUtil;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.net.URL;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Properties;
import java.util.concurrent.CountDownLatch;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

/** The start of the app: splash, guide, city choice and the home page. */
@Config(qualifiers = "w360dp-h640dp")
public class HomeTest extends AppTestCase {

    @Test
    public void aFirstStartShowsTheGuideAndTheNextStartGoesHome() {
        WelcomeActivity welcome = start(WelcomeActivity.class);
        // The splash moves on by starting the next screen; peekNextStartedActivity leaves that
        // intent queued, so nextStarted can still take it.
        waitFor("the splash to go on", () -> shadowOf(app()).peekNextStartedActivity() != null);
        assertEquals(GuideActivity.class.getName(), nextStarted().getComponent().getClassName());
        assertTrue(welcome.isFinishing());

        // A second start in the same test goes home, so the first start must have stored that the
        // guide was seen.
        start(WelcomeActivity.class);
        waitFor("the splash to go on", () -> shadowOf(app()).peekNextStartedActivity() != null);
        assertEquals(HomeActivity.class.getName(), nextStarted().getComponent().getClassName());
    }

    @Test
    public void choosingACityStoresItAndLoadsThatCitysHomePage() {
        HomeActivity home = start(HomeActivity.class);
        Intent choose = opened(CityChooseActivity.class); // no city stored yet
        CityChooseActivity cities = start(CityChooseActivity.class, choose);
        ListView list = (ListView) cities.findViewById(R.id.list);
        // The stub server's list has two cities, and Beijing is the second row, at position 1.
        waitFor("the cities", () -> list.getChildCount() == 2);
        View beijing = list.getChildAt(1);
        assertEquals("北京", text(beijing, R.id.title));
        assertEquals("北京市东城区、朝阳区、海淀区（四环以内）", text(beijing, R.id.post_area));

        // The map link opens a zoom view of the city's area picture, and tapping that image closes
        // it.
        beijing.findViewById(R.id.map_tv).performClick();
        ZoomImageActivity map = start(ZoomImageActivity.class, opened(ZoomImageActivity.class));
        assertTrue(map.getIntent().getStringExtra("imgUrl").endsWith("/img/purple.png"));
        map.findViewById(R.id.image).performClick();
        assertTrue(map.isFinishing());

        // Choosing Beijing stores its id 2 and finishes the chooser with a result.
        list.performItemClick(beijing, 1, 0);
        assertTrue(cities.isFinishing());
        assertEquals(2, PreferenceUtil.getCityInfo().getId());
        // Robolectric does not hand the chooser's result back by itself, so the test passes it to
        // home by hand.
        shadowOf(home).receiveResult(choose, shadowOf(cities).getResultCode(), shadowOf(cities).getResultIntent());
        ViewPager banners = homePageRow(home, R.id.banner_viewpage);
        waitFor("Beijing's two banners", () -> banners.getAdapter().getCount() == 2);
    }

    @Test
    public void theGuideSwipesByAndOpensTheHomeScreenOncePastTheLastPage() throws Exception {
        ActivityController<GuideActivity> controller = Robolectric.buildActivity(GuideActivity.class).setup();
        GuideActivity guide = controller.get();
        ViewPager pages = (ViewPager) guide.findViewById(R.id.guide_pager);
        // The first two swipes only turn the pages, from 0 to 1 and then to 2, and start nothing.
        for (int page = 0; page < 2; page++) {
            swipe(pages);
            assertEquals(page + 1, pages.getCurrentItem());
            assertNull(nextStarted());
        }
        // A swipe past the last page (2) opens home exactly once and finishes the guide.
        swipe(pages);
        assertEquals(HomeActivity.class.getName(), nextStarted().getComponent().getClassName());
        assertNull("home opened twice", nextStarted());
        assertTrue(guide.isFinishing());

        // the app's list of open screens lets the guide go once it is destroyed
        Field field = ShenApplication.class.getDeclaredField("activities");
        field.setAccessible(true);
        List<?> open = (List<?>) field.get(app());
        assertTrue(open.contains(guide));
        controller.pause().stop().destroy();
        assertFalse(open.contains(guide));
    }

    @Test
    public void buyingFromTheHomePageRaisesTheCartBadge() {
        // The city must be stored first, or home opens the chooser instead of its page.
        PreferenceUtil.updateCityInfo("杭州", 1, "鲜果超市（杭州店）");
        HomeActivity home = start(HomeActivity.class);
        // Tab 2 holds the cart badge, which stays hidden while the cart is empty.
        TextView badge = (TextView) ((ViewGroup) home.findViewById(R.id.home_tab_bar)).getChildAt(2)
                .findViewById(R.id.home_tab_num);
        assertFalse(shown(badge));
        homePageRow(home, R.id.img_flashsale).performClick();
        ItemDetailActivity detail = start(ItemDetailActivity.class, opened(ItemDetailActivity.class));
        // The cart button is tapped only once the item has loaded, which a filled name shows.
        waitFor("the item", () -> text(detail.getWindow().getDecorView(), R.id.item_detail_name).length() > 0);
        // find searches the whole decor view for a view with exactly this text.
        find(detail.getWindow().getDecorView(), "加入购物车").performClick();
        waitFor("the badge", () -> shown(badge) && "1".equals(badge.getText().toString()));
    }

    // ------------------------------------------------------------------ rules

    @Test
    public void withoutACityTheHomePageAsksAgainWhenTheChooserIsLeft() {
        ActivityController<HomeActivity> controller = Robolectric.buildActivity(HomeActivity.class).setup();
        Intent choose = opened(CityChooseActivity.class);
        controller.pause();
        // The result arrives between pause and resume, as it would on a device, so home's resume
        // runs with no city still stored and asks again.
        shadowOf(controller.get()).receiveResult(choose, Activity.RESULT_CANCELED, null);
        controller.resume();
        opened(CityChooseActivity.class);
    }

    @Test
    public void aFailedCityListOffersRetry() throws Exception {
        Properties config = configProperties();
        String url = config.getProperty("uxiang.city.list.url");
        // The city list address is pointed at a path that the test expects to fail.
        config.setProperty("uxiang.city.list.url", "http://127.0.0.1:18080/api/city/none");
        CityChooseActivity cities = start(CityChooseActivity.class);
        View retry = cities.findViewById(R.id.largeloadref);
        waitFor("the retry button", () -> shown(retry));
        // After the failure the spinner is hidden and the retry button takes its place.
        assertFalse(shown(cities.findViewById(R.id.largeloadbar)));
        assertEquals("网络请求失败，请重新刷新", lastToast());

        // The good address is restored before the retry, so the second request succeeds.
        config.setProperty("uxiang.city.list.url", url);
        retry.performClick();
        // The retry button hides at once, before any reply comes.
        assertFalse(shown(retry));
        ListView list = (ListView) cities.findViewById(R.id.list);
        waitFor("the cities", () -> shown(list) && list.getChildCount() == 2);
    }

    @Test
    public void recommendCategoriesPageInAsTheListScrollsAndPullToRefreshOrACityChangeStartsOver() {
        PreferenceUtil.updateCityInfo("杭州", 1, "鲜果超市（杭州店）");
        ActivityController<HomeActivity> controller = Robolectric.buildActivity(HomeActivity.class).setup();
        HomeActivity home = controller.get();
        ListView page = (ListView) home.findViewById(R.id.list_view);
        // recommendTitles counts the category title rows in the adapter: one shows first, and a
        // second only after scrolling to the end.
        waitFor("the first category", () -> recommendTitles(page) == 1);
        page.setSelection(page.getCount() - 1);
        waitFor("the second category", () -> recommendTitles(page) == 2);

        // Scrolls up half a list height at a time until the first row shows, because pull drags
        // down from the list's top.
        waitFor("the top", () -> {
            page.scrollListBy(-page.getHeight() / 2);
            return page.getFirstVisiblePosition() == 0;
        });
        // While refreshing, the header shows its refreshing text and the categories are cleared;
        // the reload ends when the header text returns to its pull state with one category back.
        pull(page);
        assertNotNull(find(page, "正在刷新..."));
        assertEquals(0, recommendTitles(page));
        waitFor("the reload", () -> find(page, "下拉刷新") != null);
        assertEquals(1, recommendTitles(page));

        // another city chosen from the more tab: the home page starts over for it
        TabHost tabs = (TabHost) home.findViewById(android.R.id.tabhost);
        // The more tab's tag is setting, and it holds the city switch.
        tabs.setCurrentTabByTag("setting");
        home.findViewById(R.id.map_position_layout).performClick();
        Intent choose = opened(CityChooseActivity.class);
        AreaDO beijing = new AreaDO();
        beijing.setId(2);
        beijing.setName("北京");
        controller.pause();
        // The new city comes back as an AreaDO under the extra key areaDO.
        shadowOf(home).receiveResult(choose, Activity.RESULT_OK, new Intent().putExtra("areaDO", beijing));
        controller.resume();
        tabs.setCurrentTabByTag("index");
        ViewPager banners = homePageRow(home, R.id.banner_viewpage);
        waitFor("Beijing's two banners", () -> banners.getAdapter().getCount() == 2);
        // The adapter count can change before the pager drops its old page views, so its child
        // views are checked as well.
        waitFor("Hangzhou's three banner pages to go", () -> banners.getChildCount() == 2);
        page.setSelection(page.getCount() - 1);
        waitFor("the second category", () -> recommendTitles(page) == 2);
        List<View> titles = rows(page, R.id.txt_recommend_title);
        // After the city change, the categories come in this order from the first page onward.
        assertEquals("食品饮料", text(titles.get(0), R.id.txt_recommend_title));
        assertEquals("生鲜果蔬", text(titles.get(1), R.id.txt_recommend_title));
    }

    @Test
    public void theSaleRowShowsWhenItsItemsArriveAfterTheHomePage() throws Exception {
        Properties config = configProperties();
        String collection = config.getProperty("uxiang.collection.url");
        // The latch holds the collection reply until the test releases it, so the sale items
        // arrive after the rest of the home page.
        CountDownLatch hold = new CountDownLatch(1);
        HttpServer gate = gateCollection(config, exchange -> {
            try {
                hold.await();
            } catch (InterruptedException e) {
                // The interruption is wrapped in an IOException, the checked exception an
                // HttpHandler may throw.
                throw new IOException(e);
            }
            forward(exchange, collection);
            exchange.close();
        });
        try {
            PreferenceUtil.updateCityInfo("杭州", 1, "鲜果超市（杭州店）");
            HomeActivity home = start(HomeActivity.class);
            ListView page = (ListView) home.findViewById(R.id.list_view);
            homePageRow(home, R.id.img_flashsale); // the home page's own reply is handled
            assertEquals(0, rows(page, R.id.listview_discount).size());
            // the items arrive while the list is scrolled past the sale row's place; its end still shows
            waitFor("the sale row's place out of sight", () -> {
                page.setSelection(page.getCount() - 1);
                return page.getFirstVisiblePosition() > 3;
            });
            // The count is taken before release, because the sale items add exactly one row.
            int count = page.getCount();
            hold.countDown();
            waitFor("the sale items", () -> page.getCount() == count + 1);
            page.setSelection(page.getCount() - 1);
            // With count + 1 rows the last position is count, so this waits for the list to show
            // its new end.
            waitFor("the list's end", () -> page.getLastVisiblePosition() == count);
            waitFor("the sale row", () -> rows(page, R.id.listview_discount).size() == 1);
        } finally {
            config.setProperty("uxiang.collection.url", collection);
            gate.stop(0);
        }
    }

    @Test
    public void pullToRefreshAfterTheSaleRowFailedShowsTheRecommendRowOnce() throws Exception {
        Properties config = configProperties();
        String collection = config.getProperty("uxiang.collection.url");
        // The collection address is pointed at a path expected to fail, so the sale row's request
        // fails.
        config.setProperty("uxiang.collection.url", "http://127.0.0.1:18080/api/item/none");
        try {
            PreferenceUtil.updateCityInfo("杭州", 1, "鲜果超市（杭州店）");
            HomeActivity home = start(HomeActivity.class);
            ListView page = (ListView) home.findViewById(R.id.list_view);
            waitFor("the first category", () -> recommendTitles(page) == 1);
            waitFor("the sale row to fail", () -> "网络请求失败，请重新刷新".equals(lastToast()));
            pull(page);
            // The wait ends when the refreshing text is gone and the categories are back; only one
            // category is expected then, not two.
            waitFor("the reload", () -> find(page, "正在刷新...") == null && recommendTitles(page) > 0);
            assertEquals(1, recommendTitles(page));
        } finally {
            config.setProperty("uxiang.collection.url", collection);
        }
    }

    @Test
    public void aHomeProductTabRetriesItsFailedFirstPageAndAsksForEachPageOnce() throws Exception {
        Properties config = configProperties();
        String collection = config.getProperty("uxiang.collection.url");
        List<String> asked = Collections.synchronizedList(new ArrayList<>());
        HttpServer gate = gateCollection(config, exchange -> {
            // Keeps only the page number of the query: for a=1&page=3&b=2 the pattern matches the
            // whole string and leaves 3.
            asked.add(exchange.getRequestURI().getRawQuery().replaceAll("(^|.*&)page=([0-9]+).*", "$2"));
            if (asked.size() == 1) {
                // The first request of all gets a 500, and the length -1 means no body is sent.
                exchange.sendResponseHeaders(500, -1); // the first page fails once
            } else {
                forward(exchange, collection);
            }
            exchange.close();
        });
        try {
            PreferenceUtil.updateCityInfo("杭州", 1, "鲜果超市（杭州店）");
            Activity tab = start(ProductTabScreen.class);
            View retry = tab.findViewById(R.id.largeloadref);
            waitFor("the retry button", () -> shown(retry));
            retry.performClick();
            ListView list = (ListView) tab.findViewById(R.id.list_view);
            // The retried first page fills ten items.
            waitFor("the first page", () -> list.getAdapter().getCount() == 10);
            assertEquals("纯牛奶 250ml×12盒", ((ItemDO) list.getAdapter().getItem(0)).getTitle());

            // 27 items on the shelf: three pages, then an empty one ends the list
            waitFor("every page", () -> {
                // Scrolling to the end asks for the next page; five requests are the failed first
                // page, its retry, then pages 2, 3 and the empty 4.
                list.setSelection(list.getCount() - 1);
                return asked.size() >= 5;
            });
            waitFor("the last items", () -> list.getAdapter().getCount() == 27);
            for (int i = 0; i < 20; i++) { // a second more: nothing is asked after the empty page
                // Each pass lets real time go by for the server thread and runs the queued
                // main-looper work.
                Thread.sleep(50);
                shadowOf(Looper.getMainLooper()).idle();
            }
            // The first page is asked for twice because of the retry, and each later page once.
            assertEquals(List.of("1", "1", "2", "3", "4"), asked);
        } finally {
            config.setProperty("uxiang.collection.url", collection);
            gate.stop(0);
        }
    }

    /** Starts a local server with the given handler and points the collection url at it. */
    private static HttpServer gateCollection(Properties config, HttpHandler handler) throws IOException {
        // Port 0 lets the system choose a free port, which is read back for the address.
        HttpServer gate = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        gate.createContext("/", handler);
        gate.start();
        config.setProperty("uxiang.collection.url", "http://127.0.0.1:" + gate.getAddress().getPort() + "/");
        return gate;
    }

    /** Answers the exchange with the stub server's collection reply to the same query. */
    private static void forward(HttpExchange exchange, String collection) throws IOException {
        // Sends the same raw query to the stored collection address and relays the reply's bytes
        // with their exact length.
        byte[] items = new URL(collection + "?" + exchange.getRequestURI().getRawQuery()).openStream().readAllBytes();
        exchange.sendResponseHeaders(200, items.length);
        exchange.getResponseBody().write(items);
    }

    /** Holds the home page's hot-items tab, as that tab asks of its screen. */
    public static class ProductTabScreen extends FragmentActivity implements NewIndexContentBaseFragment.ScrollFirstListener {
        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            // The fragment goes into android.R.id.content, the activity's own root, so no layout
            // is needed.
            getSupportFragmentManager().beginTransaction().add(android.R.id.content, new NewIndexHotFragment()).commit();
        }

        @Override
        public void scrollFirst() {
        }
    }

    // ------------------------------------------------------------------ helpers

    private static Intent opened(Class<?> screen) {
        // Fails when nothing was started or when another screen was started; otherwise returns the
        // intent for the test to start.
        Intent intent = nextStarted();
        assertNotNull("nothing opened", intent);
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        return intent;
    }

    /** Waits until the home page shows a row holding the view with this id, and returns that view. */
    @SuppressWarnings("unchecked")
    private static <T extends View> T homePageRow(HomeActivity home, int id) {
        ListView page = (ListView) home.findViewById(R.id.list_view);
        // An array cell keeps the found view, because a lambda may only capture locals that are
        // effectively final.
        View[] found = new View[1];
        waitFor("home page row " + id, () -> {
            // Looks only at attached child views, that is, the rows built for the screen.
            for (int i = 0; i < page.getChildCount() && found[0] == null; i++) {
                found[0] = page.getChildAt(i).findViewById(id);
            }
            return found[0] != null;
        });
        return (T) found[0];
    }

    private static int recommendTitles(ListView page) {
        return rows(page, R.id.txt_recommend_title).size();
    }

    /** The home page's rows, built afresh from its adapter, that hold a view with this id. */
    private static List<View> rows(ListView page, int id) {
        List<View> rows = new ArrayList<>();
        for (int i = 0; i < page.getAdapter().getCount(); i++) {
            // getView with a null convertView builds each row anew, so rows scrolled out of sight
            // count too.
            View row = page.getAdapter().getView(i, null, page);
            if (row.findViewById(id) != null) {
                rows.add(row);
            }
        }
        return rows;
    }

    /** Pulls the home page down from its top far enough to refresh it. */
    private static void pull(ListView page) {
        // All events share one time; the press at y 100, moves in steps of 20 and release at 500
        // make a 400-pixel drag downward.
        long t = SystemClock.uptimeMillis();
        page.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 100, 0));
        for (int y = 120; y <= 500; y += 20) {
            page.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 100, y, 0));
        }
        page.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 100, 500, 0));
    }

    /** Drags the pager one page on, the way a finger would: over a few frames. */
    public static void swipe(ViewPager pager) {
        pager.beginFakeDrag();
        for (int frame = 0; frame < 3; frame++) {
            // Three drags of a fifth of the width each move the pager 60% of a page toward the
            // next one.
            pager.fakeDragBy(-pager.getWidth() * 0.2f);
        }
        pager.endFakeDrag();
        // the page settles as the clock runs on
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // computeScroll steps the pager's scroller by hand, because nothing draws in the test to
        // call it.
        pager.computeScroll();
        pager.computeScroll();
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** The view showing this text, or null. */
    private static View find(View view, String text) {
        // Depth-first: a view matches on its exact text, otherwise its children are searched in
        // order, and the first match wins.
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            return view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = find(((ViewGroup) view).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** The app's server settings, so a test can point one address where nothing answers. */
    static Properties configProperties() throws Exception {
        // The settings class shares its simple name with Robolectric's @Config annotation imported
        // here, so it is written in full.
        Field field = com.beldevo.client.uxiang.config.Config.class.getDeclaredField("properties");
        field.setAccessible(true);
        return (Properties) field.get(com.beldevo.client.uxiang.config.Config.getConfig());
    }
}
