/*
 * Shows a titled web page chosen by the intent extras "title", "url" and "content". A URL with one
 * particular host first launches another installed app's main screen. A URL containing ".apk" is
 * queued with the system download manager, and the activity is finished. Otherwise, non-blank
 * "content" is rendered as inline HTML, three fixed titles load an asset file with "[version]"
 * filled in, and any other title loads the URL directly. Pages built from local HTML get a
 * JavaScript bridge named "aboutus", and the progress bar is hidden when a page finishes loading.
 */
package com.beldevo.client.uxiang.activities;

import android.annotation.SuppressLint;
import android.app.DownloadManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.beldevo.client.uxiang.R;
import com.beldevo.client.uxiang.activities.common.BaseActivity;

import java.io.BufferedReader;
import java.io.InputStreamReader;

@SuppressLint("SetJavaScriptEnabled")
public class AboutusActivity extends BaseActivity{
	private TextView titleTv;
	private ProgressBar progressBar;
	private WebView webView;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.about_us);
		String title = getIntent().getStringExtra("title");
		String url = getIntent().getStringExtra("url");
		
		// The other app is started through an explicit component with ACTION_MAIN. This activity
		// does not finish here, so it goes on to set up its own page.
		if (url != null && url.contains("weixin.qq.com")) {
			Intent intent = new Intent();
			ComponentName cmp=new ComponentName("com.tencent.mm","com.tencent.mm.ui.LauncherUI");
			intent.setAction(Intent.ACTION_MAIN);
			intent.setComponent(cmp);
			startActivity(intent);
			
		}
		
		if (url != null && url.contains(".apk")) {
			DownloadManager downloadManager;
			DownloadManager.Request request;
			downloadManager = (DownloadManager)shenApplication.getSystemService(Context.DOWNLOAD_SERVICE);
			request = new DownloadManager.Request(Uri.parse(url));
			// The file is saved in a "download_" folder under the app's external files directory
			// with a fixed name, so every download uses the same file name.
			request.setDestinationInExternalFilesDir(shenApplication, "download_", "jhlshop.apk");
			Toast.makeText(shenApplication, "正在下载请耐心等待", Toast.LENGTH_SHORT).show();
			downloadManager.enqueue(request);
			finish();
			
		}
		String content = getIntent().getStringExtra("content");
		
		
		titleTv = (TextView)findViewById(R.id.about_us_tv);
		webView = (WebView)findViewById(R.id.about_us_wb);
		progressBar = (ProgressBar)findViewById(R.id.loadingbar);
		WebSettings webSettings = webView.getSettings();
		webSettings.setSupportZoom(true);
		webSettings.setBuiltInZoomControls(true);
		webSettings.setLoadsImagesAutomatically(true);
		// 设置字符编码
		webView.getSettings().setDefaultTextEncodingName("utf-8");
		webView.getSettings().setJavaScriptEnabled(true);
		titleTv.setText(title);
		webView.setWebViewClient(new MyWebviewclient());
		// Content that is blank or only whitespace falls through to the title checks.
		if(content != null && !content.trim().equals("")) {
			webView.addJavascriptInterface(this, "aboutus");
			webView.loadDataWithBaseURL(null, content, "text/html", "utf-8", null);
		} else if(title.equals("关于我们") || title.equals("服务协议") || title.equals("使用帮助")) {
			webView.addJavascriptInterface(this, "aboutus");
			logError(shenApplication.getVersionName());
			// In this branch url is an asset path, not a web address. The base URL makes relative
			// links in the HTML resolve against the assets html folder.
			final String html = getFromAssets(url).replace("[version]", shenApplication.getVersionName());
			webView.loadDataWithBaseURL("file:///android_asset/html/", html, "text/html", "utf-8", null);
		}else {

			webView.loadUrl(url);
		}	
	
	}
	class MyWebviewclient extends WebViewClient{
		@Override
		public void onPageFinished(WebView view, String url) {
			super.onPageFinished(view, url);
			progressBar.setVisibility(View.GONE);
		}
	}
	
	/**
	 * Page JavaScript calls this as aboutus.call(number), and it starts a direct phone call to
	 * that number.
	 */
	@JavascriptInterface
	public void call(String phnum) {
		Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + phnum));
		startActivity(intent);
	}
	
	@Override
	public void handleBack(View v) {
		finish();
	}
	
	 /**   
     * 读取assets资源文件   
     */    
    public String getFromAssets(String  fileName){    
        // Lines are joined without separators. Any read failure is printed, and the method returns
        // an empty string.
        try (InputStreamReader inputReader = new InputStreamReader( getResources().getAssets().open(fileName)); 
        	BufferedReader bufReader = new BufferedReader(inputReader)) { 
        	String line="";
        	String Result=""; 
        	while((line = bufReader.readLine()) != null)
        	Result += line; 
        	return Result; 
            
        } catch (Exception e) {    
            e.printStackTrace();    
        }    
        return "";    
    }    
}
