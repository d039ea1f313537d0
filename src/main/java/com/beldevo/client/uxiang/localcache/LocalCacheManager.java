/*
 * Declares a key-addressed local cache. Callers store and read byte arrays or object streams by
 * key, resolve a path to a File, and delete one key or clear everything.
 */
package com.beldevo.client.uxiang.localcache;

import java.io.File;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

/**
 * 本地文件缓存接口
 * 当用户手机有SD卡的时候，直接使用SD卡，否则使用内部存储
 */
public interface LocalCacheManager {

    byte[] getData(String key);

    void putData(String key, byte[] data);

    File getTargetFile(String path);

    ObjectInputStream getInputStream(String key);

    ObjectOutputStream getOutputStream(String key);

    /**
     * 清除缓存
     */
    void clearLocalCache();

    /**
     * 删除某个key
     * @param key
     */
    void delete(String key);

}
