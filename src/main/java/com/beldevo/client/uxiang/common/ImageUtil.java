package com.beldevo.client.uxiang.common;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.beldevo.client.uxiang.localcache.ImageCache;
import com.beldevo.client.uxiang.remote.RemoteManager;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 图片工具类
 */
public class ImageUtil {

    private static final int CONNECT_TIMEOUT = 15 * 1000;
    private static final int READ_TIMEOUT = 30 * 1000;

    /**
     * 取图片: 先读本地缓存, 没有时下载并存入缓存.
     * Throws on any failure (the image consumer retries only then); it never returns null.
     *
     * @param picName 缓存的key(图片文件名)
     * @param picUrl  图片地址
     */
    public static Bitmap getBitmap(String picName, String picUrl) throws IOException {
        byte[] data = ImageCache.getData(picName);
        if (data == null) {
            data = download(picUrl);
            ImageCache.putData(picName, data);
        }
        Bitmap bitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
        if (bitmap == null) {
            // Drop the bad copy so that the next try downloads again.
            ImageCache.delete(picName);
            throw new IOException("cannot decode image " + picUrl);
        }
        return bitmap;
    }

    private static byte[] download(String picUrl) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(picUrl).openConnection();
        try {
            connection.setConnectTimeout(CONNECT_TIMEOUT);
            connection.setReadTimeout(READ_TIMEOUT);
            int status = connection.getResponseCode();
            if (status != HttpURLConnection.HTTP_OK) {
                throw new IOException("HTTP " + status + " for " + picUrl);
            }
            return RemoteManager.readAll(connection.getInputStream());
        } finally {
            connection.disconnect();
        }
    }
}
