package com.beldevo.client.uxiang;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import com.beldevo.client.uxiang.androidext.ShenApplication;

import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import shopserver.ShopServer;

/**
 * Base of the app's tests: the app runs under Robolectric against the stub shop server on the
 * port its config names. Work that the app does on its own threads is waited for with waitFor,
 * which runs the main looper meanwhile.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestCase {

    private static ShopServer server;

    @BeforeClass
    public static void startServer() {
        if (server == null) {
            try {
                server = ShopServer.start(18080);
                // JVM-wide, so that the test classes of every Robolectric sandbox see it
                System.setProperty("uxiang.test.server", "started");
            } catch (Exception e) {
                // Already started by a test class loaded in another Robolectric sandbox. Any other
                // holder of the port is another process: its server may stop in mid-test.
                if (System.getProperty("uxiang.test.server") == null) {
                    throw new IllegalStateException("port 18080 is held by another process", e);
                }
            }
        }
    }

    /**
     * The gift choices, invoice and push state live in ShenApplication's static fields, which
     * outlast the application object of a test: every test starts without them, as a new process.
     */
    @Before
    public void clearAppStatics() {
        ShenApplication.flagForPormotion = false;
        ShenApplication.flagForItemPormotion = false;
        ShenApplication.isFullPromotion = false;
        ShenApplication.freeItem = null;
        ShenApplication.buyForPresentItem = null;
        ShenApplication.buyAppendPresentItem = null;
        ShenApplication.pId = 0;
        ShenApplication.promotionItem.clear();
        ShenApplication.fallPromotionItem.clear();
        ShenApplication.buyForList.clear();
        ShenApplication.buyAppendList.clear();
        ShenApplication.promotionMoneys.clear();
        ShenApplication.billId = 0;
        ShenApplication.billType = 0;
    }

    protected static ShenApplication app() {
        return (ShenApplication) RuntimeEnvironment.getApplication();
    }

    /** Runs the main looper until done holds, or fails after 20 s. */
    protected static void waitFor(String what, BooleanSupplier done) {
        long end = System.currentTimeMillis() + 20000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (done.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting for " + what);
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    protected static <T extends Activity> T start(Class<T> activityClass, Intent intent) {
        return Robolectric.buildActivity(activityClass, intent).setup().get();
    }

    protected static <T extends Activity> T start(Class<T> activityClass) {
        return start(activityClass, new Intent(app(), activityClass));
    }

    /** The next activity that the app started, or null. */
    protected static Intent nextStarted() {
        return shadowOf(app()).getNextStartedActivity();
    }

    protected static boolean shown(View view) {
        return view != null && view.isShown();
    }

    protected static String lastToast() {
        return ShadowToast.getTextOfLatestToast();
    }
}
