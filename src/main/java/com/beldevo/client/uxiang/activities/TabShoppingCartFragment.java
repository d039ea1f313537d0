/*
 * Shows the shopping cart tab. It reads the locally saved cart, sends its item ids and quantities
 * to a remote cart endpoint, and rebuilds the item rows, totals, gift lines and promotion slots
 * from the parsed reply. onResume first folds promotion choices held in static ShenApplication
 * fields into the shared promotion lists, then calls request(). onPostExecute receives the reply
 * and does its view work on the UI thread through viewFreeItemAndPromotionInfo, initPresentView,
 * viewItemList and viewNotConformPromotion. Quantity changes, deletions and free-item choices
 * update the saved cart or the shared flags and call request() again, so the screen is redrawn
 * from a fresh reply, while settlement detours through login (code 9) and promotion slots open a
 * picker (code 4).
 */
package com.beldevo.client.uxiang.activities;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baidu.mobstat.StatService;
import com.beldevo.client.uxiang.R;
import com.beldevo.client.uxiang.activities.common.ThreadAid;
import com.beldevo.client.uxiang.activities.common.ThreadListener;
import com.beldevo.client.uxiang.androidext.ShenApplication;
import com.beldevo.client.uxiang.androidext.ui.ImageDownloader;
import com.beldevo.client.uxiang.androidext.ui.MyDashedLine;
import com.beldevo.client.uxiang.androidext.ui.goodsnum.GoodsNumAdapter;
import com.beldevo.client.uxiang.androidext.ui.linearlistivew.NewAdapterForLinearLayout;
import com.beldevo.client.uxiang.androidext.ui.linearlistivew.NewLinearLayoutForListView;
import com.beldevo.client.uxiang.biz.CheckPromotionItem;
import com.beldevo.client.uxiang.biz.ItemDO;
import com.beldevo.client.uxiang.biz.NotConformPromotionDO;
import com.beldevo.client.uxiang.biz.PromotionDO;
import com.beldevo.client.uxiang.biz.ShopBean;
import com.beldevo.client.uxiang.biz.UserDO;
import com.beldevo.client.uxiang.biz.json.ItemHelper;
import com.beldevo.client.uxiang.biz.json.ShoppingHelper;
import com.beldevo.client.uxiang.config.Config;
import com.beldevo.client.uxiang.remote.RemoteManager;
import com.beldevo.client.uxiang.remote.Request;
import com.beldevo.client.uxiang.remote.Response;
import com.beldevo.client.uxiang.tasks.TaskGroup;
import com.beldevo.client.uxiang.util.CollectionUtil;
import com.beldevo.client.uxiang.util.JsonUtil;
import com.beldevo.client.uxiang.util.PreferenceUtil;
import com.beldevo.client.uxiang.util.PriceUtil;
import com.beldevo.client.uxiang.util.WeightUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;

import org.json.JSONObject;

public class TabShoppingCartFragment extends BaseFragment implements ThreadListener {

    /**
     * Hosting activity, captured in onCreateView; request() casts it to HomeActivity to update the
     * cart badge, so this fragment works only inside that activity.
     */
    private Context mContext;
    private View wrapView;

    /**
     * Inflater from the system service, used by viewNotConformPromotion to build one row per unmet
     * promotion.
     */
    private LayoutInflater		layoutInflater;

    /**
     * Rebuilt by viewItemList whenever the item list is non-empty; it receives this fragment, the
     * row data maps, the raw itemDataList and shopBean.
     */
    private NewAdapterForLinearLayout layoutadpater; //list adapter

    /**
     * Loading overlay made visible by request() before the query is sent and hidden once a
     * successful reply is handled; after a failed reply it stays up with the refresh button shown
     * instead of the progress bar.
     */
    private FrameLayout largeLoadingLayout;//加载布局;
    private ProgressBar largeProgressBar;
    private Button largeRefButton;

    /**
     * Shown when there is no locally saved cart, or when the reply is null or reports fewer than
     * one item in total.
     */
    private View emptyView;//空购物车显示页面;
    private View frameView;//框架View;
    private View scrollView;//基布局;
    private View notConformLayout; //未完成的活动标题;
    private LinearLayout notConformPromotionsView;//未完成的活动集合itemList;
    /**
     * Edit/done toggle whose Boolean tag is the edit state read by editOrSuccess and the
     * long-click handler, while isShowDelete reads its text instead, so tag and text must change
     * together.
     */
    private TextView topbarEditBtn; //标题栏编辑按钮;
    private View topbarSettlementRelat; //标题栏编辑结算成功按钮布局;
    private View bottomSettlementBtn; //底部结算按钮;

    /**
     * Container of gift and promotion text lines; initPresentView clears it and addText appends to
     * it, so lines added before that clear are lost.
     */
    private LinearLayout layout_present; //赠品布局;

    //list条目;
    private NewLinearLayoutForListView linearLayoutForListView ;
    private TextView numTv;//总数量;
    private TextView weightTv;//总重量;
    private TextView totalMoneyTv;//总额;
    /**
     * Separator drawn above a promotion slot; each of the five lines is shown or hidden together
     * with the matching promotion view.
     */
    private MyDashedLine myDashLine; //订单按钮上面虚线;
    private MyDashedLine myDashLineTwo; //订单按钮第二个虚线;
    private MyDashedLine myDashLineThree; //订单按钮第三个虚线;
    private MyDashedLine myDashLineFour; //订单按钮第四个虚线;
    private MyDashedLine myDashLineFive; //订单按钮第五个虚线;

    /**
     * First of five fixed slots for full-redemption promotions; viewFreeItemAndPromotionInfo fills
     * slots in list order and hides the unused ones.
     */
    private View promotionView; //订单满换购活动布局;
    private TextView promotionNameTv; //活动名字;
    private TextView promotionInfoTv; //活动信息;

    private View promotionViewTwo; //订单满换购第二布局;
    private TextView promotionNameTvTwo; //第二活动名字;
    private TextView promotionInfoTvTwo; //第二活动信息;

    private View promotionViewThree; //订单满换购第三布局;
    private TextView promotionNameTvThree; //第三活动名字;
    private TextView promotionInfoTvThree; //第三活动信息;

    private View promotionViewFour; //订单满换购第四布局;
    private TextView promotionNameTvFour; //第四活动名字;
    private TextView promotionInfoTvFour; //第四活动信息;

    private View promotionViewFive; //订单满换购第五布局;
    private TextView promotionNameTvFive; //第五活动名字;
    private TextView promotionInfoTvFive; //第五活动信息;

    /**
     * Extra charge of the promotion last tapped, set by PromotionClickListener and added to the
     * displayed total in onPostExecute while the whole-order promotion flag is set and the reply
     * still lists a full-redemption promotion.
     */
    private int addPrices; //满换购加价金额
    private RelativeLayout freeItemLayout;
    private TextView freeItemTv;
    private ImageView freeItemImg;
    /**
     * Position of the free item picked in MyDialog's list.
     */
    private int selectedPosition;

    final TaskGroup taskGroup = new TaskGroup();
    /**
     * Pending reply awaited by ItemDetailOnDismissListener; when it is null that listener reports
     * a network failure instead of waiting.
     */
    private Future<Response> responseFuture;

    /**
     * Latest parsed server reply, null until the first successful response and replaced on the UI
     * thread by each later one. request() reads its free-item flag and promotion to build the next
     * query, and settlement passes it on whole.
     */
    private ShopBean shopBean;
    /**
     * Items of the latest reply in reply order; item clicks and deleteItem index into it by
     * position, so it is cleared and refilled in place rather than replaced.
     */
    private List<ItemDO> itemDataList;
    /**
     * Chosen once per view creation and passed to genUri to pick the image variant.
     */
    private boolean isGoodNetWork;

    /**
     * Reloaded from preferences when the login screen returns RESULT_OK.
     */
    private UserDO userDO;
    private AlertDialog goodsNumDialog;
    /**
     * Created anew on each free-item click; the dialog's cancel icon and item buttons close it
     * through this field.
     */
    private MyDialog freeItemDialog;
    /**
     * Item handed back by the promotion picker under request code 4.
     */
    private ItemDO returnItem;

    private ImageDownloader imageDownloader;

    /**
     * Before refreshing, turns promotion choices left in static ShenApplication fields into
     * CheckPromotionItem entries, with ids and quantities rendered as strings (a pId of 12 becomes
     * "12"). The whole-order free item is recorded only while isFullPromotion is set and pId is
     * non-zero. Buy-for and buy-append gifts go to promotionItem with their mother item id, which
     * viewFreeItemAndPromotionInfo later uses to drop gifts whose item has left the cart. The
     * source fields are not cleared here.
     */
    @Override
    public void onResume() {
        StatService.onEvent(mContext, "shoppingcart", "购物车");
        if(ShenApplication.freeItem!= null){
            if (ShenApplication.isFullPromotion && ShenApplication.pId != 0){
                ShenApplication.fallPromotionItem.add(new CheckPromotionItem(ShenApplication.pId + "", ShenApplication.freeItem.getId() + "", ShenApplication.freeItem.getChoiceNum() + ""));
            }
        }
        if(ShenApplication.buyForPresentItem != null){
            ShenApplication.promotionItem.add(new CheckPromotionItem(ShenApplication.buyForId + "", ShenApplication.buyForPresentItem.getId() + "", ShenApplication.buyForPresentItem.getChoiceNum() + "" , ShenApplication.buyForPresentItem.getMotherItemId()));
        }
        if(ShenApplication.buyAppendPresentItem != null){
            ShenApplication.promotionItem.add(new CheckPromotionItem(ShenApplication.appendForId + "", ShenApplication.buyAppendPresentItem.getId() + "", ShenApplication.buyAppendPresentItem.getChoiceNum() + "" , ShenApplication.buyAppendPresentItem.getMotherItemId()));
        }
        logError("promotionItemJ ="+ShenApplication.promotionItem.toString());

        // The refresh goes out after the promotion lists are updated, so that
        // viewFreeItemAndPromotionInfo, which runs once the reply arrives, prunes and renders the
        // new entries.
        request();//提交请求,http请求;
        super.onResume();
    }

    /**
     * Inflates the cart layout, looks up the views and wires the item, long-press, edit,
     * settlement, free-item and refresh listeners. It also creates the empty item list that
     * request() and viewItemList test, which has to exist before onResume sends the first request.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // mContext has to be set first because the inflater lookup below and the later request()
        // use it.
        mContext = getActivity();
        wrapView = inflater.inflate(R.layout.tab_shopping_cart, container, false);
        layoutInflater = (LayoutInflater)mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        largeLoadingLayout = (FrameLayout) wrapView.findViewById(R.id.large_more_process_framelayout);
        largeProgressBar = (ProgressBar) wrapView.findViewById(R.id.largeloadbar);
        largeRefButton = (Button) wrapView.findViewById(R.id.largeloadref);

        emptyView = wrapView.findViewById(R.id.shopping_list_empty_layout);
        frameView = wrapView.findViewById(R.id.shopping_cart_frame);
        scrollView = wrapView.findViewById(R.id.shopping_list_scrollview);
        notConformLayout = wrapView.findViewById(R.id.nofinished_activity_layout);
        notConformPromotionsView = (LinearLayout) wrapView.findViewById(R.id.nofinished_activity_items_layout);
        topbarEditBtn = (TextView) wrapView.findViewById(R.id.topbar_edit_tv);
        topbarSettlementRelat = wrapView.findViewById(R.id.topbar_settlement_lin);
        bottomSettlementBtn = wrapView.findViewById(R.id.bottom_settlement_btn);

        linearLayoutForListView = (NewLinearLayoutForListView)wrapView.findViewById(R.id.shopping_list_item_list);
        numTv= (TextView) wrapView.findViewById(R.id.item_num_tv);
        weightTv= (TextView) wrapView.findViewById(R.id.item_weight_tv);
        totalMoneyTv= (TextView) wrapView.findViewById(R.id.shopping_cart_total_money);
        myDashLine = (MyDashedLine)wrapView.findViewById(R.id.myDashLine);
        myDashLineTwo = (MyDashedLine)wrapView.findViewById(R.id.myDashLineTwo);
        myDashLineThree = (MyDashedLine)wrapView.findViewById(R.id.myDashLineThree);
        myDashLineFour = (MyDashedLine)wrapView.findViewById(R.id.myDashLineFour);
        myDashLineFive = (MyDashedLine)wrapView.findViewById(R.id.myDashLineFive);

        promotionView = wrapView.findViewById(R.id.tab_shopping_promotion);
        promotionNameTv= (TextView) wrapView.findViewById(R.id.tab_shopping_promotion_name);
        promotionInfoTv= (TextView) wrapView.findViewById(R.id.tab_shopping_promotion_info);

        promotionViewTwo = wrapView.findViewById(R.id.tab_shopping_promotionTwo);
        promotionNameTvTwo= (TextView) wrapView.findViewById(R.id.tab_shopping_promotion_nameTwo);
        promotionInfoTvTwo= (TextView) wrapView.findViewById(R.id.tab_shopping_promotion_infoTwo);

        promotionViewThree = wrapView.findViewById(R.id.tab_shopping_promotionThree);
        promotionNameTvThree= (TextView) wrapView.findViewById(R.id.tab_shopping_promotion_nameThree);
        promotionInfoTvThree= (TextView) wrapView.findViewById(R.id.tab_shopping_promotion_infoThree);

        promotionViewFour = wrapView.findViewById(R.id.tab_shopping_promotionFour);
        promotionNameTvFour= (TextView) wrapView.findViewById(R.id.tab_shopping_promotion_nameFour);
        promotionInfoTvFour= (TextView) wrapView.findViewById(R.id.tab_shopping_promotion_infoFour);

        promotionViewFive = wrapView.findViewById(R.id.tab_shopping_promotionFive);
        promotionNameTvFive= (TextView) wrapView.findViewById(R.id.tab_shopping_promotion_nameFive);
        promotionInfoTvFive= (TextView) wrapView.findViewById(R.id.tab_shopping_promotion_infoFive);

        layout_present= (LinearLayout) wrapView.findViewById(R.id.layout_present);
        freeItemLayout = (RelativeLayout) wrapView.findViewById(R.id.free_item_layout);
        freeItemTv = (TextView) wrapView.findViewById(R.id.free_item_tv);
        freeItemImg = (ImageView) wrapView.findViewById(R.id.free_item_img);
        // onPostExecute shows this free-item bar when the reply offers free items and hides it
        // otherwise; tapping it opens MyDialog.
        freeItemLayout.setOnClickListener(new FreeItemClickListener());//全场赠品的点击监听器;

        topbarEditBtn.setOnClickListener(new TopbarEditClickListener());//编辑或成功的点击监听器
        bottomSettlementBtn.setOnClickListener(new SettlementClickListener());//结算按钮的点击监听器;
        //点击跳转到商品详情界面;item点击监听器;图片、描述、价格;
        linearLayoutForListView.setOnclickLinstener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Rows carry their index as an Integer tag, and the item at that index of
                // itemDataList is sent to the detail screen; clicks on views without such a tag
                // are ignored.
                Object obj = v.getTag();
                if (obj instanceof Integer) {
                    ItemDO item = itemDataList.get((Integer) obj);
                    Intent intent = new Intent(mContext, ItemDetailActivity.class);
                    intent.putExtra("itemDO", item);
                    startActivity(intent);
                }
            }
        });
        //长按item，进入编辑状态;
        linearLayoutForListView.setOnLongClickListener(new View.OnLongClickListener() {

            @Override
            public boolean onLongClick(View v) {
                // A null tag counts as not editing, so the first long press switches to delete
                // mode; a long press while already editing changes nothing.
                Boolean flag = (Boolean)topbarEditBtn.getTag();
                if (flag == null || !flag)
                    flag = false;

                if (!flag)
                    editOrSuccess(topbarEditBtn);

                // Returning true consumes the long press, so no click is delivered after it.
                return true;
            }
        });
        //刷新按钮
        largeRefButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                handleReflush(v);
            }
        });
        //初始化数据集合和值;
        initDataAndView();
        //按网络状况加载不同尺寸的图片;
        isGoodNetWork = shenApplication.isGoodNetWork();

        return wrapView;
    }

    /**
     * Request code 4 is the code PromotionClickListener starts the promotion picker with, and 9 is
     * the code forwardToLogin uses.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case 4: //选择满换购商品返回
                // With no data the method returns before super.onActivityResult; with data but a
                // result other than RESULT_OK it falls through to super without changing anything.
                if(data != null){
                    if(resultCode == Activity.RESULT_OK) {
                        // The picked item is stored, and the counts, gift lines and promotion
                        // slots are redrawn from the current shopBean without a new request, so
                        // shopBean must already be non-null here.
                        returnItem = (ItemDO) data.getExtras().get("data");
                        viewFreeItemAndPromotionInfo(shopBean);//调整加载购物车items;
                    }
                    break;
                }else{
                    return;
                }

            case 9: //登录返回
                if (resultCode == Activity.RESULT_OK) {
                    // After a successful login the user is reloaded and sent straight to
                    // settlement, finishing the tap that needed login.
                    userDO = PreferenceUtil.getUserInfo();
                    forwardToSettlement();
                }
                break;

            default:
                break;
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * 发出购物车商品请求
     */
    public void request() {
        //设置全场赠取状态
        if(shopBean != null) {
            // Copies the shared whole-order flag onto the previous reply first, so the badge count
            // below includes a free item just picked in MyDialog.
            shopBean.setUserGetFreeItemFlag(ShenApplication.flagForPormotion);
        }
        // Reads the cart saved for the current area; a null cart means there is nothing to show
        // and no query is sent.
        ShopBean shopLocalBean = PreferenceUtil.getShoppingList(shenApplication .getAreaDO().getId());
        //设置购物车应该显示总数量
        int allNums = 0;
        // The badge count is the saved total plus one when the user has taken a whole-order free
        // item and the previous reply offered any: a saved total of 3 with a taken free item gives
        // 4. It is pushed to the host through a HomeActivity cast.
        if(shopLocalBean != null) {
            allNums= shopLocalBean.getAllNums();
            if(shopBean != null && shopBean.isUserGetFreeItemFlag()
                    && shopBean.getFreeItems() != null && shopBean.getFreeItems().size() > 0)  {
                allNums+=1;
            }
        }
        ((HomeActivity)mContext).updateShoppingCartNum(allNums);
        // The edit and settlement buttons depend on itemDataList from the previous reply, so on
        // the first request they stay hidden until viewItemList runs.
        if (!CollectionUtil.isEmpty(itemDataList) && allNums> 0) {
            setViewVisiableBySynchronization(topbarEditBtn, topbarSettlementRelat);
        } else {
            setViewGoneBySynchronization(topbarEditBtn, topbarSettlementRelat);
        }
        //本地购物车为空;
        if(shopLocalBean == null) {
            // Empty cart: the loading overlay and the cart frame are hidden and the empty page is
            // shown.
            setViewGoneBySynchronization(largeLoadingLayout, frameView);
            setViewVisiableBySynchronization(emptyView);
        } else {
            setViewGoneBySynchronization(emptyView);
            setViewVisiableBySynchronization(largeLoadingLayout, frameView);
            // Non-empty cart: the loading overlay is shown and the configured cart URL is queried
            // with the city, the saved item ids and quantities in their ShopBean string forms, a
            // user id of 1 and the device id.
            RemoteManager remoteManager = RemoteManager.getFullFeatureRemoteManager();
            Request request = remoteManager.createQueryRequest(Config.getConfig().getProperty("uxiang.shopping.index.url"));
            request.addParameter("cityId", shopLocalBean.getCityId());
            request.addParameter("itemIds", shopLocalBean.itemIdsStr());
            request.addParameter("nums", shopLocalBean.numsStr());
            request.addParameter("userId", 1);
            request.addParameter("deviceId", shenApplication.getUserDO().getDeviceId());
            // The promotion id is sent only while a whole-order free item is taken and the
            // previous reply carried a promotion.
            if(ShenApplication.flagForPormotion && shopBean != null && shopBean.getPromotionDO() != null){
                request.addParameter("promotionId", shopBean.getPromotionDO().getId());
            }
            // The call is asynchronous; this fragment is passed as the listener, and the reply
            // comes back through onPostExecute.
            shenApplication.asyInvoke(new ThreadAid(this, request));
        }
    }

    /**
     * True unless the previous reply matches the saved cart in city, item id string and quantity
     * string; with no previous reply it is true. The non-short-circuit & evaluates all three
     * comparisons, and shopLocalBean must be non-null whenever shopBean is.
     */
    private boolean isNeedRequest(ShopBean shopLocalBean) {
        boolean result = true;

        if (shopBean != null) {
            result = !(shopBean.getCityId() == shopLocalBean.getCityId() & shopBean.itemIdsStr().equals(shopLocalBean.itemIdsStr()) & shopBean.numsStr().equals(shopLocalBean.numsStr()));
        }

        return result;
    }

    /**
     * One list object serves the fragment's lifetime; onPostExecute refills it in place.
     */
    private void initDataAndView() {
        itemDataList = CollectionUtil.newArrayList();
    }

    /**
     * Redraws the item rows from itemDataList, and needDel turns on delete controls in the
     * adapter. With an empty list the old rows are just removed and the edit and settlement
     * buttons hidden.
     */
    private void viewItemList(boolean needDel) {

        linearLayoutForListView.removeAllViews();
        if (!CollectionUtil.isEmpty(itemDataList)) {
            setViewVisiableBySynchronization(topbarEditBtn, topbarSettlementRelat);
        } else {
            setViewGoneBySynchronization(topbarEditBtn, topbarSettlementRelat);
        }
        if (!CollectionUtil.isEmpty(itemDataList)){
            List<HashMap<String, Object>> itemList = new ArrayList<HashMap<String, Object>>();
            for (ItemDO temp : itemDataList) {
                HashMap<String,Object> item = new HashMap<String, Object>();
                // Each row map holds the image URI for size 150 (variant chosen by isGoodNetWork),
                // the title, the price and struck price formatted by PriceUtil, and the chosen
                // quantity.
                item.put("imageUrl", shenApplication.genUri(temp.getPicUrl(), 150, isGoodNetWork));
                item.put("title",temp.getTitle());//商品名称;
                item.put("price", PriceUtil.showPriceYang(temp.getPrice()));
                item.put("num", temp.getChoiceNum());
                item.put("delPrice",PriceUtil.showPriceYang(temp.getDelPrice()) );

                itemList.add(item);
            }

            // The key and view-id arrays pair up by index. The sixth pair, "promotion", has no
            // entry in the maps, and the adapter also receives itemDataList and shopBean.
            layoutadpater = new NewAdapterForLinearLayout(this, mContext, itemList, R.layout.shopping_list_item_new,
                    new String[]{"imageUrl", "title", "price", "num", "delPrice", "promotion"},
                    new int[]{R.id.shopping_list_item_img, R.id.shopping_list_item_content, R.id.shopping_list_item_price
                            , R.id.shopping_list_item_num,R.id.shopping_list_item_delprice, R.id.item_promotion_layout}, itemDataList, shenApplication, shopBean);
            layoutadpater.setShowDelete(needDel);
            linearLayoutForListView.setAdapter(layoutadpater);
        }
    }

    /**
     * Opens a single-choice quantity list seeded with the number currently shown in goodsNumView.
     * That text must parse as an int, and the view's tag must be an Integer index into the saved
     * cart's quantity array.
     */
    @Override
    public void showSetGoodsNumDialog(final TextView goodsNumView, Context mContext){
        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
        final AlertDialog goodsNumDialog = builder.create();
        ListView listView = new ListView(mContext);
        listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        listView.setItemsCanFocus(false);
        listView.setAdapter(new GoodsNumAdapter(Integer.valueOf(Integer.parseInt(goodsNumView.getText().toString())), mContext));
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                int dataPostion = (Integer) goodsNumView.getTag();
                String fromNum = goodsNumView.getText().toString();
                // The clicked row is cast to RadioButton, so GoodsNumAdapter's rows must be
                // RadioButtons; their text is the new quantity.
                String toNum = ((RadioButton)view).getText().toString();

                goodsNumView.setText(toNum);//设置商品数量

                // Only a real change touches storage. Going from 2 to 5 writes 5 into the saved
                // cart at the tagged index, saves it and re-requests, while picking 2 again just
                // closes the list.
                if (!fromNum.equals(toNum)) {
                    //改变商品数量
                    ShopBean shopLocalBean = PreferenceUtil.getShoppingList(shenApplication
                            .getAreaDO().getId());
                    shopLocalBean.getNums()[dataPostion] = Integer.parseInt(toNum);
                    //保存到本地
                    PreferenceUtil.saveShppingList(shopLocalBean);
                    request();
                }

                goodsNumDialog.cancel();
            }
        });
        goodsNumDialog.setTitle(getMessageBoxTitle());
        goodsNumDialog.setView(listView);
        goodsNumDialog.show();
    }

    /**
     * 删除商品
     * @param position 商品位置
     */
    public void deleteItem(int position) {

        // Positions at or beyond the list size are ignored. The item is removed from the saved
        // cart and saved before it leaves itemDataList, because request() builds the next query
        // from the saved cart.
        if (position < itemDataList.size()) {
            ItemDO item = itemDataList.get(position);

            ShopBean shopLocalBean = PreferenceUtil.getShoppingList(shenApplication .getAreaDO().getId());
            shopLocalBean.remove(item.getId());
            PreferenceUtil.saveShppingList(shopLocalBean);

            itemDataList.remove(position);
            request();
        }
    }

    /**
     * 处理访问错误时重新刷新事件
     *
     * @param v
     */
    public void handleReflush(View v) {
        // Hides the refresh button and brings back the progress bar, then repeats request().
        setViewGoneBySynchronization(largeRefButton);
        setViewVisiableBySynchronization(largeProgressBar);
        request();
    }

    /**
     * Handles the cart reply. Parsing and city bookkeeping happen on the calling thread, and the
     * view and shopBean changes run in a Runnable on the UI thread. A failed or null response
     * swaps the progress bar for the refresh button and shows a toast.
     */
    @Override
    public void onPostExecute(final Response response) {
        Activity activity = getActivity();
        // Once the fragment is detached there is no activity to post to, so the reply is dropped.
        if (activity == null) {		//页面已关闭，不再显示
            return;
        }

        if (response != null && response.isSuccess()) {
            JSONObject json = JsonUtil.getJsonObject(response.getModel());
            final ShopBean responseBean = ShoppingHelper.getTotalAndItems(json);
            if (responseBean != null) {
                // The parsed bean is stamped with the current area id, the same id the saved cart
                // is looked up by.
                responseBean.setCityId(shenApplication.getAreaDO().getId());
                shenApplication.copyCityInfos(responseBean.getCityInfos());
            }

            // The response may arrive off the UI thread, so parsing happens here and the new bean
            // replaces shopBean, as every view change does, on the UI thread.
            activity.runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    // shopBean is replaced even when parsing gave null; the empty page is then
                    // shown and the rest is skipped.
                    shopBean = responseBean;
                    setViewGoneBySynchronization(largeLoadingLayout);

                    if (shopBean == null || shopBean.getAllNums() < 1) {
                        setViewVisiableBySynchronization(emptyView);
                    } else {
                        setViewGoneBySynchronization(emptyView);
                    }

                    // 绑定数据
                    if(shopBean != null){
                        int addprice = 0;
                        int buyAppendPrice = 0;

                        // Both adjustments use the flags as they stand before
                        // viewFreeItemAndPromotionInfo, called below, resets them for this reply.
                        if(ShenApplication.flagForPormotion && shopBean.getAllFullRedemptionPromotionList() != null && shopBean.getAllFullRedemptionPromotionList().size() > 0) {
                            addprice = addPrices;
                        }
                        if(ShenApplication.flagForItemPormotion && ShenApplication.promotionMoneys.size() > 0) {
                            buyAppendPrice = getPromotionMoney(ShenApplication.promotionMoneys);
                        }
                        logError("addprice = "+addprice);
                        // The server total is raised by the chosen promotion charge and the
                        // buy-append money, then written back into the bean, which settlement
                        // later sends on: 10000 plus 500 plus 300 gives 10800.
                        shopBean.getTotalShopBean().setTotalPrice(shopBean.getTotalShopBean().getTotalPrice() + addprice + buyAppendPrice);

                        totalMoneyTv.setText(PriceUtil.showPriceYang(shopBean.getTotalShopBean().getTotalPrice()));
                        // itemDataList is refilled before viewItemList. initPresentView clears the
                        // gift area before viewFreeItemAndPromotionInfo runs, so promotion lines
                        // are appended after the gift lines.
                        itemDataList.clear();
                        itemDataList.addAll(shopBean.getItemList());//批量往itemList加内容;
                        initPresentView();//赠品详情界面
                        viewFreeItemAndPromotionInfo(shopBean);//调整加载购物车items;
                        viewItemList(isShowDelete());//初始化list页面
                        viewNotConformPromotion(shopBean.getNotConformPromotionDOList());
                        //有全场赠品可领时显示赠品栏, 点击打开赠品对话框
                        if (CollectionUtil.isEmpty(shopBean.getFreeItems())) {
                            // The free-item bar is hidden when the reply offers no free items and
                            // shown otherwise.
                            setViewGoneBySynchronization(freeItemLayout);
                        } else {
                            setViewVisiableBySynchronization(freeItemLayout);
                        }
                    }
                }
            });

        } else {
            // On failure the loading overlay stays up, now showing the refresh button that calls
            // handleReflush.
            activity.runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    setViewGoneBySynchronization(largeProgressBar);
                    setViewVisiableBySynchronization(largeRefButton);

                    toastShort("网络请求失败，请重新刷新");
                }
            });
        }
    }

    //活动商品的促销金额
    private int getPromotionMoney(Map<Integer, Integer> promotionMoneys) {
        // Sums the promotion money of cart items whose list position equals a map key and whose id
        // equals that key's value. With the map {1=305}, an item at index 1 with id 305 and
        // promotion money 200 gives 200, while a different id there gives 0. Reads shopBean, so it
        // must be non-null.
        int promotionMoney = 0;
        int listSize = shopBean.getItemList().size();//购物车商品数量
        for(int i=0; i<listSize; i++) {
            for(int j : promotionMoneys.keySet()){
                logError("i = "+i+" j = "+j+"  Id = "+shopBean.getItemList().get(i).getId()+"  map = "+promotionMoneys.get(j));
                if(promotionMoneys.get(j) != null && i == j && shopBean.getItemList().get(i).getId() == promotionMoneys.get(j).intValue()) {
                    promotionMoney += shopBean.getItemList().get(i).getPromotionMoney();
                }
            }
        }

        return promotionMoney;
    }

    /**
     * The item count is the server total plus one for a taken free item, the same rule request()
     * uses for the badge; the weight is formatted by WeightUtil.showNoKg.
     */
    private void genNumWeightStr(ShopBean shopBean) {
        int num = shopBean.getTotalShopBean().getTotalNum();//购物车商品数量

        boolean needFreeItem = shopBean.isUserGetFreeItemFlag() && shopBean.getFreeItems() != null && shopBean.getFreeItems().size() > 0;
        if (needFreeItem) {
            num = num + 1;
        }

        numTv.setText(num + "");
        weightTv.setText(WeightUtil.showNoKg(shopBean.getTotalShopBean().getTotalWeight()));
    }

    /**
     * Redraws the counts, prunes the shared promotion state against the items in the reply, adds
     * promotion lines to the gift area and fills the five redemption slots. It is called from
     * onPostExecute and when the promotion picker returns. shopBean must be non-null, and its
     * wholeFullReductionPromotion list must not be null.
     */
    private void viewFreeItemAndPromotionInfo(ShopBean shopBean) {
        genNumWeightStr(shopBean);

        //当页面不包含正在进行并满足条件的订单满减活动时强制将全场赠改为false
        if(shopBean.getAllFullRedemptionPromotionList() == null || shopBean.getAllFullRedemptionPromotionList().size() < 1) {
            // Without a running full-redemption promotion the whole-order flag is cleared, which
            // also stops addPrices from being added to later totals.
            ShenApplication.flagForPormotion = false;
        }

        //系列满赠需要将promotionItem中不存在于item中的活动item清除掉
        List<Integer> shopItemId = CollectionUtil.newArrayList();
        // Collects the ids of the items in the reply for the checks below.
        for (int i = 0; i < shopBean.getItemList().size(); i++) {
            shopItemId.add((int) shopBean.getItemList().get(i).getId());
        }
        // flagForItemPormotion is recomputed: for each id in itemIds, a mismatch sets it false and
        // a match sets it true and stops the scan, so the last id in itemIds decides. With itemIds
        // [7, 9] and cart [9, 3], 7 is not found (false) and 9 is (true), leaving true. An empty
        // itemIds or cart leaves the flag unchanged.
        for(int i = 0; i < ShenApplication.itemIds.size(); i++) {
            for(int j = 0; j < shopItemId.size(); j++) {
                int itemId = ShenApplication.itemIds.get(i);
                int cartItemId = shopItemId.get(j);

                if (itemId != cartItemId) {
                    ShenApplication.flagForItemPormotion = false;
                }else{
                    if(ShenApplication.itemIds.size() > 0){
                        ShenApplication.flagForItemPormotion = true;
                    }
                    break;
                }
            }
        }

        // Item ids of the chosen promotion gifts, in promotionItem order.
        List<Integer> promotionItemId = CollectionUtil.newArrayList();
        for(int i=0; i<ShenApplication.promotionItem.size(); i++){

            promotionItemId.add(ShenApplication.promotionItem.get(i).getItemId());
        }
        logError("promotionItems = "+promotionItemId.toString());

        // samItems holds the gift item ids that are still in the cart; removing them from
        // promotionItemId leaves the ids that left the cart, so gifts [5, 8] with cart [5] leave
        // [8].
        List<Integer> samItems = CollectionUtil.newArrayList();
        for (int j = 0; j < promotionItemId.size(); j++) {
            for(int i = 0; i < shopItemId.size(); i++) {
                int promoItemId = promotionItemId.get(j);
                int cartItemId = shopItemId.get(i);
                if (promoItemId == cartItemId) {
                    samItems.add(promoItemId);
                }
            }
        }
        logError("report = "+samItems.toString());
        for(int j=0; j<samItems.size();j++){
            for(int i=0; i<promotionItemId.size(); i++){
                int sameItemId = samItems.get(j);
                int promoItemId = promotionItemId.get(i);
                if(sameItemId == promoItemId){
                    promotionItemId.remove(i);
                }
            }
        }
        logError("promotionItems = "+promotionItemId.toString());


        // Drops each promotionItem entry whose item left the cart, together with the buy-append
        // and buy-for entries tied to that item by mother item id. The loop bound is re-read from
        // CollectionUtil.wipeOut on every pass.
        for(int i=0; i<CollectionUtil.wipeOut(ShenApplication.promotionItem).size();i++) {
            for(int j=0; j<promotionItemId.size(); j++) {
                int promoItemId = ShenApplication.promotionItem.get(i).getItemId();
                int goneItemId = promotionItemId.get(j);
                logError("a = " + promoItemId + "  b = " + goneItemId);
                if(promoItemId == goneItemId){
                    // Stepping the index back one keeps the entry that slides into this position
                    // from being skipped.
                    ShenApplication.promotionItem.remove(i--);
                    for(int k=0; k<ShenApplication.buyAppendList.size(); k++){
                        int motherItemId = ShenApplication.buyAppendList.get(k).getMotherItemId();
                        if(goneItemId == motherItemId){
                            ShenApplication.buyAppendList.remove(k--);
                        }
                    }
                    for(int k=0; k<ShenApplication.buyForList.size(); k++){
                        int motherItemId = ShenApplication.buyForList.get(k).getMotherItemId();
                        if(goneItemId == motherItemId){
                            ShenApplication.buyForList.remove(k--);
                        }
                    }
                    break;
                }
            }
        }
        logError("ShenApplication.promotionItem = "+ShenApplication.promotionItem.toString());

        logError("shenApplication.flagForItemPormotion = "+ShenApplication.flagForItemPormotion);
        // While the series promotion still applies, one line is added per filtered buy-append
        // entry and per filtered buy-for entry, each group only if its present item is set;
        // otherwise both promotion ids are reset to 0.
        if(ShenApplication.flagForItemPormotion) {
            if (ShenApplication.buyAppendPresentItem != null) {
                for (int i=0; i<CollectionUtil.wipeOutItem(ShenApplication.buyAppendList).size(); i++){
                addText(CollectionUtil.wipeOutItem(ShenApplication.buyAppendList).get(i).getTitle(), "买换购", CollectionUtil.wipeOutItem(ShenApplication.buyAppendList).get(i).getChoiceNum()+"");
                }
            }
            if(ShenApplication.buyForPresentItem != null){
                for(int i=0; i<CollectionUtil.wipeOutItem(ShenApplication.buyForList).size(); i++){
                    addText(CollectionUtil.wipeOutItem(ShenApplication.buyForList).get(i).getTitle(), "系列满赠", CollectionUtil.wipeOutItem(ShenApplication.buyForList).get(i).getChoiceNum()+"");
                }
            }
        }else{
            ShenApplication.buyForId = 0;
            ShenApplication.appendForId = 0;
        }

        // The first whole-order reduction adds a line in the quantity-free format handled by
        // addText.
        if(shopBean.getWholeFullReductionPromotion().size()>0){
            addText(shopBean.getWholeFullReductionPromotion().get(0).getInfo(), "整单满减", "1");
            logError("111111111111111");
        }
        // With a whole-order free item taken, all five redemption slots are hidden and the chosen
        // item appears as a line instead.
        if (ShenApplication.flagForPormotion) {
            setViewGoneBySynchronization(promotionView);
            setViewGoneBySynchronization(myDashLine);
            setViewGoneBySynchronization(promotionViewTwo);
            setViewGoneBySynchronization(myDashLineTwo);
            setViewGoneBySynchronization(promotionViewThree);
            setViewGoneBySynchronization(myDashLineThree);
            setViewGoneBySynchronization(promotionViewFour);
            setViewGoneBySynchronization(myDashLineFour);
            setViewGoneBySynchronization(promotionViewFive);
            setViewGoneBySynchronization(myDashLineFive);
            if(ShenApplication.freeItem != null) {
                addText(ShenApplication.freeItem.getTitle(), "整单满换购", ShenApplication.freeItem.getChoiceNum() + "");
            }

        } else {
            // Otherwise the slots are filled in list order, with lists of one to five promotions
            // each handled by their own branch. Each slot shows its info and opens the picker for
            // that promotion id with buy number 0 and its money; two promotions, for example, fill
            // slots one and two and hide three to five.
            if(shopBean.getAllFullRedemptionPromotionList() != null &&  shopBean.getAllFullRedemptionPromotionList().size()>=1){
                List<PromotionDO> proList = shopBean.getAllFullRedemptionPromotionList();//存放所有满换购活动的集合
                if(proList.size() == 1){
                    setViewVisiableBySynchronization(promotionView);
                    setViewVisiableBySynchronization(myDashLine);
                    promotionNameTv.setText("满换购");
                    promotionInfoTv.setText(proList.get(0).getInfo());
                    setViewGoneBySynchronization(promotionViewTwo);
                    setViewGoneBySynchronization(myDashLineTwo);
                    promotionView.setOnClickListener(new PromotionClickListener((int)proList.get(0).getId(),0,proList.get(0).getMoney()));
                    setViewGoneBySynchronization(promotionViewThree);
                    setViewGoneBySynchronization(myDashLineThree);
                    setViewGoneBySynchronization(promotionViewFour);
                    setViewGoneBySynchronization(myDashLineFour);
                    setViewGoneBySynchronization(promotionViewFive);
                    setViewGoneBySynchronization(myDashLineFive);
                }if(proList.size() == 2){
                    setViewVisiableBySynchronization(promotionView);
                    setViewVisiableBySynchronization(myDashLine);
                    promotionNameTv.setText("满换购");
                    promotionInfoTv.setText(proList.get(0).getInfo());
                    promotionView.setOnClickListener(new PromotionClickListener((int)proList.get(0).getId(),0,proList.get(0).getMoney()));
                    setViewVisiableBySynchronization(promotionViewTwo);
                    setViewVisiableBySynchronization(myDashLineTwo);
                    promotionNameTvTwo.setText("满换购");
                    promotionInfoTvTwo.setText(proList.get(1).getInfo());
                    promotionViewTwo.setOnClickListener(new PromotionClickListener((int)proList.get(1).getId(),0,proList.get(1).getMoney()));
                    setViewGoneBySynchronization(promotionViewThree);
                    setViewGoneBySynchronization(myDashLineThree);
                    setViewGoneBySynchronization(promotionViewFour);
                    setViewGoneBySynchronization(myDashLineFour);
                    setViewGoneBySynchronization(promotionViewFive);
                    setViewGoneBySynchronization(myDashLineFive);
                }if(proList.size() == 3){
                    setViewVisiableBySynchronization(promotionView);
                    setViewVisiableBySynchronization(myDashLine);
                    promotionNameTv.setText("满换购");
                    promotionInfoTv.setText(proList.get(0).getInfo());
                    promotionView.setOnClickListener(new PromotionClickListener((int)proList.get(0).getId(),0,proList.get(0).getMoney()));
                    setViewVisiableBySynchronization(promotionViewTwo);
                    setViewVisiableBySynchronization(myDashLineTwo);
                    promotionNameTvTwo.setText("满换购");
                    promotionInfoTvTwo.setText(proList.get(1).getInfo());
                    promotionViewTwo.setOnClickListener(new PromotionClickListener((int)proList.get(1).getId(),0,proList.get(1).getMoney()));
                    setViewVisiableBySynchronization(promotionViewThree);
                    setViewVisiableBySynchronization(myDashLineThree);
                    promotionNameTvThree.setText("满换购");
                    promotionInfoTvThree.setText(proList.get(2).getInfo());
                    promotionViewThree.setOnClickListener(new PromotionClickListener((int)proList.get(2).getId(),0,proList.get(2).getMoney()));
                    setViewGoneBySynchronization(promotionViewFour);
                    setViewGoneBySynchronization(myDashLineFour);
                    setViewGoneBySynchronization(promotionViewFive);
                    setViewGoneBySynchronization(myDashLineFive);
                }if(proList.size() == 4){
                    setViewVisiableBySynchronization(promotionView);
                    setViewVisiableBySynchronization(myDashLine);
                    promotionNameTv.setText("满换购");
                    promotionInfoTv.setText(proList.get(0).getInfo());
                    promotionView.setOnClickListener(new PromotionClickListener((int)proList.get(0).getId(),0,proList.get(0).getMoney()));
                    setViewVisiableBySynchronization(promotionViewTwo);
                    setViewVisiableBySynchronization(myDashLineTwo);
                    promotionNameTvTwo.setText("满换购");
                    promotionInfoTvTwo.setText(proList.get(1).getInfo());
                    promotionViewTwo.setOnClickListener(new PromotionClickListener((int) proList.get(1).getId(), 0, proList.get(1).getMoney()));
                    setViewVisiableBySynchronization(promotionViewThree);
                    setViewVisiableBySynchronization(myDashLineThree);
                    promotionNameTvThree.setText("满换购");
                    promotionInfoTvThree.setText(proList.get(2).getInfo());
                    promotionViewThree.setOnClickListener(new PromotionClickListener((int) proList.get(2).getId(), 0, proList.get(2).getMoney()));
                    setViewVisiableBySynchronization(promotionViewFour);
                    setViewVisiableBySynchronization(myDashLineFour);
                    promotionNameTvFour.setText("满换购");
                    promotionInfoTvFour.setText(proList.get(3).getInfo());
                    promotionViewFour.setOnClickListener(new PromotionClickListener((int) proList.get(3).getId(), 0, proList.get(3).getMoney()));
                    setViewGoneBySynchronization(promotionViewFive);
                    setViewGoneBySynchronization(myDashLineFive);
                }
                if(proList.size() == 5){
                    setViewVisiableBySynchronization(promotionView);
                    setViewVisiableBySynchronization(myDashLine);
                    promotionNameTv.setText("满换购");
                    promotionInfoTv.setText(proList.get(0).getInfo());
                    promotionView.setOnClickListener(new PromotionClickListener((int)proList.get(0).getId(),0,proList.get(0).getMoney()));
                    setViewVisiableBySynchronization(promotionViewTwo);
                    setViewVisiableBySynchronization(myDashLineTwo);
                    promotionNameTvTwo.setText("满换购");
                    promotionInfoTvTwo.setText(proList.get(1).getInfo());
                    promotionViewTwo.setOnClickListener(new PromotionClickListener((int) proList.get(1).getId(), 0, proList.get(1).getMoney()));
                    setViewVisiableBySynchronization(promotionViewThree);
                    setViewVisiableBySynchronization(myDashLineThree);
                    promotionNameTvThree.setText("满换购");
                    promotionInfoTvThree.setText(proList.get(2).getInfo());
                    promotionViewThree.setOnClickListener(new PromotionClickListener((int) proList.get(2).getId(), 0, proList.get(2).getMoney()));
                    setViewVisiableBySynchronization(promotionViewFour);
                    setViewVisiableBySynchronization(myDashLineFour);
                    promotionNameTvFour.setText("满换购");
                    promotionInfoTvFour.setText(proList.get(3).getInfo());
                    promotionViewFour.setOnClickListener(new PromotionClickListener((int) proList.get(3).getId(), 0, proList.get(3).getMoney()));
                    setViewVisiableBySynchronization(promotionViewFive);
                    setViewVisiableBySynchronization(myDashLineFive);
                    promotionNameTvFive.setText("满换购");
                    promotionInfoTvFive.setText(proList.get(4).getInfo());
                    promotionViewFive.setOnClickListener(new PromotionClickListener((int) proList.get(4).getId(), 0, proList.get(4).getMoney()));
                }
            }else{
                // With no redemption promotion, all five slots and their lines are hidden.
                setViewGoneBySynchronization(promotionView);
                setViewGoneBySynchronization(myDashLine);
                setViewGoneBySynchronization(promotionViewTwo);
                setViewGoneBySynchronization(myDashLineTwo);
                setViewGoneBySynchronization(promotionViewThree);
                setViewGoneBySynchronization(myDashLineThree);
                setViewGoneBySynchronization(promotionViewFour);
                setViewGoneBySynchronization(myDashLineFour);
                setViewGoneBySynchronization(promotionViewFive);
                setViewGoneBySynchronization(myDashLineFive);
            }
        }
    }

    /**
     * 未达到的全场满减活动展示信息
     *
     * 查看不需要绑定事件,暂时展示
     *
     * @param notConformPromotionDOs
     */
    private void viewNotConformPromotion(List<NotConformPromotionDO> notConformPromotionDOs) {
        // A null or empty list hides the section. Otherwise its rows are rebuilt, each 70 pixels
        // high, showing the shortfall amount formatted by PriceUtil.showPrice and the promotion
        // info.
        if (CollectionUtil.isEmpty(notConformPromotionDOs))
            notConformLayout.setVisibility(View.GONE);
        else {
            notConformLayout.setVisibility(View.VISIBLE);
            notConformPromotionsView.removeAllViews();

            for (NotConformPromotionDO notConformPromotionDO : notConformPromotionDOs) {
                View view = layoutInflater.inflate(R.layout.nofinished_activity_item, null);
                view.setLayoutParams(new ViewGroup.LayoutParams(FrameLayout.LayoutParams.FILL_PARENT,70));
                TextView subMoneyTv = (TextView) view.findViewById(R.id.fee_tv);
                TextView promotionTv = (TextView) view.findViewById(R.id.act_name_tv);

                subMoneyTv.setText(PriceUtil.showPrice(notConformPromotionDO.getSubMoney()));
                promotionTv.setText(notConformPromotionDO.getPromotionInfo());

                notConformPromotionsView.addView(view);
            }
        }
    }

    //赠品详情;
    private void initPresentView() {

        // Starts the gift area from scratch with one "赠品" line, with its quantity, per gift item
        // of each full-present and series full-present promotion. Null promotion lists are
        // skipped, but each promotion's item list must be non-null; the area is made visible even
        // with no lines.
        layout_present.removeAllViews();
        if(shopBean.getFullPresentItemPromotions() != null) {
            for (int i=0; i<shopBean.getFullPresentItemPromotions().size();i++) {
                PromotionDO item = shopBean.getFullPresentItemPromotions().get(i);
                for(int j=0;j<item.getItems().size();j++){
                    ItemDO itemDo = item.getItems().get(j);
                    addText(itemDo.getTitle(), "赠品", itemDo.getChoiceNum()+"");
                }
            }
        }
        if(shopBean.getSeriersFullPresentPromotions() != null){
            for (int i=0; i<shopBean.getSeriersFullPresentPromotions().size();i++) {
                PromotionDO item = shopBean.getSeriersFullPresentPromotions().get(i);
                for(int j=0;j<item.getItems().size();j++){
                    ItemDO itemDo = item.getItems().get(j);
                    addText(itemDo.getTitle(), "赠品", itemDo.getChoiceNum()+"");
                }
            }
        }
        setViewVisiableBySynchronization(layout_present);
    }

    //添加买赠额文字
    private void addText(String proName, String  titile, String itemNum){

        // Appends three views to the gift area: the text, a 15-pixel spacer and a 1-pixel gray
        // dashed line.
        TextView txt = new TextView(mContext);
        int color = mContext.getResources().getColor(R.color.color_orange_text);
        int color_gray = mContext.getResources().getColor(R.color.color_gray_text);
        txt.setTextColor(color);
        // TextView.setTextSize takes a bare number as scaled pixels.
        txt.setTextSize(14);
        txt.setLayoutParams(new ViewGroup.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,FrameLayout.LayoutParams.WRAP_CONTENT));
        txt.setGravity(Gravity.CENTER);
        // The "整单满减" title is joined to the info with a colon and no quantity. Every other title
        // gets the name and quantity, so ("Apple", "赠品", "2") shows "赠品：      Apple  X2".
        if(titile.equals("整单满减")){
            txt.setText(titile+":"+proName);
        }else {
            txt.setText(titile + "：      " + proName + "  X" + itemNum);
        }
        MyDashedLine dashedLine = new MyDashedLine(mContext);
        dashedLine.setLayoutParams(new ViewGroup.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, 1));
        dashedLine.setBackgroundColor(color_gray);

        View line = new View(mContext);
        line.setLayoutParams(new ViewGroup.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, 15));

        layout_present.addView(txt);
        layout_present.addView(line);
        layout_present.addView(dashedLine);

    }

    /**
     * Flips the edit state held in the view's tag, with a null tag counting as false. The first
     * tap sets the done text, stores true and redraws the rows with delete controls; the next tap
     * reverses it.
     */
    private void editOrSuccess(View v) {
        Boolean flag = (Boolean)v.getTag();
        if (flag == null || !flag)
            flag = false;

        if (flag) {
            ((TextView)v).setText(R.string.tab_shopping_cart_btn_edit);
        } else {
            ((TextView)v).setText(R.string.tab_shopping_cart_btn_success);
        }

        v.setTag(!flag);
        viewItemList(!flag);
    }

    /**
     * Delete mode is read from the button text: anything other than the edit string means editing.
     * This matches editOrSuccess because it sets the text and the tag together.
     */
    public boolean isShowDelete() {
        String text = topbarEditBtn.getText().toString();
        String editStr = getResources().getString(R.string.tab_shopping_cart_btn_edit);

        if (editStr.equals(text))
            return false;

        return true;
    }

    /**
     * Code 9 routes the result to the login branch of onActivityResult, which goes on to
     * settlement.
     */
    private void forwardToLogin() {
        Intent intent = new Intent(mContext, LoginAndRegisterActivity.class);
        intent.putExtra("type", "login");

        startActivityForResult(intent, 9);
    }

    /**
     * On dialog dismissal, waits for responseFuture and parses the item detail into the ItemDO
     * given at construction. It toasts a failure message when there is no future, no response or
     * an unsuccessful one.
     */
    class ItemDetailOnDismissListener implements DialogInterface.OnDismissListener {

        private ItemDO itemDO;

        public ItemDetailOnDismissListener(ItemDO itemDO) {
            this.itemDO = itemDO;
        }

        @Override
        public void onDismiss(DialogInterface dialog) {
            Response response = null;
            try {
                if (responseFuture == null) {
                    toastLong("网络请求失败");
                    return;
                }

                // Future.get blocks until the reply is ready; an interrupt or failure is logged
                // and leaves response null, which the check below reports.
                response = responseFuture.get();
            } catch (InterruptedException e) {
                logError(e.toString(), e);
            } catch (ExecutionException e) {
                logError(e.toString(), e);
            }

            if (response == null) {
                toastLong("网络请求失败");
            } else if (response.isSuccess()) {
                JSONObject json = JsonUtil.getJsonObject(response.getModel());
                ItemHelper.getDetail(json, itemDO);

                // This test covers a listener built with a null item.
                if (itemDO == null)
                    toastLong("网络请求失败");
            } else {
                toastLong(response.getMessage());
            }
        }
    }

    /**
     * Opens order checking with the whole shopBean, including the total adjusted in onPostExecute,
     * so shopBean must be non-null here.
     */
    private void forwardToSettlement() {
        Intent intent = new Intent(mContext, OrderCheckActivity.class);
        intent.putExtra("shopBean", shopBean);
        // 领取了全场赠品时, 提交订单和结算一样带上活动id (promotionInfo)
        if (shopBean.isUserGetFreeItemFlag()) {
            // With a whole-order free item taken, the promotion id goes along as a string under
            // "json", so the bean's promotion must be non-null in that case.
            intent.putExtra("json", String.valueOf(shopBean.getPromotionDO().getId()));
        }

        // With no promotion picked (pId 0), the pending whole-order entries are dropped before
        // leaving.
        if(ShenApplication.pId == 0){
            ShenApplication.fallPromotionItem.clear();
        }

        startActivity(intent);
    }

    private class SettlementClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            // Without a login the user goes to the login screen first, and its result resumes
            // settlement.
            if (shenApplication.isLogin()) {
                forwardToSettlement();
            } else {
                forwardToLogin();
            }
        }
    }

    private class FreeItemClickListener implements View.OnClickListener {

        @Override
        public void onClick(View view) {

            // A fresh dialog is built on each tap with the free-item theme and kept in the field
            // so its own buttons can close it.
            freeItemDialog = new MyDialog(mContext, R.style.MyFreeItemDialog);
            freeItemDialog.show();
        }
    }

    /**
     * Free-item picker dialog, 80% of the display width, listing shopBean's free items with a
     * button on each row that takes the item.
     */
    class MyDialog extends Dialog {
        private Context context;
        private ImageView img_cancel;
        private ListView listview;

        public MyDialog(Context context) {
            super(context);
        }

        /**
         * The themed constructor is the one that records the context used by the list adapter.
         */
        public MyDialog(Context context, int theme) {
            super(context, theme);
            this.context = context;
        }

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            setContentView(R.layout.dialog_promotion);
            Window window = getWindow(); //得到对话框
            WindowManager.LayoutParams wl = window.getAttributes();
            // The width is 0.8 of the display width, truncated: a 1080-pixel display gives 864.
            wl.width = (int) (window.getWindowManager().getDefaultDisplay()
                    .getWidth() * 0.8); // 设置宽度
            window.setAttributes(wl);

            listview = (ListView) findViewById(R.id.dialog_promotion_listview);
            img_cancel = (ImageView) findViewById(R.id.img_dialog_cancel);

            img_cancel.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    freeItemDialog.cancel();
                }
            });

            listview.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
            listview.setItemsCanFocus(false);
            listview.setAdapter(new Adapter(context));
        }

        /**
         * Adapter over shopBean.getFreeItems(), read anew on each call, so the list follows
         * whichever bean is current when it is queried.
         */
        class Adapter extends BaseAdapter {

            private LayoutInflater mInflater;

            public Adapter(Context context) {
                this.mInflater = LayoutInflater.from(context);
            }

            @Override
            public int getCount() {
                return shopBean.getFreeItems().size();
            }

            @Override
            public Object getItem(int position) {
                // Rows are identified by position alone; no item object or id is exposed.
                return null;
            }

            @Override
            public long getItemId(int position) {
                return 0;
            }

            @Override
            public View getView(final int position, View convertView, ViewGroup parent) {
                ViewHolder holder = null;
                // Rows are recycled: a new row is inflated and its views cached in a ViewHolder
                // tag only when no view is handed in.
                if (convertView == null) {
                    holder = new ViewHolder();
                    convertView = mInflater.inflate(R.layout.dialog_free_listitem, null);
                    holder.btn_select = (Button) convertView.findViewById(R.id.btn_get_item);
                    holder.img_freeItem = (ImageView) convertView.findViewById(R.id.img_freeitem);
                    holder.txt_freeItem_name = (TextView) convertView.findViewById(R.id.txt_freeitem_name);
                    convertView.setTag(holder);
                }else {
                    holder = (ViewHolder)convertView.getTag();
                }

                shenApplication.display(holder.img_freeItem, shopBean.getFreeItems().get(position).getPicUrl());
                holder.txt_freeItem_name.setText(shopBean.getFreeItems().get(position).getTitle());

                // The button listener is replaced on every bind so that it captures this row's
                // position.
                holder.btn_select.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        selectedPosition = position;
                        freeItemDialog.cancel();
                        // Taking an item sets the whole-order flag and re-requests. request() then
                        // copies the flag onto shopBean, counts the free item in the badge and
                        // sends the promotion id.
                        ShenApplication.flagForPormotion = true;
                        request();
                    }
                });

                return convertView;
            }
        }

        final class ViewHolder {
            private ImageView img_freeItem;
            private Button btn_select;
            private TextView txt_freeItem_name;
        }

    }

    /**
     * Click handler for a redemption slot, carrying that promotion's id, buy number and extra
     * charge; callers in this class pass a buy number of 0.
     */
    private class PromotionClickListener implements View.OnClickListener{

        private int promotionId;
        private int money;
        private int buyNum;

        public PromotionClickListener(int promotionId, int number, int money){
            this.promotionId  = promotionId;
            this.buyNum = number;
            this.money = money;
        }

        @Override
        public void onClick(View v) {
            // Records the choice in the shared state read by onResume and onPostExecute.
            // isFullPromotion and pId make the returned free item count as a whole-order entry,
            // and addPrices becomes the charge added to the total.
            ShenApplication.isFullPromotion = true;
            ShenApplication.pId = promotionId;
            addPrices = money;

            Intent intent = new Intent(mContext, PromotionItemActivity.class);
            intent.putExtra("promotionId", promotionId);
            intent.putExtra("type", 0);
            intent.putExtra("buyNum",buyNum);
            // Started through the host activity with request code 4, the code onActivityResult
            // handles for the picker's result.
            getActivity().startActivityForResult(intent, 4);
        }
    }

    /**
     * Edit button taps go through the same toggle as a long press on the list.
     */
    private class TopbarEditClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            editOrSuccess(v);
        }

    }

}
