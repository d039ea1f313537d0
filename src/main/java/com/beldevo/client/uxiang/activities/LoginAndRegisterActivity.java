/*
 * Lets a user sign in or register with an account name and password, or sign in through QQ or
 * Weibo. On success it stores the returned user in preferences and the application, then finishes
 * with RESULT_OK. Password login and registration post a request on a background task, keep its
 * Future in responseFuture, and read the result in a progress dialog's dismiss listener. Social
 * login runs in three steps: the SDK authorization callback records the third-party uid and a type
 * code, a user-info query runs with its own dismiss listener, and that listener posts the uid and
 * code to the account-link endpoint, whose reply SocialLoginListener handles. The screen shows
 * either the login or the register panel, chosen by showFlag.
 */
package com.beldevo.client.uxiang.activities;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.beldevo.client.uxiang.R;
import com.beldevo.client.uxiang.activities.common.BaseActivity;
import com.beldevo.client.uxiang.activities.common.ThreadAid;
import com.beldevo.client.uxiang.activities.common.ThreadHelper;
import com.beldevo.client.uxiang.activities.common.ThreadListener;
import com.beldevo.client.uxiang.androidext.ShenApplication;
import com.beldevo.client.uxiang.biz.UserDO;
import com.beldevo.client.uxiang.biz.json.UserHelper;
import com.beldevo.client.uxiang.config.Config;
import com.beldevo.client.uxiang.remote.RemoteManager;
import com.beldevo.client.uxiang.remote.Request;
import com.beldevo.client.uxiang.remote.Response;
import com.beldevo.client.uxiang.util.CollectionUtil;
import com.beldevo.client.uxiang.util.JsonUtil;
import com.beldevo.client.uxiang.util.LogUtil;
import com.beldevo.client.uxiang.util.MD5;
import com.beldevo.client.uxiang.util.PreferenceUtil;
import com.beldevo.client.uxiang.util.StringUtil;
import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.auth.WeiboAuth;
import com.sina.weibo.sdk.auth.WeiboAuthListener;
import com.sina.weibo.sdk.exception.WeiboException;
import com.tencent.connect.UserInfo;
import com.tencent.connect.auth.QQAuth;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import java.util.ArrayList;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;

import org.json.JSONObject;

/**
 * 帐号登陆触发
 *
 */
public class LoginAndRegisterActivity extends BaseActivity {

    private WeiboAuth mWeiboAuth;
    /**
     * Set from the Weibo authorization bundle; its token and uid feed the Weibo user-info query.
     */
    private Oauth2AccessToken mAccessToken;
    private Tencent mTencent;
    private QQAuth mQQauth;
    private UserInfo mInfo;
    /**
     * Static, so the last QQ access token outlives this activity instance; it is written in the QQ
     * login callback and read by getQQUserInfo, which must therefore run after it is set.
     */
    private static String QQ_ACEESS_TOKEN = "";
    /**
     * Shared by password login, registration and the social user-info queries; each dismiss
     * listener reads whichever Future was stored most recently.
     */
    private Future<Response> responseFuture;
    /**
     * Type code sent with the social link request: 100 once Weibo authorization starts, 101 once
     * QQ login starts, and 0 until either runs.
     */
    private int socialSign = 0;
    /**
     * Third-party uid from the latest authorization (QQ openid or Weibo uid), read later when the
     * link request is built.
     */
    private String socialUid = "";
    /**
     * "login" shows the login panel; any other value shows the register panel.
     */
    private String showFlag;
    private View loginView;
    private View registerView;
    private TextView topLoginBtn;
    private TextView topRegisterBtn;
    private View cooperationView;
    private View cooperationTxt;
    private EditText loginAccount;
    private EditText loginPsw;
    private EditText registerAccount;
    private EditText registerPsw;
    private ImageView loginShowPsw;
    private ImageView registerShowPsw;
    /**
     * Incremented on every tap of the top register button; nothing here reads it.
     */
    private int topRegisterClickCount;
    /**
     * True while the login password is shown as plain text; flipped by handleLoginShowPsw, as
     * isShowRegisterPsw is by handleRegisterShowPsw.
     */
    private boolean isShowLoginPsw;
    private boolean isShowRegisterPsw;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.login);

        loginView = findViewById(R.id.login_layout);
        cooperationView = loginView.findViewById(R.id.layout_cooperation);
        cooperationTxt = loginView.findViewById(R.id.layout_cooperation_txt);
        // The cooperation views are hidden once the application already has a default area, and
        // shown otherwise.
        if (shenApplication.hasDefaultAreaDO()) {
            cooperationView.setVisibility(View.GONE);
            cooperationTxt.setVisibility(View.GONE);
        } else {
            cooperationTxt.setVisibility(View.VISIBLE);
            cooperationView.setVisibility(View.VISIBLE);
        }

        // With no extras the screen opens on login; with extras the "type" extra decides which
        // panel appears.
        Bundle bunde = getIntent().getExtras();
        if (bunde != null) {
            showFlag = getIntent().getStringExtra("type");
        } else {
            showFlag = "login";
        }
        isShowLoginPsw = false;
        isShowRegisterPsw = false;
        // Created once here so the QQ login and share methods can all use the same instance.
        mTencent = Tencent.createInstance("YOUR_QQ_APP_ID", this.getApplicationContext());
        UserDO user = new UserDO();

        // initView must run before initShowView, which uses registerView and the top buttons that
        // initView looks up; loginView was already found above.
        initView();
        initShowView();
    }

    /**
     * 初始化登录界面
     */
    private void initView() {
        registerView = findViewById(R.id.register_layout);
        topLoginBtn = (TextView) findViewById(R.id.login_button);
        topRegisterBtn = (TextView) findViewById(R.id.register_button);
        loginAccount = (EditText) findViewById(R.id.login_account);
        loginPsw = (EditText) findViewById(R.id.login_psw);
        registerAccount = (EditText) findViewById(R.id.register_account);
        registerPsw = (EditText) findViewById(R.id.register_psw);

        loginShowPsw = (ImageView) findViewById(R.id.login_show_psw);
        registerShowPsw = (ImageView) findViewById(R.id.register_show_psw);


        topLoginBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                handleTopLogin();
            }
        });
        topRegisterBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                handleTopRegister();
            }
        });
    }


    private void initShowView() {
        // In register mode the two top labels swap, so topLoginBtn always names the current panel
        // and topRegisterBtn names the hidden one.
        if (!showFlag.equals("login")) {
            registerView.setVisibility(View.VISIBLE);
            loginView.setVisibility(View.GONE);
            topLoginBtn.setText("注册");
            topRegisterBtn.setText("登录");
        } else {
            registerView.setVisibility(View.GONE);
            loginView.setVisibility(View.VISIBLE);
            topLoginBtn.setText("登录");
            topRegisterBtn.setText("注册");
        }
    }


    /**
     * 使用悠香登陆
     */
    public void handleLogin(View v) {
        String account = loginAccount.getText().toString();
        String psw = loginPsw.getText().toString();

        // Checks run in order: a blank account is reported first, then a password that is blank or
        // outside 4 to 16 characters; for example "abc" (3) and a 17-character password are
        // rejected, "abcd" passes.
        if (StringUtil.isBlank(account)) {
            toastShort("帐号不能为空");
        } else if (StringUtil.isBlank(psw) || psw.length() < 4 || psw.length() > 16) {
            toastShort("密码不能为空");
        } else {
            RemoteManager remoteManager = RemoteManager.getPostOnceRemoteManager();
            Request request = remoteManager.createPostRequest(Config.getConfig().getProperty("uxiang.login.url"));
            request.addParameter("deviceId", PreferenceUtil.getDeviceId());
            request.addParameter("userName", account);
            // Only the MD5 of the password bytes, taken in the platform default charset, is sent.
            request.addParameter("psw", MD5.getMD5(psw.getBytes()));
            request.addParameter("clientId", ShenApplication.clientId);
            request.addParameter("userRefer", 1);
            // The listener is attached before the task starts, so the result is handled when the
            // dialog closes; LoginsOnDismissListener reads the responseFuture assigned on the next
            // line.
            final ProgressDialog progressDialog = showProgressDialog(R.string.app_logining);
            progressDialog.setOnDismissListener(new LoginsOnDismissListener());
            responseFuture = shenApplication.asyInvoke(new ThreadHelper(progressDialog, request));
        }
    }

    /**
     * 使用新浪微博登陆
     */
    public void handleWeiboLogin(View v) {
        mWeiboAuth = new WeiboAuth(this, "YOUR_WEIBO_APP_KEY", "https://api.weibo.com/oauth2/default.html",
                "email,direct_messages_read,direct_messages_write,friendships_groups_read,friendships_groups_write,statuses_to_me_read,follow_app_official_microblog,invitation_write");
        // Recorded before authorizing so the later link request carries the Weibo type code.
        socialSign = 100;
        mWeiboAuth.anthorize(new AuthListener());
    }


    /**
     * 使用QQ登陆
     */
    public void handleQQLogin(View v) {
        // With a valid session the method logs out and calls itself so that a fresh login runs.
        if (!mTencent.isSessionValid()) {
            socialSign = 101;
            // doComplete runs after BaseUiListener.onComplete has shown its success toast.
            IUiListener listener = new BaseUiListener() {
                @Override
                protected void doComplete(Object values) {
                    JSONObject json = JsonUtil.getJsonObject(values);
                    String openid = JsonUtil.getString(json, "openid", "");
                    // Stored in the static field that getQQUserInfo reads, so it has to be set
                    // before that call below.
                    QQ_ACEESS_TOKEN = JsonUtil.getString(json, "access_token", "");
                    // An empty openid ends the flow without a message: no user-info query and no
                    // link request.
                    if (!"".equals(openid)) {
                        socialUid = openid;
                        mQQauth = QQAuth.createInstance("YOUR_QQ_APP_ID",
                                LoginAndRegisterActivity.this.shenApplication);
                        mInfo = new UserInfo(LoginAndRegisterActivity.this,
                                mQQauth.getQQToken());
                        getQQUserInfo(openid);
                    }
                }
            };
            mTencent.login(LoginAndRegisterActivity.this, "all", listener);
        } else {
            mTencent.logout(LoginAndRegisterActivity.this);
            handleQQLogin(v);
        }
    }

    /**
     * 使用第三方帐号登陆
     *
     * @param suid:唯一id标志
     * @param type:第三方帐号的类型
     */
    private void loginSocial(String suid, int type) {
        // The Future is not kept here; the reply arrives through
        // SocialLoginListener.onPostExecute, so responseFuture still holds the user-info query.
        RemoteManager remoteManager = RemoteManager.getPostOnceRemoteManager();
        Request request = remoteManager.
                createPostRequest(Config.getConfig().getProperty("uxiang.userlink.url"));
        request.addParameter("deviceId", PreferenceUtil.getDeviceId());
        request.addParameter("suid", suid);
        request.addParameter("type", type);
        request.addParameter("clientId", ShenApplication.clientId);
        request.addParameter("userRefer", 1);
        // Reads the current area's id, so an area must already be set in the application.
        request.addParameter("cityId", shenApplication.getAreaDO().getId());
        LogUtil.logTagE(request.toString());
        logError(request.toString());
        shenApplication.asyInvoke(new ThreadAid(new SocialLoginListener(), request));
    }

    /**
     * 获取QQ用户信息
     */
    private void getQQUserInfo(String openId) {
        // Uses the full-feature manager and a query request, unlike the post-once manager used for
        // login and registration.
        RemoteManager remoteManager = RemoteManager.getFullFeatureRemoteManager();
        Request request = remoteManager.
                createQueryRequest(Config.getConfig().getProperty("uxiang.getqquserinfo.url"));
        request.addParameter("access_token", QQ_ACEESS_TOKEN);
        request.addParameter("oauth_consumer_key", "YOUR_QQ_APP_ID");
        request.addParameter("openid", openId);
        final ProgressDialog progressDialog = showProgressDialog(R.string.app_up_data);
        // The dismiss listener continues the flow by calling loginSocial with socialUid and
        // socialSign.
        progressDialog.setOnDismissListener(new QQOrWeiBoInfoDismissListener());
        responseFuture = shenApplication.asyInvoke(new ThreadHelper(progressDialog, request));
    }

    /**
     * 获取微博用户信息
     */
    private void getWeiBoUserInfo(String token, String uid) {
        // Same pattern as getQQUserInfo; the uid passed here is also held in socialUid for the
        // later link request.
        RemoteManager remoteManager = RemoteManager.getFullFeatureRemoteManager();
        Request request = remoteManager.
                createQueryRequest(Config.getConfig().getProperty("uxiang.getweibouserinfo.url"));
        request.addParameter("access_token", token);
        request.addParameter("uid", uid);
        final ProgressDialog progressDialog = showProgressDialog(R.string.app_up_data);
        progressDialog.setOnDismissListener(new QQOrWeiBoInfoDismissListener());
        responseFuture = shenApplication.asyInvoke(new ThreadHelper(progressDialog, request));
    }

    /**
     * 触发QQ空间分享
     */
    public void handleTaobaoLogin(View v) {
        shareToQZone();
    }


    /**
     * Same checks and password hashing as handleLogin, but posts to the register URL with the
     * current area's id and no clientId or userRefer; a successful reply also signs the user in
     * through RegisterOnDismissListener.
     */
    public void handleRegister(View v) {
        String account = registerAccount.getText().toString();
        String psw = registerPsw.getText().toString();
        if (StringUtil.isBlank(account)) {
            toastShort("帐号不能为空");
        } else if (StringUtil.isBlank(psw) || psw.length() < 4 || psw.length() > 16) {
            toastShort("密码应该为4-16位");
        } else {
            RemoteManager remoteManager = RemoteManager.getPostOnceRemoteManager();
            Request request = remoteManager.createPostRequest(Config.getConfig().getProperty("uxiang.register.url"));
            request.addParameter("deviceId", PreferenceUtil.getDeviceId());
            request.addParameter("userName", account);
            request.addParameter("psw", MD5.getMD5(psw.getBytes()));
            request.addParameter("cityId", shenApplication.getAreaDO().getId());
            final ProgressDialog progressDialog = showProgressDialog(R.string.app_registering);
            progressDialog.setOnDismissListener(new RegisterOnDismissListener());
            responseFuture = shenApplication.asyInvoke(new ThreadHelper(progressDialog, request));
        }
    }

    public void handleTopLogin() {
        // Does nothing when the login panel is already shown.
        if (!"login".equals(showFlag)) {
            showFlag = "login";
            initShowView();
        }
    }

    public void handleTopRegister() {
        // Toggles between panels, because this button is relabelled to name whichever panel is
        // hidden.
        if ("login".equals(showFlag)) {
            showFlag = "register";
            initShowView();
        } else {
            showFlag = "login";
            initShowView();
        }
        topRegisterClickCount++;
    }

    public void handleLoginShowPsw(View v) {
        // The flag is flipped after the opposite state is applied: the first tap shows plain text
        // with the checked icon, the second masks the password again.
        if (!isShowLoginPsw) {
            loginShowPsw.setImageResource(R.drawable.iconchecked);
            loginPsw.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
        } else {
            loginPsw.setTransformationMethod(PasswordTransformationMethod.getInstance());
            loginShowPsw.setImageResource(R.drawable.iconunchecked);
        }
        isShowLoginPsw = !isShowLoginPsw;
    }

    /**
     * Mirrors handleLoginShowPsw for the register password field.
     */
    public void handleRegisterShowPsw(View v) {
        if (!isShowRegisterPsw) {
            registerShowPsw.setImageResource(R.drawable.iconchecked);
            registerPsw.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
        } else {
            registerPsw.setTransformationMethod(PasswordTransformationMethod.getInstance());
            registerShowPsw.setImageResource(R.drawable.iconunchecked);
        }
        isShowRegisterPsw = !isShowRegisterPsw;

    }

    class LoginsOnDismissListener implements DialogInterface.OnDismissListener {
        @Override
        public void onDismiss(DialogInterface dialog) {
            Response response = null;
            try {
                if (responseFuture == null) {
                    toastLong("登录失败");
                    return;
                } else {
                    // get() blocks until the background task finishes; an interrupt or task
                    // failure is only logged and leaves response null, which is reported as a
                    // failed login.
                    response = responseFuture.get();
                }
            } catch (InterruptedException ex) {
                logError(ex.toString(), ex);
            } catch (ExecutionException ex) {
                logError(ex.toString(), ex);
            }
            if (response == null) {
                toastLong("登录失败");
            } else if (response.isSuccess()) {
                toastLong("登录成功");
                JSONObject jsonObject = JsonUtil.getJsonObject(response.getModel());
                UserDO user = UserHelper.getUserDO(jsonObject);
                PreferenceUtil.setUserId(user.getUserId());
                shenApplication.setUserInfo(user);
                shenApplication.setUserDO(user);
                shenApplication.changeLogin(true);
                setResult(RESULT_OK);
                LoginAndRegisterActivity.this.finish();
            } else {
                // A non-success reply shows the server's message and keeps the screen open.
                toastLong(response.getMessage());
            }
        }
    }

    /**
     * 悠香用户注册监听
     */
    class RegisterOnDismissListener implements DialogInterface.OnDismissListener {
        @Override
        public void onDismiss(DialogInterface dialog) {
            // Handled the same way as a login result, so a successful registration also logs the
            // user in and closes the screen.
            Response response = null;
            try {
                if (responseFuture == null) {
                    toastLong("注册失败");
                    return;
                } else {
                    response = responseFuture.get();
                }
            } catch (InterruptedException ex) {
                logError(ex.toString(), ex);
            } catch (ExecutionException ex) {
                logError(ex.toString(), ex);
            }
            if (response == null) {
                toastLong("注册失败");
            } else if (response.isSuccess()) {
                toastLong("注册成功");
                JSONObject jsonObject = JsonUtil.getJsonObject(response.getModel());
                UserDO user = UserHelper.getUserDO(jsonObject);
                PreferenceUtil.setUserId(user.getUserId());
                shenApplication.setUserInfo(user);
                shenApplication.setUserDO(user);
                shenApplication.changeLogin(true);
                setResult(RESULT_OK);
                LoginAndRegisterActivity.this.finish();
            } else {
                toastLong(response.getMessage());
            }
        }
    }

    /**
     * 响应登录UI验证
     */
    class SocialLoginListener implements ThreadListener {
        @Override
        public void onPostExecute(Response response) {
            // A null reply means the link request failed; the retry message is posted to the UI
            // thread.
            if (response != null) {
                if (response.isSuccess()) {
                    // Same success steps as password login: store the user, mark logged in, return
                    // RESULT_OK and finish.
                    JSONObject jsonObject = JsonUtil.getJsonObject(response.getModel());
                    UserDO user = UserHelper.getUserDO(jsonObject);
                    PreferenceUtil.setUserId(user.getUserId());
                    shenApplication.setUserInfo(user);
                    shenApplication.setUserDO(user);
                    shenApplication.changeLogin(true);
                    setResult(RESULT_OK);
                    Intent intent = new Intent(LoginAndRegisterActivity.this, TabSettingFragment.class);
                    LoginAndRegisterActivity.this.finish();
                } else {
                    toastLong(response.getMessage());
                }
            } else {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        toastShort("网络请求失败，请重新刷新");
                    }
                });
            }
        }
    }


    /**
     * 关于新浪微博授权验证的监听
     */
    class AuthListener implements WeiboAuthListener {
        @Override
        public void onComplete(Bundle values) {
            // parseAccessToken turns the SDK bundle into a token; isSessionValid decides between
            // continuing the flow and the signature-error toast.
            mAccessToken = Oauth2AccessToken.parseAccessToken(values);
            if (mAccessToken.isSessionValid()) {
                String suid = mAccessToken.getUid();
                // Saved for loginSocial, which runs only after the user-info query's dialog
                // closes.
                socialUid = suid;
                logError("uid = " + suid);
                getWeiBoUserInfo(mAccessToken.getToken(), suid);
            } else {
                toastShort("应用程序签名不正确");
            }
        }

        /**
         * Cancelling ends the Weibo flow without a message; socialSign keeps its value of 100.
         */
        @Override
        public void onCancel() {

        }

        @Override
        public void onWeiboException(WeiboException e) {
            toastShort("应用程序授权不正确");
        }

    }

    /**
     * 关于QQ授权验证的监听
     */
    private class BaseUiListener implements IUiListener {

        /**
         * Hook for subclasses; the default ignores the result.
         */
        protected void doComplete(Object values) {
        }

        @Override
        public void onComplete(Object response) {
            // Every successful QQ authorization shows this toast before the subclass hook runs.
            toastShort("QQ登录成功");
            doComplete(response);
        }

        @Override
        public void onError(UiError e) {
            toastLong(e.errorMessage);
        }

        @Override
        public void onCancel() {
        }
    }


    /**
     * QQ好着WeiBO获取用户信息的监听
     */
    private class QQOrWeiBoInfoDismissListener implements DialogInterface.OnDismissListener {

        @Override
        public void onDismiss(DialogInterface dialogInterface) {
            // Shared by the QQ and Weibo flows; which provider started the flow is known only
            // through socialSign.
            Response response = null;
            try {
                if (responseFuture == null) {
                    toastLong("获取失败");
                    return;
                } else {
                    response = responseFuture.get();
                }
            } catch (InterruptedException ex) {
                logError(ex.toString(), ex);
            } catch (ExecutionException ex) {
                logError(ex.toString(), ex);
            }
            // A missing response and a missing body both count as network failure; the toast is
            // posted to the UI thread.
            if (response == null || response.getBody() == null) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        logError("fail to connect internet");
                        toastShort("网络请求失败，请重新刷新");
                    }
                });
            } else {
                toastLong("获取用户信息成功");
                // The fetched profile is only logged; the link request uses the socialUid and
                // socialSign stored when authorization completed.
                JSONObject jsonObject = JsonUtil.getJsonObject(response.getBody());
                logError(jsonObject.toString());
                loginSocial(socialUid, socialSign);
            }
        }
    }

    /**
     * Shares a single link to QQ; the listener ignores every outcome.
     */
    private void shareToQQ() {
        Bundle params = new Bundle();
        params.putInt("req_type", 1);
        params.putString("title", "要分享的标题");
        params.putString("summary", "要分享的摘要");
        params.putString("targetUrl", "http://www.qq.com/news/1.html");
        params.putString("imageUrl", "http://imgcache.qq.com/qzone/space_item/pre/0/66768.gif");
        params.putString("appName", "测试应用222222");
        params.putInt("cflag", 1);
        mTencent.shareToQQ(this, params, new IUiListener() {
            @Override
            public void onComplete(Object response) {

            }

            @Override
            public void onError(UiError error) {

            }

            @Override
            public void onCancel() {

            }
        });
    }

    /**
     * QQ 空间分享
     */
    private void shareToQZone() {
        final Bundle params = new Bundle();
        // Unlike shareToQQ, the QZone image is passed as a list of URLs.
        ArrayList<String> imgs = CollectionUtil.newArrayList();
        imgs.add("http://imgcache.qq.com/qzone/space_item/pre/0/66768.gif");
        params.putString("title", "标题");
        params.putString("summary", "摘要");
        params.putString("targetUrl", "http://shop.example");
        params.putStringArrayList("imageUrl", imgs);
        mTencent.shareToQzone(this, params, new IUiListener() {
            @Override
            public void onComplete(Object response) {

            }

            @Override
            public void onError(UiError error) {
                // Errors are printed to standard output; completion and cancel are ignored.
                System.out.println("err------" + error.errorMessage);

            }

            @Override
            public void onCancel() {

            }
        });
    }
}
