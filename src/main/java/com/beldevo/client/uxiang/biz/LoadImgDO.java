/*
 * Describes one image-load request: the URL, the cache file name, the target ImageView and a
 * Handler for getting back to the UI thread. AsynchronizedInvoke.addLoadImage queues these for its
 * image-loading thread; the fields are plain mutable values with no checks.
 */
package com.beldevo.client.uxiang.biz;

import android.os.Handler;
import android.widget.ImageView;

/**
 * 图片加载任务
 */
public class LoadImgDO {

    private Handler handler; // 回到UI线程的handler
    private ImageView imageView; // 显示图片的控件
    private String picUrl; // 图片url
    private String picName; // 图片文件名

    public Handler getHandler() {
        return handler;
    }

    public void setHandler(Handler handler) {
        this.handler = handler;
    }

    public ImageView getImageView() {
        return imageView;
    }

    public void setImageView(ImageView imageView) {
        this.imageView = imageView;
    }

    public String getPicUrl() {
        return picUrl;
    }

    public void setPicUrl(String picUrl) {
        this.picUrl = picUrl;
    }

    public String getPicName() {
        return picName;
    }

    public void setPicName(String picName) {
        this.picName = picName;
    }

}
