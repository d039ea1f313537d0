/*
 * Binds a coupon code to the current user. handleAdd posts the code, together with the city, user
 * and device ids, to the configured binding URL. The request runs asynchronously behind a progress
 * dialog, and its Future is kept. When that dialog is dismissed, onDismiss reads the result. On
 * success it hides the warning, sets RESULT_OK and closes. On failure it shows the server's
 * message in the warning area.
 */
package com.beldevo.client.uxiang.activities;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.beldevo.client.uxiang.R;
import com.beldevo.client.uxiang.activities.common.BaseActivity;
import com.beldevo.client.uxiang.activities.common.ThreadHelper;
import com.beldevo.client.uxiang.config.Config;
import com.beldevo.client.uxiang.remote.RemoteManager;
import com.beldevo.client.uxiang.remote.Request;
import com.beldevo.client.uxiang.remote.Response;

import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;

public class AddCouponActivity extends BaseActivity implements DialogInterface.OnDismissListener{
	
	private Button addButton;
	private EditText codeEditText;
	private LinearLayout warnLayout;
	private Button topAddButton;
	private TextView warnTv;

	/**
	 * Set by handleAdd and read in onDismiss. It is null before the first request, so dismissing a
	 * dialog then does nothing.
	 */
	private Future<Response> responseFuture;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.add_my_coupon);
		codeEditText = (EditText)findViewById(R.id.coupon_code);
		warnLayout = (LinearLayout)findViewById(R.id.warn_layout);
		topAddButton = (Button)findViewById(R.id.add_coupon_btn);
		addButton = (Button)findViewById(R.id.addcoupon_btn);
		warnTv = (TextView)findViewById(R.id.warn_text);
		setViewGone(warnLayout);
	}
	
	@Override
	public void handleBack(View v) {
		finish();
	}
	
	public void handleAdd(View v) {
		String code = codeEditText.getText().toString();
		// Only an exactly empty string is rejected; any other text is sent as typed.
		if (code.equals("")) {
			toastShort("编码不能为空");
		}else {
			RemoteManager remoteManager = RemoteManager.getPostOnceRemoteManager();
			String url = Config.getConfig().getProperty("uxiang.coupon.binding.url");
			Request request = remoteManager.createPostRequest(url);
			request.addParameter("cityId", shenApplication.getAreaDO().getId());
			request.addParameter("userId", shenApplication.getUserDO().getUserId());
			request.addParameter("deviceId", shenApplication.getUserDO().getDeviceId());
			request.addParameter("cashCode", code);
			ProgressDialog progressDialog = showProgressDialog(R.string.app_up_data);
			progressDialog.setOnDismissListener(this);
			responseFuture = shenApplication.asyInvoke(new ThreadHelper(progressDialog, request));
		}
	}
	
	@Override
	public void onDismiss(DialogInterface dialog) {
		Response response = null;
		try {
			if (responseFuture == null) {
				return;
			}
			// Blocks until the asynchronous call completes. An interruption or a failed call
			// leaves response null, so nothing is shown.
			response = responseFuture.get();
		} catch (InterruptedException | ExecutionException e) {
		}
		if (response != null) {
			if (response.isSuccess()) {
				setViewGone(warnLayout);
				toastShort("绑定成功");
				setResult(RESULT_OK);
				finish();
			}else {
				// The toast appears only if the warning was already visible, which means a
				// repeated failure. The first failure just reveals the warning text.
				if (warnLayout.getVisibility() == View.VISIBLE ) {
					toastShort(response.getMessage());
				}
				warnTv.setText(response.getMessage());
				setViewVisible(warnLayout);
			}
			
		}
	}
}
