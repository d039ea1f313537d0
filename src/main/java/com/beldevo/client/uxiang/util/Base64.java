/*
 * Delegates to android.util.Base64.encode with the NO_WRAP flag and returns its ASCII bytes.
 */
package com.beldevo.client.uxiang.util;

/**
 * Base64编码
 */
public class Base64 {

    /**
     * 标准Base64编码(不换行)
     */
    public static byte[] encodeBase64(byte[] data) {
        return android.util.Base64.encode(data, android.util.Base64.NO_WRAP);
    }
}
