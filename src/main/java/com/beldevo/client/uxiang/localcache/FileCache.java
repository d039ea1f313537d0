/*
 * Builds the shared cache manager for files under the uxiang/files path when init is called.
 */
package com.beldevo.client.uxiang.localcache;

import android.content.Context;

/**
 * 文件的本地缓存
 */
public class FileCache {

    private static LocalCacheManager localCacheManager;

    public static void init(Context context) {
        localCacheManager = LocalCacheManagerFactory.createLocalCacheManager(context, "uxiang/files");
    }
}
