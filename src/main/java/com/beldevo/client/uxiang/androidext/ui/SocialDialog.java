/*
 * Shows a dialog of share buttons that sends the text, and the image now in the given ImageView,
 * to QQ friends, QQ Zone or Sina Weibo. Each share button dismisses the dialog, then calls the
 * matching SDK with the host Activity. QQ and QQ Zone are given a local file, which saveImage
 * writes as a PNG in the cache directory. Weibo is given the bitmap directly. QQ results come back
 * through ShareListener and are shown as toasts on the activity.
 */
package com.beldevo.client.uxiang.androidext.ui;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.sina.weibo.sdk.api.ImageObject;
import com.sina.weibo.sdk.api.TextObject;
import com.sina.weibo.sdk.api.WeiboMessage;
import com.sina.weibo.sdk.api.share.IWeiboShareAPI;
import com.sina.weibo.sdk.api.share.SendMessageToWeiboRequest;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;

/**
 * 分享对话框: QQ 好友、QQ 空间、新浪微博
 * QQ 的结果由 IUiListener 回来提示; 微博的结果由宿主 Activity 的 onNewIntent -> handleWeiboResponse -> onResponse 提示
 */
public class SocialDialog extends Dialog {

    /**
     * The host activity: it is passed to the SDKs, supplies the cache directory and app label, and
     * shows the result toasts.
     */
    private Activity activity;

    /** 分享的文字 */
    private String text;

    /** 分享的图片取自这个 ImageView 当前显示的图 */
    private ImageView image;

    private Tencent tencent;

    private IWeiboShareAPI weiboApi;

    public SocialDialog(Activity ctx, String text, ImageView image, Tencent tencent, IWeiboShareAPI weiboApi) {
        super(ctx);
        this.activity = ctx;
        this.text = text;
        this.image = image;
        this.tencent = tencent;
        this.weiboApi = weiboApi;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle("分享到");

        LinearLayout layout = new LinearLayout(getContext());
        layout.setOrientation(LinearLayout.VERTICAL);
        // Padding is in raw pixels, not dp.
        layout.setPadding(20, 10, 20, 20);

        addButton(layout, "QQ好友", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog is dismissed before sharing starts; the share callbacks use activity,
                // not the dialog.
                dismiss();
                shareToQQ();
            }
        });
        addButton(layout, "QQ空间", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                shareToQzone();
            }
        });
        addButton(layout, "新浪微博", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                shareToWeibo();
            }
        });
        addButton(layout, "取消", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // cancel, unlike dismiss, also runs any cancel listener set on the dialog.
                cancel();
            }
        });

        setContentView(layout);
    }

    private void addButton(LinearLayout layout, String label, View.OnClickListener listener) {
        Button button = new Button(getContext());
        button.setText(label);
        button.setOnClickListener(listener);
        layout.addView(button, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
    }

    /**
     * 分享给 QQ 好友: 图文消息, 图片用本地文件
     */
    private void shareToQQ() {
        Bundle params = new Bundle();
        params.putInt("req_type", 1);
        params.putString("title", text);
        params.putString("summary", text);
        String imagePath = saveImage();
        // If no image could be saved, imageLocalUrl is left out and the text is still shared.
        if (imagePath != null) {
            params.putString("imageLocalUrl", imagePath);
        }
        // The app name is the host application's label.
        params.putString("appName", activity.getApplicationInfo().loadLabel(activity.getPackageManager()).toString());
        tencent.shareToQQ(activity, params, new ShareListener());
    }

    /**
     * 分享到 QQ 空间
     */
    private void shareToQzone() {
        Bundle params = new Bundle();
        params.putString("title", text);
        params.putString("summary", text);
        ArrayList<String> imgs = new ArrayList<String>();
        String imagePath = saveImage();
        if (imagePath != null) {
            imgs.add(imagePath);
        }
        // The list is empty when there is no bitmap.
        params.putStringArrayList("imageUrl", imgs);
        tencent.shareToQzone(activity, params, new ShareListener());
    }

    /**
     * 分享到新浪微博: 文字加图片
     */
    private void shareToWeibo() {
        // registerApp is called before every Weibo share.
        weiboApi.registerApp();

        WeiboMessage message = new WeiboMessage();
        TextObject textObject = new TextObject();
        textObject.text = text;
        message.textObject = textObject;

        Bitmap bitmap = getBitmap();
        if (bitmap != null) {
            ImageObject imageObject = new ImageObject();
            imageObject.setImageObject(bitmap);
            message.imageObject = imageObject;
        }

        SendMessageToWeiboRequest request = new SendMessageToWeiboRequest();
        // The current time in milliseconds serves as the transaction id.
        request.transactionId = String.valueOf(System.currentTimeMillis());
        request.message = message;
        weiboApi.sendRequest(request);
    }

    /**
     * ImageView 当前显示的图, 没有位图时为 null
     */
    private Bitmap getBitmap() {
        Drawable drawable = image.getDrawable();
        // Only bitmap-backed drawables can be shared. Any other drawable type, or an empty
        // ImageView, gives null.
        if (drawable instanceof BitmapDrawable) {
            return ((BitmapDrawable) drawable).getBitmap();
        }
        return null;
    }

    /**
     * 把要分享的图存成缓存目录下的 png, 返回路径; 没有图或保存失败时为 null
     */
    private String saveImage() {
        Bitmap bitmap = getBitmap();
        if (bitmap == null) {
            return null;
        }
        // The file name is fixed, so each share overwrites the previous image.
        File file = new File(activity.getCacheDir(), "share.png");
        try {
            FileOutputStream out = new FileOutputStream(file);
            try {
                // PNG is lossless, so the quality value 100 has no effect.
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            } finally {
                // The stream is closed even if compress throws, and any IO error then returns null
                // through the catch.
                out.close();
            }
            return file.getAbsolutePath();
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * QQ 分享的结果在宿主 Activity 上提示
     */
    private class ShareListener implements IUiListener {

        @Override
        public void onComplete(Object response) {
            Toast.makeText(activity, "分享成功", Toast.LENGTH_SHORT).show();
        }

        @Override
        public void onError(UiError e) {
            // The SDK's error text is appended to the failure message.
            Toast.makeText(activity, "分享失败：" + e.errorMessage, Toast.LENGTH_SHORT).show();
        }

        @Override
        public void onCancel() {
            Toast.makeText(activity, "分享已取消", Toast.LENGTH_SHORT).show();
        }
    }
}
