/*
 * Runs a Request as a Callable and hands the response to a ThreadListener before returning it, so
 * the result reaches both the callback and whoever holds the Future. The listener runs on the
 * worker thread that executes call.
 */
package com.beldevo.client.uxiang.activities.common;

import com.beldevo.client.uxiang.remote.Request;
import com.beldevo.client.uxiang.remote.Response;

import java.util.concurrent.Callable;

/**
 * 在工作线程中执行请求, 然后在同一工作线程中调用 listener.onPostExecute(response).
 * The response is never null.
 */
public class ThreadAid implements Callable<Response> {

    private ThreadListener listener;

    private Request request;

    public ThreadAid(ThreadListener listener, Request request) {
        this.listener = listener;
        this.request = request;
    }

    @Override
    public Response call() {
        Response response = request.execute();
        // If execute throws, the listener is not called and the exception propagates out of call.
        listener.onPostExecute(response);
        return response;
    }
}
