// Stand-in for the QQ Connect SDK; no QQ app, account or server is involved.
// login(...) completes at once: it posts to the main thread listener.onComplete(JSONObject) with
// "openid" and "access_token" made for this call (32 hex digits each, from the time and a
// counter), and the session stays valid until logout. shareToQQ/shareToQzone share nothing and
// post listener.onComplete(JSONObject {"ret":0}) to the main thread.
package com.tencent.tauth;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Locale;
import java.util.concurrent.atomic.AtomicLong;

public class Tencent {

    private static final AtomicLong SEQ = new AtomicLong();

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private String accessToken;

    public static Tencent createInstance(String appId, Context context) {
        return new Tencent();
    }

    public boolean isSessionValid() {
        return accessToken != null;
    }

    public int login(Activity activity, String scope, IUiListener listener) {
        long now = System.currentTimeMillis();
        String openid = String.format(Locale.US, "%016X%016X", now, SEQ.incrementAndGet());
        accessToken = String.format(Locale.US, "%016X%016X", SEQ.incrementAndGet(), now);
        JSONObject json = new JSONObject();
        try {
            json.put("openid", openid);
            json.put("access_token", accessToken);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        complete(listener, json);
        return 0;
    }

    public void logout(Context context) {
        accessToken = null;
    }

    public void shareToQQ(Activity activity, Bundle params, IUiListener listener) {
        complete(listener, shareAnswer());
    }

    public void shareToQzone(Activity activity, Bundle params, IUiListener listener) {
        complete(listener, shareAnswer());
    }

    private static JSONObject shareAnswer() {
        JSONObject json = new JSONObject();
        try {
            json.put("ret", 0);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        return json;
    }

    private void complete(final IUiListener listener, final Object response) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                listener.onComplete(response);
            }
        });
    }
}
