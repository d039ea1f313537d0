/*
 * Shows one product's detail screen, starting from an ItemDO passed in the launching intent.
 * onCreate fills the header from that item, the local cart and the item store, then saves the item
 * with the current city id and calls request(). request() starts a background post and keeps its
 * Future in responseFuture. When the progress dialog is dismissed, ItemDetailOnDismissListener
 * reads that Future, parses the result into the same itemDO and builds the params, promotions,
 * after-sale, may-interest and gallery sections from it. Quantity steppers, favorites, the cart
 * helper and the share dialog all read and write that one itemDO.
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
import com.beldevo.client.uxiang.util.LogUtil;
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
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;

import org.json.JSONObject;

/**
 * Implements the Weibo response callback, so share results passed to handleWeiboResponse in
 * onCreate or onNewIntent arrive in onResponse.
 */
public class ItemDetailActivity extends BaseActivity implements IWeiboHandler.Response {

    private MyGallery gallery;

    private View cursorView;

    private ImageView imageView;

    private LinearLayout afterSaleListLayout;

    private LinearLayout afterSaleListLayoutShow;

    private LinearLayout promotionListLayoutShow;

    private LinearLayout promotionsListLayout;

    private LinearLayout paramListLayout;

    private LinearLayoutForListView mayInterestListView;

    private Button favBtn;

    private Button shareBtn;

    private View cartLayout;

    private Button cartBtn;

    private TextView itemNameTv;

    private TextView chaoshiNameTv;

    private TextView cityNameTv;

    private TextView cartNumTv;

    private TextView priceTv;

    private TextView delPrice_sign;

    private ImageView subtractImageView;

    private ImageView addImageView;

    private TextView delpriceTv;

    private TextView numTv;

    /**
     * The single item object every step shares. onCreate takes it from the intent, and the detail
     * response is parsed into it in place. Quantity, favorite and city changes are written onto it
     * before it is stored, handed to the cart helper or passed to other screens.
     */
    private ItemDO itemDO;

    /**
     * Set by request() and read only by the dismiss listener; Future.get() there waits for the
     * background call if it has not finished.
     */
    private Future<Response> responseFuture;

    private ImageAdapter adapter;

    private int cursorWidth; // cursor宽度

    private int cursorIndex; // cursor当前位置

    private int cursorCount; // cursor数量

    /**
     * Read once in onCreate and passed to genUri when thumbnail URLs are built for the cart helper
     * and the may-interest rows.
     */
    private boolean isGoodNetWork;

    private SocialDialog socialDialog;

    /**
     * Created on the first handleShop call and reused after that, so all cart animations share one
     * Handler.
     */
    private AnimationGoodsHelper animationGoodsHelper;

    private LayoutInflater layoutInflater;

    private RelativeLayout item_expand_after;

    private RelativeLayout item_expand_pro;

    private ImageView img_promotion_show;

    private ImageView img_aftersale_show;

    /**
     * The arrow rotates from 0 to -180 degrees in 250 ms to expand and back in 200 ms to collapse;
     * fill-after keeps the arrow at its end angle between clicks.
     */
    private RotateAnimation animation;

    private RotateAnimation reverseAnimation;

    /**
     * Both scales keep x at 1 and change only y, pivoted at the top edge (0 relative), so a
     * section grows downward over 200 ms and shrinks upward over 300 ms.
     */
    private ScaleAnimation scaleShowAnimation;

    private ScaleAnimation scaleGoneAnimation;

    /**
     * Starts even, so the first click expands. clickNum counts the after-sale row's clicks and
     * clickNumPro the promotion row's, so each row toggles on its own.
     */
    private int clickNum = 2;
    private int clickNumPro = 2;
    /**
     * Replaced each time initMayInterest gets a non-empty list.
     */
    private AdapterForLinearLayout layoutadpater;

    /** 腾讯分享相关 */
    private Tencent mTencent;

    /** 微博分享接口实例 */
    private IWeiboShareAPI mWeiboShareAPI = null;


    /**
     * Everything after the extras check runs only when an ItemDO arrived, so without one the
     * screen shows only the inflated layout and no views or listeners are bound.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.item_detail);

        Bundle bunde = getIntent().getExtras();
        if (bunde != null) {
            // The caller must put a Serializable ItemDO under the key "itemDO", as
            // handleDetailInfo and the may-interest click do for the screens they open.
            itemDO = (ItemDO) bunde.getSerializable("itemDO");
            logError(String.valueOf(itemDO));
        }

        if (itemDO != null) {
            //新浪微博分享
            mWeiboShareAPI = WeiboShareSDK.createWeiboAPI(this, "YOUR_WEIBO_APP_KEY");
            // The download listener is registered only when the Weibo client is not installed; its
            // onCancel only shows a toast.
            if (!mWeiboShareAPI.isWeiboAppInstalled()) {
                mWeiboShareAPI.registerWeiboDownloadListener(new IWeiboDownloadListener() {
                    @Override
                    public void onCancel() {
                        Toast.makeText(ItemDetailActivity.this,
                                "您已经取消下载", Toast.LENGTH_SHORT).show();
                    }
                });
            }

            // On re-creation the current intent is handed to the share API, so a share result it
            // carries still reaches onResponse.
            if (savedInstanceState != null) {
                mWeiboShareAPI.handleWeiboResponse(getIntent(), this);
            }

            // 腾讯分享
            mTencent = Tencent.createInstance("YOUR_TENCENT_APP_ID", getApplicationContext());

            isGoodNetWork = shenApplication.isGoodNetWork();

            layoutInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);

            gallery = (MyGallery) findViewById(R.id.mygallery);
            cursorView = findViewById(R.id.item_images_cursor);

            imageView = (ImageView) findViewById(R.id.item_detail_img);


            // 促销列表展示
            promotionListLayoutShow = (LinearLayout) findViewById(R.id.promotion_list_show_layout);

            // 促销列表展开布局
            promotionsListLayout = (LinearLayout) findViewById(R.id.promotion_list_layout);

            // 服务列表展开布局
            afterSaleListLayout = (LinearLayout) findViewById(R.id.aftersale_list_layout);

            // 服务列表展示
            afterSaleListLayoutShow = (LinearLayout) findViewById(R.id.aftersale_list_show_layout);

            paramListLayout = (LinearLayout) findViewById(R.id.item_params_layout);
            mayInterestListView = (LinearLayoutForListView) findViewById(R.id.item_detail_my_interest);

            favBtn = (Button) findViewById(R.id.app_fav_btn);
            shareBtn = (Button) findViewById(R.id.app_share_btn);
            cartLayout = findViewById(R.id.go_to_cart_layout);
            // Alpha 100 out of 255 makes the cart bar's background partly transparent.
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
            item_expand_after = (RelativeLayout) findViewById(R.id.item_expand_after);
            item_expand_pro = (RelativeLayout) findViewById(R.id.item_expand_pro);
            img_promotion_show = (ImageView) findViewById(R.id.img_promotion_show);
            img_aftersale_show = (ImageView) findViewById(R.id.img_aftersale_show);

            numTv = (TextView) findViewById(R.id.item_detail_num);

            itemNameTv.setText(itemDO.getTitle());
            // The cached bitmap, if any, shows at once; asyLoadImages then loads the picture from
            // the suffixed URL into the same view.
            Bitmap bm = getBitmapFromCache(itemDO.getPicUrl());
            if (bm != null) {
                imageView.setImageBitmap(bm);
            } else {
                imageView.setImageResource(R.drawable.banner_default);
            }

            asyLoadImages(imageView, itemDO.getPicUrl() + "!310px310px");


            // The cart is stored per area id. The badge shows its total count and is hidden when
            // there is no cart or its count is 0.
            ShopBean shopBean = PreferenceUtil.getShoppingList(shenApplication.getAreaDO().getId());

            if (shopBean != null && shopBean.getAllNums() > 0) {
                cartNumTv.setText(String.valueOf(shopBean.getAllNums()));
            } else {
                setViewGoneBySynchronization(cartNumTv);
            }

            // A positive old price is shown struck through beside the current price; a price of 0
            // or less hides both the old price and its sign.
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

            // The favorite flag comes from the stored copy when there is one; with no stored copy
            // the item counts as not favorite.
            ItemDO fromDBItem = shenApplication.getItemService().queryById(itemDO.getId());
            if (fromDBItem == null || !fromDBItem.isFav()) {
                itemDO.fav(false);
                favBtn.setBackgroundResource(R.drawable.btn_favorite);

            } else {
                itemDO.fav(true);
                favBtn.setBackgroundResource(R.drawable.btn_favorited);
            }

            // The current city id is set before writing, so the stored record carries the area;
            // update runs when a stored copy was found, save otherwise.
            AreaDO area = shenApplication.getAreaDO();
            itemDO.setCityId(area.getId());
            if (fromDBItem != null) {
                shenApplication.getItemService().update(itemDO);
            } else {
                shenApplication.getItemService().save(itemDO);
            }
            // Called after every view is bound, because the dismiss listener writes into those
            // views when the response is handled.
            request();

            // setNewNumber never goes below 1, so the minus button is disabled once the count
            // reaches 1; for example 2 minus 1 gives 1 and disables it.
            subtractImageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Each quantity action logs the same event id with a label naming the control
                    // used: sub, add or num.
                    StatService.onEvent(ItemDetailActivity.this, "addSubOpt", "detail:sub");
                    setNewNumber(numTv, -1, itemDO);

                    if (itemDO.getChoiceNum() == 1) {
                        subtractImageView.setImageResource(R.drawable.p_new_disable);
                        subtractImageView.setEnabled(false);
                    } else {
                        subtractImageView.setImageResource(R.drawable.p_new);
                        subtractImageView.setEnabled(true);
                    }
                }
            });
            // Same check as the minus handler: adding 1 to a count of 1 gives 2, which turns the
            // minus button back on.
            addImageView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    StatService.onEvent(ItemDetailActivity.this, "addSubOpt", "detail:add");
                    setNewNumber(numTv, +1, itemDO);

                    if (itemDO.getChoiceNum() == 1) {
                        subtractImageView.setImageResource(R.drawable.p_new_disable);
                        subtractImageView.setEnabled(false);
                    } else {
                        subtractImageView.setEnabled(true);
                        subtractImageView.setImageResource(R.drawable.p_new);
                    }

                }
            });
            // Tapping the number opens a list picker that sets the count directly instead of
            // stepping it.
            numTv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    StatService.onEvent(ItemDetailActivity.this, "addSubOpt", "detail:num");
                    showSetGoodsNumDialog(numTv, ItemDetailActivity.this);
                }
            });

            socialDialog = new SocialDialog(this, "测试", imageView, mTencent, mWeiboShareAPI);


            // These four animations are created once and shared by both expandable rows, so every
            // toggle reuses the same objects.
            animation = new RotateAnimation(0, -180, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF,
                    0.5f);
            animation.setInterpolator(new LinearInterpolator());
            animation.setDuration(250);
            animation.setFillAfter(true);

            reverseAnimation = new RotateAnimation(-180, 0, Animation.RELATIVE_TO_SELF, 0.5f,
                    Animation.RELATIVE_TO_SELF, 0.5f);
            reverseAnimation.setInterpolator(new LinearInterpolator());
            reverseAnimation.setDuration(200);
            reverseAnimation.setFillAfter(true);

            scaleShowAnimation = new ScaleAnimation(1, 1, 0, 1, Animation.RELATIVE_TO_SELF, 0,
                    Animation.RELATIVE_TO_SELF, 0);
            scaleShowAnimation.setDuration(200);

            scaleGoneAnimation = new ScaleAnimation(1, 1, 1, 0, Animation.RELATIVE_TO_SELF, 0,
                    Animation.RELATIVE_TO_SELF, 0);
            scaleGoneAnimation.setDuration(300);
        }

    }

    /**
     * Builds a single-choice list dialog that starts from the current count. Picking a row writes
     * the count to the text view and to itemDO, closes the dialog and sets the minus button's
     * image and enabled state.
     */
    public void showSetGoodsNumDialog(final TextView goodsNumView, Context mContext) {

        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
        final AlertDialog goodsNumDialog = builder.create();

        ListView listView = new ListView(mContext);

        listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        listView.setItemsCanFocus(false);
        // The shown text must parse as an int; otherwise parseInt throws NumberFormatException,
        // and nothing here catches it.
        listView.setAdapter(new GoodsNumAdapter(Integer.parseInt(goodsNumView.getText().toString()), mContext));
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The cast needs the adapter's row view to be a RadioButton whose text is the
                // count.
                String count = (String) ((RadioButton) view).getText();

                goodsNumView.setText(count);
                itemDO.setChoiceNum(Integer.parseInt(count));
                goodsNumDialog.cancel();

                // A count of 1 disables minus, the same lower bound the step buttons keep.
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
     * Adds changeValue to the shown count and clamps the result at 1: 3 with -1 gives 2, and 1
     * with -1 stays 1. If the text does not parse, the exception is swallowed and neither the view
     * nor the item changes.
     */
    private void setNewNumber(TextView numEt, int changeValue, ItemDO item) {
        try {
            String numEtStr = numEt.getText().toString();
            int numInt = Integer.parseInt(numEtStr);
            numInt += changeValue;
            if (numInt < 1) {
                numInt = 1;
            }
            item.setChoiceNum(numInt);
            numEt.setText(String.valueOf(numInt));
        } catch (Exception ex) {

        }
    }

    /**
     * Passes the item, its image view, the cart button, a thumbnail URL and the badge to the
     * helper. The quantity it adds is the choiceNum already stored on itemDO.
     */
    public void handleShop(View v) {
        if (imageView != null) {
            if (animationGoodsHelper == null) {
                animationGoodsHelper = new AnimationGoodsHelper(shenApplication, new Handler(), this);
            }

            animationGoodsHelper.addGoodsToCart(itemDO, imageView, cartBtn, shenApplication.genUri(itemDO.getPicUrl(),
                            150, isGoodNetWork), cartNumTv);

            LogUtil.logTagE("num = " + itemDO.getChoiceNum());

        }

    }

    /**
     * Sets the application's is2TabShopoing flag before starting HomeActivity, then finishes this
     * screen so it is not left on the back stack.
     */
    public void handleShoppingList(View v) {
        Intent intent = new Intent(this, HomeActivity.class);
        shenApplication.is2TabShopoing = true;
        startActivity(intent);
        finish();
    }

    /**
     * Posts itemId and cityId to the configured detail URL as a background task. The result is
     * handled only when the progress dialog is dismissed, through ItemDetailOnDismissListener.
     */
    public void request() {
        RemoteManager remoteManager = RemoteManager.getPostOnceRemoteManager();
        Request request = remoteManager.createPostRequest(Config.getConfig().getProperty("uxiang.item.detail.url"));
        request.addParameter("itemId", this.itemDO.getId());
        request.addParameter("cityId", shenApplication.getAreaDO().getId());

        logError(request.toString());
        ProgressDialog progressDialog = this.showProgressDialog(R.string.app_up_data);
        progressDialog.setOnDismissListener(new ItemDetailOnDismissListener());
        responseFuture = this.shenApplication.asyInvoke(new ThreadHelper(progressDialog, request));
    }

    /**
     * Clears the container on every call. For a non-empty list, it maps each item to image URL,
     * title, price and old price, bound to the row layout's views in that order. An empty list
     * leaves the section empty.
     */
    private void initMayInterest(List<ItemDO> list) {

        mayInterestListView.removeAllViews();

        if (!CollectionUtil.isEmpty(list)) {
            List<HashMap<String, Object>> mapList = new ArrayList<HashMap<String, Object>>();

            for (ItemDO temp : list) {
                HashMap<String, Object> map = new HashMap<String, Object>();
                map.put("imageUrl", shenApplication.genUri(temp.getPicUrl(), 150, isGoodNetWork));
                map.put("title", temp.getTitle());
                map.put("price", PriceUtil.showPriceNonUnit(temp.getPrice()));
                map.put("delPrice", PriceUtil.showPriceNonUnit(temp.getDelPrice()));
                mapList.add(map);
            }

            layoutadpater = new AdapterForLinearLayout(this, mapList, R.layout.mayinterest_list_item, new String[]{
                    "imageUrl", "title", "price", "delPrice"}
                    , new int[]{R.id.mayinterest_item_img, R.id.mayinterest_item_name, R.id.mayinterest_item_price,
                    R.id.mayinterest_item_delprice});

            layoutadpater.setShowDelete(true);

            mayInterestListView.setOnclickLinstener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Object obj = v.getTag();

                    // The row tag is used as an index into itemDO's may-interest list. The rows
                    // were built from that same list, so index and item match. The tap opens a new
                    // detail screen for that item and finishes this one.
                    ItemDO item = itemDO.getMayInterestList().get((Integer) obj);

                    Intent intent = new Intent(ItemDetailActivity.this, ItemDetailActivity.class);
                    intent.putExtra("itemDO", item);
                    startActivity(intent);
                    finish();

                }
            });

            mayInterestListView.setAdapter(layoutadpater);
        }
    }

    /**
     * Fills the gallery from itemDO's image array and keeps the cursor bar under the current
     * image; both selecting and clicking an image move it.
     */
    private void viewItemImages() {

        adapter = new ImageAdapter(this, this.itemDO.getImgArray());
        gallery.setAdapter(adapter);

        gallery.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                moveCursor(position);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        gallery.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                moveCursor(position);
            }
        });

        // cursorCount has to be set before initCursor, which divides the screen width by it.
        // cursorIndex is reset to 0 to match the gallery's first image.
        this.cursorCount = this.itemDO.getImgArray().length;
        initCursor();
        this.cursorIndex = 0;

    }

    /**
     * Each segment is the screen width divided by the image count, rounded down: 1080 px and 4
     * images give 270 px. Math.max turns a count of 0 into 1, which gives one full-width segment
     * instead of a division by zero.
     */
    private void initCursor() {
        this.cursorWidth = shenApplication.getScreenWidth() / Math.max(cursorCount, 1);

        LinearLayout.LayoutParams linearParams = (LinearLayout.LayoutParams) cursorView.getLayoutParams();
        linearParams.width = cursorWidth;

        cursorView.setLayoutParams(linearParams);
    }

    /**
     * Slides the cursor from the old segment to the new one: with a width of 270, moving from 0 to
     * 2 animates x from 0 to 540. Fill-after holds the end spot while the layout position stays at
     * 0, so each start x is worked out from cursorIndex.
     */
    private void moveCursor(int index) {
        if (index != this.cursorIndex) {
            Animation animation = new TranslateAnimation(this.cursorWidth * this.cursorIndex, this.cursorWidth * index,
                    0, 0);
            animation.setFillAfter(true);
            animation.setDuration(300);
            this.cursorView.startAnimation(animation);
            this.cursorIndex = index;
        }
    }

    /**
     * Builds the service row twice from the same three checks: compact icons in the show layout,
     * and icon-with-text rows in the expandable layout, which starts hidden. The checks are a post
     * way with id 4, a postInfo longer than 5 characters, and an area cash flag of 1. An empty
     * list hides the expandable layout and its arrow.
     */
    private void viewAfterSale(List<PostWayBean> list, String postInfo) {

        if (!CollectionUtil.isEmpty(list)) {
            afterSaleListLayoutShow.setVisibility(View.VISIBLE);
            // Clearing first stops repeated calls from piling up icons.
            afterSaleListLayoutShow.removeAllViews();

            for (PostWayBean postWayBean : list) {
                // Every post way with id 4 adds an icon, so repeated entries with that id add
                // repeated icons.
                if (postWayBean.getId() == 4) {
                    View view = layoutInflater.inflate(R.layout.item_detail_after_sale_show, null);
                    ImageView img_after_sale = (ImageView) view.findViewById(R.id.img_after_sale_show);
                    img_after_sale.setImageResource(R.drawable.img_selfdo2);
                    afterSaleListLayoutShow.addView(view);
                }
            }

            if (postInfo.length() > 5) {
                View view = layoutInflater.inflate(R.layout.item_detail_after_sale_show, null);
                ImageView img_after_sale = (ImageView) view.findViewById(R.id.img_after_sale_show);
                img_after_sale.setImageResource(R.drawable.img_nextday2);
                afterSaleListLayoutShow.addView(view);
            }

            if (shenApplication.getAreaDO().getCash() == 1) {
                View view = layoutInflater.inflate(R.layout.item_detail_after_sale_show, null);
                ImageView img_after_sale = (ImageView) view.findViewById(R.id.img_after_sale_show);
                img_after_sale.setImageResource(R.drawable.img_can_cash3);
                afterSaleListLayoutShow.addView(view);
            }

            // An even clickNum expands the row: it hides the compact icons, grows the full list
            // and turns the arrow. An odd clickNum reverses all of this. Counts 2, 3 and 4 give
            // open, close and open.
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

            // The full list starts collapsed, so only the compact icons show until the header is
            // clicked.
            afterSaleListLayout.setVisibility(View.GONE);
            afterSaleListLayout.removeAllViews();

            for (PostWayBean postWayBean : list) {
                if (postWayBean.getId() == 4) {
                    View view = layoutInflater.inflate(R.layout.item_detail_after_sale, null);
                    ImageView img_after_sale = (ImageView) view.findViewById(R.id.img_after_sale);
                    TextView aftersale_info = (TextView) view.findViewById(R.id.aftersale_info);
                    aftersale_info.setText("我们提供多种自提服务");
                    img_after_sale.setImageResource(R.drawable.img_selfdo2);
                    afterSaleListLayout.addView(view);
                }
            }

            if (postInfo.length() > 5) {
                View view = layoutInflater.inflate(R.layout.item_detail_after_sale, null);
                ImageView img_after_sale = (ImageView) view.findViewById(R.id.img_after_sale);
                TextView aftersale_info = (TextView) view.findViewById(R.id.aftersale_info);
                aftersale_info.setText("提前时间下单，次日送达");
                img_after_sale.setImageResource(R.drawable.img_nextday2);
                afterSaleListLayout.addView(view);
            }

            if (shenApplication.getAreaDO().getCash() == 1) {
                View view = layoutInflater.inflate(R.layout.item_detail_after_sale, null);
                ImageView img_after_sale = (ImageView) view.findViewById(R.id.img_after_sale);
                TextView aftersale_info = (TextView) view.findViewById(R.id.aftersale_info);
                aftersale_info.setText("支持送货上门后再确认收货,支持现金,POS机等刷卡方式");
                img_after_sale.setImageResource(R.drawable.img_can_cash3);
                afterSaleListLayout.addView(view);
            }

        } else {
            afterSaleListLayout.setVisibility(View.GONE);
            img_aftersale_show.setVisibility(View.GONE);// 隐藏伸缩符号
        }


    }

    /**
     * The compact row shows at most four labels, and the expandable layout lists every promotion
     * with its info. A name longer than 5 characters is replaced by a label built around the value
     * StringUtil.getNum returns for the info. For example, info containing the checked keyword
     * with getNum returning "99" gives "满99包邮". Shorter names are shown as they are.
     */
    private void viewPromotion(List<PromotionDO> list) {
        if (!CollectionUtil.isEmpty(list)) {
            promotionListLayoutShow.setVisibility(View.VISIBLE);
            promotionListLayoutShow.removeAllViews();

            int limit = 0;

            for (PromotionDO promotionDO : list) {

                // limit is checked before each add, so positions 0 to 3 pass and the fifth
                // promotion stops the loop; five promotions give four labels.
                if (limit > 3){
                    break;
                }
                View view = layoutInflater.inflate(R.layout.item_detail_pro_show_txt, null);
                TextView proName = (TextView) view.findViewById(R.id.promotion_show_name);
                String name = StringUtil.getNum(promotionDO.getInfo());


                if (promotionDO.getName().length() > 5) {
                    if (promotionDO.getInfo().contains("包邮")) {
                        proName.setText("满"+name+"包邮");
                    } else {
                        proName.setText(name +"元换购");
                    }
                } else {
                    proName.setText(promotionDO.getName());
                }
                promotionListLayoutShow.addView(view);
                limit++;

            }


            // Same alternating toggle as the after-sale row, but driven by its own clickNumPro.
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


            for (PromotionDO promotionDO : list) {
                View view = layoutInflater.inflate(R.layout.item_detail_promotion_item, null);
                TextView nameTv = (TextView) view.findViewById(R.id.promotion_name);
                TextView promotionInfoTv = (TextView) view.findViewById(R.id.promotion_info);

                // Same label rule as the compact row, with the full info text in a second line
                // under the label.
                String name = StringUtil.getNum(promotionDO.getInfo());

                if (promotionDO.getName().length() > 5) {
                    if (promotionDO.getInfo().contains("包邮")) {
                        nameTv.setText("满"+name+"包邮");
                    } else {
                        nameTv.setText(name +"元换购");
                    }
                } else {
                    nameTv.setText(promotionDO.getName());
                }


                promotionInfoTv.setText(promotionDO.getInfo());
                promotionsListLayout.addView(view);
            }

        } else {
            promotionsListLayout.setVisibility(View.GONE);
            img_promotion_show.setVisibility(View.GONE); // 隐藏伸缩符号
        }

    }

    /**
     * Adds one row per parameter, with the key followed by a full-width colon and the value beside
     * it. An empty list hides the section.
     */
    private void viewParams(List<ItemParamBean> list) {
        if (CollectionUtil.isEmpty(list)) {
            paramListLayout.setVisibility(View.GONE);
        } else {

            paramListLayout.setVisibility(View.VISIBLE);
            paramListLayout.removeAllViews();
            for (ItemParamBean itemParamBean : list) {

                View view = layoutInflater.inflate(R.layout.item_params_item, null);
                TextView nameTv = (TextView) view.findViewById(R.id.param_name);
                TextView valueTv = (TextView) view.findViewById(R.id.param_value);
                nameTv.setText(itemParamBean.getKey() + "：");
                valueTv.setText(itemParamBean.getValue());
                paramListLayout.addView(view);
            }

        }

    }

    /**
     * Passes the same itemDO, including any fields the detail response filled in, to the info
     * screen.
     */
    public void handleDetailInfo(View v) {
        Intent intent = new Intent(this, ItemDetailInfoActivity.class);
        intent.putExtra("itemDO", this.itemDO);
        startActivity(intent);
    }

    /**
     * Flips the favorite flag and writes the item through the item store, which onCreate already
     * saved or updated. The button image and toast follow the old value: an item that was a
     * favorite ends up not being one.
     */
    public void handleFav(View v) {

        boolean isFlag = itemDO.isFav();

        this.itemDO.fav(!isFlag);
        this.shenApplication.getItemService().update(itemDO);

        if (isFlag) {
            favBtn.setBackgroundResource(R.drawable.btn_favorite);
        } else {
            favBtn.setBackgroundResource(R.drawable.btn_favorited);
        }

        toastShort(isFlag ? "取消收藏成功" : "收藏成功");
    }

    public void handlePostInfo(View v) {
        Intent intent = new Intent(this, PostAreaActivity.class);
        startActivity(intent);

    }

    public void handleShare(View v) {
        socialDialog.show();
    }

    /**
     * Runs when the request's progress dialog closes. An interrupted or failed task leaves
     * response null, which shows the network-failure toast. On success the model JSON is parsed
     * into itemDO and every section that needs the detail data is built.
     */
    class ItemDetailOnDismissListener implements DialogInterface.OnDismissListener {

        @Override
        public void onDismiss(DialogInterface dialog) {
            Response response = null;
            try {
                if (responseFuture == null) {
                    toastLong("网络请求失败");
                    return;
                }
                // get() waits on the UI thread if the background task has not finished yet.
                response = responseFuture.get();
            } catch (InterruptedException ex) {
                logError(ex.toString(), ex);
            } catch (ExecutionException ex) {
                logError(ex.toString(), ex);
            }
            if (response == null) {
                toastLong("网络请求失败");

            } else if (response.isSuccess()) {
                JSONObject json = JsonUtil.getJsonObject(response.getModel());
                // The response is parsed into the existing itemDO, and the sections below read
                // their data from it, so they can only be built after this call.
                ItemHelper.getDetail(json, itemDO);

                if (itemDO == null) {
                    toastLong("网络请求失败");
                } else {
                    chaoshiNameTv.setText(itemDO.getChaoshiName());
                    viewParams(itemDO.getParamBeanList());
                    viewPromotion(itemDO.getPromotionList()); // 展示促销信息
                    viewAfterSale(itemDO.getPostWayList(), itemDO.getPostInfo()); // 展示售后信息
                    initMayInterest(itemDO.getMayInterestList());
                    viewItemImages();

                }

            } else {
                // A response that is not a success shows the server's message as a long toast.
                toastLong(response.getMessage());
            }


        }

    }

    /**
     * Tries three cache keys in order: genUri with the good-network flag, genUri without it, then
     * the raw URL. The first hit is returned, or null if none of the three is cached.
     */
    private Bitmap getBitmapFromCache(String picUrl) {
        Bitmap bitmap = this.shenApplication.getFb().getBitmapFromCache(this.shenApplication.genUri(picUrl, 150, true));
        if (bitmap == null) {
            bitmap = this.shenApplication.getFb().getBitmapFromCache(this.shenApplication.genUri(picUrl, 150, false));
            if (bitmap == null) {
                bitmap = this.shenApplication.getFb().getBitmapFromCache(picUrl);
                if (bitmap == null) {
                    bitmap = null;
                }
            }
        }
        return bitmap;
    }


    // 实现 IWeiboHandler.Response 的方法
    @Override
    public void onResponse(BaseResponse baseResp) {
        // Codes other than 0, 1 and 2 show nothing; a failure adds the SDK's errMsg after the
        // failure text.
        switch (baseResp.errCode) {
            case 0: // 分享成功
                Toast.makeText(this, R.string.weibosdk_demo_toast_share_success, Toast.LENGTH_LONG).show();
                break;
            case 1: // 分享取消
                Toast.makeText(this, R.string.weibosdk_demo_toast_share_canceled, Toast.LENGTH_LONG).show();
                break;
            case 2: // 分享失败
                Toast.makeText(this,
                        getString(R.string.weibosdk_demo_toast_share_failed) + "Error Message: " + baseResp.errMsg,
                        Toast.LENGTH_LONG).show();
                break;
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        // Share results delivered to this running activity arrive here rather than through
        // onCreate.
        super.onNewIntent(intent);
        // 接收微博客户端返回的分享结果
        mWeiboShareAPI.handleWeiboResponse(intent, this);
    }

    /**
     * 判断一个字符串是否含有数字
     *
     */
    public boolean isContainNum(String s) {
        // Returns at the first digit, and an empty string returns false. Character.isDigit accepts
        // any Unicode decimal digit, including full-width ones.
        for (int i = 0; i < s.length(); i++) {
            if (Character.isDigit(s.charAt(i))) {
                return true;
            }
        }
        return false;
    }


}
