/*
 * Runs the address screens under Robolectric against a local stub server, and seeds and cleans up
 * data with direct HTTP posts made as user test. Tests open the list from the more tab, which logs
 * in, or start it with an addressId extra. That extra puts it in select mode, where tapping a row
 * finishes the screen and hands the address back. The add/edit screen runs as its own activity, so
 * its result is passed back to the list by hand with receiveResult, and the list then reloads.
 * Rows are found by their text through findRow and waitForRow, which scroll the ListView because
 * only the rows on screen exist as children.
 */
package com.beldevo.client.uxiang.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;

import com.beldevo.client.uxiang.AppTestCase;
import com.beldevo.client.uxiang.R;
import com.beldevo.client.uxiang.biz.AddressDO;
import com.beldevo.client.uxiang.util.PreferenceUtil;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** My addresses against the stub server as user test (its own address: 张三, 文三路100号). */
public class MyAddressTest extends AppTestCase {

    /** Consignees of the addresses these tests make, removed after each test. */
    private static final String OTHER = "王五";
    /**
     * Consignee of the address made through the add screen, and of the server-made address in the
     * select-mode delete test.
     */
    private static final String NEW = "李四";

    @Test
    public void addressListFromMoreTab() throws Exception {
        // The id is kept so the list can be opened in select mode further down.
        long otherId = api("address/save", "consignee", OTHER, "cellphone", "13900000000", "address", "延安路1号",
                "proviceId", "882", "cityId", "883", "areaId", "885", "defaultValue", "1").getJSONObject("data").getLong("id");
        AddressListManageActivity list = start(AddressListManageActivity.class, openFromMoreTab(R.id.my_adress_btn));
        ListView lv = (ListView) list.findViewById(R.id.address_list_view);
        // At first, the test user's own address carries the selected mark.
        assertTrue(shown(waitForRow(lv, "文三路100号").findViewById(R.id.user_address_selected_iv)));
        View other = waitForRow(lv, OTHER);
        assertFalse(shown(other.findViewById(R.id.user_address_selected_iv)));
        // In manage mode, tapping a row's body makes that address the default, which a toast
        // confirms.
        other.findViewById(R.id.user_address_body_layout).performClick();
        waitFor("default set", () -> "设置默认地址成功".equals(lastToast()));
        // Rows are looked up again on each poll rather than reusing other, because the list may be
        // redrawn after the change.
        waitFor("mark moved", () -> shown(waitForRow(lv, OTHER).findViewById(R.id.user_address_selected_iv))
                && !shown(waitForRow(lv, "文三路100号").findViewById(R.id.user_address_selected_iv)));

        // select mode, as checkout opens it: a tap hands the address back
        AddressListManageActivity select = start(AddressListManageActivity.class,
                new Intent(app(), AddressListManageActivity.class).putExtra("addressId", otherId));
        // In select mode, tapping the body sets no default; the screen finishes instead.
        waitForRow((ListView) select.findViewById(R.id.address_list_view), "文三路100号")
                .findViewById(R.id.user_address_body_layout).performClick();
        assertTrue(select.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(select).getResultCode());
        // The handed-back AddressDO is the tapped row, not the address named by the addressId
        // extra.
        assertEquals("文三路100号", ((AddressDO) shadowOf(select).getResultIntent().getSerializableExtra("addressDO")).getAddress());
    }

    @Test
    public void addEditAndDeleteAddress() {
        AddressListManageActivity list = start(AddressListManageActivity.class, openFromMoreTab(R.id.my_adress_btn));
        ListView lv = (ListView) list.findViewById(R.id.address_list_view);
        waitForRow(lv, "文三路100号");
        // Calls the add button's handler directly; nextStarted then yields the intent the list
        // started, so it can be run and later matched in receiveResult.
        list.handleAdd(null);
        Intent addIntent = nextStarted();
        AddressAddOrEditActivity add = start(AddressAddOrEditActivity.class, addIntent);
        fill(add, NEW, "13700000000", "江南大道8号");
        // Province, city and area must be chosen in this order, because a city tap before a
        // province is refused (see missingFieldsAreRefused).
        add.findViewById(R.id.province).performClick();
        choose("浙江省");
        add.findViewById(R.id.city).performClick();
        choose("杭州市");
        add.findViewById(R.id.area).performClick();
        choose("滨江区");
        add.findViewById(R.id.add_address_btn).performClick();
        waitFor("saved", add::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(add).getResultCode());
        // Robolectric does not pass results between activities, so the list's result is fed in by
        // hand with the same intent.
        shadowOf(list).receiveResult(addIntent, Activity.RESULT_OK, null);
        // The shown address joins province, city, area and street with no separators.
        assertEquals("浙江省杭州市滨江区江南大道8号", text(waitForRow(lv, NEW), R.id.user_address_address_tv));

        // a row opens it for editing; a new street is saved and shown
        waitForRow(lv, NEW).findViewById(R.id.btn_address_edit).performClick();
        Intent editIntent = nextStarted();
        AddressAddOrEditActivity edit = start(AddressAddOrEditActivity.class, editIntent);
        // The edit screen opens filled in from the row's address.
        assertEquals("杭州市", text(edit.getWindow().getDecorView(), R.id.city));
        ((EditText) edit.findViewById(R.id.user_address_address)).setText("江南大道9号");
        // The save button's handler is called directly.
        edit.handleSubmit(null);
        waitFor("edited", edit::isFinishing);
        shadowOf(list).receiveResult(editIntent, Activity.RESULT_OK, null);
        waitFor("new street", () -> text(waitForRow(lv, NEW), R.id.user_address_address_tv).endsWith("江南大道9号"));

        // a deleted address is gone from the list
        waitForRow(lv, NEW).findViewById(R.id.btn_address_edit).performClick();
        Intent delIntent = nextStarted();
        AddressAddOrEditActivity del = start(AddressAddOrEditActivity.class, delIntent);
        del.findViewById(R.id.address_detail_delete).performClick();
        waitFor("deleted", del::isFinishing);
        shadowOf(list).receiveResult(delIntent, Activity.RESULT_OK, null);
        // Both checks go through the adapter, so rows that are off screen still count.
        waitFor("row gone", () -> !listed(lv, NEW) && listed(lv, "文三路100号"));
    }

    @Test
    public void deletingTheLastAddressInSelectModeHandsBackOk() throws Exception {
        // Credentials of a separate user whose only address is the one made below. The values are
        // written raw because none of them needs URL encoding.
        String user = "userName=onlyone&psw=e10adc3949ba59abbe56e057f20f883e";
        // The registration reply is ignored, so the test goes on even if registration is refused.
        CheckoutTest.http(CheckoutTest.API + "user/register", user);
        long id = new JSONObject(CheckoutTest.http(CheckoutTest.API + "address/save", user + "&consignee=" + NEW
                + "&cellphone=13700000000&address=Road1&proviceId=882&cityId=883&areaId=884"))
                .getJSONObject("data").getLong("id");
        LoginAndRegisterActivity login = start(LoginAndRegisterActivity.class);
        // The app is logged in as that user, so the list shows that single address.
        LoginTest.logIn(login, "onlyone", "123456");
        waitFor("logged in", login::isFinishing);

        AddressListManageActivity select = start(AddressListManageActivity.class,
                new Intent(app(), AddressListManageActivity.class).putExtra("addressId", id));
        waitForRow((ListView) select.findViewById(R.id.address_list_view), NEW)
                .findViewById(R.id.btn_address_edit).performClick();
        Intent delIntent = nextStarted();
        AddressAddOrEditActivity del = start(AddressAddOrEditActivity.class, delIntent);
        del.findViewById(R.id.address_detail_delete).performClick();
        waitFor("deleted", del::isFinishing);
        shadowOf(select).receiveResult(delIntent, Activity.RESULT_OK, null);
        // The empty layout appears once no rows are left.
        waitFor("none left", () -> shown(select.findViewById(R.id.item_empty_layout)));
        // Going back in select mode still returns RESULT_OK after the chosen address has been
        // deleted.
        select.handleBack(null);
        assertEquals(Activity.RESULT_OK, shadowOf(select).getResultCode());
    }

    @Test
    public void missingFieldsAreRefused() {
        // Sets the app's login flag directly instead of logging in through the server.
        app().changeLogin(true);
        AddressAddOrEditActivity add = start(AddressAddOrEditActivity.class);
        add.findViewById(R.id.add_address_btn).performClick();
        // With every field empty, the consignee message is the one shown.
        assertEquals("请填写收货人", lastToast());
        // A consignee with an empty phone and street; a city tap before any province is refused.
        fill(add, NEW, "", "");
        add.findViewById(R.id.city).performClick();
        assertEquals("请先选择省份", lastToast());
        // The region check is reported here, ahead of the empty phone and street.
        add.handleSubmit(null);
        assertEquals("请完整选择省市地区", lastToast());

        // editing: another province leaves city and area to choose again
        AddressDO address = new AddressDO(1, NEW);
        // Every field is set, so only the province change below can block the save.
        address.setProvice("浙江省");
        address.setProviceId(882);
        address.setCity("杭州市");
        address.setCityId(883);
        address.setArea("西湖区");
        address.setAreaId(884);
        address.setAddress("文三路1号");
        address.setCellPhone("13700000000");
        AddressAddOrEditActivity edit = start(AddressAddOrEditActivity.class,
                new Intent(app(), AddressAddOrEditActivity.class).putExtra("addressDO", address));
        edit.findViewById(R.id.province).performClick();
        choose("江苏省");
        // Clears earlier toasts; otherwise the identical message from the first half would already
        // satisfy the check below.
        ShadowToast.reset();
        edit.handleSubmit(null);
        assertEquals("请完整选择省市地区", lastToast());
        // The screen staying open shows that nothing was saved.
        assertFalse(edit.isFinishing());
    }

    @After
    public void removeAddresses() throws Exception {
        // The list reply's userName holds each address's consignee; only the two test consignees
        // are deleted, so the server's own address stays.
        JSONArray addresses = api("address/list").getJSONArray("data");
        for (int i = 0; i < addresses.length(); i++) {
            JSONObject a = addresses.getJSONObject(i);
            if (OTHER.equals(a.getString("userName")) || NEW.equals(a.getString("userName"))) {
                api("address/delete", "addressId", a.getString("id"));
            }
        }
    }

    /** Taps the more tab's button logged out, logs in as test on the login screen it asks for, returns the next screen. */
    static Intent openFromMoreTab(int buttonId) {
        // Stores a city and store in preferences so the home screen starts with a city chosen.
        PreferenceUtil.updateCityInfo("杭州", 1, "鲜果超市（杭州店）");
        HomeActivity home = start(HomeActivity.class);
        ((TabHost) home.findViewById(android.R.id.tabhost)).setCurrentTabByTag("setting");
        home.findViewById(buttonId).performClick();
        // Returns the intent the login flow starts for the tapped button's screen.
        return LoginTest.logInAsTest(home);
    }

    /** A stub server call as user test, for test input and clean-up; fails on an error reply. */
    static JSONObject api(String path, String... params) throws Exception {
        // Each call carries test's credentials first. params are name/value pairs, so an odd count
        // throws ArrayIndexOutOfBoundsException. For example, ("address/delete", "addressId", "7")
        // gives the body "...&addressId=7".
        StringBuilder body = new StringBuilder("userName=test&psw=e10adc3949ba59abbe56e057f20f883e");
        for (int i = 0; i < params.length; i += 2) {
            body.append('&').append(params[i]).append('=').append(URLEncoder.encode(params[i + 1], "UTF-8"));
        }
        HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:18080/api/" + path).openConnection();
        // Writing a body makes HttpURLConnection send a POST.
        c.setDoOutput(true);
        try (OutputStream out = c.getOutputStream()) {
            out.write(body.toString().getBytes(StandardCharsets.UTF_8));
        }
        JSONObject reply = new JSONObject(new String(c.getInputStream().readAllBytes(), StandardCharsets.UTF_8));
        // Any code other than 0 fails the test, with the server's msg as the message.
        assertEquals(reply.optString("msg"), 0, reply.getInt("code"));
        return reply;
    }

    /** Picks a name in the region list that a province, city or area tap opened. */
    static void choose(String name) {
        // ProgressDialog extends AlertDialog, and one may show while the regions load, so the wait
        // is for a showing dialog that is not a progress dialog.
        waitFor("region list", () -> {
            AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
            return d != null && d.isShowing() && !(d instanceof ProgressDialog);
        });
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ListAdapter names = dialog.getListView().getAdapter();
        for (int i = 0; i < names.getCount(); i++) {
            // Items are compared through String.valueOf, so an item of any type matches by its
            // toString.
            if (name.equals(String.valueOf(names.getItem(i)))) {
                shadowOf(dialog).clickOnItem(i);
                return;
            }
        }
        // Fails the test when the name is not among the dialog's items.
        fail("no " + name + " to choose");
    }

    static View waitForRow(ListView lv, String text) {
        // After the poll succeeds, the row is looked up once more to return it.
        waitFor(text + " in list", () -> findRow(lv, text) != null);
        return findRow(lv, text);
    }

    /** The row on screen showing the text, or null; a row further down is scrolled to for the next look. */
    static View findRow(ListView lv, String text) {
        // Only rows laid out on screen are checked; a list that is not shown, such as one on a
        // hidden tab page, is skipped.
        for (int i = 0; lv.isShown() && i < lv.getChildCount(); i++) {
            if (contains(lv.getChildAt(i), text)) {
                return lv.getChildAt(i);
            }
        }
        // For a row that is off screen, the adapter gives its position and setSelection scrolls to
        // it, so the next poll finds it. For example, a match at position 12 with 8 rows showing
        // gives setSelection(12) and null this time.
        int i = lv.isShown() ? index(lv, text) : -1;
        if (i >= 0) {
            lv.setSelection(i);
        }
        return null;
    }

    /** Whether a row of the list, on screen or not, shows the text. */
    static boolean listed(ListView lv, String text) {
        return index(lv, text) >= 0;
    }

    private static int index(ListView lv, String text) {
        // Each row view is built fresh from the adapter with no recycled view, so off-screen rows
        // are checked too; a null adapter gives -1.
        for (int i = 0; lv.getAdapter() != null && i < lv.getAdapter().getCount(); i++) {
            if (contains(lv.getAdapter().getView(i, null, lv), text)) {
                return i;
            }
        }
        return -1;
    }

    private static boolean contains(View view, String text) {
        // Searches the children depth first. A group matches only through a descendant, because
        // only a TextView's own text is tested.
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (contains(((ViewGroup) view).getChildAt(i), text)) {
                    return true;
                }
            }
        }
        // This is a substring match, so a street also matches a row that shows the full address.
        return view instanceof TextView && ((TextView) view).getText().toString().contains(text);
    }

    static String text(View parent, int id) {
        // Throws ClassCastException if the view is not a TextView, and NullPointerException if the
        // id is absent.
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    /**
     * Empty strings clear the fields.
     */
    private static void fill(Activity screen, String name, String phone, String street) {
        ((EditText) screen.findViewById(R.id.user_address_name)).setText(name);
        ((EditText) screen.findViewById(R.id.user_address_cellphone)).setText(phone);
        ((EditText) screen.findViewById(R.id.user_address_address)).setText(street);
    }
}
