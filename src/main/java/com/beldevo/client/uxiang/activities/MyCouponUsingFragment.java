/*
 * Shows the user's unused cash coupons in the same paged, scroll-loaded list, querying with
 * cashType 0 and showing its own empty-state text. request, onPostExecute and the adapter share
 * the isRequsting, isLastPage and page state: one query runs at a time, paging stops on an empty
 * page, and a failed page is asked for again through the refresh button. When the hosting
 * MyCouponListActivity has from equal to 1, each row also becomes a choice. Tapping a row returns
 * the coupon's code, or an empty code to drop the current one, as the activity result and finishes
 * the activity.
 */
package com.beldevo.client.uxiang.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.beldevo.client.uxiang.R;
import com.beldevo.client.uxiang.activities.common.ThreadAid;
import com.beldevo.client.uxiang.activities.common.ThreadListener;
import com.beldevo.client.uxiang.biz.CashCouponDO;
import com.beldevo.client.uxiang.biz.UserDO;
import com.beldevo.client.uxiang.biz.json.CouponHelper;
import com.beldevo.client.uxiang.config.Config;
import com.beldevo.client.uxiang.remote.RemoteManager;
import com.beldevo.client.uxiang.remote.Request;
import com.beldevo.client.uxiang.remote.Response;
import com.beldevo.client.uxiang.util.CollectionUtil;
import com.beldevo.client.uxiang.util.JsonUtil;
import com.beldevo.client.uxiang.util.PreferenceUtil;
import com.beldevo.client.uxiang.util.PriceUtil;

import java.util.List;

import org.json.JSONObject;

public class MyCouponUsingFragment extends MyCouponBaseFragment implements ThreadListener{

    /**
     * Guards request so only one query is in flight; it is cleared when the response is handled,
     * on success or failure.
     */
    private boolean                     isRequsting                 = false;
    /**
     * Becomes true after an empty page and stays true, ending paging for this instance.
     */
    private boolean                     isLastPage                  = false;
    private View                        wrapView;
	private ListAdapter                 listAdapter;
	private ListView                    listView;
	private List<CashCouponDO>          cashCouponList;
	private UserDO						userDO;
	/**
	 * Next page to send; it is incremented on send and decremented on a failed response, so a
	 * retry repeats the failed page.
	 */
	private int							page;
    private FrameLayout                 largeLoadingLayout;
    private ProgressBar                 largeProgressBar;
    private Button                      largeRefButton;
    private FrameLayout emptyFrameLayout;
    private TextView nocouponTv;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		mInflater = inflater;
		userDO = shenApplication.getUserInfo();
		
		wrapView = inflater.inflate(R.layout.my_coupon_list_content, container, false);
		largeLoadingLayout = (FrameLayout) wrapView.findViewById(R.id.large_more_process_framelayout);
		largeProgressBar = (ProgressBar) wrapView.findViewById(R.id.largeloadbar);
		largeRefButton = (Button) wrapView.findViewById(R.id.largeloadref);
		listView = (ListView) wrapView.findViewById(R.id.my_coupon_list_view);
		
		emptyFrameLayout = (FrameLayout) wrapView.findViewById(R.id.user_coupon_empty_layout);
		nocouponTv = (TextView) wrapView.findViewById(R.id.nocouponTv);
		
		// Creates the list and adapter before the first request, because onPostExecute appends to
		// cashCouponList.
		initViewContent();
		
		largeRefButton.setOnClickListener(new ClearClickLister());
        page = 1;
		request();
		
		return wrapView;
	}

    private void request() {
        // Without these guards, repeated binds of the last row would each send a query for a new
        // page.
        if (!isRequsting && !isLastPage) {
            isRequsting = true;
            setViewVisiableBySynchronization(largeLoadingLayout);
            
            RemoteManager remoteManager = RemoteManager.getFullFeatureRemoteManager();
            Request request = remoteManager.createQueryRequest(Config.getConfig().getProperty("uxiang.coupon.list.url"));
            request.addParameter("cityId", shenApplication.getAreaDO().getId());
            request.addParameter("userId", PreferenceUtil.getUserId());
            request.addParameter("deviceId", shenApplication.getUserDO().getDeviceId());
            request.addParameter("userName", userDO.getUserName());
            request.addParameter("psw", userDO.getUserPsw());
            request.addParameter("cashType", 0);//0 为未使用的代金券
            // Sends the current page and advances the counter, e.g. sending 1 leaves page at 2.
            request.addParameter("page", page++);
            shenApplication.asyInvoke(new ThreadAid(this, request));
        }
    }
    
    @Override
    public void onPostExecute(Response response) {
        Activity activity = getActivity();
        if (activity == null) {		//页面已关闭，不再显示
            return;
        }
        if (response != null && response.isSuccess()) {
            JSONObject json = JsonUtil.getJsonObject(response.getModel());
            final List<CashCouponDO> list = CouponHelper.getList(json);
            // A missing or empty page ends paging; the already loaded coupons stay in the list.
            if (CollectionUtil.isEmpty(list)) {
                isLastPage = true;
            }
            
            // All view and list changes are posted to the UI thread, since the adapter reads
            // cashCouponList during layout.
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    
                    setViewGoneBySynchronization(largeLoadingLayout);
      
                    cashCouponList.addAll(list);
                    isRequsting = false;
                    
                    // An empty accumulated list, which only happens when the first page is empty,
                    // shows the no-coupon message instead of the list.
                    if (CollectionUtil.isEmpty(cashCouponList)){  
                    	nocouponTv.setText("您还没有未使用的代金券");
                    	setViewVisiableBySynchronization(emptyFrameLayout);
                    }else{
                    	setViewGoneBySynchronization(emptyFrameLayout);
                        listAdapter.notifyDataSetChanged();
                    }
                }
            });
        } else {
            //失败后重试同一页
            page--;
            // Cleared outside the runnable so a refresh tap can resend right away; together with
            // page-- the same page is requested again.
            isRequsting = false;
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    setViewGoneBySynchronization(largeProgressBar);
                    setViewVisiableBySynchronization(largeRefButton);
                    toastShort("网络请求失败，请重新刷新");
                }
            });
        }
    }
	
	private void initViewContent() {
		cashCouponList = CollectionUtil.newArrayList();
		listAdapter = new ListAdapter();
		listView.setAdapter(listAdapter);
	}
	
	/**
	 * The refresh button hides itself, shows the progress bar and retries request; other ids are
	 * ignored.
	 */
	class ClearClickLister implements View.OnClickListener{
        @Override
        public void onClick(View v) {
            switch (v.getId())
            {
                case R.id.largeloadref:
                    setViewGoneBySynchronization(largeRefButton);
                    setViewVisiableBySynchronization(largeProgressBar);
                    request();
                    break;
            }
        }
    }
	
	private class ListAdapter extends  BaseAdapter{

		@Override
		public int getCount() {
			return cashCouponList.size();
		}

		@Override
		public Object getItem(int position) {
			// Returns null past the end so getView can skip binding without throwing.
			return position < cashCouponList.size() ?cashCouponList.get(position):null ;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			
			ViewHolder viewHolder;
			// A new row is created only when there is nothing to recycle; otherwise the recycled
			// view, which is a ViewHolder, is reused.
			if (convertView == null) {
				viewHolder = new ViewHolder(getActivity());
			} else {
				viewHolder = (ViewHolder) convertView;
			}
			final CashCouponDO cashCouponDO = (CashCouponDO)getItem(position);
			
			
		
			if(cashCouponDO != null){
				
				// This cast requires the fragment to be hosted by a MyCouponListActivity; from
				// equal to 1 turns on the select column and the tap handler below.
				if(((MyCouponListActivity)getActivity()).from == 1){
					
					viewHolder.selectLayout.setVisibility(View.VISIBLE);
					
					// The row whose code matches argCashCode is shown as selected and flagged, so
					// the tap handler knows whether a tap should deselect; argCashCode must be
					// non-null here or equals throws.
					if(((MyCouponListActivity)getActivity()).argCashCode.equals(cashCouponDO.getCode())){
						viewHolder.selectImageView.setImageResource(R.drawable.selectcoupon);
						cashCouponDO.setIsSelect(true);
					}else{
						viewHolder.selectImageView.setImageResource(R.drawable.unselectcoupon);
						cashCouponDO.setIsSelect(false);
					}
					
					
					final ViewHolder holder = viewHolder;
					// A new listener is set on each bind because recycled rows show different
					// coupons; it captures this row's coupon and holder.
					viewHolder.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							
							
							// Tapping the selected coupon clears the choice: an empty cashCode is
							// returned with RESULT_OK and the activity finishes.
							if(cashCouponDO.getIsSelect()){
								
								//已经选中
								
								holder.selectImageView.setImageResource(R.drawable.unselectcoupon);
								
								Intent intent = new Intent();
								intent.putExtra("cashCode", "");
							
								getActivity().setResult(Activity.RESULT_OK, intent);
								getActivity().finish();
							}else{
								
								//未选中
								if(((MyCouponListActivity)getActivity()).itemMoney >= cashCouponDO
										.getConditionMoney()){
									
									// This second check subtracts excludeCashCouponPrice: e.g.
									// itemMoney 5000, excludeCashCouponPrice 2000 and condition
									// 4000 pass the first check, but 3000 < 4000 fails here and
									// shows the long toast.
									if(((MyCouponListActivity) getActivity()).itemMoney - ((MyCouponListActivity) getActivity()).excludeCashCouponPrice
											>= cashCouponDO.getConditionMoney()){
										holder.selectImageView.setImageResource(R.drawable.selectcoupon);
										
										Intent intent = new Intent();
										intent.putExtra("cashCode", cashCouponDO.getCode());
										
										getActivity().setResult(Activity.RESULT_OK, intent);
										getActivity().finish();
									}else{
										toastLong("对不起，当前订单下不参与此代金券的商品金额过多，未满足此代金券消费金额，请确认后再使用。");
									}

					
								}else{
									// Reached when itemMoney alone is below the condition, e.g.
									// 3000 against 4000; the activity stays open so another coupon
									// can be picked.
									toastShort("您购买的商品总额未达到该代金券的使用要求金额，请重新选择");
								}
								
							}
							
							
						}
						
					});
				}else{
					// Outside selection mode the select column is hidden.
					viewHolder.selectLayout.setVisibility(View.GONE);
				}
				
				String starttime = "";
				// Keeps only the first 10 characters of longer date strings; shorter ones are
				// shown unchanged.
				if(cashCouponDO.getStartTime().length() > 10)
					starttime = cashCouponDO.getStartTime().substring(0, 10);
				else
					starttime = cashCouponDO.getStartTime();
				String endtime = "";
				
				if(cashCouponDO.getEndTime().length() > 10)
					endtime = cashCouponDO.getEndTime().substring(0, 10);
				else
					endtime = cashCouponDO.getEndTime();
				
				viewHolder.endTime.setText(endtime);
				viewHolder.startTime.setText(starttime);
				viewHolder.conmoney.setText("订单满"+PriceUtil.showPrice(cashCouponDO.getConditionMoney())+"可使用(不含邮费)");
				viewHolder.money.setText("￥  "+PriceUtil.showPrice(cashCouponDO.getMoney()));
				
				int money = cashCouponDO.getMoney();
				// Same colour bands as the used list: e.g. 300 is cash1, 800 is cash10 and 2001 is
				// cashover.
				if(money <= 300){
					viewHolder.leftLayout.setBackgroundColor(getResources().getColor(R.color.cash1));
				}else if(money > 300 && money <= 500){
					viewHolder.leftLayout.setBackgroundColor(getResources().getColor(R.color.cash5));
				}else if(money > 500 && money <= 1000){
					viewHolder.leftLayout.setBackgroundColor(getResources().getColor(R.color.cash10));
				}else if(money > 1000 && money <= 2000){
					viewHolder.leftLayout.setBackgroundColor(getResources().getColor(R.color.cash20));
				}else{
					viewHolder.leftLayout.setBackgroundColor(getResources().getColor(R.color.cashover));
				}
			}

			//滑到列表末尾时加载下一页
	        if (position >= cashCouponList.size() - 1) {
	        	// Binding the last loaded row requests the next page; the guards in request stop
	        	// duplicates and stop paging after the last page.
	        	request();
	        }
			return viewHolder;
		}


		
	}
	
}
