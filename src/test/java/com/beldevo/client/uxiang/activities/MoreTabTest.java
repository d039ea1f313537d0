/*
 * The home screen's more tab is tested against the local server, together with the about, help and
 * feedback screens it opens. The tests cover rows that need a login, and the avatar picked from
 * the gallery or camera, cropped and uploaded. They also cover the version check and its download,
 * the help page's JavaScript bridge, and feedback checks. Logging in reuses
 * `LoginTest.logInAsTest`, and row targets are checked with `assertOpens`. The version test
 * changes the server's latest version with `Shop.setLatestVersion` and puts it back to 1 in a
 * `finally` block, so later tests see the usual version.
 */
package com.beldevo.client.uxiang.activities;

import static com.beldevo.client.uxiang.activities.LoginTest.logInAsTest;
import static com.beldevo.client.uxiang.activities.LoginTest.moreTab;
import static com.beldevo.client.uxiang.activities.LoginTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DownloadManager;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TabHost;

import com.beldevo.client.uxiang.AppTestCase;
import com.beldevo.client.uxiang.R;
import com.beldevo.client.uxiang.biz.AreaDO;
import com.beldevo.client.uxiang.util.PreferenceUtil;

import java.io.File;
import java.net.HttpURLConnection;
import java.net.URL;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

import shopserver.Shop;

/** The more tab: its rows, avatar, version check, about, help and feedback, against the stub server. */
public class MoreTabTest extends AppTestCase {

    @Test
    public void loggedInMoreTabShowsUserAndOpensItsRows() {
        PreferenceUtil.updateCityInfo("杭州", 1, "鲜果超市（杭州店）");
        // The controller is built here rather than through `moreTab`, so that the screen can be
        // paused and resumed later.
        ActivityController<HomeActivity> controller = Robolectric.buildActivity(HomeActivity.class).setup();
        HomeActivity home = controller.get();
        ((TabHost) home.findViewById(android.R.id.tabhost)).setCurrentTabByTag("setting");
        // logged out, my orders asks for login first and opens after it
        home.findViewById(R.id.my_order_btn).performClick();
        // Logging in from the my-orders prompt goes straight on to the order list.
        assertEquals(MyOrderListActivity.class.getName(), logInAsTest(home).getComponent().getClassName());

        controller.pause().resume(); // back on the tab
        assertEquals("test", text(home, R.id.user_un_tv));
        // The user row is checked only after resume, and shows the name and U-coin balance of the
        // logged-in user.
        assertEquals("U箱币：0", text(home, R.id.user_ubi_tv));
        String face = app().getUserInfo().getFace();
        ImageView faceView = (ImageView) home.findViewById(R.id.user_face_iv);
        // Waits until the avatar is in the bitmap cache and the image view shows that same bitmap
        // instance.
        waitFor("avatar", () -> app().getFb().getBitmapFromCache(face) != null
                && ((BitmapDrawable) faceView.getDrawable()).getBitmap() == app().getFb().getBitmapFromCache(face));

        home.findViewById(R.id.my_adress_btn).performClick();
        assertOpens(AddressListManageActivity.class);
        home.findViewById(R.id.my_coupon_btn).performClick();
        assertOpens(MyCouponListActivity.class);
        home.findViewById(R.id.feedback_btn).performClick();
        assertOpens(FeedbackActivity.class);
        home.findViewById(R.id.help_btn).performClick();
        // Help and about open the same activity and differ only in the `url` extra.
        assertEquals("html/help.html", assertOpens(AboutusActivity.class).getStringExtra("url"));
        home.findViewById(R.id.about_us_btn).performClick();
        assertEquals("html/about.html", assertOpens(AboutusActivity.class).getStringExtra("url"));

        home.findViewById(R.id.map_position_layout).performClick();
        Intent city = assertOpens(CityChooseActivity.class);
        AreaDO beijing = new AreaDO();
        beijing.setName("北京");
        // The city screen answers with an `areaDO` extra; its name replaces the shown city.
        shadowOf(home).receiveResult(city, Activity.RESULT_OK, new Intent().putExtra("areaDO", beijing));
        assertEquals("北京", text(home, R.id.map_position_tv));

        home.findViewById(R.id.connect_us_btn).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // The positive button's work is posted, so the main looper is idled before the started
        // intent is read.
        shadowOf(Looper.getMainLooper()).idle();
        Intent call = nextStarted();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        // After confirming, the contact row dials the service number with `ACTION_CALL`.
        assertEquals("tel:4000000000", call.getDataString());

        home.findViewById(R.id.sms_share).performClick();
        Intent sms = nextStarted();
        assertEquals(Intent.ACTION_SENDTO, sms.getAction());
        // The SMS row prefills the message body from the `send_sms_content` string resource.
        assertEquals(home.getString(R.string.send_sms_content), sms.getStringExtra("sms_body"));

        // logged out, my coupons' login left with back is forgotten: the login button alone opens nothing else
        home.findViewById(R.id.logout_bt).performClick();
        home.findViewById(R.id.my_coupon_btn).performClick();
        // A cancelled login result drops the pending coupon target.
        shadowOf(home).receiveResult(assertOpens(LoginAndRegisterActivity.class), Activity.RESULT_CANCELED, null);
        home.findViewById(R.id.login_bt).performClick();
        // `logInAsTest` returns null here: after this login nothing else is started.
        assertNull(logInAsTest(home));
    }

    @Test
    public void avatarFromGalleryOrCameraIsCroppedAndUploaded() throws Exception {
        HomeActivity home = moreTab();
        home.findViewById(R.id.login_bt).performClick();
        logInAsTest(home);
        // The old avatar URL is kept to show that the upload replaces it.
        String oldFace = app().getUserInfo().getFace();

        home.findViewById(R.id.user_face_iv).performClick();
        // Item 0 of the avatar dialog picks from the gallery with `ACTION_GET_CONTENT`.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        Intent gallery = nextStarted();
        assertEquals(Intent.ACTION_GET_CONTENT, gallery.getAction());
        Uri picked = Uri.parse("content://media/external/images/media/7");
        shadowOf(home).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(picked));
        Intent crop = nextStarted();
        assertEquals("com.android.camera.action.CROP", crop.getAction());
        // The picked image's URI is passed unchanged to the crop activity.
        assertEquals(picked, crop.getData());

        Bitmap photo = Bitmap.createBitmap(320, 320, Bitmap.Config.ARGB_8888);
        shadowOf(home).receiveResult(crop, Activity.RESULT_OK, new Intent().putExtra("data", photo));
        ImageView faceView = (ImageView) home.findViewById(R.id.user_face_iv);
        // The cropped bitmap in the `data` extra is shown directly, as the same instance.
        assertSame(photo, ((BitmapDrawable) faceView.getDrawable()).getBitmap());
        waitFor("upload", () -> "上传成功".equals(lastToast()));
        String newFace = app().getUserInfo().getFace();
        // A successful upload changes the user's avatar URL.
        assertFalse(newFace.equals(oldFace));
        HttpURLConnection c = (HttpURLConnection) new URL(newFace).openConnection();
        // The new avatar URL is served by the server with status 200 and a non-empty body.
        assertEquals(200, c.getResponseCode());
        assertTrue(c.getInputStream().readAllBytes().length > 0);

        // a camera shot is cropped from the file the camera wrote
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        home.findViewById(R.id.user_face_iv).performClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        Intent camera = nextStarted();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        // The camera answers with no data intent; the photo is only in the file it was told to
        // write.
        shadowOf(home).receiveResult(camera, Activity.RESULT_OK, null);
        Intent cropShot = nextStarted();
        assertEquals("com.android.camera.action.CROP", cropShot.getAction());
        // The crop reads the same URI that was passed to the camera as `EXTRA_OUTPUT`.
        assertEquals(camera.<Uri>getParcelableExtra(MediaStore.EXTRA_OUTPUT), cropShot.getData());
        // a crop that hands back no picture uploads nothing
        ShadowDialog.reset();
        shadowOf(home).receiveResult(cropShot, Activity.RESULT_OK, new Intent().putExtra("crop", "true"));
        // A crop result with no `data` bitmap opens no dialog, so nothing is uploaded.
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void checkVersionAgainstTheServer() {
        HomeActivity home = moreTab();
        home.findViewById(R.id.check_version_btn).performClick();
        waitFor("answer", () -> "当前已经是最新版本".equals(lastToast()));
        // The check shows a `ProgressDialog` while it waits, which here remains the latest dialog.
        assertTrue(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog);

        // The server now reports version 2, newer than the app, so an update is offered.
        Shop.setLatestVersion(2);
        try {
            home.findViewById(R.id.check_version_btn).performClick();
            // Waits until the latest dialog is no longer the progress dialog, which means the
            // update offer is showing.
            waitFor("update offered", () -> !(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog));
            ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            DownloadManager dm = (DownloadManager) app().getSystemService(Context.DOWNLOAD_SERVICE);
            Cursor download = dm.query(new DownloadManager.Query());
            // Accepting the offer queues exactly one download with the system download manager.
            assertEquals(1, download.getCount());
            download.moveToFirst();
            // The download is fetched from the server's package URL.
            assertEquals("http://127.0.0.1:18080/download/app.apk",
                    download.getString(download.getColumnIndex(DownloadManager.COLUMN_URI)));
            // where the app's download receiver looks for the package to install
            assertEquals(Uri.fromFile(new File(app().getExternalFilesDir("download_"), "jhlshop.apk")).toString(),
                    download.getString(download.getColumnIndex(DownloadManager.COLUMN_LOCAL_URI)));
        } finally {
            Shop.setLatestVersion(1);
        }
    }

    @Test
    public void aboutAndHelpPages() throws Exception {
        HomeActivity home = moreTab();
        home.findViewById(R.id.help_btn).performClick();
        AboutusActivity help = start(AboutusActivity.class, nextStarted());
        // The title comes from the help page, while the page body is loaded as HTML data.
        assertEquals("使用帮助", text(help, R.id.about_us_tv));
        WebView web = (WebView) help.findViewById(R.id.about_us_wb);
        String page = shadowOf(web).getLastLoadDataWithBaseURL().data;
        assertTrue(page.contains("<h3>使用帮助</h3>"));
        // The page includes the app's version.
        assertTrue(page.contains("当前版本：Android 1.0"));
        // the page's call button calls the "aboutus" bridge, which dials
        assertTrue(page.contains("aboutus.call('4000000000')"));
        // The JavaScript bridge named `aboutus` is the activity itself.
        assertSame(help, shadowOf(web).getJavascriptInterface("aboutus"));
        // Without `@JavascriptInterface`, a page in a WebView on API 17 or later cannot call the
        // method.
        assertTrue(AboutusActivity.class.getMethod("call", String.class).isAnnotationPresent(JavascriptInterface.class));
        // Calling the bridge directly dials the number with `ACTION_CALL`, just as the page's
        // button would.
        help.call("4000000000");
        Intent call = nextStarted();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:4000000000", call.getDataString());

        // the home page opens it with a title and content but no "url"
        AboutusActivity banner = start(AboutusActivity.class, new Intent(app(), AboutusActivity.class)
                .putExtra("title", "活动说明").putExtra("content", "<p>满99减10</p>"));
        // With no `url` extra, the `title` and `content` extras are shown as is.
        assertEquals("活动说明", text(banner, R.id.about_us_tv));
        assertEquals("<p>满99减10</p>",
                shadowOf((WebView) banner.findViewById(R.id.about_us_wb)).getLastLoadDataWithBaseURL().data);

        // a link to a package downloads it where the app's install receiver looks, and closes
        AboutusActivity apk = start(AboutusActivity.class, new Intent(app(), AboutusActivity.class)
                .putExtra("title", "下载").putExtra("url", "http://127.0.0.1:18080/download/app.apk"));
        // A `url` extra that points at a package starts a download and closes the screen at once.
        assertTrue(apk.isFinishing());
        Cursor download = ((DownloadManager) app().getSystemService(Context.DOWNLOAD_SERVICE)).query(new DownloadManager.Query());
        download.moveToFirst();
        // The file is saved as `jhlshop.apk` in the app's `download_` external files folder.
        assertEquals(Uri.fromFile(new File(app().getExternalFilesDir("download_"), "jhlshop.apk")).toString(),
                download.getString(download.getColumnIndex(DownloadManager.COLUMN_LOCAL_URI)));

        AboutActivity about = start(AboutActivity.class);
        // The about screen shows the version name with an Android prefix.
        assertEquals("Android 1.0", text(about, R.id.vision_name));
    }

    @Test
    public void feedbackIsSentAndTheScreenCloses() {
        HomeActivity home = moreTab();
        home.findViewById(R.id.feedback_btn).performClick();
        FeedbackActivity feedback = start(FeedbackActivity.class, nextStarted());
        ((EditText) feedback.findViewById(R.id.feedback_content)).setText("送货很快");
        // The counter counts down from 200: typing 4 characters leaves 196.
        assertEquals("还可以输入196个字", text(feedback, R.id.feedback_word));
        feedback.findViewById(R.id.btn_feedback_submit).performClick();
        // Sending finishes the screen and then toasts success.
        waitFor("sent", feedback::isFinishing);
        assertEquals("反馈成功", lastToast());
    }

    @Test
    public void emptyOrTooLongFeedbackSendsNothing() {
        FeedbackActivity feedback = start(FeedbackActivity.class);
        feedback.findViewById(R.id.btn_feedback_submit).performClick();
        // An empty submit is refused on the screen with a toast.
        assertEquals("请输入反馈内容", lastToast());
        ((EditText) feedback.findViewById(R.id.feedback_content)).setText("好".repeat(201));
        // At 201 characters, the counter reports how far over the limit the text is: 201 - 200 =
        // 1.
        assertEquals("您输入的内容已经超过1个字了,请修改", text(feedback, R.id.feedback_word));
        feedback.findViewById(R.id.btn_feedback_submit).performClick();
        // Too long a text is refused before any request: no dialog opens and the screen stays
        // open.
        assertEquals("反馈内容不能超过200个字", lastToast());
        assertNull(ShadowDialog.getLatestDialog());
        assertFalse(feedback.isFinishing());
    }

    private static Intent assertOpens(Class<?> screen) {
        Intent intent = nextStarted();
        // The message "nothing started" fails the test when no intent was started, rather than a
        // null pointer below.
        assertNotNull("nothing started", intent);
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        // The intent is returned so that callers can check extras or hand a result back with
        // `receiveResult`.
        return intent;
    }
}
