// Stand-in for the Umeng analytics SDK: the calls the app makes, as no-ops (nothing is recorded
// or sent).
package com.umeng.analytics;

import android.content.Context;

public class MobclickAgent {

    public static void onPageStart(String pageName) {
    }

    public static void onPageEnd(String pageName) {
    }

    public static void updateOnlineConfig(Context context) {
    }
}
