/*
 * Shows a list of cities so the user can pick a service area. onCreate builds the views, then
 * lists the cities cached in the application; when that cache is empty it asks the server instead,
 * and onPostExecute turns the reply into AreaDO objects and lists them on the UI thread. Choosing
 * a city saves it to preferences, returns it to the caller with RESULT_OK, sends a background
 * request that binds the client id to that city, and closes the screen. A loading panel with a
 * progress bar and a retry button is shown in place of the list until data arrives, and a config
 * flag can append a test city.
 */
package com.beldevo.client.uxiang.activities;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.beldevo.client.uxiang.R;
import com.beldevo.client.uxiang.activities.common.BaseActivity;
import com.beldevo.client.uxiang.activities.common.ThreadAid;
import com.beldevo.client.uxiang.activities.common.ThreadListener;
import com.beldevo.client.uxiang.androidext.ShenApplication;
import com.beldevo.client.uxiang.biz.AreaDO;
import com.beldevo.client.uxiang.biz.json.CityHelper;
import com.beldevo.client.uxiang.config.Config;
import com.beldevo.client.uxiang.remote.RemoteManager;
import com.beldevo.client.uxiang.remote.Request;
import com.beldevo.client.uxiang.remote.Response;
import com.beldevo.client.uxiang.util.CollectionUtil;
import com.beldevo.client.uxiang.util.JsonUtil;
import com.beldevo.client.uxiang.util.PreferenceUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.TreeSet;

import org.json.JSONObject;

/**
 * Receives the reply to the city list query as a ThreadListener; the reply to the client id bind
 * goes to the inner Report class instead.
 */
public class CityChooseActivity extends BaseActivity implements ThreadListener {

    private ListView listView;

    private FrameLayout largeLoadingLayout;

    private ProgressBar largeProgressBar;

    private Button largeRefButton;

    /**
     * Holds every shown row. showCitys only appends, so init creates a new adapter before each
     * refresh.
     */
    private ListAdapter listAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.city_choose);
        init();

        // The list cached in the application saves a network round trip; showCitys stores it again
        // after each load.
        List<AreaDO> cityList = shenApplication.getCityList();
        if(CollectionUtil.isEmpty(cityList)) {
            request();
        } else {
            showCitys(cityList);
        }
    }

    /**
     * Appends one City row per area, plus the test area when the config value uxiang.addtest.city
     * is exactly "true"; the test area goes only into the adapter, not into the cached list. Then
     * it caches the list, swaps the loading panel for the list and refreshes it. It touches views,
     * which is why onPostExecute posts it to the UI thread.
     */
    private void showCitys(List<AreaDO> cityList) {
        for(AreaDO areDO : cityList) {
            City city = new City(areDO.getName(), areDO.getId(), areDO);
            listAdapter.addCity(city);
        }
        String isAddTestCity = Config.getConfig().getProperty("uxiang.addtest.city");
        if("true".equals(isAddTestCity)) {
            AreaDO testArea = genTestArea();
            City testCity = new City(testArea.getName(), testArea.getId(), testArea);
            listAdapter.addCity(testCity);
        }
        shenApplication.setCityList(cityList);
        setViewVisiableBySynchronization(listView);
        setViewGoneBySynchronization(largeLoadingLayout);
        listAdapter.notifyDataSetChanged();
    }

    /**
     * Builds a fixed AreaDO with hard-coded id, names and image links; it is used only when the
     * test city flag is on.
     */
    private AreaDO genTestArea() {
        AreaDO area = new AreaDO();
        area.setId(3239l);
        area.setCoopName("本地区由总部牛仓提供");
        area.setPostArea("北至平总办公室，南至台湾，东至太平洋，西至喜马拉雅山隔壁");
        area.setName("测试市");
        area.setPostAreaImgs("http://img03.taobaocdn.com/imgextra/i3/54937490/T2MCstXbXaXXXXXXXX_!!54937490.jpg");
        area.setFreePostImgs("http://img01.taobaocdn.com/imgextra/i1/54937490/T21oQrXeXXXXXXXXXX_!!54937490.png,http://img03.taobaocdn.com/imgextra/i3/54937490/T2Y5sqXitaXXXXXXXX_!!54937490.png");
        return area;
    }

    /**
     * Starts the city list query in the background; this activity's onPostExecute receives the
     * reply.
     */
    private void request() {
        RemoteManager remoteManager = RemoteManager.getFullFeatureRemoteManager();
        Request request = remoteManager.createQueryRequest(Config.getConfig().getProperty("uxiang.city.list.url"));
        shenApplication.asyInvoke(new ThreadAid(this, request));
    }

    private void init() {
        initData();
        initView();
        initViewContent();
    }

    private void initData() {
        listAdapter = new ListAdapter();

    }

    /**
     * Handles the reply to the client id bind: success finishes the activity, and a null or failed
     * reply shows a toast asking for a refresh.
     */
    private class Report implements ThreadListener {
        @Override
        public void onPostExecute(Response response) {
            if (response != null && response.isSuccess()) {
                finish();
            } else {
                toastLong("网络请求失败，请重新刷新");
            }
        }
    }

    /**
     * Sends the client id held in ShenApplication, the chosen city id and a userRefer of 1. The
     * reply goes to Report, not to this activity's onPostExecute.
     */
    public void bindClientId(ItemForView item) {
        RemoteManager remoteManager = RemoteManager.getFullFeatureRemoteManager();
        Request request = remoteManager.createQueryRequest(Config.getConfig().getProperty("uxiang.binder.clientid.url"));
        request.addParameter("clientId", ShenApplication.clientId);
        request.addParameter("cityId", item.cityId);
        request.addParameter("userRefer", 1);
        logError(request.toString());

        shenApplication.asyInvoke(new ThreadAid(new Report(), request));
    }


    /**
     * Called with the reply to the city list query. Both branches post their view changes through
     * runOnUiThread. A null or failed reply hides the spinner and shows the retry button, and the
     * loading panel stays in place of the list.
     */
    @Override
    public void onPostExecute(Response response) {

        if (response != null && response.isSuccess()) {// 连接服务器成功
            JSONObject json = JsonUtil.getJsonObject(response.getModel());
            final List<AreaDO> list = CityHelper.getList(json);
            runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    showCitys(list);
                }
            });

        } else {    // 连接服务器失败
            runOnUiThread(new Runnable() {
                public void run() {
                    setViewGoneBySynchronization(largeProgressBar);
                    setViewVisiableBySynchronization(largeRefButton);
                    toastShort("网络请求失败，请重新刷新");
                }
            });

        }
    }

    /**
     * The retry button gets ClearClickLister, which queries again without rebuilding the adapter.
     */
    private void initView() {

        listView = (ListView) findViewById(R.id.list);
        largeLoadingLayout = (FrameLayout) findViewById(R.id.large_more_process_framelayout);
        largeProgressBar = (ProgressBar) findViewById(R.id.largeloadbar);
        largeRefButton = (Button) findViewById(R.id.largeloadref);
        largeRefButton.setOnClickListener(new ClearClickLister());
    }

    private void initViewContent() {
        listView.setAdapter(listAdapter);
        listView.setOnItemClickListener(new ChooseCityListener());

        // Starting state: the loading panel and spinner are visible, while the retry button and
        // list stay hidden until data or a failure arrives.
        setViewVisiableBySynchronization(largeLoadingLayout, largeProgressBar);
        setViewGoneBySynchronization(largeRefButton, listView);
    }

    private class ChooseCityListener implements AdapterView.OnItemClickListener {

        @Override
        public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
            // isEnabled makes group rows unclickable, so only City rows, which carry an AreaDO,
            // reach this point.
            ItemForView item = listAdapter.getItem(position);
            PreferenceUtil.updateCityInfo(item.name, item.cityId, item.areaDO.getCoopName());
            Intent intentCallBack = new Intent();
            intentCallBack.putExtra("areaDO", item.areaDO);
            setResult(Activity.RESULT_OK, intentCallBack);
            // The city is stored and returned before the bind request is sent, and the activity
            // finishes without waiting for the bind reply.
            bindClientId(item);
            finish();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        // A first back key press, not an auto-repeat, goes to goToScreen instead of the default
        // close; returning true consumes the event.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && (event.getRepeatCount() == 0)) {
            goToScreen();
            return true;
        }

        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void handleBack(View v) {
        finish();
    }

    /**
     * init creates a new adapter and resets the loading views before the new query, so rows from
     * an earlier load are not appended twice.
     */
    public void handleReflush(View v) {
        init();
        request();
    }


    /**
     * Row kinds used both as item.type and as the adapter's view types 0 and 1, which matches
     * getViewTypeCount returning 2.
     */
    private class DISPLAY_TYPE {

        public static final int GROUP = 0;

        public static final int CITY = 1;

    }

    /**
     * Header row with no city id and no area; addCityGroup records its position in the separator
     * set.
     */
    private class CityGroup extends ItemForView {
        public CityGroup(String name) {
            super(name, 0l, null);
            this.type = DISPLAY_TYPE.GROUP;
        }
    }

    private class City extends ItemForView {

        public City(String name, long id, AreaDO areaDO) {
            super(name, id, areaDO);
            this.type = DISPLAY_TYPE.CITY;
        }
    }

    /**
     * Shared row data. type picks the layout in getView, and areaDO is null only for group rows.
     */
    private class ItemForView {
        public String name;

        public long cityId;

        public int type;

        public AreaDO areaDO;

        public ItemForView(String name, long id, AreaDO areaDO) {
            this.name = name;
            this.cityId = id;
            this.areaDO = areaDO;
        }
    }

    private void show(String imgUrl){
        Intent intent = new Intent(this, ZoomImageActivity.class);
        intent.putExtra("imgUrl",imgUrl);
        startActivity(intent);
    }

    /**
     * Keeps rows in insertion order and the positions of group rows in mSeparatorsSet.
     * getItemViewType reads that set, while getView inflates by item.type, so groups must be added
     * through addCityGroup for the two to agree.
     */
    private class ListAdapter extends BaseAdapter {
        private List<ItemForView> mDatas = new ArrayList<ItemForView>();
        private LayoutInflater mInflater;
        private TreeSet<Integer> mSeparatorsSet = new TreeSet<Integer>();

        public ListAdapter() {
            mInflater = (LayoutInflater) CityChooseActivity.this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        public void addCity(City city) {
            mDatas.add(city);
        }

        public void addCityGroup(CityGroup cityGroup) {
            mDatas.add(cityGroup);
            mSeparatorsSet.add(mDatas.size() - 1);
        }

        @Override
        public int getViewTypeCount() {
            return 2;
        }

        @Override
        public int getItemViewType(int position) {
            return mSeparatorsSet.contains(position) ? DISPLAY_TYPE.GROUP : DISPLAY_TYPE.CITY;
        }

        @Override
        public boolean isEnabled(int position) {
            return DISPLAY_TYPE.CITY == getItemViewType(position);
        }

        @Override
        public int getCount() {
            return mDatas == null ? 0 : mDatas.size();
        }

        @Override
        public ItemForView getItem(int position) {
            // Returns null for a position past the end instead of throwing.
            return position < mDatas.size() ? mDatas.get(position) : null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Reuses convertView and its ViewHolder when one is given. The list only recycles a
            // view for a row of the same view type, so the holder's fields match the kind of row.
            ViewHolder holder = null;
            final ItemForView item = getItem(position);
            if (convertView == null) {
                holder = new ViewHolder();
                switch (item.type) {
                    case DISPLAY_TYPE.GROUP:
                        convertView = mInflater.inflate(R.layout.city_choose_row_city_group, null);
                        holder.titleView = (TextView) convertView.findViewById(R.id.title);
                        break;
                    case DISPLAY_TYPE.CITY:
                        convertView = mInflater.inflate(R.layout.city_choose_row_city, null);
                        holder.titleView = (TextView) convertView.findViewById(R.id.title);
                        holder.hintView = (TextView) convertView.findViewById(R.id.row_hint);
                        holder.postAreaTv = (TextView) convertView.findViewById(R.id.post_area);
                        holder.mapTv = (TextView) convertView.findViewById(R.id.map_tv);
                        break;
                }
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            // Names longer than 6 characters are cut to their first 6; for example, an 8-character
            // name shows only characters 0 through 5.
            holder.titleView.setText(item.name.length() > 6 ? item.name.substring(0, 6) : item.name);
            // hintView is set only for city rows, so group rows skip the area details. The map
            // text view keeps its image URL in its tag, and a click opens that URL in
            // ZoomImageActivity.
            if(holder.hintView != null) {
                if(item.areaDO != null) {
                    holder.hintView.setText(item.areaDO.getCoopName());
                    holder.postAreaTv.setText(item.areaDO.getPostArea());
                    holder.mapTv.setTag(item.areaDO.getPostAreaImgs());
                    holder.mapTv.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            String mapUrl = (String)view.getTag();
                            show(mapUrl);
                        }
                    });
                }
            }
            return convertView;
        }

        private class ViewHolder {

            TextView titleView;
            TextView hintView;
            TextView postAreaTv;
            TextView mapTv;
        }
    }

    /**
     * Handles only the retry button: it swaps the button for the spinner and queries again,
     * reusing the current adapter.
     */
    class ClearClickLister implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.largeloadref:
                    setViewGoneBySynchronization(largeRefButton);
                    setViewVisiableBySynchronization(largeProgressBar);
                    request();
                    break;
            }
        }
    }

}
