// Stand-in for the Weibo SDK sign-in: anthorize(...) completes at once, posting to the main
// thread listener.onComplete(Bundle) with access_token, uid and expires_in made for this call.
// No Weibo account or server is involved.
package com.sina.weibo.sdk.auth;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.atomic.AtomicInteger;

public class WeiboAuth {

    private static final AtomicInteger SEQ = new AtomicInteger();

    public WeiboAuth(Context context, String appKey, String redirectUrl, String scope) {
    }

    public void anthorize(final WeiboAuthListener listener) {
        long now = System.currentTimeMillis();
        int seq = SEQ.incrementAndGet();
        final Bundle values = new Bundle();
        values.putString("access_token", "2.00" + Long.toHexString(now) + seq);
        values.putString("uid", String.valueOf(now / 1000 * 100 + seq % 100));
        values.putString("expires_in", "157679999");
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onComplete(values);
            }
        });
    }
}
