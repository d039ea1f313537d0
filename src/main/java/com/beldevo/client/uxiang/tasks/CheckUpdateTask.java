package com.beldevo.client.uxiang.tasks;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DownloadManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.util.Log;
import android.widget.Toast;

import com.beldevo.client.uxiang.activities.HomeActivity;
import com.beldevo.client.uxiang.androidext.ShenApplication;
import com.beldevo.client.uxiang.config.Config;
import com.beldevo.client.uxiang.remote.RemoteManager;
import com.beldevo.client.uxiang.remote.Request;
import com.beldevo.client.uxiang.remote.Response;
import com.beldevo.client.uxiang.util.JsonUtil;

import java.io.File;

import org.json.JSONObject;

/**
 * 启动时检查新版本.
 * When the server reports a newer version and this task wins the MessageHelper claim (so the
 * welcome screen does not navigate by itself), it asks the user through the handler. Accepting
 * downloads the package with DownloadManager to download_/jhlshop.apk in the external files dir,
 * the file ShenApplication.DownloadCompleteReceiver installs; either answer then goes on to
 * HomeActivity and closes the welcome screen.
 */
public class CheckUpdateTask implements Runnable {

    private static final String TAG = "CheckUpdateTask";

    private ShenApplication shenApplication;

    private Activity activity;

    private Handler handler;

    private MessageHelper messageHelper;

    public CheckUpdateTask(ShenApplication shenApplication, Activity activity, Handler handler,
                           MessageHelper messageHelper) {
        this.shenApplication = shenApplication;
        this.activity = activity;
        this.handler = handler;
        this.messageHelper = messageHelper;
    }

    @Override
    public void run() {
        Request request = RemoteManager.getFullFeatureRemoteManager().createQueryRequest(
                Config.getConfig().getProperty("uxiang.check.update"));
        Response response = request.execute();
        if (!response.isSuccess()) {
            Log.e(TAG, "check update failed: " + response.getMessage());
            return;
        }
        JSONObject json = JsonUtil.getJSONObject(JsonUtil.getJsonObject(response.getModel()), "data");
        int lastAndroidVersion = JsonUtil.getInt(json, "lastAndroidVersion", 1);
        final String downAndroidUrl = JsonUtil.getString(json, "downAndroidUrl", "");
        if (shenApplication.getVersionCode() >= lastAndroidVersion) {
            return;
        }
        if (!messageHelper.set()) {
            // The welcome screen has already gone on.
            return;
        }
        handler.post(new Runnable() {
            @Override
            public void run() {
                showUpdateDialog(downAndroidUrl);
            }
        });
    }

    private void showUpdateDialog(final String downAndroidUrl) {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        AlertDialog ad = builder.create();
        ad.setTitle("软件更新");
        ad.setMessage("有新的客户端版本，是否更新到最新版本？");
        // Cancelling would leave the user on the welcome screen, so only the two buttons close it.
        ad.setCancelable(false);
        ad.setButton(DialogInterface.BUTTON_POSITIVE, "更新", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                try {
                    download(downAndroidUrl);
                } finally {
                    goHome();
                }
            }
        });
        ad.setButton(DialogInterface.BUTTON_NEGATIVE, "不更新", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                goHome();
            }
        });
        ad.show();
    }

    private void download(String apkUrl) {
        // An old file would make DownloadManager pick another name, and the receiver installs
        // only this one.
        new File(shenApplication.getExternalFilesDir("download_"), "jhlshop.apk").delete();
        DownloadManager downloadManager = (DownloadManager) shenApplication
                .getSystemService(Context.DOWNLOAD_SERVICE);
        DownloadManager.Request request = new DownloadManager.Request(Uri.parse(apkUrl));
        request.setDestinationInExternalFilesDir(shenApplication, "download_", "jhlshop.apk");
        Toast.makeText(shenApplication, "正在下载请耐心等待", Toast.LENGTH_SHORT).show();
        downloadManager.enqueue(request);
    }

    private void goHome() {
        Intent intent = new Intent();
        intent.setClass(activity, HomeActivity.class);
        activity.startActivity(intent);
        activity.finish();
    }
}
