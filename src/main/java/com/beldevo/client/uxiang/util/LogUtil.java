/*
 * Writes a message to the Android error log under one fixed tag.
 */
package com.beldevo.client.uxiang.util;

import android.util.Log;

/**
 * 调试日志输出
 */
public class LogUtil {

    public static void logTagE(final String msg) {
        final String LOG_TAG = "LOG_TAG";
        Log.e(LOG_TAG, msg);
    }

}
