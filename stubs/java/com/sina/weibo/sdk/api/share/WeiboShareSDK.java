// Stand-in for the Weibo SDK share side; no Weibo app or server is involved. The app counts as
// installed. sendRequest(...) shares nothing: it keeps a BaseResponse with errCode 0 and, on the
// main thread, brings the calling activity back to the front with a new intent
// (FLAG_ACTIVITY_SINGLE_TOP), as the Weibo app does when it returns. The next
// handleWeiboResponse(intent, handler) call (the activity's onNewIntent, or any direct call)
// hands that response to handler.onResponse once and returns true; with nothing pending it
// returns false.
package com.sina.weibo.sdk.api.share;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

public class WeiboShareSDK {

    public static IWeiboShareAPI createWeiboAPI(Context context, String appKey) {
        return new ShareAPI(context);
    }

    private static class ShareAPI implements IWeiboShareAPI {

        private final Context context;
        private BaseResponse pending;

        ShareAPI(Context context) {
            this.context = context;
        }

        @Override
        public boolean isWeiboAppInstalled() {
            return true;
        }

        @Override
        public void registerWeiboDownloadListener(IWeiboDownloadListener listener) {
        }

        @Override
        public boolean registerApp() {
            return true;
        }

        @Override
        public boolean sendRequest(BaseRequest request) {
            BaseResponse response = new BaseResponse();
            response.errCode = 0;
            pending = response;
            if (context instanceof Activity) {
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        context.startActivity(new Intent(context, context.getClass())
                                .addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP));
                    }
                });
            }
            return true;
        }

        @Override
        public boolean handleWeiboResponse(Intent intent, IWeiboHandler.Response handler) {
            BaseResponse response = pending;
            if (response == null) {
                return false;
            }
            pending = null;
            handler.onResponse(response);
            return true;
        }
    }
}
