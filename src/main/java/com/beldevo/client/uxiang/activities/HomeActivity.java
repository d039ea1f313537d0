/*
 * Hosts the main screen. A row of inflated indicator views in home_tab_bar drives a TabHost whose
 * tab contents are empty placeholders, and every tab change shows that tab's fragment in
 * home_content and hides the others, creating it on first use. Indicator clicks and the
 * shopping-cart redirect in onResume and onNewIntent both switch tabs through the TabHost, so its
 * change listener is the single route into showTab. The activity registers itself on
 * ShenApplication and exposes the cart badge update and the cart icon's screen position as public
 * methods. Back presses, activity results and layout onClick handlers are forwarded to the
 * matching tab fragment.
 */
package com.beldevo.client.uxiang.activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TabHost;
import android.widget.TextView;

import com.beldevo.client.uxiang.R;
import com.beldevo.client.uxiang.activities.common.BaseActivity;

/**
 * 主界面：底部标签栏（首页、分类、购物车、收藏、更多），每个标签对应一个 fragment，
 * 放在同一个容器里，切换标签时显示当前的、隐藏其它的（fragment 第一次选中时才创建）。
 * 当前标签由 TabHost 记录（其它页面可以通过 ShenApplication.getTabHost() 切换），
 * 看得见的标签栏是 home_tab_bar 里的一排标签，点击时切换 TabHost 的当前标签。
 * 购物车标签上有商品数量的角标。
 */
public class HomeActivity extends BaseActivity {

    /**
     * Each tag serves both as a TabHost tab id and as a FragmentManager tag, so one string names
     * the same tab in both places.
     */
    private static final String TAB_INDEX = "index";
    private static final String TAB_CATEGORY = "category";
    private static final String TAB_SHOPPING_CART = "shoppingCart";
    private static final String TAB_SETTING = "setting";
    private static final String TAB_FAVORITE = "favorite";

    /** 标签顺序，新加标签在这里和 TAB_LABELS、createFragment 里各加一项 */
    private static final String[] TAB_TAGS = { TAB_INDEX, TAB_CATEGORY, TAB_SHOPPING_CART, TAB_FAVORITE, TAB_SETTING };
    /**
     * Indexed in parallel with TAB_TAGS, so both arrays must keep the same length and order.
     */
    private static final String[] TAB_LABELS = { "首页", "分类", "购物车", "收藏", "更多" };

    /** 选中/未选中标签文字的颜色 */
    private static final int TAB_TEXT_SELECTED = 0xFFE53935;
    private static final int TAB_TEXT_NORMAL = 0xFF333333;

    private TabHost tabHost;
    /** 标签栏 */
    private LinearLayout tabBar;
    /** 购物车标签上的数量角标 */
    private TextView shoppingCartNumTv;
    /** 购物车标签的图标，加入购物车动画的终点 */
    private View shoppingCartIconView;
    /**
     * Tag of the tab last shown by showTab; onKeyDown uses it to decide whether the back key
     * belongs to the category tab.
     */
    private String currentTag;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.home);
        shenApplication.homeActivity = this;

        // The TabHost is found by id rather than supplied by a TabActivity, so setup must run
        // before any tab is added.
        tabHost = (TabHost) findViewById(android.R.id.tabhost);
        tabHost.setup();
        tabBar = (LinearLayout) findViewById(R.id.home_tab_bar);
        for (int i = 0; i < TAB_TAGS.length; i++) {
            // Indicators are added to the visible bar in TAB_TAGS order. showTab later colors
            // tabBar child i by TAB_TAGS[i], so the bar must hold only these indicators, in this
            // order.
            View indicator = getLayoutInflater().inflate(R.layout.home_tab_indicator, tabBar, false);
            ((TextView) indicator.findViewById(R.id.home_tab_label)).setText(TAB_LABELS[i]);
            // Only the cart indicator's badge and icon are kept, for updateShoppingCartNum and the
            // cart-position getters.
            if (TAB_SHOPPING_CART.equals(TAB_TAGS[i])) {
                shoppingCartNumTv = (TextView) indicator.findViewById(R.id.home_tab_num);
                shoppingCartIconView = indicator.findViewById(R.id.home_tab_icon);
            }
            indicator.setOnClickListener(new TabClickListener(i));
            tabBar.addView(indicator);
            // Each TabHost tab carries only a tag and a label, with an empty view as content,
            // because the real content is the fragment.
            tabHost.addTab(tabHost.newTabSpec(TAB_TAGS[i]).setIndicator(TAB_LABELS[i])
                    .setContent(new EmptyTabContent()));
        }
        shenApplication.setTabHost(tabHost);
        // 角标要在 fragment 创建前就有，fragment 的 onCreateView 会更新它
        updateShoppingCartNum(0);

        // Registered only after all tabs are added, so the first-tab selection that TabHost makes
        // inside addTab does not reach showTab. The index tab is then shown explicitly on the next
        // line.
        tabHost.setOnTabChangedListener(new TabHost.OnTabChangeListener() {
            @Override
            public void onTabChanged(String tabId) {
                showTab(tabId);
            }
        });
        showTab(TAB_INDEX);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Re-registered on every resume, so ShenApplication points at this instance whenever it is
        // in front.
        shenApplication.homeActivity = this;
        checkToShoppingCartTab();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent makes getIntent return the newest intent for this reused instance.
        setIntent(intent);
        checkToShoppingCartTab();
    }

    /**
     * 商品详情页点"购物车"后回到这里时切换到购物车标签
     */
    private void checkToShoppingCartTab() {
        // The flag is cleared before switching, so the redirect happens once. If the cart tab is
        // already current, TabHost makes no change and showTab is not called.
        if (shenApplication.is2TabShopoing) {
            shenApplication.is2TabShopoing = false;
            tabHost.setCurrentTabByTag(TAB_SHOPPING_CART);
        }
    }

    /**
     * 显示这个标签的 fragment（没有就创建），隐藏其它标签的
     */
    private void showTab(String tag) {
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        // Every created fragment other than the target is hidden. Tabs never opened have no
        // fragment and are skipped.
        for (String otherTag : TAB_TAGS) {
            Fragment other = fragmentManager.findFragmentByTag(otherTag);
            if (other != null && !otherTag.equals(tag)) {
                transaction.hide(other);
            }
        }
        Fragment fragment = fragmentManager.findFragmentByTag(tag);
        // The first selection creates the fragment. Later selections only show it again; the
        // category tab is then told it resumed, and the cart tab re-requests its data.
        if (fragment == null) {
            transaction.add(R.id.home_content, createFragment(tag), tag);
        } else {
            transaction.show(fragment);
            if (fragment instanceof TabCategoryFragment) {
                // 标签恢复显示
                ((TabCategoryFragment) fragment).tabResume();
            }
            if (fragment instanceof TabShoppingCartFragment) {
                // 切回购物车标签时按本地购物车重新计价
                ((TabShoppingCartFragment) fragment).request();
            }
        }
        transaction.commit();
        // Runs the transaction at once, so a fragment added here is found by tag on the next call
        // and is never added twice.
        fragmentManager.executePendingTransactions();
        currentTag = tag;

        // Gives the selected tag's label the selected color and every other label the normal
        // color, matching tabBar children to TAB_TAGS by position.
        for (int i = 0; i < tabBar.getChildCount(); i++) {
            TextView label = (TextView) tabBar.getChildAt(i).findViewById(R.id.home_tab_label);
            label.setTextColor(TAB_TAGS[i].equals(tag) ? TAB_TEXT_SELECTED : TAB_TEXT_NORMAL);
        }
    }

    private Fragment createFragment(String tag) {
        if (TAB_CATEGORY.equals(tag)) {
            return new TabCategoryFragment();
        } else if (TAB_SHOPPING_CART.equals(tag)) {
            return new TabShoppingCartFragment();
        } else if (TAB_SETTING.equals(tag)) {
            return new TabSettingFragment();
        } else if (TAB_FAVORITE.equals(tag)) {
            return new TabFavoriteFragment();
        }
        // Any tag not matched above, including TAB_INDEX, gets the index fragment.
        return new newIndexActivity();
    }

    private Fragment findTabFragment(String tag) {
        return getSupportFragmentManager().findFragmentByTag(tag);
    }

    /**
     * 更新购物车标签上的商品数量，0 时不显示
     */
    public void updateShoppingCartNum(int totalNum) {
        // Zero or a negative count hides the badge; a count of 3, for example, shows "3".
        if (totalNum > 0) {
            shoppingCartNumTv.setText(String.valueOf(totalNum));
            shoppingCartNumTv.setVisibility(View.VISIBLE);
        } else {
            shoppingCartNumTv.setVisibility(View.GONE);
        }
    }

    /**
     * 购物车图标在屏幕上的 x 坐标
     */
    public int getShoppingCartViewX() {
        int[] location = new int[2];
        // These are screen coordinates, so callers must compare them with other on-screen
        // positions rather than window-relative ones.
        shoppingCartIconView.getLocationOnScreen(location);
        return location[0];
    }

    /**
     * 购物车图标在屏幕上的 y 坐标
     */
    public int getShoppingCartViewY() {
        int[] location = new int[2];
        shoppingCartIconView.getLocationOnScreen(location);
        return location[1];
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 购物车选换购商品是用 activity 发起的（请求码 4），结果转给购物车
        if (requestCode == 4) {
            // The result is passed on only if the cart fragment exists, that is, only if the cart
            // tab has been opened at least once.
            Fragment fragment = findTabFragment(TAB_SHOPPING_CART);
            if (fragment != null) {
                fragment.onActivityResult(requestCode, resultCode, data);
            }
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // 分类标签不在第一级时，返回键回到上一级
        if (keyCode == KeyEvent.KEYCODE_BACK && TAB_CATEGORY.equals(currentTag)) {
            // Back is consumed only when the category fragment exists and its level is above 0;
            // otherwise the default back handling runs.
            TabCategoryFragment fragment = (TabCategoryFragment) findTabFragment(TAB_CATEGORY);
            if (fragment != null && fragment.level > 0) {
                fragment.handleBack(null);
                return true;
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * 购物车加载失败后的重新刷新（布局 tab_shopping_cart 的 onClick）
     */
    public void handleReflush(View v) {
        Fragment fragment = findTabFragment(TAB_SHOPPING_CART);
        if (fragment != null) {
            ((TabShoppingCartFragment) fragment).handleReflush(v);
        }
    }

    /**
     * 首页搜索栏（布局 layout_new_index_page 的 onClick），打开搜索页
     */
    public void handleSearch(View v) {
        Intent intent = new Intent(this, SearchItemListActivity.class);
        // When the clicked view is a TextView, its text becomes the "key" extra for the search
        // page; other views open the page without it.
        if (v instanceof TextView) {
            intent.putExtra("key", ((TextView) v).getText().toString());
        }
        startActivity(intent);
    }

    /**
     * 点击标签栏上的标签
     */
    private class TabClickListener implements View.OnClickListener {
        private int index;

        public TabClickListener(int index) {
            this.index = index;
        }

        @Override
        public void onClick(View v) {
            // Selects the tab through TabHost so that the change listener runs showTab. Clicking
            // the tab that is already current changes nothing.
            tabHost.setCurrentTab(index);
        }
    }

    /**
     * 标签的内容不放在 TabHost 里（fragment 放在 home_content 里），这里给一个空 view
     */
    private class EmptyTabContent implements TabHost.TabContentFactory {
        @Override
        public View createTabContent(String tag) {
            return new View(HomeActivity.this);
        }
    }
}
