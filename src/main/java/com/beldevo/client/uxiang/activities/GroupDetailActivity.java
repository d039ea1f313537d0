/*
 * Shows the detail screen for one group-buy item and lets the user pick a quantity, add it to the
 * cart, mark it as a favourite and share it. onCreate takes an ItemDO and group id from the intent
 * extras, fills the title, price, cart badge and favourite state from local data, and stores the
 * item through the item service. It then posts a detail request behind a progress dialog. When
 * that dialog is dismissed, the inner dismiss listener reads the response future, parses the
 * result into the same itemDO, and builds the parameters, promotions, after-sale badges, related
 * items, countdown and image gallery. The quantity controls, the dismiss listener and the click
 * handlers all read and change that one shared itemDO, so the request must go out only after every
 * view field is bound.
 */
package com.beldevo.client.uxiang.activities;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.mobstat.StatService;
import com.beldevo.client.uxiang.R;
import com.beldevo.client.uxiang.activities.common.AnimationGoodsHelper;
import com.beldevo.client.uxiang.activities.common.BaseActivity;
import com.beldevo.client.uxiang.activities.common.ThreadHelper;
import com.beldevo.client.uxiang.androidext.ui.ImageAdapter;
import com.beldevo.client.uxiang.androidext.ui.MyGallery;
import com.beldevo.client.uxiang.androidext.ui.SocialDialog;
import com.beldevo.client.uxiang.androidext.ui.goodsnum.GoodsNumAdapter;
import com.beldevo.client.uxiang.androidext.ui.linearlistivew.AdapterForLinearLayout;
import com.beldevo.client.uxiang.androidext.ui.linearlistivew.LinearLayoutForListView;
import com.beldevo.client.uxiang.biz.AreaDO;
import com.beldevo.client.uxiang.biz.ItemDO;
import com.beldevo.client.uxiang.biz.ItemParamBean;
import com.beldevo.client.uxiang.biz.PostWayBean;
import com.beldevo.client.uxiang.biz.PromotionDO;
import com.beldevo.client.uxiang.biz.ShopBean;
import com.beldevo.client.uxiang.biz.json.ItemHelper;
import com.beldevo.client.uxiang.config.Config;
import com.beldevo.client.uxiang.remote.RemoteManager;
import com.beldevo.client.uxiang.remote.Request;
import com.beldevo.client.uxiang.remote.Response;
import com.beldevo.client.uxiang.util.CollectionUtil;
import com.beldevo.client.uxiang.util.JsonUtil;
import com.beldevo.client.uxiang.util.PreferenceUtil;
import com.beldevo.client.uxiang.util.PriceUtil;
import com.beldevo.client.uxiang.util.StringUtil;
import com.sina.weibo.sdk.api.share.BaseResponse;
import com.sina.weibo.sdk.api.share.IWeiboDownloadListener;
import com.sina.weibo.sdk.api.share.IWeiboHandler;
import com.sina.weibo.sdk.api.share.IWeiboShareAPI;
import com.sina.weibo.sdk.api.share.WeiboShareSDK;
import com.tencent.tauth.Tencent;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;

import org.json.JSONObject;

/**
 * Share results from the share SDK come back through onResponse, which is called from both
 * onCreate and onNewIntent.
 */
public class GroupDetailActivity extends BaseActivity implements IWeiboHandler.Response {

    /**
     * Sent as the grouponId request parameter. It stays 0 when the intent has extras but no
     * "groupId" entry.
     */
    private int groupId;

    /**
     * Shared item for the whole screen: onCreate binds nothing unless it is non-null, the quantity
     * controls write its choiceNum, and the detail response is parsed into this same object.
     */
    private ItemDO itemDO;

    private LinearLayout paramListLayout;

    /**
     * Full promotion list, hidden until expanded; promotionListLayoutShow holds the compact
     * summary shown while collapsed.
     */
    private LinearLayout promotionsListLayout;

    /**
     * Full after-sale list, hidden until expanded; afterSaleListLayoutShow holds the compact icon
     * row shown while collapsed.
     */
    private LinearLayout afterSaleListLayout;

    private LinearLayout promotionListLayoutShow;

    private LinearLayout afterSaleListLayoutShow;

    private AdapterForLinearLayout layoutadpater;

    private LinearLayoutForListView mayInterestListView;

    private LayoutInflater layoutInflater;

    /**
     * Set by request() and read once in ItemDetailOnDismissListener; null there means no request
     * was made.
     */
    private Future<Response> responseFuture;

    private Button favBtn;

    private Button shareBtn;

    private Button cartBtn;

    private Tencent mTencent;

    private View cartLayout;

    private AnimationGoodsHelper animationGoodsHelper;

    /**
     * Captured once in onCreate and passed to genUri when building image addresses for the cart
     * animation and the related items.
     */
    private boolean isGoodNetWork;

    private SocialDialog socialDialog;

    private TextView itemNameTv;

    private TextView cityNameTv;

    private TextView chaoshiNameTv;
    private TextView priceTv;
    private TextView delpriceTv;
    private TextView delPrice_sign;

    private ImageView img_promotion_show;
    private ImageView img_aftersale_show;
    /**
     * Parity counter for the after-sale toggle: an even value means the next tap expands and an
     * odd value means it collapses. Starting at 2 makes the first tap expand, and each tap adds
     * one.
     */
    private int clickNum = 2;
    /**
     * Same parity counter as clickNum, but for the promotion toggle.
     */
    private int clickNumPro = 2;

    private ImageView subtractImageView;
    private ImageView addImageView;


    private TextView txt_hour;
    private TextView txt_minute;
    private TextView txt_second;
    private TextView txt_days;
    private TextView txt_storenum;

    /**
     * Remaining time in milliseconds, taken from the detail response and used as the countdown
     * length.
     */
    private long leftTime;
    /**
     * Wraps leftTime only so that getTime() returns it again as the timer length.
     */
    private Date remainDate;
    private MyCount countDownTimer;

    private RelativeLayout item_expand_after;
    private RelativeLayout item_expand_pro;

    private RotateAnimation animation;//实例化旋转动画
    private RotateAnimation reverseAnimation;//实例化反向旋转动画
    private ScaleAnimation scaleShowAnimation;
    private ScaleAnimation scaleGoneAnimation;

    private MyGallery gallery;
    private TextView cartNumTv;
    private TextView numTv;


    private ImageAdapter adapter;
    private ImageView imageView;
    /**
     * Indicator bar under the gallery: it is cursorWidth wide and is slid to cursorIndex *
     * cursorWidth to mark the selected image.
     */
    private View cursorView;
    private int cursorWidth;
    /**
     * Number of gallery images, used to split the screen width among the cursor positions.
     */
    private int cursorCount;
    private int cursorIndex;

    // IWeiboAPI 的实例
    private IWeiboShareAPI mWeiboShareAPI = null;

    /**
     * Everything from binding onward depends on itemDO. Without the "itemDO" extra, only the
     * layout is shown and no request is made.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.group_detail);

        // choiceNum is reset to 1 so the quantity always starts at one, whatever value the
        // serialized item carried.
        Bundle bunde = this.getIntent().getExtras();
        if (bunde != null) {
            itemDO = (ItemDO) bunde.getSerializable("itemDO");
            if (itemDO != null) {
                itemDO.setChoiceNum(1);
            }
            groupId = bunde.getInt("groupId");
            logError(String.valueOf(itemDO));
        }
        if (itemDO != null) {

            mWeiboShareAPI = WeiboShareSDK.createWeiboAPI(GroupDetailActivity.this, "YOUR_WEIBO_APP_KEY");
            // When the share client app is missing, a download listener is registered that only
            // toasts when the user cancels the download.
            if (!mWeiboShareAPI.isWeiboAppInstalled()) {
                mWeiboShareAPI.registerWeiboDownloadListener(new IWeiboDownloadListener() {
                    @Override
                    public void onCancel() {
                        Toast.makeText(GroupDetailActivity.this,
                                "您已经取消下载", Toast.LENGTH_SHORT).show();
                    }
                });
            }
            // On recreation, the launching intent may still carry a share result, so it is passed
            // to onResponse again.
            if (savedInstanceState != null) {
                mWeiboShareAPI.handleWeiboResponse(getIntent(), this);
            }

            mTencent = Tencent.createInstance("YOUR_TENCENT_APP_ID", getApplicationContext());
            isGoodNetWork = shenApplication.isGoodNetWork();
            layoutInflater = (LayoutInflater) this.getSystemService(LAYOUT_INFLATER_SERVICE);

            gallery = (MyGallery) findViewById(R.id.mygallery);
            cursorView = findViewById(R.id.item_images_cursor);
            imageView = (ImageView) findViewById(R.id.item_detail_img);

            promotionListLayoutShow = (LinearLayout) findViewById(R.id.promotion_list_show_layout);
            promotionsListLayout = (LinearLayout) findViewById(R.id.promotion_list_layout);
            afterSaleListLayout = (LinearLayout) findViewById(R.id.aftersale_list_layout);
            afterSaleListLayoutShow = (LinearLayout) findViewById(R.id.aftersale_list_show_layout);

            paramListLayout = (LinearLayout) findViewById(R.id.item_params_layout);
            mayInterestListView = (LinearLayoutForListView) findViewById(R.id.item_detail_my_interest);
            favBtn = (Button) findViewById(R.id.app_fav_btn);
            shareBtn = (Button) findViewById(R.id.app_share_btn);
            cartLayout = this.findViewById(R.id.go_to_cart_layout);
            // 设置购物车透明
            cartLayout.getBackground().setAlpha(100);
            cartBtn = (Button) findViewById(R.id.app_gocart_btn);
            itemNameTv = (TextView) findViewById(R.id.item_detail_name);
            chaoshiNameTv = (TextView) findViewById(R.id.item_detail_chaoshi_name);
            cityNameTv = (TextView) findViewById(R.id.city_name_tv);
            cartNumTv = (TextView) findViewById(R.id.shopping_cart_num);
            priceTv = (TextView) findViewById(R.id.item_detail_price);
            delpriceTv = (TextView) findViewById(R.id.item_detail_price_del);
            delPrice_sign = (TextView) findViewById(R.id.item_detail_delprice_sign);
            subtractImageView = (ImageView) findViewById(R.id.index_detail_subtract);
            addImageView = (ImageView) findViewById(R.id.index_detail_add);

            txt_hour = (TextView) findViewById(R.id.txt_hours);
            txt_minute = (TextView) findViewById(R.id.txt_minites);
            txt_second = (TextView) findViewById(R.id.txt_seconds);
            txt_days = (TextView) findViewById(R.id.txt_days);
            txt_storenum = (TextView) findViewById(R.id.txt_storenum);

            item_expand_after = (RelativeLayout) findViewById(R.id.item_expand_after);
            item_expand_pro = (RelativeLayout) findViewById(R.id.item_expand_pro);

            img_promotion_show = (ImageView) findViewById(R.id.img_promotion_show);
            img_aftersale_show = (ImageView) findViewById(R.id.img_aftersale_show);


            numTv = (TextView) findViewById(R.id.item_detail_num);
            numTv.setText("1");

            itemNameTv.setText(itemDO.getTitle());
            // A cached thumbnail, or the default banner, is shown at once. The async loader then
            // fetches the URL with the "!310px310px" suffix into the same view.
            Bitmap bm = getBitmapFromCache(itemDO.getPicUrl());
            if (bm != null) {
                imageView.setImageBitmap(bm);
            } else {
                imageView.setImageResource(R.drawable.banner_default);
            }
            this.asyLoadImages(imageView, itemDO.getPicUrl() + "!310px310px");
            itemDO.setChoiceNum(1);
            // The cart badge comes from the shopping list stored for the current area id. The
            // badge is hidden when there is no list or its count is zero.
            ShopBean shopBean = PreferenceUtil.getShoppingList(shenApplication.getAreaDO().getId());
            if (shopBean != null && shopBean.getAllNums() > 0) {
                cartNumTv.setText(String.valueOf(shopBean.getAllNums()));
            } else {
                this.setViewGoneBySynchronization(cartNumTv);
            }
            // With a positive delPrice, the old price is shown struck through next to the current
            // price. For example, a price of 990 and a delPrice of 1290 show both numbers,
            // formatted by PriceUtil. With a delPrice of 0, only the current price shows.
            if (itemDO.getDelPrice() > 0) {
                priceTv.setText(PriceUtil.showPriceNonUnit(itemDO.getPrice()));
                delpriceTv.setText(PriceUtil.showPriceNonUnit(itemDO.getDelPrice()));
                delPrice_sign.setVisibility(View.VISIBLE);
                delpriceTv.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
            } else {
                delPrice_sign.setVisibility(View.GONE);
                priceTv.setText(PriceUtil.showPriceNonUnit(itemDO.getPrice()));
                setViewGone(delpriceTv);
            }


            cityNameTv.setText(shenApplication.getAreaDO().getName());
            // The favourite state comes from the locally stored copy. The item is then updated or
            // saved with the current city id, so that handleFav can always update an existing
            // record.
            ItemDO fromDBItem = shenApplication.getItemService().queryById(itemDO.getId());
            if (fromDBItem != null && fromDBItem.isFav()) {
                itemDO.fav(true);
                favBtn.setBackgroundResource(R.drawable.btn_favorited);
            } else {
                itemDO.fav(false);
                favBtn.setBackgroundResource(R.drawable.btn_favorite);
            }
            AreaDO area = shenApplication.getAreaDO();
            itemDO.setCityId(area.getId());
            if (fromDBItem != null) {
                shenApplication.getItemService().update(itemDO);
            } else {
                shenApplication.getItemService().save(itemDO);
            }
            // Called after all views are bound, because the dismiss listener writes into them when
            // the response arrives.
            this.request();
            // setNewNumber clamps the count at 1, so the minus button is disabled once the count
            // reaches 1. For example, 2 minus 1 gives 1 and greys the button out, and a further
            // tap would also stay at 1.
            subtractImageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    StatService.onEvent(GroupDetailActivity.this, "addSubOpt", "detail:sub");
                    setNewNumber(numTv,
                            -1, itemDO);
                    if (itemDO.getChoiceNum() == 1) {
                        subtractImageView.setImageResource(R.drawable.p_new_disable);
                        subtractImageView.setEnabled(false);
                    } else {
                        subtractImageView.setImageResource(R.drawable.p_new);
                        subtractImageView.setEnabled(true);

                    }
                }
            });

            // After a successful add, choiceNum is at least 2 and minus is re-enabled. The ==1
            // branch is reached only when the text failed to parse, which leaves choiceNum
            // unchanged.
            addImageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    StatService.onEvent(GroupDetailActivity.this, "addSubOpt", "detail:add");
                    setNewNumber(numTv, 1, itemDO);
                    if (itemDO.getChoiceNum() == 1) {
                        subtractImageView.setImageResource(R.drawable.p_new_disable);
                        subtractImageView.setEnabled(false);
                    } else {
                        subtractImageView.setEnabled(true);
                        subtractImageView.setImageResource(R.drawable.p_new);
                    }
                }
            });
            // Tapping the number opens a list dialog for choosing the quantity directly, instead
            // of stepping it.
            numTv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    StatService.onEvent(GroupDetailActivity.this, "addSubOpt", "detail:num");
                    showSetGoodsNumDialog(numTv, GroupDetailActivity.this);
                }
            });

            // The share dialog uses the main item image view and the two share clients created
            // above; handleShare only shows it.
            socialDialog = new SocialDialog(this, "测试", imageView, mTencent, mWeiboShareAPI);

            // The arrow icons turn 180 degrees counter-clockwise over 250 ms when a section
            // expands, and turn back over 200 ms when it collapses; fillAfter keeps each final
            // angle.
            animation = new RotateAnimation(0, -180, Animation.RELATIVE_TO_SELF, 0.5f,
                    Animation.RELATIVE_TO_SELF, 0.5f);//逆时针旋转
            animation.setInterpolator(new LinearInterpolator());//设置插值器
            animation.setDuration(250);//设置动画持续时间
            animation.setFillAfter(true);//动画执行完后是否停留在执行完的状态

            reverseAnimation = new RotateAnimation(-180, 0, Animation.RELATIVE_TO_SELF, 0.5f,
                    Animation.RELATIVE_TO_SELF, 0.5f);//顺时针旋转
            reverseAnimation.setInterpolator(new LinearInterpolator());//设置插值器
            reverseAnimation.setDuration(200);//设置动画持续时间
            reverseAnimation.setFillAfter(true);//动画执行完后是否停留在执行完的状态

            // Vertical reveal pivoted on the top edge: Y scale goes from 0 to 1 in 200 ms to show
            // a list, and from 1 to 0 in 300 ms to hide it, while X stays at 1.
            scaleShowAnimation = new ScaleAnimation(1.0f, 1.0f, 0, 1.0f, Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 0f);
            scaleShowAnimation.setDuration(200);
            scaleGoneAnimation = new ScaleAnimation(1.0f, 1.0f, 1.0f, 0, Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 0f);
            scaleGoneAnimation.setDuration(300);
        }
    }

    /**
     * 显示设置产品数的dialog
     */
    public void showSetGoodsNumDialog(final TextView goodsNumView, final Context mContext) {
        // The dialog is created before its listener so the listener can cancel it. The adapter is
        // seeded with the current number; Integer.parseInt throws NumberFormatException if the
        // text is not numeric.
        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);

        final AlertDialog goodsNumDialog = builder.create();
        ListView listView = new ListView(mContext);
        listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        listView.setItemsCanFocus(false);
        GoodsNumAdapter goodsNumAdapter = new GoodsNumAdapter(Integer.valueOf(Integer.parseInt(goodsNumView.getText().toString())), mContext);
        listView.setAdapter(goodsNumAdapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view,
                                    int position, long id) {
                // Each row view is a RadioButton whose text is the count. That text becomes both
                // the displayed number and itemDO's choiceNum, and minus is disabled only when it
                // is "1".
                String count = (String) ((RadioButton) view).getText();
                goodsNumView.setText(count);
                itemDO.setChoiceNum(Integer.parseInt(count));
                goodsNumDialog.cancel();
                if ("1".equals(count)) {
                    subtractImageView.setImageResource(R.drawable.btn_item_minus_disabled);
                } else {
                    subtractImageView.setImageResource(R.drawable.btn_item_minus);
                }
                subtractImageView.setEnabled(!"1".equals(count));
            }
        });
        goodsNumDialog.setTitle(getMessageBoxTitle());
        goodsNumDialog.setView(listView);
        goodsNumDialog.show();
    }

    /**
     * 设置新数量
     */
    private void setNewNumber(TextView numEt, int changeValue, ItemDO itemDO) {

        // Parses the shown number, adds the delta and clamps at 1, with no upper bound. For
        // example, "1" with -1 gives 0, which becomes 1. Non-numeric text throws inside the try,
        // and the method returns leaving both the text and choiceNum unchanged.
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
            return;
        }
    }

    /**
     * 是否包含数字
     */
    public boolean isContainNum(String s) {
        // Stops at the first digit found. An empty string returns false, and a null string throws
        // from s.length().
        boolean result = false;
        for (int i = 0; i < s.length(); i++) {
            if (Character.isDigit(s.charAt(i))) {
                result = true;
                break;
            }
        }
        return result;
    }

    public void handleShops(View view) {
        // The animation helper is created lazily on the first tap and reused afterwards. It
        // receives itemDO with its current choiceNum, the source image, the cart button, a 150 px
        // image address and the badge view.
        if (this.imageView != null) {
            if (animationGoodsHelper == null) {
                this.animationGoodsHelper = new AnimationGoodsHelper(shenApplication, new Handler(), this);
            }
            logError("num = " + itemDO.getChoiceNum());
            animationGoodsHelper.addGoodsToCart(itemDO, imageView, cartBtn, shenApplication.genUri(itemDO.getPicUrl(), 150, isGoodNetWork), cartNumTv);
        }
    }

    /**
     * Sets the shared application flag before starting the home screen, then finishes this screen
     * so it is not left on the back stack.
     */
    public void handleShoppingList(View view) {
        Intent intent = new Intent(this, HomeActivity.class);
        shenApplication.is2TabShopoing = true;
        this.startActivity(intent);
        finish();
    }

    /**
     * Posts the item id, current city id and group id to the URL from the
     * "uxiang.gourpitem.detail.url" config key. The call runs asynchronously with the progress
     * dialog, and the result is read only in the dialog's dismiss listener.
     */
    public void request() {
        RemoteManager remoteManager = RemoteManager.getPostOnceRemoteManager();

        Request request = remoteManager.createPostRequest(Config.getConfig().getProperty("uxiang.gourpitem.detail.url"));
        request.addParameter("id", itemDO.getId());
        request.addParameter("cityId", shenApplication.getAreaDO().getId());
        request.addParameter("grouponId", groupId);
        logError(request.toString());

        ProgressDialog progressDialog = this.showProgressDialog(R.string.app_up_data);
        progressDialog.setOnDismissListener(new ItemDetailOnDismissListener());
        responseFuture = shenApplication.asyInvoke(new ThreadHelper(progressDialog, request));
    }

    /**
     * Starts the countdown and sets the stock text even when the related list is empty. Only the
     * related-items section depends on the list.
     */
    private void initMayInterest(List<ItemDO> list) {
        mayInterestListView.removeAllViews();
        remainDate = new Date(leftTime);
        // Ticks every 1000 ms for leftTime milliseconds, so leftTime must be assigned before this
        // method runs.
        countDownTimer = new MyCount(remainDate.getTime(), 1000); //倒计时一秒减一
        countDownTimer.start();
        txt_storenum.setText("剩余库存：" + itemDO.getStoreNum());
        if (!CollectionUtil.isEmpty(list)) {
            List<HashMap<String, Object>> mapList = new ArrayList<HashMap<String, Object>>();
            HashMap<String, Object> map = null;
            // Each related item becomes one map, holding a 150 px image address, a title and
            // formatted current and old prices, for binding by key into the row layout.
            for (ItemDO temp : list) {
                map = new HashMap<String, Object>();
                map.put("imageUrl", shenApplication.genUri(temp.getPicUrl(), 150, isGoodNetWork));
                map.put("title", temp.getTitle());
                map.put("price", PriceUtil.showPriceNonUnit(temp.getPrice()));
                map.put("delPrice", PriceUtil.showPriceNonUnit(temp.getDelPrice()));
                mapList.add(map);
            }

            layoutadpater = new AdapterForLinearLayout(GroupDetailActivity.this, mapList, R.layout.mayinterest_list_item, new String[]{"imageUrl", "title", "price", "delPrice", "buyNum"}, new int[]{R.id.mayinterest_item_img, R.id.mayinterest_item_name, R.id.mayinterest_item_price, R.id.mayinterest_item_delprice, R.id.txt_detail_buynum});
            layoutadpater.setShowDelete(true);
            mayInterestListView.setOnclickLinstener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The row tag is used as an index into itemDO's related list, the same list
                    // that was passed in here. The chosen item opens in a new instance of this
                    // screen with its own group id, and this one finishes.
                    Object obj = v.getTag();
                    ItemDO item = itemDO.getMayInterestList().get((Integer) obj);
                    Intent intent = new Intent(GroupDetailActivity.this, GroupDetailActivity.class);
                    intent.putExtra("itemDO", item);
                    intent.putExtra("groupId", item.getGroupId());
                    GroupDetailActivity.this.startActivity(intent);
                    GroupDetailActivity.this.finish();
                }
            });
            mayInterestListView.setAdapter(layoutadpater);
        }
    }

    /**
     * Runs on the UI thread when the progress dialog goes away. responseFuture.get() blocks until
     * the request completes.
     */
    class ItemDetailOnDismissListener implements DialogInterface.OnDismissListener {
        @Override
        public void onDismiss(DialogInterface dialogInterface) {
            Response response = null;
            try {
                // A missing future, an interrupted wait or a failed task all leave response null
                // and end in the same failure toast.
                if (responseFuture == null) {
                    toastLong("网络请求失败");
                    return;
                }
                response = responseFuture.get();
            } catch (InterruptedException e) {
                logError(e.toString(), e);
            } catch (ExecutionException e) {
                logError(e.toString(), e);
            }
            if (response == null) {
                toastLong("网络请求失败");
                return;
            }
            if (response.isSuccess()) {
                // The response model is parsed into the existing itemDO, so the fields set in
                // onCreate stay unless the parser overwrites them.
                final JSONObject json = JsonUtil.getJsonObject(response.getModel());
                ItemHelper.getGroupDetail(json, itemDO);
                if (itemDO == null) {
                    toastLong("网络请求失败");
                    return;
                } else {

                    // leftTime is set before initMayInterest because the countdown started there
                    // reads it.
                    chaoshiNameTv.setText(itemDO.getChaoshiName());
                    leftTime = Long.valueOf(itemDO.getLeftTime());
                    viewParams(itemDO.getParamBeanList());
                    viewPromotion(itemDO.getPromotionList());
                    viewAfterSale(itemDO.getPostWayList(), itemDO.getPostInfo());
                    initMayInterest(itemDO.getMayInterestList());
                    viewItemImages();
                }
            } else {
                toastLong(response.getMessage());
            }
        }
    }

    /**
     * Selecting or clicking an image slides the cursor to that position. The cursor is then sized
     * for the image count and its index reset to 0, matching the gallery's first item.
     */
    private void viewItemImages() {
        adapter = new ImageAdapter(this, itemDO.getImgArray());
        gallery.setAdapter(adapter);
        gallery.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                moveCursor(position);
            }

            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
        gallery.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                moveCursor(position);
            }
        });
        cursorCount = itemDO.getImgArray().length;
        initCursor();
        cursorIndex = 0;

    }

    private void initCursor() {
        // Splits the screen width evenly among the images; for example, 1080 px with 4 images
        // gives 270 px. Math.max keeps a zero count from dividing by zero, giving a single
        // full-width cursor.
        cursorWidth = shenApplication.getScreenWidth() / Math.max(cursorCount, 1);
        LinearLayout.LayoutParams linearParams = (LinearLayout.LayoutParams) cursorView.getLayoutParams();
        linearParams.width = cursorWidth;
        cursorView.setLayoutParams(linearParams);
    }

    /**
     * fillAfter keeps the translation while the real layout position stays at 0, so each move
     * starts from cursorIndex * cursorWidth. For example, with width 270, moving from 0 to 2
     * slides the bar from 0 to 540 px.
     */
    private void moveCursor(int index) {
        if (index != cursorIndex) {
            Animation animation = new TranslateAnimation(cursorIndex * cursorWidth, index * cursorWidth, 0f, 0f);
            animation.setFillAfter(true);
            animation.setDuration(300);
            cursorView.startAnimation(animation);
            cursorIndex = index;
        }
    }

    /**
     * Builds the same set of badges twice: as compact icons for the collapsed row and as
     * icon-plus-text rows for the expanded list. A badge appears for each entry with id 4, for
     * postInfo longer than 5 characters, and for an area cash flag of 1. An empty list hides the
     * full list and the arrow.
     */
    private void viewAfterSale(List<PostWayBean> list, String postInfo) {
        if (!CollectionUtil.isEmpty(list)) {
            afterSaleListLayoutShow.setVisibility(View.VISIBLE);
            afterSaleListLayoutShow.removeAllViews();
            View view;
            ImageView imgview;
            // One icon is added per entry with id 4, so two such entries give two identical icons.
            for (PostWayBean postWayBean : list) {
                if (postWayBean.getId() == 4) {//自提
                    view = layoutInflater.inflate(R.layout.item_detail_after_sale_show, null);
                    imgview = (ImageView) view.findViewById(R.id.img_after_sale_show);
                    imgview.setImageResource(R.drawable.img_selfdo2);
                    afterSaleListLayoutShow.addView(view);

                }
            }
            if (postInfo.length() > 5) {//发货
                view = layoutInflater.inflate(R.layout.item_detail_after_sale_show, null);
                imgview = (ImageView) view.findViewById(R.id.img_after_sale_show);
                imgview.setImageResource(R.drawable.img_nextday2);
                afterSaleListLayoutShow.addView(view);
            }

            if (shenApplication.getAreaDO().getCash() == 1) {//现金POS
                view = layoutInflater.inflate(R.layout.item_detail_after_sale_show, null);
                imgview = (ImageView) view.findViewById(R.id.img_after_sale_show);
                imgview.setImageResource(R.drawable.img_can_cash3);
                afterSaleListLayoutShow.addView(view);
            }

            // Toggles between the compact row and the full list, animating the list's height and
            // the arrow's rotation; clickNum's parity picks the direction.
            item_expand_after.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (clickNum % 2 == 0) {
                        afterSaleListLayoutShow.setVisibility(View.GONE);
                        afterSaleListLayout.startAnimation(scaleShowAnimation);
                        afterSaleListLayout.setVisibility(View.VISIBLE);
                        img_aftersale_show.startAnimation(animation);
                    } else {
                        afterSaleListLayout.startAnimation(scaleGoneAnimation);
                        afterSaleListLayout.setVisibility(View.GONE);
                        afterSaleListLayoutShow.setVisibility(View.VISIBLE);
                        img_aftersale_show.startAnimation(reverseAnimation);
                    }
                    clickNum++;
                }
            });

            // The full list starts hidden and is rebuilt from scratch, so calling this again does
            // not duplicate rows.
            afterSaleListLayout.setVisibility(View.GONE);
            afterSaleListLayout.removeAllViews();

            for (PostWayBean postWayBean : list) {
                if (postWayBean.getId() == 4) {//自提
                    view = layoutInflater.inflate(R.layout.item_detail_after_sale, null);
                    ImageView img_after_sale = (ImageView) view.findViewById(R.id.img_after_sale);
                    TextView aftersale_info = (TextView) view.findViewById(R.id.aftersale_info);
                    aftersale_info.setText("我们提供多种自提服务");
                    img_after_sale.setImageResource(R.drawable.img_selfdo2);
                    afterSaleListLayout.addView(view);
                }
            }
            if (postInfo.length() > 5) {//发货
                view = layoutInflater.inflate(R.layout.item_detail_after_sale, null);
                ImageView img_after_sale = (ImageView) view.findViewById(R.id.img_after_sale);
                TextView aftersale_info = (TextView) view.findViewById(R.id.aftersale_info);
                aftersale_info.setText("提前时间下单，次日送达");
                img_after_sale.setImageResource(R.drawable.img_nextday2);
                afterSaleListLayout.addView(view);
            }

            if (shenApplication.getAreaDO().getCash() == 1) {//现金POS
                view = layoutInflater.inflate(R.layout.item_detail_after_sale, null);
                ImageView img_after_sale = (ImageView) view.findViewById(R.id.img_after_sale);
                TextView aftersale_info = (TextView) view.findViewById(R.id.aftersale_info);
                aftersale_info.setText("支持送货上门后再确认收货,支持现金,POS机等刷卡方式");
                img_after_sale.setImageResource(R.drawable.img_can_cash3);
                afterSaleListLayout.addView(view);
            }
        } else {
            afterSaleListLayout.setVisibility(View.GONE);
            img_aftersale_show.setVisibility(View.GONE);
        }

    }

    /**
     * Fills a compact summary of up to four promotion labels and a full list of every promotion
     * with its info text. Both share one labelling rule. An empty list hides the full list and the
     * arrow.
     */
    private void viewPromotion(List<PromotionDO> list) {
        if (!CollectionUtil.isEmpty(list)) {
            promotionListLayoutShow.setVisibility(View.VISIBLE);
            promotionListLayoutShow.removeAllViews();
            View view;
            TextView proName;
            String name;
            int limit = 0;
            for (PromotionDO promotionDO : list) {
                // limit is checked before each inflate and breaks once it exceeds 3, so at most
                // four labels are shown; for example, six promotions show four.
                if (limit > 3) break;
                view = layoutInflater.inflate(R.layout.item_detail_pro_show_txt, null);
                proName = (TextView) view.findViewById(R.id.promotion_show_name);
                // For a name longer than 5 characters, the label is built from the value
                // StringUtil.getNum returns for the info text. The "满…包邮" form is used when the
                // info contains "包邮", and the "…元换购" form otherwise. Shorter names are shown as
                // they are.
                name = StringUtil.getNum(promotionDO.getInfo());
                if (promotionDO.getName().length() > 5) {
                    if (promotionDO.getInfo().contains("包邮"))
                        proName.setText("满" + name + "包邮");
                    else
                        proName.setText(name + "元换购");
                } else {
                    proName.setText(promotionDO.getName());
                }
                promotionListLayoutShow.addView(view);
                limit++;
            }
            // Same parity toggle as the after-sale section, driven by clickNumPro.
            item_expand_pro.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (clickNumPro % 2 == 0) {
                        promotionListLayoutShow.setVisibility(View.GONE);
                        promotionsListLayout.startAnimation(scaleShowAnimation);
                        promotionsListLayout.setVisibility(View.VISIBLE);
                        img_promotion_show.startAnimation(animation);
                    } else {
                        promotionsListLayout.startAnimation(scaleGoneAnimation);
                        promotionsListLayout.setVisibility(View.GONE);
                        promotionListLayoutShow.setVisibility(View.VISIBLE);
                        img_promotion_show.startAnimation(reverseAnimation);
                    }
                    clickNumPro++;
                }
            });

            promotionsListLayout.setVisibility(View.GONE);
            promotionsListLayout.removeAllViews();
            TextView nameTv;
            TextView promotionInfoTv;
            for (PromotionDO promotionDO : list) {
                view = layoutInflater.inflate(R.layout.item_detail_promotion_item, null);
                nameTv = (TextView) view.findViewById(R.id.promotion_name);
                promotionInfoTv = (TextView) view.findViewById(R.id.promotion_info);
                name = StringUtil.getNum(promotionDO.getInfo());
                if (promotionDO.getName().length() > 5) {
                    if (promotionDO.getInfo().contains("包邮"))
                        nameTv.setText("满" + name + "包邮");
                    else
                        nameTv.setText(name + "元换购");
                } else {
                    nameTv.setText(promotionDO.getName());
                }
                promotionInfoTv.setText(promotionDO.getInfo());
                promotionsListLayout.addView(view);
            }
        } else {
            promotionsListLayout.setVisibility(View.GONE);
            img_promotion_show.setVisibility(View.GONE);
        }


    }

    /**
     * Each parameter becomes one "key：value" row, using a full-width colon. An empty or missing
     * list hides the section.
     */
    private void viewParams(List<ItemParamBean> list) {
        if (CollectionUtil.isEmpty(list)) {
            paramListLayout.setVisibility(View.GONE);
            return;
        }
        paramListLayout.setVisibility(View.VISIBLE);
        paramListLayout.removeAllViews();
        View view;
        TextView nameTv;
        TextView valueTv;
        for (ItemParamBean itemParamBean : list) {
            view = layoutInflater.inflate(R.layout.item_params_item, null);
            nameTv = (TextView) view.findViewById(R.id.param_name);
            valueTv = (TextView) view.findViewById(R.id.param_value);
            nameTv.setText(itemParamBean.getKey() + "：");
            valueTv.setText(itemParamBean.getValue());
            paramListLayout.addView(view);
        }
    }

    /**
     * Passes the current itemDO, including any details parsed from the response, to the info
     * screen.
     */
    public void handleDetailInfo(View view) {
        Intent intent = new Intent(this, ItemDetailInfoActivity.class);
        intent.putExtra("itemDO", itemDO);
        this.startActivity(intent);
    }

    /**
     * Flips the favourite flag and writes it back. The update relies on onCreate having already
     * saved or updated this item. The button image and toast are chosen from the state before the
     * flip.
     */
    public void handleFav(View view) {
        boolean isFlag = itemDO.isFav();
        itemDO.fav(!isFlag);
        shenApplication.getItemService().update(itemDO);
        if (isFlag) {
            favBtn.setBackgroundResource(R.drawable.btn_favorite);
        } else {
            favBtn.setBackgroundResource(R.drawable.btn_favorited);
        }
        this.toastShort(isFlag ? "取消收藏成功" : "收藏成功");

    }

    public void handlePostInfo(View view) {
        Intent intent = new Intent(this, PostAreaActivity.class);
        this.startActivity(intent);

    }

    /**
     * Shows the share dialog built in onCreate with the item image and both share clients.
     */
    public void handleShare(View view) {
        socialDialog.show();
    }

  /**
   * Tries three cache keys in order: the 150 px address built for a good network, the one built
   * for a poor network, and then the raw picUrl. It returns the first hit, or null if none is
   * cached.
   */
  private Bitmap getBitmapFromCache(String picUrl) {
        Bitmap bitmap = shenApplication.getFb().getBitmapFromCache(
                shenApplication.genUri(picUrl, 150, true));
        if (bitmap == null) {
            bitmap = shenApplication.getFb().getBitmapFromCache(
                    shenApplication.genUri(picUrl, 150, false));
            if (bitmap == null) {
                bitmap = shenApplication.getFb().getBitmapFromCache(
                        picUrl
                );
                bitmap = bitmap != null ? bitmap : null;
            }
        }
        return bitmap;
    }


    // 实现ＩＷｅｉｂｏＨａｎｄｌｅｒ．Ｒｅｓｐｏｎｓｅ接口
    @Override
    public void onResponse(BaseResponse baseResp) {
        // Only codes 0, 1 and 2 produce a toast, for success, cancel and failure, and the failure
        // toast appends the SDK's errMsg. Any other code is ignored.
        switch (baseResp.errCode) {
            case 0:
                Toast.makeText(this, R.string.weibosdk_demo_toast_share_success, Toast.LENGTH_LONG).show();
                break;
            case 1:
                Toast.makeText(this, R.string.weibosdk_demo_toast_share_canceled, Toast.LENGTH_LONG).show();
                break;
            case 2:
                Toast.makeText(this,
                        getString(R.string.weibosdk_demo_toast_share_failed) + "Error Message: " + baseResp.errMsg,
                        Toast.LENGTH_LONG).show();
                break;
        }
    }

    /**
     * The share client returns its result in a new intent to this running screen, so the result is
     * routed to onResponse here.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        mWeiboShareAPI.handleWeiboResponse(intent, this);
    }

    /**
     * The countdown stops with the screen, so it no longer updates the closed screen's views.
     */
    @Override
    protected void onDestroy() {
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        super.onDestroy();
    }

    /**
     * Inner countdown, so it can write straight into this screen's time fields. onDestroy cancels
     * it so it does not keep ticking after the screen closes.
     */
    class MyCount extends CountDownTimer {

        public MyCount(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onFinish() {

            // Only the seconds field is reset at the end; the day, hour and minute fields keep
            // their last tick values.
            txt_second.setText("00");
        }

        @Override
        public void onTick(long millisUntilFinished) {

            // Splits the remaining milliseconds into days, hours, minutes and seconds with no zero
            // padding. For example, 93,784,000 ms is 93,784 s, which shows as 1 day, 2 hours, 3
            // minutes and 4 seconds.
            txt_days.setText(millisUntilFinished / 1000 / 3600 / 24 + "");

            txt_hour.setText(millisUntilFinished / 1000 / 3600 % 24 + "");

            txt_minute.setText(millisUntilFinished / 1000 / 60 % 60 + "");

            txt_second.setText(millisUntilFinished / 1000 % 60 + "");


        }


    }

}
