/*
 * Shows a paged list of group-buy items whose source depends on the type extra. Type 1 with a
 * category lists category items, 2 or 3 list collections, and 4 or 5 list group buys by id with
 * activityType 0 or 1; anything else lists a promotion's tag. onCreate reads the extras, sets the
 * title and calls reflush(), which resets paging and calls request(). request() sends one page
 * asynchronously, and onPostExecute appends the reply to dataItemList and redraws the adapter,
 * which asks for the next page when its last row is drawn. Each successful reply restarts a
 * MyCount timer whose hour, minite and second fields every row shows.
 */
package com.beldevo.client.uxiang.activities;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.SystemClock;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.TextView;

import com.baidu.mobstat.StatService;
import com.beldevo.client.uxiang.R;
import com.beldevo.client.uxiang.activities.common.BaseActivity;
import com.beldevo.client.uxiang.activities.common.ThreadListener;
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

import java.util.Date;
import java.util.List;

import org.json.JSONObject;

public class GroupItemList extends BaseActivity implements ThreadListener {

	private TextView titleTv;

	private ListView listView;

	private IndexItemListAdapter itemListAdapter;

	// 上次查询获得的数据list
	private List<ItemDO> dataItemList;
	/**
	 * Category from the catDO extra. When present its name becomes the title, and with type 1 it
	 * selects the item-list URL.
	 */
	private CatDO catDO;

	// 是否正在请求
	private boolean isRequsting = false;
	// 是否已是最后一页
	private boolean isLastPage = false;

	/**
	 * Read by the last branch of request() for tagId and detailType. That branch runs whenever
	 * type is not 2 to 5, and not 1 with a category.
	 */
	private PromotionInfoBean promotionInfoBean;

	private String title;

	/**
	 * Read from the extras only for types 4 and 5, otherwise 0. It is sent as grouponId and passed
	 * on to GroupDetailActivity as groupId.
	 */
	private int id;

	/**
	 * 当前页
	 */
	private int page;

	/**
	 * 列表类型，决定请求的接口
	 */
	private int type = 0;

	/**
	 * Captured once in onCreate and passed to every image load in getView.
	 */
	private boolean isGoodNetWork;

	// 加载等待
	private FrameLayout largeLoadingLayout;
	// 加载时转动的进度条
	private ProgressBar largeProgressBar;
	private Button largeRefButton;
	private TextView item_list_no_items;
	private TextView txt_nodata;

	private View footView;

	/**
	 * Only one timer runs at a time: each new page cancels the previous one, and onDestroy cancels
	 * the last.
	 */
	private MyCount countDownTimer;

	/**
	 * hour, minite and second are written by MyCount.onTick and read by every row in getView, so
	 * all rows show the same countdown.
	 */
	private int minite;
	private int hour;

	private int second;
	/**
	 * remainingTime from the latest successful reply, in milliseconds, or 0 when the reply lacks
	 * it.
	 */
	private long leftTime;

	private Date remainDate;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.item_list);
		Bundle bunde = getIntent().getExtras();
		if (bunde != null) {
			catDO = (CatDO) bunde.getSerializable("catDO");
			type = bunde.getInt("type");
			promotionInfoBean = (PromotionInfoBean) getIntent()
					.getSerializableExtra("promotionInfoBean");
			title = bunde.getString("title");
			// The id extra is read only for the group-buy list types.
			if (type == 4 || type == 5) {
				id = bunde.getInt("id");
			}
		}
		titleTv = (TextView) findViewById(R.id.item_list_title_tv);

		listView = (ListView) findViewById(R.id.item_list_view);
		// 加载等待
		largeLoadingLayout = (FrameLayout) findViewById(R.id.large_more_process_framelayout);
		largeProgressBar = (ProgressBar) findViewById(R.id.largeloadbar);
		largeRefButton = (Button) findViewById(R.id.largeloadref);
		item_list_no_items = (TextView) findViewById(R.id.item_list_no_items);
		largeRefButton.setOnClickListener(new ClearClickLister());
		LayoutInflater inflater = (LayoutInflater) this
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// The footer is inflated hidden and added before any adapter is set. It is shown only
		// while page 2 or later loads, because page 1 uses the large loading layout.
		footView = inflater.inflate(R.layout.listview_foot, null, false);
		this.setViewGoneBySynchronization(footView);
		listView.addFooterView(footView);
		// A category name wins. Otherwise a non-null title replaces the promotion name, because it
		// is set second.
		if (catDO != null) {
			titleTv.setText(catDO.getName());
		} else {
			if (promotionInfoBean != null) {
				titleTv.setText(promotionInfoBean.getName());
			}
			if (title != null) {
				titleTv.setText(title);
			}
		}
		isGoodNetWork = shenApplication.isGoodNetWork();

		reflush();
	}

	/**
	 * isRequsting is cleared, so a refresh is sent even while a request is in flight; that
	 * request's reply is then dropped.
	 */
	private void reflush() {
		isLastPage = false;
		isRequsting = false;
		initDataAndView();
		request();
	}

	/**
	 * 执行请求，加载下一页数据。
	 */
	private void request() {
		if (isRequsting || isLastPage) {
			return;
		}
		isRequsting = true;
		if (page >= 2) {
			this.setViewVisiableBySynchronization(footView);
		}
		Request request = null;

		RemoteManager remoteManager = RemoteManager
				.getFullFeatureRemoteManager();
		// Type 1 without a category falls through to the promotion branch at the end.
		if (catDO != null && type == 1) {
			request = remoteManager
					.createQueryRequest(Config.getConfig().getProperty(
							"uxiang.item.list.url"));
			// The post-increment sends the current page and advances the counter. For example,
			// after initDataAndView the first call sends 1 and leaves page at 2.
			request.addParameter("page", (page++));
			request.addParameter("cityId", shenApplication.getAreaDO().getId());
			// 当前类目id
			request.addParameter("catId", catDO.getId());
		} else if (type == 2 || type == 3) {
			request = remoteManager
					.createQueryRequest(Config.getConfig().getProperty(
							"uxiang.collection.url"));
			request.addParameter("page", (page++));
			request.addParameter("cityId", shenApplication.getAreaDO().getId());
			// 当前类目type
			request.addParameter("type", type);
		} else if (type == 4) {
			request = remoteManager
					.createQueryRequest(Config.getConfig().getProperty(
							"uxiang.grouponlist.url"));
			request.addParameter("page", (page++));
			request.addParameter("cityId", shenApplication.getAreaDO().getId());
			request.addParameter("activityType", 0);
			request.addParameter("grouponId", id);
		} else if (type == 5) {
			request = remoteManager
					.createQueryRequest(Config.getConfig().getProperty(
							"uxiang.grouponlist.url"));
			request.addParameter("page", (page++));
			request.addParameter("cityId", shenApplication.getAreaDO().getId());
			request.addParameter("activityType", 1);
			request.addParameter("grouponId", id);
		} else {
			request = remoteManager
					.createQueryRequest(Config.getConfig().getProperty(
							"uxiang.bannerinfo.click"));
			request.addParameter("page", (page++));
			request.addParameter("cityId", shenApplication.getAreaDO().getId());
			request.addParameter("tagId", promotionInfoBean.getId());
			request.addParameter("detailType",
					promotionInfoBean.getDetailType());
		}

		logError("request = " + request.toString());
		// The reply is handled on the UI thread, and dropped if a refresh has sent a newer request.
		asyInvokeLatest(this, request);
	}

	/**
	 * Resets paging and replaces the list and adapter, so a refresh starts again from page 1 with
	 * an empty list. isLastPage is cleared by reflush().
	 */
	private void initDataAndView() {
		page = 1;
		dataItemList = CollectionUtil.newArrayList();
		itemListAdapter = new IndexItemListAdapter();
		listView.setAdapter(itemListAdapter);

		// 初始化加载数据等待
		setViewVisiableBySynchronization(largeLoadingLayout, largeProgressBar);
		setViewGoneBySynchronization(largeRefButton, listView);
	}

	@Override
	public void onPostExecute(Response response) {
		if (null != response && response.isSuccess()) {
			JSONObject jsonObject = JsonUtil.getJsonObject(response.getModel());
			final JSONObject jsonItems = JsonUtil.getJSONObject(jsonObject,
					"data");
			// A missing remainingTime gives 0, which makes the CountDownTimer finish at once
			// without ticking.
			leftTime = JsonUtil.getLong(jsonItems, "remainingTime", 0l);

			final List<ItemDO> list = ItemHelper.getGroupList(jsonItems);

			// An empty page marks the end, and isLastPage then makes request() return early until
			// reflush() clears it.
			if (CollectionUtil.isEmpty(list)) {
				isLastPage = true;
			}
			logError(list.toString());
			runOnUiThread(new Runnable() {
				public void run() {
					// 当前类目没有数据就提示
					if (list.size() < 1) {
						setViewVisiableBySynchronization(txt_nodata);
						setViewGoneBySynchronization(largeLoadingLayout);
					}
					int preNum = dataItemList.size();
					if (isLastPage) {
						listView.setFooterDividersEnabled(false);
					}
					// page has already moved past the number sent, so page > 2 means the empty
					// reply was for page 2 or later. The toast needs that, and more than
					// TOAST_NOT_MORE_ITEMS_NUM items already listed.
					if (isLastPage && page > 2 && preNum > ActionConstant.TOAST_NOT_MORE_ITEMS_NUM) {
						toastLong("当前类目已经没有更多数据");
					}
					// The flag is cleared before the rows are added, so the getView calls caused
					// by notifyDataSetChanged can start the next page.
					isRequsting = false;
					dataItemList.addAll(list);
					if (dataItemList.size() < 1) {
						setViewVisiableBySynchronization(item_list_no_items);
					}
					setViewVisiableBySynchronization(listView);
					setViewGoneBySynchronization(footView, largeLoadingLayout);
					itemListAdapter.notifyDataSetChanged();

					// Each successful page starts a countdown from its own remainingTime in
					// milliseconds, ticking once per second, in place of the one before.
					remainDate = new Date(leftTime);

					if (countDownTimer != null) {
						countDownTimer.cancel();
					}
					countDownTimer = new MyCount(remainDate.getTime(), 1 * 1000);
					countDownTimer.start();
				}
			});

		} else {
			// On failure the flag is cleared at once so the refresh button can reload. page goes
			// back to the failed page, so the next load asks for it again.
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
	protected void onDestroy() {
		super.onDestroy();
		// Cancelling stops onTick from redrawing the adapter after the activity is gone.
		if (countDownTimer != null) {
			countDownTimer.cancel();
		}
	}

	@Override
	public void handleBack(View v) {
		finish();
	}

	public void handleChoice(View v) {
		reflush();
		return;
	}

	/**
	 * The handler is attached only to largeRefButton, and any other view id is ignored.
	 */
	class ClearClickLister implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.largeloadref:
				reflush();
				break;
			default:
				break;
			}
		}
	}

	/**
	 * The adapter reads dataItemList directly. initDataAndView replaces both the list and the
	 * adapter on each refresh.
	 */
	private class IndexItemListAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return dataItemList.size();
		}

		@Override
		public Object getItem(int position) {

			// Returns null past the end of the list, and getView then skips binding for that
			// position.
			return (position < dataItemList.size()) ? dataItemList
					.get(position) : null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			// Each row is an IndexItemViewHolder view itself, so a recycled convertView is cast
			// back and rebound.
			IndexItemViewHolder holder = convertView == null ? new IndexItemViewHolder(
					GroupItemList.this) : (IndexItemViewHolder) convertView;
			final ItemDO itemDO = (ItemDO) getItem(position);
			if (itemDO != null) {

				holder.setTag(position);
				holder.titleTv.setText(itemDO.getTitle());
				if (itemDO.getNewPrice() > 0) {
					holder.cuTv.setVisibility(View.VISIBLE);
				} else {
					holder.cuTv.setVisibility(View.GONE);
				}

				// 现价的展示
				holder.price1Tv.setText(PriceUtil.showPrice(itemDO.getPrice()));

				// 原价的判断和展示
				if (itemDO.getDelPrice() > 0) {
					holder.price2Tv.setText(PriceUtil.showPrice(itemDO
							.getDelPrice()));
				} else {
					holder.price2Tv.setText("");
				}

				// All rows show the same shared countdown values, which MyCount refreshes by
				// redrawing the whole list once per second.
				holder.txt_hour.setText(hour + "");
				holder.txt_minute.setText(minite + "");
				holder.txt_second.setText(second + "");

				holder.numTv.setText(String.valueOf(itemDO.getChoiceNum()));

				shenApplication
						.display(holder.imageView, itemDO.getPicUrl(), 150,
								isGoodNetWork);
				// The tag carries the position, which the click handler reads back to look up the
				// item it opens.
				holder.imageView.setTag(position);
				holder.txt_buynum.setText(dataItemList.get(position)
						.getBuyPersonNum() + "人已购买");

				holder.imageView.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						int position = Integer.parseInt(v.getTag().toString());
						ItemDO itemDO = dataItemList.get(position);
						if (itemDO != null) {
							Intent intent = new Intent(GroupItemList.this,
									GroupDetailActivity.class);
							intent.putExtra("itemDO", itemDO);
							logError("id = " + id);
							intent.putExtra("groupId", id);
							startActivity(intent);
						}
					}
				});

				// Listeners are set again on every bind, so a recycled row acts on the item it
				// currently shows.
				holder.subtractImageView
						.setOnClickListener(new View.OnClickListener() {

							@Override
							public void onClick(View v) {
								setNewNumber(holder.subtractImageView,
										holder.numTv, -1, itemDO);

							}
						});
				holder.numTv.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						showSetGoodsNumDialog((TextView) v,
								GroupItemList.this, itemDO);
					}
				});
				holder.addImaggView.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						setNewNumber(holder.subtractImageView, holder.numTv, 1,
								itemDO);

					}
				});
				holder.btnBuy.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						StatService.onEvent(GroupItemList.this,
								"addShoppingcart",
								"itemList:" + itemDO.getTitle());
						// addItem returns the cart, and its total count is passed to
						// homeActivity.updateShoppingCartNum.
						ShopBean shopBean = shenApplication.addItem(itemDO,
								null);
						int allNums = shopBean.getAllNums();
						SystemClock.sleep(10);
						shenApplication.homeActivity
								.updateShoppingCartNum(allNums);
						toastShort("加入购物车成功");
					}
				});
			}
			// Drawing the last data row asks for the next page. request() ignores the call while a
			// load is running or after the last page.
			if (position >= dataItemList.size() - 1) {
				request();
			}

			return holder;
		}

		/**
		 * 设置商品份数
		 */
		public void showSetGoodsNumDialog(final TextView goodsNumView,
				Context mContext, final ItemDO itemDO) {
			// The dialog's list starts at the number parsed from goodsNumView's text, which only
			// this dialog and setNewNumber write.
			AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
			final AlertDialog goodsNumDialog = builder.create();
			final ListView listView = new ListView(mContext);
			listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
			listView.setItemsCanFocus(false);

			listView.setAdapter(new GoodsNumAdapter(Integer.parseInt(goodsNumView.getText()
					.toString()), mContext));
			listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					// Rows are RadioButtons. The chosen row's text becomes the shown number and is
					// stored in the item's choiceNum before the dialog closes.
					goodsNumView.setText(((RadioButton) view).getText());
					if (itemDO != null) {
						Integer num = Integer.parseInt(goodsNumView.getText()
								.toString());
						itemDO.setChoiceNum(num);
					}
					goodsNumDialog.cancel();
				}
			});
			goodsNumDialog.setTitle(getMessageBoxTitle());
			goodsNumDialog.setView(listView);
			goodsNumDialog.show();
		}

		/**
		 * 设置数量的变化
		 * 
		 * @param subtractImageView
		 * 
		 * 
		 * @param numEt
		 * @param changeValue
		 *            正数代表添加 负数代表减去 0代表文本框数字变化
		 */
		private void setNewNumber(ImageView subtractImageView,
				TextView numEt, int changeValue, ItemDO itemDO) {
			// 获取字符串
			try {
				// Any parse failure is caught, which leaves the text and the item unchanged.
				String numEtStr = numEt.getText().toString();
				int numInt = Integer.parseInt(numEtStr);
				// 改变数值
				numInt += changeValue;
				// The count stays at least 1. For example, text 1 with changeValue -1 gives 0,
				// which is clamped to 1, and text 3 with +1 gives 4.
				if (numInt < 1) {
					numInt = 1;
				}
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

		/**
		 * Inflates layout_groupitem into itself, so the row view and its holder are one object
		 * that getView can cast convertView back to.
		 */
		class IndexItemViewHolder extends LinearLayout {
			public TextView titleTv;
			public TextView cuTv;
			public TextView price1Tv;
			public TextView price2Tv;
			public ImageView imageView;
			public ImageView subtractImageView;
			public TextView numTv;
			public ImageView addImaggView;
			public View btnBuy;
			public TextView txt_hour;
			public TextView txt_minute;
			public TextView txt_second, txt_buynum;

			public IndexItemViewHolder(Context context) {
				super(context);
				LayoutInflater inflater = (LayoutInflater) context
						.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				LinearLayout itemWrap = (LinearLayout) inflater.inflate(
						R.layout.layout_groupitem, this);

				numTv = (TextView) findViewById(R.id.item_detail_num);
				imageView = (ImageView) itemWrap
						.findViewById(R.id.index_item_img);
				titleTv = (TextView) itemWrap
						.findViewById(R.id.index_item_content);
				cuTv = (TextView) itemWrap.findViewById(R.id.cutv);
				price1Tv = (TextView) itemWrap
						.findViewById(R.id.index_item_price);
				price2Tv = (TextView) itemWrap
						.findViewById(R.id.index_item_old_price);
				price2Tv.getPaint().setFlags(price2Tv.getPaintFlags()
						| Paint.STRIKE_THRU_TEXT_FLAG); // 中间画线
				subtractImageView = (ImageView) itemWrap
						.findViewById(R.id.index_item_subtract);
				numTv = (TextView) itemWrap.findViewById(R.id.index_item_num);
				addImaggView = (ImageView) itemWrap
						.findViewById(R.id.index_item_add);
				btnBuy = itemWrap.findViewById(R.id.btn_buy);
				txt_hour = (TextView) findViewById(R.id.txt_hour);
				txt_minute = (TextView) findViewById(R.id.txt_minute);
				txt_second = (TextView) findViewById(R.id.txt_second);
				txt_buynum = (TextView) findViewById(R.id.txt_buynum);
			}
		}
	}

	/**
	 * Converts the remaining milliseconds into hours capped at 99, minutes and seconds, then
	 * redraws the list so every row shows them.
	 */
	class MyCount extends CountDownTimer {
		TextView txt_hour, txt_minute, txt_second;

		public MyCount(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);
		}

		@Override
		public void onTick(long millisUntilFinished) {
			// Example: 3,725,000 ms is 3725 s, giving hour 1, minite 2 and second 5. 360,000,000
			// ms is 100 hours, which is capped to 99.
			if (millisUntilFinished / 1000 / 3600 >= 99) {
				hour = 99;
			} else {
				hour = (int) ((millisUntilFinished / 1000) / 3600);
			}
			minite = (int) (millisUntilFinished / 1000 / 60 % 60);
			second = (int) (millisUntilFinished / 1000 % 60);
			itemListAdapter.notifyDataSetChanged();
		}

		@Override
		public void onFinish() {
			// Only second is zeroed, so hour and minite keep the values from the last tick.
			second = 0;
			itemListAdapter.notifyDataSetChanged();

		}
	}

}
