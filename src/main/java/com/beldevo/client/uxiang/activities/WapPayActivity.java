/*
 * Shows a web payment page for an order and reports the outcome back to the activity that started
 * it. onCreate reads the order from the intent, configures the WebView, installs a JavaScript
 * bridge named "pay" and loads the configured payment URL with the order id appended. The page
 * calls clickOnAndroid on that bridge, and the handler checks the current page's site, puts
 * isSuccess into the result intent and finishes. The url field is shared by the initial load and
 * by that site check.
 */
package com.beldevo.client.uxiang.activities;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import com.beldevo.client.uxiang.R;
import com.beldevo.client.uxiang.activities.common.BaseActivity;
import com.beldevo.client.uxiang.biz.OrderGenDO;
import com.beldevo.client.uxiang.config.Config;

/**
 * 用于使用webview网页支付
 */
@SuppressLint("SetJavaScriptEnabled")
public class WapPayActivity extends BaseActivity {
	
	private ProgressBar progressBar;
	private WebView webView;
	/**
	 * Full payment address, the config base plus an orderId query, for example base?orderId=123;
	 * the bridge compares the current page against it.
	 */
	private String url;
	/**
	 * Created on the main thread, so runnables posted to it run there.
	 */
	private Handler mHandler = new Handler();
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.wap_pay);
		
		progressBar = (ProgressBar) this.findViewById(R.id.wap_progress_bar);
		webView = (WebView) this.findViewById(R.id.wap_webview);
		
		
		OrderGenDO orderGenDO = null;
		Bundle bunde = this.getIntent().getExtras();
		if(bunde!=null){
			orderGenDO = (OrderGenDO) bunde.getSerializable("orderGenDO");
		}
		
		webView.setScrollBarStyle(WebView.SCROLLBARS_OUTSIDE_OVERLAY);
		webView.setHorizontalScrollBarEnabled(false);
		webView.getSettings().setSupportZoom(true);
		webView.getSettings().setBuiltInZoomControls(true);
		webView.setHorizontalScrollbarOverlay(true);
		webView.getSettings().setJavaScriptEnabled(true);
		
		this.addClickLisener();
		
		url = Config.getConfig().getProperty("uxiang.wappay.url");
		url += "?orderId="+orderGenDO.getOrderId();
		// Every link is loaded inside this WebView rather than handed to another app, and page
		// start and finish show and hide the progress bar.
		webView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				view.loadUrl(url);
				return true;
			}

			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				super.onPageStarted(view, url, favicon);
				progressBar.setVisibility(View.VISIBLE);
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
				progressBar.setVisibility(View.GONE);
			}

		});
		
		loadUrl(webView, url);
		
	}
	
	
	private void addClickLisener(){
		webView.addJavascriptInterface(new Object() {
			
			@JavascriptInterface
			public void clickOnAndroid(final int code) {
				// Bridge calls arrive on a WebView background thread, so the work is posted to the
				// main thread where the WebView and the activity can be used.
				mHandler.post(new Runnable() {
					public void run() {
						// 只接受支付页所在站点的页面报告的结果
						Uri page = Uri.parse(webView.getUrl()), payPage = Uri.parse(url);
						// Scheme and authority (host and port) must both match the pay URL; a page
						// from another site returns without setting any result.
						if (!payPage.getScheme().equals(page.getScheme()) || !payPage.getAuthority().equals(page.getAuthority())) {
							return;
						}
						Intent data = new Intent();
						// Only code 1 counts as success; any other value is reported as failure.
						if(code==1){
							data.putExtra("isSuccess", true);
							toastLong("支付成功");
						}else{
							data.putExtra("isSuccess", false);
							toastLong("支付失败");
						}
						// RESULT_OK is used for both outcomes, so the caller reads isSuccess to
						// tell them apart.
						WapPayActivity.this.setResult(Activity.RESULT_OK, data);
						WapPayActivity.this.finish();
					}
				});
			}
		}, "pay");
	}
	
	
	
	private void loadUrl(final WebView view, final String url) {
		mHandler.post(new Runnable() {  
	        public void run() {  
	        	view.loadUrl(url);  
	        }  
		});
	}  
	
	
	@Override
	public void handleBack(View v) {
		this.finish();
	}
	

}
