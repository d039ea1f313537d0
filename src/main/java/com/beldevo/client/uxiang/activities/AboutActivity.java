/*
 * Shows an about screen whose text view displays the version name taken from the shared
 * application object. The back handler only closes the activity.
 */
package com.beldevo.client.uxiang.activities;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.beldevo.client.uxiang.R;
import com.beldevo.client.uxiang.activities.common.BaseActivity;

public class AboutActivity extends BaseActivity{
	private TextView versionTv;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.about);
		versionTv = (TextView)findViewById(R.id.vision_name);
		versionTv.setText(shenApplication.getVersionName());
	}

	@Override
	public void handleBack(View v) {
		finish();
	}	
}
