package com.beldevo.client.uxiang.activities.common;

import android.app.Dialog;

import com.beldevo.client.uxiang.remote.Request;
import com.beldevo.client.uxiang.remote.Response;

import java.util.concurrent.Callable;

/**
 * 与ThreadHelper相同, 但接受任意Dialog(例如自定义的进度框)
 */
public class NewThreadHelper implements Callable<Response> {

    private Dialog dialog;

    private Request request;

    public NewThreadHelper(Dialog dialog, Request request) {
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
