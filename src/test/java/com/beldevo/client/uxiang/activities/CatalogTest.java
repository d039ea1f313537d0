/*
 * Tests categories, item lists and search from the home screen, and holds the static helpers the
 * other catalog tests import: starting the home screen, following started intents, scrolling rows
 * into view, reading texts and finding a button by label or a list in a view tree. Every wait goes
 * through AppTestCase's waitFor with a condition instead of a fixed sleep. Gate stands between the
 * app and the stub server for one configured address: it swaps the address in the app's Config
 * properties through reflection, forwards requests to the stub server, and can hold one request or
 * fail chosen pages. This lets the tests check how refreshes, late replies and retried pages
 * interleave.
 */
package com.beldevo.client.uxiang.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Paint;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;

import com.beldevo.client.uxiang.AppTestCase;
import com.beldevo.client.uxiang.R;
import com.beldevo.client.uxiang.androidext.ui.IndexItemViewHolder;
import com.beldevo.client.uxiang.biz.CatDO;
import com.beldevo.client.uxiang.biz.ItemDO;
import com.beldevo.client.uxiang.biz.PromotionInfoBean;
import com.beldevo.client.uxiang.config.Config;
import com.beldevo.client.uxiang.util.PreferenceUtil;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.net.URL;
import java.util.Properties;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

/** Categories, item lists and search, run from the home screen against the stub server. */
public class CatalogTest extends AppTestCase {

    @Before
    public void chooseCity() {
        PreferenceUtil.updateCityInfo("杭州", 1, "滨江店");
    }

    static HomeActivity home() {
        // The home page counts as loaded once the new-product image is shown.
        final HomeActivity home = start(HomeActivity.class);
        waitFor("home page", () -> shown(home.findViewById(R.id.img_new_product)));
        return home;
    }

    static <T extends Activity> T follow(Class<T> screen) {
        // Takes the next intent the app started and starts the named screen with it, so the screen
        // gets the extras the app put in; if nothing was started the intent is null and the call
        // on it throws.
        Intent intent = nextStarted();
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        return start(screen, intent);
    }

    /** Scrolls the row into view and returns it. */
    static View row(ListView list, int position) {
        // setSelection scrolls the row in, then the wait lasts until the position is between the
        // first and last visible ones.
        list.setSelection(position);
        waitFor("row " + position, () -> position >= list.getFirstVisiblePosition()
                && position <= list.getLastVisiblePosition());
        // A ListView's children are only its visible rows, so the child index is the position
        // minus the first visible position, e.g. position 9 with first visible 7 is child 2.
        return list.getChildAt(position - list.getFirstVisiblePosition());
    }

    static void tap(ListView list, int position) {
        // The id passed is 0, while the row view and position are the real ones, so the item
        // listener sees the tapped position.
        list.performItemClick(row(list, position), position, 0);
    }

    static int rows(ListView list) {
        // Leaves the footer out of the count: ten items and the spinner footer give getCount 11
        // and 10 here.
        return list.getCount() - list.getFooterViewsCount();
    }

    static void rowsBecome(ListView list, int n) {
        // Waits for exactly n rows, not at least n, so a page added twice makes the wait fail.
        waitFor(n + " rows", () -> rows(list) == n);
    }

    /**
     * The last of ten rows asks for a page that the gate fails: the failure is shown and the footer
     * hides. Scrolled back up and down again, the list asks for that page again.
     */
    static void failedPageIsAskedAgain(Gate gate, ListView list) {
        // Showing the tenth row binds the last one, which asks for the next page.
        row(list, 9);
        waitFor("the failed page", () -> "网络请求失败，请重新刷新".equals(lastToast())
                && footer(list).getVisibility() == View.GONE);
        // Failing is cleared only after the failure shows, so the next request for the page gets
        // through.
        gate.failing = null;
        // Scrolling to the top and back binds row 9 again, which is what asks for the failed page
        // a second time.
        row(list, 0);
        row(list, 9);
    }

    /** The footer spinner row. */
    static View footer(ListView list) {
        // With a footer added, the ListView's adapter is a HeaderViewListAdapter, so the position
        // just past the last item gives the footer view.
        return list.getAdapter().getView(rows(list), null, list);
    }

    static View page(Activity screen) {
        // The decor view is the window's root, so searches from it also reach views outside the
        // content layout.
        return screen.getWindow().getDecorView();
    }

    /** Clicks the button showing this text. */
    static boolean clickText(View v, String label) {
        // Searches depth first for a Button whose text equals the label exactly. performClick
        // returns false for a button with no click listener, and the search then goes on to later
        // matches; false overall means no listener took the click.
        if (v instanceof Button && label.equals(((Button) v).getText().toString())) {
            return v.performClick();
        }
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            if (clickText(((ViewGroup) v).getChildAt(i), label)) {
                return true;
            }
        }
        return false;
    }

    static ListView findList(View v) {
        // Depth first, not looking inside a ListView, so the outermost list met first is returned;
        // null when the tree has none.
        for (int i = 0; v instanceof ViewGroup && !(v instanceof ListView) && i < ((ViewGroup) v).getChildCount(); i++) {
            ListView found = findList(((ViewGroup) v).getChildAt(i));
            if (found != null) {
                return found;
            }
        }
        return v instanceof ListView ? (ListView) v : null;
    }

    static String text(View parent, int id) {
        // Throws if the id is missing under the parent or is not a TextView.
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    /**
     * Stands between the app and the stub server for one address of the app's config: holds the
     * first request whose query has the held text until released, and answers 500 to requests
     * whose query has the failing text while that is set.
     */
    static class Gate implements AutoCloseable {
        /**
         * Written by the test thread and read on the server's threads, so it is volatile; a query
         * containing this text gets a 500.
         */
        volatile String failing;
        /**
         * Opened when the held request arrives, for awaitHeld.
         */
        private final CountDownLatch arrived = new CountDownLatch(1);
        /**
         * Opened by releaseAndSettle or close to let the held request go on.
         */
        private final CountDownLatch release = new CountDownLatch(1);
        /**
         * Opened once the held request's reply has been sent.
         */
        private final CountDownLatch answered = new CountDownLatch(1);
        /**
         * Only one request is ever held: the first that matches takes this flag.
         */
        private final AtomicBoolean holding = new AtomicBoolean(true);
        /**
         * A cached pool, so a held request blocks only its own thread and other requests are still
         * answered.
         */
        private final ExecutorService threads = Executors.newCachedThreadPool();
        /**
         * Port 0 lets the system pick a free port, read back when the address is rewritten.
         */
        private final HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        private final Properties config;
        private final String key;
        private final String url;

        Gate(String key, String held) throws Exception {
            // The private "properties" field of Config's instance is read by reflection; this
            // Properties object is changed in place at the end of the constructor and restored in
            // close.
            Field field = Config.class.getDeclaredField("properties");
            field.setAccessible(true);
            config = (Properties) field.get(Config.getConfig());
            this.key = key;
            // The original address is kept both to forward requests to and to restore in close.
            url = config.getProperty(key);
            server.setExecutor(threads);
            server.createContext("/", exchange -> {
                // The raw query keeps its percent-encoding, so forwarding it sends the same bytes
                // to the stub server.
                String query = exchange.getRequestURI().getRawQuery();
                // holding is tested only after the text matches, so a request without the text
                // never uses up the single hold; getAndSet lets only one of two matching requests
                // that arrive together be held.
                boolean hold = query.contains(held) && holding.getAndSet(false);
                try {
                    if (hold) {
                        arrived.countDown();
                        // Blocks this server thread until the test releases it or the gate closes.
                        release.await();
                    }
                } catch (InterruptedException e) {
                    // An interrupt, such as from shutdownNow in close, ends the exchange as an
                    // IOException.
                    throw new IOException(e);
                }
                // Read once, so the test and the reply below use the same value even if the test
                // changes it meanwhile.
                String fail = failing;
                // A failing query gets an empty reply; any other is forwarded with the same query
                // to the original address and its body relayed, e.g. with failing "page=2" a query
                // "type=3&page=2" gets nothing back.
                byte[] reply = fail != null && query.contains(fail) ? new byte[0]
                        : new URL(url + "?" + query).openStream().readAllBytes();
                // The status is taken from the length: an empty body, from failing or from the
                // stub server, is sent as 500 with length -1, which means no body.
                exchange.sendResponseHeaders(reply.length > 0 ? 200 : 500, reply.length > 0 ? reply.length : -1);
                exchange.getResponseBody().write(reply);
                exchange.close();
                // Only the held request opens this latch, after its exchange is closed, so
                // releaseAndSettle knows the late reply went out.
                if (hold) {
                    answered.countDown();
                }
            });
            server.start();
            // From here the app's lookups of this key find the gate's port.
            config.setProperty(key, "http://127.0.0.1:" + server.getAddress().getPort() + "/");
        }

        /** Waits for the request to hold, so that the app's next one is not taken for it. */
        void awaitHeld() throws InterruptedException {
            // Fails the test if no request matching the held text arrives within 20 seconds.
            assertTrue(arrived.await(20, TimeUnit.SECONDS));
        }

        /** Answers the held request and gives the app time to take in its reply. */
        void releaseAndSettle() throws InterruptedException {
            // Lets the held request go on, waits up to 20 seconds for its reply to be sent, then
            // gives the app half a second of wall time to handle that reply before the test checks
            // the rows.
            release.countDown();
            answered.await(20, TimeUnit.SECONDS);
            long end = System.currentTimeMillis() + 500;
            waitFor("the held reply", () -> System.currentTimeMillis() > end);
        }

        @Override
        public void close() {
            // The address is restored before anything else, then a still-held request is released
            // so its thread can finish; stop(0) does not wait for open exchanges and shutdownNow
            // interrupts the threads.
            config.setProperty(key, url);
            release.countDown();
            server.stop(0);
            threads.shutdownNow();
        }
    }

    @Test
    public void categoryTabStepsDownThreeLevelsBackUpAndOpensTheLeafList() {
        HomeActivity home = home();
        ((TabHost) home.findViewById(android.R.id.tabhost)).setCurrentTab(1);
        // The second tab of the home screen is the category tab, whose list holds the top-level
        // categories.
        ListView cats = (ListView) home.findViewById(R.id.cat_list_view);
        rowsBecome(cats, 3);
        // The first top-level category steps down inside the same list: its name becomes the title
        // and its children become the rows.
        tap(cats, 0);
        assertEquals("食品饮料", text(page(home), R.id.category_title));
        assertEquals("休闲零食", text(row(cats, 1), R.id.cat_list_item_content));
        // The second child has its own children, which show in the third-level list of the second
        // layout.
        tap(cats, 1);
        assertTrue(shown(home.findViewById(R.id.second_cat_layout)));
        ListView thirds = (ListView) home.findViewById(R.id.third_cat_list_view);
        rowsBecome(thirds, 2);
        // The second third-level row is a leaf, so an item list titled with its name opens.
        tap(thirds, 1);
        ItemListActivity leaf = follow(ItemListActivity.class);
        assertEquals("坚果", text(page(leaf), R.id.item_list_title_tv));
        ListView items = (ListView) leaf.findViewById(R.id.item_list_view);
        rowsBecome(items, 2);
        assertEquals("每日坚果 25g×7袋", ((IndexItemViewHolder) row(items, 0)).titleTv.getText().toString());

        // The back layout closes the third level and leaves the second level as it was.
        home.findViewById(R.id.app_back_layout).performClick();
        assertFalse(shown(home.findViewById(R.id.second_cat_layout)));
        assertEquals("食品饮料", text(page(home), R.id.category_title));
        // The back key then returns the list to the top level and its title.
        home.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals("分类浏览", text(page(home), R.id.category_title));
        assertEquals("生鲜果蔬", text(row(cats, 1), R.id.cat_list_item_content));
    }

    @Test
    public void aChildlessCategoryOpensTheListAtOnce() {
        HomeActivity home = home();
        ((TabHost) home.findViewById(android.R.id.tabhost)).setCurrentTab(1);
        ListView cats = (ListView) home.findViewById(R.id.cat_list_view);
        rowsBecome(cats, 3);
        // The second top-level category, then its first child: that child has no children, so the
        // item list opens at once with the child's category (id 2) and no third level is shown.
        tap(cats, 1);
        tap(cats, 0);
        assertFalse(shown(home.findViewById(R.id.second_cat_layout)));
        Intent intent = nextStarted();
        assertEquals(ItemListActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(2, ((CatDO) intent.getSerializableExtra("catDO")).getId());
    }

    @Test
    public void itemListPagesAsItScrollsSetsTheNumberBuysAndOpensTheDetail() throws Exception {
        HomeActivity home = home();
        ItemListActivity screen;
        ListView list;
        // a refresh while the first page loads, and a second page that fails once
        try (Gate gate = new Gate("uxiang.collection.url", "type=3")) {
            // Set before the list opens, so the first request for page 2 fails.
            gate.failing = "page=2";
            home.findViewById(R.id.img_new_product).performClick();
            screen = follow(ItemListActivity.class);
            list = (ListView) screen.findViewById(R.id.item_list_view);
            // The refresh sends its own first page while the original is held, so its ten rows
            // show before the held reply is released.
            gate.awaitHeld();
            clickText(page(screen), "刷新");
            rowsBecome(list, 10);
            // After the late reply to the first request there must still be ten rows, not twenty.
            gate.releaseAndSettle();
            assertEquals(10, rows(list));
            // The failed second page, once asked for again, adds its ten rows.
            failedPageIsAskedAgain(gate, list);
            rowsBecome(list, 20);
        }
        // The twentieth row asks for the third page, which holds seven items, making 27.
        row(list, 19);
        rowsBecome(list, 27);
        // The last row asks for more; the server has none, shown by the toast.
        row(list, 26);
        waitFor("last page toast", () -> "当前类目已经没有更多数据".equals(lastToast()));

        // Stays -1 if the sale item is not among the rows, and row(list, -1) below then cannot
        // show it.
        int saleAt = -1;
        for (int i = 0; i < 27; i++) {
            IndexItemViewHolder r = (IndexItemViewHolder) row(list, i);
            if (r.titleTv.getText().toString().equals("纯牛奶 250ml×12盒")) {
                assertTrue(shown(r.cuTv));
                assertEquals("29.9元", r.price1Tv.getText().toString());
                assertEquals("48.0元", r.price2Tv.getText().toString());
                // The old price is drawn struck through: the paint flags must carry
                // STRIKE_THRU_TEXT_FLAG.
                assertTrue((r.price2Tv.getPaintFlags() & Paint.STRIKE_THRU_TEXT_FLAG) != 0);
                saleAt = i;
            } else if (r.titleTv.getText().toString().equals("生菜 400g")) {
                assertFalse(shown(r.cuTv));
                assertEquals("4.5元", r.price1Tv.getText().toString());
                assertEquals("", r.price2Tv.getText().toString());
            }
        }
        // The holder is fetched again after the loop, because scrolling recycles row views and a
        // holder kept earlier may now show another item.
        IndexItemViewHolder onSale = (IndexItemViewHolder) row(list, saleAt);
        // Plus, plus, minus starting from the row's number gives 2, as asserted.
        onSale.addImaggView.performClick();
        onSale.addImaggView.performClick();
        onSale.subtractImageView.performClick();
        assertEquals("2", onSale.numTv.getText().toString());
        // Tapping the number opens a dialog list of quantities; its fifth row, position 4, sets 5.
        onSale.numTv.performClick();
        tap(findList(ShadowAlertDialog.getLatestAlertDialog().getWindow().getDecorView()), 4);
        assertEquals("5", onSale.numTv.getText().toString());
        onSale.btnBuy.performClick();
        waitFor("bought", () -> "加入购物车成功".equals(lastToast()));
        // The third tab of the tab bar is the cart; its badge shows the five bought.
        View cartTab = ((ViewGroup) home.findViewById(R.id.home_tab_bar)).getChildAt(2);
        TextView badge = (TextView) cartTab.findViewById(R.id.home_tab_num);
        assertEquals("5", badge.getText().toString());

        // The item's image opens the detail with item 105.
        onSale.imageView.performClick();
        Intent detail = nextStarted();
        assertEquals(ItemDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals(105, ((ItemDO) detail.getSerializableExtra("itemDO")).getId());
        // Refresh starts over from the first page, leaving ten rows.
        clickText(page(screen), "刷新");
        rowsBecome(list, 10);
    }

    @Test
    public void aFailedLoadShowsTheRetryButton() {
        // a banner tag the server does not know
        PromotionInfoBean tag = new PromotionInfoBean();
        tag.setId(999);
        tag.setDetailType(2);
        // Type 1 with this promotion tag makes the list load the tag's items, which the server
        // refuses.
        ItemListActivity screen = start(ItemListActivity.class,
                new Intent(app(), ItemListActivity.class).putExtra("type", 1).putExtra("promotionInfoBean", tag));
        waitFor("retry", () -> shown(screen.findViewById(R.id.largeloadref)));
        assertEquals("网络请求失败，请重新刷新", lastToast());
    }

    @Test
    public void searchFromTheHomeBarListsOnlyMatchingItemsPaged() {
        HomeActivity home = home();
        ((ViewGroup) home.findViewById(R.id.top_search_layout)).getChildAt(1).performClick();
        SearchItemListActivity search = follow(SearchItemListActivity.class);
        ListView list = (ListView) search.findViewById(R.id.item_list_view);
        // The first load has ended once the load spinner is no longer shown.
        waitFor("first load", () -> !shown(search.findViewById(R.id.large_more_process_framelayout)));
        EditText query = (EditText) search.findViewById(R.id.search_editer);
        query.setText("G");
        // Enter in the search box sends the query "G".
        query.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        rowsBecome(list, 10);
        row(list, 9);
        rowsBecome(list, 17);
        for (int i = 0; i < 17; i++) {
            // Every title contains a lower-case "g", so matching ignores case; the results come as
            // a page of ten and one of seven.
            assertTrue(((IndexItemViewHolder) row(list, i)).titleTv.getText().toString().contains("g"));
        }
        // The footer hides once the last page has come.
        waitFor("last page", () -> footer(list).getVisibility() != View.VISIBLE);
        // A new query from the search button replaces the rows with its own three.
        query.setText("牛奶");
        search.findViewById(R.id.sreacher_btn).performClick();
        rowsBecome(list, 3);
    }

    @Test
    public void aSearchWhileOneIsPendingShowsOnlyItsOwnRowsAndAFailedPageIsAskedAgain() throws Exception {
        // The gate holds the first search for "kg", which the screen sends from its "key" extra as
        // it opens.
        try (Gate gate = new Gate("uxiang.item.search.url", "query=kg")) {
            SearchItemListActivity search = start(SearchItemListActivity.class,
                    new Intent(app(), SearchItemListActivity.class).putExtra("key", "kg"));
            ListView list = (ListView) search.findViewById(R.id.item_list_view);
            ((EditText) search.findViewById(R.id.search_editer)).setText("G");
            // A second search for "G" is sent while the first is held, and its ten rows show
            // first.
            search.findViewById(R.id.sreacher_btn).performClick();
            rowsBecome(list, 10);
            // The late "kg" reply arrives after that and must not add to or replace the ten rows.
            gate.releaseAndSettle();
            assertEquals(10, rows(list));

            // Failing starts only now, so just the second page of the "G" search fails and is
            // asked again, giving 17 rows.
            gate.failing = "page=2";
            failedPageIsAskedAgain(gate, list);
            rowsBecome(list, 17);
        }
    }

    @Test
    public void anEmptyQueryIsRefusedAndSendsNothing() {
        SearchItemListActivity search = start(SearchItemListActivity.class,
                new Intent(app(), SearchItemListActivity.class).putExtra("key", "kg"));
        ListView list = (ListView) search.findViewById(R.id.item_list_view);
        // The "kg" key extra loads nine rows as the screen opens.
        rowsBecome(list, 9);
        EditText query = (EditText) search.findViewById(R.id.search_editer);
        // Blanks and a comma are taken as an empty query: the search button shows the toast.
        query.setText(" , ");
        search.findViewById(R.id.sreacher_btn).performClick();
        assertEquals("搜索内容不能为空", lastToast());
        // Enter with the same text must send nothing either: the nine rows stay and the load
        // spinner is not shown.
        query.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        waitFor("idle", () -> true);
        assertEquals(9, rows(list));
        assertFalse(shown(search.findViewById(R.id.large_more_process_framelayout)));
    }
}
