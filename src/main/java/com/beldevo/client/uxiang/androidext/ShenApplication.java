/*
 * Application subclass that holds process-wide state and services for the app. onCreate calls init
 * once, which creates the notification manager, preferences, config, remote and cache layers, the
 * background invoker, the image loader, the database services and the push SDK, and registers a
 * download-complete receiver. The remaining methods are mostly lazy getters backed by
 * PreferenceUtil or Config, image display helpers that append a size suffix to image URIs, screen
 * size measurement, and a registry of open activities. Static fields are shared with other
 * classes, and MyBroadReceiver depends on mNotificationManager and notifyId set here.
 */
package com.beldevo.client.uxiang.androidext;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Application;
import android.app.DownloadManager;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TabHost;
import android.widget.TextView;
import android.widget.Toast;

import com.igexin.sdk.PushManager;
import com.beldevo.client.uxiang.R;
import com.beldevo.client.uxiang.activities.HomeActivity;
import com.beldevo.client.uxiang.activities.common.ActivityStaticValue;
import com.beldevo.client.uxiang.as.AsynchronizedInvoke;
import com.beldevo.client.uxiang.biz.AreaDO;
import com.beldevo.client.uxiang.biz.CheckPromotionItem;
import com.beldevo.client.uxiang.biz.ItemDO;
import com.beldevo.client.uxiang.biz.LoadImgDO;
import com.beldevo.client.uxiang.biz.ShopBean;
import com.beldevo.client.uxiang.biz.UserDO;
import com.beldevo.client.uxiang.common.MobileUseInfo;
import com.beldevo.client.uxiang.config.Config;
import com.beldevo.client.uxiang.db.service.AddressService;
import com.beldevo.client.uxiang.db.service.ItemService;
import com.beldevo.client.uxiang.localcache.FileCache;
import com.beldevo.client.uxiang.localcache.ImageCache;
import com.beldevo.client.uxiang.remote.RemoteManager;
import com.beldevo.client.uxiang.util.CollectionUtil;
import com.beldevo.client.uxiang.util.LogUtil;
import com.beldevo.client.uxiang.util.PreferenceUtil;
import com.beldevo.client.uxiang.util.StringUtil;

import java.io.File;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Callable;
import java.util.concurrent.Future;

import net.tsz.afinal.FinalBitmap;

public class ShenApplication extends Application {

    private AsynchronizedInvoke asynchronizedInvoke;
    private FinalBitmap fb;

    private TabHost tabHost;
    /**
     * Activities registered through addActivity; every access locks on the list itself, so adding,
     * removing and finishAllActivities never interleave.
     */
    private List<Activity> activities = CollectionUtil.newArrayList();
    private String passport;
    public boolean hasChangeCondtion; // 标识筛选条件是否已经改变
    /**
     * Cached pixel sizes; 0 means not measured yet.
     */
    private int screenWidth;
    private int screenHeight;
    public Map<String, TextView> choiceMap; // 当前选择的搜索条件,例如地区:xx, 菜品:xx
    private List<AreaDO> cityList; // 城市list
    private boolean hasDefaultAreaDO; // 是否有固定的区域

    private UserDO userDO; // 当前用户信息
    private AreaDO areaDO; // 当前的区域信息

    private AddressService addressService;
    private ItemService itemService;
    /**
     * Filled in init with seven color resource ids.
     */
    private int[] colors;
    public int myFavTab = 0;
    private DownloadCompleteReceiver receiver;
    private TelephonyManager telephonyManager;
    /**
     * Loaded lazily by getVersionInfo; an empty name or a code of 0 means not loaded yet.
     */
    private String versionName;
    private int versionCode;
    public HomeActivity homeActivity;
    public boolean is2TabShopoing;

    public static String clientId;
    public static List<CheckPromotionItem> promotionItem = CollectionUtil.newArrayList();
    public static List<CheckPromotionItem> fallPromotionItem = CollectionUtil.newArrayList();
    public static List<ItemDO> buyForList = CollectionUtil.newArrayList();
    public static List<ItemDO> buyAppendList = CollectionUtil.newArrayList();
    public static List<Integer> itemIds;
    public static Map<Integer, Integer> promotionMoneys = CollectionUtil.newHashMap();
    public static boolean isFullPromotion = false;
    public static int pId = 0;
    public static int buyForId = 0;
    public static int appendForId = 0;

    public static ItemDO buyForPresentItem;
    public static ItemDO buyAppendPresentItem;
    public static ItemDO freeItem;

    public static boolean flagForItemPormotion = false;
    public static boolean flagForPormotion = false;

    /**
     * Assigned in init; static so that receivers without an application reference can reach them.
     */
    public static SharedPreferences mPref;
    public static NotificationManager mNotificationManager;
    /**
     * Incremented after each notification posted by MyBroadReceiver, so the next one gets new ids.
     */
    public static int notifyId = 0;
    public static int billId = 0;
    public static int billType = 0;


    @Override
    public void onCreate() {
        super.onCreate();
        init();
    }

    /**
     * Application.onCreate runs before any activity or receiver of the app, so the statics
     * assigned here are ready when those run.
     */
    private void init() {
        mNotificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        // Private preferences file, readable only by this app's user id.
        mPref = getSharedPreferences("com.beldevo.client.uxiang", Context.MODE_PRIVATE);
        telephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        Config config = Config.getConfig();
        config.init(this);
        RemoteManager.init(this);

        ImageCache.init(this);
        FileCache.init(this);

        // The invoker must be initialized before addLoadImage, asyInvoke or asyCall use it;
        // onTerminate cleans it up.
        asynchronizedInvoke = new AsynchronizedInvoke();
        asynchronizedInvoke.init();

        // Image loader shared by all display overloads, caching in PNG format.
        fb = FinalBitmap.create(this);
        fb.configCompressFormat(Bitmap.CompressFormat.PNG);
        itemService = new ItemService(this);
        addressService = new AddressService(this);
        hasChangeCondtion = false;

        choiceMap = CollectionUtil.newTreeMap();
        cityList = CollectionUtil.newArrayList();

        // Registered on the application context, so it stays active for the lifetime of the
        // process.
        receiver = new DownloadCompleteReceiver();
        registerReceiver(receiver, new IntentFilter(
                DownloadManager.ACTION_DOWNLOAD_COMPLETE));

        // SDK初始化，第三方程序启动时，都要进行SDK初始化工作
        PushManager.getInstance().initialize(this);
        // Null until init has run.
        itemIds = CollectionUtil.newArrayList();

        // Seven color resources in fixed order; getRecommendColors hands out this same array.
        colors = new int[]{R.color.color_import, R.color.color_food,
                R.color.color_beauty, R.color.color_mandb, R.color.color_house,
                R.color.color_oil, R.color.color_meat};

    }

    /**
     * Returns the array itself, so a change by one caller is seen by all.
     */
    public int[] getRecommendColors() {
        return colors;
    }



    @Override
    public void onTerminate() {
        asynchronizedInvoke.cleanup();
        super.onTerminate();
    }

    public void addLoadImage(LoadImgDO loadImgDO) {
        asynchronizedInvoke.addLoadImage(loadImgDO);
    }

    /**
     * Delegates to asynchronizedInvoke and hands back the Future for the callable's result.
     */
    public <V> Future<V> asyInvoke(Callable<V> callable) {
        return asynchronizedInvoke.invoke(callable);
    }

    public void asyCall(Runnable runnable) {
        asynchronizedInvoke.call(runnable);
    }

    public MobileUseInfo getMobileUserInfo() {
        return MobileUseInfo.getMobileUseInfo();
    }

    /**
     * Zero triggers loading, so a code of 0 in the properties would be reloaded on each call.
     */
    public int getVersionCode() {
        if (versionCode == 0) {
            getVersionInfo();
        }
        return versionCode;
    }

    private void getVersionInfo() {
        // The name gets an "Android " prefix, e.g. a property of 2.1 gives "Android 2.1"; the code
        // property is parsed with Integer.parseInt.
        versionName = "Android "
                + Config.getConfig().getVersionPerperty("uxiang.version.name");
        versionCode = Integer.parseInt(Config.getConfig().getVersionPerperty(
                "uxiang.version.code"));
    }

    /**
     * True unless the cityId feature property is the literal text "null".
     */
    public boolean hasDefaultAreaDO() {
        Config.getConfig().getFeatureProperties("cityId");
        return !Config.getConfig().getFeatureProperties("cityId").equals("null");
    }

    public String getVersionName() {
        if (StringUtil.isEmpty(versionName)) {
            getVersionInfo();
        }
        return versionName;
    }

    private void addDevice(String deviceId) {
        PreferenceUtil.addDeviceId(deviceId);
    }

    /**
     * Prefers the id stored in preferences, then the telephony device id, and last a generated id
     * of a number 0 to 99, a dash and the current millisecond time, e.g. "37-" followed by the
     * time. Each new id is stored, so later calls return the same value.
     */
    public String obtainDeviceId() {
        String deviceId = PreferenceUtil.getDeviceId();
        if (StringUtil.isBlank(deviceId)) {
            deviceId = telephonyManager.getDeviceId();
            if (!StringUtil.isBlank(deviceId)) {
                addDevice(deviceId);
            } else {
                deviceId = (int) (Math.random() * 100) + "-"
                        + System.currentTimeMillis();
                addDevice(deviceId);
            }
        }
        return deviceId;
    }

    /**
     * 判断网络是否为好的
     *
     * @return
     */
    public boolean isGoodNetWork() {
        // Starts true, so having no active network counts as good.
        boolean isGood = true;
        ConnectivityManager connManager = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
        NetworkInfo activeNetInfo = connManager.getActiveNetworkInfo();
        NetworkInfo wifiInfo = connManager
                .getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        NetworkInfo mobileInfo = connManager
                .getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
        if (activeNetInfo != null) {
            int netType = activeNetInfo.getSubtype();
            // Poor only when wifi is not connected, mobile is connected and the active subtype is
            // GPRS, EDGE or CDMA; e.g. wifi off on EDGE gives false, wifi off on HSPA gives true.
            if (wifiInfo.isConnected() ||
                    (!mobileInfo.isConnected() ||
                            (netType != TelephonyManager.NETWORK_TYPE_GPRS &&
                                    netType != TelephonyManager.NETWORK_TYPE_EDGE &&
                                    netType != TelephonyManager.NETWORK_TYPE_CDMA))) {
                isGood = true;
            } else {
                isGood = false;
            }
        }
        return isGood;
    }

    /**
     * 添加商品到购物车
     * @param item
     */
    public ShopBean addItem(ItemDO item, ShopBean account) {
        LogUtil.logTagE("num = " + item.getChoiceNum());
        ShopBean bean = account;
        if (bean != null) {
            bean.add(item.getId(), item.getChoiceNum());
            PreferenceUtil.saveShppingList(bean);
        }else{
            // getAreaDO may load the city from preferences on first use.
            long cityId = getAreaDO().getId();
            bean = PreferenceUtil.getShoppingList(cityId);
            if (bean == null) {
                bean = new ShopBean();
                bean.setCityId(cityId);
            }
            bean.add(item.getId(), item.getChoiceNum());
            PreferenceUtil.saveShppingList(bean);
        }
        return bean;
    }

    /**
     * Schedules a repeating wakeup broadcast every 10 s starting at timeInMillis;
     * FLAG_CANCEL_CURRENT replaces an earlier pending intent for the same action and request code
     * 0.
     */
    private void setAlarmTime(Context context, long timeInMillis) {

        AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        Intent intent = new Intent("com.baibutao.apps.waibao.shenzhu.notification");
        PendingIntent sender = PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_CANCEL_CURRENT);
        // 10秒一个周期，不停的发送广播
        am.setRepeating(AlarmManager.RTC_WAKEUP, timeInMillis, 10 * 1000, sender);
    }

    /**
     * Finishes every registered activity and then empties the list, all under the list lock.
     */
    public void finishAllActivities() {
        synchronized (activities) {
            for (Activity activity : activities) {
                activity.finish();
            }
            activities.clear();
        }
    }

    public void addActivity(Activity activity) {
        if (activity != null) {
            synchronized (activities) {
                activities.add(activity);
            }
        }
    }

    public void removeActivity(Activity activity) {
        synchronized (activities) {
            activities.remove(activity);
        }
    }

    public ItemService getItemService() {
        return itemService;
    }

    /**
     * Replaces the choice map and sets hasChangeCondtion only if something differs. Different
     * sizes count as changed. With equal sizes, each new entry must have an old entry with the
     * same key and an equal TextView tag; the first unmatched entry triggers the change. E.g.
     * {area: tag 3} against {area: tag 5} is a change. When all match, both the map and the flag
     * are left as they were, and a null argument is ignored.
     */
    public void setChoiceMap(Map<String, TextView> argMap) {
        if (argMap != null) {
            int argSize = argMap.size();
            int oldSize = choiceMap.size();
            if (argSize == oldSize) {
                Set<Map.Entry<String, TextView>> argSets = argMap.entrySet();
                Set<Map.Entry<String, TextView>> oldSets = choiceMap.entrySet();
                boolean matched;
                for (Map.Entry<String, TextView> argEntry : argSets) {
                    matched = false;
                    for (Map.Entry<String, TextView> oldEntry : oldSets) {
                        if (oldEntry.getKey().equals(argEntry.getKey()) && argEntry.getValue().getTag().equals(oldEntry.getValue().getTag())) {
                            matched = true;
                            break;
                        }
                    }
                    if (!matched) {
                        this.hasChangeCondtion = true;
                        this.choiceMap = argMap;
                        return;
                    }
                }
            }else{
                this.hasChangeCondtion = true;
                this.choiceMap = argMap;
            }
        }
    }

    /**
     * The result is cached only when it is positive, so a 0 measurement is retried on the next
     * call.
     */
    public int getScreenWidth() {
        if (this.screenWidth > 0) {
            return this.screenWidth;
        }
        WindowManager w = (WindowManager) getSystemService("window");
        Display d = w.getDefaultDisplay();
        DisplayMetrics metrics = new DisplayMetrics();
        d.getMetrics(metrics);
        int screenWidth = metrics.widthPixels;
        int sdk = Build.VERSION.SDK_INT;
        // Replaces the metrics width with the raw width on API 14 to 16 and the real size on 17
        // and later, both by reflection; on any failure the metrics value is kept.
        if (sdk >= 14 && sdk < 17) {
            try {
                screenWidth = ((Integer) Display.class.getMethod("getRawWidth").invoke(d)).intValue();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        if (sdk >= 17) {
            try {
                Point realSize = new Point();
                Display.class.getMethod("getRealSize", Point.class).invoke(d, realSize);
                screenWidth = realSize.x;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        this.screenWidth = screenWidth;
        return this.screenWidth;
    }

    /**
     * Same steps as getScreenWidth, applied to the height.
     */
    public int getScreenHeight() {
        if (this.screenHeight > 0) {
            return this.screenHeight;
        }
        WindowManager w = (WindowManager) getSystemService("window");
        Display d = w.getDefaultDisplay();
        DisplayMetrics metrics = new DisplayMetrics();
        d.getMetrics(metrics);
        int screenHeight = metrics.heightPixels;
        int sdk = Build.VERSION.SDK_INT;
        if (sdk >= 14 && sdk < 17) {
            try {
                screenHeight = ((Integer) Display.class.getMethod("getRawHeight").invoke(d)).intValue();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        if (sdk >= 17) {
            try {
                Point realSize = new Point();
                Display.class.getMethod("getRealSize", Point.class).invoke(d, realSize);
                screenHeight = realSize.y;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        this.screenHeight = screenHeight;
        return this.screenHeight;
    }

    public FinalBitmap getFb() {
        return this.fb;
    }

    /**
     * A blank uri sets the default bitmap directly without going through FinalBitmap.
     */
    public void display(ImageView imageView, String uri, Bitmap defaultBitmap) {
        if (StringUtil.isBlank(uri)) {
            imageView.setImageBitmap(defaultBitmap);
        } else {
            this.fb.display(imageView, uri, defaultBitmap);
        }
    }

    /**
     * Falls back to the default small image both when the uri is blank and while FinalBitmap is
     * loading.
     */
    public void display(ImageView imageView, String uri) {
        if (StringUtil.isBlank(uri)) {
            imageView.setImageBitmap(ActivityStaticValue.getDefaultSmallImage(this));
        } else {
            this.fb.display(imageView, uri, ActivityStaticValue.getDefaultSmallImage(this));
        }
    }

    public void display(ImageView imageView, String uri, int initSize) {
        display(imageView, uri, initSize, true);
    }

    public void display(ImageView imageView, String uri, boolean hasOriginal) {
        if (StringUtil.isBlank(uri)) {
            imageView.setImageBitmap(ActivityStaticValue.getDefaultSmallImage(this));
        } else {
            this.fb.display(imageView, uri, ActivityStaticValue.getDefaultSmallImage(this), hasOriginal);
        }
    }

    /**
     * An initSize below 1 returns at once and leaves the view untouched; otherwise the uri gets
     * the size suffix before loading.
     */
    public void display(ImageView imageView, String uri, int initSize, boolean isGoodNetWork) {
        if (initSize < 1) {
            return;
        }
        if (StringUtil.isBlank(uri)) {
            imageView.setImageBitmap(ActivityStaticValue.getDefaultSmallImage(this));
        } else {
            display(imageView, uri + genSuffix(initSize, isGoodNetWork));
        }
    }

    /**
     * Returns null for a blank uri, otherwise the uri with the same suffix that display appends.
     */
    public String genUri(String uri, int initSize, boolean isGoodNetWork) {
        return StringUtil.isBlank(uri) ? null : uri + genSuffix(initSize, isGoodNetWork);
    }

    /**
     * Square size suffix, e.g. 200 gives "!200px200px".
     */
    private String genSuffix(int initSize) {
        return "!" + initSize + "px" + initSize + "px";
    }

    /**
     * A poor network adds "2g", e.g. 200 gives "!200px200px2g".
     */
    private String genSuffix(int initSize, boolean isGoodNetWork) {
        if (isGoodNetWork) {
            return genSuffix(initSize);
        }
        return genSuffix(initSize) + "2g";
    }

    public TabHost getTabHost() {
        return tabHost;
    }

    public void setTabHost(TabHost tabHost) {
        this.tabHost = tabHost;
    }

    public String getPassport() {
        return passport;
    }

    public void setPassport(String passport) {
        this.passport = passport;
    }

    /**
     * getAreaDO is called first so the current area is loaded from preferences if needed; five
     * city fields are then copied, and nothing happens if either object is null.
     */
    public void copyCityInfos(AreaDO model) {
        if (model != null && getAreaDO() != null) {
            areaDO.setCash(model.getCash());
            areaDO.setCard(model.getCard());
            areaDO.setPostArea(model.getPostArea());
            areaDO.setPostAreaImgs(model.getPostAreaImgs());
            areaDO.setFreePostImgs(model.getFreePostImgs());
        }
    }

    /**
     * Builds an area from the cityId and cityName feature properties only when hasDefaultAreaDO is
     * true; cityId is parsed with Integer.valueOf.
     */
    public void setDefaultAreaDO() {
        if (hasDefaultAreaDO()) {
            AreaDO areaDO = new AreaDO();
            areaDO.setId(Integer.valueOf(Config.getConfig().getFeatureProperties("cityId")));
            areaDO.setName(Config.getConfig().getFeatureProperties("cityName"));
            setAreaDO(areaDO);
        }
    }

    /**
     * Lazily loaded from preferences; a null result is not cached, so the next call reads
     * preferences again.
     */
    public AreaDO getAreaDO() {
        if (areaDO != null) {
            return areaDO;
        }
        areaDO = PreferenceUtil.getCityInfo();
        return areaDO;
    }

    public void setAreaDO(AreaDO areaDO) {
        this.areaDO = areaDO;
    }

    public List<AreaDO> getCityList() {
        return cityList;
    }

    public void setCityList(List<AreaDO> cityList) {
        this.cityList = cityList;
    }

    public AddressService getAddressService() {
        return addressService;
    }

    /**
     * Built once from the stored user id and device id and then reused until setUserDO replaces
     * it; it is not written back to preferences.
     */
    public UserDO getUserDO() {
        if (userDO == null) {
            long id = PreferenceUtil.getUserId();
            String deviceId = PreferenceUtil.getDeviceId();
            userDO = new UserDO();
            userDO.setUserId(id);
            userDO.setDeviceId(deviceId);
        }
        return userDO;
    }

    public void setUserDO(UserDO userDO) {
        this.userDO = userDO;
    }

    public boolean isLogin() {
        return PreferenceUtil.getLoginFlag();
    }

    public void changeLogin(boolean flag) {
        PreferenceUtil.setLoginFlag(flag);
    }

    /**
     * Separate from userDO: reads the stored profile from preferences on every call.
     */
    public UserDO getUserInfo() {
        return PreferenceUtil.getUserInfo();
    }

    public void setUserInfo(UserDO model) {
        PreferenceUtil.setUserInfo(model);
    }

    /**
     * Accepts only a regular file whose archive declares this app's package name and carries a
     * non-empty signature array equal, element by element and in order, to the installed app's
     * signatures. A missing file, an unparsable archive, another package or a lookup failure all
     * give false.
     */
    private boolean isSignedAsThisApp(File apk) {
        if (!apk.isFile()) {
            return false;
        }
        PackageManager pm = getPackageManager();
        PackageInfo archive = pm.getPackageArchiveInfo(apk.getAbsolutePath(), PackageManager.GET_SIGNATURES);
        if (archive == null || !getPackageName().equals(archive.packageName)) {
            return false;
        }
        try {
            Signature[] own = pm.getPackageInfo(getPackageName(), PackageManager.GET_SIGNATURES).signatures;
            return archive.signatures != null && archive.signatures.length > 0
                    && Arrays.equals(archive.signatures, own);
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * Inner class, so it reaches getExternalFilesDir, isSignedAsThisApp and startActivity on the
     * application.
     */
    class DownloadCompleteReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals(
                    DownloadManager.ACTION_DOWNLOAD_COMPLETE)) {
                // The download id is only logged; the file checked is always jhlshop.apk in the
                // "download_" external files directory.
                long downId = intent
                        .getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1);
                Log.v("LOG_TAG", " download complete! id : " + downId);
                File apk = new File(getExternalFilesDir("download_"), "jhlshop.apk");
                if (!isSignedAsThisApp(apk)) {
                    return;
                }
                Toast.makeText(context, "更新包下载完成", Toast.LENGTH_SHORT).show();
                Intent i = new Intent();
                // FLAG_ACTIVITY_NEW_TASK is needed because the activity is started from the
                // application context, not from an activity.
                i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                i.setAction(Intent.ACTION_VIEW);
                i.setDataAndType(
                        Uri.fromFile(apk),
                        "application/vnd.android.package-archive");
                startActivity(i);
            }
        }
    }
}
