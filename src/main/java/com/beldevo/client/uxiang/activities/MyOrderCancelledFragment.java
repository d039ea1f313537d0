/*
 * Loads the user's orders with status 1 from the configured order-list URL and shows them in a
 * list. onCreateView looks up the views, wires the refresh button and calls request(). request()
 * shows the loading layout and hands an asynchronous call to the application. The response comes
 * back in onPostExecute, which parses it into orderList and posts all view changes through
 * handler. The refresh button hides itself, shows the progress bar and runs request() again.
 */
package com.beldevo.client.uxiang.activities;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.ProgressBar;

import com.beldevo.client.uxiang.R;
import com.beldevo.client.uxiang.activities.common.ThreadAid;
import com.beldevo.client.uxiang.activities.common.ThreadListener;
import com.beldevo.client.uxiang.biz.OrderGenDO;
import com.beldevo.client.uxiang.biz.OrderTypeEnum;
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

public class MyOrderCancelledFragment extends MyOrderBaseFragment implements ThreadListener {

	private ListView listView;
	private FrameLayout emptyFrameLayout;
	private FrameLayout largeLoadingLayout;
	private ProgressBar largeProgressBar;
	private Button largeRefButton;
	private View wrapView;

	private UserDO userDO;

	/**
	 * Replaced by each successful response, and a new adapter is built right after, so the list
	 * view always reads the newest list.
	 */
	private List<OrderGenDO> orderList;
	private ListAdapter listAdapter;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		mInflater = inflater;
		userDO = shenApplication.getUserInfo();
		wrapView = inflater.inflate(R.layout.my_order_list_content, container,
				false);
		largeLoadingLayout = (FrameLayout) wrapView
				.findViewById(R.id.large_more_process_framelayout);
		largeProgressBar = (ProgressBar) wrapView
				.findViewById(R.id.largeloadbar);
		largeRefButton = (Button) wrapView.findViewById(R.id.largeloadref);
		listView = (ListView) wrapView.findViewById(R.id.my_order_list_view);
		emptyFrameLayout = (FrameLayout) wrapView
				.findViewById(R.id.user_order_empty_layout);
		initViewContent();
		isGoodNetWork = shenApplication.isGoodNetWork();
		largeRefButton.setOnClickListener(new ClearClickLister());
		request();
		return wrapView;
	}

	/**
	 * 加载订单数据
	 */
	private void request() {

		// Shown before every call. Only a successful response hides it; a failure leaves it up,
		// hiding the progress bar and showing the refresh button instead.
		setViewVisiableBySynchronization(largeLoadingLayout);

		RemoteManager remoteManager = RemoteManager
				.getFullFeatureRemoteManager();

		Request request = remoteManager.createQueryRequest(Config.getConfig()
				.getProperty("uxiang.shopping.orderlist.url"));
		request.addParameter("cityId", shenApplication.getAreaDO().getId());

		request.addParameter("userId", PreferenceUtil.getUserId());
		request.addParameter("deviceId", shenApplication.getUserDO()
				.getDeviceId());
		request.addParameter("userName", userDO.getUserName());
		request.addParameter("psw", userDO.getUserPsw());
		request.addParameter("status", 1);

		// Passing this as the listener is what routes the finished response to onPostExecute.
		shenApplication.asyInvoke(new ThreadAid(this, request));
	}

	@Override
	public void onPostExecute(Response response) {
		// Both a missing response and an unsuccessful one take this path, and the loaded list and
		// adapter stay as they were.
		if (response == null || !response.isSuccess()) {
			handler.post(new Runnable() {
				@Override
				public void run() {
					setViewGoneBySynchronization(largeProgressBar);
					setViewVisiableBySynchronization(largeRefButton);
					toastShort("网络请求失败，请重新刷新");
				}
			});

			return;
		}

		// Parsing runs on the callback's thread before posting; only view work goes through
		// handler.
		JSONObject json = JsonUtil.getJsonObject(response.getModel());
		orderList = OrderHelper.getList(json);

		handler.post(new Runnable() {

			@Override
			public void run() {
				setViewGoneBySynchronization(largeLoadingLayout);
				listAdapter = new ListAdapter();
				listView.setAdapter(listAdapter);
				// The empty layout is toggled on every load, so a reload that returns orders hides
				// a previously shown empty state.
				if (CollectionUtil.isEmpty(orderList)) {
					setViewVisiableBySynchronization(emptyFrameLayout);
				} else {
					setViewGoneBySynchronization(emptyFrameLayout);
				}
			}
		});

	}

	/**
	 * 事件监听
	 * 
	 */
	class ClearClickLister implements View.OnClickListener {
		public void onClick(View v) {
			// Only the refresh button gets this listener, so the default branch does nothing.
			switch (v.getId()) {
			case R.id.largeloadref:
				setViewGoneBySynchronization(largeRefButton);
				setViewVisiableBySynchronization(largeProgressBar);
				// 刷新方法
				request();
				break;
			default:
				break;
			}
		}
	}

	private void initViewContent() {
	}

	private class ListAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			// Relies on orderList having been set; the adapter is only created after a parse.
			return orderList.size();
		}

		@Override
		public Object getItem(int position) {
			// Out-of-range positions yield null, and getView then returns the row without filling
			// it.
			return position < orderList.size() ? orderList.get(position) : null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			ViewHolder viewHolder;
			// The row view is the ViewHolder itself, so a recycled convertView is cast back and
			// refilled.
			if (null == convertView) {
				viewHolder = new ViewHolder(getActivity());
			} else {
				viewHolder = (ViewHolder) convertView;
			}

			final OrderGenDO item = (OrderGenDO) getItem(position);
			if (null == item) {
				return viewHolder;
			}

			String text;

			text = item.getCode();
			viewHolder.orderCode.setText(text);

			// Price and status text share one field, joined by five spaces.
			text = PriceUtil.showPriceYang(item.getTotalMoney())
					+ "     " + OrderTypeEnum.getStatus(item.getStatus());
			viewHolder.orderPrice.setText(text);

			text = DateUtil.format(item.getGmtCreate())
					+ "  下单" + "  1个包裹 共" + item.getItemNum() + "件";
			viewHolder.orderDetail.setText(text);

			// Every row in this list hides its pay button.
			viewHolder.orderPayBtn.setVisibility(View.GONE);
			viewHolder.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
				}
			});

			// Recycled rows still hold the previous order's images, so they are cleared before
			// adding new ones.
			viewHolder.imgsWrap.removeAllViews();
			if (!StringUtil.isBlank(item.getImgs())) {
				String[] imgArray = item.getImgs().split(",");
				// i <= 4 caps the scan at indices 0 to 4, so at most five images. For
				// "a,b,,c,d,e,f" only a, b, empty, c and d are scanned, and the blank one is
				// skipped, so four views are added.
				for (int i = 0; i < imgArray.length && i <= 4; i++) {
					String img = imgArray[i];
					if (!StringUtil.isBlank(img)) {
						viewHolder.imgsWrap.addView(buildImageView(img));
					}
				}
			}

			return viewHolder;
		}

	}
}
