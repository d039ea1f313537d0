/*
 * Supplies one ImageView per URL in imageUrls to a Gallery. It builds a full-size, fit-center,
 * white-backed view unless a recycled ImageView is passed in, then hands the view and its URL to
 * the application's display method to fill in the picture. Position also serves as the item id.
 */
package com.beldevo.client.uxiang.androidext.ui;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Gallery;
import android.widget.ImageView;

import com.beldevo.client.uxiang.androidext.ShenApplication;

/**
 * 商品图片画廊的适配器, 每张图一个 ImageView
 */
public class ImageAdapter extends BaseAdapter {

    private Context mContext;

    private String[] imageUrls;

    public ImageAdapter(Context ctx, String[] imageUrls) {
        this.mContext = ctx;
        this.imageUrls = imageUrls;
    }

    @Override
    public int getCount() {
        // imageUrls must not be null; its length is the item count.
        return imageUrls.length;
    }

    @Override
    public Object getItem(int position) {
        return imageUrls[position];
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ImageView imageView;
        // Recycled views keep their earlier setup; only the image is reassigned.
        if (convertView instanceof ImageView) {
            imageView = (ImageView) convertView;
        } else {
            imageView = new ImageView(mContext);
            imageView.setLayoutParams(new Gallery.LayoutParams(Gallery.LayoutParams.MATCH_PARENT,
                    Gallery.LayoutParams.MATCH_PARENT));
            imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
            imageView.setBackgroundColor(0xFFFFFFFF);
        }
        ShenApplication app = (ShenApplication) mContext.getApplicationContext();
        app.display(imageView, imageUrls[position]);
        return imageView;
    }
}
