package com.beldevo.client.uxiang;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ListView;

import com.beldevo.client.uxiang.activities.CityChooseActivity;
import com.beldevo.client.uxiang.activities.GuideActivity;
import com.beldevo.client.uxiang.activities.HomeActivity;
import com.beldevo.client.uxiang.activities.HomeTest;
import com.beldevo.client.uxiang.activities.WelcomeActivity;
import com.beldevo.client.uxiang.activities.ZoomImageActivity;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * Starts the app as a user would (README: mvn test -Dtest=AppTour): the splash, the first-run
 * guide, the home screen, the city choice on the way (with its map), and the home page loaded for the chosen city. Each
 * screen reached is saved as a PNG under target/tour/.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class AppTour extends AppTestCase {

    private static final File DIR = new File(System.getProperty("tour.dir", "target/tour"));

    @Test
    public void tour() throws Exception {
        Activity welcome = start(WelcomeActivity.class);
        save(welcome, "1-welcome");
        waitFor("the splash to open the guide", () -> shadowOf(app()).peekNextStartedActivity() != null);
        GuideActivity guide = start(GuideActivity.class, nextStarted());
        save(guide, "2-guide");
        ViewPager pages = (ViewPager) guide.findViewById(R.id.guide_pager);
        for (int page = 0; page < 3; page++) {
            HomeTest.swipe(pages);
        }
        HomeActivity home = start(HomeActivity.class, nextStarted());

        // No city is stored yet: the home page asks for one.
        waitFor("the city chooser", () -> shadowOf(app()).peekNextStartedActivity() != null);
        Intent chooseCity = nextStarted();
        CityChooseActivity cities = start(CityChooseActivity.class, chooseCity);
        ListView list = (ListView) cities.findViewById(R.id.list);
        waitFor("the city list", () -> list.getChildCount() > 0);
        save(cities, "3-city-choose");

        list.getChildAt(0).findViewById(R.id.map_tv).performClick();
        ZoomImageActivity map = start(ZoomImageActivity.class, nextStarted());
        settle(1500);
        save(map, "4-delivery-map");
        map.finish();

        list.performItemClick(list.getChildAt(0), 0, 0);
        shadowOf(home).receiveResult(chooseCity, shadowOf(cities).getResultCode(), shadowOf(cities).getResultIntent());
        ListView page = (ListView) home.findViewById(R.id.list_view);
        waitFor("the home page", () -> page.getChildCount() > 3);
        settle(2000);
        save(home, "5-home");

        page.setSelection(page.getAdapter().getCount() - 1);
        settle(2000);
        save(home, "6-home-scrolled");
    }

    /** Runs the main looper a while, so images fetched from the stub server arrive. */
    private static void settle(long millis) {
        long end = System.currentTimeMillis() + millis;
        waitFor("images", () -> System.currentTimeMillis() > end);
    }

    private static void save(Activity activity, String name) throws Exception {
        View root = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        DIR.mkdirs();
        try (FileOutputStream out = new FileOutputStream(new File(DIR, name + ".png"))) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
