/*
 * Fetches the user's orders with status filter 0, lists them, and lets the user pay for an order
 * or open its detail screen. onCreateView binds views, wires the retry button and calls request();
 * the Response returns through onPostExecute, which parses orderList and posts the view changes
 * through handler. Each row decides from status and payway whether to show a pay button; paying
 * goes through the AlipayInfo subclass or a WapPayActivity started for a result. A successful
 * client payment waits 1.5 seconds and then reloads the list through reflush() on the UI thread.
 */
package com.beldevo.client.uxiang.activities;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.beldevo.client.uxiang.AlipayInfo;
import com.beldevo.client.uxiang.R;
import com.beldevo.client.uxiang.activities.common.ThreadAid;
import com.beldevo.client.uxiang.activities.common.ThreadListener;
import com.beldevo.client.uxiang.biz.OrderGenDO;
import com.beldevo.client.uxiang.biz.OrderTypeEnum;
import com.beldevo.client.uxiang.biz.PaywayType;
import com.beldevo.client.uxiang.biz.UserDO;
import com.beldevo.client.uxiang.biz.json.OrderHelper;
import com.beldevo.client.uxiang.config.Config;
import com.beldevo.client.uxiang.remote.RemoteManager;
import com.beldevo.client.uxiang.remote.Request;
import com.beldevo.client.uxiang.remote.Response;
import com.beldevo.client.uxiang.util.CollectionUtil;
import com.beldevo.client.uxiang.util.DateUtil;
import com.beldevo.client.uxiang.util.JsonUtil;
import com.beldevo.client.uxiang.util.PreferenceUtil;
import com.beldevo.client.uxiang.util.PriceUtil;
import com.beldevo.client.uxiang.util.StringUtil;

import java.util.List;

import org.json.JSONObject;

public class MyOrderProcessingFragment extends MyOrderBaseFragment implements ThreadListener  {
	
	private View wrapView;
    private FrameLayout largeLoadingLayout;
    private ProgressBar largeProgressBar;
    private Button largeRefButton;
    
    /**
     * The hosting activity, captured in onCreateView and used as the Intent context for the web
     * payment screen.
     */
    private Context mContext;
	
	/** 已经实例化的框框，包含所有订单 */
	private ListView listView;
	
	private ListAdapter listAdapter;
	private FrameLayout emptyFrameLayout;
	
	/**
	 * Set by each successful response and read directly by the adapter and by the row click
	 * handlers.
	 */
	private List<OrderGenDO> orderList;
	
	/**
	 * Captured once in onCreateView; its user name and password go with every request.
	 */
	private UserDO userDO;
	
	@Override
    public View onCreateView(final LayoutInflater inflater,
            final ViewGroup container, final Bundle savedInstanceState) {
		
		mContext = getActivity();
		userDO = shenApplication.getUserInfo();
        mInflater = inflater;
        wrapView = inflater.inflate(R.layout.my_order_list_content, container,false);
        largeLoadingLayout = (FrameLayout) wrapView.findViewById(R.id.large_more_process_framelayout);
        largeProgressBar = (ProgressBar) wrapView.findViewById(R.id.largeloadbar);
        largeRefButton = (Button) wrapView.findViewById(R.id.largeloadref);
        listView=(ListView) wrapView.findViewById(R.id.my_order_list_view);
        
        emptyFrameLayout=(FrameLayout) wrapView.findViewById(R.id.user_order_empty_layout);
        largeRefButton.setOnClickListener(new ClearClickLister());
        
        initViewContent();
        isGoodNetWork = shenApplication.isGoodNetWork();
        // The fetch starts at once, so the loading overlay is already up when the view is
        // returned.
        request();
        return wrapView;
    }

    /**
     * 重新请求服务器
     */
    private void request() {
        setViewVisiableBySynchronization(largeLoadingLayout);

        final RemoteManager remoteManager=RemoteManager.getFullFeatureRemoteManager();
        final Request request= remoteManager.createQueryRequest(Config.getConfig().getProperty("uxiang.shopping.orderlist.url"));
        request.addParameter("cityId", shenApplication.getAreaDO().getId());
        request.addParameter("userId", PreferenceUtil.getUserId());
        request.addParameter("deviceId", shenApplication.getUserDO().getDeviceId());
        
        request.addParameter("userName", userDO.getUserName());
    	request.addParameter("psw", userDO.getUserPsw());
        // Status 0 is the only parameter that differs from the request in MyOrderDoneFragment,
        // which sends 8.
        request.addParameter("status", 0);
        // ThreadAid carries this fragment as the listener, so the result arrives through
        // onPostExecute.
        shenApplication.asyInvoke(new ThreadAid(this, request));
    }
    
    /**
     * Called by the retry button and after a successful client payment; it reissues the same
     * request.
     */
    private void reflush(){
    	request();
    }

    private void initViewContent() {
    }

    @Override
    public void onPostExecute(final Response response) {
        // A null response and an unsuccessful one take the same path.
        if (response != null && response.isSuccess()) {
            final JSONObject json= JsonUtil.getJsonObject(response.getModel());
            orderList= OrderHelper.getList(json);
        } else {
            // 请求失败
            handler.post(new Runnable() {
                @Override
                public void run() {
                    setViewGoneBySynchronization(largeProgressBar);
                    setViewVisiableBySynchronization(largeRefButton);
                    toastShort("网络请求失败，请重新刷新");
                }
            });
            // Returning here keeps the success block below from running.
            return;
        }

        handler.post(new Runnable() {
            @Override
            public void run() {
            	setViewGoneBySynchronization(largeLoadingLayout);
                
            	// A fresh adapter on each success makes the ListView reread orderList from the
            	// top.
            	listAdapter=new ListAdapter();
            	listView.setAdapter(listAdapter);

                // An empty parse result shows the empty-state frame; any orders hide it again,
                // which matters after a reload.
                if(CollectionUtil.isEmpty(orderList)){
                	setViewVisiableBySynchronization(emptyFrameLayout);
                }else{
                	setViewGoneBySynchronization(emptyFrameLayout);
                }
                
            }

        });
	}

    class ClearClickLister implements View.OnClickListener {

        @Override
        public void onClick(final View v) {
            switch (v.getId()) {
            case R.id.largeloadref:
                // The button is swapped for the spinner before reflush(), whose request() also
                // re-shows the overlay.
                setViewGoneBySynchronization(largeRefButton);
                setViewVisiableBySynchronization(largeProgressBar);
                reflush();
                break;

            default:
                break;
            }
        }

    }

    /**
     * Row views are ViewHolder instances, so a recycled convertView can be cast straight back.
     */
    private class ListAdapter extends BaseAdapter {
    	
    	public int getCount() {
    		return orderList.size();
    	}
    	
    	public Object getItem(int position) {
    		// Positions past the end yield null, which getView handles by returning the holder
    		// unbound.
    		return position < orderList.size() ? orderList.get(position) : null;
    	}
    	
    	public long getItemId(int position) {
    		return 0;
    	}
    	
    	public View getView(int position, View convertView, ViewGroup parent) {
    		
    		ViewHolder viewHolder = null;
    		if (convertView == null) {
    			viewHolder = new ViewHolder(getActivity());
    		} else {
    			viewHolder = (ViewHolder) convertView;
    		}
    		
    		final OrderGenDO orderGenDO = (OrderGenDO) getItem(position);
    		if (orderGenDO == null) {
    			return viewHolder;
    		}
    		// The row keeps its position as a tag because the holder is recycled; the row click
    		// handler reads it back to pick the order.
    		viewHolder.setTag(position);
    		viewHolder.orderCode.setText(orderGenDO.getCode());
    		viewHolder.orderPrice.setText(PriceUtil.showPriceYang(orderGenDO.getTotalMoney())+"     "+OrderTypeEnum.getStatus(orderGenDO.getStatus()));
    		viewHolder.orderDetail.setText(DateUtil.format(orderGenDO.getGmtCreate())+"  下单"+"  1个包裹 "+"共"+orderGenDO.getItemNum()+"件");
    		
    		// Shows the button when the status equals ready_pay's id, or when the payway is online
    		// and the status is not pay_off's id; an online-payway order in any other status
    		// therefore still offers payment.
    		if(OrderTypeEnum.ready_pay.getId()==orderGenDO.getStatus()||(PaywayType.isPayOnline(orderGenDO.getPaywayId()) && OrderTypeEnum.pay_off.getId()!=orderGenDO.getStatus())){
    			viewHolder.orderPayBtn.setVisibility(View.VISIBLE);
    			// The listener is replaced on every bind and closes over this row's order, so a
    			// recycled row pays for the order it currently shows.
    			viewHolder.orderPayBtn.setOnClickListener(new View.OnClickListener() {
                	
	           		 @Override
	           		 public void onClick(View v) {
	   					// Only the client payway goes through AlipayInfoImpl; any other payway
	   					// opens WapPayActivity with the order attached.
	   					if(PaywayType.alipay_client.getId()==orderGenDO.getPaywayId()){
	   						AlipayInfo alipayInfo = new AlipayInfoImpl(
	   								getActivity(), orderGenDO);
	   						alipayInfo.pay();
	   					}else{
	   						Intent intent = new Intent(mContext, WapPayActivity.class);
	   						intent.putExtra("orderGenDO", orderGenDO);
	   						// Requested through the fragment's own startActivityForResult, whereas
	   						// the detail screen below uses the activity's.
	   						startActivityForResult(intent, MyOrderListActivity.REQUEST_WAP_PAY);
	   					}
	           		 }
	           	});
    		}else{
    			// Hidden explicitly because a recycled holder may still show the button from an
    			// earlier order.
    			viewHolder.orderPayBtn.setVisibility(View.GONE);
    		}
    		
    		
    		viewHolder.setOnClickListener(new View.OnClickListener() {
               	
               	 @Override
               	 public void onClick(View v) {

               		 	// Turns the tag set at bind time back into an index into the current
               		 	// orderList.
               		 	int position =  Integer.parseInt(v.getTag().toString());
                        OrderGenDO dto = orderList.get(position);
                        if(dto!=null){
	   	        			Intent orderDetailIntent = new Intent(getActivity(), MyOrderDetailActivity.class);
	   	        			orderDetailIntent.putExtra("orderGenDO", dto);
	   	        			getActivity().startActivityForResult(orderDetailIntent, MyOrderListActivity.REQUEST_ORDER_DETAIL);
                        }
               	 }
            	});
    		
    		// Clears thumbnails left on a recycled row before this order's are added.
    		viewHolder.imgsWrap.removeAllViews();
    		
    		if(!StringUtil.isBlank(orderGenDO.getImgs())){
    			String[] imgs=orderGenDO.getImgs().split(",");
    			for(int i=0;i<imgs.length;i++){
    				// Breaking once i exceeds 4 limits the loop to indexes 0 to 4; seven entries
    				// give at most five image views.
    				if(i>4)
    					break;
    				String img=imgs[i];
    				if(!StringUtil.isBlank(img))
    				  viewHolder.imgsWrap.addView(buildImageView(img));
    			}
    			
    		}
    		
    		return viewHolder;
    	}
    }
    
    /**
     * Payment helper tied to this fragment; it overrides handleResult to react to the payment
     * outcome.
     */
    class AlipayInfoImpl extends AlipayInfo {

		public AlipayInfoImpl(Activity context, OrderGenDO orderGenDO) {
			super(context, orderGenDO);
		}

		@Override
		public void handleResult(boolean isSuccess, String msg) {
			// orderGenInfoDO is inherited from AlipayInfo; its paid flag takes the outcome whether
			// the payment succeeded or not.
			orderGenInfoDO.setHasPay(isSuccess);
			if (isSuccess) {
				Toast.makeText(getActivity(), "支付成功，数据加载中....",
						Toast.LENGTH_LONG).show();
				
				// Sleeps 1500 ms off the UI thread, then switches back with runOnUiThread because
				// reflush() touches views.
				new Thread(new Runnable() {

					@Override
					public void run() {
						SystemClock.sleep(1500);
						getActivity().runOnUiThread(new Runnable() {

							@Override
							public void run() {
								
								reflush();
							}
						});
					}
				}).start();

			} else {
				// On failure the message passed in is shown as a long toast.
				toastLong(msg);
			}
		}
	};
    
}
