// Stand-in for the Baidu Mobile Stats SDK: onEvent as a no-op (nothing is recorded or sent).
package com.baidu.mobstat;

import android.content.Context;

public class StatService {

    public static void onEvent(Context context, String eventId, String label) {
    }
}
