package com.beldevo.client.uxiang.activities;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;

import com.beldevo.client.uxiang.AppTestCase;
import com.beldevo.client.uxiang.R;
import com.beldevo.client.uxiang.androidext.ui.MyGallery;
import com.beldevo.client.uxiang.biz.ItemDO;
import com.beldevo.client.uxiang.util.PreferenceUtil;

import java.time.Duration;

import org.junit.Test;

public class P6ExploreTest extends AppTestCase {

    static void swipe(View v, int dir) {
        long t = android.os.SystemClock.uptimeMillis();
        float x = dir < 0 ? 280 : 40;
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, 100, 0));
        for (int s = 1; s <= 5; s++) {
            v.dispatchTouchEvent(MotionEvent.obtain(t, t + s * 10, MotionEvent.ACTION_MOVE, x + dir * s * 40, 100, 0));
        }
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 60, MotionEvent.ACTION_UP, x + dir * 200, 100, 0));
    }

    @Test
    public void explore() {
        PreferenceUtil.updateCityInfo("杭州", 1, "滨江店");
        ItemDO item = new ItemDO();
        item.setId(101);
        item.setTitle("x");
        item.setPicUrl("http://127.0.0.1:18080/img/yellow.png");
        Intent i = new Intent(app(), ItemDetailActivity.class);
        i.putExtra("itemDO", item);
        ItemDetailActivity d = start(ItemDetailActivity.class, i);
        waitFor("d", () -> ((android.widget.TextView) d.findViewById(R.id.item_detail_chaoshi_name)).getText().length() > 0);
        MyGallery g = (MyGallery) d.findViewById(R.id.mygallery);
        View cursor = d.findViewById(R.id.item_images_cursor);
        System.out.println("P6 sel " + g.getSelectedItemPosition() + " children " + g.getChildCount() + " w " + g.getWidth() + " anim " + cursor.getAnimation());
        for (int k = 0; k < 3; k++) {
            swipe(g, k < 2 ? -1 : 1);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
            System.out.println("P6 sel " + g.getSelectedItemPosition() + " children " + g.getChildCount() + " anim " + cursor.getAnimation());
        }
    }
}
