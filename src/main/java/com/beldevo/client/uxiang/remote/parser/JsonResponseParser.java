/*
 * Decodes a response body to text with the given charset, falling back to UTF-8, then parses it as
 * a JSON object. A root that has a code field yields a Response built from that code and the
 * optional msg, with the whole object kept as its model. A root without a code wraps the raw text
 * instead. Any failure becomes a Response with the parse-failed code and the exception message.
 */
package com.beldevo.client.uxiang.remote.parser;

import android.util.Log;

import com.beldevo.client.uxiang.common.MessageCodes;
import com.beldevo.client.uxiang.remote.Response;

import java.io.UnsupportedEncodingException;

import org.json.JSONObject;

/**
 * Json响应数据解析器
 * 
 */
public class JsonResponseParser implements ResponseParser {
    private static final String CODE = "code";
    private static final String MESSAGE = "msg";

    @Override
    public Response parse(byte[] content, String charset, String sessionId) {
        Response response = null;
        try {
            String jsonString = null;
            try {
                // A null charset means UTF-8. An unknown charset name lands in the catch below,
                // which retries with UTF-8.
                String charsetName = charset == null ? "utf-8" : charset;
                jsonString = new String(content, charsetName);
            } catch (UnsupportedEncodingException e) { // 如果不支持, 尝试用charset=utf-8来解析
                try {
                    jsonString = new String(content, "utf-8");
                } catch (UnsupportedEncodingException e1) {
                    throw new RuntimeException(e1);
                }
            }
            // Null content, or text that is not a JSON object, throws before this point or here
            // and reaches the outer catch.
            final JSONObject rootJsonObject = new JSONObject(jsonString);
            if (rootJsonObject.has(CODE)) {
                final int code = rootJsonObject.getInt(CODE);
                String msg = null;
                if (rootJsonObject.has(MESSAGE)) {
                    msg = rootJsonObject.getString(MESSAGE);
                }
                response = new Response(code, msg);
                response.setModel(rootJsonObject);
            } else {
                response = new Response(jsonString);
            }
        } catch (Exception e) {
            Log.e("json parse", e.getMessage(), e);
            response = new Response(MessageCodes.JSON_PARSE_FAILED, e.getMessage());
        }
        return response;
    }


}
