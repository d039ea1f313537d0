/*
 * Looks up a product by the bar code passed in the launching intent and, once found, opens its
 * detail screen and closes itself. onCreate reads the code and wires the views, request sends an
 * asynchronous query with the city and bar code, and ThreadAid calls back into onPostExecute with
 * the response. A failed call leaves this screen open with the loading area hidden, so the refresh
 * button can send the same request again through reflush.
 */
package com.beldevo.client.uxiang.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import com.beldevo.client.uxiang.R;
import com.beldevo.client.uxiang.activities.common.BaseActivity;
import com.beldevo.client.uxiang.activities.common.ThreadAid;
import com.beldevo.client.uxiang.activities.common.ThreadListener;
import com.beldevo.client.uxiang.biz.ItemDO;
import com.beldevo.client.uxiang.biz.json.ItemHelper;
import com.beldevo.client.uxiang.config.Config;
import com.beldevo.client.uxiang.remote.RemoteManager;
import com.beldevo.client.uxiang.remote.Request;
import com.beldevo.client.uxiang.remote.Response;
import com.beldevo.client.uxiang.util.JsonUtil;

import org.json.JSONObject;

/**
 * 根据条形码直接调用得到具体商品，然后直接跳转到商品详情页面
 */
public class TmpDetailActivity extends BaseActivity implements ThreadListener {
	
	private FrameLayout largeLoadingLayout;
	private ProgressBar largeProgressBar;
	private Button largeRefButton;
	/**
	 * Stays null when the intent has no extras; whatever value it holds is sent in every request,
	 * retries included.
	 */
	private String barCode;
	private ItemDO itemDO;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.tmp_detail);
		
		Bundle bunde = this.getIntent().getExtras();
		if(bunde!=null){
			barCode = bunde.getString("barCode");
		}
		
		this.largeLoadingLayout = (FrameLayout) this.findViewById(R.id.large_more_process_framelayout);
		this.largeProgressBar = (ProgressBar) this.findViewById(R.id.largeloadbar);
		this.largeRefButton = (Button) this.findViewById(R.id.largeloadref);
		this.largeRefButton.setOnClickListener(new ClearClickLister());
		
		this.request();
	}
	
	
	private void reflush() {
		this.request();
	}
	
	
	private void request(){
		RemoteManager remoteManager = RemoteManager.getFullFeatureRemoteManager();
		// The query URL comes from the config key uxiang.barcode.url, and the city id comes from
		// the area currently held by the application.
		Request request = remoteManager.createQueryRequest(Config.getConfig().getProperty("uxiang.barcode.url"));
		request.addParameter("cityId", this.shenApplication.getAreaDO().getId());
		request.addParameter("barCode", barCode);
		// ThreadAid is given this activity as its listener, so the result arrives through
		// onPostExecute.
		shenApplication.asyInvoke(new ThreadAid(this, request));
	}
	
	
	@Override
	public void onPostExecute(final Response response) {
		// Work moves to the UI thread because the callback touches views, shows toasts and starts
		// activities.
		this.runOnUiThread(new Runnable() {
			public void run() {
				boolean isSuccess = false;
				if(response!=null && response.isSuccess()) {
					isSuccess = true;
					itemDO = new ItemDO();
					JSONObject json = JsonUtil.getJsonObject(response
							.getModel());
					ItemHelper.getDetail(json, itemDO);

					// A parsed id of zero or below means the bar code matched no product, so a
					// message is shown and the screen closes instead of opening an empty detail
					// page.
					if (itemDO.getId() > 0) {
						Intent intent = new Intent(
								TmpDetailActivity.this, ItemDetailActivity.class);
						intent.putExtra("itemDO", itemDO);
						TmpDetailActivity.this.startActivity(intent);
						TmpDetailActivity.this.finish();
					} else {
						TmpDetailActivity.this.toastLong("当前扫描结果没有商品");
						TmpDetailActivity.this.finish();
					}
				}
				// isSuccess stays false for a null or unsuccessful response.
				if(!isSuccess){
					largeLoadingLayout.setVisibility(View.GONE);
					toastShort("加载失败");
				}
			}
		});
	}

	
	
	@Override
	public void handleBack(View v) {
		this.finish();
	}
	
	
	class ClearClickLister implements View.OnClickListener{
		public void onClick(View v) {
			// Only the refresh button triggers a retry; other view ids are ignored.
			switch (v.getId()) {
			case R.id.largeloadref:
				reflush();
				break;
			default:
				break;
			}
		}
	}

	

}
