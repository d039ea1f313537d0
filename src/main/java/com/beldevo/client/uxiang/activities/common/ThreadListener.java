/*
 * Callback that receives a request's response on the worker thread that executed the request.
 */
package com.beldevo.client.uxiang.activities.common;

import com.beldevo.client.uxiang.remote.Response;

/**
 * ThreadAid执行完请求后的回调, 在工作线程中调用(需要更新界面时自己切换到UI线程)
 */
public interface ThreadListener {

    void onPostExecute(Response response);
}
