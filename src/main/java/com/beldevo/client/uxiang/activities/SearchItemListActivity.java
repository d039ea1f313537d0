/*
 * Runs a paged item search and shows the results in a list that loads more as it scrolls. The
 * search term comes from the Intent extra "key", or from the edit box through the Enter key or the
 * search button. reflush resets to page 1 and calls request, which sends page, cityId and query.
 * onPostExecute appends the returned items and marks the last page when a reply is empty. Binding
 * the last data row in getView calls request again, and the isRequsting and isLastPage flags keep
 * this to one request at a time and stop it at the end. Each row can open item details, change the
 * chosen quantity or add the item to the cart.
 */
package com.beldevo.client.uxiang.activities;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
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
import com.beldevo.client.uxiang.biz.ItemDO;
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
import com.beldevo.client.uxiang.util.StringUtil;

import java.util.List;

import org.json.JSONObject;

public class SearchItemListActivity extends BaseActivity implements
		ThreadListener {

	/**
	 * Replaced with a new list on each reflush, then appended to by every successful reply.
	 */
	private List<ItemDO> dataItemList;
	private IndexItemListAdapter itemListAdapter;

	/**
	 * Loading footer, shown only while a later page (page 2 or above) is being fetched; the first
	 * page uses the large loading layout instead.
	 */
	private View footView;

	// 是否请求中
	private boolean isRequsting = false;
	// 是否最后一页
	private boolean isLastPage = false;
	// 当前页号
	private int page;
	/**
	 * The current search term, with commas removed when it comes from the edit box.
	 */
	private String key;

	private TextView titleTv;

	// 大tab加载中layout
	private FrameLayout largeLoadingLayout;
	// 大tab加载中bar
	private ProgressBar largeProgressBar;
	// 大tab刷新button
	private Button largeRefButton;

	private ListView listView;
	private EditText editText;
	private Button searchBtn;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.search_item_list);

		// With no extras, key stays null, and the first request is still sent with that value.
		Bundle bunde = this.getIntent().getExtras();
		if (bunde != null) {
			key = bunde.getString("key");
		}

		titleTv = (TextView) findViewById(R.id.item_list_title_tv);
		listView = (ListView) findViewById(R.id.item_list_view);
		largeLoadingLayout = (FrameLayout) findViewById(R.id.large_more_process_framelayout);
		largeProgressBar = (ProgressBar) findViewById(R.id.largeloadbar);
		largeRefButton = (Button) findViewById(R.id.largeloadref);
		editText = (EditText) findViewById(R.id.search_editer);
		searchBtn = (Button) findViewById(R.id.sreacher_btn);

		LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		footView = inflater.inflate(R.layout.listview_foot, null, false);
		// Hidden before it is attached, so the footer only appears once request shows it for a
		// later page.
		setViewGoneBySynchronization(footView);
		listView.addFooterView(footView);

		searchBtn.setOnClickListener(new ClearClickLister());
		editText.setOnKeyListener(new View.OnKeyListener() {

			@Override
			public boolean onKey(View v, int keyCode, android.view.KeyEvent event) {
				boolean result = false;
				// Only Enter on key-down is handled and consumed by returning true; every other
				// key passes through unhandled.
				if (KeyEvent.KEYCODE_ENTER == keyCode && event.getAction() == KeyEvent.ACTION_DOWN) {
					result = true;
					// The term is trimmed and stripped of commas, so " a,b " becomes "ab"; a term
					// made only of spaces and commas ends up empty and is rejected.
					String strkey = editText.getText().toString().trim()
							.replace(",", "");
					if (strkey.equals("")) {
						toastShort("搜索内容不能为空");
					} else {
						key = strkey;
						hiddenBoard(editText);
						reflush();
					}
				}
				return result;
			}
		});
		editText.setText(key);
		// Puts the cursor after the prefilled term.
		if (!StringUtil.isBlank(key)) {
			editText.setSelection(key.length());
		}

		// The first search runs at once with the initial key, even a blank one; only the stat
		// event in request skips blank keys.
		reflush();
	}

	/**
	 * Resets paging to page 1 with a new list and adapter. isRequsting is cleared, so a new
	 * search is sent even while a request is in flight; that request's reply is then dropped.
	 */
	private void reflush() {
		isLastPage = false;
		isRequsting = false;
		initDataAndView();
		request();
	}

	class ClearClickLister implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			// The same search button rules as the Enter key: an empty term shows a toast,
			// otherwise a new search starts from page 1.
			switch (v.getId()) {
			case R.id.sreacher_btn:
				String strkey = editText.getText().toString().trim()
						.replace(",", "");
				if (strkey.equals("")) {
					toastShort("搜索内容不能为空");
				} else {
					key = strkey;
					hiddenBoard(editText);
					reflush();
				}
				break;
			}
		}

	}

	private void request() {

		// A call made while a reply is pending or after the last page does nothing, so repeated
		// getView calls can't send duplicate requests.
		if (isRequsting) {
			return;
		}

		if (isLastPage) {
			return;
		}

		isRequsting = true;

		// page is the number about to be requested, so the footer appears only from the second
		// page on.
		if (page >= 2) {
			setViewVisiableBySynchronization(footView);
		}

		RemoteManager remoteManager = RemoteManager
				.getFullFeatureRemoteManager();
		Request request = remoteManager.createQueryRequest(Config.getConfig()
				.getProperty("uxiang.item.search.url"));
		// Sends the current page and then advances it; the first request sends 1 and leaves page
		// at 2.
		request.addParameter("page", page++);
		request.addParameter("cityId", shenApplication.getAreaDO().getId());
		request.addParameter("query", key);

		if (!StringUtil.isBlank(key)) {
			StatService.onEvent(this, "search", key);
		}
		// The reply is handled on the UI thread, and dropped if a refresh has sent a newer request.
		asyInvokeLatest(this, request);
	}

	/**
	 * A new list and adapter drop the previous search's rows; the large loading layout shows while
	 * the list and refresh button are hidden.
	 */
	private void initDataAndView() {
		page = 1;
		dataItemList = CollectionUtil.newArrayList();
		itemListAdapter = new IndexItemListAdapter();
		listView.setAdapter(itemListAdapter);
		setViewVisiableBySynchronization(largeLoadingLayout, largeProgressBar);
		setViewGoneBySynchronization(listView, largeRefButton);
	}

	public void handleReflush(View view) {
		reflush();
	}

	@Override
	public void onPostExecute(Response response) {
		// Runs as the ThreadListener callback for the request sent by request().
		if (response != null && response.isSuccess()) {

			JSONObject json = JsonUtil.getJsonObject(response.getModel());

			final List<ItemDO> list = ItemHelper.getList(json);

			// An empty reply marks the end, and request() then returns at once until the next
			// reflush.
			if (CollectionUtil.isEmpty(list)) {
				isLastPage = true;
			}

			// The list and the views are changed only on the UI thread, where the adapter reads
			// them.
			runOnUiThread(new Runnable() {

				@Override
				public void run() {
					int size = dataItemList.size();
					// 最后一页
					if (isLastPage) {
						listView.setFooterDividersEnabled(false);
					}
					// page has already moved past the requested page, so page > 2 means at least
					// page 2 was asked for. For example, an empty reply to page 2 leaves page at
					// 3, and the toast shows if more than TOAST_NOT_MORE_ITEMS_NUM items are
					// already loaded. An empty first page gives no toast.
					if (isLastPage && (page > 2) && size > ActionConstant.TOAST_NOT_MORE_ITEMS_NUM) {
						// 最后一页
						toastLong("当前关键词没有更多数据");
					}

					// Cleared before notifyDataSetChanged, so binding the new last row can request
					// the next page.
					isRequsting = false;

					dataItemList.addAll(list);
					setViewVisiableBySynchronization(listView);
					setViewGoneBySynchronization(footView, largeLoadingLayout);
					itemListAdapter.notifyDataSetChanged();
				}
			});

		} else {
			// page goes back to the failed page, so the next load asks for it again. handleReflush
			// restarts from page 1.
			isRequsting = false;
			page--;
			runOnUiThread(new Runnable() {

				@Override
				public void run() {
					// The refresh button wired to handleReflush takes the place of the spinner.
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
	 * Same as handleReflush: a new search from page 1 with the current key.
	 */
	public void handleChoice(View view) {
		reflush();
	}

	private class IndexItemListAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return dataItemList.size();
		}

		@Override
		public Object getItem(int position) {
			// Positions past the data give null, and getView then binds nothing for that row.
			if (position < dataItemList.size()) {
				return dataItemList.get(position);
			} else {
				return null;
			}
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {

			IndexItemViewHolder holder;
			if (convertView == null) {
				holder = new IndexItemViewHolder(SearchItemListActivity.this);
			} else {
				holder = (IndexItemViewHolder) convertView;
			}

			final ItemDO itemDO = (ItemDO) getItem(position);
			if (itemDO != null) {

				holder.setTag(position);
				holder.titleTv.setText(itemDO.getTitle());
				int price1 = 0;
				int price2 = 0;
				// With a new price, it becomes the main price and the old price becomes the second
				// line. For example, new 990 and old 1290 show 990 and 1290. Otherwise the old
				// price is the main price, and price2 stays 0, which blanks the second line.
				if (itemDO.getNewPrice() > 0) {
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
				shenApplication.display(holder.imageView, itemDO.getPicUrl(),
						150);

				// The position is stored on the view because recycled rows get new listeners; the
				// click reads it back to find the item.
				holder.imageView.setTag(position);
				holder.imageView.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// The tag is an Integer set above, read back through its string form.
						int position = Integer.parseInt(v.getTag().toString());
						ItemDO itemDO = dataItemList.get(position);
						if (itemDO != null) {

							StatService.onEvent(SearchItemListActivity.this,
									"search", "searchclick:" + itemDO.getTitle());

							Intent intent = new Intent(
									SearchItemListActivity.this,
									ItemDetailActivity.class);
							intent.putExtra("itemDO", itemDO);
							startActivity(intent);
						}
					}
				});

				// A final copy of the holder for the click listeners below.
				final IndexItemViewHolder boundHolder = holder;
				holder.subtractImageView.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// A change of -1; setNewNumber keeps the quantity at least 1.
						setNewNumber(boundHolder.subtractImageView,
								boundHolder.numTv, -1, itemDO);
					}
				});

				holder.numTv.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						showSetGoodsNumDialog((TextView) v,
								SearchItemListActivity.this, itemDO);
					}
				});

				holder.addImaggView.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// A change of +1 on the same quantity text and the same item.
						setNewNumber(boundHolder.subtractImageView,
								boundHolder.numTv, 1, itemDO);
					}
				});

				holder.btnBuy.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {

						StatService.onEvent(SearchItemListActivity.this,
								"addShoppingcart", "search:" + itemDO.getTitle());

						// The item is added to the application's cart, and the returned ShopBean
						// gives the new total for the home screen's cart badge.
						ShopBean shopBean = shenApplication.addItem(itemDO,
								null);
						// 刷新购物车数量
						int allNums = shopBean.getAllNums();
						SystemClock.sleep(10);
						shenApplication.homeActivity
								.updateShoppingCartNum(allNums);

						toastShort("加入购物车成功");
					}
				});
			}

			// The last data row triggers the next page. With an empty list, size - 1 is -1, so any
			// position does.
			if (position >= dataItemList.size() - 1) {
				request();
			}

			return holder;
		}

		/**
		 * Builds a single-choice dialog seeded with the row's current quantity. A pick copies the
		 * chosen RadioButton's text into the quantity view and into the item's choiceNum, then
		 * closes the dialog.
		 */
		public void showSetGoodsNumDialog(final TextView goodsNumView,
				Context mContext, final ItemDO itemDO) {
			AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
			final AlertDialog goodsNumDialog = builder.create();
			ListView listView = new ListView(mContext);
			listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
			listView.setItemsCanFocus(false);
			// The quantity view must hold an integer; other text makes parseInt throw before the
			// dialog opens.
			listView.setAdapter(new GoodsNumAdapter(Integer.valueOf(Integer
					.parseInt(goodsNumView.getText().toString())), mContext));
			listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					// Each row view of GoodsNumAdapter is cast to RadioButton, and its text is
					// taken as the new quantity.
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
		 * Parses the shown quantity, adds the change and clamps at 1: "1" with -1 gives 0, which
		 * becomes 1. Text that is not a number throws inside the try, so neither the view nor the
		 * item changes.
		 */
		private void setNewNumber(ImageView subtractImageView, TextView numEt,
				int changeValue, ItemDO itemDO) {
			try {
				String numEtStr = numEt.getText().toString();
				int numInt = Integer.parseInt(numEtStr);
				numInt += changeValue;

				if (numInt < 1) {
					numInt = 1;
				}

				itemDO.setChoiceNum(numInt);
				numEt.setText(String.valueOf(numInt));
			} catch (Exception e) {
			}
		}
	}
}
