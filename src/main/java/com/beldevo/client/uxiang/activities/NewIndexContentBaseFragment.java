/*
 * Shows one paged list of items loaded from the remote collection URL, filtered by the current
 * city and by a type that each subclass sets. onCreateView builds the views, lets the subclass set
 * the type and the empty text, creates the adapter and asks for page 1. Each response arrives
 * through TabThreadListener, which on the UI thread appends the items, advances page and clears
 * isLoading. Binding the last row in the adapter then asks for the next page, until an empty page
 * sets isLastPage. Changing scroll state while the top row is visible notifies the host activity
 * through ScrollFirstListener.
 */
package com.beldevo.client.uxiang.activities;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.baidu.mobstat.StatService;
import com.beldevo.client.uxiang.R;
import com.beldevo.client.uxiang.activities.common.AnimationGoodsHelper;
import com.beldevo.client.uxiang.activities.common.ThreadAid;
import com.beldevo.client.uxiang.activities.common.ThreadListener;
import com.beldevo.client.uxiang.androidext.ui.IndexItemViewHolder;
import com.beldevo.client.uxiang.androidext.ui.NewIndexItemViewHolder;
import com.beldevo.client.uxiang.biz.ItemDO;
import com.beldevo.client.uxiang.biz.json.ItemHelper;
import com.beldevo.client.uxiang.config.Config;
import com.beldevo.client.uxiang.remote.RemoteManager;
import com.beldevo.client.uxiang.remote.Request;
import com.beldevo.client.uxiang.remote.Response;
import com.beldevo.client.uxiang.util.CollectionUtil;
import com.beldevo.client.uxiang.util.JsonUtil;
import com.beldevo.client.uxiang.util.PriceUtil;

import java.util.List;

import org.json.JSONObject;

public abstract class NewIndexContentBaseFragment extends BaseFragment {

    private ScrollFirstListener scrollFirstListener;

    /**
     * Called from the scroll listener whenever the scroll state changes while position 0 is the
     * first visible row, not only when a scroll settles at the top.
     */
    public interface ScrollFirstListener {
        void scrollFirst();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The host activity must implement ScrollFirstListener, or this cast throws
        // ClassCastException when the fragment attaches.
        this.scrollFirstListener=(ScrollFirstListener)activity;
    }

    protected ListView listView;
    protected FrameLayout loadFrameLayout;
    protected FrameLayout emptyFrameLayout;
    protected TextView emptyTv;
    /**
     * Holds every page loaded so far in order, and the adapter reads it directly; it is replaced
     * by a new empty list each time the view is created.
     */
    protected List<ItemDO> dataItemList;

    protected ListAdapter listAdapter;

    protected Context mContext;

    /**
     * Set by the subclass in loadDataList before the first request (1, 2 or 3 in the subclasses
     * shown) and sent as the "type" parameter.
     */
    protected int type;
    /**
     * The 1-based number of the next page to request; it is reset to 1 in onCreateView and
     * incremented only after a successful response.
     */
    protected int page;
    // A page request is on its way; an empty page has come back (no more to ask for).
    private boolean isLoading;
    private boolean isLastPage;


    protected ProgressBar progressBar;
    protected Button refButton;
    /**
     * Read once in onCreate and passed to every image display and URI build, so a change in the
     * network is not seen until the fragment is recreated.
     */
    protected boolean isGoodNetWork;

    /**
     * Created lazily on the first buy tap, then reused for later taps.
     */
    protected AnimationGoodsHelper animationGoodsHelper;
    protected View wrapView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The activity itself; the response listener later casts it to Activity to reach
        // runOnUiThread.
        this.mContext = getActivity();
        this.isGoodNetWork = shenApplication.isGoodNetWork();
    }






    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        wrapView = inflater.inflate(R.layout.hot_list_view, container, false);
        listView = (ListView) wrapView.findViewById(R.id.list_view);

        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView absListView, int scrollState) {
                // Fires on any state change, including the start of a drag, as long as the top row
                // is still visible.
                if (listView.getFirstVisiblePosition() == 0) {
                    if (scrollFirstListener != null) {
                        scrollFirstListener.scrollFirst();
                    }
                }
            }

            @Override
            public void onScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            }
        });

        emptyFrameLayout = (FrameLayout) wrapView.findViewById(R.id.item_empty_layout);
        emptyTv = (TextView) wrapView.findViewById(R.id.item_empty_tv);
        loadFrameLayout = (FrameLayout) wrapView.findViewById(R.id.large_more_process_framelayout);
        progressBar = (ProgressBar) wrapView.findViewById(R.id.largeloadbar);
        refButton = (Button) wrapView.findViewById(R.id.largeloadref);
        // The button appears only after page 1 fails, so a tap retries page 1; the spinner is
        // shown again while the retry runs.
        refButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setViewGoneBySynchronization(refButton);
                setViewVisiableBySynchronization(progressBar);
                requestCollectionData(type);
            }
        });
        // The empty layout is shown only after a successful response leaves the whole list empty.
        setViewGoneBySynchronization(emptyFrameLayout);

        // The order matters: loadDataList sets type and uses emptyTv, which was found above, and
        // initViewContent must create dataItemList before the request, because the response
        // appends to that list.
        page = 1;
        loadDataList();
        initViewContent();

        requestCollectionData(type);

        return wrapView;
    }



    private void initViewContent() {
        this.dataItemList = CollectionUtil.newArrayList();
        this.listAdapter = new ListAdapter();
        listView.setAdapter(this.listAdapter);
    }


    private class ListAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            // Guards the short window before initViewContent has created the list.
            return (dataItemList == null ? 0 : dataItemList.size());
        }

        @Override
        public ItemDO getItem(int position) {
            return dataItemList.get(position);
        }


        @Override
        public long getItemId(int position) {
            // Every row reports id 0, so the list has no stable ids.
            return 0;
        }


        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // getView only ever returns NewIndexItemViewHolder instances, so a recycled
            // convertView can be cast back to one.
            NewIndexItemViewHolder holder;
            if (convertView == null) {
                holder = new NewIndexItemViewHolder(mContext);
            } else {
                holder = (NewIndexItemViewHolder) convertView;
            }
            final ItemDO itemDO = getItem(position);
            if (itemDO != null) {
                holder.setTag(position);
                holder.titleTv.setText(itemDO.getTitle());
                // With a positive new price, the new price is the main price and the old price is
                // the secondary one; otherwise only the old price is shown. For example, new 1990
                // and old 2990 gives 1990 and 2990, while new 0 and old 2990 gives 2990 and a
                // blank.
                int price1 = 0;
                int price2 = 0;
                if (itemDO.getNewPrice() > 0) {
                    price1 = itemDO.getNewPrice();
                    price2 = itemDO.getOldPrice();
                } else {
                    price1 = itemDO.getOldPrice();
                }

                holder.price1Tv.setText(PriceUtil.showPrice(price1));

                // The blank is set explicitly so a recycled row does not keep the secondary price
                // of an item it showed before.
                if (price2 > 0) {
                    holder.price2Tv.setText(PriceUtil.showPrice(price2));
                } else {
                    holder.price2Tv.setText("");
                }


                shenApplication.display(holder.imageView, itemDO.getPicUrl(), 150, isGoodNetWork);

                // The tag stores the bound position, so a tap opens the item this row shows now,
                // even after the view is recycled.
                holder.imageView.setTag(position);

                holder.imageView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        int position = Integer.parseInt(view.getTag().toString());
                        ItemDO itemDO = dataItemList.get(position);
                        if (itemDO != null) {
                            addTongji(itemDO);
                            Intent intent=new Intent(mContext,ItemDetailActivity.class);
                            intent.putExtra("itemDO",itemDO);
                            startActivity(intent);
                        }
                    }
                });


                holder.btnBuy.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // itemDO is the final captured when this row was bound, so the event and
                        // the animation use that item.
                        StatService.onEvent(mContext, "addShoppingcart", "fav:" + itemDO.getTitle());

                        // The animation runs only when the button's fourth ancestor is an
                        // IndexItemViewHolder; otherwise the tap records only the analytics event.
                        ViewParent target = v.getParent().getParent().getParent().getParent();
                        if (target instanceof IndexItemViewHolder) {
                            View start = ((IndexItemViewHolder) target).findViewById(R.id.index_item_img); // 获取购物车商品所在的ImageView【图】

                            boolean isOK = false;
                            if (start != null) {
                                isOK = true;
                                if (animationGoodsHelper == null) {
                                    animationGoodsHelper = new AnimationGoodsHelper(shenApplication, new Handler(), mContext);
                                }
                                animationGoodsHelper.addGoodsToCart(itemDO, start, shenApplication.genUri(itemDO.getPicUrl(), 150, isGoodNetWork));

                            }

                            if (!isOK) {
                                // Logged only when the row has no view with the id index_item_img,
                                // so no animation can start.
                                logError("---------------- view is null");
                            }
                        }
                    }
                });

            }




            // 显示到最后一项时加载下一页
            if (position >=getCount()-1 && !isLoading && !isLastPage) {
                // A bind of the last row requests the next page, unless one is still on its way
                // or an empty page has shown there is no more.
                requestCollectionData(type);
            }




            return holder;
        }


    }


    /**
     * Subclass hook that records an analytics event for an item tapped in the list, just before
     * its detail activity opens.
     */
    protected abstract void addTongji(ItemDO itemDO);

    /**
     * Builds a query with page, cityId and type, and hands it to the application to run
     * asynchronously, with TabThreadListener receiving the result.
     */
    private void requestCollectionData(int type) {


        // With no area selected, no request is sent and isLoading stays false, so a later bind of
        // the last row can try again.
        if (shenApplication.getAreaDO() == null) {
            return;
        }


        RemoteManager remoteManager = RemoteManager.getFullFeatureRemoteManager();
        Request request = remoteManager.createQueryRequest(Config.getConfig().getProperty("uxiang.collection.url"));
        // Sends the current page. It advances only when that page arrives, so a failed page is
        // asked for again.
        request.addParameter("page", page);
        // Set before the asynchronous dispatch, so binds that happen before the response cannot
        // send a second request for the same page.
        isLoading = true;

        request.addParameter("cityId", shenApplication.getAreaDO().getId());
        request.addParameter("type", type);

        shenApplication.asyInvoke(new ThreadAid(new TabThreadListener(type), request));
    }


    /**
     * Handles a single response; all state and view changes happen inside runOnUiThread, alongside
     * the adapter's reads on that thread.
     */
    private class TabThreadListener implements ThreadListener {

        int type;

        public TabThreadListener(int type) {
            this.type = type;
        }

        @Override
        public void onPostExecute(Response response) {

            // A null or unsuccessful response takes the failure branch, which leaves page
            // unchanged.
            if (response != null && response.isSuccess()) {
                System.out.println(response.getModel());
                final JSONObject json = JsonUtil.getJsonObject(response.getModel());

                // The JSON is parsed here, before posting, so the UI thread only appends the
                // result.
                final List<ItemDO> list = ItemHelper.getSearchList(json);


                ((Activity) mContext).runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        dataItemList.addAll(list);
                        // Example: page 1 brings 20 items, so the list holds 20 and page becomes
                        // 2; if page 2 then comes back empty, isLastPage becomes true and getView
                        // requests nothing more.
                        page++;
                        isLoading = false;
                        isLastPage = list.isEmpty();


                        // The list is empty only when every page received so far was empty, so the
                        // list and the loading views give way to the empty message.
                        if (CollectionUtil.isEmpty(dataItemList)) {//第一次就没数据
                            setViewGoneBySynchronization(listView, loadFrameLayout);
                            setViewVisiableBySynchronization(emptyFrameLayout);
                        } else {
                            listAdapter.notifyDataSetChanged();
                            setViewVisiableBySynchronization(listView);

                            setViewGoneBySynchronization(loadFrameLayout, emptyFrameLayout);
                        }
                    }
                });
            } else {


                ((Activity) mContext).runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // page is 1 only after the first request failed, so the refresh button
                        // replaces the spinner only then. Later failures just toast.
                        isLoading = false;
                        if (page == 1) {
                            setViewGoneBySynchronization(progressBar);
                            setViewVisiableBySynchronization(refButton);
                        }

                        toastShort("网络请求失败，请重新刷新");
                    }
                });


            }
        }
    }


    /**
     * Called from onCreateView before the adapter exists and before the first request; it must set
     * type and may use emptyTv.
     */
    protected abstract void loadDataList();

}
