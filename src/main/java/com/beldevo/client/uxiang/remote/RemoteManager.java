/*
 * Three named instances, built by init and returned by static getters that give null before init,
 * each turn a Request into one blocking HTTP call and a Response. execute puts the encoded
 * parameters into the URL for GET or the body for POST, applies fixed timeouts, maps any non-2xx
 * status or thrown exception to CONNECT_FAILED with a fixed message, and passes a 2xx body and the
 * Content-Type charset to the JSON parser. The name field only labels log lines.
 */
package com.beldevo.client.uxiang.remote;

import android.content.Context;
import android.util.Log;

import com.beldevo.client.uxiang.common.MessageCodes;
import com.beldevo.client.uxiang.remote.parser.JsonResponseParser;
import com.beldevo.client.uxiang.remote.parser.ResponseParser;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 远程请求管理器, 用HttpURLConnection发送请求, 用JsonResponseParser解析响应.
 * createQueryRequest gives a GET with the parameters URL-encoded (UTF-8) into the query string;
 * createPostRequest gives a form-encoded POST. The three kinds (full feature, post once,
 * security) behave the same here: none retries, because an order is created through the full
 * feature manager with a GET and a retry could submit it twice; none signs requests.
 */
public class RemoteManager {

    private static final String TAG = "RemoteManager";

    /**
     * Milliseconds: 15 s to connect and 30 s for each blocking read, not for the whole call.
     */
    private static final int CONNECT_TIMEOUT = 15 * 1000;
    private static final int READ_TIMEOUT = 30 * 1000;

    private static final String CONNECT_FAILED_MESSAGE = "网络连接失败，请检查网络后重试";

    private static RemoteManager fullFeatureRemoteManager;
    private static RemoteManager postOnceRemoteManager;
    private static RemoteManager securityRemoteManager;

    private final String name;

    private final ResponseParser responseParser = new JsonResponseParser();

    private RemoteManager(String name) {
        this.name = name;
    }

    public static void init(Context context) {
        fullFeatureRemoteManager = new RemoteManager("fullFeature");
        postOnceRemoteManager = new RemoteManager("postOnce");
        securityRemoteManager = new RemoteManager("security");
    }

    public static RemoteManager getFullFeatureRemoteManager() {
        return fullFeatureRemoteManager;
    }

    public static RemoteManager getPostOnceRemoteManager() {
        return postOnceRemoteManager;
    }

    public static RemoteManager getSecurityRemoteManager() {
        return securityRemoteManager;
    }

    /**
     * GET请求
     */
    public Request createQueryRequest(String url) {
        return new Request(this, url, false);
    }

    /**
     * 表单POST请求
     */
    public Request createPostRequest(String url) {
        return new Request(this, url, true);
    }

    /**
     * 执行请求. 从不返回null: 连接失败时返回 MessageCodes.CONNECT_FAILED, 内容无法解析时返回解析器给出的 -10.
     */
    Response execute(Request request) {
        HttpURLConnection connection = null;
        try {
            String query = request.encodeParameters();
            String url = request.getUrl();
            if (!request.isPost() && query.length() > 0) {
                url = url + (url.indexOf('?') >= 0 ? "&" : "?") + query;
            }
            connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setConnectTimeout(CONNECT_TIMEOUT);
            connection.setReadTimeout(READ_TIMEOUT);
            connection.setUseCaches(false);
            if (request.isPost()) {
                // The byte length, not the character count, must match the fixed-length mode set
                // below.
                byte[] body = query.getBytes("UTF-8");
                connection.setRequestMethod("POST");
                connection.setDoOutput(true);
                connection.setRequestProperty("Content-Type",
                        "application/x-www-form-urlencoded; charset=UTF-8");
                // Fixed-length streaming sends a Content-Length header and streams the body
                // instead of buffering it.
                connection.setFixedLengthStreamingMode(body.length);
                OutputStream out = connection.getOutputStream();
                try {
                    out.write(body);
                } finally {
                    // The body stream is closed before getResponseCode, which then reads the
                    // reply.
                    out.close();
                }
            } else {
                connection.setRequestMethod("GET");
            }
            int status = connection.getResponseCode();
            if (status < 200 || status >= 300) {
                Log.e(TAG, name + " " + request + " HTTP " + status);
                // The error body is not read, and an HTTP error reports the same code as a network
                // failure.
                return new Response(MessageCodes.CONNECT_FAILED, CONNECT_FAILED_MESSAGE);
            }
            byte[] content = readAll(connection.getInputStream());
            return responseParser.parse(content, getCharset(connection.getContentType()), null);
        } catch (Exception e) {
            Log.e(TAG, name + " " + request + " failed", e);
            return new Response(MessageCodes.CONNECT_FAILED, CONNECT_FAILED_MESSAGE);
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    /**
     * 取Content-Type中的charset, 没有时返回null(解析器使用UTF-8)
     */
    private static String getCharset(String contentType) {
        if (contentType == null) {
            return null;
        }
        for (String part : contentType.split(";")) {
            part = part.trim();
            // Case-insensitive match of the 8 characters "charset=": "application/json;
            // Charset=GBK" splits into two parts and yields "GBK"; "charset=" with no value gives
            // null.
            if (part.regionMatches(true, 0, "charset=", 0, 8)) {
                String charset = part.substring(8).trim();
                return charset.length() == 0 ? null : charset;
            }
        }
        return null;
    }

    /**
     * 读完并关闭输入流
     */
    public static byte[] readAll(InputStream in) throws IOException {
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
            return out.toByteArray();
        } finally {
            // The stream is closed even when a read throws, so callers hand its ownership over.
            in.close();
        }
    }
}
