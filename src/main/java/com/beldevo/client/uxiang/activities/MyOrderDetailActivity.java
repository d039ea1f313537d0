/*
 * Shows one order's detail and lets the user cancel it or pay for it. onCreate reads the order id
 * from the "orderGenDO" intent extra, then requests the detail from the configured URL.
 * onPostExecute parses the response into mOrderGenDO and fills the screen on the UI thread, or
 * toasts and closes on failure. Cancelling sends a request through ThreadHelper with a progress
 * dialog and keeps its Future. When that dialog is dismissed, onDismiss reads the result and
 * closes the screen with RESULT_OK on success. Paying goes through AlipayInfoImpl and is only
 * offered for the alipay client payway.
 */
package com.beldevo.client.uxiang.activities;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.beldevo.client.uxiang.AlipayInfo;
import com.beldevo.client.uxiang.R;
import com.beldevo.client.uxiang.activities.common.BaseActivity;
import com.beldevo.client.uxiang.activities.common.ThreadAid;
import com.beldevo.client.uxiang.activities.common.ThreadHelper;
import com.beldevo.client.uxiang.activities.common.ThreadListener;
import com.beldevo.client.uxiang.androidext.ui.linearlistivew.AdapterForLinearLayout;
import com.beldevo.client.uxiang.androidext.ui.linearlistivew.LinearLayoutForListView;
import com.beldevo.client.uxiang.biz.OrderDetailDO;
import com.beldevo.client.uxiang.biz.OrderGenDO;
import com.beldevo.client.uxiang.biz.OrderTypeEnum;
import com.beldevo.client.uxiang.biz.PaywayType;
import com.beldevo.client.uxiang.biz.json.OrderHelper;
import com.beldevo.client.uxiang.config.Config;
import com.beldevo.client.uxiang.remote.RemoteManager;
import com.beldevo.client.uxiang.remote.Request;
import com.beldevo.client.uxiang.remote.Response;
import com.beldevo.client.uxiang.util.CollectionUtil;
import com.beldevo.client.uxiang.util.DateUtil;
import com.beldevo.client.uxiang.util.JsonUtil;
import com.beldevo.client.uxiang.util.PriceUtil;
import com.beldevo.client.uxiang.util.WeightUtil;

import java.util.ArrayList;
import java.util.Formatter;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.Future;

import org.json.JSONObject;

public class MyOrderDetailActivity extends BaseActivity implements ThreadListener, DialogInterface.OnDismissListener{

    private Button payBtn;
    private LinearLayoutForListView linearLayoutForListView;
    private Activity activity = this;
    private FrameLayout largeLoadingLayout;
    /**
     * Set by initData from the intent and sent with both the detail request and the cancel
     * request.
     */
    private long orderId;
    private OrderGenDO mOrderGenDO;
    private TextView btn_order_cancel;
    /**
     * Stays null until a cancel request is sent; onDismiss uses the null check to ignore
     * dismissals with no request behind them.
     */
    private Future<Response> responseFuture;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.my_order_detail);
        largeLoadingLayout = (FrameLayout) findViewById(R.id.large_more_process_framelayout);
        linearLayoutForListView = (LinearLayoutForListView) findViewById(R.id.my_order_detail_item_list);
        init();
    }

    /**
     * initData must run first because request() sends orderId.
     */
    private void init() {
        initData();
        request();
    }

    private void request() {
        setViewVisiableBySynchronization(largeLoadingLayout);

        RemoteManager remoteManager = RemoteManager.getFullFeatureRemoteManager();

        Request request = remoteManager.createQueryRequest(Config.getConfig().getProperty
                ("uxiang.shopping.orderdetail.url"));
        request.addParameter("cityId", shenApplication.getAreaDO().getId());
        request.addParameter("userId", shenApplication.getUserDO().getUserId());
        request.addParameter("deviceId", shenApplication.getUserDO().getDeviceId());
        request.addParameter("orderId", orderId);

        shenApplication.asyInvoke(new ThreadAid(this, request));
    }

    /**
     * response is final so the failure runnable can read its message.
     */
    public void onPostExecute(final Response response) {
        if (response == null || !response.isSuccess()) {
            runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    // A null response gets a fixed message, and any other failure shows the
                    // server's message. The screen closes either way, since there is nothing to
                    // show.
                    toastLong(response == null ? "请求错误，请重试" : response.getMessage());
                    finish();
                }
            });
            return;
        }

        JSONObject json = JsonUtil.getJsonObject(response.getModel());
        // Assigned before the UI runnable is queued, so initViewContent always sees the parsed
        // order.
        mOrderGenDO = OrderHelper.parseOrderDetail(json);

        runOnUiThread(new Runnable() {

            @Override
            public void run() {
                setViewGoneBySynchronization(largeLoadingLayout);
                initViewContent();
            }
        });

    }

	@Override
	public void onDismiss(DialogInterface dialog) {
		// Starts as null, so an exception from get() falls through to the error alert.
		Response response = null;
		try {
			if(responseFuture == null) {
        		return;
        	}
			// get() waits until the cancel request has finished on the thread that runs this
			// callback.
			response = responseFuture.get();
		} catch (Exception ex) {
			logError(ex.toString(), ex);
		}
		if (response != null && response.isSuccess()) {
            // RESULT_OK tells the starting screen that the cancel succeeded.
            setResult(Activity.RESULT_OK);
            finish();
		} else {
    		alert("请求错误，请重试");
        }
	}
    
    private void initData() {
        OrderGenDO order = (OrderGenDO) this.getIntent().getSerializableExtra("orderGenDO");
        // Only the id is taken from the passed order; every displayed field comes from the fresh
        // detail response.
        orderId = order.getOrderId();
    }

    private void initViewContent() {

        // 订单号
        ((TextView) findViewById(R.id.order_id)).setText(mOrderGenDO.getCode());
        // 下单时间
        ((TextView) findViewById(R.id.order_placing_time)).setText(DateUtil.format(mOrderGenDO.getGmtCreate()));
        // 商品数量
        ((TextView) findViewById(R.id.order_count)).setText(new Formatter().format(getString(R.string
                .order_count), mOrderGenDO.getItemNum()).toString());
        // 订单进度（待付款...）
        String status = OrderTypeEnum.getStatus(mOrderGenDO.getStatus()).substring(0, 3);
        ((TextView) findViewById(R.id.order_status)).setText(status);

        // Rebuilds the item rows from the detail list; an empty or null list leaves the area
        // blank.
        viewItemList(mOrderGenDO.getDetailList());

        // 金额明细
        //////总价
        ((TextView) findViewById(R.id.goods_total_price_2)).setText(PriceUtil.showPriceYang(mOrderGenDO
                .getItemMoney()));
        //////运费
        ((TextView) findViewById(R.id.goods_freightage_label)).setText(new Formatter()
                .format(getString(R.string.goods_freightage_label), WeightUtil.show(mOrderGenDO
                        .getWeight()))
                .toString());
        //////运费金额
        ((TextView) findViewById(R.id.goods_freightage_value))
                .setText(PriceUtil.showPriceYang(mOrderGenDO.getLogisticsMoney()));

        //////返现金额
         ((TextView) findViewById(R.id.cash_money_info))
         .setText(PriceUtil.showPriceYang(mOrderGenDO
         .getCashCouponMoney()));

        //////实付
        ((TextView) findViewById(R.id.goods_total_price_3)).setText(PriceUtil
                .showPriceYang(mOrderGenDO.getTotalMoney()));

        // 收货人
        ((TextView) findViewById(R.id.consignee_name)).setText(mOrderGenDO.getAddressDO().getUserName());
        //收货地址
        ((TextView) findViewById(R.id.consignee_address)).setText(mOrderGenDO.getAddressDO().getAddress());
        // 地区
        ((TextView) findViewById(R.id.consignee_city)).setText(mOrderGenDO.getAddressDO().getInfos());
        // 联系电话
        ((TextView) findViewById(R.id.consignee_phone)).setText(mOrderGenDO.getAddressDO().getPhone());

        // 商城名称
        ((TextView) findViewById(R.id.order_detail_market_name)).setText(shenApplication.getAreaDO()
                .getCoopName());
        // 支付方式

        PaywayType payway = PaywayType.getPayway(mOrderGenDO.getPaywayId());
        ((TextView) findViewById(R.id.payment_method)).setText(
                payway != null ? payway.getMeaning() : "");
        btn_order_cancel = (TextView) findViewById(R.id.btn_order_cancel);
        // The cancel button is always wired. onCancelOrderClick itself refuses orders whose status
        // does not allow it.
        btn_order_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onCancelOrderClick();
            }
        });
        payBtn = (Button) findViewById(R.id.my_order_detail_cannel);
        payBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (PaywayType.alipay_client.getId() == mOrderGenDO.getPaywayId()) {
                    AlipayInfo alipayInfo = new AlipayInfoImpl(MyOrderDetailActivity.this, mOrderGenDO);
                    alipayInfo.pay();
                }

            }
        });
        // Hidden unless the status is ready_pay or cash_after and the payway is the alipay client.
        // For example, a ready_pay order with another payway still loses the button.
        if (isHiddenCannelBtn(mOrderGenDO.getStatus()) || PaywayType.alipay_client.getId() != mOrderGenDO.getPaywayId()) {
            setViewGoneBySynchronization(payBtn);
        }

    }

    /**
     * Receives the payment outcome. It records it on the inherited order object, then either opens
     * the order list after a short delay or shows the failure message.
     */
    class AlipayInfoImpl extends AlipayInfo {

        public AlipayInfoImpl(Activity context, OrderGenDO orderGenDO) {
            super(context, orderGenDO);
        }

        @Override
        public void handleResult(boolean isSuccess, String msg) {
            orderGenInfoDO.setHasPay(isSuccess);
            if (isSuccess) {
                Toast.makeText(MyOrderDetailActivity.this, "支付成功，数据加载中....", Toast.LENGTH_LONG).show();
                // The 1500 ms wait runs on its own thread so the UI keeps showing the toast. Only
                // the activity start is posted back to the UI thread.
                new Thread(new Runnable() {
                    public void run() {
                        SystemClock.sleep(1500);
                        runOnUiThread(new Runnable() {

                            @Override
                            public void run() {
                                Intent intent = new Intent(MyOrderDetailActivity.this, MyOrderListActivity.class);
                                startActivity(intent);
                            }
                        });
                    }
                }).start();
            } else {
                toastLong(msg);
            }

        }
    }

    /**
     * Converts each detail into a map whose keys line up by position with the view ids given to
     * the adapter below.
     */
    private void viewItemList(List<OrderDetailDO> detailList) {
        linearLayoutForListView.removeAllViews();
        if (CollectionUtil.isEmpty(detailList)) {
            return;
        }
        List<HashMap<String, Object>> list = new ArrayList<HashMap<String, Object>>();
        for (OrderDetailDO detail : detailList) {
            HashMap<String, Object> map = new HashMap<String, Object>();
            map.put("imageUrl", detail.getPicUrl());
            map.put("title", detail.getName());
            // Unit price is total money divided by quantity; a line totalling 300 with quantity 3
            // shows as 100.
            map.put("price", PriceUtil.showPriceYang(detail.getTotalMoney() / detail.getNum()));
            map.put("num", detail.getNum());
            list.add(map);
        }

        // The key and id arrays pair by index: imageUrl to goods_img, title to goods_title, price
        // to goods_unit_price and num to goods_num.
        AdapterForLinearLayout layoutadpater = new AdapterForLinearLayout(this, list,
                R.layout.my_order_detail_item, new String[]{"imageUrl", "title", "price", "num"}, new
                int[]{R.id.goods_img, R.id.goods_title, R.id.goods_unit_price, R.id
                .goods_num});
        layoutadpater.setShowAll(true);
        linearLayoutForListView.setAdapter(layoutadpater);
    }

    /**
     * Takes a View so it can serve as a click handler; it simply closes the screen.
     */
    public void handleBack(View v) {
        finish();
    }

    /**
     * 取消订单
     */
    public void onCancelOrderClick() {
        // 判断当前订单是否可以取消
        final int currentStats = mOrderGenDO.getStatus();
        // The same status rule that hides the pay button decides whether cancelling is allowed.
        if (isHiddenCannelBtn(currentStats)) {
            toastLong("当前订单不能取消");
        } else {// 取消订单
            RemoteManager remoteManager = RemoteManager.getFullFeatureRemoteManager();

            Request request = remoteManager.createQueryRequest(Config.getConfig().getProperty
                    ("uxiang.shopping.ordercannel.url"));
            request.addParameter("cityId", shenApplication.getAreaDO().getId());
            request.addParameter("userId", shenApplication.getUserDO().getUserId());
            request.addParameter("deviceId", shenApplication.getUserDO().getDeviceId());
            request.addParameter("orderId", orderId);
            final ProgressDialog progressDialog = showProgressDialog(R.string.app_up_data);
            // Registering this activity routes the dismissal to onDismiss, which checks the
            // request's outcome.
            progressDialog.setOnDismissListener(this);
            // Keeping the Future lets onDismiss wait for and read the cancel response.
            responseFuture = 
            		shenApplication.asyInvoke(new ThreadHelper(progressDialog, request));
        }

    }

    /**
     * True for every status except ready_pay and cash_after, meaning the order can be neither
     * cancelled nor paid here.
     */
    private boolean isHiddenCannelBtn(int currentStats) {
        return OrderTypeEnum.ready_pay.getId() != currentStats && OrderTypeEnum.cash_after.getId() != currentStats;
    }
}
