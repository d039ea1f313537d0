/*
 * Registration, password login, QQ and Weibo sign-in, and logout are driven through
 * `LoginAndRegisterActivity` and the home screen's more tab. Screens started for a result are
 * started by hand from the intent the home screen started. Their outcome is then handed back with
 * `receiveResult`, which is why the tests keep that intent. The static helpers `moreTab`,
 * `logInAsTest`, `logIn`, `text` and `button` are also used by the more-tab tests. `logInAsTest`
 * expects the home screen to have just started the login screen.
 */
package com.beldevo.client.uxiang.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TabHost;
import android.widget.TextView;

import com.beldevo.client.uxiang.AppTestCase;
import com.beldevo.client.uxiang.R;
import com.beldevo.client.uxiang.util.PreferenceUtil;

import java.util.ArrayList;

import org.junit.Test;

/** Register and log in, QQ and Weibo sign-in, and logout, from the more tab against the stub server. */
public class LoginTest extends AppTestCase {

    @Test
    public void registerFromMoreTabThenLogInAgain() {
        HomeActivity home = moreTab();
        // While logged out, the more tab shows the logged-out layout and hides the user layout.
        assertTrue(shown(home.findViewById(R.id.nologin_layout)));
        assertFalse(shown(home.findViewById(R.id.login_layout)));
        home.findViewById(R.id.register_bt).performClick();
        // The intent is kept because `receiveResult` must be given the same intent the home screen
        // started with.
        Intent registerIntent = nextStarted();
        LoginAndRegisterActivity reg = start(LoginAndRegisterActivity.class, registerIntent);
        assertTrue(shown(reg.findViewById(R.id.register_layout)));
        // the top switch goes to the login pane and back
        reg.findViewById(R.id.register_button).performClick();
        assertTrue(shown(reg.findViewById(R.id.login_layout)));
        assertFalse(shown(reg.findViewById(R.id.register_layout)));
        reg.findViewById(R.id.register_button).performClick();
        assertTrue(shown(reg.findViewById(R.id.register_layout)));

        EditText psw = (EditText) reg.findViewById(R.id.register_psw);
        // The click listener is on the parent of the show-password view, so the parent is clicked.
        View showPsw = (View) reg.findViewById(R.id.register_show_psw).getParent();
        showPsw.performClick();
        // The first click shows the password in plain text and the second click masks it again.
        assertTrue(psw.getTransformationMethod() instanceof HideReturnsTransformationMethod);
        showPsw.performClick();
        assertTrue(psw.getTransformationMethod() instanceof PasswordTransformationMethod);

        // `nanoTime` gives a name that is new on each run, so the server does not answer that the
        // name is taken.
        String name = "u" + System.nanoTime();
        ((EditText) reg.findViewById(R.id.register_account)).setText(name);
        psw.setText("abcd12");
        button(reg, "注册").performClick();
        // Registering finishes the screen with `RESULT_OK` once the server accepts the new
        // account.
        waitFor("registered", reg::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(reg).getResultCode());
        // Handing that result to home turns the more tab into the logged-in layout, showing the
        // new user's name.
        shadowOf(home).receiveResult(registerIntent, Activity.RESULT_OK, null);
        assertTrue(shown(home.findViewById(R.id.login_layout)));
        assertEquals(name, text(home, R.id.user_un_tv));

        // logged out, the new user logs in with the password chosen
        home.findViewById(R.id.logout_bt).performClick();
        // Logout takes effect at once, with no wait for the server.
        assertFalse(app().isLogin());
        home.findViewById(R.id.login_bt).performClick();
        Intent loginIntent = nextStarted();
        LoginAndRegisterActivity login = start(LoginAndRegisterActivity.class, loginIntent);
        assertTrue(shown(login.findViewById(R.id.login_layout)));
        ((View) login.findViewById(R.id.login_show_psw).getParent()).performClick();
        // The login pane has its own show-password control, separate from the one in the register
        // pane.
        assertTrue(((EditText) login.findViewById(R.id.login_psw)).getTransformationMethod()
                instanceof HideReturnsTransformationMethod);
        logIn(login, name, "abcd12");
        waitFor("logged in", login::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(login).getResultCode());
        // The login result is stored in the app, including the user name, before home is told
        // about it.
        assertTrue(app().isLogin());
        assertEquals(name, app().getUserInfo().getUserName());
        shadowOf(home).receiveResult(loginIntent, Activity.RESULT_OK, null);
        assertEquals(name, text(home, R.id.user_un_tv));
    }

    @Test
    public void qqAndWeiboSignInLinkTheAccount() {
        HomeActivity home = moreTab();
        home.findViewById(R.id.login_bt).performClick();
        LoginAndRegisterActivity qq = start(LoginAndRegisterActivity.class, nextStarted());
        button(qq, "QQ登录").performClick();
        waitFor("QQ sign-in", qq::isFinishing);
        assertTrue(app().isLogin());
        // QQ sign-in finishes the screen without a password and names the linked user with a QQ
        // prefix.
        assertTrue(app().getUserInfo().getUserName().startsWith("QQ用户"));
        // A successful QQ sign-in stores a positive user id in the preferences.
        assertTrue(PreferenceUtil.getUserId() > 0);

        // `changeLogin(false)` logs out in the app directly, so the Weibo sign-in starts from a
        // logged-out state.
        app().changeLogin(false);
        LoginAndRegisterActivity weibo = start(LoginAndRegisterActivity.class);
        button(weibo, "微博登录").performClick();
        waitFor("Weibo sign-in", weibo::isFinishing);
        assertTrue(app().isLogin());
        assertTrue(app().getUserInfo().getUserName().startsWith("微博用户"));
    }

    @Test
    public void wrongPasswordOrEmptyFieldLeavesUserLoggedOut() {
        PreferenceUtil.updateCityInfo("杭州", 1, "鲜果超市（杭州店）");
        LoginAndRegisterActivity login = start(LoginAndRegisterActivity.class);
        logIn(login, "test", "654321");
        // A wrong password gets the server's message as a toast; the stored user id stays 0 and
        // the screen stays open.
        waitFor("server's answer", () -> "密码错误".equals(lastToast()));
        assertFalse(app().isLogin());
        assertEquals(0, PreferenceUtil.getUserId());
        assertFalse(login.isFinishing());
        // Empty fields are caught on the screen before any request, so their toasts are checked
        // without waiting.
        logIn(login, "", "123456");
        assertEquals("帐号不能为空", lastToast());
        logIn(login, "test", "");
        assertEquals("密码不能为空", lastToast());

        // register: a taken name gets the server's message, a short password the screen's
        login.findViewById(R.id.register_button).performClick();
        ((EditText) login.findViewById(R.id.register_account)).setText("test");
        ((EditText) login.findViewById(R.id.register_psw)).setText("123");
        button(login, "注册").performClick();
        // A 3-character password fails the screen's 4-to-16 length rule before anything is sent.
        assertEquals("密码应该为4-16位", lastToast());
        ((EditText) login.findViewById(R.id.register_psw)).setText("123456");
        button(login, "注册").performClick();
        // With a valid password, the taken name "test" gets the server's refusal and nobody is
        // logged in.
        waitFor("server's answer", () -> "该用户名已被注册".equals(lastToast()));
        assertFalse(app().isLogin());
        assertFalse(login.isFinishing());
    }

    @Test
    public void logoutClearsWhatLoginStored() {
        HomeActivity home = moreTab();
        home.findViewById(R.id.login_bt).performClick();
        Intent loginIntent = nextStarted();
        LoginAndRegisterActivity login = start(LoginAndRegisterActivity.class, loginIntent);
        logIn(login, "test", "123456");
        waitFor("logged in", login::isFinishing);
        shadowOf(home).receiveResult(loginIntent, Activity.RESULT_OK, null);
        // The logout button is visible only while a user is logged in.
        assertTrue(shown(home.findViewById(R.id.logout_bt)));

        home.findViewById(R.id.logout_bt).performClick();
        assertFalse(app().isLogin());
        assertTrue(shown(home.findViewById(R.id.nologin_layout)));
        assertFalse(shown(home.findViewById(R.id.login_layout)));
        // After logout, the tab returns to the logged-out layout and hides the logout button.
        assertFalse(shown(home.findViewById(R.id.logout_bt)));
        // a new more tab stays logged out and my coupons asks for login again
        HomeActivity again = moreTab();
        assertTrue(shown(again.findViewById(R.id.nologin_layout)));
        again.findViewById(R.id.my_coupon_btn).performClick();
        // My coupons needs a login, so on a logged-out home it opens the login screen.
        assertEquals(LoginAndRegisterActivity.class.getName(), nextStarted().getComponent().getClassName());
    }

    /** The home screen on the more tab, with a city chosen as the app's first start does. */
    static HomeActivity moreTab() {
        // The city is stored before home starts, as the app's first start would do.
        PreferenceUtil.updateCityInfo("杭州", 1, "鲜果超市（杭州店）");
        HomeActivity home = start(HomeActivity.class);
        ((TabHost) home.findViewById(android.R.id.tabhost)).setCurrentTabByTag("setting");
        return home;
    }

    /** Logs in as the test user on the login screen the home screen opened; returns what opens next. */
    static Intent logInAsTest(HomeActivity home) {
        // Precondition: the last thing the home screen started was the login screen.
        Intent loginIntent = nextStarted();
        assertEquals(LoginAndRegisterActivity.class.getName(), loginIntent.getComponent().getClassName());
        LoginAndRegisterActivity login = start(LoginAndRegisterActivity.class, loginIntent);
        logIn(login, "test", "123456");
        waitFor("logged in", login::isFinishing);
        // After passing `RESULT_OK` to home, the next started intent is the screen the login was
        // opened for. It is null when there was none, as when the plain login button was used.
        shadowOf(home).receiveResult(loginIntent, Activity.RESULT_OK, null);
        return nextStarted();
    }

    /** Fills the login pane and taps its login button. */
    static void logIn(LoginAndRegisterActivity login, String name, String psw) {
        ((EditText) login.findViewById(R.id.login_account)).setText(name);
        ((EditText) login.findViewById(R.id.login_psw)).setText(psw);
        // The login button is found by its label, and only among shown buttons.
        button(login, "登录").performClick();
    }

    static String text(Activity activity, int id) {
        // Throws if the id is missing or the view is not a `TextView`.
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** The shown button with this label. */
    static Button button(Activity activity, String label) {
        ArrayList<View> found = new ArrayList<>();
        // `FIND_VIEWS_WITH_TEXT` matches any view whose text contains the label, ignoring case, so
        // the loop below keeps only exact matches.
        activity.getWindow().getDecorView().findViewsWithText(found, label, View.FIND_VIEWS_WITH_TEXT);
        for (View v : found) {
            // `isShown` skips a button with the same label in a hidden pane.
            if (v instanceof Button && v.isShown() && label.equals(((Button) v).getText().toString())) {
                return (Button) v;
            }
        }
        // Fails the test when no shown button has exactly this label.
        throw new AssertionError("no button " + label);
    }
}
