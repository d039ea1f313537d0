/*
 * Shows the delivery-area details for the city currently selected in the application object. On
 * creation it reuses a PostAreaDO already cached on that city's AreaDO. Otherwise it posts the
 * device id and city id, runs the request asynchronously behind a progress dialog, and handles the
 * result when that dialog is dismissed. A successful reply is parsed, cached back onto the AreaDO
 * so later visits skip the network, and bound to the text and image views. Tapping the area map
 * opens it full screen in ZoomImageActivity.
 */
package com.beldevo.client.uxiang.activities;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.beldevo.client.uxiang.R;
import com.beldevo.client.uxiang.activities.common.BaseActivity;
import com.beldevo.client.uxiang.activities.common.ThreadHelper;
import com.beldevo.client.uxiang.biz.AreaDO;
import com.beldevo.client.uxiang.biz.PostAreaDO;
import com.beldevo.client.uxiang.biz.json.CityHelper;
import com.beldevo.client.uxiang.config.Config;
import com.beldevo.client.uxiang.remote.RemoteManager;
import com.beldevo.client.uxiang.remote.Request;
import com.beldevo.client.uxiang.remote.Response;
import com.beldevo.client.uxiang.util.JsonUtil;
import com.beldevo.client.uxiang.util.PreferenceUtil;
import com.beldevo.client.uxiang.util.StringUtil;

import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;

import org.json.JSONObject;

public class PostAreaActivity extends BaseActivity {

    private TextView currCityTv;

    private TextView        serviceNameTv;
    private TextView        servicePostTv;
    private TextView        serviceDespTv;
    private TextView        servicePostAreaTv;
    private TextView        serviceTeseTv;
    private TextView        serviceNoteTv;
    private ImageView       serviceLogoIv;
    private ImageView       servicePostAreaIv;


    /**
     * Result of the asynchronous request started in request(). It is read by the dismiss listener
     * and stays null until request() has run.
     */
    private Future<Response>  responseFuture;

    /**
     * City whose delivery info is shown. It is taken from the application in onCreate and supplies
     * the city label in initData.
     */
    private AreaDO            areaDO;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.post_area);

        // The views must be bound before either branch below, because initData writes into them.
        initView();

        areaDO = shenApplication.getAreaDO();
        // With no selected city nothing is loaded, and the views keep their layout defaults.
        if (areaDO != null) {
            // A PostAreaDO cached on the city by an earlier successful request is reused without a
            // network call.
            if (areaDO.getPostAreaDO() == null) {
                request();
            } else {
                initData(areaDO.getPostAreaDO());
            }
        }
    }

    /**
     * Opens the given image URL in ZoomImageActivity, passing it as the imgUrl extra.
     */
    private void show(String imgUrl){
        Intent intent = new Intent(PostAreaActivity.this,ZoomImageActivity.class);
        intent.putExtra("imgUrl",imgUrl);
        startActivity(intent);
    }

    private void initView() {
        currCityTv = (TextView) findViewById(R.id.post_area_curr_city);

        serviceNameTv=(TextView) findViewById(R.id.service_name_tv);
        servicePostTv=(TextView)findViewById(R.id.service_post_tv);
        serviceDespTv=(TextView)findViewById(R.id.service_desp_tv);
        servicePostAreaTv=(TextView)findViewById(R.id.service_post_area_tv);
        serviceTeseTv=(TextView)findViewById(R.id.service_tese_tv);
        serviceNoteTv=(TextView)findViewById(R.id.service_note_tv);

        serviceLogoIv=(ImageView)findViewById(R.id.service_logo_iv);
        servicePostAreaIv=(ImageView)findViewById(R.id.service_post_area_iv);
    }

    /**
     * Fills the views from postAreaDO. It also reads areaDO for the city name, so areaDO must
     * already be set.
     */
    private void initData(final PostAreaDO postAreaDO) {
        currCityTv.setText(areaDO.getName());


        serviceNameTv.setText(postAreaDO.getChaoshiName());
        servicePostTv.setText(postAreaDO.getPostMode());
        serviceDespTv.setText(postAreaDO.getPostTerms());
        servicePostAreaTv.setText(postAreaDO.getPostAreaStr());
        serviceTeseTv.setText(postAreaDO.getSpecialService());
        serviceNoteTv.setText(postAreaDO.getNote());

        shenApplication.display(serviceLogoIv,postAreaDO.getChaoshiLogo());

        // The map image and its tap-to-zoom listener are set only when a map URL is present;
        // otherwise the image view gets no click handler.
        if(!StringUtil.isBlank(postAreaDO.getPostAreaMapUrl())) {

            shenApplication.display(servicePostAreaIv,postAreaDO.getPostAreaMapUrl());

            servicePostAreaIv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    show(postAreaDO.getPostAreaMapUrl());
                }
            });
        }

    }


    /**
     * Builds a one-shot POST to the configured area URL and hands it, with the progress dialog, to
     * ThreadHelper. The dismiss listener is attached before the task starts, so the result is
     * consumed once the dialog closes.
     */
    public void request() {
        RemoteManager remoteManager = RemoteManager.getPostOnceRemoteManager();
        Request request = remoteManager.createPostRequest(Config.getConfig().getProperty(
                "uxiang.postarea.url"));
        request.addParameter("deviceId", PreferenceUtil.getDeviceId());
        // The city id is read from the application again, so a city must still be selected at this
        // point.
        request.addParameter("cityId", shenApplication.getAreaDO().getId());

        ProgressDialog progressDialog = showProgressDialog(R.string.app_up_data);
        progressDialog.setOnDismissListener(new PostAreaOnDismissListener());

        responseFuture = shenApplication.asyInvoke(new ThreadHelper(progressDialog, request));
    }


    /**
     * Turns the finished request into UI updates; it runs when the progress dialog is dismissed.
     */
    class PostAreaOnDismissListener implements DialogInterface.OnDismissListener {

        @Override
        public void onDismiss(DialogInterface dialogInterface) {
            Response response = null;
            try {
                if(responseFuture == null) {
                    toastLong("网络请求失败");
                    return;
                }
                // get() blocks until the request completes. An interrupt or execution failure is
                // logged and leaves response null, which leads to the failure toast below.
                response = responseFuture.get();
            } catch (InterruptedException e) {
                logError(e.toString(), e);
            } catch (ExecutionException e) {
                logError(e.toString(), e);
            }

            if (response == null) {
                toastLong("网络请求失败");
            } else if (response.isSuccess()) {
                JSONObject jsonObject = JsonUtil.getJsonObject(response.getModel());
                PostAreaDO postAreaDO = CityHelper.getPostAreaDO(jsonObject);
                // A reply that parses to no PostAreaDO is treated the same as a network failure.
                if(postAreaDO==null){
                    toastLong("网络请求失败");
                }else{
                    // Caching the result on the shared AreaDO lets onCreate skip the request next
                    // time for the same city.
                    shenApplication.getAreaDO().setPostAreaDO(postAreaDO);
                    initData(postAreaDO);
                }

            } else { // 服务端返回错误信息，提示用户
                toastLong(response.getMessage());
            }
        }

    }

}
