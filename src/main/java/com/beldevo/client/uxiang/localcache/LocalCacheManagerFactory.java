package com.beldevo.client.uxiang.localcache;

import android.content.Context;
import android.os.Environment;
import android.util.Log;

/**
 * 根据手机是否有SD卡选择本地缓存管理器
 */
public class LocalCacheManagerFactory {
    
    public static LocalCacheManager createLocalCacheManager(Context context, String appPathForFs) {
        // Only a medium mounted for reading and writing selects the SD card. Any other state, such
        // as removed, unmounted, shared or read-only, selects internal storage.
        if (!Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            Log.i("local cache factory", "use private storage");
            return new LocalCacheManagerFs(context, appPathForFs);
        } else {
            Log.i("local cache factory", "use sd card");
            return new LocalCacheManagerSd(appPathForFs);
        }
    }


}
