/*
 * Base fragment for order lists. It builds thumbnail image views loaded through the application's
 * image loader, and a ViewHolder row that inflates the order item layout into itself and keeps its
 * text views, pay button and image container.
 */
package com.beldevo.client.uxiang.activities;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.beldevo.client.uxiang.R;

public class MyOrderBaseFragment extends BaseFragment {

    /**
     * Must be set before any ViewHolder is built, since the constructor inflates through it.
     */
    protected LayoutInflater mInflater;
    protected boolean isGoodNetWork;

    protected ImageView buildImageView(String picUrl) {
        ImageView imageView = new ImageView(getActivity());
        // Each thumbnail is 80 by 80 with 3 on each side, aligned to the start.
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(80, 80);
        lp.setMargins(3, 0, 3, 0);
        imageView.setLayoutParams(lp);
        imageView.setScaleType(ImageView.ScaleType.FIT_START);
        shenApplication.display(imageView, picUrl, 150, isGoodNetWork);
        return imageView;
    }

    protected class ViewHolder extends LinearLayout {
        public TextView orderCode;
        public TextView orderPrice;
        public TextView orderStatus;
        public Button orderPayBtn;
        public TextView orderDetail;
        public LinearLayout imgsWrap;

        public ViewHolder(Context context) {
            super(context);
            // Inflates with this view as parent, so the row layout becomes the holder's child.
            View wrapView = mInflater.inflate(R.layout.my_order_list_content_item, this);
            orderCode = (TextView) wrapView.findViewById(R.id.order_id);
            orderPrice = (TextView) wrapView.findViewById(R.id.order_price);
            orderPayBtn = (Button) wrapView.findViewById(R.id.order_pay_btn);
            orderDetail = (TextView) wrapView.findViewById(R.id.order_detail);
            imgsWrap = (LinearLayout) wrapView.findViewById(R.id.order_imgs);
        }
    }
}
