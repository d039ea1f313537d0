/*
 * Drives a screen for creating or editing a delivery address. It checks login, fills the form from
 * an AddressDO passed in the intent extras (edit) or leaves it empty (create), and lets the user
 * pick province, city and area through three cascading spinners. Province choices come from a
 * built-in list, while city and area choices are fetched from the server by parent id and read
 * when the lookup's progress dialog is dismissed. Save and delete post to the server, and their
 * results are read in dismiss listeners that set RESULT_OK and finish on success.
 */
package com.beldevo.client.uxiang.activities;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;

import com.beldevo.client.uxiang.R;
import com.beldevo.client.uxiang.activities.common.BaseActivity;
import com.beldevo.client.uxiang.activities.common.ThreadHelper;
import com.beldevo.client.uxiang.androidext.PackagingSpinner;
import com.beldevo.client.uxiang.biz.AddressDO;
import com.beldevo.client.uxiang.biz.UserDO;
import com.beldevo.client.uxiang.biz.json.AddressHelper;
import com.beldevo.client.uxiang.config.Config;
import com.beldevo.client.uxiang.remote.RemoteManager;
import com.beldevo.client.uxiang.remote.Request;
import com.beldevo.client.uxiang.remote.Response;
import com.beldevo.client.uxiang.util.CollectionUtil;
import com.beldevo.client.uxiang.util.JsonUtil;
import com.beldevo.client.uxiang.util.PreferenceUtil;
import com.beldevo.client.uxiang.util.StringUtil;

import java.util.List;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 新建收货人地址.
 * 
 */
public class AddressAddOrEditActivity extends BaseActivity {
    private LinearLayout updateLayout;
    private EditText nameET;
    private EditText addressET;
    private EditText cellphoneET;

    private FrameLayout largeLoadingLayout;
    /**
     * Each of these three labels shows the chosen name and keeps the chosen id in its tag (Integer
     * or Long). A null tag means nothing is chosen at that level, which the click handlers and
     * getAddress check.
     */
    private TextView proviceBtn;
    private TextView cityBtn;
    private TextView areaBtn;
    private Spinner proviceSpinner;
    private Spinner citySpinner;
    private Spinner areaSpinner;
    /**
     * The wrappers are built lazily and set back to null when a higher level changes. While one is
     * null, getAddress falls back to the matching label's tag and text.
     */
    private PackagingSpinnerImpl provicePacekage;
    private PackagingSpinnerImpl cityPackage;
    private PackagingSpinnerImpl areaPackage;

    private ScrollView mainScrollView;
    private  TextView titleTv;
    /**
     * True when no addressDO extra was passed. It decides the title, which button layout is shown,
     * and whether request sends an address id.
     */
    private boolean isCreateView;
    private Button addAddressBtn;
    private Button deleteDetailBtn;
    private UserDO userDO;

    /**
     * Shared by request and requestDelAddress; each dismiss listener reads whichever future was
     * assigned last.
     */
    private Future<Response> responseFuture;
    /**
     * Holds the latest city or area lookup; AddressRequestInfo.onDismiss reads it.
     */
    private Future<Response> cityResponse;
    /**
     * Stays null when the extra is absent, and initData treats null like false.
     */
    private Boolean showDelete;

    /**
     * One instance is reused for every lookup. It remembers the parent ids of the last city and
     * area loads so repeat clicks can reopen the cached spinner instead of fetching again.
     */
    private AddressRequestInfo addressInfo;

    private AddressDO addressDO;
    /**
     * Read from the "laiyuan" extra, default 0. A value of 1 makes a successful save return the
     * saved address in the result Intent.
     */
    private int laiyuan;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.address_add_edit);
        laiyuan = getIntent().getIntExtra("laiyuan", 0);
        // If the user is not logged in, or is logged in but has no user info, forwardToLogin opens
        // the login screen and calls finish(). finish() does not return from onCreate, so the view
        // lookups below still run.
        if (shenApplication.isLogin()) {
            userDO = shenApplication.getUserInfo();
            if (userDO == null) {
                forwardToLogin();
            }
        } else {
            forwardToLogin();
        }
        mainScrollView = (ScrollView) findViewById(R.id.address_detail_scrollview);
        largeLoadingLayout = (FrameLayout) findViewById(R.id.large_more_process_framelayout);
        updateLayout = (LinearLayout) findViewById(R.id.update_del_address_layout);
        titleTv = (TextView)findViewById(R.id.address_detail_tv);

        proviceBtn = (TextView) findViewById(R.id.province);
        cityBtn = (TextView) findViewById(R.id.city);
        areaBtn = (TextView) findViewById(R.id.area);

        deleteDetailBtn = (Button) findViewById(R.id.address_detail_delete);
        addAddressBtn = (Button) findViewById(R.id.add_address_btn);

        proviceSpinner = (Spinner) findViewById(R.id.address_detail_provice);
        citySpinner = (Spinner) findViewById(R.id.address_detail_city);
        areaSpinner = (Spinner) findViewById(R.id.address_detail_area);

        // Both extras are optional. Without addressDO the screen works in create mode.
        final Bundle bunde = getIntent().getExtras();
        if (bunde != null) {
            addressDO = (AddressDO) bunde.getSerializable("addressDO");
            showDelete = (Boolean)bunde.getSerializable("showDelete");
        }

        isCreateView = (addressDO == null);
        nameET = (EditText) findViewById(R.id.user_address_name);
        addressET = (EditText) findViewById(R.id.user_address_address);
        cellphoneET = (EditText) findViewById(R.id.user_address_cellphone);
        initData();
    }

    private void forwardToLogin() {
        Intent intent = new Intent(AddressAddOrEditActivity.this, LoginAndRegisterActivity.class);
        intent.putExtra("type", "login");
        startActivity(intent);
        finish();
    }

    private boolean isNeedGetPostInfo() {
        return true;
    }

    /**
     * Create mode shows the single add button; edit mode shows the update layout and pre-fills
     * name, address, phone and the three region labels. The delete button appears only when
     * showDelete is true.
     */
    private void initData() {
        if (isCreateView) {
            titleTv.setText("新建收货地址");
            addAddressBtn.setVisibility(View.VISIBLE);
            updateLayout.setVisibility(View.GONE);
        } else {
            addAddressBtn.setVisibility(View.GONE);
            updateLayout.setVisibility(View.VISIBLE);
            titleTv.setText("编辑收货地址");
            nameET.setText(addressDO.getUserName());
            addressET.setText(addressDO.getAddress());
            cellphoneET.setText(addressDO.getCellPhone());
            initProviceCityArea();
            if(showDelete != null && showDelete){
                deleteDetailBtn.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * A level is filled only when every level above it is present: a city needs a province, and an
     * area needs a city. The ids go into the tags so getAddress can rebuild the selection before
     * any spinner is opened.
     */
    private void initProviceCityArea() {
        if (addressDO != null && addressDO.hasProvice()) {
            proviceBtn.setText(addressDO.getProvice());
            proviceBtn.setTag(addressDO.getProviceId());
            if (addressDO.hasCity()) {
                cityBtn.setText(addressDO.getCity());
                cityBtn.setTag(addressDO.getCityId());
                if (addressDO.hasArea()) {
                    areaBtn.setText(addressDO.getArea());
                    areaBtn.setTag(addressDO.getAreaId());
                }
            }
        }
    }

    /**
     * Reached only from the edit layout, so addressDO is set; requestDelAddress reads the id from
     * it again.
     */
    public void handleDeleteAddress(View v) {
        requestDelAddress(addressDO.getId());
    }

    public void handleSubmitTop(android.view.View v) {
        handleSubmit(v);
    }

    /**
     * Checks name, then all three region levels, then detail address, then phone, and shows the
     * first failing message. Example: name filled, province chosen, city tag null with cityPackage
     * null, so cityAdd is null and the region toast shows. Only when every check passes are the
     * values copied into addressDO (created in create mode) and sent by request.
     */
    public void handleSubmit(android.view.View v) {
        String name = nameET.getText().toString();
        AddressDO proviceAdd = getAddress(provicePacekage, proviceBtn);
        AddressDO cityAdd = getAddress(cityPackage, cityBtn);
        AddressDO areaAdd = getAddress(areaPackage, areaBtn);
        String address = addressET.getText().toString();
        String cellphone = cellphoneET.getText().toString();
        if (StringUtil.isBlank(name)) {
            toastLong("请填写收货人");
        } else if (proviceAdd == null || cityAdd == null || areaAdd == null) {
            toastLong("请完整选择省市地区");
        } else if (StringUtil.isBlank(address)) {
            toastLong("请填写详细地址");
        } else if (StringUtil.isBlank(cellphone)) {
            toastLong("手机号码不能为空");
        } else {
            Intent data = new Intent();
            if (addressDO == null) {
                addressDO = new AddressDO();
            }
            addressDO.setUserName(name);
            addressDO.setAddress(address);
            // Each region entry carries its display name in the field read by getUserName. Its id
            // is narrowed to int for the setters.
            addressDO.setProvice(proviceAdd.getUserName());
            addressDO.setProviceId((int) proviceAdd.getId());
            addressDO.setCity(cityAdd.getUserName());
            addressDO.setCityId((int) cityAdd.getId());
            addressDO.setArea(areaAdd.getUserName());
            addressDO.setAreaId((int) areaAdd.getId());
            addressDO.setCellPhone(cellphone);

            request();
        }
    }

    /**
     * The province list is built on the first click only; later clicks reuse the wrapper and pass
     * it the current label.
     */
    public void onProviceClick(android.view.View v) {
        String provice = proviceBtn.getText().toString();
        if (provicePacekage == null) {
            initProviceData();
        }
        provicePacekage.show(provice);
    }

    /**
     * A fixed list of 31 id and name pairs. Level 1 makes handleOnItemSelected clear city and area
     * whenever the province changes.
     */
    private void initProviceData() {
        List<AddressDO> proviceList = CollectionUtil.newArrayList();
        proviceList.add(new AddressDO(1, "河北省"));
        proviceList.add(new AddressDO(185, "山西省"));
        proviceList.add(new AddressDO(316, "内蒙古自治区"));
        proviceList.add(new AddressDO(430, "辽宁省"));
        proviceList.add(new AddressDO(545, "吉林省"));
        proviceList.add(new AddressDO(615, "黑龙江省"));
        proviceList.add(new AddressDO(762, "江苏省"));
        proviceList.add(new AddressDO(882, "浙江省"));
        proviceList.add(new AddressDO(984, "安徽省"));
        proviceList.add(new AddressDO(1107, "福建省"));
        proviceList.add(new AddressDO(1202, "江西省"));
        proviceList.add(new AddressDO(1313, "山东省"));
        proviceList.add(new AddressDO(1471, "河南省"));
        proviceList.add(new AddressDO(1648, "湖北省"));
        proviceList.add(new AddressDO(1764, "湖南省"));
        proviceList.add(new AddressDO(1901, "广东省"));
        proviceList.add(new AddressDO(2044, "广西壮族自治区"));
        proviceList.add(new AddressDO(2168, "海南省"));
        proviceList.add(new AddressDO(2194, "四川省"));
        proviceList.add(new AddressDO(2397, "贵州省"));
        proviceList.add(new AddressDO(2495, "云南省"));
        proviceList.add(new AddressDO(2641, "西藏自治区"));
        proviceList.add(new AddressDO(2722, "陕西省"));
        proviceList.add(new AddressDO(2840, "甘肃省"));
        proviceList.add(new AddressDO(2941, "青海省"));
        proviceList.add(new AddressDO(2996, "宁夏回族自治区"));
        proviceList.add(new AddressDO(3023, "新疆维吾尔自治区"));
        proviceList.add(new AddressDO(3133, "天津"));
        proviceList.add(new AddressDO(3153, "上海"));
        proviceList.add(new AddressDO(3175, "北京"));
        proviceList.add(new AddressDO(3195, "重庆"));
        provicePacekage = new PackagingSpinnerImpl(proviceSpinner, proviceList, this, proviceBtn);
        provicePacekage.setLevel(1);
        provicePacekage.init();
    }

    /**
     * Fetches again when there is no city wrapper, no lookup yet, or the last city lookup used
     * another province id; otherwise it reopens the cached wrapper. Example: the province tag is
     * 882 and the last city load was for 762, so addressRequest(882, true) runs.
     */
    public void onCityClick(android.view.View v) {
        if (proviceBtn.getTag() == null) {
            toastLong("请先选择省份");
        } else {
            long id = getIdByBtnTag(proviceBtn.getTag());
            if (cityPackage == null || addressInfo == null || addressInfo.getCityParentId() != id) {
                addressRequest(id, true);
            } else {
                cityPackage.show(cityBtn.getText().toString());
            }
        }
    }

    /**
     * Same rule one level down, keyed on the city id. The server parameter is still called cityId.
     */
    public void onAreaClick(android.view.View v) {
        if (cityBtn.getTag() == null) {
            toastLong("请先选择城市");
        } else {
            long id = getIdByBtnTag(cityBtn.getTag());
            if (areaPackage == null || addressInfo == null || addressInfo.getAreaParentId() != id) {
                addressRequest(id, false);
            } else {
                areaPackage.show(areaBtn.getText().toString());
            }
        }
    }

    /**
     * Accepts Long or Integer tags. A null tag or any other type gives 0, and a Long is narrowed
     * to int by the cast.
     */
    private int getIdByBtnTag(Object tag) {
        int id = 0;
        if (tag instanceof Long) {
            id = (int) ((Long) tag).longValue();
        } else if (tag instanceof Integer) {
            id = ((Integer) tag).intValue();
        }
        return id;

    }

    /**
     * Stores the parent id for the requested level and the isCity flag on the shared addressInfo,
     * then starts the query. Because isCity is a single flag, the most recent request decides
     * which spinner the next result fills. addressInfo is the dialog's dismiss listener, so the
     * result is handled there.
     */
    private void addressRequest(long id, boolean isCity) {
        if (addressInfo == null) {
            addressInfo = new AddressRequestInfo();
        }
        if (isCity) {
            addressInfo.setCityParentId(id);
        } else {
            addressInfo.setAreaParentId(id);
        }
        addressInfo.setCity(isCity);
        RemoteManager remoteManager = RemoteManager.getSecurityRemoteManager();
        Request request = remoteManager.createQueryRequest(Config.getConfig().getProperty("uxiang.address.url"));
        request.addParameter("cityId", id);
        ProgressDialog progressDialog = showProgressDialog(R.string.app_read_data);
        progressDialog.setOnDismissListener(addressInfo);
        cityResponse = shenApplication.asyInvoke(new ThreadHelper(progressDialog, request));
    }

    /**
     * Prefers the wrapper's current selection. Without a wrapper it rebuilds an entry from the
     * label's tag and text, as in edit mode before a spinner is opened. It returns null when
     * neither exists.
     */
    public AddressDO getAddress(PackagingSpinner packagingSpinner, TextView button) {
        AddressDO addressDO = null;
        if (packagingSpinner != null) {
            addressDO = packagingSpinner.getAddressDO();
        } else {
            Object tag = button.getTag();
            if (tag != null) {
                addressDO = new AddressDO(getIdByBtnTag(tag), button.getText().toString());
            }
        }
        return addressDO;
    }

    /**
     * Sends the address id only in edit mode. Credentials come from userDO, the user id comes from
     * PreferenceUtil, and defaultValue is always 0.
     */
    public void request() {
        RemoteManager remoteManager = RemoteManager.getPostOnceRemoteManager();
        Request request = remoteManager.createPostRequest(Config.getConfig().getProperty("uxiang.addressaddoruodate.url"));
        if (!isCreateView) {
            request.addParameter("id", addressDO.getId());
        } 
        request.addParameter("userId", PreferenceUtil.getUserId());
        request.addParameter("userName", userDO.getUserName());
        request.addParameter("psw", userDO.getUserPsw());
        request.addParameter("proviceId", addressDO.getProviceId());
        request.addParameter("cityId", addressDO.getCityId());
        request.addParameter("areaId", addressDO.getAreaId());
        request.addParameter("consignee", addressDO.getUserName());
        request.addParameter("address", addressDO.getAddress());
        request.addParameter("cellphone", addressDO.getCellPhone());
        request.addParameter("defaultValue", 0);
        // The dismiss listener, which reads the result, is registered before the task is
        // submitted.
        ProgressDialog progressDialog = showProgressDialog(R.string.app_up_data);
        progressDialog.setOnDismissListener(new AddressAddOrUpdateOnDismissListener());
        responseFuture = shenApplication.asyInvoke(new ThreadHelper(progressDialog, request));
    }

    /**
     * The addressId parameter is taken from addressDO's id.
     */
    public void requestDelAddress(long id) {
        RemoteManager remoteManager = RemoteManager.getPostOnceRemoteManager();
        Request request = remoteManager.createPostRequest(Config.getConfig().getProperty("uxiang.deladdress.url"));
        request.addParameter("addressId", addressDO.getId());
        request.addParameter("userId", PreferenceUtil.getUserId());
        request.addParameter("userName", userDO.getUserName());
        request.addParameter("psw", userDO.getUserPsw());
        ProgressDialog progressDialog = showProgressDialog(R.string.app_up_data);
        progressDialog.setOnDismissListener(new AddressDelOnDismissListener());
        responseFuture = shenApplication.asyInvoke(new ThreadHelper(progressDialog, request));
    }

    /**
     * Handles the save result once the progress dialog is dismissed. A missing future, or a null
     * response after get() was interrupted or failed (both only logged), shows the network failure
     * toast.
     */
    class AddressAddOrUpdateOnDismissListener implements DialogInterface.OnDismissListener {

        @Override
        public void onDismiss(DialogInterface dialog) {
            Response response = null;
            try {
                if (responseFuture == null) {
                    toastLong("网络请求失败");
                    return;
                } else {
                    // get() blocks the calling thread until the task finishes.
                    response = responseFuture.get();
                }
            } catch (InterruptedException ex) {
                logError(ex.toString(), ex);
            } catch (ExecutionException ex) {
                logError(ex.toString(), ex);
            }
            if (response == null) {
                toastLong("网络请求失败");
            } else if (response.isSuccess()) {
                try {
                    // Replaces addressDO with the server's copy parsed from the "data" object. On
                    // a JSON error the screen shows the failure toast and stays open.
                    JSONObject json = JsonUtil.getJsonObject(response.getModel()).getJSONObject("data");
                    addressDO = AddressHelper.getAddressInfo(json);
                } catch (JSONException e) {
                    toastLong("网络请求失败");
                    return;
                }
                toastShort("操作成功");
                // laiyuan 1 returns the saved address under the "addressDO" extra; any other value
                // returns a bare RESULT_OK.
                if(laiyuan ==1){
                    Intent data = new Intent();
                    data.putExtra("addressDO", addressDO);
                    setResult(RESULT_OK, data);
                    finish();
                }else{
                    setResult(RESULT_OK);
                    finish();
                }
               
               
            } else {
                // A non-success response shows the server's own message.
                toastLong(response.getMessage());
            }
        }
    }

    /**
     * Same failure handling as the save listener. On success it returns RESULT_OK with no data and
     * finishes.
     */
    class AddressDelOnDismissListener implements DialogInterface.OnDismissListener {

        @Override
        public void onDismiss(DialogInterface dialog) {
            Response response = null;
            try {
                if (responseFuture == null) {
                    toastLong("网络请求失败");
                    return;
                } else {
                    response = responseFuture.get();
                }
            } catch (InterruptedException ex) {
                logError(ex.toString(), ex);
            } catch (ExecutionException ex) {
                logError(ex.toString(), ex);
            }
            if (response == null) {
                toastLong("网络请求失败");
            } else if (response.isSuccess()) {
                toastShort("删除成功");
                setResult(RESULT_OK);
                finish();
            } else {
                toastLong(response.getMessage());
            }
        }
    }

    /**
     * Ties the shared spinner wrapper to this screen so a selection clears every level below it.
     */
    class PackagingSpinnerImpl extends PackagingSpinner {

        public PackagingSpinnerImpl(Spinner spinner, List<AddressDO> list, Context context, TextView btn) {
            super(spinner, list, context, btn);
        }

        @Override
        public void handleOnItemSelected() {
            // Level 1 drops the city and area wrappers, resets both labels to their default
            // strings and nulls their tags. After that, onAreaClick demands a city, and getAddress
            // returns null for both until they are picked again. Level 2 clears only the area, and
            // level 3 clears nothing.
            if (getLevel() == 1) {
                cityPackage = null;
                areaPackage = null;
                cityBtn.setText(getResources().getString(R.string.address_detail_city));
                areaBtn.setText(getResources().getString(R.string.address_detail_area));
                cityBtn.setTag(null);
                areaBtn.setTag(null);
            } else if (getLevel() == 2) {
                areaPackage = null;
                areaBtn.setText(getResources().getString(R.string.address_detail_area));
                areaBtn.setTag(null);
            }
        }
    }

    /**
     * Serves both as the dismiss listener for region lookups and as the cache key store that the
     * click handlers compare against.
     */
    class AddressRequestInfo implements DialogInterface.OnDismissListener {

        private boolean isCity;
        /**
         * Both stay 0 until the first lookup at that level, and they are set when the request
         * starts, before any response arrives.
         */
        private long cityParentId;
        private long areaParentId;

        @Override
        public void onDismiss(DialogInterface dialog) {
            if (cityResponse != null) {
                try {
                    Response response = cityResponse.get();
                    List<AddressDO> cityAddressList = AddressHelper.getList((JSONObject) response.getModel());
                    if (!CollectionUtil.isEmpty(cityAddressList)) {
                        if (isCity) {
                            cityPackage = new PackagingSpinnerImpl(citySpinner, cityAddressList, AddressAddOrEditActivity.this, cityBtn);
                            cityPackage.setLevel(2);
                            cityPackage.init();
                            cityPackage.show(cityBtn.getText().toString());
                        } else {
                            areaPackage = new PackagingSpinnerImpl(areaSpinner, cityAddressList, AddressAddOrEditActivity.this, areaBtn);
                            areaPackage.setLevel(3);
                            areaPackage.init();
                            areaPackage.show(areaBtn.getText().toString());
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    toastLong("网络请求失败");
                }
            }
        }

        public boolean isCity() {
            return isCity;
        }

        public void setCity(boolean isCity) {
            this.isCity = isCity;
        }

        public long getCityParentId() {
            return cityParentId;
        }

        public void setCityParentId(long cityParentId) {
            this.cityParentId = cityParentId;
        }

        public long getAreaParentId() {
            return areaParentId;
        }

        public void setAreaParentId(long areaParentId) {
            this.areaParentId = areaParentId;
        }

    }
}
