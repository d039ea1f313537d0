package com.beldevo.client.uxiang.localcache;

import android.os.Environment;

import java.io.File;

/**
 * 使用SD卡的本地缓存: 文件放在外部存储根目录下的appPathForFs目录中.
 * Where that directory cannot be written (storage unmounted, or Android 10 and later), reads find
 * nothing and writes are dropped, as in LocalCacheManagerFs.
 */
public class LocalCacheManagerSd extends LocalCacheManagerFs {

    public LocalCacheManagerSd(String appPathForFs) {
        super(new File(Environment.getExternalStorageDirectory(), appPathForFs));
    }
}
