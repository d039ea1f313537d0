/*
 * Declares how raw response bytes, their charset name and a session id are turned into a Response.
 */
package com.beldevo.client.uxiang.remote.parser;

import com.beldevo.client.uxiang.remote.Response;

/**
 * 解析响应内容的接口
 * 
 */
public interface ResponseParser {
    
    public abstract Response parse(byte[] content, String charset, String sessionId);

}
