/*
 * Runs the home tab as one ListView whose rows are a banner-and-shop header, an optional promotion
 * strip, a row of three tab buttons, and then the products of the selected tab or a single empty
 * row. initData resets all tab state and starts two requests for the current city. The
 * banner/promotion reply is read when its progress dialog is dismissed, and each product page
 * arrives through a TabThreadListener that posts its changes to the UI thread. The adapter reads
 * bannerImageViewList, promotionInfos, coopInfoBean and currentTabInfo directly, so row count and
 * row positions follow whatever those hold when the list redraws. Choosing a city, from onResume
 * or from the header's shop title, returns through onActivityResult with request code 3 and
 * reloads everything.
 */
package com.beldevo.client.uxiang.activities;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.baidu.mobstat.StatService;
import com.beldevo.client.uxiang.R;
import com.beldevo.client.uxiang.activities.common.AnimationGoodsHelper;
import com.beldevo.client.uxiang.activities.common.ThreadAid;
import com.beldevo.client.uxiang.activities.common.ThreadHelper;
import com.beldevo.client.uxiang.activities.common.ThreadListener;
import com.beldevo.client.uxiang.androidext.ui.viewpaterindicator.LinePageIndicator;
import com.beldevo.client.uxiang.biz.AreaDO;
import com.beldevo.client.uxiang.biz.BannerInfoBean;
import com.beldevo.client.uxiang.biz.CoopInfoBean;
import com.beldevo.client.uxiang.biz.IndexBean;
import com.beldevo.client.uxiang.biz.ItemDO;
import com.beldevo.client.uxiang.biz.PromotionInfoBean;
import com.beldevo.client.uxiang.biz.ShopBean;
import com.beldevo.client.uxiang.biz.json.IndexHelper;
import com.beldevo.client.uxiang.biz.json.ItemHelper;
import com.beldevo.client.uxiang.config.Config;
import com.beldevo.client.uxiang.remote.RemoteManager;
import com.beldevo.client.uxiang.remote.Request;
import com.beldevo.client.uxiang.remote.Response;
import com.beldevo.client.uxiang.util.CollectionUtil;
import com.beldevo.client.uxiang.util.JsonUtil;
import com.beldevo.client.uxiang.util.LogUtil;
import com.beldevo.client.uxiang.util.PreferenceUtil;
import com.beldevo.client.uxiang.util.PriceUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Future;

import org.json.JSONObject;

/**
 * The list adapter and its row views are inner classes, so they read and change this fragment's
 * fields directly rather than receiving data.
 */
public class IndexActivity extends BaseFragment {
    /**
     * Holds one ImageView per banner and is shown page by page by BannerPagerAdapter; it is
     * cleared and refilled in place, so the pager always reads this same list object.
     */
    private List<View> bannerImageViewList;
    /**
     * Whether this list is empty decides if row 1 is a promotion strip, which shifts the tab
     * buttons and every product row down by one.
     */
    private List<PromotionInfoBean> promotionInfos;

    private ListView mListView;
    /**
     * Footer row that is shown while a product page request is in flight and hidden when its
     * listener gets a reply.
     */
    private View footView;
    private View mLayoutView;
    private LayoutInflater mInflater;
    private Context mContext;
    private ListAdapter mListAdapter;
    /**
     * Current city; while it is null both request methods do nothing and onResume opens the city
     * chooser.
     */
    private AreaDO areaDO;
    /**
     * Each tab keeps its own page counter and loaded items, so switching tabs shows what was
     * already loaded without refetching.
     */
    private TabInfo tabHot;
    private TabInfo tabSale;
    private TabInfo tabNewProduct;
    /**
     * Selects which of the three tabs the adapter displays and which tab a new page request fills.
     */
    private TabInfo currentTabInfo;
    /**
     * Set by requestData and read only by LoadBannerPromotionInfo when the progress dialog is
     * dismissed.
     */
    private Future<Response> indexResponseFuture;
    /**
     * Set by requestBannerOrPromotionData and read only by LoadDetailDataListener.
     */
    private Future<Response> detailResponseFuture;
    /**
     * Text sizes for the tab labels: check_tv_size for the selected tab, small_tv_size for the
     * other two.
     */
    private float small_tv_size = 13;
    private float check_tv_size = 15;;
    /**
     * Shop logo and message from the banner reply, shown in the header row only when not null.
     */
    private CoopInfoBean coopInfoBean;

    /**
     * Search bar floating over the list, toggled by the scroll listener below.
     */
    private View mFloatSearchBanner;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Read once per view creation; later item images and cart animations keep using this
        // value.
        isGoodNetWork = shenApplication.isGoodNetWork();
        mInflater = inflater;
        mContext = getActivity();
        mLayoutView = mInflater.inflate(R.layout.new_tab_index3, container, false);
        mFloatSearchBanner = mLayoutView.findViewById(R.id.top_search_layout);
        mListView = (ListView) mLayoutView.findViewById(R.id.list_view);
        footView = mInflater.inflate(R.layout.listview_foot, null, false);
        // The footer is added before setAdapter because older ListView versions accept footers
        // only before an adapter is set.
        mListView.addFooterView(footView);

        mListAdapter = new ListAdapter();
        mListView.setAdapter(mListAdapter);
        mListView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // show the floating search bar once the list has scrolled past the banner
                int position = view.getFirstVisiblePosition();
                // Position 0 is the banner row, so any larger first visible position means the
                // banner has scrolled off. This check runs only when the scroll state changes, not
                // on every scroll step.
                if (position > 0) {
                    mFloatSearchBanner.setVisibility(View.VISIBLE);
                } else {
                    mFloatSearchBanner.setVisibility(View.GONE);
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            }
        });

        // initData must run first because it sets areaDO from the application, and the cart count
        // below is looked up per city.
        initData();
        // The cart badge uses the stored shopping list for this city and falls back to 0 when
        // there is no city or no stored list.
        ShopBean shopBean = null;
        int shoppingNum = 0;
        if (areaDO != null) {
            shopBean = PreferenceUtil.getShoppingList(areaDO.getId());
        }
        if (shopBean != null) {
            shoppingNum = shopBean.getAllNums();
        }
        ((HomeActivity) getActivity()).updateShoppingCartNum(shoppingNum);
        return mLayoutView;

    }

    /**
     * Reuses the two lists but creates new TabInfo objects, so every tab restarts at page 1 with
     * no items and no bottom flag. The hot tab is selected, and the banner request and the first
     * hot page are both sent; neither is sent when areaDO is null.
     */
    private void initData() {
        if (bannerImageViewList == null) {
            bannerImageViewList = new ArrayList<View>();
        }
        if (promotionInfos == null) {
            promotionInfos = new ArrayList<PromotionInfoBean>();
        }
        areaDO = shenApplication.getAreaDO();
        tabHot = new TabInfo(TabInfo.TAB_HOT);
        tabSale = new TabInfo(TabInfo.TAB_SALE);
        tabNewProduct = new TabInfo(TabInfo.TAB_NEW_PRODUCT);
        currentTabInfo = tabHot;
        requestData();
        requestCollectionData(tabHot);
    }

    /**
     * Runs on every resume while no city is set, so the chooser keeps reopening until one is
     * picked; the result is handled by setCityChange.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (areaDO == null) {
            Intent intent = new Intent(mContext, CityChooseActivity.class);
            startActivityForResult(intent, 3);
        }
    }

    /**
     * Reloads only when a city is already set and its id differs from the application's city; the
     * case of no city at all is handled by onResume.
     */
    public void tabResume() {
        if (areaDO != null && areaDO.getId() != shenApplication.getAreaDO().getId()) {
            areaDO = shenApplication.getAreaDO();
            initData();
        }
    }

    /**
     * The request is handed to ThreadHelper together with a progress dialog. The reply is consumed
     * only by the dismiss listener set here, so nothing is applied until that dialog is dismissed.
     */
    private void requestData() {
        if (areaDO != null) {
            RemoteManager remoteManager = RemoteManager.getFullFeatureRemoteManager();
            Request request = remoteManager.createQueryRequest(Config.getConfig().getProperty("uxiang.bannerinfo.url"));
            request.addParameter("cityId", areaDO.getId());
            ProgressDialog progressDialog = showProgressDialog(R.string.app_up_data);
            progressDialog.setOnDismissListener(new LoadBannerPromotionInfo());
            indexResponseFuture = shenApplication.asyInvoke(new ThreadHelper(progressDialog, request));
        }
    }

    /**
     * Applies the banner/promotion reply when the progress dialog closes. get() blocks until the
     * request has finished.
     */
    class LoadBannerPromotionInfo implements DialogInterface.OnDismissListener {

        @Override
        public void onDismiss(DialogInterface dialog) {
            Response response = null;
            try {
                // The future is null when requestData never ran because no city was set, so there
                // is nothing to read.
                if (indexResponseFuture == null) {
                    return;
                }
                response = indexResponseFuture.get();
            } catch (Exception e) {

            }
            // A failed or missing reply leaves the previous banners, promotions and shop info in
            // place. A parsing exception below does the same, because the lists are only cleared
            // inside initBannerPromotionData.
            if (response != null && response.isSuccess()) {

                JSONObject jsonObject = JsonUtil.getJsonObject(response.getModel());
                try {
                    IndexBean indexBean = IndexHelper.getIndexBean(jsonObject);
                    initCoopMsg(indexBean.getCoopInfoBean());
                    initBannerPromotionData(indexBean);
                    // Called after both fields are updated so the rebuilt rows read the new
                    // banners, promotions and shop info.
                    mListAdapter.notifyDataSetChanged();

                } catch (Exception e) {

                }
            }

        }

    }

    /**
     * Stores the value even when null; in that case the header keeps whatever logo and name it
     * last showed.
     */
    private void initCoopMsg(CoopInfoBean coopInfoBean) {
        this.coopInfoBean = coopInfoBean;
    }

    /**
     * Rebuilds the banner views and the promotion list from one reply. Each banner image fills its
     * pager page, and a click on it goes through the same detail handling as a promotion tap.
     */
    private void initBannerPromotionData(final IndexBean indexBean) {

        // banner images
        bannerImageViewList.clear();
        if (!CollectionUtil.isEmpty(indexBean.getBannerInfoBeanList())) {
            for (int i = 0; i < indexBean.getBannerInfoBeanList().size(); i++) {
                final BannerInfoBean bannerInfoBean = indexBean.getBannerInfoBeanList().get(i);
                ImageView imageView = new ImageView(mContext);
                imageView.setScaleType(ImageView.ScaleType.FIT_XY);
                ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT,
                        ViewGroup.LayoutParams.FILL_PARENT);
                imageView.setLayoutParams(lp);
                shenApplication.display(imageView, indexBean.getBannerInfoBeanList().get(i).getImageUrl());
                imageView.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        // A PromotionViewHolder is created (inflating its layout) only to reuse
                        // requestBannerOrPromotionData. Passing bannerInfoBean there compiles only
                        // because BannerInfoBean is assignable to PromotionInfoBean. The city id
                        // is read at click time.
                        mListAdapter.new PromotionViewHolder(mContext).requestBannerOrPromotionData(areaDO.getId(), bannerInfoBean);
                    }
                });
                bannerImageViewList.add(imageView);
            }
        }
        // 活动
        promotionInfos.clear();
        if (!CollectionUtil.isEmpty(indexBean.getPromotionInfoBeanList())) {
            promotionInfos.addAll(indexBean.getPromotionInfoBeanList());
        }
    }

    /**
     * Shows the loading footer and requests the next page of the given tab's type for the current
     * city. Every caller passes currentTabInfo (initData sets it to tabHot first), so the listener
     * fills the same tab whose page number was sent.
     */
    private void requestCollectionData(TabInfo tabInfo) {
        if (areaDO != null) {
            setViewVisiableBySynchronization(footView);
            RemoteManager remoteManager = RemoteManager.getFullFeatureRemoteManager();
            Request request = remoteManager.createQueryRequest(Config.getConfig().getProperty("uxiang.collection.url"));
            // Post-increment: the current page number is sent and the tab then points at the next
            // one. For example, the first call sends 1 and leaves page at 2.
            request.addParameter("page", tabInfo.page++);
            request.addParameter("cityId", areaDO.getId());
            request.addParameter("type", tabInfo.type);
            // No future is kept; the reply reaches TabThreadListener.onPostExecute.
            shenApplication.asyInvoke(new ThreadAid(new TabThreadListener(currentTabInfo), request));
        }
    }

    /**
     * Holds the tab captured when the request was made, so a reply that arrives after the user
     * switched tabs still goes into the tab that asked for it. Every view and list change is
     * posted with runOnUiThread.
     */
    private class TabThreadListener implements ThreadListener {

        TabInfo tabInfo;

        public TabThreadListener(TabInfo tabInfo) {
            super();
            this.tabInfo = tabInfo;
        }

        @Override
        public void onPostExecute(Response response) {
            ((Activity) mContext).runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    // The footer is hidden whatever the outcome.
                    setViewGoneBySynchronization(footView);
                }
            });
            if (response != null && response.isSuccess()) {
                JSONObject json = JsonUtil.getJsonObject(response.getModel());
                // Parsing happens on the calling thread; only the resulting list is handed to the
                // UI thread.
                final List<ItemDO> list = ItemHelper.getSearchList(json);
                ((Activity) mContext).runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        // An empty page marks the tab as finished, which stops further load-more
                        // requests. If the tab also has no items, the adapter shows the single
                        // empty row.
                        if (!CollectionUtil.isEmpty(list)) {
                            tabInfo.itemDOs.addAll(list);
                        } else {
                            tabInfo.isBottom = true;
                        }
                        mListAdapter.notifyDataSetChanged();
                    }
                });
            } else {
                ((Activity) mContext).runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        // The page number was already advanced when the request was built, so the
                        // next request for this tab asks for the following page.
                        toastShort("网络请求失败，请重新刷新");
                    }
                });
            }
        }
    }

    /**
     * Only request code 3, used by both city chooser launches, is handled; all other codes are
     * ignored.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {

            case 3:
                setCityChange(resultCode, data);
                break;
            default:
                break;
        }

    }

    private boolean needClearBanner;

    /**
     * Acts only on RESULT_OK with data. It reloads when the returned city differs by id, or when
     * either city is null. For example, with current id 5, a returned id 5 does nothing, while id
     * 7 stores the new city, flags the banner row for a refresh and reloads.
     */
    private void setCityChange(int resultCode, Intent data) {
        if (data != null && resultCode == Activity.RESULT_OK) {
            AreaDO argAreaDO = (AreaDO) data.getSerializableExtra("areaDO");
            if (argAreaDO == null || areaDO == null || argAreaDO.getId() != areaDO.getId()) {
                shenApplication.setAreaDO(argAreaDO);
                needClearBanner = true;
                initData();
            }
        }
    }

    /**
     * Lays out the rows as follows: 0 is the banner header, 1 is the promotion strip if there are
     * promotions, then comes the tab-button row, then the products of currentTabInfo or one empty
     * row. With 3 promotions and 10 items there are 13 rows: 0 header, 1 promotions, 2 tabs, 3 to
     * 12 items.
     */
    private class ListAdapter extends BaseAdapter {

        /**
         * These values must stay within 0 to getViewTypeCount() - 1 so that ListView recycles each
         * row only into a row of the same type.
         */
        private static final int TYPE_BAR = 0;
        private static final int TYPE_PROMOTION = 1;
        private static final int TYPE_TAB_BTNS = 2;
        private static final int TYPE_GOOS_ITEM = 3;
        private static final int TYPE_EMPTY = 4;

        @Override
        public int getViewTypeCount() {
            return 5;

        }

        @Override
        public int getItemViewType(int position) {
            int result = TYPE_GOOS_ITEM;
            if (position == 0) {
                result = TYPE_BAR;
            } else {
                if (!CollectionUtil.isEmpty(promotionInfos)) {
                    if (position == 1) {
                        result = TYPE_PROMOTION;
                        return result;
                    } else if (position == 2) {
                        result = TYPE_TAB_BTNS;
                        return result;
                    }
                } else {
                    if (position == 1) {
                        result = TYPE_TAB_BTNS;
                        return result;
                    }
                }

                // Reached only after the fixed rows have been ruled out; every remaining position
                // is the empty row once a finished tab holds no items.
                if (currentTabInfo != null && currentTabInfo.isBottom && CollectionUtil.isEmpty(currentTabInfo.itemDOs)) {
                    result = TYPE_EMPTY;
                }

            }

            return result;
        }

        @Override
        public int getCount() {
            // Starts at 2 for the header row and the tab-button row, which are always present.
            int itemCount = 2;
            if (!CollectionUtil.isEmpty(promotionInfos)) {
                itemCount++;
            }
            if (currentTabInfo != null) {

                // While the first page is still loading, the tab has no items and is not at the
                // bottom, so no row is added after the tab buttons.
                if (currentTabInfo.isBottom && CollectionUtil.isEmpty(currentTabInfo.itemDOs)) {
                    itemCount++;
                } else {
                    itemCount += currentTabInfo.itemDOs.size();
                }
            }
            return itemCount;
        }

        /**
         * Header, tab-button and empty rows return null. Product rows map to index position -
         * (getCount() - size), meaning the number of fixed rows above them; for example, position
         * 3 with 13 rows and 10 items gives index 0.
         */
        @Override
        public ItemDO getItem(int position) {
            ItemDO result = null;
            if (getItemViewType(position) == TYPE_BAR || TYPE_TAB_BTNS == getItemViewType(position)
                    || TYPE_EMPTY == getItemViewType(position)) {
            } else {
                if (currentTabInfo != null) {
                    // Logs the position, row count and item count on every lookup.
                    LogUtil.logTagE("position=" + position + " getcount =  " + getCount() + "  size= "
                            + currentTabInfo.itemDOs.size());
                    result = currentTabInfo.itemDOs.get(position - (getCount() - currentTabInfo.itemDOs.size()));
                }
            }
            return result;
        }

        @Override
        public long getItemId(int position) {
            // Row ids are not used; every row reports 0.
            return 0;
        }

        /**
         * Each row view is its own holder, so a recycled convertView is cast straight back to a
         * ViewHolder and bound again. Product row clicks read the position from the view's tag,
         * which setViewContent updates, so a recycled row reports its current position.
         */
        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {

            ViewHolder viewHolder;
            if (convertView == null) {
                if (getItemViewType(position) == TYPE_BAR) {
                    viewHolder = new BannerViewHolder(mContext);
                } else if (TYPE_PROMOTION == getItemViewType(position)) {
                    viewHolder = new PromotionViewHolder(mContext);
                } else if (TYPE_TAB_BTNS == getItemViewType(position)) {
                    viewHolder = new TabBtnsViewHolder(mContext);
                } else if (TYPE_EMPTY == getItemViewType(position)) {
                    viewHolder = new EmptyViewHolder(mContext);
                } else {
                    viewHolder = new ItemDOViewHolder(mContext);
                    // Set once when the row is created; the position comes from the row's tag at
                    // click time, not from the position captured here.
                    viewHolder.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {

                            int position = Integer.parseInt(v.getTag().toString());

                            ItemDO itemDO = getItem(position);
                            if (null != itemDO) {
                                // 统计
                                addTongji(itemDO);
                                Intent intent = new Intent(mContext, ItemDetailActivity.class);
                                intent.putExtra("itemDO", itemDO);
                                startActivity(intent);
                            }
                        }
                    });
                }
            } else {
                viewHolder = (ViewHolder) convertView;
                // After a city change, a recycled header row refreshes its pager once and clears
                // the flag in clearBanner.
                if (needClearBanner && viewHolder instanceof BannerViewHolder) {
                    ((BannerViewHolder) viewHolder).clearBanner();
                }

            }
            viewHolder.setViewContent(position);

            // 上拉刷新
            if (currentTabInfo != null && !CollectionUtil.isEmpty(currentTabInfo.itemDOs)) {
                // Building the second-to-last adapter row of a tab that is not finished triggers
                // the next page. For example, with 13 rows this happens at position 11. The footer
                // is not counted by getCount.
                if (position == (getCount() - 2) && !currentTabInfo.isBottom) {
                    requestCollectionData(currentTabInfo);
                }
            }

            return viewHolder;
        }

        /**
         * Base for all rows: a LinearLayout that inflates its layout into itself and binds data
         * for a position in setViewContent.
         */
        private abstract class ViewHolder extends LinearLayout {

            public ViewHolder(Context context) {
                super(context);
            }

            public abstract void setViewContent(int position);
        }

        /**
         * Header row holding the banner pager with its line indicator and the shop title area;
         * tapping the title opens the city chooser.
         */
        private class BannerViewHolder extends ViewHolder {

            private ViewPager mBannerViewPager;
            private LinePageIndicator mBannerViewIndicator;
            private BannerPagerAdapter mBannerPageAdapter;
            private LinearLayout shopTitleLayout;
            private ImageView shopLogoIv;
            private TextView shopNameTv;

            public BannerViewHolder(Context context) {
                super(context);
                View.inflate(mContext, R.layout.new_tab_index3_bar, this);
                mBannerPageAdapter = new BannerPagerAdapter();
                mBannerViewPager = (ViewPager) findViewById(R.id.banner_viewpage);
                mBannerViewPager.setAdapter(mBannerPageAdapter);
                mBannerViewIndicator = (LinePageIndicator) findViewById(R.id.indicator);
                mBannerViewIndicator.setViewPager(mBannerViewPager);
                shopTitleLayout = (LinearLayout) findViewById(R.id.shop_title_layout);
                shopLogoIv = (ImageView) findViewById(R.id.shoplogo_iv);
                shopNameTv = (TextView) findViewById(R.id.shopname_tv);

                shopTitleLayout.setOnClickListener(new ChooseCityClickListener());

            }

            public void clearBanner() {
                // The pager adapter returns POSITION_NONE, so this call drops all pages and
                // rebuilds them from the current bannerImageViewList.
                mBannerPageAdapter.notifyDataSetChanged();
                needClearBanner = false;
            }

            @Override
            public void setViewContent(int position) {
                // Refreshed on every bind so the pager follows the latest banner list.
                mBannerPageAdapter.notifyDataSetChanged();
                if (!CollectionUtil.isEmpty(bannerImageViewList)) {
                    // One indicator segment per banner spans the screen width; for example, a
                    // width of 720 with 4 banners gives segments of 180.
                    float lineWidth = shenApplication.getScreenWidth() / bannerImageViewList.size();
                    mBannerViewIndicator.setLineWidth(lineWidth);
                }

                if (coopInfoBean != null) {
                    shenApplication.display(shopLogoIv, coopInfoBean.getCoopImageUrl());
                    shopNameTv.setText(coopInfoBean.getCoopInfoMsg());

                }

            }

            /**
             * The pages are the ImageViews in bannerImageViewList themselves, added to the pager
             * by position.
             */
            class BannerPagerAdapter extends PagerAdapter {

                @Override
                public int getCount() {
                    return bannerImageViewList.size();
                }

                @Override
                public void destroyItem(ViewGroup container, int position, Object object) {
                    // bannerImageViewList may already have been cleared or shortened when the
                    // pager destroys its old pages, so the old page's own view is removed.
                    container.removeView((View) object);
                }

                @Override
                public int getItemPosition(Object object) {
                    // Treats every page as gone on each data change, so the pager re-instantiates
                    // all pages from the list.
                    return POSITION_NONE;
                }

                @Override
                public Object instantiateItem(ViewGroup container, int position) {
                    container.addView(bannerImageViewList.get(position));
                    return bannerImageViewList.get(position);
                }

                @Override
                public boolean isViewFromObject(View view, Object object) {
                    return view == object;
                }

            }

            /**
             * Uses the same request code 3 as onResume, so the result goes through setCityChange.
             */
            private class ChooseCityClickListener implements OnClickListener {

                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(mContext, CityChooseActivity.class);
                    startActivityForResult(intent, 3);
                }
            }

        }

        /**
         * Promotion strip with one inflated child per promotion, rebuilt from scratch on each
         * bind.
         */
        private class PromotionViewHolder extends ViewHolder {

            private LinearLayout promotionWrap;

            public PromotionViewHolder(Context context) {
                super(context);
                View.inflate(mContext, R.layout.new_tab_index3_promotion, this);
                promotionWrap = (LinearLayout) findViewById(R.id.index_promotion_layout);
            }

            @Override
            public void setViewContent(int position) {

                promotionWrap.removeAllViews();
                for (int i = 0; i < promotionInfos.size(); i++) {
                    View view = mInflater.inflate(R.layout.new_index_promotion_item, null);
                    View colorView = view.findViewById(R.id.promotion_color_layout);
                    TextView tv = (TextView) view.findViewById(R.id.promotion_name_tv);
                    final PromotionInfoBean promotionInfoBean = promotionInfos.get(i);
                    tv.setText(promotionInfoBean.getName());
                    // Colours are chosen by index: the first five promotions each get their own
                    // colour, and the sixth onward reuse the first one's, so i = 5 looks like i =
                    // 0.
                    int bgColor = Color.parseColor("#f16776");
                    switch (i) {
                        case 0:
                            bgColor = Color.parseColor("#f16776");
                            break;
                        case 1:
                            bgColor = Color.parseColor("#38c4c3");
                            break;
                        case 2:
                            bgColor = Color.parseColor("#f28e16");
                            break;
                        case 3:
                            bgColor = Color.parseColor("#cdbb03");
                            break;
                        case 4:
                            bgColor = Color.parseColor("#469ee8");
                            break;
                        default:
                            bgColor = Color.parseColor("#f16776");
                            break;
                    }

                    colorView.setBackgroundColor(bgColor);

                    view.setOnClickListener(new OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            requestBannerOrPromotionData(areaDO.getId(), promotionInfoBean);
                        }
                    });
                    promotionWrap.addView(view, i);
                }
            }

            /**
             * Branches on detailType. A value of 0 shows a toast, 2 opens ItemListActivity with
             * the bean, and 1 requests detail content that LoadDetailDataListener opens as a text
             * page. Any other value does nothing.
             */
            private void requestBannerOrPromotionData(long cityId, PromotionInfoBean promotionInfoBean) {
                int detailType = promotionInfoBean.getDetailType();
                if (detailType == 0) {
                    toastLong("没有更多详情");

                } else if (detailType == 2) {
                    Intent intent = new Intent(getActivity(), ItemListActivity.class);
                    intent.putExtra("promotionInfoBean", promotionInfoBean);
                    startActivity(intent);
                } else if (detailType == 1) {
                    RemoteManager remoteManager = RemoteManager.getFullFeatureRemoteManager();
                    Request request = remoteManager.createQueryRequest(Config.getConfig().getProperty(
                            "uxiang.bannerinfo.click"));
                    request.addParameter("cityId", cityId);
                    request.addParameter("tagId", promotionInfoBean.getId());
                    request.addParameter("tagType", promotionInfoBean.getTagType());
                    request.addParameter("detailType", detailType);
                    ProgressDialog progressDialog = showProgressDialog(R.string.app_up_data);
                    progressDialog.setOnDismissListener(new LoadDetailDataListener(promotionInfoBean.getName()));
                    // The reply is read only by LoadDetailDataListener when this dialog is
                    // dismissed.
                    detailResponseFuture = shenApplication.asyInvoke(new ThreadHelper(progressDialog, request));
                }
            }

        }

        /**
         * Tab-button row. A click switches currentTabInfo, restyles the buttons, refreshes the
         * list and hides the footer. It fetches a first page only for a tab that has never
         * requested one (page still 1) and is not finished.
         */
        private class TabBtnsViewHolder extends ViewHolder {

            private View hotBtn;
            private View saleBtn;
            private View newProductBtn;

            private TextView hotTv;
            private TextView saleTv;
            private TextView newTv;

            public TabBtnsViewHolder(Context context) {
                super(context);
                View.inflate(mContext, R.layout.new_tab_index3_tab_btns, this);

                hotBtn = findViewById(R.id.hot);
                saleBtn = findViewById(R.id.sale);
                newProductBtn = findViewById(R.id.new_product);
                hotTv = (TextView) findViewById(R.id.new_tab_index3_hot_item);
                saleTv = (TextView) findViewById(R.id.new_tab_index3_sale_item);
                newTv = (TextView) findViewById(R.id.new_tab_index3_new_item);

                // Starts with hot highlighted; setViewContent then restores the highlight from
                // currentTabInfo on each bind.
                setTabHotSelected();
                hotBtn.setOnClickListener(new OnClickListener() {

                    @Override
                    public void onClick(View v) {

                        currentTabInfo = tabHot;
                        setTabHotSelected();
                        mListAdapter.notifyDataSetChanged();
                        setViewGoneBySynchronization(footView);
                        if (currentTabInfo.page == 1 && !currentTabInfo.isBottom) {
                            requestCollectionData(currentTabInfo);
                        }

                    }
                });

                saleBtn.setOnClickListener(new OnClickListener() {

                    @Override
                    public void onClick(View v) {

                        currentTabInfo = tabSale;
                        setTabSaleSelected();
                        mListAdapter.notifyDataSetChanged();
                        setViewGoneBySynchronization(footView);
                        if (currentTabInfo.page == 1 && !currentTabInfo.isBottom) {
                            requestCollectionData(currentTabInfo);
                        }
                    }
                });

                newProductBtn.setOnClickListener(new OnClickListener() {

                    @Override
                    public void onClick(View v) {

                        currentTabInfo = tabNewProduct;
                        setNewProdcutSelected();
                        mListAdapter.notifyDataSetChanged();
                        setViewGoneBySynchronization(footView);
                        if (currentTabInfo.page == 1 && !currentTabInfo.isBottom) {
                            requestCollectionData(currentTabInfo);
                        }
                    }
                });
            }

            @Override
            public void setViewContent(int position) {

                // Needed because a newly created or recycled row would otherwise show the hot tab
                // as selected.
                if (currentTabInfo.getType() == TabInfo.TAB_HOT) {
                    setTabHotSelected();
                } else if (currentTabInfo.getType() == TabInfo.TAB_SALE) {
                    setTabSaleSelected();
                } else if (currentTabInfo.getType() == TabInfo.TAB_NEW_PRODUCT) {
                    setNewProdcutSelected();
                }
            }

            /**
             * The selected tab gets the larger text and the selected state; the other two get the
             * smaller text and are deselected.
             */
            private void setTabHotSelected() {
                hotTv.setTextSize(check_tv_size);
                saleTv.setTextSize(small_tv_size);
                newTv.setTextSize(small_tv_size);
                hotBtn.setSelected(true);
                saleBtn.setSelected(false);
                newProductBtn.setSelected(false);
            }

            private void setTabSaleSelected() {
                hotTv.setTextSize(small_tv_size);
                saleTv.setTextSize(check_tv_size);
                newTv.setTextSize(small_tv_size);
                saleBtn.setSelected(true);
                hotBtn.setSelected(false);
                newProductBtn.setSelected(false);
            }

            private void setNewProdcutSelected() {
                hotTv.setTextSize(small_tv_size);
                saleTv.setTextSize(small_tv_size);
                newTv.setTextSize(check_tv_size);
                newProductBtn.setSelected(true);
                hotBtn.setSelected(false);
                saleBtn.setSelected(false);

            }
        }

        /**
         * Product row with image, title, prices and a sale badge; its buy button animates the
         * product image into the cart.
         */
        private class ItemDOViewHolder extends ViewHolder {

            private ImageView imageView;
            private ImageView saleImageView;
            private TextView titleTV;
            private TextView price1Tv;
            private TextView price2Tv;
            private View buyBtn;

            public ItemDOViewHolder(Context context) {
                super(context);
                View.inflate(mContext, R.layout.new_index_item, this);
                imageView = (ImageView) findViewById(R.id.index_item_img);
                saleImageView = (ImageView) findViewById(R.id.sale_item_img);
                titleTV = (TextView) findViewById(R.id.index_item_content);
                price1Tv = (TextView) findViewById(R.id.index_item_price);
                price2Tv = (TextView) findViewById(R.id.index_item_old_price);
                // The old price is drawn struck through.
                price2Tv.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);

                buyBtn = findViewById(R.id.btn_buy);

                buyBtn.setOnClickListener(new OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        // The position comes from the tag set in setViewContent, so it matches the
                        // row's current binding.
                        int position = Integer.parseInt(v.getTag().toString());

                        ItemDO itemDO = getItem(position);
                        StatService.onEvent(mContext, "indexTabItem2Shopping", itemDO.getTitle());
                        // 动画
                        ViewParent parent = v.getParent().getParent().getParent().getParent();
                        if (parent instanceof ItemDOViewHolder) {
                            View view = ((ItemDOViewHolder) parent).findViewById(R.id.index_item_img);

                            // add the goods to shopcart anim
                            if (null != view) {
                                // The helper is created on the first buy click and reused
                                // afterwards.
                                if (animationGoodsHelper == null) {
                                    animationGoodsHelper = new AnimationGoodsHelper(shenApplication, new Handler(),
                                            mContext);
                                }
                                animationGoodsHelper.addGoodsToCart(itemDO, view,
                                        shenApplication.genUri(itemDO.getPicUrl(), 150, isGoodNetWork));
                            } else {
                                logError("---------------- view is null");
                            }
                        }

                    }
                });
            }

            @Override
            public void setViewContent(int position) {

                ItemDO itemDO = getItem(position);
                // The row and its buy button both carry the adapter position that their click
                // listeners read back.
                setTag(Integer.valueOf(position));
                buyBtn.setTag(Integer.valueOf(position));
                shenApplication.display(imageView, itemDO.getPicUrl(), 150, isGoodNetWork);
                titleTV.setText(itemDO.getTitle());

                // A new price above 0 marks a sale: it shows the new price, the struck old price
                // and the badge. Otherwise the old price becomes the main price and the badge is
                // hidden.
                if (itemDO.getNewPrice() > 0) {
                    price1Tv.setText(PriceUtil.showPrice(itemDO.getNewPrice()));
                    price2Tv.setText(PriceUtil.showPrice(itemDO.getOldPrice()));
                    saleImageView.setVisibility(View.VISIBLE);
                } else {
                    price1Tv.setText(PriceUtil.showPrice(itemDO.getOldPrice()));
                    price2Tv.setText("");
                    saleImageView.setVisibility(View.GONE);
                }

            }
        }

        /**
         * Shown as the only row after the tab buttons when a finished tab has no items; it has
         * nothing to bind.
         */
        private class EmptyViewHolder extends ViewHolder {

            public EmptyViewHolder(Context context) {
                super(context);
                View.inflate(mContext, R.layout.item_empty, this);
            }

            @Override
            public void setViewContent(int position) {

            }

        }

    }

    /**
     * Created lazily by the first buy click in a product row.
     */
    protected AnimationGoodsHelper animationGoodsHelper;
    /**
     * Set in onCreateView and passed to image loading for product rows and cart animations.
     */
    protected boolean isGoodNetWork;

    /**
     * Paging state for one tab. The type (1 to 3) is sent as the request's type parameter, page is
     * the next number to request, itemDOs collects every loaded page, and isBottom is set after an
     * empty page.
     */
    private static class TabInfo {
        public static final int TAB_HOT = 1;
        public static final int TAB_SALE = 2;
        public static final int TAB_NEW_PRODUCT = 3;

        /**
         * A tab whose page is still 1 has never sent a request, which is how the tab buttons
         * decide whether to fetch.
         */
        public int page = 1;
        public List<ItemDO> itemDOs = new ArrayList<ItemDO>();
        boolean isBottom = false;

        private int type;

        public int getType() {
            return type;
        }

        public TabInfo(int type) {
            super();
            this.type = type;
        }

    }

    /**
     * On dismiss, reads the detail reply and takes the string at data.content.value, with an empty
     * default. It then opens AboutusActivity with the promotion name as title. A failed reply or a
     * parsing error is ignored.
     */
    private class LoadDetailDataListener implements DialogInterface.OnDismissListener {

        String name;

        public LoadDetailDataListener(String name) {
            this.name = name;
        }

        @Override
        public void onDismiss(DialogInterface dialog) {
            Response response = null;
            try {
                if (detailResponseFuture == null) {
                    return;
                }
                response = detailResponseFuture.get();
            } catch (Exception e) {
            }
            if (response == null || !response.isSuccess()) {
                return;
            }

            JSONObject jsonObject = JsonUtil.getJsonObject(response.getModel());
            try {
                final String content = JsonUtil.getString(
                        JsonUtil.getJSONObject(JsonUtil.getJSONObject(jsonObject, "data"), "content"), "value", "");
                // Started on the UI thread because dismissal callbacks are not assumed to run
                // there.
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Intent intent = new Intent(getActivity(), AboutusActivity.class);
                        intent.putExtra("title", name);
                        intent.putExtra("content", content);
                        getActivity().startActivity(intent);
                    }
                });
            } catch (Exception e) {

            }

        }
    }

    /**
     * Records a click statistics event with the item's title before the detail page opens.
     */
    private void addTongji(ItemDO itemDO) {
        StatService.onEvent(mContext, "newIndexNew", "clickItem:" + itemDO.getTitle());
    }

}
