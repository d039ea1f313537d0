package com.beldevo.client.uxiang.activities.common;

import android.app.Dialog;

import com.beldevo.client.uxiang.remote.Request;
import com.beldevo.client.uxiang.remote.Response;

import java.util.concurrent.Callable;

/**
 * 在工作线程中执行请求, 结束后总是关闭进度框.
 * The dismissal is the caller's only completion signal: its OnDismissListener reads the Future.
 * Dismissing from the worker thread posts the dismissal to the dialog's UI thread.
 */
public class ThreadHelper implements Callable<Response> {

    private Dialog dialog;

    private Request request;

    public ThreadHelper(Dialog dialog, Request request) {
        this.dialog = dialog;
        this.request = request;
    }

    @Override
    public Response call() {
        try {
            return request.execute();
        } finally {
            dialog.dismiss();
        }
    }
}
