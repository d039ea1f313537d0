package com.beldevo.client.uxiang.activities;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.beldevo.client.uxiang.R;
import com.beldevo.client.uxiang.activities.common.BaseActivity;

public class AboutActivity extends BaseActivity{
	private TextView titleTv;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.about);
		titleTv = (TextView)findViewById(R.id.vision_name);
		titleTv.setText(shenApplication.getVersionName());
	}

	@Override
	public void handleBack(View v) {
		finish();
	}	
}
