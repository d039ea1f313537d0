package com.beldevo.client.uxiang.activities;

import static org.junit.Assert.*;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;

import com.beldevo.client.uxiang.AppTestCase;
import com.beldevo.client.uxiang.R;
import com.beldevo.client.uxiang.util.PreferenceUtil;

import org.junit.Before;
import org.junit.Test;

public class CatalogTest extends AppTestCase {

    @Before
    public void city() {
        org.robolectric.shadows.ShadowLog.stream = System.out;
        PreferenceUtil.updateCityInfo("杭州", 1, "滨江店");
    }

    @Test
    public void explore() {
        HomeActivity home = start(HomeActivity.class);
        TabHost tabs = (TabHost) home.findViewById(android.R.id.tabhost);
        tabs.setCurrentTab(1);
        final ListView cats = (ListView) home.findViewById(R.id.cat_list_view);
        long t0 = System.currentTimeMillis();
        System.out.println("P5 toast=" + lastToast() + " frag=" + home.getSupportFragmentManager().findFragmentByTag("category") + " ad=" + cats);
        try { waitFor("categories", () -> cats.getAdapter() != null && cats.getAdapter().getCount() > 0); } catch (AssertionError e) { System.out.println("P5 timeout toast=" + lastToast()); throw e; }
        System.out.println("P5 ms=" + (System.currentTimeMillis() - t0));
        System.out.println("P5 count=" + cats.getAdapter().getCount() + " children=" + cats.getChildCount() + " shown=" + cats.isShown());
        for (int i = 0; i < cats.getChildCount(); i++) {
            System.out.println("P5 row " + ((TextView) cats.getChildAt(i).findViewById(R.id.cat_list_item_content)).getText());
        }
    }
}
