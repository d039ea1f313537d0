/*
 * Lets the user pick a free gift item for a promotion and records the choice in static fields on
 * ShenApplication for other screens to read. onCreate reads buyNum, promotionId and type from the
 * intent, plus the item id and index when type is non-zero. It then queries the configured
 * promotion-item URL behind a progress dialog. The activity is itself that dialog's dismiss
 * listener: on success it parses the free-item list, and only then builds the list view and
 * adapter. Tapping a row's radio button stores the item in the fields matching type 0, 1 or 2 and
 * closes the screen.
 */
package com.beldevo.client.uxiang.activities;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.beldevo.client.uxiang.R;
import com.beldevo.client.uxiang.activities.common.BaseActivity;
import com.beldevo.client.uxiang.activities.common.ThreadHelper;
import com.beldevo.client.uxiang.androidext.ShenApplication;
import com.beldevo.client.uxiang.biz.ItemDO;
import com.beldevo.client.uxiang.biz.ShopBean;
import com.beldevo.client.uxiang.biz.json.ItemHelper;
import com.beldevo.client.uxiang.config.Config;
import com.beldevo.client.uxiang.remote.RemoteManager;
import com.beldevo.client.uxiang.remote.Request;
import com.beldevo.client.uxiang.remote.Response;
import com.beldevo.client.uxiang.util.JsonUtil;

import java.util.List;
import java.util.concurrent.Future;

import org.json.JSONObject;

public class PromotionItemActivity extends BaseActivity implements DialogInterface.OnDismissListener {
	private Future<Response> responseFuture;
	private ListView mListView;
	private ShopBean mShopBean;
	private List<ItemDO> mFreeItems;
	private ListAdapter mListAdapter;
	private int buyNum;
	
	private int promotionId;
	/**
	 * Selects which ShenApplication fields a pick writes to in the click handler; it is 0 when the
	 * extra is absent.
	 */
	private int type;
	private int itemId;
	/**
	 * Index of the parent item, used only for type 2, both on the gift and as the promotionMoneys
	 * key.
	 */
	private int index;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.promotions_list);

		Bundle bundle = getIntent().getExtras();
		if(bundle != null){
			buyNum = bundle.getInt("buyNum");
			promotionId = bundle.getInt("promotionId");
			type = bundle.getInt("type");
			// The parent item id and index are read only for types other than 0.
			if(type != 0){
				itemId = bundle.getInt("id");
				index = bundle.getInt("index");
			}
		}
		request();
	}
	
	/**
	 * Called only after mFreeItems is set, since the adapter's getCount reads it.
	 */
	private void init(){
		initView();
		initViewContent();
	}

	private void request() {
		RemoteManager remoteManager = RemoteManager.getPostOnceRemoteManager();
		// Uses a query request rather than a POST, carrying buyNum, the city id and promotionId.
		Request request = remoteManager.createQueryRequest(Config.getConfig().getProperty(
				"uxiang.promotion.item.url"));
		request.addParameter("buyNum", buyNum);
		request.addParameter("cityId",  shenApplication.getAreaDO().getId());
		request.addParameter("promotionId", promotionId);
		
		ProgressDialog progressDialog = showProgressDialog(R.string.app_order_up_data);
		progressDialog.setOnDismissListener(this);
		responseFuture = shenApplication.asyInvoke(new ThreadHelper(progressDialog, request));
	}

	private void initView() {
		mListView = (ListView) findViewById(R.id.list_view);
	}

	private void initViewContent() {
		mListAdapter = new ListAdapter();
		mListView.setAdapter(mListAdapter);
	}

	/**
	 * Back clears only the type-0 selection before closing; picks stored under types 1 and 2 are
	 * kept.
	 */
	@Override
	public void handleBack(View v) {
		ShenApplication.freeItem = null;
		ShenApplication.pId = 0;
		finish();
	}
	
	@Override
	public void onDismiss(DialogInterface dialog) {
		Response response = null;
		try {
			// With no future there is nothing to read, so the screen stays empty and no message is
			// shown.
			if (responseFuture == null) {
				return;
			}
			// get() blocks until the task ends. Any exception is logged and leaves response null,
			// which is shown as an order-submit error alert.
			response = responseFuture.get();
		} catch (Exception e) {
			logError(e.toString(), e);
		}

		if (response == null) {
			alert("订单提交错误！");
		} else if (!response.isSuccess()) {
			alert(response.getMessage());
		} else {
			// 服务端处理成功
			JSONObject jsonObject = JsonUtil.getJsonObject(response.getModel());
			mFreeItems = ItemHelper.getFreeList(jsonObject);
			logError(mFreeItems.toString());
			// The list view is built only here, after the data arrives. On failure the screen
			// never gets an adapter.
			init();
		}
	}
	
	private class ListAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			return mFreeItems.size();
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			ViewHolder holder = null;
			// ViewHolder is itself the row view, so a recycled convertView is cast back to it
			// instead of being read from a tag.
			if(convertView == null){
				holder = new ViewHolder(PromotionItemActivity.this);
			}else{
				holder = (ViewHolder) convertView;
			}
			shenApplication.display(holder.goodsImg, mFreeItems.get(position).getImgs());
			
			holder.goodsTitleTV.setText(mFreeItems.get(position).getTitle());
			holder.goodsLimitHintTV.setText("点击领取");
			holder.goodsPriceTV.setText("X " + mFreeItems.get(position).getChoiceNum());
			
			// A new listener is set on every bind, so a recycled row always acts on its current
			// position.
			holder.radioBtn.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					if(type == 0){
						ShenApplication.flagForPormotion = true;
						ShenApplication.freeItem = mFreeItems.get(position);
						ShenApplication.pId = promotionId;
					}
					// Type 1 tags the gift with its parent item id and appends it to buyForList.
					if(type == 1){
						ShenApplication.flagForItemPormotion = true;
						ShenApplication.buyForPresentItem = mFreeItems.get(position);
						ShenApplication.buyForPresentItem.setMotherItemId(itemId);
						ShenApplication.buyForList.add(ShenApplication.buyForPresentItem);
						ShenApplication.buyForId = promotionId;
					}
					// Type 2 also records the parent index on the gift, stores itemId under that
					// index in promotionMoneys, and appends the gift to buyAppendList.
					if(type == 2){
						ShenApplication.flagForItemPormotion = true;
						ShenApplication.buyAppendPresentItem = mFreeItems.get(position);
						ShenApplication.buyAppendPresentItem.setMotherItemId(itemId);
						ShenApplication.buyAppendPresentItem.setMotherItemIndex(index);
						ShenApplication.promotionMoneys.put(index, itemId);
						logError("moneyes = " + ShenApplication.promotionMoneys.toString());
						ShenApplication.buyAppendList.add(ShenApplication.buyAppendPresentItem);
						ShenApplication.appendForId = promotionId;
					}
					// Every tap closes the screen, even when type matches none of the three cases.
					finish();
				}
			});
			
			return holder;
		}
		
		/**
		 * Inflates promotions_list_item into itself, so the holder is returned directly as the row
		 * view.
		 */
		private class ViewHolder extends LinearLayout{
			public ImageView goodsImg;
			public TextView goodsTitleTV;
			public TextView goodsLimitHintTV;
			public TextView goodsPriceTV;
			public RadioButton radioBtn;
			
			public ViewHolder(Context context) {
				super(context);
				View customView = LayoutInflater.from(context).inflate(R.layout.promotions_list_item, this);
				goodsImg = (ImageView) customView.findViewById(R.id.goods_img);
				goodsTitleTV = (TextView) customView.findViewById(R.id.goods_title);
				radioBtn = (RadioButton) customView.findViewById(R.id.radio_btn);
				goodsPriceTV = (TextView) customView.findViewById(R.id.goods_price);
				goodsLimitHintTV = (TextView) customView.findViewById(R.id.goods_limit_hint);
			}
		}
	}

}
