/*
 * Shows the user's coupons fetched with cashType 2 as a list that pages in as it scrolls.
 * onCreateView builds the views, starts at page 1 and calls request, which sends one asynchronous
 * query through the application. onPostExecute receives the result, appends the page to
 * cashCouponList on the UI thread and refreshes ListAdapter. The adapter calls request again
 * whenever its last row is drawn, and the retry button calls it after a failure. The fields
 * isRequsting, page and isLastPage are shared by these paths: they keep one query in flight at a
 * time and stop paging once a page comes back empty.
 */
package com.beldevo.client.uxiang.activities;

import android.app.Activity;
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

public class MyCouponGuoqiFragment extends MyCouponBaseFragment implements ThreadListener {
	//large 加载更多
	private FrameLayout largeLoadingLayout;
	private ProgressBar largeProgressBar;
	private Button largeRefButton;
	private ListView listView ;
	private TextView nocouponTv;
	private ListAdapter listAdapter ;
	private List<CashCouponDO> cashCouponList;
	private View wrapView;
	/**
	 * Set by request before a query goes out and cleared once its response is handled, so rows
	 * drawn while a page is loading do not start a second query.
	 */
	private boolean isRequsting = false;
	/**
	 * Holds the number of the next page to ask for. request sends the current value and then
	 * advances it, and a failed response steps it back.
	 */
	private int page;
	/**
	 * Becomes true once a response holds no coupons. From then on request does nothing, so
	 * reaching the end of the list stops querying.
	 */
	private boolean isLastPage = false;
	private UserDO userDO;
	private FrameLayout emptyFrameLayout;
	
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    	mInflater = inflater;
    	
    	userDO = shenApplication.getUserInfo();
    	//加载界面
		wrapView = inflater.inflate(R.layout.my_coupon_list_content, container, false);
		largeLoadingLayout = (FrameLayout)wrapView.findViewById(R.id.large_more_process_framelayout);
		largeProgressBar = (ProgressBar)wrapView.findViewById(R.id.largeloadbar);
		largeRefButton = (Button)wrapView.findViewById(R.id.largeloadref);
		listView = (ListView)wrapView.findViewById(R.id.my_coupon_list_view);
		emptyFrameLayout = (FrameLayout)wrapView.findViewById(R.id.user_coupon_empty_layout);
		nocouponTv = (TextView)wrapView.findViewById(R.id.nocouponTv);
		initViewContent();
		largeRefButton.setOnClickListener(new ClearClickLister());
		page = 1;
		request();
        return wrapView;

    }
    
    private void request() {
    	// Both guards must pass. This matters because getView may call this repeatedly while the
    	// last row is redrawn.
    	if (!isRequsting && !isLastPage) {
    		isRequsting = true;
        	// The loading footer is shown before the query is built and is hidden again only on a
        	// successful response.
        	setViewVisiableBySynchronization(largeLoadingLayout);
        	RemoteManager remoteManager = RemoteManager.getFullFeatureRemoteManager();
            Request request = remoteManager
                    .createQueryRequest(Config.getConfig().getProperty("uxiang.coupon.list.url"));
            request.addParameter("cityId", shenApplication.getAreaDO().getId());
            request.addParameter("userId", PreferenceUtil.getUserId());
            request.addParameter("deviceId", shenApplication.getUserDO().getDeviceId());
            
            request.addParameter("userName", userDO.getUserName());
            request.addParameter("psw", userDO.getUserPsw());
            request.addParameter("cashType", 2);
            // Post-increment: with page at 1 this sends page 1 and leaves page at 2 for the next
            // call.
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
        // A null or unsuccessful response undoes the advance. If request sent page 2 and left page
        // at 3, this sets it back to 2, so the retry resends page 2.
        if (null == response || !response.isSuccess()) {
        	// 刷新失败
            page--;		//重新刷新时请求同一页
            isRequsting = false;
            // The progress bar is swapped for the retry button, whose click handler calls request
            // again.
            activity.runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    setViewGoneBySynchronization(largeProgressBar);
                    setViewVisiableBySynchronization(largeRefButton);
                    toastShort("网络请求失败，请重新刷新");
                }
            });
            return;
        }
    	
        JSONObject jsonObject = JsonUtil.getJsonObject(response.getModel());

        final List<CashCouponDO> list = CouponHelper.getList(jsonObject);

        // The flag is set here, off the UI-thread block, before the list is updated.
        if (CollectionUtil.isEmpty(list)) {		//数据为空，表示已经最后一页了
        	isLastPage = true;
        }
        
		activity.runOnUiThread(new Runnable() {
			public void run() {
				setViewGoneBySynchronization(largeLoadingLayout);
				
				//incrementally add it
				cashCouponList.addAll(list);
				// The in-flight flag is cleared only after the new page has been appended.
				isRequsting = false;
				// The check covers the whole accumulated list, not just this page, so the empty
				// view appears only when nothing has loaded at all.
				if (CollectionUtil.isEmpty(cashCouponList)) {
					nocouponTv.setText("您还没有过期的代金券");
					setViewVisiableBySynchronization(emptyFrameLayout);
				} else {
					setViewGoneBySynchronization(emptyFrameLayout);
					listAdapter.notifyDataSetChanged();
				}
			}
		});
    }
    
    private void initViewContent() {
    	cashCouponList = CollectionUtil.newArrayList();
    	listAdapter = new ListAdapter();
    	listView.setAdapter(listAdapter);
    }
    
    
    /**
     * Only the retry button's id is handled; any other view id falls through the switch with no
     * effect.
     */
    class ClearClickLister implements View.OnClickListener{
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.largeloadref:		//reload
				setViewGoneBySynchronization(largeRefButton);
				setViewVisiableBySynchronization(largeProgressBar);
				request();
				break;
			}
		}
    }
    
	private class ListAdapter extends BaseAdapter{

		@Override
		public int getCount() {
			return cashCouponList.size();
		}

		@Override
		public Object getItem(int pos) {
			// Positions past the end yield null, and getView then leaves the row's contents unset.
			return pos < cashCouponList.size() ? cashCouponList.get(pos) : null;
		}

		@Override
		public long getItemId(int pos) {
			return 0;
		}

		@Override
		public View getView(int pos, View convertView, ViewGroup parent) {
			ViewHolder viewHolder;
			// A recycled row is cast back to the ViewHolder that this method created for it
			// earlier.
			if (null == convertView) {
				viewHolder = new ViewHolder(getActivity());
			} else {
				viewHolder = (ViewHolder) convertView;
			}
			
			CashCouponDO cashCouponDO = (CashCouponDO) getItem(pos);
			if (null != cashCouponDO) {
				String starttime = "";
				
				// Times longer than ten characters keep only characters 0 to 9. For example, a
				// 19-character time string is cut to 10, while a 10-character one is used
				// unchanged.
				if (cashCouponDO.getStartTime().length()>10) {
					starttime = cashCouponDO.getStartTime().substring(0, 10);
				} else {
					starttime = cashCouponDO.getStartTime();
				}
				
				String endtime = "";
				if(cashCouponDO.getEndTime().length()>10){
					endtime = cashCouponDO.getEndTime().substring(0, 10);
				}else{
					endtime = cashCouponDO.getEndTime();
				}
				
				viewHolder.endTime.setText(endtime);
				viewHolder.startTime.setText(starttime);
				viewHolder.conmoney.setText("订单满" + PriceUtil.showPrice(cashCouponDO.getConditionMoney())+ "可使用(不含邮费)");
				viewHolder.money.setText("￥  " + PriceUtil.showPrice(cashCouponDO.getMoney()));
				viewHolder.leftLayout.setBackgroundColor(getResources().getColor(R.color.cash0));
			}
			// Drawing the last row asks for the next page. With 10 coupons, drawing row 9 (size
			// minus one) triggers it, and request's guards make repeated calls harmless.
			if (pos >= cashCouponList.size()-1) {
				request();
			}
			return viewHolder;
		}
		
	}
}
