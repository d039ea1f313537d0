package com.beldevo.client.uxiang.remote;

import com.beldevo.client.uxiang.common.MessageCodes;

/**
 * 服务器响应.
 * A coded response comes from the {code, msg, data} envelope, and its model is the whole root
 * JSONObject. A body-only response (JSON without "code", e.g. the QQ or Weibo user info) keeps
 * the raw text in body, has no model and counts as not successful (UNKNOW_ERROR), because it is
 * not a shop-server answer; its callers test only getBody().
 */
public class Response {

    private int code;

    private String message;

    private Object model;

    private String body;

    public Response(int code, String message) {
        this.code = code;
        this.message = message;
    }

    public Response(String body) {
        this.code = MessageCodes.UNKNOW_ERROR;
        this.body = body;
    }

    public boolean isSuccess() {
        return code == MessageCodes.SUCCESS;
    }

    public int getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }

    public Object getModel() {
        return model;
    }

    public void setModel(Object model) {
        this.model = model;
    }

    public String getBody() {
        return body;
    }

    @Override
    public String toString() {
        return "Response[code=" + code + ", message=" + message + "]";
    }
}
