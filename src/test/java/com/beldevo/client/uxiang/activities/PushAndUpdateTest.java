/*
 * Tests the push receiver and the splash screen's update check by running the app under
 * Robolectric against the stub shop server. push sends the receiver's broadcast to the app's own
 * package and idles the main looper, so the receiver has run before any assertion; notificationTap
 * builds on it and returns the intent the posted notification would open. The update test raises
 * the version the stub server reports, and serverVersionBack lowers it again after every test so
 * that later splash screens find no update.
 */
package com.beldevo.client.uxiang.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.DownloadManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.beldevo.client.uxiang.AppTestCase;
import com.beldevo.client.uxiang.R;
import com.beldevo.client.uxiang.androidext.ShenApplication;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.util.List;
import java.util.Properties;

import org.junit.After;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDownloadManager;

import shopserver.Shop;

/** Push messages through MyBroadReceiver, and the update check the splash starts. */
public class PushAndUpdateTest extends AppTestCase {

    @After
    public void serverVersionBack() {
        Shop.setLatestVersion(1);
    }

    @Test
    public void pushHandsTheAppItsClientId() {
        push(new Intent().putExtra("action", 10002).putExtra("clientid", "cid-p11"));
        // Action 10002 carries the client id, which lands in the static ShenApplication.clientId.
        assertEquals("cid-p11", ShenApplication.clientId);
    }

    @Test
    public void plainTextPushShowsTheTextItself() {
        PromotionInfoActivity info = start(PromotionInfoActivity.class, notificationTap("Shop opens at 8"));
        assertEquals("Shop opens at 8", ((TextView) info.findViewById(R.id.txt_content)).getText().toString());
        assertFalse(shown(info.findViewById(R.id.btn_next)));
    }

    @Test
    public void newerVersionOffersDownloadBeforeHome() {
        // One above the installed code, so CheckUpdateTask finds its version too old and claims
        // the welcome screen's navigation.
        Shop.setLatestVersion(app().getVersionCode() + 1);
        WelcomeActivity welcome = start(WelcomeActivity.class);
        waitFor("update dialog", () -> ShadowAlertDialog.getLatestAlertDialog() != null);
        // Nothing has started yet: the task won the MessageHelper claim, so the splash waits for
        // the user's answer.
        assertNull(nextStarted());
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // The positive button runs download and then goHome; idling lets the queued work finish
        // before the checks.
        shadowOf(Looper.getMainLooper()).idle();

        ShadowDownloadManager downloads = shadowOf((DownloadManager) app().getSystemService(Context.DOWNLOAD_SERVICE));
        assertEquals(1, downloads.getRequestCount());
        DownloadManager.Request request = downloads.getRequest(0);
        assertEquals("http://127.0.0.1:18080/download/app.apk", shadowOf(request).getUri().toString());
        // The destination must be exactly the file the download-complete receiver installs, or the
        // update would never be installed.
        assertEquals(new File(app().getExternalFilesDir("download_"), "jhlshop.apk").getPath(),
                shadowOf(request).getDestination().getPath());
        assertEquals(HomeActivity.class.getName(), nextStarted().getComponent().getClassName());
        assertTrue(welcome.isFinishing());
    }

    @Test
    public void unsignedDownloadIsNotInstalled() throws Exception {
        // the app's own package, built by aapt and never signed
        Properties config = new Properties();
        try (InputStream in = getClass().getResourceAsStream("/com/android/tools/test_config.properties")) {
            config.load(in);
        }
        File apk = new File(app().getExternalFilesDir("download_"), "jhlshop.apk");
        apk.getParentFile().mkdirs();
        // Places an unsigned package at the path the receiver reads, replacing any copy left by an
        // earlier run.
        Files.copy(Paths.get(config.getProperty("android_resource_apk")), apk.toPath(), StandardCopyOption.REPLACE_EXISTING);
        // Proves the archive itself parses, so a missing install below comes from the signing and
        // not from an unreadable file.
        assertEquals(app().getPackageName(), app().getPackageManager().getPackageArchiveInfo(apk.getPath(), 0).packageName);

        app().sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE).putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, 0L));
        shadowOf(Looper.getMainLooper()).idle();
        // No installer activity was started for the unsigned package.
        assertNull(nextStarted());
    }

    /** Sends the broadcast the push service sends to the app's receiver. */
    private static void push(Intent intent) {
        // setPackage makes the broadcast explicit to this app; the idle then runs the receiver's
        // onReceive.
        app().sendBroadcast(intent.setAction("com.igexin.sdk.action.uxiang").setPackage(app().getPackageName()));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Pushes the payload and returns what a tap on the notification it posts opens. */
    private static Intent notificationTap(String payload) {
        push(new Intent().putExtra("action", 10001).putExtra("payload", payload.getBytes())
                .putExtra("taskid", "t1").putExtra("messageid", "m1"));
        List<Notification> posted = shadowOf((NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE))
                .getAllNotifications();
        // The last posted notification is the one from this push.
        Notification notification = posted.get(posted.size() - 1);
        assertEquals(R.layout.notification, notification.contentView.getLayoutId());
        // The notification holds a PendingIntent; getSavedIntent returns the intent it wraps.
        Intent tap = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(PromotionInfoActivity.class.getName(), tap.getComponent().getClassName());
        return tap;
    }
}
