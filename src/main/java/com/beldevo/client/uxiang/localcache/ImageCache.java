/*
 * Static wrapper that forwards every call to one cache manager rooted at uxiang/images, created by
 * init.
 */
package com.beldevo.client.uxiang.localcache;

import android.content.Context;

/**
 * 图片的本地缓存, key为图片文件名
 */
public class ImageCache {

    private static LocalCacheManager localCacheManager;

    public static void init(Context context) {
        localCacheManager = LocalCacheManagerFactory.createLocalCacheManager(context, "uxiang/images");
    }

    /**
     * 没有缓存时返回null
     */
    public static byte[] getData(String key) {
        // Before init the field is null, so each of these calls throws NullPointerException.
        return localCacheManager.getData(key);
    }

    public static void putData(String key, byte[] data) {
        localCacheManager.putData(key, data);
    }

    public static void delete(String key) {
        localCacheManager.delete(key);
    }
}
