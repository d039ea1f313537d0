/*
 * Runs an order-confirmation screen. It sends the cart to a settlement service and fills orderBean
 * and the option lists from the reply. It then renders address, totals, item and gift rows, and
 * invoice state, and finally submits a create-order request. request() hands a query to
 * shenApplication.asyInvoke with this activity as ThreadListener, so the reply lands in
 * onPostExecute, which posts its view work through runOnUiThread. Picking a new address, coupon or
 * post way calls request() again, so prices and freight are always redrawn from a fresh
 * settlement. Submission in handleSubmit stores a Future in responseFuture, and onDismiss reads it
 * when that submit dialog closes.
 */
package com.beldevo.client.uxiang.activities;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.beldevo.client.uxiang.R;
import com.beldevo.client.uxiang.activities.common.BaseActivity;
import com.beldevo.client.uxiang.activities.common.ThreadAid;
import com.beldevo.client.uxiang.activities.common.ThreadHelper;
import com.beldevo.client.uxiang.activities.common.ThreadListener;
import com.beldevo.client.uxiang.androidext.ShenApplication;
import com.beldevo.client.uxiang.androidext.ui.linearlistivew.OrderCheckItemAdapterForLinearLayout;
import com.beldevo.client.uxiang.androidext.ui.linearlistivew.OrderCheckItemLinearLayoutForListView;
import com.beldevo.client.uxiang.biz.AddressDO;
import com.beldevo.client.uxiang.biz.Bill;
import com.beldevo.client.uxiang.biz.ItemDO;
import com.beldevo.client.uxiang.biz.OrderBean;
import com.beldevo.client.uxiang.biz.OrderGenDO;
import com.beldevo.client.uxiang.biz.PayWayBean;
import com.beldevo.client.uxiang.biz.PaywayType;
import com.beldevo.client.uxiang.biz.PostWayBean;
import com.beldevo.client.uxiang.biz.ShopBean;
import com.beldevo.client.uxiang.biz.Store;
import com.beldevo.client.uxiang.biz.TakeDate;
import com.beldevo.client.uxiang.biz.TotalShopBean;
import com.beldevo.client.uxiang.biz.UserDO;
import com.beldevo.client.uxiang.biz.json.AddressHelper;
import com.beldevo.client.uxiang.biz.json.ItemHelper;
import com.beldevo.client.uxiang.biz.json.OrderHelper;
import com.beldevo.client.uxiang.biz.json.ShoppingHelper;
import com.beldevo.client.uxiang.config.Config;
import com.beldevo.client.uxiang.remote.RemoteManager;
import com.beldevo.client.uxiang.remote.Request;
import com.beldevo.client.uxiang.remote.Response;
import com.beldevo.client.uxiang.util.CollectionUtil;
import com.beldevo.client.uxiang.util.JsonUtil;
import com.beldevo.client.uxiang.util.PreferenceUtil;
import com.beldevo.client.uxiang.util.PriceUtil;
import com.beldevo.client.uxiang.util.StringUtil;
import com.beldevo.client.uxiang.util.WeightUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.Future;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 确认订单
 */
public class OrderCheckActivity extends BaseActivity implements ThreadListener, DialogInterface.OnDismissListener {
	private View noAddressLayout;
	private View selectedAddressLayout;
	private TextView orderCheckPostInfoTv;
	private TextView addressUserNameTv;
	private TextView addressUserPhoneTv;
	private TextView addressDetailAddressTv;
	private TextView areaChaoshiTv;
	private TextView itemTotalNumTv;
	private TextView itemTotalWeightTv;
	private TextView itemMoneyTv;
	private TextView itemCouponMoneyTv;
	private TextView shoppingcartTotalMoneyTv;
	private TextView postFeeTv;
	private TextView hasPostFeeTv;
	private TextView payway1Tv;
	private TextView payway2Tv;
	private TextView order_check_note_info;

	private TextView cashCouponInfoTv;
	private TextView itemNumsTv;
	private TextView order_bill_info;

	private OrderCheckItemLinearLayoutForListView linearLayoutForListView;

	private OrderCheckItemLinearLayoutForListView presentForListView;

	private OrderCheckItemAdapterForLinearLayout layoutadpater;
	private OrderCheckItemAdapterForLinearLayout presentAdapter;

	/**
	 * init() clears this the first time it sends the user off to add or choose an address, so
	 * later replies without an address only show the empty-address layout.
	 */
	private boolean need2Address = true;
	private boolean isGoodNetWork;
	/**
	 * Shared order state: the shop bean from the intent, address, pay and post way ids, cash code,
	 * promotions and free item; request() reads it and onPostExecute writes the reply back into
	 * it.
	 */
	private OrderBean orderBean;
	/**
	 * Created by the first request() and reused by later ones; onPostExecute dismisses it on both
	 * success and failure.
	 */
	private ProgressDialog progressDialog;
	/**
	 * Filled with the cart's item id string at submit time and copied into orderGenDO in
	 * onDismiss.
	 */
	private String itemIds;
	private String note;

	/**
	 * Future for the create-order call; null until handleSubmit runs, which makes onDismiss return
	 * early.
	 */
	private Future<Response> responseFuture;
	private OrderGenDO orderGenDO;
	/**
	 * The lists below are allocated in onCreate and refilled by the pare* methods on each
	 * settlement reply; a reply without the matching array leaves the old contents.
	 */
	private List<PostWayBean> postWayList;
	private List<PayWayBean> payWayList;
	private List<Store> storeList;
	private List<Bill> billList;
	private List<TakeDate> datesList;

	private View layout_invoice;
	private View present_txt;

	private View showMoreItemLayout;

	/**
	 * Set from the "callback" extra in onNewIntent, -1 when absent.
	 */
	private int resultCode;
	/**
	 * Take-date value from onNewIntent, sent as reserveTakeTime only when storeId is nonzero.
	 */
	private String dateId;

	private UserDO userDO;

	/**
	 * Number of gift rows built by the last viewItemList call.
	 */
	private int totalPresentNum;

	/**
	 * Post way id sent with every settlement request; 0 until a row is picked in the post-way
	 * dialog.
	 */
	private int defaultPostWayId = 0;

	/**
	 * Store chosen through onNewIntent; 0 means none, so handleSubmit then sends neither storeId
	 * nor reserveTakeTime.
	 */
	private int storeId = 0;

	/**
	 * Raw "json" extra from the launching intent, sent back unchanged as promotionInfo on submit
	 * when a free item is shown.
	 */
	private String json;

	/**
	 * The pay or post way dialog currently shown; the dialog's cancel icon and row listeners close
	 * it through this field.
	 */
	MyDialog wayDialog;
	/**
	 * Rows whose position equals these get the selected icon; starting at 10 matches no row in a
	 * list of ten or fewer entries until the user picks one.
	 */
	private int postPosition = 10;
	private int payPostion = 10;

	private boolean hasInvoice = false;// 是否可以开发票

	/**
	 * total.excludeCashCouponPrice from the last settlement reply, handed to the coupon list
	 * screen.
	 */
	private int excludeCashCouponPrice = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.order_check);

		itemIds = "";

		noAddressLayout = findViewById(R.id.no_address_layout);
		selectedAddressLayout = findViewById(R.id.selected_address_layout);

		orderCheckPostInfoTv = (TextView) findViewById(R.id.order_check_post_info);
		areaChaoshiTv = (TextView) findViewById(R.id.area_chaoshi_tv);
		itemTotalNumTv = (TextView) findViewById(R.id.item_total_num_tv);
		itemTotalWeightTv = (TextView) findViewById(R.id.item_total_weight_tv);
		postFeeTv = (TextView) findViewById(R.id.post_fee_tv);
		shoppingcartTotalMoneyTv = (TextView) findViewById(R.id.shopping_cart_total_money);
		hasPostFeeTv = (TextView) findViewById(R.id.has_post_fee_tv);
		addressDetailAddressTv = (TextView) findViewById(R.id.user_address_address_tv);
		addressUserNameTv = (TextView) findViewById(R.id.user_address_username_tv);
		addressUserPhoneTv = (TextView) findViewById(R.id.user_address_phone_tv);
		payway1Tv = (TextView) findViewById(R.id.order_check_payway1);
		payway2Tv = (TextView) findViewById(R.id.order_check_payway2);

		cashCouponInfoTv = (TextView) findViewById(R.id.order_check_cash_coupon_info);
		order_check_note_info = (TextView) findViewById(R.id.order_check_note_info);
		linearLayoutForListView = (OrderCheckItemLinearLayoutForListView) findViewById(R.id.order_check_item_list);

		presentForListView = (OrderCheckItemLinearLayoutForListView) findViewById(R.id.order_check_present_list);

		order_bill_info = (TextView) findViewById(R.id.order_bill_info);
		layout_invoice = findViewById(R.id.layout_invoice);

		present_txt = findViewById(R.id.present_txt);

		itemNumsTv = (TextView) findViewById(R.id.order_check_nums);
		itemMoneyTv = (TextView) findViewById(R.id.shopping_cart_item_money);
		itemCouponMoneyTv = (TextView) findViewById(R.id.shopping_cart_coupon_money);
		showMoreItemLayout = findViewById(R.id.show_more_item_layout);
		areaChaoshiTv.setText(shenApplication.getAreaDO().getCoopName());

		orderBean = new OrderBean();
		Bundle bunde = getIntent().getExtras();
		// request() reads orderBean.getShopBean() for city, items and counts, so the launching
		// intent is expected to carry a serializable "shopBean" extra.
		if (bunde != null) {
			ShopBean shopBean = (ShopBean) bunde.getSerializable("shopBean");
			orderBean.setShopBean(shopBean);
			json = bunde.getString("json");
		}
		isGoodNetWork = shenApplication.isGoodNetWork();

		// With a new orderBean both the old and new codes are null, so this only clears the code
		// and sends no request; the lists below must exist before request(), because its reply is
		// parsed into them.
		setCashCouponMoney(null);
		userDO = shenApplication.getUserInfo();
		postWayList = CollectionUtil.newArrayList();
		payWayList = CollectionUtil.newArrayList();
		storeList = CollectionUtil.newArrayList();
		datesList = CollectionUtil.newArrayList();
		billList = CollectionUtil.newArrayList();
		request();
	}

	@Override
	public void onResume() {
		super.onResume();

		if (ShenApplication.billType == 0) {
			order_bill_info.setText("个人");
		} else {
			order_bill_info.setText("单位");
		}
		logError("billId = " + ShenApplication.billId);
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		resultCode = intent.getIntExtra("callback", -1);
		storeId = intent.getExtras().getInt("store");
		dateId = intent.getExtras().getString("takeDate");
	}

	/**
	 * Builds the settlement query from orderBean and the static promotion selections and runs it
	 * asynchronously; the result comes back through onPostExecute on this activity.
	 */
	private void request() {
		if (progressDialog == null) {
			progressDialog = showProgressDialog(R.string.app_up_data);
		}
		progressDialog.show();

		RemoteManager remoteManager = RemoteManager.getFullFeatureRemoteManager();
		Request request = remoteManager.createQueryRequest(Config.getConfig().getProperty("uxiang.shopping.settlement.url"));
		// Region ids are sent only once an address is known; before that the server may return
		// userDefaultAddress, which onPostExecute adopts.
		if (orderBean.getAddressDO() != null) {
			request.addParameter("addressProviceId", orderBean.getAddressDO().getProviceId());
			request.addParameter("addressCityId", orderBean.getAddressDO().getCityId());
			request.addParameter("addressCreaId", orderBean.getAddressDO().getAreaId());
		}

		request.addParameter("cityId", orderBean.getShopBean().getCityId());
		request.addParameter("itemIds", orderBean.getShopBean().itemIdsStr());
		request.addParameter("nums", orderBean.getShopBean().numsStr());
		request.addParameter("userId", PreferenceUtil.getUserId());
		request.addParameter("deviceId", shenApplication.getUserDO().getDeviceId());
		request.addParameter("userName", userDO.getUserName());
		request.addParameter("psw", userDO.getUserPsw());
		request.addParameter("postwayId", defaultPostWayId);
		logError("promotionItemJson = " + CollectionUtil.wipeOut(ShenApplication.promotionItem));
		request.addParameter("promotionItemJson",
				JsonUtil.changeArrayDateToJson(CollectionUtil.wipeOut(ShenApplication.promotionItem)));

		// Only the first entry of the wiped fallPromotionItem list is sent; an empty list sends
		// the literal "[]".
		if ((ShenApplication.fallPromotionItem).size() > 0)
			request.addParameter(
					"fullPromotionItemJson",
					JsonUtil.fullPromotionItemJson(CollectionUtil.wipeOut(ShenApplication.fallPromotionItem).get(0)));
		else
			request.addParameter("fullPromotionItemJson", "[]");

		// The free-item flag is recomputed from the shop bean on every request; it decides both
		// promotionInfo here and whether onPostExecute stores the reply's free item.
		orderBean.setShowFreeItem(orderBean.getShopBean().isUserGetFreeItemFlag());
		if (orderBean.isShowFreeItem()) {
			request.addParameter("promotionInfo", orderBean.getShopBean().getPromotionDO().getId());
		}
		// setCashCouponMoney stores the new code before calling request(), so the server prices
		// the order with the coupon just chosen; a blank code sends no coupon.
		if (!StringUtil.isBlank(orderBean.getCashCode())) {// 如果当前有优惠券
			request.addParameter("cashCode", orderBean.getCashCode());
		}

		shenApplication.asyInvoke(new ThreadAid(this, request));
	}

	@Override
	public void onPostExecute(final Response response) {
		if (response == null || !(response.isSuccess())) {
			progressDialog.dismiss();
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					toastLong(response == null ? "网络请求失败" : response.getMessage());
					OrderCheckActivity.this.finish();
				}
			});
			return;
		}

		// Missing numeric fields default to 0 and hasInvoice to false, so an absent cashCodeInfo
		// means no coupon deduction.
		JSONObject json = JsonUtil.getJsonObject(response.getModel());
		JSONObject dataJson = JsonUtil.getJSONObject(json, "data");
		JSONObject totalJson = JsonUtil.getJSONObject(dataJson, "total");
		JSONObject cashCodeInfoJson = JsonUtil.getJSONObject(dataJson, "cashCodeInfo");

		JSONArray postWayArrayList = JsonUtil.getJsonArray(dataJson, "postWayList");
		JSONArray payWayArrayList = JsonUtil.getJsonArray(dataJson, "payWayList");

		JSONArray items = JsonUtil.getJsonArray(dataJson, "item");

		JSONArray invoices = JsonUtil.getJsonArray(dataJson, "invoiceList");

		JSONArray bySelfAddList = JsonUtil.getJsonArray(dataJson, "storeList");

		JSONArray takeDates = JsonUtil.getJsonArray(dataJson, "takeDates");

		JSONArray promotionArrayList = JsonUtil.getJsonArray(dataJson, "promotionList");
		JSONArray fullPromotionArrayList = JsonUtil.getJsonArray(dataJson, "fullPromotionList");// 满减活动

		List<ItemDO> itemList = ItemHelper.getListFromArray(items);

		JSONObject userDefaultAddressJson = JsonUtil.getJSONObject(dataJson, "userDefaultAddress");
		// The reply's default address replaces the current one only when present; otherwise the
		// address picked on this screen stays.
		if (userDefaultAddressJson != null) {
			AddressDO addressDO = AddressHelper.getAddressInfo(userDefaultAddressJson);
			orderBean.setAddressDO(addressDO);
		}

		final int freight = JsonUtil.getInt(totalJson, "freight", 0);
		final int totalNum = JsonUtil.getInt(totalJson, "totalNum", 0);
		orderBean.getShopBean().getTotalShopBean().setTotalNum(totalNum);
		orderBean.getShopBean().getTotalShopBean().setTotalPrice(JsonUtil.getInt(totalJson, "totalPrice", 0));
		excludeCashCouponPrice = JsonUtil.getInt(totalJson, "excludeCashCouponPrice", 0);// 获取除代金券以外总额
		ItemDO freeItem = OrderHelper.getFreeItem(dataJson);

		final int cashMoney = JsonUtil.getInt(cashCodeInfoJson, "money", 0);

		hasInvoice = JsonUtil.getBoolean(dataJson, "hasInvoice", false);// 该城市是不是有发票

		// Lists are parsed here, before the posted runnable, because the runnable reads billList.
		parePostWayList(postWayArrayList);
		parePayWayList(payWayArrayList);
		pareBySelfAddList(bySelfAddList);
		pareTakeDates(takeDates);
		pareBillList(invoices);

		// The code echoed by the server overwrites the local one directly, without the change
		// check that setCashCouponMoney does, so no extra request is sent.
		String cashCode = JsonUtil.getString(cashCodeInfoJson, "code", null);
		orderBean.getShopBean().setItemList(itemList);
		orderBean.setPromotionList(ShoppingHelper.parseSeriePromotions(promotionArrayList));
		orderBean.setFullPromotionList(ShoppingHelper.parseSeriePromotions(fullPromotionArrayList));// 满减活动

		orderBean.setCashMoney(cashMoney);
		orderBean.setCashCode(cashCode);
		// The free item is stored only when request() set the flag; otherwise the earlier value is
		// kept.
		if (orderBean.isShowFreeItem()) {
			orderBean.setFreeItem(freeItem);
		}

		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// viewItemList must run before init so the rows exist whether or not init opens
				// the address screen.
				viewItemList(false);
				init();
				boolean hasFree = (orderBean.isShowFreeItem() && orderBean.getFreeItem() != null);
				// The free item counts as one extra: totalNum 5 with a free item gives 6, over 5,
				// so the "view more" text and down arrow appear; 5 without one hides the show-more
				// row.
				int showTotal = totalNum + (hasFree ? 1 : 0);
				if (showTotal > 5) {
					itemNumsTv.setText(String.format("共 %s 件商品，查看更多", showTotal));
					itemNumsTv.setCompoundDrawablesWithIntrinsicBounds(null, null, getResources().getDrawable(R.drawable.backnew_bottom), null);
				} else {
					showMoreItemLayout.setVisibility(View.GONE);
				}
				TotalShopBean totalShopBean = orderBean.getShopBean().getTotalShopBean();
				itemTotalNumTv.setText(new StringBuilder(String.valueOf(showTotal)).toString());
				itemTotalWeightTv.setText(WeightUtil.showNoKg(totalShopBean.getTotalWeight()));
				postFeeTv.setText(PriceUtil.showPriceYang(freight));
				hasPostFeeTv.setText(PriceUtil.showPriceYang(freight));
				itemMoneyTv.setText(PriceUtil.showPriceYang(totalShopBean.getTotalPrice()));
				logError("txt = " + itemMoneyTv.getText().toString() + "  totalPrice = " + totalShopBean.getTotalPrice());

				itemCouponMoneyTv.setText(PriceUtil.showPriceYang(orderBean.getCashMoney()));
				cashCouponInfoTv
						.setText(orderBean.getCashMoney() > 0 ? new StringBuilder(String.valueOf(PriceUtil.showPrice(orderBean.getCashMoney()))).append("代金券")
								.toString() : "未使用代金券");
				// Amount payable is totalPrice + freight - cashMoney before formatting, for
				// example 10000 + 500 - 1000 = 9500.
				shoppingcartTotalMoneyTv.setText(PriceUtil.showPriceYang(totalShopBean.getTotalPrice() + freight - orderBean.getCashMoney()));

				if (hasInvoice) {// 判断是不是能开发票
					setViewVisiableBySynchronization(layout_invoice);
					// With invoices allowed but none saved, the label prompts to add one,
					// replacing what onResume wrote.
					if (billList.size() < 1) {
						order_bill_info.setText("添加发票");
					}
				} else {
					setViewGoneBySynchronization(layout_invoice);
				}

			}
		});
		// Runs right after the runnable is posted, so the dialog may close before the views are
		// redrawn.
		progressDialog.dismiss();
	}

	@Override
	public void onDismiss(DialogInterface dialog) {
		Response response = null;
		try {
			if (responseFuture == null) {
				return;
			}
			response = responseFuture.get();
		} catch (Exception ex) {
			logError(ex.toString(), ex);
		}
		if (response == null) {
			alert("订单提交错误！");
		} else if (!(response.isSuccess())) {
			alert(response.getMessage());
		} else {
			JSONObject json = JsonUtil.getJsonObject(response.getModel());
			orderGenDO = OrderHelper.getData(json);
			// Pay way and item ids come from local state, not from the reply; when checkDataRule
			// fails only a toast is shown and the user stays here.
			orderGenDO.setPaywayId(orderBean.getPaywayId());
			orderGenDO.setItemIds(itemIds);
			if (!orderGenDO.checkDataRule()) {
				toastLong("参数异常");
			} else {
				handle2Success();
			}
		}
	}

	/**
	 * Records purchase counts, clears the stored cart for this city, resets flagForPormotion,
	 * opens OrderCreatedActivity with orderGenDO, then finishes so back does not return to the
	 * submitted order.
	 */
	private void handle2Success() {

		recordBuyItems(orderBean.getShopBean().getItemList());
		PreferenceUtil.clearShoppingList(orderBean.getShopBean().getCityId());
		ShenApplication.flagForPormotion = false;
		Intent intent = new Intent(this, OrderCreatedActivity.class);
		intent.putExtra("orderGenDO", orderGenDO);
		startActivity(intent);
		finish();
	}

	/**
	 * Passes each purchased item to the item service's addBuyNums; an empty list records nothing.
	 */
	private void recordBuyItems(List<ItemDO> itemList) {
		if (CollectionUtil.isEmpty(itemList)) {
			return;
		}
		for (ItemDO item : itemList) {
			shenApplication.getItemService().addBuyNums(item);
		}
	}

	/**
	 * True when the chosen pay way id is cash_after or card_after.
	 */
	private boolean isOrderSuccess() {// 是否是支付成功的订单
		int pawayId = orderBean.getPaywayId();
		return (pawayId == PaywayType.cash_after.getId() || pawayId == PaywayType.card_after.getId());
	}

	/**
	 * If no address is set and the user hasn't been sent yet, it opens the address flow once;
	 * otherwise it shows the current address, or the empty layout for null. Returns true only in
	 * that second branch.
	 */
	private boolean init() {
		boolean setData = false;
		if (orderBean.getAddressDO() == null && need2Address) {
			need2Address = false;
			handleAddress(null);
		} else {
			setAddressInfo(orderBean.getAddressDO());
			setData = true;
		}

		return setData;
	}

	/**
	 * Rebuilds the item and gift rows from orderBean. Each promotion and full-promotion item is
	 * tagged with its promotion's info through setpTitle and added to the gift list. showAll is
	 * passed to both adapters and picks the arrow drawable.
	 */
	private void viewItemList(boolean showAll) {
		linearLayoutForListView.removeAllViews();
		presentForListView.removeAllViews();
		List<ItemDO> itemList = orderBean.getShopBean().getItemList();
		List<ItemDO> presentList = CollectionUtil.newArrayList();

		for (int i = 0; i < orderBean.getPromotionList().size(); i++) {
			for (int j = 0; j < orderBean.getPromotionList().get(i).getItems().size(); j++) {
				orderBean.getPromotionList().get(i).getItems().get(j).setpTitle(orderBean.getPromotionList().get(i).getInfo());
				presentList.add(orderBean.getPromotionList().get(i).getItems().get(j));
			}
		}
		for (int i = 0; i < orderBean.getFullPromotionList().size(); i++) {
			for (int j = 0; j < orderBean.getFullPromotionList().get(i).getItems().size(); j++) {
				orderBean.getFullPromotionList().get(i).getItems().get(j).setpTitle(orderBean.getFullPromotionList().get(i).getInfo());
				presentList.add(orderBean.getFullPromotionList().get(i).getItems().get(j));
			}
		}
		// Gift header and list are only hidden here; this method never sets them visible.
		if (presentList.size() < 1) {// 如果没有赠送活动的商品
			setViewGoneBySynchronization(present_txt);
			setViewGoneBySynchronization(presentForListView);
		}
		// Returning here happens after the views were cleared, so an empty cart shows no rows.
		if (CollectionUtil.isEmpty(itemList)) {
			return;
		}

		// itemList is the shop bean's own list, so the free item is appended in place;
		// alreadyHasFree stops a second append when handleShowItem rebuilds the rows.
		if (orderBean.isShowFreeItem() && orderBean.getFreeItem() != null && !alreadyHasFree(itemList, orderBean.getFreeItem())) {
			itemList.add(orderBean.getFreeItem());
		}
		List<HashMap<String, Object>> list = new ArrayList<HashMap<String, Object>>();
		for (ItemDO item : itemList) {
			HashMap<String, Object> map = new HashMap<String, Object>();
			map.put("title", item.getTitle());
			// Zero-priced cart rows show the activity label and a bare count, while priced rows
			// show the price and "x" plus the count.
			if (item.getPrice() == 0) {
				map.put("price", "活动");
				map.put("num", item.getChoiceNum());
			} else {
				map.put("price", PriceUtil.showPriceYang(item.getPrice()));
				map.put("num", "x" + item.getChoiceNum());
			}

			list.add(map);
		}

		List<HashMap<String, Object>> present_list = new ArrayList<HashMap<String, Object>>();
		logError("List = " + list.size());

		for (ItemDO item : presentList) {
			HashMap<String, Object> map = new HashMap<String, Object>();
			map.put("title", item.getTitle());
			// Zero-priced gift rows show their promotion's title in the price column.
			if (item.getPrice() == 0) {
				map.put("price", item.getpTitle());
				map.put("num", "x" + item.getChoiceNum());
			} else {
				map.put("price", PriceUtil.showPriceYang(item.getPrice()));
				map.put("num", "x" + item.getChoiceNum());

			}
			present_list.add(map);

		}
		totalPresentNum = presentList.size();

		layoutadpater = new OrderCheckItemAdapterForLinearLayout(this, list, R.layout.order_check_item_new, new String[] { "title", "price", "num" }, new int[] {
				R.id.item_name_tv, R.id.item_price_tv, R.id.item_num_tv });
		presentAdapter = new OrderCheckItemAdapterForLinearLayout(this, present_list, R.layout.order_check_item_new, new String[] { "title", "price", "num" },
				new int[] { R.id.item_name_tv, R.id.item_price_tv, R.id.item_num_tv });

		layoutadpater.setShowAll(showAll);
		presentAdapter.setShowAll(showAll);
		linearLayoutForListView.setAdapter(layoutadpater);
		presentForListView.setAdapter(presentAdapter);
		if (showAll) {
			itemNumsTv.setCompoundDrawablesWithIntrinsicBounds(null, null, getResources().getDrawable(R.drawable.backnew_top), null);
		} else {
			itemNumsTv.setCompoundDrawablesWithIntrinsicBounds(null, null, getResources().getDrawable(R.drawable.backnew_bottom), null);
		}
	}

	/**
	 * Checks only the last element, where viewItemList appends the free item; a match needs the
	 * same id and zero old and new price. For example, a last item with id 42 and prices 0/0,
	 * against a free item with id 42, returns true. The caller ensures the list is not empty.
	 */
	private boolean alreadyHasFree(List<ItemDO> itemList, ItemDO freeItem) {
		ItemDO item = itemList.get(itemList.size() - 1);
		if (item.getId() == freeItem.getId() && item.getOldPrice() == 0 && item.getNewPrice() == 0) {
			return true;
		}
		return false;
	}

	/**
	 * Without an address it opens AddressAddOrEditActivity with laiyuan 1, otherwise the address
	 * list with the current id; both use request code 1, which onActivityResult routes to
	 * setAddress.
	 */
	public void handleAddress(View view) {
		if (orderBean.getAddressDO() == null) {
			Intent i = new Intent(this, AddressAddOrEditActivity.class);
			i.putExtra("laiyuan", 1);
			startActivityForResult(i, 1);
		} else {
			Intent i = new Intent(this, AddressListManageActivity.class);
			i.putExtra("addressId", orderBean.getAddressDO().getId());
			startActivityForResult(i, 1);
		}
	}

	public void handlePayway(View view) {
		// MyDialog shows the pay-way list for any title other than the post-way title that
		// handlePostInfo passes.
		wayDialog = new MyDialog(this, R.style.MyDialog, "选择支付方式");
		wayDialog.show();
	}

	/**
	 * Request code 7 routes the result to setCashCoupon; the current code and both totals are
	 * passed to the coupon list.
	 */
	public void handleUseCashCoupon(View view) {
		Intent i = new Intent(this, MyCouponListActivity.class);
		i.putExtra("to", 1);
		i.putExtra("cashCode", orderBean.getCashCode());
		i.putExtra("itemMoney", orderBean.getShopBean().getTotalShopBean().getTotalPrice());
		i.putExtra("excludeCashCouponPrice", excludeCashCouponPrice);
		startActivityForResult(i, 7);
	}

	/**
	 * Opens the last saved invoice for editing (type 1), or an empty form (type 0) when none
	 * exist. onActivityResult has no branch for 21; the label is refreshed in onResume.
	 */
	public void handleBill(View view) {
		Intent i = new Intent(this, BillEditActivity.class);
		if (billList.size() > 0) {
			i.putExtra("type", 1);
			i.putExtra("bill", billList.get(billList.size() - 1));
		} else {
			i.putExtra("type", 0);
		}
		startActivityForResult(i, 21);
	}

	/**
	 * The show-all state lives in the view's tag: a null or false tag becomes true on this tap,
	 * and a true tag becomes false. The rows are rebuilt only when the adapter's current mode
	 * differs.
	 */
	public void handleShowItem(View view) {
		Boolean showAll = (Boolean) view.getTag();
		if (showAll == null || !showAll) {
			showAll = false;
		}
		showAll = !showAll;
		view.setTag(showAll);
		if (layoutadpater.isShowAll() != showAll) {
			viewItemList(showAll);
		}
	}

	/**
	 * Checks run in order: address, then pay way id, then post way id, and both ids must be at
	 * least 1. Only then is the create request built, mirroring the settlement parameters plus
	 * addressId, paywayId, invoiceId from ShenApplication.billId, store and note.
	 */
	public void handleSubmit(View view) {
		if (orderBean.getAddressDO() == null) {
			toastLong("请先填写收获地址");
		} else if (orderBean.getPaywayId() < 1) {
			toastLong("请先选择支付方式");
		} else if (orderBean.getPostWay() < 1) {
			toastLong("请先选择配送方式");
		} else {
			RemoteManager remoteManager = RemoteManager.getFullFeatureRemoteManager();
			Request request = remoteManager.createQueryRequest(Config.getConfig().getProperty("uxiang.shopping.create.url"));
			itemIds = orderBean.getShopBean().itemIdsStr();

			request.addParameter("addressId", orderBean.getAddressDO().getId());
			request.addParameter("paywayId", orderBean.getPaywayId());
			request.addParameter("postwayId", orderBean.getPostWay());
			request.addParameter("cityId", orderBean.getShopBean().getCityId());
			request.addParameter("itemIds", itemIds);
			request.addParameter("nums", orderBean.getShopBean().numsStr());
			request.addParameter("userId", PreferenceUtil.getUserId());
			request.addParameter("deviceId", shenApplication.getUserDO().getDeviceId());
			request.addParameter("userName", userDO.getUserName());
			request.addParameter("psw", userDO.getUserPsw());
			request.addParameter("invoiceId", ShenApplication.billId);

			request.addParameter("promotionItemJson",
					JsonUtil.changeArrayDateToJson(CollectionUtil.wipeOut(ShenApplication.promotionItem)));

			if ((ShenApplication.fallPromotionItem).size() > 0)
				request.addParameter(
						"fullPromotionItemJson",
						JsonUtil.fullPromotionItemJson(CollectionUtil.wipeOut(ShenApplication.fallPromotionItem)
								.get(0)));
			else
				request.addParameter("fullPromotionItemJson", "[]");

			if (storeId != 0) {
				request.addParameter("reserveTakeTime", dateId);
				request.addParameter("storeId", storeId);
			}

			// The note is read back from the label that setNote fills, so an empty label sends no
			// note.
			if (order_check_note_info.getText().toString().length() > 0) {
				request.addParameter("note", order_check_note_info.getText().toString());
			}

			if (!StringUtil.isBlank(orderBean.getCashCode())) {// 如果当前有优惠券
				request.addParameter("cashCode", orderBean.getCashCode());
			}

			// Unlike the settlement request, which sends the promotion id, this sends the raw json
			// extra from the launching intent.
			if (orderBean.getFreeItem() != null && orderBean.isShowFreeItem()) {
				request.addParameter("promotionInfo", json);
			}

			// A new local dialog, separate from the settlement progressDialog field, so only the
			// submit dialog carries the onDismiss listener.
			ProgressDialog progressDialog = showProgressDialog(R.string.app_order_up_data);
			progressDialog.setOnDismissListener(this);
			responseFuture = shenApplication.asyInvoke(new ThreadHelper(progressDialog, request));
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean handled = false;
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			handleBack(null);
			handled = true;
		}
		return handled ? handled : super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
		case 1: // 地址
			setAddress(resultCode, data);
			break;
		case 2: // 支付方式
			setPayway(resultCode, data);
			break;
		case 22:
			setNote(resultCode, data);
			break;
		case 7: // 现金券
			setCashCoupon(resultCode, data);
			break;
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Copies the "note" extra into the label only for RESULT_OK with data; handleSubmit later
	 * reads that label.
	 */
	private void setNote(int resultCode, Intent data) {
		if (data == null) {
			logError("1111111111111");
		} else {
			if (resultCode == RESULT_OK) {
				logError("2222222222222222222" + data.getExtras().get("note").toString());
				order_check_note_info.setText(data.getExtras().get("note").toString());
			}
		}
	}

	/**
	 * A null intent is ignored; an OK result goes through setCashCouponMoney, which requests a new
	 * settlement only if the code changed.
	 */
	private void setCashCoupon(int resultCode, Intent data) {
		if (data == null) {
			return;
		}
		if (resultCode == RESULT_OK) {
			setCashCouponMoney(data.getStringExtra("cashCode"));
		}
	}

	/**
	 * A null intent clears the address and shows the empty layout without a new request. An OK
	 * result sets the address and re-requests, so freight is priced for the new region.
	 */
	private void setAddress(int resultCode, Intent data) {
		if (data == null) {
			setAddressInfo(null);
			return;
		}
		if (resultCode == RESULT_OK) {
			AddressDO addressDO = (AddressDO) data.getExtras().getSerializable("addressDO");
			setAddressInfo(addressDO);
			request();
		}
	}

	/**
	 * Stores the new code first, then re-requests only on a change. For example, old "A" with new
	 * null counts as a change, because "A".equals(null) is false, so the next request carries no
	 * coupon; null to null does not.
	 */
	private void setCashCouponMoney(String cashCouponCode) {
		String oldCashCode = orderBean.getCashCode();
		orderBean.setCashCode(cashCouponCode);
		boolean changed = false;
		if (oldCashCode == null) {// 原来没有现金券
			if (cashCouponCode != null) {
				changed = true;
			}
		} else {// 原来有现金券
			if (!oldCashCode.equals(cashCouponCode)) {// 使用了新的现金券
				changed = true;
			}
		}

		if (changed) {
			request();
		}
	}

	/**
	 * Toggles the empty and filled address layouts; the phone falls back to the landline when the
	 * cell number is empty, and the address is province, city, area and street joined without
	 * separators.
	 */
	private void setAddressInfo(AddressDO addressDO) {
		orderBean.setAddressDO(addressDO);
		if (addressDO == null) {
			noAddressLayout.setVisibility(View.VISIBLE);
			selectedAddressLayout.setVisibility(View.GONE);
		} else {
			noAddressLayout.setVisibility(View.GONE);
			selectedAddressLayout.setVisibility(View.VISIBLE);
			String phone = addressDO.getCellPhone();
			if (StringUtil.isEmpty(phone)) {
				phone = addressDO.getTelphone();
			}

			addressUserNameTv.setText(addressDO.getUserName());
			addressUserPhoneTv.setText(phone);
			addressDetailAddressTv.setText(new StringBuilder(String.valueOf(addressDO.getProvice())).append(addressDO.getCity()).append(addressDO.getArea())
					.append(addressDO.getAddress()).toString());
		}
	}

	/**
	 * A null intent is ignored, and only RESULT_OK applies the "paywayId" extra.
	 */
	private void setPayway(int resultCode, Intent data) {
		if (data == null) {
			return;
		}
		if (resultCode == RESULT_OK) {
			int paywayId = data.getExtras().getInt("paywayId");
			setPaywayInfo(paywayId);
		}
	}

	/**
	 * A positive id is stored and labelled through PaywayType; zero or less shows the red
	 * not-selected prompt and leaves orderBean's pay way as it was.
	 */
	private void setPaywayInfo(int paywayId) {
		if (paywayId > 0) {
			orderBean.setPaywayId(paywayId);

			payway1Tv.setTextColor(this.getResources().getColor(R.color.black));
			payway1Tv.setText(R.string.order_check_payway_selected);
			payway2Tv.setText(PaywayType.getPayway(paywayId).getMeaning());
		} else {
			payway1Tv.setTextColor(this.getResources().getColor(R.color.red));
			payway1Tv.setText(R.string.order_check_payway_not_selected);
			payway2Tv.setText("");
		}
	}

	/**
	 * A null array leaves storeList untouched; entries that fail to parse are skipped.
	 */
	private void pareBySelfAddList(JSONArray jsonArray) {
		if (jsonArray == null)
			return;
		storeList.clear();
		for (int index = 0; index < jsonArray.length(); index++) {
			try {
				JSONObject jsonObject = jsonArray.getJSONObject(index);
				Store bean = new Store(JsonUtil.getInt(jsonObject, "id", 0), JsonUtil.getString(jsonObject, "name", null));
				storeList.add(bean);
			} catch (JSONException e) {
				continue;
			}
		}
	}

	/**
	 * Same handling as the store list: null leaves datesList as it was, and unreadable entries are
	 * skipped.
	 */
	private void pareTakeDates(JSONArray jsonArray) {
		if (jsonArray == null)
			return;
		datesList.clear();
		for (int index = 0; index < jsonArray.length(); index++) {
			try {
				JSONObject jsonObject = jsonArray.getJSONObject(index);
				TakeDate bean = new TakeDate(JsonUtil.getString(jsonObject, "keyName", null), JsonUtil.getString(jsonObject, "value", null));
				datesList.add(bean);
			} catch (JSONException e) {
				continue;
			}
		}
	}

	/**
	 * The post way id is read from "keyName" as an int, defaulting to 0, and the display name from
	 * "value".
	 */
	private void parePostWayList(JSONArray jsonArray) {
		if (jsonArray == null)
			return;
		postWayList.clear();
		for (int index = 0; index < jsonArray.length(); index++) {
			try {
				JSONObject jsonObject = jsonArray.getJSONObject(index);
				PostWayBean bean = new PostWayBean(JsonUtil.getInt(jsonObject, "keyName", 0), JsonUtil.getString(jsonObject, "value", null));
				postWayList.add(bean);
			} catch (JSONException e) {
				continue;
			}
		}
	}

	/**
	 * A failed entry prints its stack trace and the loop continues with the next one.
	 */
	private void pareBillList(JSONArray jsonArray) {
		if (jsonArray == null)
			return;

		billList.clear();

		for (int i = 0; i < jsonArray.length(); i++) {
			try {
				JSONObject obj = jsonArray.getJSONObject(i);
				Bill bill = new Bill();
				bill.setId(JsonUtil.getInt(obj, "id", 0));
				bill.setTitleType(JsonUtil.getInt(obj, "titleType", 0));
				bill.setTitle(JsonUtil.getString(obj, "title", null));
				bill.setContent(JsonUtil.getString(obj, "content", null));
				billList.add(bill);
			} catch (JSONException e) {
				e.printStackTrace();
			}

		}
	}

	private void parePayWayList(JSONArray jsonArray) {
		if (jsonArray == null)
			return;
		payWayList.clear();
		for (int index = 0; index < jsonArray.length(); index++) {
			try {
				JSONObject jsonObject = jsonArray.getJSONObject(index);
				PayWayBean bean = new PayWayBean(JsonUtil.getInt(jsonObject, "keyName", 0), JsonUtil.getString(jsonObject, "value", null));
				// Entries with the alipay_wap id are dropped, so the pay-way dialog never lists
				// them.
				if (bean.getId() != PaywayType.alipay_wap.getId()) {
					payWayList.add(bean);
				}

			} catch (JSONException e) {
				continue;
			}
		}
	}

	/**
	 * This title must match the string MyDialog compares against, or the pay-way adapter is shown
	 * instead.
	 */
	public void handlePostInfo(View view) {
		wayDialog = new MyDialog(this, R.style.MyDialog, "选择配送方式");
		wayDialog.show();
	}

	/**
	 * Request code 22 routes the result to setNote.
	 */
	public void handleEditNote(View view) {
		Intent i = new Intent(this, NoteActivity.class);
		startActivityForResult(i, 22);
	}

	@Override
	public void handleBack(View v) {
		confirm("确认取消提交订单？", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				finish();
			}
		}, null);
	}

	/**
	 * Forwards a dialog cancel to the activity as a back key with a null event; on this activity
	 * that opens the cancel-order confirmation.
	 */
	static class AlixOnCancelListener implements android.content.DialogInterface.OnCancelListener {
		Activity mcontext;

		AlixOnCancelListener(Activity context) {
			mcontext = context;
		}

		@Override
		public void onCancel(DialogInterface dialog) {
			mcontext.onKeyDown(KeyEvent.KEYCODE_BACK, null);
		}
	}

	/**
	 * Dialog listing post or pay ways; the title decides which adapter fills the list. The
	 * adapters read and write the outer activity's lists and positions.
	 */
	class MyDialog extends Dialog {

		/** 上下文对象 **/
		private Context context;
		private String title;
		private ImageView img_cancel;
		ListView listview;

		public MyDialog(Context context) {
			super(context);
		}

		public MyDialog(Context context, int theme, String title) {
			super(context, theme);
			this.context = context;
			this.title = title;
		}

		@Override
		protected void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			setContentView(R.layout.dialog_promotion);
			Window dialogWindow = getWindow();
			WindowManager.LayoutParams lp = dialogWindow.getAttributes();
			// Width is 80% of the display width, for example 1080 px gives 864.
			lp.width = (int) (dialogWindow.getWindowManager().getDefaultDisplay().getWidth() * 0.8);
			dialogWindow.setAttributes(lp);
			TextView dialog_title = (TextView) findViewById(R.id.txt_dialog_title);
			listview = (ListView) findViewById(R.id.dialog_promotion_listview);
			img_cancel = (ImageView) findViewById(R.id.img_dialog_cancel);
			img_cancel.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// Cancels through the outer wayDialog field, which handlePayway and
					// handlePostInfo set to this dialog before showing it.
					wayDialog.cancel();
				}
			});
			listview.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
			listview.setItemsCanFocus(false);

			if (title.equals("选择配送方式")) {
				listview.setAdapter(new PostWayAdapter(context));
			} else {
				listview.setAdapter(new PayWayAdapter(context));
			}
			dialog_title.setText(title);
		}

	}

	/**
	 * Lists payWayList; getItem returns the pay way id, and all rows report item id 0.
	 */
	private class PayWayAdapter extends BaseAdapter {

		private LayoutInflater mInflater;

		public PayWayAdapter(Context context) {
			this.mInflater = LayoutInflater.from(context);
		}

		@Override
		public int getCount() {
			return payWayList.size();
		}

		@Override
		public Integer getItem(int position) {
			return payWayList.get(position).getId();
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Reuses the row view and its ViewHolder from the tag when one is given, and inflates
			// a new row otherwise.
			ViewHolder holder;
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = mInflater.inflate(R.layout.layout_dialog_listview_item, null);
				holder.item_title = (TextView) convertView.findViewById(R.id.item_title);
				holder.item_selected = (ImageView) convertView.findViewById(R.id.item_selected);
				holder.itemView = convertView.findViewById(R.id.item_btn);

				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			int key = getItem(position);
			holder.item_title.setText(payWayList.get(position).getName());
			// The icon follows payPostion, the last tapped row, while the ListView checked state
			// follows orderBean's pay way id.
			if (payPostion == position) {
				holder.item_selected.setImageResource(R.drawable.item_seleted);
			} else {
				holder.item_selected.setImageResource(R.drawable.un_selected);
			}
			holder.item_title.setTag(key);
			// Type 1 marks a pay-way click for DialogItemSelectListener.
			convertView.setOnClickListener(new DialogItemSelectListener(position, 1));
			ListView listView = (ListView) parent;
			listView.setItemChecked(position, (key == orderBean.getPaywayId()) ? true : false);
			return convertView;
		}

	}

	/**
	 * Same as the pay-way adapter, but over postWayList, postPosition and orderBean's post way.
	 */
	private class PostWayAdapter extends BaseAdapter {

		private LayoutInflater mInflater;

		public PostWayAdapter(Context context) {
			this.mInflater = LayoutInflater.from(context);
		}

		@Override
		public int getCount() {
			return postWayList.size();
		}

		@Override
		public Integer getItem(int position) {
			return postWayList.get(position).getId();
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = mInflater.inflate(R.layout.layout_dialog_listview_item, null);
				holder.item_title = (TextView) convertView.findViewById(R.id.item_title);
				holder.item_selected = (ImageView) convertView.findViewById(R.id.item_selected);
				holder.itemView = convertView.findViewById(R.id.item_btn);

				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			int key = getItem(position);
			holder.item_title.setText(postWayList.get(position).getName());
			if (position == postPosition) {
				holder.item_selected.setImageResource(R.drawable.item_seleted);
			} else {
				holder.item_selected.setImageResource(R.drawable.un_selected);
			}
			holder.item_title.setTag(key);
			// Type 0 marks a post-way click.
			convertView.setOnClickListener(new DialogItemSelectListener(position, 0));
			ListView listView = (ListView) parent;
			listView.setItemChecked(position, (key == orderBean.getPostWay()) ? true : false);
			return convertView;
		}

	}

	/**
	 * Holds one dialog row's views and is stored as the row's tag for reuse.
	 */
	final class ViewHolder {
		public TextView item_title;
		public ImageView item_selected;
		public View itemView;
	}

	/**
	 * Handles a tap on a dialog row: type 0 updates the post way, any other type the pay way. Both
	 * then cancel wayDialog.
	 */
	class DialogItemSelectListener implements View.OnClickListener {
		private int position;
		private int type;

		public DialogItemSelectListener(int position, int type) {
			this.position = position;
			this.type = type;
		}

		@Override
		public void onClick(View v) {
			if (type == 0) {
				postPosition = position;
				// For the post way with id 4, it also opens StoreSelectActivity with the store and
				// date lists, then continues to record the choice below.
				if (postWayList.get(position).getId() == 4) {
					Intent intent = new Intent(OrderCheckActivity.this, StoreSelectActivity.class);
					// Each list becomes the only element of a raw ArrayList so it can be passed
					// through putParcelableArrayList.
					ArrayList tempStore = new ArrayList();
					ArrayList tempDate = new ArrayList();
					tempStore.add(storeList);
					tempDate.add(datesList);
					Bundle bundle = new Bundle();
					bundle.putParcelableArrayList("storeList", tempStore);
					bundle.putParcelableArrayList("datesList", tempDate);
					intent.putExtras(bundle);
					startActivity(intent);
				}
				PostWayBean bean = postWayList.get(position);
				orderCheckPostInfoTv.setText(bean.getName());
				orderBean.setPostWay(bean.getId());
				// The post way is also copied into defaultPostWayId, and request() re-prices the
				// order, since freight depends on it.
				defaultPostWayId = bean.getId();
				request();

			} else {
				// A pay-way choice only changes local state and the label; no new settlement is
				// requested.
				payPostion = position;
				PayWayBean bean = payWayList.get(position);
				payway2Tv.setText(bean.getName());
				orderBean.setPaywayId(bean.getId());
			}
			v.setBackgroundColor(Color.BLUE);
			wayDialog.cancel();
		}
	}
}
