/*
 * Base for the app's activities. It registers each activity with ShenApplication from creation to
 * destruction and supplies shared helpers for background requests, image loading, dialogs, toasts,
 * view visibility, the soft keyboard and logging. asyInvokeLatest runs a request through
 * ShenApplication on a worker thread, delivers the reply on the UI thread, and keeps only the
 * reply to the most recent request. The toast helpers post to the UI thread, so they work from
 * worker threads.
 */
package com.beldevo.client.uxiang.activities.common;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.Toast;

import com.beldevo.client.uxiang.R;
import com.beldevo.client.uxiang.androidext.ShenApplication;
import com.beldevo.client.uxiang.biz.LoadImgDO;
import com.beldevo.client.uxiang.remote.Request;
import com.beldevo.client.uxiang.remote.Response;

/**
 * 所有Activity的基类, 与activities.BaseFragment提供相同的辅助方法
 */
public class BaseActivity extends FragmentActivity {

    /**
     * One main-looper handler is shared by every activity and is handed to each image job created
     * by asyLoadImages.
     */
    protected static Handler handler = new Handler(Looper.getMainLooper());

    protected ShenApplication shenApplication;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Set before the body of any subclass onCreate runs, since subclasses call super first and
        // then use this field.
        shenApplication = (ShenApplication) getApplication();
        shenApplication.addActivity(this);
    }

    @Override
    protected void onDestroy() {
        // Undoes the registration made in onCreate.
        shenApplication.removeActivity(this);
        super.onDestroy();
    }

    /** Counts the requests sent through asyInvokeLatest. */
    private int latestRequest;

    /**
     * Sends the request on a worker thread and hands its reply to listener on the UI thread, unless
     * a later request has been sent through this method meanwhile: then the reply is dropped.
     */
    protected void asyInvokeLatest(final ThreadListener listener, Request request) {
        // Each call takes the next number. For example, if requests 1 and 2 are sent,
        // latestRequest is already 2 when reply 1 arrives, so reply 1 is dropped and only reply 2
        // reaches its listener.
        final int sent = ++latestRequest;
        shenApplication.asyInvoke(new ThreadAid(new ThreadListener() {
            @Override
            public void onPostExecute(final Response response) {
                // The comparison runs on the UI thread, after the worker-thread callback posts
                // here.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (sent == latestRequest) {
                            listener.onPostExecute(response);
                        }
                    }
                });
            }
        }, request));
    }

    /**
     * 返回按钮(布局中的android:onClick), 默认关闭当前界面
     */
    public void handleBack(View v) {
        finish();
    }

    /**
     * 回到桌面, 当前任务留在后台
     */
    protected void goToScreen() {
        // A HOME intent with NEW_TASK brings up the launcher without finishing this activity.
        Intent intent = new Intent(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_HOME);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
    }

    /**
     * 异步加载图片
     *
     * @param imageView
     * @param picUrl
     */
    protected void asyLoadImages(ImageView imageView, String picUrl) {
        LoadImgDO loadImgDO = new LoadImgDO();
        loadImgDO.setHandler(handler);
        loadImgDO.setImageView(imageView);
        loadImgDO.setPicUrl(picUrl);
        // The file name is the URL's last path segment.
        loadImgDO.setPicName(getPicName(picUrl));
        shenApplication.addLoadImage(loadImgDO);
    }

    private String getPicName(String picUrl) {
        if (picUrl == null) {
            return null;
        }
        int index = picUrl.lastIndexOf('/');
        if (index > 0) {
            picUrl = picUrl.substring(index + 1, picUrl.length());
        }
        return picUrl;
    }

    protected void alert(CharSequence message) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        AlertDialog alertDialog = builder.create();
        alertDialog.setTitle(this.getMessageBoxTitle());
        alertDialog.setMessage(message);
        String buttonLabel = this.getString(R.string.app_btn_label_ok);
        // A null Message makes the OK button simply close the dialog.
        alertDialog.setButton(DialogInterface.BUTTON_POSITIVE, buttonLabel, (Message) null);
        alertDialog.show();
    }

    protected void confirm(CharSequence message,
                           DialogInterface.OnClickListener onYesButton,
                           DialogInterface.OnClickListener onNoButton) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        AlertDialog alertDialog = builder.create();
        alertDialog.setTitle(this.getMessageBoxTitle());
        alertDialog.setMessage(message);
        // Either listener may be null, in which case that button only closes the dialog.
        alertDialog.setButton(DialogInterface.BUTTON_POSITIVE,
                this.getString(R.string.app_btn_label_ok), onYesButton);
        alertDialog.setButton(DialogInterface.BUTTON_NEGATIVE,
                this.getString(R.string.app_btn_label_canel), onNoButton);
        alertDialog.show();
    }

    /**
     * 显示进度框(已显示, 用户不能取消), 调用者在其OnDismissListener中取结果
     */
    protected ProgressDialog showProgressDialog(int message) {
        String title = this.getString(R.string.app_name);
        String messageString = this.getString(message);
        // ProgressDialog.show creates and displays the dialog in one call; the caller keeps the
        // returned dialog in order to dismiss it.
        return ProgressDialog.show(this, title, messageString);
    }

    /**
     * 可以在任意线程调用
     */
    protected void toastLong(final String message) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(BaseActivity.this, message, Toast.LENGTH_LONG).show();
            }
        });
    }

    protected void toastLong(int message) {
        // The resource-id overload resolves the string on the calling thread, then posts the toast
        // like the String version.
        toastLong(this.getString(message));
    }

    /**
     * 可以在任意线程调用
     */
    protected void toastShort(final String message) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(BaseActivity.this, message, Toast.LENGTH_SHORT).show();
            }
        });
    }

    protected String getMessageBoxTitle() {
        return this.getTitle().toString();
    }

    protected void setViewGone(View view) {
        view.setVisibility(View.GONE);
    }

    protected void setViewVisible(View view) {
        view.setVisibility(View.VISIBLE);
    }

    protected void setViewGoneBySynchronization(View... views) {
        setViewBySynchronization(false, views);
    }

    protected void setViewVisiableBySynchronization(View... views) {
        setViewBySynchronization(true, views);
    }

    private void setViewBySynchronization(boolean isShow, View... views) {
        // Null or empty varargs do nothing, and null entries are skipped.
        if (views == null || views.length == 0) {
            return;
        }
        for (View view : views) {
            if (view == null) {
                continue;
            }
            int v = view.getVisibility();
            // Views already in the target state are left alone. Hiding makes a view GONE even if
            // it was INVISIBLE, and showing turns an INVISIBLE view VISIBLE.
            if ((isShow && v == View.VISIBLE)
                    || (!isShow && v == View.GONE)) {
                continue;
            }
            if (isShow) {
                view.setVisibility(View.VISIBLE);
            } else {
                view.setVisibility(View.GONE);
            }
        }
    }

    public void hiddenBoard(View v) {
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        // Uses v's window token, so v must be attached to this activity's window.
        imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
    }

    protected String getLogTag() {
        // The tag is the runtime subclass name, so each screen logs under its own tag.
        return this.getClass().getSimpleName();
    }

    protected final void logError(String msg, Throwable e) {
        Log.e(this.getLogTag(), msg, e);
    }

    protected final void logError(String msg) {
        Log.e(this.getLogTag(), msg);
    }
}
