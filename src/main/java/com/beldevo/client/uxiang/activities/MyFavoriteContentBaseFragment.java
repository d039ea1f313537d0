/*
 * Shows a list of favorite items whose prices are fetched one by one over HTTP, both before and
 * while the list is on screen. A subclass fills dataItemList in loadDataList. onCreateView then
 * posts price requests for up to the first four items, and each CallBack writes price and delPrice
 * into the shared ItemDO. Once every first-batch answer has arrived, those items are copied into
 * tempList, the loading layout is hidden, and initViewContent attaches ListAdapter and
 * ScrollListener. For lists of more than four items, the first answer also starts background
 * requests for the rest. Each time scrolling stops at the bottom, one more item from dataItemList
 * is appended to tempList.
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
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.baidu.mobstat.StatService;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.beldevo.client.uxiang.R;
import com.beldevo.client.uxiang.activities.common.AnimationGoodsHelper;
import com.beldevo.client.uxiang.androidext.ui.IndexItemViewHolder;
import com.beldevo.client.uxiang.androidext.ui.goodsnum.GoodsNumAdapter;
import com.beldevo.client.uxiang.biz.ItemDO;
import com.beldevo.client.uxiang.biz.ShopBean;
import com.beldevo.client.uxiang.config.Config;
import com.beldevo.client.uxiang.util.CollectionUtil;
import com.beldevo.client.uxiang.util.JsonUtil;
import com.beldevo.client.uxiang.util.PriceUtil;
import com.umeng.analytics.MobclickAgent;

import java.util.List;

import org.json.JSONObject;

/**
 * Base fragment listing favorite items.
 */
public abstract class MyFavoriteContentBaseFragment extends BaseFragment {

    protected ListView listView;
    protected View wrapView;
    protected Context mContext;

    /**
     * Read once in onCreate and passed to every image load, so a change in the network mid-session
     * is not picked up.
     */
    protected boolean isGoodNetWork;
    private FrameLayout largeLoadingLayout;
    protected FrameLayout emptyFrameLayout;
    protected TextView emptyTv;

    /**
     * Every item the subclass loads. CallBack writes prices into these objects, and tempList holds
     * the same objects.
     */
    protected List<ItemDO> dataItemList;
    /**
     * The rows the adapter shows. It always holds a prefix of dataItemList in the same order:
     * indexes 0..position from the first batch, then 4, 5, ... from scrolling. A row position
     * therefore also indexes dataItemList.
     */
    protected List<ItemDO> tempList;
    protected ListAdapter listAdapter;
    protected AnimationGoodsHelper animationGoodsHelper;

    //记录加载完成的Item
    public int end=0;
    /**
     * Set by onScroll when the last row is visible, and cleared once an item has been appended.
     */
    public boolean isButtom = false;
    /**
     * Number of items appended by scrolling, so the next item appended is dataItemList index
     * scrollPosition + 4.
     */
    public int scrollPosition = 0;
    /**
     * Index of the last first-batch item: size - 1 for up to four items, otherwise 3.
     */
    public int position = 0;
    /**
     * Starts at 4, the size of the first batch, with each new view, and grows by one for each
     * background price request that CallBack sends.
     */
    public int synEnd = 4;
    /**
     * Becomes 1 once the first batch is shown, so the list is built only once even though later
     * answers run the same check.
     */
    public int firstBatchShown = 0;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = getActivity();
        // mContext is the hosting activity; the adapter and dialogs use it to build their views.
        isGoodNetWork = shenApplication.isGoodNetWork();
    }
    @Override
    public void onResume() {
        super.onResume();
        // Paired with onPageEnd under the same page name in onPause.
        MobclickAgent.onPageStart("MainScreen");
    }
    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("MainScreen");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        wrapView = inflater.inflate(R.layout.my_favorite_list_view,container, false);
        largeLoadingLayout = (FrameLayout)wrapView.findViewById(R.id.large_more_process_framelayout);
        listView = (ListView)wrapView.findViewById(R.id.my_fav_list_view);
        emptyFrameLayout = (FrameLayout)wrapView.findViewById(R.id.item_empty_layout);
        emptyTv = (TextView)wrapView.findViewById(R.id.item_empty_tv);
        http = new HttpUtils();
        // A fresh list for each view, so rows from an earlier view are not shown twice.
        tempList = CollectionUtil.newArrayList();
        synEnd = 4;
        // Must leave dataItemList non-null, because it is read right after this call.
        loadDataList();
        //首批加载的最后一项下标（最多前四项）
        for(int i=0;i<dataItemList.size();i++){
            if(i==3){
               position = i  ;
                break;
            }
            position = i  ;
        }
        //异步请求首批商品的价格
        if (CollectionUtil.isEmpty(dataItemList)) {
            setViewGoneBySynchronization(largeLoadingLayout);
        }else {
            // Sends one type-0 request per first-batch index, so end must count position + 1
            // answers before the list appears.
            for (int i=0; i<= position; i++){
                RequestParams params = new RequestParams();
                params.addBodyParameter("itemId", dataItemList.get(i).getId() + "");
                params.addBodyParameter("cityId", shenApplication.getAreaDO().getId() + "");
                String url = Config.getConfig().getProperty("uxiang.item.detail.url");
                http.send(HttpRequest.HttpMethod.POST, url, params, new CallBack(i, 0));
                logError("i = " + i);
            }
        }

        return wrapView;
    }

    /**
     * Runs only when the first batch completes. It also covers a list that is empty at that point
     * by showing the empty layout instead.
     */
    private void initViewContent() {
        if (CollectionUtil.isEmpty(dataItemList)) {
            setViewGoneBySynchronization(listView);
            setViewVisiableBySynchronization(emptyFrameLayout);
        } else {
            setViewGoneBySynchronization(emptyFrameLayout);
            setViewVisiableBySynchronization(listView);
        }
        listAdapter = new ListAdapter();
        listView.setAdapter(listAdapter);
        listView.setOnScrollListener(new ScrollListener());
    }
    /**
     * Shared by onCreateView and every CallBack to send the price requests.
     */
    private HttpUtils http;
    /**
     * i is the dataItemList index whose price this answer fills. type 0 marks a first-batch
     * request and type 1 a background one.
     */
    class CallBack extends RequestCallBack{

        private int i;
        private int type;

        public CallBack(int i,int type){
            this.i = i;
            this.type = type;
        }


        @Override
        public void onLoading(long total, long current, boolean isUploading) {
            super.onLoading(total, current, isUploading);
        }

        @Override
        public void onSuccess(ResponseInfo responseInfo) {
            // Walks result → data → item. A failure passes null here, and getInt then falls back
            // to the given 0 for both prices.
            JSONObject jprice = JsonUtil.getJSONObject(JsonUtil.getJSONObject(JsonUtil
                    .getJsonObject(responseInfo == null ? null : responseInfo.result), "data"), "item");
            int price = JsonUtil.getInt(jprice, "price", 0);
            int delPrice = JsonUtil.getInt(jprice, "delPrice", 0);
            logError("price = " + price + "delPrice = " + delPrice + "i = "+i);
            dataItemList.get(this.i).setPrice(price);
            dataItemList.get(this.i).setDelPrice(delPrice);
            // end counts answers for the first batch (type 0) only. It reaches position+1 when all
            // have arrived, for example 4 answers for a list of 10.
            if (type == 0)
                end++;
            // Trace: 10 items give position 3, so the fourth type-0 answer, in any order, copies
            // indexes 0..3 into tempList and builds the list.
            if(end==position+1&&firstBatchShown ==0){
                firstBatchShown = 1;
                for(int j=0;j<=position;j++){
                    tempList.add(dataItemList.get(j));
                }
                setViewGoneBySynchronization(largeLoadingLayout);
                end=0;
                initViewContent();
            }

            // Trace with 10 items: synEnd is 4, so the first answer sends requests for indexes 3
            // to 9, and synEnd becomes 11. Every later answer fails synEnd < 10, so the loop runs
            // only once. Lists of four or fewer never enter it.
            if (dataItemList.size()>4&&tempList.size()<dataItemList.size()&&synEnd<dataItemList.size()) {
                    for (int i=position;i<dataItemList.size();i++){
                    RequestParams params = new RequestParams();
                    params.addBodyParameter("itemId", dataItemList.get(i).getId() + "");
                    params.addBodyParameter("cityId", shenApplication.getAreaDO().getId() + "");
                    String url = Config.getConfig().getProperty("uxiang.item.detail.url");
                       // Background answers only update the ItemDO. They do not refresh the
                       // adapter, so a shown row picks up its price the next time it is drawn.
                       http.send(HttpRequest.HttpMethod.POST, url, params, new CallBack(i, 1));
                    synEnd++;
                }
            }
        }

        /**
         * A failed first-batch request counts as an answer without a price, so the first batch
         * still comes to an end and the list is shown.
         */
        @Override
        public void onFailure(HttpException error, String msg) {
            if (type == 0)
                onSuccess(null);
        }
    }
    class ListAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return tempList == null ? 0 : tempList.size();
        }

        @Override
        public ItemDO getItem(int position) {
            return tempList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            final IndexItemViewHolder holder;

            // Rows are reused when the recycled view is already a holder. Every widget is then
            // rebound below, because stale text or listeners would otherwise stay.
            if (convertView != null && convertView instanceof IndexItemViewHolder)
                holder = (IndexItemViewHolder) convertView;
            else
                holder = new IndexItemViewHolder(mContext);

            final ItemDO itemDO = getItem(position);

            if (itemDO != null) {
                holder.setTag(position);
                holder.titleTv.setText(itemDO.getTitle());
                int priceLeft = 0;
                int priceRight = 0;
                // Before its price arrives an item has price 0, so only delPrice is shown. For
                // example, price 1280 with delPrice 1500 shows both prices and cuTv, while price 0
                // with delPrice 1500 shows just 1500.
                if (itemDO.getPrice() > 0) {
                    priceLeft = itemDO.getPrice();
                    priceRight = itemDO.getDelPrice();
                } else {
                    priceLeft = itemDO.getDelPrice();
                }
                holder.price1Tv.setText(PriceUtil.showPrice(priceLeft));
                if (priceRight > 0) {
                    holder.price2Tv.setText(PriceUtil.showPrice(priceRight));
                    setViewVisiableBySynchronization(holder.cuTv);
                } else {
                    holder.price2Tv.setText("");
                    setViewGoneBySynchronization(holder.cuTv);
                }
                holder.numTv.setText( String.valueOf(itemDO.getChoiceNum()));
                shenApplication.display(holder.imageView,itemDO.getPicUrl(),150,isGoodNetWork);

                //点击图片的操作：显示详情
                holder.imageView.setTag(position);
                holder.imageView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The position is read from the view's tag, set on each bind, rather than
                        // captured. It indexes dataItemList, which matches the tempList row
                        // because tempList is a prefix of it.
                        int position = Integer.parseInt(v.getTag().toString());
                        ItemDO itemDO = dataItemList.get(position);
                        if(itemDO != null){
                            addTongji(itemDO);
                            Intent intent = new Intent(mContext, ItemDetailActivity.class);
                            intent.putExtra("itemDO", itemDO);
                            startActivity(intent);
                        }
                    }
                });
                //点击减号img的操作
                holder.subtractImageView.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View view) {
                        setNewNumber(holder.numTv, -1, itemDO);
                    }
                });
                //点击购物车数量text的操作
                holder.numTv.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View view) {
                        showSetGoodsNumDialog((TextView) view, mContext, itemDO);
                    }
                });
                //点击加号img的操作
                holder.addImaggView.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View view) {
                        setNewNumber(holder.numTv, 1, itemDO);
                    }
                });
                //点击加入购物车的按钮
                holder.btnBuy.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        StatService.onEvent(mContext, "addShoppingcart","fav:"+itemDO.getTitle());
                        // Puts the item into the application's cart. The returned ShopBean's total
                        // count updates the cart badge in the home activity.
                        ShopBean shopBean = shenApplication.addItem(itemDO,null);
                        int allNums = shopBean.getAllNums();
                        SystemClock.sleep(10);
                        shenApplication.homeActivity.updateShoppingCartNum(allNums);
                        toastShort("加入购物车成功");
                    }
                });
            }
            return holder;
        }

        /**
         * Parses the shown count, adds changeValue and clamps the result to at least 1. For
         * example, "1" with -1 stays 1. Text that is not a number leaves both the view and the
         * item unchanged.
         */
        private void setNewNumber(TextView numEt, int changeValue, ItemDO itemDO) {
            try{
                String numEtStr = numEt.getText().toString();
                int numInt = Integer.parseInt(numEtStr);
                numInt = numInt + changeValue;
                if(numInt < 1)
                    numInt = 1;
                itemDO.setChoiceNum(numInt);
                numEt.setText( String.valueOf(numInt));
            }catch(Exception e){}
        }

        private void showSetGoodsNumDialog(final TextView goodsNumView, Context mContext, final ItemDO itemDO) {
            AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
            // Created before the list's listener so that the listener can close it after a choice.
            final AlertDialog goodsNumDialog = builder.create();  //获取AlertDialog实例
            ListView listView = new ListView(mContext);
            listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
            listView.setItemsCanFocus(false);//不支持里面的view被点击
            // The current count is handed to GoodsNumAdapter, which builds the single-choice rows.
            listView.setAdapter(new GoodsNumAdapter(Integer.valueOf(Integer.parseInt(goodsNumView.getText().toString())), mContext));
            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) { //选择商品数量
                    // Each row view is a RadioButton, and its label becomes the new count, which
                    // is also stored in the item.
                    goodsNumView.setText(((RadioButton) view).getText());
                    if (itemDO != null) {
                        itemDO.setChoiceNum(Integer.parseInt(goodsNumView.getText().toString()));
                    }
                    goodsNumDialog.cancel();
                }
            });
            goodsNumDialog.setTitle(getMessageBoxTitle());
            goodsNumDialog.setView(listView);
            goodsNumDialog.show();
        }
    }
    /**
     * Must fill dataItemList synchronously. onCreateView uses its size and sends requests right
     * after this returns.
     */
    protected abstract void loadDataList();

    /**
     * Called with the clicked item just before its detail activity starts.
     */
    protected abstract void addTongji(ItemDO itemDO);

    class ScrollListener implements AbsListView.OnScrollListener{

        @Override
        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            // Only marks that the bottom was reached; nothing is added until scrolling stops.
            if (firstVisibleItem + visibleItemCount == totalItemCount&&totalItemCount>0) {
                isButtom = true;
            }
        }

        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {
            if (isButtom&&scrollState==AbsListView.OnScrollListener.SCROLL_STATE_IDLE){
                // Appends one item per stop at the bottom. With 10 items, scrollPosition 0 to 5
                // adds indexes 4 to 9, and at 6 the check 6 < 6 fails. Four or fewer items never
                // append.
                if(dataItemList!=null&&scrollPosition<(dataItemList.size()-4)){
                    tempList.add(dataItemList.get(scrollPosition+4));
                    scrollPosition++;
                    listAdapter.notifyDataSetChanged();
                    isButtom = false;
                }
            }
        }
    }
}
