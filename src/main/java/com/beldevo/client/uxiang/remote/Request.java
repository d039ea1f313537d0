package com.beldevo.client.uxiang.remote;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

/**
 * 一次远程请求: 地址, 方法(GET/POST)和参数.
 * Only RemoteManager creates a Request, and the Request remembers that manager, so the executors
 * (ThreadAid, ThreadHelper, NewThreadHelper) can run it with execute().
 */
public class Request {

    private final RemoteManager remoteManager;

    private final String url;

    /** true: form POST, false: GET */
    private final boolean post;

    private final List<String> names = new ArrayList<String>();

    private final List<String> values = new ArrayList<String>();

    Request(RemoteManager remoteManager, String url, boolean post) {
        this.remoteManager = remoteManager;
        this.url = url;
        this.post = post;
    }

    /**
     * 添加参数, 值用String.valueOf转换; 值为null的参数不发送
     */
    public void addParameter(String name, Object value) {
        if (value == null) {
            return;
        }
        names.add(name);
        values.add(String.valueOf(value));
    }

    /**
     * 执行请求, 不会返回null
     */
    public Response execute() {
        return remoteManager.execute(this);
    }

    String getUrl() {
        return url;
    }

    boolean isPost() {
        return post;
    }

    /**
     * 参数编码为 name=value&name=value (UTF-8 URL编码)
     */
    String encodeParameters() {
        StringBuilder sb = new StringBuilder();
        try {
            for (int i = 0; i < names.size(); i++) {
                if (i > 0) {
                    sb.append('&');
                }
                sb.append(URLEncoder.encode(names.get(i), "UTF-8"));
                sb.append('=');
                sb.append(URLEncoder.encode(values.get(i), "UTF-8"));
            }
        } catch (UnsupportedEncodingException e) {
            // Java guarantees UTF-8.
            throw new RuntimeException(e);
        }
        return sb.toString();
    }

    /**
     * 调试日志用: 方法, 地址和参数
     */
    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append(post ? "POST " : "GET ").append(url).append(" {");
        for (int i = 0; i < names.size(); i++) {
            if (i > 0) {
                sb.append(", ");
            }
            sb.append(names.get(i)).append('=').append(values.get(i));
        }
        sb.append('}');
        return sb.toString();
    }
}
