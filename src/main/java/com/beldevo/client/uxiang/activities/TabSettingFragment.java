/*
 * Builds the settings tab: it inflates one layout, attaches a listener to each row and switches
 * between the logged-in and logged-out panels. Screens started for a result come back to
 * onActivityResult under a request code: 3 city choice, 9 login, 10 register, 12 gallery pick, 13
 * camera capture, 14 crop. Changing the avatar runs as a chain: choice dialog, then gallery or
 * camera, then a 320x320 crop, then a Base64 JPEG upload whose result is read only when its
 * progress dialog is dismissed. The clickBtnStr field remembers which protected row sent the user
 * to login, so that screen can be opened once login succeeds. The upload and the version check
 * each keep a Future in a field, and their dismiss listeners read it with a blocking get.
 */
package com.beldevo.client.uxiang.activities;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DownloadManager;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.beldevo.client.uxiang.R;
import com.beldevo.client.uxiang.activities.common.NewThreadHelper;
import com.beldevo.client.uxiang.activities.common.ThreadAid;
import com.beldevo.client.uxiang.activities.common.ThreadHelper;
import com.beldevo.client.uxiang.activities.common.ThreadListener;
import com.beldevo.client.uxiang.androidext.ShenApplication;
import com.beldevo.client.uxiang.biz.AreaDO;
import com.beldevo.client.uxiang.biz.UserDO;
import com.beldevo.client.uxiang.biz.json.UserHelper;
import com.beldevo.client.uxiang.config.Config;
import com.beldevo.client.uxiang.remote.RemoteManager;
import com.beldevo.client.uxiang.remote.Request;
import com.beldevo.client.uxiang.remote.Response;
import com.beldevo.client.uxiang.util.Base64;
import com.beldevo.client.uxiang.util.JsonUtil;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;

import org.json.JSONException;
import org.json.JSONObject;

public class TabSettingFragment extends BaseFragment {
	
	private View wrapView;
	
	private TextView loginButton;
	private TextView registerButton;
	
	private Context mContext;
	private View checkVersionBtn;
	private View aboutUsBtn;
	private View feedbackBtn;
	private View introBtn;
	
	/**
	 * Holds "myOrderBtn", "myAddressBtn" or "myCouponBtn" when a protected row started the login,
	 * and null when the login button did; onActivityResult reads it under request 9 and then
	 * clears it.
	 */
	private String clickBtnStr;
	private View myAdressBtn;
	
	private View connectUsBtn;
	
	private Button logoutButton;
	private View nologinView;
	private View loginView;
	
	private View myOrderBtn;
	private View myCouponBtn;
	private View smsShareBtn;
	private View helpBtn;	
	private TextView areaTv;
	private View areaView;
	
	/**
	 * Dialog choices whose index equals the which argument in showDialog: 0 picks from the gallery
	 * (request 12), 1 takes a photo (request 13).
	 */
	private String[] items = new String[] { "选择本地图片", "拍照" };
	/* 头像名称 */
	private static final String IMAGE_FILE_NAME = "/faceImage.jpg";
	
	private ImageView faceView;
	
	private TextView unTextView;
	private TextView ubiTextView;
	/**
	 * User captured when an upload starts; UploadOnDismissListener puts the returned face URL on
	 * it and stores it back in the application.
	 */
	private UserDO userdo;
	private TextView txtSettingTitle;
	/**
	 * Set once a cropped bitmap is shown; from then on checkLogin no longer loads the face from
	 * the stored URL, so onResume keeps the local image.
	 */
	private boolean isHeadImgChanged = false;
	/**
	 * Filled from the version-check response and read later by the update button's listener, which
	 * passes it to DownloadManager.
	 */
	private String lastAndroidClientUrl;
	/**
	 * Pending version-check call, read by CheckVersion when the progress dialog closes.
	 */
	private Future<Response> checkVersionResponseFuture;
	
	/**
	 * Pending avatar upload, read by UploadOnDismissListener.
	 */
	private Future<Response> responseFuture;


	/**
	 * mContext is set first because every listener builds its Intents from it, and every view
	 * field is bound before initDataAndView, since that method and checkLogin read them.
	 */
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
		mContext = getActivity();	
		
		wrapView = inflater.inflate(R.layout.tab_setting, container, false);

		areaView = wrapView.findViewById(R.id.map_position_layout);		
		areaTv = (TextView)wrapView.findViewById(R.id.map_position_tv);
		
		nologinView = wrapView.findViewById(R.id.nologin_layout);
		loginView = wrapView.findViewById(R.id.login_layout);
		faceView = (ImageView)wrapView.findViewById(R.id.user_face_iv);
		unTextView = (TextView)wrapView.findViewById(R.id.user_un_tv);
		ubiTextView = (TextView)wrapView.findViewById(R.id.user_ubi_tv);
		loginButton = (TextView) wrapView.findViewById(R.id.login_bt);	
		txtSettingTitle = (TextView)wrapView.findViewById(R.id.txt_setting_title);
		registerButton = (TextView) wrapView.findViewById(R.id.register_bt);
		logoutButton = (Button) wrapView.findViewById(R.id.logout_bt);
		logoutButton.setOnClickListener(new LogoutClickListener());
		loginButton.setOnClickListener(new LoginClickListener());
		registerButton.setOnClickListener(new RegisterClickListener());
		
		myOrderBtn = wrapView.findViewById(R.id.my_order_btn);
		myOrderBtn.setOnClickListener(new MyOrderClickListener());
		
		myAdressBtn = wrapView.findViewById(R.id.my_adress_btn);
		myAdressBtn.setOnClickListener(new MyAdressClickListener());
		
		myCouponBtn = wrapView.findViewById(R.id.my_coupon_btn);
		myCouponBtn.setOnClickListener(new MyCouponClickListener());
		
		helpBtn = wrapView.findViewById(R.id.help_btn);
		helpBtn.setOnClickListener(new HelpClickListener());
		
		connectUsBtn = wrapView.findViewById(R.id.connect_us_btn);
		connectUsBtn.setOnClickListener(new ConnectUsClickListener());
		
		smsShareBtn = wrapView.findViewById(R.id.sms_share);
		smsShareBtn.setOnClickListener(new SmsShareClickListener());
		
		feedbackBtn = wrapView.findViewById(R.id.feedback_btn);
		feedbackBtn.setOnClickListener(new FeedbackClickListener());
		
		introBtn = wrapView.findViewById(R.id.intro_btn);
		introBtn.setOnClickListener(new IntroClickListener());
		
		checkVersionBtn = wrapView.findViewById(R.id.check_version_btn);
		checkVersionBtn.setOnClickListener(new CheckVersionClickListener());
		
		aboutUsBtn = wrapView.findViewById(R.id.about_us_btn);
		aboutUsBtn.setOnClickListener(new AboutUsClickListener());
		
		areaView.setOnClickListener(new ChooseCityClickListener());
		faceView.setOnClickListener(new ChangeHeadImgListener());
			
		
		initDataAndView();
		return wrapView;
	}
	
	/**
	 * When the application has a default area, the city row is disabled, the title comes from the
	 * "more_title" feature property and the SMS share row is hidden; otherwise the layout stays as
	 * inflated.
	 */
	private void initDataAndView(){
		areaTv.setText(shenApplication.getAreaDO().getName());		
		if(shenApplication.hasDefaultAreaDO()){
			areaView.setEnabled(false);
			txtSettingTitle.setText(Config.getConfig()
					.getFeatureProperties("more_title"));
		}
		if(shenApplication.hasDefaultAreaDO()){
			// Zero-by-zero layout params leave the row in the layout but give it no space, and its
			// divider is hidden alongside it.
			smsShareBtn.setLayoutParams(new LinearLayout.LayoutParams(0, 0));
			wrapView.findViewById(R.id.split_sms).setVisibility(View.GONE);
		}
		
		checkLogin();
	}
	
	/**
	 * Logged in: shows the user panel and logout button, and fills face, coin count and name only
	 * when the stored user id is above 0. Logged out: shows only the panel holding the login and
	 * register buttons.
	 */
	private void checkLogin(){
		if (shenApplication.isLogin()) {
			setViewVisiableBySynchronization(loginView);
			logoutButton.setVisibility(View.VISIBLE);			
			setViewGoneBySynchronization(nologinView);		
			UserDO userDO = shenApplication.getUserInfo();
			logError(userDO.toString());
			if(shenApplication.getUserDO().getUserId() > 0){
				if(!isHeadImgChanged){					
					shenApplication.display(faceView, userDO.getFace());
				}
				
				ubiTextView.setText("U箱币："+userDO.getUBi());
				unTextView.setText(userDO.getUserName());
			}
	
		} else {
			loginView.setVisibility(View.GONE);
			logoutButton.setVisibility(View.GONE);	
			nologinView.setVisibility(View.VISIBLE);
		}
	}
		
	@Override
	public void onResume() {
		// Runs each time the tab returns, so an area or login change made on another screen shows
		// up here.
		super.onResume();
		areaTv.setText(shenApplication.getAreaDO().getName());
		checkLogin();
	};
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		  super.onActivityResult(requestCode, resultCode, data);  
		  // Canceled or failed results stop here, so every case below runs only after the other
		  // screen returned RESULT_OK.
		  if(resultCode != Activity.RESULT_OK){
			  return;
		  }
		  switch (requestCode) {
		  	case 3:
		  		setCityChange(resultCode, data);
		  		break ;
		  	case 9://登陆
		  		// A non-null value means a protected row started the login, so its screen is
		  		// opened now and the marker cleared; a plain login only refreshes the panels.
		  		if(clickBtnStr != null){
		  			if	("myCouponBtn".equals(clickBtnStr)){
			  			Intent intent = new Intent(mContext,MyCouponListActivity.class);
			  			startActivity(intent);
		  			}else if ("myOrderBtn".equals(clickBtnStr)){
		  				Intent intent = new Intent(mContext,MyOrderListActivity.class);
			  			startActivity(intent);
		  			}else if("myAddressBtn".equals(clickBtnStr)){
		  				Intent intent = new Intent(mContext,AddressListManageActivity.class);
			  			startActivity(intent);
		  			}
		  			clickBtnStr = null;
		  		}else {
			  		checkLogin();
		  		}
		  		break;
		  	case 10://注册
		  		checkLogin();
		  		break;
		  		
	  		case 12: //图片获取		
	  			// The gallery returns a content URI, which goes straight into the crop step.
	  			Uri uri = data.getData();  
	  			startPhotoZoom(uri);  
	  			break ;
	  			
	  		case 13: //结果
				// The camera was told in showDialog to write to a fixed file in external storage,
				// so the crop reads that file instead of data; without mounted storage only a
				// toast is shown.
				if (hasSdcard()) {
					File tempFile = new File(Environment.getExternalStorageDirectory()+ IMAGE_FILE_NAME);
					startPhotoZoom(Uri.fromFile(tempFile));
				} else {
					Toast.makeText(mContext, "未找到存储卡，无法存储照片！",  Toast.LENGTH_LONG).show();
				}
				break;
				
	  		case 14: //裁剪保存
				// With return-data set in startPhotoZoom, the crop result holds the bitmap in its
				// extras.
				if(data!=null){
					getImageToView(data);
				}
				break;
				
		  	default:
		  		break;
		  }
	};
	
	/**
	 * Replaces the application's area only when the returned one differs in id. Example: current
	 * id 5 and returned id 5 leaves everything unchanged; returned id 7 stores the new area and
	 * updates the label.
	 */
	private void setCityChange(int resultCode, Intent data){
		if (data==null || resultCode!=Activity.RESULT_OK){
			return;
		}
		AreaDO argAreaDO = (AreaDO)data.getSerializableExtra("areaDO");
		if(argAreaDO == null || argAreaDO.getId()!=shenApplication.getAreaDO().getId()){
			shenApplication.setAreaDO(argAreaDO);
			
			areaTv.setText(shenApplication.getAreaDO().getName());
		}
	}
	
	/**
	 * Each item starts a different request code, and both lead back to startPhotoZoom through
	 * onActivityResult.
	 */
	private void showDialog() {
		 
		  new AlertDialog.Builder(mContext)
		  .setTitle("设置头像")
		  .setItems(items, new DialogInterface.OnClickListener() {
		   public void onClick(DialogInterface dialog, int which) {
		    switch (which) {
			    case 0:
			    	Intent intentFromGallery = new Intent();   
			    	intentFromGallery.setType("image/*");  //设置文件类型  
			    	intentFromGallery.setAction(Intent.ACTION_GET_CONTENT);
			    	startActivityForResult(intentFromGallery, 12);
			    	break;
			    case 1:
			    	Intent intentFromCapture = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
			    	if (hasSdcard()) {
			    		// The output path is given only when storage is mounted; request 13 checks
			    		// hasSdcard again before reading that file.
			    		intentFromCapture.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(Environment.getExternalStorageDirectory(), IMAGE_FILE_NAME)));
			    	}
			     
			    	startActivityForResult(intentFromCapture, 13);
			    	break;
		     
		    default:
		    	break ;
		    }
		   }
		  }).setNegativeButton("取消", new DialogInterface.OnClickListener() {
			   public void onClick(DialogInterface dialog, int which) {
				    dialog.dismiss();
			   }
		  }).show();
	}
	
	/**
	 * Sends the image to the system crop action at a 1:1 aspect with 320x320 output; return-data
	 * true makes the bitmap come back under the "data" extra in the result for request 14.
	 */
	public void startPhotoZoom(Uri uri) { 
		
		Intent intent = new Intent("com.android.camera.action.CROP");  
		intent.setDataAndType(uri, "image/*");  
		intent.putExtra("crop", "true");  
		
		intent.putExtra("aspectX", 1);  
		intent.putExtra("aspectY", 1);  
		
		intent.putExtra("outputX", 320);  
		intent.putExtra("outputY", 320);  	
		
		intent.putExtra("return-data", true);  
		startActivityForResult(intent, 14);
	}
	
	/**
	 * Starts the upload before showing the bitmap locally, then sets isHeadImgChanged so
	 * checkLogin keeps this image.
	 */
	private void getImageToView(Intent data) {		
		Bundle extras = data.getExtras();  
		
		if (extras != null) {  
			Bitmap photo = extras.getParcelable("data");  		  
			if(photo != null){
				handleUpLoadImg(photo);
				Drawable drawable = new BitmapDrawable(photo);
				faceView.setImageDrawable(drawable);
				isHeadImgChanged = true;
			}
		}
	}
	
	/**
	 * 上传头像
	 * @param bitmap
	 */
	private void handleUpLoadImg(Bitmap bitmap){
		 
		// The user's name, password and id all travel with the image so the server can tie the
		// upload to an account.
		UserDO sUser = shenApplication.getUserInfo();
		byte[] data;
		byte[] encode = null;
		try {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			// Quality 100 keeps the JPEG at full quality; the bytes are Base64-encoded so they can
			// go as the text parameter "userFaceFile".
			bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
			out.flush();
			out.close();
			data = out.toByteArray();
			encode = Base64.encodeBase64(data);
		} catch (IOException e) {
			e.printStackTrace();
		}
		
		
		// Kept in a field because the dismiss listener runs later and must update this same user.
		userdo = sUser;
		RemoteManager remoteManager = RemoteManager.getPostOnceRemoteManager();
		Request request = remoteManager.createPostRequest(Config.getConfig().getProperty(
				"uxiang.uploadimage.url"));
		logError(sUser.toString());
		request.addParameter("userFaceFile", new String(encode));
		request.addParameter("userName", sUser.getUserName());
		request.addParameter("psw", sUser.getUserPsw());
		request.addParameter("userId", sUser.getUserId());

		
		Dialog progressDialog = showNewDialog("正在上传头像...");
		
		progressDialog.show();
		// The result is read only in UploadOnDismissListener, so this listener is attached before
		// the call starts; NewThreadHelper gets the dialog along with the request.
		progressDialog.setOnDismissListener(new UploadOnDismissListener());
		responseFuture = shenApplication.asyInvoke(new NewThreadHelper(
				progressDialog, request));
	} 
	
	/**
	 * Blocks on the stored Future. A missing Future or a null response shows "上传失败"; a failed
	 * response shows its message; a successful one takes the new face URL from the model JSON and
	 * saves it.
	 */
	class UploadOnDismissListener implements DialogInterface.OnDismissListener {
		public void onDismiss(DialogInterface dialog) {
			Response response = null;
			try {
				if (responseFuture == null) {
					toastLong("上传失败");
					return;
				}
				// get waits until the upload call has finished, and an interrupt or a call failure
				// leaves response null.
				response = responseFuture.get();				
			} catch (InterruptedException ex) {
				logError(ex.toString(), ex);
			} catch (ExecutionException ex) {
				logError(ex.toString(), ex);
			}

			if (response == null) {
				toastLong("上传失败");
				return;
			}
			if (response.isSuccess()) {
				toastLong("上传成功");							
				JSONObject json = JsonUtil.getJsonObject(response.getModel());
				String newUrl = UserHelper.getNewUserImg(json);
				// The URL goes onto both the application's current user and userdo, and
				// setUserInfo then stores userdo.
				shenApplication.getUserDO().setFace(newUrl);
				userdo.setFace(newUrl);
				
				shenApplication.setUserInfo(userdo);
				logError("sUser = " + shenApplication.getUserDO().toString()
						+ "userDo = " + userdo.toString());
			} else {
				toastLong(response.getMessage());
			}
		}
	}
	
	
	/**
	 * Opens the shared login/register screen in register mode; request 10 only triggers a
	 * checkLogin refresh.
	 */
	private class RegisterClickListener implements View.OnClickListener{

		@Override
		public void onClick(View v) {
			Intent intent =new Intent(mContext,LoginAndRegisterActivity.class);
			intent.putExtra("type", "register");
			startActivityForResult(intent,10);			
		}
	
	}
	
	/**
	 * 注销登陆
	 */
	private class LogoutClickListener implements View.OnClickListener{
		@Override
		public void onClick(View v) {
			// The panels switch to logged-out at once; logout() reads the name and password from
			// the stored user info, and it runs before changeLogin(false).
			loginView.setVisibility(View.GONE);
			logoutButton.setVisibility(View.GONE);
			
			nologinView.setVisibility(View.VISIBLE);
			logout();
			shenApplication.changeLogin(false);
		}
	}
	
	private class FeedbackClickListener implements View.OnClickListener{

		@Override
		public void onClick(View v) {
				Intent intent = new Intent(mContext, FeedbackActivity.class);
				startActivity(intent);
			
		}
		
	}
	
	/**
	 * Request 3 sends the chosen area back to setCityChange.
	 */
	private class ChooseCityClickListener implements View.OnClickListener{

		@Override
		public void onClick(View v) {
				Intent intent = new Intent(mContext, CityChooseActivity.class);							
	    	    startActivityForResult(intent, 3);
			
		}
		
	}
	
	/**
	 * AboutusActivity shows whichever local page the "url" extra names under the "title" heading;
	 * the about and agreement rows reuse it with other pages.
	 */
	private class HelpClickListener implements View.OnClickListener{

		@Override
		public void onClick(View v) {
			Intent intent = new Intent(mContext, AboutusActivity.class);
			intent.putExtra("title", "使用帮助");
			intent.putExtra("url", "html/help.html");
			startActivity(intent);	
		}
		
	}
	
	/**
	 * Starts the update query behind a progress dialog; CheckVersion reads the stored Future when
	 * that dialog closes.
	 */
	private class CheckVersionClickListener implements View.OnClickListener{

		@Override
		public void onClick(View v) {
			RemoteManager remoteManager = RemoteManager.getFullFeatureRemoteManager();
			Request request = remoteManager.createQueryRequest(Config.getConfig().getProperty(
					"uxiang.check.update"));		
			ProgressDialog dialog = showProgressDialog(R.string.app_up_data);	
			dialog.setOnDismissListener(new CheckVersion());
			checkVersionResponseFuture = shenApplication.asyInvoke(new ThreadHelper(dialog,request));		
		}
		
	}
	
	/**
	 * The message text comes from the send_sms_content string resource.
	 */
	private class SmsShareClickListener implements View.OnClickListener{

		@Override
		public void onClick(View v) {
			sendSms(getString(R.string.send_sms_content));
		}
	}
	
	private class AboutUsClickListener implements View.OnClickListener{

		@Override
		public void onClick(View v) {
			Intent intent = new Intent(mContext, AboutusActivity.class);
			intent.putExtra("title", "关于我们");
			intent.putExtra("url", "html/about.html");
			startActivity(intent);	
		}
		
	}
	
	/**
	 * Starts a phone call through call().
	 */
	private class ConnectUsClickListener implements View.OnClickListener{

		@Override
		public void onClick(View v) {
			call();	
		}
		
	}
	
	private class IntroClickListener implements View.OnClickListener{

		@Override
		public void onClick(View v) {
			Intent intent = new Intent(mContext, AboutusActivity.class);
			intent.putExtra("title", "服务协议");
			intent.putExtra("url", "html/agreement.html");
			startActivity(intent);
			
		}
		
	}
	
	/**
	 * Clearing the marker makes a successful login only refresh the panels instead of opening a
	 * protected screen.
	 */
	private class LoginClickListener implements View.OnClickListener{
		@Override
		public void onClick(View v) {
			clickBtnStr = null;
			forwardToLogin();
		}
	}
	
	/**
	 * Reads the version-check result when the progress dialog closes and compares the server's
	 * latest version code with the installed one. Example: installed 3, latest 5 shows the update
	 * prompt; installed 5, latest 5 shows "当前已经是最新版本".
	 */
	class CheckVersion implements DialogInterface.OnDismissListener {
		
		DialogInterface.OnClickListener updateClientOnClickListener = new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {    	     
		    	// Removes an earlier copy at the same path in the app's external files directory,
		    	// then enqueues the download to that path.
		    	delete(new File(shenApplication.getExternalFilesDir("download_"), "jhlshop.apk"));
		    	DownloadManager downloadManager = (DownloadManager)shenApplication.getSystemService(Context.DOWNLOAD_SERVICE);        
		        DownloadManager.Request request = new DownloadManager.Request(Uri.parse(lastAndroidClientUrl));     
		        request.setDestinationInExternalFilesDir(shenApplication, "download_", "jhlshop.apk");
			    Toast.makeText(shenApplication,"正在下载请耐心等待", Toast.LENGTH_SHORT).show();
			    downloadManager.enqueue(request);
			}
		};
		
		/**
		 * "不更新" only closes the dialog.
		 */
		DialogInterface.OnClickListener doNotUpdateOnClickListener = new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {    	     
			}
		};
		
		public void onDismiss(DialogInterface dialog) {
			Response response = null;
			try {
				if (checkVersionResponseFuture == null) {
					return;
				}
				response = checkVersionResponseFuture.get();
				
				} catch (Exception ex) {
					logError(ex.toString(), ex);
				}
			if (response != null && response.isSuccess()) {						    	 
				try {
					JSONObject json = JsonUtil.getJsonObject(response.getModel()).getJSONObject("data");					
					// A missing version key defaults to 1 and a missing URL to an empty string.
					int	lastAndroidVersion = JsonUtil.getInt(json, 
							"lastAndroidVersion", 1);	
					lastAndroidClientUrl = JsonUtil.getString(json, 
							"downAndroidUrl", "");
					int currentVersion = shenApplication.getVersionCode();
										
					if (currentVersion >= lastAndroidVersion) {
						toastLong("当前已经是最新版本");
					} else {	
						AlertDialog.Builder builder = new AlertDialog.Builder(mContext);						
						AlertDialog ad = builder.create();				    	  
						ad.setTitle("软件更新");
			    	    ad.setMessage("有新的客户端版本，是否更新到最新版本？");	    	    
			    	    ad.setButton(DialogInterface.BUTTON1, "更新", updateClientOnClickListener);
			    	    ad.setButton(DialogInterface.BUTTON2, "不更新", doNotUpdateOnClickListener);
			    	    ad.show();
					} 	
				} catch (JSONException e) {
					e.printStackTrace();
				}		
	    	}    	
	    }     
	}	
	
	/**
	 * Sends the client id, the stored credentials and userRefer 1 to the logout URL; the call runs
	 * in the background through ThreadAid.
	 */
	private void logout() {
		RemoteManager remoteManager = RemoteManager
				.getFullFeatureRemoteManager();
		Request request = remoteManager.createQueryRequest(Config.getConfig()
				.getProperty("uxiang.loginout.url"));	
		request.addParameter("clientId", ShenApplication.clientId);
		request.addParameter("userName", shenApplication.getUserInfo().getUserName());
		request.addParameter("psw", shenApplication.getUserInfo().getUserPsw());
		
		request.addParameter("userRefer", 1);
		shenApplication.asyInvoke(new ThreadAid(new LogoutListener(), request));
	}
	
	private class LogoutListener implements ThreadListener {
		@Override
		public void onPostExecute(Response response) {
			
		}
	}
	
	/**
	 * Protected-row pattern: when logged in, opens the screen; otherwise it records the row in
	 * clickBtnStr and goes to login, and onActivityResult opens the screen after request 9.
	 */
	private class MyOrderClickListener implements View.OnClickListener{

		@Override
		public void onClick(View v) {
			if (!shenApplication.isLogin()) {
				clickBtnStr = "myOrderBtn";
				forwardToLogin();
			} else {
				Intent intent = new Intent(mContext,MyOrderListActivity.class);
				startActivity(intent);
			}
			
		}
		
	}
	
	private class MyAdressClickListener implements View.OnClickListener{
		@Override
		public void onClick(View v) {
			if (shenApplication.isLogin()) {
				Intent intent = new Intent(mContext,AddressListManageActivity.class);
				startActivity(intent);
			} else {
				clickBtnStr = "myAddressBtn";
				forwardToLogin();
			}
		}	
	}
	
	private class MyCouponClickListener implements View.OnClickListener{
		@Override
		public void onClick(View v) {
			if (shenApplication.isLogin()) {
				Intent intent = new Intent(mContext,MyCouponListActivity.class);
				startActivity(intent);
			} else {
				clickBtnStr = "myCouponBtn";
				forwardToLogin();
			}
		}
	}	
	
	/**
	 * Opens the choice dialog that starts the avatar chain.
	 */
	private class ChangeHeadImgListener implements View.OnClickListener{
		@Override
		public void onClick(View v) {
			showDialog();
		}
		
	}
	
	/**
	 * Request 9 brings the result back to onActivityResult, which uses clickBtnStr.
	 */
	private void forwardToLogin() {
		Intent intent = new Intent(mContext, LoginAndRegisterActivity.class);
		intent.putExtra("type", "login");
		startActivityForResult(intent,9);		
	}
	
	
	/**判断是否有 Sdcard
	 * @return 有 返回 true  无 返回 false
	 */
	public static boolean hasSdcard() {
		// Returns true only for MEDIA_MOUNTED, so storage mounted read-only counts as absent.
		String state = Environment.getExternalStorageState();//获取外部存储卡状态
	 
		if (state.equals(Environment.MEDIA_MOUNTED)) {
			return true;
		} else {
			return false;
		}
	
	}
	/**删除文件或文件夹
	 * @param file 文件或文件夹
	 */
	public static void delete(File file) {
		    // Deletes a file directly. For a directory, it deletes the children first, recursing
		    // into subdirectories, and then the directory itself. An empty or unlistable directory
		    // is deleted at once, and a path that doesn't exist is left alone; delete results are
		    // not checked.
		    if (file.isFile()) { //表示该文件不是文件夹
		        file.delete();
		    } else if (file.isDirectory()) {
		        //得到该文件夹的所有目录  
		        File[] childFiles = file.listFiles();
		        if (childFiles == null || childFiles.length == 0) {//表示文件夹为空
		            file.delete();
		            return;
		        }
		        //递归删除目录中的子目录下
		        for (int i = 0; i < childFiles.length; i++) {
		            delete(childFiles[i]);
		        }
		        file.delete();
		    }
	}
	
}
