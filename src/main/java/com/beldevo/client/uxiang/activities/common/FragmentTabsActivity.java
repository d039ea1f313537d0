/*
 * Base for screens with one row of tab buttons and one container. Subclasses call initTabs once
 * after setContentView and supply createFragment. Each button click shows its tab's fragment and
 * hides the rest, creating each fragment the first time its tab is selected. reloadTabs removes
 * all fragments and recreates the current one.
 */
package com.beldevo.client.uxiang.activities.common;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.Button;

/**
 * 一行标签按钮加一个容器的页面(我的代金券, 我的订单): 每个标签一个 fragment，
 * 切换时显示当前的、隐藏其它的（fragment 第一次选中时才创建）。
 */
public abstract class FragmentTabsActivity extends BaseActivity {

    /** 选中/未选中标签文字的颜色 */
    private static final int TAB_TEXT_SELECTED = 0xFFE53935;
    private static final int TAB_TEXT_NORMAL = 0xFF333333;

    private int containerId;
    private String[] tabTags;
    private Button[] tabBtns;
    /**
     * Index last passed to showTab, which reloadTabs shows again.
     */
    private int currentTab;

    /**
     * 标签 i 的 fragment 放在 containerId 里，标记为 tabTags[i]，由 tabBtnIds[i] 的按钮切换；先显示第一个
     */
    protected void initTabs(int containerId, String[] tabTags, int... tabBtnIds) {
        this.containerId = containerId;
        this.tabTags = tabTags;
        tabBtns = new Button[tabBtnIds.length];
        for (int i = 0; i < tabBtns.length; i++) {
            tabBtns[i] = (Button) findViewById(tabBtnIds[i]);
            // The button's index is stored in its tag, so the same kind of listener serves every
            // button.
            tabBtns[i].setTag(i);
            tabBtns[i].setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showTab((Integer) v.getTag());
                }
            });
        }
        // setContentView must already have run, since the buttons are looked up by id.
        showTab(0);
    }

    protected abstract Fragment createFragment(int index);

    private void showTab(int index) {
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        // tabBtns is indexed with the same i as tabTags, so there must be at least as many button
        // ids as tags.
        for (int i = 0; i < tabTags.length; i++) {
            Fragment fragment = fragmentManager.findFragmentByTag(tabTags[i]);
            if (i == index) {
                if (fragment == null) {
                    transaction.add(containerId, createFragment(i), tabTags[i]);
                } else {
                    transaction.show(fragment);
                }
            } else if (fragment != null) {
                transaction.hide(fragment);
            }
            tabBtns[i].setTextColor(i == index ? TAB_TEXT_SELECTED : TAB_TEXT_NORMAL);
        }
        transaction.commit();
        // Runs the transaction at once, so a fragment added here is found by tag next time and is
        // never added twice.
        fragmentManager.executePendingTransactions();
        currentTab = index;
    }

    /**
     * 丢掉已创建的 fragment，重新创建当前标签的（其它标签下次选中时再创建）
     */
    protected void reloadTabs() {
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        for (String tag : tabTags) {
            Fragment fragment = fragmentManager.findFragmentByTag(tag);
            if (fragment != null) {
                transaction.remove(fragment);
            }
        }
        transaction.commit();
        // The removal must finish before showTab looks the tags up; otherwise showTab would find
        // the old fragment and show it instead of creating a new one.
        fragmentManager.executePendingTransactions();
        showTab(currentTab);
    }
}
