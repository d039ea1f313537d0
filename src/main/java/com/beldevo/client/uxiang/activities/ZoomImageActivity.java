/*
 * Shows the image at the URL passed as imgUrl in a window with no title, and hands a tap on the
 * image to handleBack.
 */
package com.beldevo.client.uxiang.activities;

import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;

import com.beldevo.client.uxiang.R;
import com.beldevo.client.uxiang.activities.common.BaseActivity;

/**
 * 查看大的图片
 */
public class ZoomImageActivity extends BaseActivity {
	private ImageView imageView;
	private String imgUrl;
	@Override
	protected void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		// Window features must be requested before setContentView, so this call comes first.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		imgUrl=this.getIntent().getStringExtra("imgUrl");
		setContentView(R.layout.image_dialog);
		imageView=(ImageView)findViewById(R.id.image);
		shenApplication.display(imageView,
				imgUrl);
		
		imageView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				handleBack(v);
			}
		});
	}
}
