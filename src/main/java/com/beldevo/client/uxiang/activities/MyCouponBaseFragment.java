/*
 * Reports coupon screens to Umeng analytics as page start and end on resume and pause, and
 * supplies a coupon list row view for subclasses to fill. The row inflates its layout through
 * mInflater, which subclasses must assign first.
 */
package com.beldevo.client.uxiang.activities;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.beldevo.client.uxiang.R;
import com.umeng.analytics.MobclickAgent;

public class MyCouponBaseFragment extends BaseFragment {
    /**
     * Not assigned in this class; it must be set before any ViewHolder is built, or the
     * constructor throws a NullPointerException.
     */
    protected LayoutInflater mInflater;
    @Override
    public void onResume() {
        super.onResume();
        // Paired with onPageEnd in onPause under the same fixed page name "MainScreen".
        MobclickAgent.onPageStart("MainScreen");
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("MainScreen");
    }
    /**
     * A LinearLayout that inflates coupon_list_item into itself and keeps the row's views so they
     * can be filled without repeated lookups.
     */
    protected class ViewHolder extends LinearLayout {
        public TextView  money;
        public TextView  conmoney;
        public TextView  startTime;
        public ImageView selectImageView;
        public TextView  endTime;
        public RelativeLayout selectLayout;
        public RelativeLayout leftLayout;

        public ViewHolder(Context context) {
            super(context);
            // Passing this as root attaches the layout to the holder and returns the holder, so
            // the lookups below search the attached row.
            View wrapView = mInflater.inflate(R.layout.coupon_list_item, this);
            money = (TextView) wrapView.findViewById(R.id.coupon_money);
            conmoney = (TextView) wrapView.findViewById(R.id.coupon_conmoney);
            startTime = (TextView) wrapView.findViewById(R.id.coupon_starttime);
            selectImageView = (ImageView) wrapView.findViewById(R.id.select_coupon);
            endTime = (TextView) wrapView.findViewById(R.id.coupon_endtime);
            selectLayout = (RelativeLayout) wrapView.findViewById(R.id.select_coupon_layout);
            leftLayout = (RelativeLayout) wrapView.findViewById(R.id.left_layout);
        }
    }
}
