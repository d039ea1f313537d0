/*
 * Shows a paged list of items fetched from one of three remote endpoints chosen by intent extras,
 * and lets the user open an item, pick a quantity and add it to the cart. onCreate reads the
 * extras, sets the title and footer, then reflush resets state and calls request, which sends the
 * current page and advances page. onPostExecute parses the reply, appends it to dataItemList and
 * refreshes the adapter; on failure it shows the refresh button. The adapter's getView calls
 * request again once the last row is drawn, so reaching the bottom loads the next page.
 * isRequsting and isLastPage gate request so no page is asked for while one is pending or after an
 * empty page.
 */
package com.beldevo.client.uxiang.activities;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.TextView;

import com.baidu.mobstat.StatService;
import com.beldevo.client.uxiang.R;
import com.beldevo.client.uxiang.activities.common.BaseActivity;
import com.beldevo.client.uxiang.activities.common.ThreadListener;
import com.beldevo.client.uxiang.androidext.ui.IndexItemViewHolder;
import com.beldevo.client.uxiang.androidext.ui.goodsnum.GoodsNumAdapter;
import com.beldevo.client.uxiang.biz.CatDO;
import com.beldevo.client.uxiang.biz.ItemDO;
import com.beldevo.client.uxiang.biz.PromotionInfoBean;
import com.beldevo.client.uxiang.biz.ShopBean;
import com.beldevo.client.uxiang.biz.json.ItemHelper;
import com.beldevo.client.uxiang.config.Config;
import com.beldevo.client.uxiang.remote.RemoteManager;
import com.beldevo.client.uxiang.remote.Request;
import com.beldevo.client.uxiang.remote.Response;
import com.beldevo.client.uxiang.util.ActionConstant;
import com.beldevo.client.uxiang.util.CollectionUtil;
import com.beldevo.client.uxiang.util.JsonUtil;
import com.beldevo.client.uxiang.util.PriceUtil;

import java.util.List;

import org.json.JSONObject;

public class ItemListActivity extends BaseActivity implements ThreadListener {
	private FrameLayout largeLoadingLayout; // 加载loading图片
	private Button largeRefButton;// 刷新按钮
	private boolean isRequsting = false; // 是否正在请求
	private boolean isLastPage = false;// 是否最后一页
	private ListView listView;
	private List<ItemDO> dataItemList;
	private IndexItemListAdapter itemListAdapter;
	/**
	 * Next page number to send; initDataAndView sets it to 1 and each request posts the current
	 * value then increments it.
	 */
	private int page;
	private TextView titleTv;
	private ProgressBar largeProgressBar;
	private View footView;
	private TextView item_list_no_items;
	private CatDO catDO;
	private TextView txt_nodata;
	/**
	 * Chooses both the endpoint in request and the parser in onPostExecute: 1 with a catDO is the
	 * category list, 2 or 3 the collection list, anything else the promotion list.
	 */
	private int type = 0;
	/**
	 * Sent only with the category request.
	 */
	private int itemType = 0;
	/**
	 * Read once in onCreate and passed to every image display call in getView.
	 */
	private boolean isGoodNetWork;
	private PromotionInfoBean promotionInfoBean;
	private String title;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.item_list);
		Bundle bunde = this.getIntent().getExtras();
		// Without extras catDO and promotionInfoBean stay null and type stays 0, which sends
		// request down its promotion branch.
		if (bunde != null) {
			this.catDO = (CatDO) bunde.getSerializable("catDO");
			this.type = bunde.getInt("type");
			this.promotionInfoBean = (PromotionInfoBean) this.getIntent()
					.getSerializableExtra("promotionInfoBean");
			itemType = bunde.getInt("itemType");
			title = bunde.getString("title");
		}
		this.titleTv = (TextView) this.findViewById(R.id.item_list_title_tv);
		this.listView = (ListView) this.findViewById(R.id.item_list_view);
		this.largeLoadingLayout = (FrameLayout) this
				.findViewById(R.id.large_more_process_framelayout);
		this.largeProgressBar = (ProgressBar) this
				.findViewById(R.id.largeloadbar);
		this.largeRefButton = (Button) this.findViewById(R.id.largeloadref);
		this.item_list_no_items = (TextView) this
				.findViewById(R.id.item_list_no_items);
		this.largeRefButton.setOnClickListener(new ClearClickLister());
		LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		footView = inflater.inflate(R.layout.listview_foot, null, false);
		// The footer is hidden when added; request shows it only from page 2 on.
		setViewGoneBySynchronization(footView);
		this.listView.addFooterView(footView);
		// Title precedence: the category name wins; otherwise a title extra overrides the
		// promotion name when both are present.
		if (this.catDO != null) {
			this.titleTv.setText(catDO.getName());
		} else {
			if (promotionInfoBean != null) {
				this.titleTv.setText(promotionInfoBean.getName());
			}
			if (title != null) {
				this.titleTv.setText(title);
			}
		}
		isGoodNetWork = shenApplication.isGoodNetWork();
		this.reflush();
	}

	/**
	 * isRequsting is cleared, so a refresh is sent even while a request is in flight; that
	 * request's reply is then dropped.
	 */
	private void reflush() {
		this.isLastPage = false;
		this.isRequsting = false;
		this.initDataAndView();
		this.request();
	}

	private void request() {
		// 防止请求陷入空请求，只有在不是请求状态才行
		if (this.isRequsting == false && this.isLastPage == false) {
			this.isRequsting = true;
			Request request = null;
			// page is read before the increments below, so the footer spinner appears only when
			// loading page 2 or later; page 1 uses the large loading layout set up by
			// initDataAndView.
			if (this.page >= 2) {
				this.setViewVisiableBySynchronization(footView);
			}
			// 请求url
			RemoteManager remoteManager = RemoteManager
					.getFullFeatureRemoteManager();
			// Type 1 without a catDO, and type 0, fall through to the last branch, which reads
			// promotionInfoBean's id, so that extra must be set for those cases.
			if (this.catDO != null && this.type == 1) {
				request = remoteManager.createQueryRequest(Config.getConfig()
						.getProperty("uxiang.item.list.url"));
				// Post-increment sends the current value: the first call sends page=1 and leaves
				// page at 2.
				request.addParameter("page", this.page++);
				request.addParameter("cityId", this.shenApplication
						.getAreaDO().getId());
				request.addParameter("catId", this.catDO.getId());
				request.addParameter("itemType", itemType);
			} else if (type == 2 || type == 3) {
				request = remoteManager.createQueryRequest(Config.getConfig()
						.getProperty("uxiang.collection.url"));
				request.addParameter("page", this.page++);
				request.addParameter("cityId", this.shenApplication
						.getAreaDO().getId());
				request.addParameter("type", type);
			} else {
				request = remoteManager.createQueryRequest(Config.getConfig()
						.getProperty("uxiang.bannerinfo.click"));
				request.addParameter("page", this.page++);
				request.addParameter("cityId", this.shenApplication
						.getAreaDO().getId());
				request.addParameter("tagId", this.promotionInfoBean.getId());
				request.addParameter("detailType",
						promotionInfoBean.getDetailType());
			}
			this.logError("request = " + request.toString());
			// The reply is handled on the UI thread, and dropped if a refresh has sent a newer request.
			this.asyInvokeLatest(this, request);
		}
	}

	/**
	 * Resets to page 1 with a new list and a new adapter, so rows from earlier loads vanish at
	 * once; the large spinner shows and the list and refresh button hide until a reply arrives.
	 */
	private void initDataAndView() {
		this.page = 1;
		this.dataItemList = CollectionUtil.newArrayList();
		this.itemListAdapter = new IndexItemListAdapter();
		this.listView.setAdapter(this.itemListAdapter);
		this.setViewVisiableBySynchronization(this.largeLoadingLayout,
				this.largeProgressBar);
		this.setViewGoneBySynchronization(this.largeRefButton, this.listView);
	}

	@Override
	public void onPostExecute(Response response) {
		// 判断获取数据
		if (response != null && response.isSuccess()) {
			List<ItemDO> list;
			JSONObject json = JsonUtil.getJsonObject(response.getModel());
			// The parser choice must mirror request's endpoint choice: types 2 and 3 use the
			// search parser, all others the plain list parser.
			if (type == 2 || type == 3) {
				list = ItemHelper.getSearchList(json);
			} else {
				list = ItemHelper.getList(json);
			}
			// 如果没有得到数据，判断为最后一页
			if (CollectionUtil.isEmpty(list)) {
				this.isLastPage = true;
			}
			final List<ItemDO> resultList = list;
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					if (resultList.size() < 1) {
						setViewVisiableBySynchronization(txt_nodata);
						setViewGoneBySynchronization(largeLoadingLayout);
					}
					int size = dataItemList.size();
					if (isLastPage)
						listView.setFooterDividersEnabled(false);
					// page has already been advanced past the last page sent, so page > 2 means at
					// least page 2 was requested; size is counted before this page is added.
					// Example: end reached on page 3 request, page is 4, toast shows if the list
					// already holds more than the threshold.
					if (isLastPage && ItemListActivity.this.page > 2
							&& size > ActionConstant.TOAST_NOT_MORE_ITEMS_NUM) {
						ItemListActivity.this.toastLong("当前类目已经没有更多数据");
					}
					// 数据组装辨识
					isRequsting = false;
					dataItemList.addAll(resultList);
					// The merged list can only be empty when the first page returned nothing.
					if (dataItemList.size() < 1)
						setViewVisiableBySynchronization(item_list_no_items);
					setViewVisiableBySynchronization(listView);
					setViewGoneBySynchronization(footView, largeLoadingLayout);
					itemListAdapter.notifyDataSetChanged();
				}
			});

		} else {
			// On failure the refresh button replaces the spinner. Pressing it reloads from page 1
			// through reflush(). page goes back to the failed page, so the next load asks for it
			// again.
			isRequsting = false;
			page--;
			runOnUiThread(new Runnable() {
				public void run() {
					setViewGoneBySynchronization(largeProgressBar, footView);
					setViewVisiableBySynchronization(largeRefButton);
					toastShort("网络请求失败，请重新刷新");
				}
			});
		}
	}

	@Override
	public void handleBack(View view) {
		finish();
	}

	/**
	 * Reloads from page 1, the same as the refresh button.
	 */
	public void handleChoice(View view) {
		this.reflush();
	}

	/**
	 * Dispatches on view id; onCreate registers it only on the refresh button.
	 */
	class ClearClickLister implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.largeloadref:
				ItemListActivity.this.reflush();
				break;
			default:
				break;
			}
		}
	}

	/**
	 * Reads rows straight from dataItemList; initDataAndView swaps in a new adapter each reload.
	 */
	private class IndexItemListAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return ItemListActivity.this.dataItemList.size();
		}

		@Override
		public Object getItem(int position) {
			// Out-of-range positions return null, and getView then leaves the row unfilled.
			return position < ItemListActivity.this.dataItemList.size() ? ItemListActivity.this.dataItemList
					.get(position) : null;
		}

		@Override
		public long getItemId(int position) {
			// Every row reports id 0; rows are identified by position instead.
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			IndexItemViewHolder holder = null;
			if (convertView == null) {
				holder = new IndexItemViewHolder(ItemListActivity.this);
			} else {
				// The holder is itself the row view, which is why it is cast here and returned at
				// the end.
				holder = (IndexItemViewHolder) convertView;
			}
			final ItemDO itemDO = (ItemDO) this.getItem(position);
			if (itemDO != null) {
				holder.setTag(position);
				// 标题
				holder.titleTv.setText(itemDO.getTitle());
				int price1 = 0, price2 = 0;
				// A positive new price shows the discount icon with new and old prices, e.g. new
				// 80, old 100 gives price1 80 and price2 100; a new price of 0 shows only the old
				// price and blanks the second field.
				if (itemDO.getNewPrice() > 0) {
					// 打折icon
					holder.cuTv.setVisibility(View.VISIBLE);
					price1 = itemDO.getNewPrice();
					price2 = itemDO.getOldPrice();
				} else {
					holder.cuTv.setVisibility(View.GONE);
					price1 = itemDO.getOldPrice();
				}
				holder.price1Tv.setText(PriceUtil.showPrice(price1));
				if (price2 > 0) {
					holder.price2Tv.setText(PriceUtil.showPrice(price2));
				} else {
					holder.price2Tv.setText("");
				}
				holder.numTv.setText(String.valueOf(itemDO.getChoiceNum()));
				ItemListActivity.this.shenApplication.display(holder.imageView,
						itemDO.getPicUrl(), 150, isGoodNetWork);
				// Listeners are reattached on every bind and the position is stored as the tag, so
				// a recycled row always opens the item it now shows.
				holder.imageView.setTag(position);
				holder.imageView.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						int position = Integer
								.parseInt(v.getTag().toString());
						ItemDO itemDO = ItemListActivity.this.dataItemList
								.get(position);
						if (itemDO != null) {
							Intent intent = new Intent(ItemListActivity.this,
									ItemDetailActivity.class);
							intent.putExtra("itemDO", itemDO);
							ItemListActivity.this.startActivity(intent);
						}
					}
				});
				// A final copy is needed so the anonymous listeners below can reach the holder.
				final IndexItemViewHolder viewHolder = holder;
				holder.subtractImageView
						.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								setNewNumber(viewHolder.subtractImageView,
										viewHolder.numTv, -1, itemDO);
							}
						});
				holder.numTv.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						showSetGoodsNumDialog((TextView) v, ItemListActivity.this,itemDO);
					}

				});
				holder.addImaggView
						.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								// The subtract icon is passed here as well because setNewNumber
								// updates that icon whatever the direction.
								setNewNumber(viewHolder.subtractImageView,
										viewHolder.numTv, 1, itemDO);
							}
						});
				holder.btnBuy.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						StatService.onEvent(ItemListActivity.this,
								"addShoppingcart", "itemList:"+itemDO.getTitle());
						// addItem returns the cart whose total count feeds the home screen's cart
						// badge.
						ShopBean shopBean = ItemListActivity.this.shenApplication
								.addItem(itemDO, null);
						int nums = shopBean.getAllNums();
						SystemClock.sleep(10);
						// A list opened from a push notification may have no home screen behind it.
						if (ItemListActivity.this.shenApplication.homeActivity != null) {
							ItemListActivity.this.shenApplication.homeActivity
									.updateShoppingCartNum(nums);
						}
						ItemListActivity.this.toastShort("加入购物车成功");
					}
				});
			}
			// Binding the last row asks for the next page; request itself ignores the call while
			// one is pending or after the last page.
			if (position >= (ItemListActivity.this.dataItemList.size() - 1)) {
				ItemListActivity.this.request();
			}
			return holder;
		}

		/**
		 * Opens a single-choice list of quantities built from the current count; picking a row
		 * copies its text to the count view and into itemDO. The count view must hold an integer
		 * or parseInt throws before the dialog opens.
		 */
		public void showSetGoodsNumDialog(final TextView goodsNumView,
				Context mContext,final ItemDO itemDO) {
			AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
			final AlertDialog goodsNumDialog = builder.create();
			ListView listView = new ListView(mContext);
			listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
			listView.setItemsCanFocus(false);
			final GoodsNumAdapter adapter = new GoodsNumAdapter(
					Integer.parseInt(goodsNumView.getText().toString()),
					mContext);
			listView.setAdapter(adapter);
			listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					// Each row view is expected to be a RadioButton whose text is the quantity.
					goodsNumView.setText(((RadioButton) view).getText());
					if(itemDO!=null){
						Integer number = Integer.parseInt(goodsNumView
								.getText().toString());
						itemDO.setChoiceNum(number);
					}
					goodsNumDialog.cancel();
				}
			});
			goodsNumDialog.setTitle(getMessageBoxTitle());
			goodsNumDialog.setView(listView);
			goodsNumDialog.show();
		}

		/**
		 * Parses the shown count, adds changeValue and clamps to at least 1, then writes the
		 * result to itemDO before the view so both match. Example: 1 with -1 gives 0, clamped to
		 * 1; 3 with +1 gives 4. Non-numeric text throws NumberFormatException, which the catch
		 * swallows, leaving the count and itemDO unchanged.
		 */
		private void setNewNumber(ImageView subtractImageView, TextView numEt,
				int changeValue,ItemDO itemDO) {
			try {
				String numEtStr = numEt.getText().toString();
				int numInt = Integer.parseInt(numEtStr);
				numInt += changeValue;
				if (numInt < 1)
					numInt = 1;
				itemDO.setChoiceNum(numInt);
				numEt.setText(String.valueOf(numInt));
				if (numInt <= 1) {
					subtractImageView.setImageResource(R.drawable.left_small);
				} else {
					subtractImageView.setImageResource(R.drawable.left_small);
				}
			} catch (Exception e) {
			}
		}
	}

}
