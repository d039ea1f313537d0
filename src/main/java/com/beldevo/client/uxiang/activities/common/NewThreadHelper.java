/*
 * Behaves exactly like ThreadHelper: it runs the request on a worker thread and dismisses the
 * given dialog when the request ends.
 */
package com.beldevo.client.uxiang.activities.common;

import android.app.Dialog;

import com.beldevo.client.uxiang.remote.Request;

/**
 * 与ThreadHelper相同, 用于自定义的进度框(BaseFragment.showNewDialog)
 */
public class NewThreadHelper extends ThreadHelper {

    public NewThreadHelper(Dialog dialog, Request request) {
        super(dialog, request);
    }
}
