/*
 * Shows a city-specific home page as a pull-to-refresh list made of a banner pager, a promotion
 * block, an optional flash-sale row with a countdown, an optional horizontal discount strip, and
 * recommended-category rows. initData starts two asynchronous requests for the current area. The
 * index result is read when its progress dialog is dismissed and fills mListView.indexBean, the
 * banner views and the coop info; the discount result is swapped into discountItems on the UI
 * thread. ListAdapter derives row types from this shared state and writes mListView.itemCount,
 * which getRecItem uses to offset into the recommend list. A city chosen in CityChooseActivity
 * (request code 3), or a changed application area, runs clearPage and then initData, so the list
 * is reset before new data arrives.
 */
package com.beldevo.client.uxiang.activities;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextPaint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.bitmap.BitmapDisplayConfig;
import com.beldevo.client.uxiang.R;
import com.beldevo.client.uxiang.activities.common.AnimationGoodsHelper;
import com.beldevo.client.uxiang.activities.common.ThreadAid;
import com.beldevo.client.uxiang.activities.common.ThreadHelper;
import com.beldevo.client.uxiang.activities.common.ThreadListener;
import com.beldevo.client.uxiang.androidext.ui.HorizontalListView;
import com.beldevo.client.uxiang.androidext.ui.MyPullListView;
import com.beldevo.client.uxiang.androidext.ui.viewpaterindicator.CirclePageIndicator;
import com.beldevo.client.uxiang.biz.AdvInfoBean;
import com.beldevo.client.uxiang.biz.AreaDO;
import com.beldevo.client.uxiang.biz.BannerInfoBean;
import com.beldevo.client.uxiang.biz.CatDO;
import com.beldevo.client.uxiang.biz.CoopInfoBean;
import com.beldevo.client.uxiang.biz.IndexBean;
import com.beldevo.client.uxiang.biz.ItemDO;
import com.beldevo.client.uxiang.biz.PromotionInfoBean;
import com.beldevo.client.uxiang.biz.RecommendCatInfoBean;
import com.beldevo.client.uxiang.biz.ShopBean;
import com.beldevo.client.uxiang.biz.json.IndexHelper;
import com.beldevo.client.uxiang.biz.json.ItemHelper;
import com.beldevo.client.uxiang.config.Config;
import com.beldevo.client.uxiang.remote.RemoteManager;
import com.beldevo.client.uxiang.remote.Request;
import com.beldevo.client.uxiang.remote.Response;
import com.beldevo.client.uxiang.util.CollectionUtil;
import com.beldevo.client.uxiang.util.JsonUtil;
import com.beldevo.client.uxiang.util.PreferenceUtil;
import com.beldevo.client.uxiang.util.PriceUtil;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.concurrent.Future;

import org.json.JSONObject;

/**
 * Fragment whose onCreateView casts getActivity() to HomeActivity, so it has to be hosted by that
 * activity; mContext is the same activity and is later cast to Activity for runOnUiThread.
 */
public class newIndexActivity extends BaseFragment {

	/**
	 * Read once in onCreateView from shenApplication and passed to every goods image load in the
	 * recommend rows, so a network change after creation does not affect this page.
	 */
	protected boolean isGoodNetWork;
	private Context mContext;
	private LayoutInflater mInflater;
	private View mLayoutView;

	private View mFloatSearchBanner;
	private MyPullListView mListView;
	private boolean cityChange = false; 
	private ImageView imgSearchCoop;
	/**
	 * Pages of the banner pager, built by initBannerPromotionData. initData creates it once and it
	 * is only cleared and refilled after that, so BannerPagerAdapter keeps reading the same list
	 * object.
	 */
	private List<View> bannerImageViewList;
	 private List<PromotionInfoBean> promotionInfos;
	/**
	 * Discount items shown in the horizontal strip; getCount and getItemViewType add the discount
	 * row only while this list is non-null and non-empty.
	 */
	private List<ItemDO> discountItems;
	/**
	 * Staging field written on the discount worker thread and copied into discountItems by a
	 * Runnable on the UI thread, which reads the field when it runs.
	 */
	private List<ItemDO> discountTemps;
	/**
	 * Current city; null means no city is known yet, and both requests are skipped while it is
	 * null. initData reloads it from shenApplication.
	 */
	private AreaDO areaDO;
	/**
	 * Coop info from the latest index response; BannerViewHolder draws its image into the search
	 * bar's imgSearchCoop when it is non-null.
	 */
	private CoopInfoBean coopInfoBean;
	private boolean isSuccess = true;
	/**
	 * Each request replaces these futures, and the dismiss listeners read the field at dismissal
	 * time, not a future captured when the request started.
	 */
	private Future<Response> indexResponseFuture;
	private Future<Response> detailResponseFuture;
	private BitmapUtils bitmapUtils;

	/**
	 * Set by clearPage and checked by getView on a recycled banner row, whose clearBanner
	 * refreshes the pager and resets the flag.
	 */
	private boolean needClearBanner;
	protected AnimationGoodsHelper animationGoodsHelper;
	private BitmapDisplayConfig bigPicDisplayConfig;
	/***
	 * 广告集合
	 */
	 private List<AdvInfoBean> advInfoBeans = CollectionUtil.newArrayList();

	/**
	 * Builds the list and its adapter before any data exists, so the first layout shows only the
	 * banner and placeholder rows until the requests complete.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		isGoodNetWork = shenApplication.isGoodNetWork();
		mInflater = inflater;
		mContext = this.getActivity();
		mLayoutView = mInflater.inflate(R.layout.layout_new_index_page,
				container, false);
		mFloatSearchBanner = mLayoutView.findViewById(R.id.top_search_layout);
		imgSearchCoop = (ImageView) mFloatSearchBanner
				.findViewById(R.id.img_search_coop);
		mListView = (MyPullListView) mLayoutView.findViewById(R.id.list_view);

		// The adapter is stored on the list view itself; all code in this class reaches it through
		// mListView.mListAdapter.
		mListView.mListAdapter = new ListAdapter();

		mListView.setDivider(null);

		mListView.setDividerHeight(0);

		mListView.setAdapter(mListView.mListAdapter);
		

		bitmapUtils = new BitmapUtils(mContext);
		bitmapUtils.configDefaultLoadingImage(R.drawable.goods);
		// Caps decoded bitmaps at half the screen height by the full screen width, which bounds
		// the memory used by banner and category images.
		bitmapUtils.configDefaultBitmapMaxSize(
				shenApplication.getScreenHeight() / 2,
				shenApplication.getScreenWidth());

		// Logs 800 px converted with px2sp; with a scaledDensity of 2.0 this prints 400.
		logError("px = " + newIndexActivity.px2sp(mContext, 800));

		// Pull-to-refresh starts new requests and then clears the page. The index result is
		// applied by a dialog dismiss listener that is delivered through the dialog's handler on
		// the main thread, so clearPage finishes before the new data is applied.
		mListView.setonRefreshListener(new MyPullListView.OnRefreshListener() {

			@Override
			public void onRefresh() {
				initData();
				clearPage();
			}
		});

		imgSearchCoop.setOnClickListener(new ChooseCityClickListener());
		// On first creation areaDO may still be null, in which case initData makes no request and
		// onResume later picks a default city or opens the city chooser.
		initData();
		
		
		// Shows the cart count saved for the current city, or 0 when there is no city or no saved
		// list; areaDO was just set by initData.
		ShopBean shopBean = null;
		int num = 0;
		if(areaDO != null)
			shopBean = PreferenceUtil.getShoppingList(areaDO.getId());
		if(shopBean != null)
			num = shopBean.getAllNums();
		((HomeActivity)getActivity()).updateShoppingCartNum(num);
		
		return mLayoutView;
	}
	
	/**
	 * Converts pixels to scaled pixels by dividing by the font scale and rounding; for example 800
	 * px at scaledDensity 1.5 gives 533.33 + 0.5 = 533.83, truncated to 533.
	 */
	public static int px2sp(Context context, float pxValue) {
		float fontScale = context.getResources().getDisplayMetrics().scaledDensity;
		// Adding 0.5 before the int cast rounds a positive result to the nearest whole number
		// instead of always rounding down.
		return (int) (pxValue / fontScale + 0.5f);
	}

	/**
	 * Lists are created lazily and reused so adapters that hold them see later changes. The area
	 * is re-read from shenApplication before both requests, so a city set on the application is
	 * used by the next load.
	 */
	private void initData() {
		if (bannerImageViewList == null) {
			bannerImageViewList = new ArrayList<View>();
		}
		if (promotionInfos == null) {
			promotionInfos = new ArrayList<PromotionInfoBean>();
		}

		areaDO = shenApplication.getAreaDO();

		// 获取大首页数据
		requestData();
		
		requestDiscountData();

	}

	/**
	 * Runs the three area checks in order: take the default area if one exists, open the chooser
	 * if there is still none, or reload if the application's area id differs from the one shown.
	 */
	@Override
	public void onResume() {
		super.onResume();
		// Rebinds all rows from the current shared state when the page becomes visible again.
		if (mListView.mListAdapter != null) {
			mListView.mListAdapter.notifyDataSetChanged();
		}

		// No city yet but a default exists: the default is written to the application, the city
		// button is disabled, and initData then reads that default into areaDO.
		if (areaDO == null && shenApplication.hasDefaultAreaDO()) {
			shenApplication.setDefaultAreaDO();
			imgSearchCoop.setEnabled(false);
			initData();
		}
		// No city and no default: the user must choose one; the result returns with request code 3
		// and is handled by setCityChange.
		if (areaDO == null && !shenApplication.hasDefaultAreaDO()) {
			
			Intent intent = new Intent(mContext,
					CityChooseActivity.class);
			startActivityForResult(intent, 3);
		}
		// Another screen changed the application's area while this page kept the old one; for
		// example id 5 here and id 7 in the application clears the page and loads city 7.
		if(areaDO != null && areaDO.getId() != shenApplication.getAreaDO().getId()){
			areaDO = shenApplication.getAreaDO();
			clearPage();
			initData();
		}
	}

	/***
	 * 获取首页的banner、推荐位等数据
	 */
	private void requestData() {
		// Fetches the banner, promotion, coop and recommend data for areaDO from the configured
		// bannerinfo URL. The response is consumed only when the progress dialog is dismissed, by
		// LoadBannerPromotionInfo.
		if (areaDO != null) {
			RemoteManager remoteManager = RemoteManager
					.getFullFeatureRemoteManager();
			Request request = remoteManager.createQueryRequest(Config
					.getConfig().getProperty("uxiang.bannerinfo.url"));
			request.addParameter("cityId", areaDO.getId());
			ProgressDialog progressDialog = showProgressDialog(R.string.app_up_data);
			progressDialog
					.setOnDismissListener(new LoadBannerPromotionInfo());
			// Replaces indexResponseFuture, so a dialog from an earlier call reads this newer
			// future when it is dismissed.
			indexResponseFuture = shenApplication
					.asyInvoke(new ThreadHelper(progressDialog, request));

		}
	}
	// 网络请求gallary图片
	private void requestDiscountData() {
		// Requests the first page of the collection URL with type 2 for the current city; the
		// discount row's "more" link also opens ItemListActivity with type 2.
		if (areaDO != null) {
			RemoteManager remoteManager = RemoteManager
					.getFullFeatureRemoteManager();
			Request request = remoteManager.createQueryRequest(Config
					.getConfig().getProperty("uxiang.collection.url"));
			request.addParameter("page", 1);
			request.addParameter("cityId", areaDO.getId());
			request.addParameter("type", 2);
			// The result is moved into discountItems on the main thread, whether or not the index
			// response has been handled yet.
			shenApplication.asyInvoke(new ThreadAid(new GallaryThreadListener(), request));
		}
	}
	
	/**
	 * 首页的banner、推荐位的检索
	 */
	class LoadBannerPromotionInfo implements DialogInterface.OnDismissListener {

		/**
		 * Runs when the index progress dialog is dismissed. A missing future, a failed get or an
		 * unsuccessful response marks failure and stops the refresh indicator; a successful one
		 * fills the page state and redraws the list.
		 */
		@Override
		public void onDismiss(DialogInterface dialog) {
			Response response = null;
			try {
				if (indexResponseFuture == null) {
					isSuccess = false;
					mListView.onRefreshComplete();
					return;
				}
				// get() blocks until the request finishes; any exception leaves response null,
				// which falls through to the failure branch below.
				response = indexResponseFuture.get();
			} catch (Exception ex) {
				ex.printStackTrace();
			}
			if (response != null && response.isSuccess()) {
				JSONObject jsonObject = JsonUtil.getJsonObject(response
						.getModel());
				try {
					
					// indexBean lives on the list view and is read by every row holder, the
					// adapter's row counting and the group/post click listeners.
					mListView.indexBean = IndexHelper
							.getIndexBean(jsonObject);
					// 初始化合作商信息
					initCoopMsg(mListView.indexBean.getCoopInfoBean());
					// 初始化banner和促销信息
					initBannerPromotionData(mListView.indexBean);

					// Only the first recommended category is added as a row. The list is appended
					// to, not replaced, so the reload paths clear it through clearPage; otherwise
					// each load would add another row.
					if(mListView.indexBean.getRecommendCatInfoBeanList() != null && mListView.indexBean.getRecommendCatInfoBeanList().size() > 0) {
						mListView.recommendCatInfoBean.add(mListView.indexBean.getRecommendCatInfoBeanList().get(0));
					}
					mListView.mListAdapter.notifyDataSetChanged();
					mListView.onRefreshComplete();
				} catch (Exception e) {
					e.printStackTrace();
					mListView.onRefreshComplete();
				}

			} else {
				isSuccess = false;
				mListView.onRefreshComplete();
			}
		}
	}

	/***
	 * 添加banner和促销的数据
	 */
	private void initBannerPromotionData(IndexBean indexBean) {

		// 清空数据
		bannerImageViewList.clear();
		// 首页中的banner信息
		if (!CollectionUtil.isEmpty(indexBean.getBannerInfoBeanList())) {
			// Builds one full-size ImageView per banner entry. The click handler reads areaDO when
			// it is tapped, so it uses the city current at tap time.
			for (final BannerInfoBean bannerInfoBean : indexBean
					.getBannerInfoBeanList()) {
				ImageView imageView = new ImageView(mContext);
				imageView.setScaleType(ImageView.ScaleType.FIT_XY);
				imageView.setLayoutParams(new ViewGroup.LayoutParams(
						ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT));
				bitmapUtils.display(imageView,
						bannerInfoBean.getImageUrl() + "!2g");
				imageView.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// 判断点击后执行什么操作
						requestBannerOrPromotionData(areaDO.getId(),
								bannerInfoBean);
					}
				});
				// The pager shows the rebuilt list only after the next notifyDataSetChanged
				// reaches BannerViewHolder.setViewContent, which the dismiss listener triggers.
				bannerImageViewList.add(imageView);
			}
		}
		// 首页中的Promotion信息
		promotionInfos.clear();
		// promotionInfos is cleared first, so it holds exactly the latest response's promotions,
		// or nothing when that list is empty.
		if (!CollectionUtil.isEmpty(indexBean.getPromotionInfoBeanList())) {
			promotionInfos.addAll(indexBean.getPromotionInfoBeanList());
		}
	}

	/**
	 * 初始化合作商信息
	 * 
	 * @param coopInfoBean
	 */
	private void initCoopMsg(CoopInfoBean coopInfoBean) {
		this.coopInfoBean = coopInfoBean;
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only request code 3, the city chooser, is handled; other results are ignored here.
		switch (requestCode) {
		case 3:
			setCityChange(resultCode, data);
			break;
		}
	}

	// 设置城市改变
	private void setCityChange(int resultCode, Intent data) {
		// Acts only on RESULT_OK with data; backing out of the chooser leaves the current city and
		// page unchanged.
		if (data != null && resultCode == Activity.RESULT_OK) {
			AreaDO agrAreaDO = (AreaDO) data
					.getSerializableExtra("areaDO");
			// Reloads unless the chosen id equals the current one; for example current 5 and
			// chosen 5 does nothing, while chosen 7 sets the application area, clears the page and
			// loads city 7. A null choice is stored as well, after which both requests are
			// skipped.
			if (agrAreaDO == null || areaDO == null
					|| agrAreaDO.getId() != areaDO.getId()) {
				shenApplication.setAreaDO(agrAreaDO);
				clearPage();
				initData();

			}
		}
	}

	// 换城市或刷新时清空首页
	private void clearPage() {
		// Resets the list to its empty state before a reload: no recommend rows, scroll position
		// 0, banner flagged for refresh, and no indexBean.
		cityChange = true;
		// 清楚翻页图
		needClearBanner = true;
		mListView.recommendCatInfoBean.clear();
		mListView.scrollPosition = 0;
		// Zeroes the outgoing bean's promotion item id, the value that getCount and
		// getItemViewType test to decide on the flash-sale row.
		if (mListView.indexBean != null) {
			// 限时抢购活动改为无
			mListView.indexBean.getPromotionItem().setId(0L);
		}
		// With indexBean null, getCount still returns the banner, one more row (plus the discount
		// row when items exist, and one more when the list is at its bottom); getItemViewType
		// reports every row after the banner as TYPE_EMPTY.
		mListView.indexBean = null;
		mListView.mListAdapter.notifyDataSetChanged();
	}

	/**
	 * 根据首页banner和促销的活动类型进行操作
	 * 
	 * @param agrCityId
	 * @param bannerInfoBean
	 */
	private void requestBannerOrPromotionData(final long agrCityId,
			final BannerInfoBean bannerInfoBean) {
		// Chooses the banner action by detailType: 0 does nothing, 2 opens an item list for the
		// banner, 1 fetches detail content and shows it in AboutusActivity; any other value does
		// nothing.
		final int detailType = bannerInfoBean.getDetailType();
		if (detailType == 0) {
			
		} else if (detailType == 2) {
			Intent intent = new Intent(mContext,
					ItemListActivity.class);
			// Copies the banner's id, detail type, name and tag type into a PromotionInfoBean,
			// because ItemListActivity receives the promotion in that form with type 1.
			PromotionInfoBean promotionInfoBean = new PromotionInfoBean();
			promotionInfoBean.setId(bannerInfoBean.getId());
			promotionInfoBean.setDetailType(bannerInfoBean.getDetailType());
			promotionInfoBean.setName(bannerInfoBean.getName());
			promotionInfoBean.setTagType(bannerInfoBean.getTagType());

			intent.putExtra("type", 1);
			intent.putExtra("promotionInfoBean", promotionInfoBean);
			startActivity(intent);

		} else if (detailType == 1) {
			// Asks the bannerinfo click URL for the banner's content; LoadDetailDataListener reads
			// the result when the dialog is dismissed and uses the banner name as the page title.
			RemoteManager remoteManager = RemoteManager
					.getFullFeatureRemoteManager();
			Request request = remoteManager.createQueryRequest(Config
					.getConfig().getProperty("uxiang.bannerinfo.click"));
			request.addParameter("cityId", agrCityId);
			request.addParameter("tagId", bannerInfoBean.getId());
			request.addParameter("tagType", bannerInfoBean.getTagType());
			request.addParameter("detailType", detailType);
			ProgressDialog progressDialog = showProgressDialog(R.string.app_up_data);
			progressDialog.setOnDismissListener(new LoadDetailDataListener(
					bannerInfoBean.getName()));
			detailResponseFuture = shenApplication
					.asyInvoke(new ThreadHelper(progressDialog, request));
		}
	}

	/**
	 * Colors a recommend row by position, cycling every seven: position p uses color index p-1 for
	 * p 1 to 7 and p-8 for p 8 to 14; for example position 9 gives i = 2 and index 1.
	 */
	public void setItemColor(RecommendCatInfoBean rcib, int position) {
		int i = position > 7 ? position - 7 : position;
		rcib.setColor(getResources().getColor(
				shenApplication.getRecommendColors()[i - 1]));

	}

	/**
	 * Dismiss listener for the detail request, shared by banner and promotion clicks; name becomes
	 * the title of the AboutusActivity page.
	 */
	private class LoadDetailDataListener implements DialogInterface.OnDismissListener {
		String name;

		public LoadDetailDataListener(String name) {
			super();
			this.name = name;
		}

		@Override
		public void onDismiss(DialogInterface dialog) {
			Response response = null;
			try {
				// A missing future or a failed get ends silently; a null response is recorded as
				// failure below.
				if (detailResponseFuture == null) {
					return;
				}
				response = detailResponseFuture.get();
			} catch (Exception ex) {
			}
			if (response != null && response.isSuccess()) {
				isSuccess = true;
				JSONObject jsonObject = JsonUtil.getJsonObject(response
						.getModel());
				try {
					// Reads data.content.value from the response, defaulting to an empty string,
					// and passes it as the page content.
					JSONObject dataJsonObject = JsonUtil.getJSONObject(jsonObject,
							"data");
					final String content = JsonUtil.getString(
							JsonUtil.getJSONObject(dataJsonObject, "content"),
							"value", "");
					getActivity().runOnUiThread(new Runnable() {
						public void run() {
							Intent intent = new Intent(getActivity(),
									AboutusActivity.class);
							intent.putExtra("title", name);
							intent.putExtra("content", content);
							getActivity().startActivity(intent);
						}
					});
				} catch (Exception e) {
				}
			} else {
				isSuccess = false;
			}
		}
	}

	/**
	 * Opens ItemListActivity with the given type and a fixed title; it is used with type 2 for the
	 * discount "more" link and the fresh-fruit image, and type 3 for the new-product image.
	 */
	private class AdvItemClickListener implements View.OnClickListener {

		int type;

		public AdvItemClickListener(int type) {
			super();
			this.type = type;
		}

		@Override
		public void onClick(View v) {
			Intent intent = new Intent(mContext,
					ItemListActivity.class);
			intent.putExtra("type", type);
			intent.putExtra("title", "特价折扣");
			startActivity(intent);
		}
	}

	/**
	 * Maps list positions to row holders. Each holder is itself the row view and reads the
	 * fragment's shared state when bound.
	 */
	public class ListAdapter extends BaseAdapter {
		private static final int TYPE_BAR = 0;
		/** 促销item */
		private static final int TYPE_PROMOTION = 1;
		/** 限时抢购item */
		private static final int TYPE_FLASHSALE = 2;
		/** 折扣甩卖item */
		private static final int TYPE_DISCOUNT = 3;
		/** 推荐分类 */
		private static final int TYPE_RECOMMEND = 4;
		
		private static final int TYPE_EMPTY = 5;

		public int getViewTypeCount() {
			return 7;
		}

		/**
		 * Row layout: 0 is the banner, 1 the promotion block, 2 the flash sale when the promotion
		 * item id is above 0, then the discount row at itemCount + 1, then recommend rows. This
		 * method and getCount also write mListView.itemCount as a side effect, and getRecItem
		 * depends on the value left by the latest call.
		 */
		public int getItemViewType(int position) {
			int type = TYPE_BAR;
			if (position == 0) {
				type = TYPE_BAR;
			}else{
				// With an index loaded, position 1 is always the promotion block, before any
				// counting.
				if(mListView.indexBean != null) {
					if(position == 1){
						return TYPE_PROMOTION;
					}
					
					// Position 2 decides whether the flash-sale row exists and stores the
					// resulting offset in itemCount: 2 with a flash sale, 1 without.
					if (position == 2) {
						if (mListView.indexBean.getPromotionItem().getId() > 0) {
							mListView.itemCount = 2;
							return TYPE_FLASHSALE;
						}
						mListView.itemCount = 1;
					}
					// The discount row follows the flash-sale row, so it is at position 3 with a
					// flash sale and at position 2 without one.
					if(!CollectionUtil.isEmpty(discountItems)){
						if(position == mListView.itemCount + 1){
							return TYPE_DISCOUNT;
						}
					}else{
						// 没有特价商品时只算限时抢购这一行
						mListView.itemCount = mListView.indexBean.getPromotionItem().getId() > 0 ? 1 : 0;
					}
					// With no recommend rows, a row at the bottom of the list becomes a
					// placeholder; isButtom is kept by MyPullListView.
					if(mListView.recommendCatInfoBean.size() < 1 && mListView.isButtom)
						return TYPE_EMPTY;
					return TYPE_RECOMMEND;
					
				}else{
					// Without an index every row after the banner is a placeholder, and itemCount
					// is reset to 1.
					mListView.itemCount = 1;
					return TYPE_EMPTY;
				}
			}
			
			return type;
		}

		/**
		 * Counts banner and promotion, then discount, flash sale and recommend rows. Example:
		 * flash id 42, discounts present and 3 recommend rows give 2 + 1 + 1 = 4, itemCount 2,
		 * total 7; positions 0 to 6 are bar, promotion, flash sale, discount and three recommend
		 * rows.
		 */
		public int getCount() {
			int count = 0;
			
			// banner和促销
			count += 2;
			if(discountItems != null && discountItems.size() > 0){
				count += 1;
			}
			// 限时抢购
			if (mListView.indexBean != null
					&& mListView.indexBean.getPromotionItem().getId() > 0) {
				count += 1;
			}
			// The rows between the promotion block and the recommend rows, set anew with each change
			// of data, as the list may lay out only rows past the one that getItemViewType sets it at.
			mListView.itemCount = count - 2;
			// 推荐分类：无数据且已到底部时显示一条空项
			if (mListView.recommendCatInfoBean.size() < 1) {
				// An empty recommend list adds one placeholder row only once the list reports it
				// is at its bottom.
				if (mListView.isButtom) {
					count += 1;
				}
			} else {
				// 有数据
				count += mListView.recommendCatInfoBean.size();
			}
			return count;
		}

		/**
		 * Rows read their data from the fragment in setViewContent, so no per-position item or id
		 * is exposed.
		 */
		public Object getItem(int position) {
			return null;
		}

		public long getItemId(int position) {
			return 0;
		}

		/**
		 * Turns a list position into an index in the recommend list by subtracting itemCount + 2.
		 * Example: with flash sale and discounts itemCount is 2, so position 4 maps to index 0;
		 * without a flash sale itemCount is 1 and position 3 maps to index 0.
		 */
		public RecommendCatInfoBean getRecItem(int position) {
			if (getItemViewType(position) != TYPE_BAR
					&& getItemViewType(position) != TYPE_EMPTY
					&& mListView.recommendCatInfoBean.size() >= 1) {
				
				return mListView.recommendCatInfoBean.get(position
						- (mListView.itemCount + 2));
			}
			return null;
		}

		/**
		 * New holders are chosen by the row type at this position; a recycled convertView is
		 * reused as is, which relies on the list recycling views per view type.
		 */
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder = null;
			if (convertView == null) {
				if (getItemViewType(position) == TYPE_BAR) {
					holder = new BannerViewHolder(mContext);
				} else if (TYPE_PROMOTION == getItemViewType(position)) {
					holder = new PromotionViewHolder(mContext);
				} else if (TYPE_FLASHSALE == getItemViewType(position)) {
					holder = new FlashSaleViewHolder(mContext);
				} else if (TYPE_DISCOUNT == getItemViewType(position)) {
					holder = new DiscountViewHolder(mContext);
				} else if (TYPE_EMPTY == getItemViewType(position)) {
					holder = new EmptyViewHolder(mContext);
				}else {
					holder = new ItemViewHoler(mContext);
				}
			} else {
				// A recycled banner row refreshes its pager once after clearPage, so stale banner
				// pages are dropped before new ones arrive.
				holder = (ViewHolder) convertView;
				if (needClearBanner) {
					if (holder instanceof BannerViewHolder) {
						BannerViewHolder bannerHolder = (BannerViewHolder) holder;
						bannerHolder.clearBanner();
					}
				}
			}
			holder.setViewContent(position);
			return holder;
		}

		/**
		 * 显示首页banner数据
		 */
		private class BannerViewHolder extends ViewHolder {
			private ViewPager mBannerViewPager;
			private CirclePageIndicator indicator;

			private BannerPagerAdapter mBannerPageAdapter;

			/**
			 * Inflates the banner layout into this holder and links the circle indicator to the
			 * pager, so the indicator follows the page count of bannerImageViewList.
			 */
			public BannerViewHolder(Context context) {
				super(context);
				inflate(mContext, R.layout.new_tab_index3_bar2, this);
				mBannerPageAdapter = new BannerPagerAdapter();
				mBannerViewPager = (ViewPager) findViewById(R.id.banner_viewpage);
				mBannerViewPager.setAdapter(mBannerPageAdapter);

				// The radius is given in dp and scaled by the screen density; at density 2.0 the
				// circles have a 10 px radius.
				float density = getResources().getDisplayMetrics().density;
				indicator = (CirclePageIndicator) findViewById(R.id.indicator);
				indicator.setViewPager(mBannerViewPager);
				indicator.setRadius(5 * density);
				indicator.setPageColor(0xFFFFFFFF);
				indicator.setFillColor(0xFF888888);
				indicator.setStrokeColor(0xFFFFFFFF);
				indicator.setStrokeWidth(0 * density);

			}

			public void clearBanner() {
				mBannerPageAdapter.notifyDataSetChanged();
				needClearBanner = false;
			}

			@Override
			public void setViewContent(int position) {
				// Refreshes the pager from bannerImageViewList on every bind and draws the coop
				// image into the search bar, which sits outside this row.
				mBannerPageAdapter.notifyDataSetChanged();
				if (coopInfoBean != null){
					shenApplication.display(imgSearchCoop,
							coopInfoBean.getCoopImageUrl());
				}
			}

			/**
			 * Pages come straight from bannerImageViewList, so the page count follows that list.
			 */
			class BannerPagerAdapter extends PagerAdapter {

				@Override
				public int getCount() {
					return bannerImageViewList.size();
				}

				@Override
				public void destroyItem(ViewGroup container, int position,
						Object object) {
					// bannerImageViewList may already have been cleared and refilled when the
					// pager destroys old pages, so the old page's own view is removed.
					container.removeView((View) object);
				}

				/**
				 * Reporting POSITION_NONE makes the pager drop and re-create every page on
				 * notifyDataSetChanged, so a rebuilt banner list replaces the old pages.
				 */
				public int getItemPosition(Object object) {
					return POSITION_NONE;
				}

				@Override
				public Object instantiateItem(ViewGroup container, int position) {
					// The same ImageView is added to the container and returned as the page key,
					// which is what isViewFromObject compares.
					container.addView(bannerImageViewList.get(position));
					return bannerImageViewList.get(position);
				}

				@Override
				public boolean isViewFromObject(View view, Object object) {
					return view == object;
				}

			}

		}
		/**
		 * Placeholder row shown when there is no index data or no recommend rows at the bottom; it
		 * binds nothing.
		 */
		private class EmptyViewHolder extends ViewHolder {
			
			public EmptyViewHolder(Context context) {
				super(context);
				inflate(mContext, R.layout.item_empty, this);
				
			}
			@Override
			public void setViewContent(int position) {
				
			}
		}

		/**
		 * Horizontal strip of discount items with a "more" link. getItemViewType creates this row
		 * only while discountItems is non-empty.
		 */
		private class DiscountViewHolder extends ViewHolder {
			
			private TextView txt_more_discount;
			private HorizontalListView mHListView;
			private HorizListAdapter mHListAdapter;
			private int mLayout;
			
			private float width;

			public DiscountViewHolder(Context context) {
				super(context);
				inflate(mContext, R.layout.layout_new_index_page_discount, this);
				mHListAdapter = new HorizListAdapter(mContext, R.layout.layout_gallary_item);

				txt_more_discount = (TextView) findViewById(R.id.txt_more_discount);
				mHListView = (HorizontalListView)findViewById(R.id.listview_discount);
				mHListView.setAdapter(mHListAdapter);
				
				// Selecting an item opens its detail page, reading discountItems at selection
				// time, so the current list and the strip must agree in size.
				mHListView.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

					@Override
					public void onItemSelected(AdapterView<?> parent,
							View view, int position, long id) {
						Intent intent = new Intent(mContext,
								ItemDetailActivity.class);
						intent.putExtra("itemDO", discountItems.get(position));
						logError("newIndexActivity price = "+discountItems.get(position).getPrice());
						startActivity(intent);
					}

					@Override
					public void onNothingSelected(AdapterView<?> parent) {
						
					}
					
				});
				
				
				txt_more_discount.setOnClickListener(new AdvItemClickListener(2));
				
			}
			
			/**
			 * Adapter over the fragment's discountItems; the row only exists while that list is
			 * non-empty, so getCount reads it directly.
			 */
			class HorizListAdapter extends BaseAdapter {
				private Context ctxt;
				private int mLayout;

				public HorizListAdapter(Context context, int resId) {
					this.ctxt = context;
					mLayout = resId;
				}

				@Override
				public int getCount() {
					return discountItems.size();
				}

				@Override
				public Object getItem(int position) {
					return position;
				}

				@Override
				public long getItemId(int position) {
					return position;
				}

				@Override
				public View getView(int position, View convertView, ViewGroup parent) {
					
					Holder holder = null;
					// Standard holder pattern: views are looked up once per inflated item and kept
					// in its tag for reuse.
					if (convertView == null) {
						holder = new Holder();
						convertView = LayoutInflater.from(parent.getContext()).inflate(
								mLayout, null);
						convertView.setTag(holder);
						
						holder.img_gallary_item = (ImageView) convertView
								.findViewById(R.id.img_gallary_item);
						holder.txt_gallary_newprice = (TextView) convertView
								.findViewById(R.id.txt_gallary_newprice);
						holder.txt_gallary_oldprice = (TextView) convertView
								.findViewById(R.id.txt_gallary_oldprice);
						holder.txt_gallary_detail = (TextView) convertView
								.findViewById(R.id.txt_gallary_detail);
						// setFlags replaces the paint's existing flags with the strike-through
						// flag rather than adding to them; this happens once, when the item view
						// is created.
						holder.txt_gallary_oldprice.getPaint().setFlags(
								TextPaint.STRIKE_THRU_TEXT_FLAG);
					} else {
						holder = (Holder) convertView.getTag();
					}
					// Shows picture, title, new price and struck-through old price, both prices
					// formatted by PriceUtil.
					ItemDO discountItem = discountItems.get(position);

					shenApplication.display(holder.img_gallary_item, discountItem.getPicUrl());
					holder.txt_gallary_detail.setText(discountItem.getTitle());
					holder.txt_gallary_newprice.setText(PriceUtil
							.showPriceYang(discountItem.getNewPrice()));
					holder.txt_gallary_oldprice.setText(PriceUtil
							.showPriceYang(discountItem.getOldPrice()));
					
				return convertView;
			}
			
			public final class Holder {
				public ImageView img_gallary_item;
				public TextView txt_gallary_detail;
				public TextView txt_gallary_newprice;
				public TextView txt_gallary_oldprice;
				
			}
		}
			
			@Override
			public void setViewContent(int position) {
				// Makes the strip re-read discountItems, so a new discount response shows up when
				// the main list is redrawn.
				mHListAdapter.notifyDataSetChanged();
				
			}

		}

		/**
		 * 展示推荐位置的数据
		 */
		private class ItemViewHoler extends ViewHolder {
			private TextView txt_recommend_title;
			private TextView txt_more_recommend;

			private ImageView img_rec_category_top;
			private ImageView img_rec_category_mid;
			private ImageView img_rec_category_last;
			private ImageView img_goods_1;
			private ImageView img_goods_2;
			private ImageView img_goods_3;
			private ImageView img_goods_4;
			private ImageView img_goods_5;
			private ImageView img_goods_6;
			private TextView txt_goods_1;
			private TextView txt_goods_2;
			private TextView txt_goods_3;
			private TextView txt_goods_4;
			private TextView txt_goods_5;
			private TextView txt_goods_6;

			public ItemViewHoler(Context ctxt) {
				super(ctxt);
				inflate(mContext, R.layout.layout_new_index_page_recommend,
						this);
				txt_recommend_title = (TextView) findViewById(R.id.txt_recommend_title);
				txt_more_recommend = (TextView) findViewById(R.id.txt_more_recommend);
				img_rec_category_top = (ImageView) findViewById(R.id.img_rec_category_top);
				img_rec_category_mid = (ImageView) findViewById(R.id.img_rec_category_mid);
				img_rec_category_last = (ImageView) findViewById(R.id.img_rec_category_last);
				img_goods_1 = (ImageView) findViewById(R.id.img_goods_1);
				img_goods_2 = (ImageView) findViewById(R.id.img_goods_2);
				img_goods_3 = (ImageView) findViewById(R.id.img_goods_3);
				img_goods_4 = (ImageView) findViewById(R.id.img_goods_4);
				img_goods_5 = (ImageView) findViewById(R.id.img_goods_5);
				img_goods_6 = (ImageView) findViewById(R.id.img_goods_6);
				txt_goods_1 = (TextView) findViewById(R.id.txt_goods_1);
				txt_goods_2 = (TextView) findViewById(R.id.txt_goods_2);
				txt_goods_3 = (TextView) findViewById(R.id.txt_goods_3);
				txt_goods_4 = (TextView) findViewById(R.id.txt_goods_4);
				txt_goods_5 = (TextView) findViewById(R.id.txt_goods_5);
				txt_goods_6 = (TextView) findViewById(R.id.txt_goods_6);

			}

			@Override
			public void setViewContent(int position) {
				// Binds the recommend category at this position via getRecItem; the binding reads
				// indexes 0 to 2 of getRcs and 0 to 5 of getItems, so each category must carry at
				// least three sub-categories and six items.
				RecommendCatInfoBean recommendCatInfoBean = getRecItem(position);
				// Computes and stores the row color on the bean before it is applied as the top
				// image's background below.
				setItemColor(recommendCatInfoBean, position);
				setTag(position);
				txt_recommend_title.setText(recommendCatInfoBean.getRecTitle());
				img_rec_category_top.setBackgroundColor(recommendCatInfoBean
						.getColor());
				// The top category image is loaded with the fragment's BitmapUtils, while the
				// other images go through shenApplication.display.
				bitmapUtils
						.display(img_rec_category_top, recommendCatInfoBean
								.getRcs().get(0).getImgUrl());
				shenApplication.display(img_rec_category_mid, recommendCatInfoBean
						.getRcs().get(1).getImgUrl());
				shenApplication.display(img_rec_category_last, recommendCatInfoBean
						.getRcs().get(2).getImgUrl());
				// Goods images pass isGoodNetWork, read once when the view was created.
				shenApplication.display(img_goods_1, recommendCatInfoBean
						.getItems().get(0).getPicUrl(), 150, isGoodNetWork);
				shenApplication.display(img_goods_2, recommendCatInfoBean
						.getItems().get(1).getPicUrl(), 150, isGoodNetWork);
				shenApplication.display(img_goods_3, recommendCatInfoBean
						.getItems().get(2).getPicUrl(), 150, isGoodNetWork);
				shenApplication.display(img_goods_4, recommendCatInfoBean
						.getItems().get(3).getPicUrl(), 150, isGoodNetWork);
				shenApplication.display(img_goods_5, recommendCatInfoBean
						.getItems().get(4).getPicUrl(), 150, isGoodNetWork);
				shenApplication.display(img_goods_6, recommendCatInfoBean
						.getItems().get(5).getPicUrl(), 150, isGoodNetWork);
				txt_goods_1.setText(PriceUtil.showPriceYang(recommendCatInfoBean
						.getItems().get(0).getPrice()));
				txt_goods_2.setText(PriceUtil.showPriceYang(recommendCatInfoBean
						.getItems().get(1).getPrice()));
				txt_goods_3.setText(PriceUtil.showPriceYang(recommendCatInfoBean
						.getItems().get(2).getPrice()));
				txt_goods_4.setText(PriceUtil.showPriceYang(recommendCatInfoBean
						.getItems().get(3).getPrice()));
				txt_goods_5.setText(PriceUtil.showPriceYang(recommendCatInfoBean
						.getItems().get(4).getPrice()));
				txt_goods_6.setText(PriceUtil.showPriceYang(recommendCatInfoBean
						.getItems().get(5).getPrice()));

				// Listeners are re-created on every bind so a recycled row opens the items of its
				// current category.
				img_goods_1.setOnClickListener(new ItemClickListener(
						recommendCatInfoBean.getItems().get(0)));
				img_goods_2.setOnClickListener(new ItemClickListener(
						recommendCatInfoBean.getItems().get(1)));
				img_goods_3.setOnClickListener(new ItemClickListener(
						recommendCatInfoBean.getItems().get(2)));
				img_goods_4.setOnClickListener(new ItemClickListener(
						recommendCatInfoBean.getItems().get(3)));
				img_goods_5.setOnClickListener(new ItemClickListener(
						recommendCatInfoBean.getItems().get(4)));
				img_goods_6.setOnClickListener(new ItemClickListener(
						recommendCatInfoBean.getItems().get(5)));

				// Each category image opens ItemListActivity for its own sub-category id, titled
				// with the category's title.
				img_rec_category_top.setOnClickListener(new RecImgClickListener(
						new CatDO(recommendCatInfoBean.getRcs().get(0)
								.getRecCatId(), recommendCatInfoBean
								.getRecTitle())));

				img_rec_category_mid.setOnClickListener(new RecImgClickListener(
						new CatDO(recommendCatInfoBean.getRcs().get(1)
								.getRecCatId(), recommendCatInfoBean
								.getRecTitle())));

				img_rec_category_last.setOnClickListener(new RecImgClickListener(
						new CatDO(recommendCatInfoBean.getRcs().get(2)
								.getRecCatId(), recommendCatInfoBean
								.getRecTitle())));
				// "More" opens the whole category by its recommend id instead of a sub-category
				// id.
				txt_more_recommend.setOnClickListener(new RecImgClickListener(
						new CatDO(recommendCatInfoBean.getRecId(),
								recommendCatInfoBean.getRecTitle())));
			}

		}

		private class PromotionViewHolder extends ViewHolder {
			private ImageView img_fresh_fruit;
		private ImageView img_new_product;
		private ImageView img_promotion_action_1;
		private ImageView img_promotion_action_2;
		private ImageView img_promotion_action_3;
		
		private ImageView img_group;
		private ImageView img_post;
		
		private LinearLayout view_group;

			/**
			 * Inflates the promotion block: two ad images, three promotion slots, and a group/post
			 * section.
			 */
			public PromotionViewHolder(Context ctxt) {
				super(ctxt);
				inflate(mContext, R.layout.layout_new_index_page_promotion_detail,this);
				img_fresh_fruit = (ImageView)findViewById(R.id.img_fresh_fruit);
				img_new_product = (ImageView)findViewById(R.id.img_new_product);
				img_promotion_action_1 = (ImageView)findViewById(R.id.img_promotion_action_1);
				img_promotion_action_2 = (ImageView)findViewById(R.id.img_promotion_action_2);
				img_promotion_action_3 = (ImageView)findViewById(R.id.img_promotion_action_3);
				view_group =  (LinearLayout)findViewById(R.id.view_group);
				
				img_group = (ImageView)findViewById(R.id.img_group);
				img_post = (ImageView)findViewById(R.id.img_post);
			}

			@Override
			public void setViewContent(int position) {
				// The group/post section is shown when either the group id or the post id is
				// positive, and hidden otherwise.
				if(mListView.indexBean.getGroupId() > 0 || mListView.indexBean.getPostId() > 0){
					setViewVisiableBySynchronization(view_group);
				}else{
					setViewGoneBySynchronization(view_group);
				}
				
				// The two ad images take entries 0 and 1 of the ad list, so the index response
				// must carry at least two ads.
				if(mListView.indexBean != null){
					bitmapUtils.display(img_fresh_fruit, mListView.indexBean.getAdvInfoBeanList().get(0).getImageUrl());
					bitmapUtils.display(img_new_product, mListView.indexBean.getAdvInfoBeanList().get(1).getImageUrl());
				}
				// Fills up to three promotion slots from the list; slots without an entry, or all
				// three when the list is empty, get their default drawables.
				if(mListView.indexBean != null && mListView.indexBean.getPromotionInfoBeanList().size() > 0){
					shenApplication.display(img_promotion_action_1, mListView.indexBean.getPromotionInfoBeanList().get(0).getImageUrl(),false);
					if(mListView.indexBean.getPromotionInfoBeanList().size() > 1){
						shenApplication.display(img_promotion_action_2, mListView.indexBean.getPromotionInfoBeanList().get(1).getImageUrl(),false);
					}else{
						img_promotion_action_2.setImageResource(R.drawable.pro_default2);
					}
					if(mListView.indexBean.getPromotionInfoBeanList().size() > 2){
						shenApplication.display(img_promotion_action_3, mListView.indexBean.getPromotionInfoBeanList().get(2).getImageUrl(),false);
					}else{
						img_promotion_action_3.setImageResource(R.drawable.pro_default3);
					}
				}else{
					img_promotion_action_1.setImageResource(R.drawable.pro_default1);
					img_promotion_action_2.setImageResource(R.drawable.pro_default2);
					img_promotion_action_3.setImageResource(R.drawable.pro_default3);
				}
				
				
				
				// Fixed targets: fresh fruit opens type 2, new products type 3, and the group
				// image type 4, which GroupClickListener maps to the group id.
				img_fresh_fruit.setOnClickListener(new AdvItemClickListener(2));
				img_new_product.setOnClickListener(new AdvItemClickListener(3));
				img_group.setOnClickListener(new GroupClickListener(4));
				img_post.setOnClickListener(new PostListener());
				// Each slot re-checks the promotion list size when tapped and shows a toast when
				// its entry is missing.
				img_promotion_action_1.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						if(mListView.indexBean.getPromotionInfoBeanList().size() > 0){
							requestBannerOrPromotionData(areaDO.getId(),mListView.indexBean.getPromotionInfoBeanList().get(0));
						}else{
							toastLong("没有更多详情了");
						}
						
					}
				});
				img_promotion_action_2.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						if(mListView.indexBean.getPromotionInfoBeanList().size() > 1){
							requestBannerOrPromotionData(areaDO.getId(),mListView.indexBean.getPromotionInfoBeanList().get(1));
						}else{
							toastLong("没有更多详情了");
						}
					}
				});
				img_promotion_action_3.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						if(mListView.indexBean.getPromotionInfoBeanList().size() > 2){
							requestBannerOrPromotionData(areaDO.getId(),mListView.indexBean.getPromotionInfoBeanList().get(2));
						}else{
							toastLong("没有更多详情了");
						}
					}
				});
				
			}
			
			/**
			 * Promotion counterpart of the fragment's banner handler: 0 shows a toast, 2 passes
			 * the promotion bean itself to ItemListActivity, 1 fetches detail content; it shares
			 * detailResponseFuture with banner clicks.
			 */
			private void requestBannerOrPromotionData(final long agrCityId,
					final PromotionInfoBean promotionInfoBean) {
				final int detailType = promotionInfoBean.getDetailType();
				if (detailType == 0) {
					toastLong("没有更多详情");
					
				} else if (detailType == 2) {
					Intent intent = new Intent(
							getActivity(),
							ItemListActivity.class);

					intent.putExtra("type", 1);
					intent.putExtra("promotionInfoBean", promotionInfoBean);
					startActivity(intent);

				} else if (detailType == 1) {
					RemoteManager remoteManager = RemoteManager
							.getFullFeatureRemoteManager();
					Request request = remoteManager.createQueryRequest(Config
							.getConfig().getProperty("uxiang.bannerinfo.click"));
					request.addParameter("cityId", agrCityId);
					request.addParameter("tagId", promotionInfoBean.getId());
					request.addParameter("tagType", promotionInfoBean.getTagType());
					request.addParameter("detailType", detailType);
					ProgressDialog progressDialog = showProgressDialog(R.string.app_up_data);
					progressDialog.setOnDismissListener(new LoadDetailDataListener(
							promotionInfoBean.getName()));
					// Replaces detailResponseFuture, so the most recent detail request is the one
					// any pending dismiss reads.
					detailResponseFuture = shenApplication
							.asyInvoke(new ThreadHelper(progressDialog, request));
				}
			}
		}

		/**
		 * Flash-sale row with price, picture and an hours/minutes/seconds countdown.
		 */
		private class FlashSaleViewHolder extends ViewHolder {
			private ImageView img_flashsale;
			private TextView txt_hour;
			private TextView txt_minute;
			private TextView txt_second;
			private TextView txt_sprice;
			private TextView txt_oprice;

			private Date remainDate;
			private MyCount countDownTimer;

			public FlashSaleViewHolder(Context context) {
				super(context);
				inflate(mContext, R.layout.layout_new_index_page_flashsale, this);
				img_flashsale = (ImageView) findViewById(R.id.img_flashsale);
				txt_hour = (TextView) findViewById(R.id.txt_hour);
				txt_minute = (TextView) findViewById(R.id.txt_minute);
				txt_second = (TextView) findViewById(R.id.txt_second);
				txt_sprice = (TextView) findViewById(R.id.txt_sprice);
				txt_oprice = (TextView) findViewById(R.id.txt_oprice);
				// The countdown starts once, when the holder is built, from the left time at that
				// moment; later binds do not restart it.
				remainDate = new Date(Long.valueOf(mListView.indexBean.getPromotionItem()
						.getLeftTime()));
				// Ticks once a second for the remaining milliseconds, updating the three time
				// fields.
				countDownTimer = new MyCount(remainDate.getTime(), 1000);
				countDownTimer.start();
			}

			@Override
			public void setViewContent(int position) {

				// Binds sale price, original price, picture and detail click from the current
				// promotion item.
				txt_sprice.setText(PriceUtil.showPriceYang(mListView.indexBean
						.getPromotionItem().getPrice()));
				txt_oprice.setText(PriceUtil.showPriceYang(mListView.indexBean
						.getPromotionItem().getDelPrice()));
				shenApplication.display(img_flashsale, mListView.indexBean
						.getPromotionItem().getPicUrl());
				img_flashsale.setOnClickListener(new ItemClickListener(mListView.indexBean
						.getPromotionItem()));
			}

			/**
			 * Countdown that writes hours, minutes and seconds into the row's text views.
			 */
			class MyCount extends CountDownTimer {
				public MyCount(long millisInFuture, long countDownInterval) {
					super(millisInFuture, countDownInterval);
					System.out.println("你好");// 构造方法
				}

				@Override
				public void onFinish() {// 计时完毕时触发
					txt_second.setText("00");
				}

				@Override
				public void onTick(long millisUntilFinished) {// 计时过程显示
					// Hours are capped at 99 so the field keeps two digits; 360,000,000 ms is 100
					// hours and shows 99.
					if (millisUntilFinished / 1000 / 3600 >= 99) {
						txt_hour.setText("99");
					} else {
						txt_hour.setText(millisUntilFinished / 1000 / 3600 + "");
					}

					// Example: 3,725,000 ms is 3,725 s, giving hour 1, minute 62 % 60 = 2 and
					// second 5; values are shown without zero padding.
					txt_minute.setText(((millisUntilFinished / 1000) / 60) % 60
							+ "");
					txt_second.setText((millisUntilFinished / 1000) % 60 + "");

				}
			}
		}

		/**
		 * Base for every row: each holder is a LinearLayout that inflates its layout into itself
		 * and is returned as the row view, with data bound in setViewContent.
		 */
		private abstract class ViewHolder extends LinearLayout {

			public ViewHolder(Context ctxt) {
				super(ctxt);
			}

			public abstract void setViewContent(int position);

		}
		
	}

	/**
	 * Opens the post category screen from the post image in the promotion block.
	 */
	class PostListener implements View.OnClickListener{

		@Override
		public void onClick(View v) {
			Intent intent = new Intent(mContext, PostCateActivity.class);
			startActivity(intent);
		}
		
	}
	
	/**
	 * Opens the detail page for one item, passed as the "itemDO" extra; used by recommend goods
	 * and the flash-sale picture.
	 */
	private class ItemClickListener implements View.OnClickListener {
		ItemDO itemDO;

		public ItemClickListener(ItemDO itemDo) {
			this.itemDO = itemDo;
		}

		@Override
		public void onClick(View v) {
			Intent intent = new Intent(mContext,
					ItemDetailActivity.class);
			intent.putExtra("itemDO", itemDO);
			startActivity(intent);
		}
	}
	
	/**
	 * Opens the group item list; type 4 uses the group title and group id, any other type the post
	 * title and post id, both read from the current indexBean when tapped.
	 */
	private class GroupClickListener implements View.OnClickListener {
		int type;
		public GroupClickListener(int type) {
			super();
			this.type = type;
		}

		@Override
		public void onClick(View v) {
			Intent intent = new Intent(mContext,
					GroupItemList.class);
			intent.putExtra("type", type);
			String title; 
			int id;
			if(type == 4){
				title = "量贩团";
				id = mListView.indexBean.getGroupId();
			}else{
				title = "宅急送";
				id = mListView.indexBean.getPostId();
			}
			intent.putExtra("title", title);
			intent.putExtra("id", id);
			startActivity(intent);
		}
	}
	// 切换城市
	private class ChooseCityClickListener implements View.OnClickListener {
		
		
		@Override
		public void onClick(View v) {
			Intent intent = new Intent(mContext,
					CityChooseActivity.class);
			// Request code 3 routes the chosen city back through onActivityResult into
			// setCityChange.
			startActivityForResult(intent, 3);
		}

	}
	
	/**
	 * Opens ItemListActivity with type 1 for the category given at construction.
	 */
	private class RecImgClickListener implements View.OnClickListener {
	private CatDO catDO;

	public RecImgClickListener(CatDO catDO) {
		this.catDO = catDO;
	}

	@Override
	public void onClick(View v) {
		Intent intent = new Intent(mContext,
				ItemListActivity.class);
		intent.putExtra("type", 1);
		intent.putExtra("catDO", catDO);
		startActivity(intent);
	}
}
	/**
	 * Receives the discount response from ThreadAid; only the list swap and the redraw are posted
	 * to the UI thread.
	 */
	private class GallaryThreadListener implements ThreadListener {

		public GallaryThreadListener() {
		}

		@Override
		public void onPostExecute(Response response) {
			// The items are staged in discountTemps on this worker thread and shown from the main
			// thread, where the adapter's data may change.
			if (response != null && response.isSuccess()) {
				isSuccess = true;
				JSONObject json = JsonUtil.getJsonObject(response.getModel());
				// Parsed into the staging field here; the Runnable below copies it into
				// discountItems.
				discountTemps = ItemHelper.getSearchList(json);
				((Activity) mContext).runOnUiThread(new Runnable() {

					@Override
					public void run() {
						// After the swap getCount adds the discount row when the list is
						// non-empty, and getItemViewType places it right after the promotion or
						// flash-sale row.
						discountItems = discountTemps;
						mListView.mListAdapter.notifyDataSetChanged();
					}

				});
			} else {
				((Activity) mContext).runOnUiThread(new Runnable() {

					@Override
					public void run() {
						// On failure the previous discountItems are kept and only a toast is
						// shown.
						toastShort("网络请求失败，请重新刷新");
						isSuccess = false;
					}

				});

			}
		}
	}
}
