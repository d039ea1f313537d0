/*
 * Shows a splash image, runs a background update check alongside a fixed three-second wait, and
 * then moves to the guide or home screen. Both jobs go into one TaskGroup and share a
 * MessageHelper that the wait consults before navigating. Navigation is posted back to the main
 * thread through a handler created in onCreate.
 */
package com.beldevo.client.uxiang.activities;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;

import com.beldevo.client.uxiang.R;
import com.beldevo.client.uxiang.activities.common.BaseActivity;
import com.beldevo.client.uxiang.tasks.CheckUpdateTask;
import com.beldevo.client.uxiang.tasks.MessageHelper;
import com.beldevo.client.uxiang.tasks.TaskGroup;
import com.beldevo.client.uxiang.util.PreferenceUtil;
import com.umeng.analytics.MobclickAgent;

public class WelcomeActivity extends BaseActivity {
	
	private Handler handler;
	/**
	 * Splash delay in milliseconds.
	 */
	private static final long waitTime = 3000;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.welcome);
		MobclickAgent.updateOnlineConfig(this);
		// Screens 480 pixels wide or narrower get the smaller image.
		int resId = R.drawable.welcome_pic_480;
		if(shenApplication.getScreenWidth() > 480){
			resId = R.drawable.welcome_pic;
		}
		
		this.findViewById(R.id.welcomelinear).setBackgroundResource(resId);
		
		handler = new Handler();
		
		final MessageHelper messageHelper = new MessageHelper(false);
		final TaskGroup taskGroup = new TaskGroup();
		Runnable navigationThread = new Runnable() {
			public void run() {
				try {
					Thread.sleep(waitTime);
					logError(messageHelper.set()+"");
					// Navigation happens only when the shared MessageHelper's set() returns true
					// after the wait.
					if(messageHelper.set()){
						startNaviagetionEventWhere();
					}
				} catch (InterruptedException e) {
					Thread.currentThread().interrupt();
					logError("", e);
				}finally{
					// The group is shut down whether the wait finishes or is interrupted.
					taskGroup.shutdown();
				}
			}
		};

		shenApplication.obtainDeviceId();
		// The wait is added as a required task and the update check as an optional one.
		taskGroup.addMust(navigationThread);
		taskGroup.addMay(new CheckUpdateTask(shenApplication, this, handler, messageHelper));
		shenApplication.asyCall(taskGroup);
	}
	
	
	private void startNaviagetionEventWhere(){
		handler.post(new Runnable() {
			public void run() {
				startNaviagetion();
			}
		});
	}
	
	
	private void startNaviagetion(){
        logError("1111111111111111");
		int currentVersion = shenApplication.getVersionCode();
		int oldVersion = PreferenceUtil.getVersionId();
		Intent intent = new Intent();
		logError("oldVersion = "+oldVersion+"currentVersion = "+currentVersion);
		// A stored version below the installed one, for example 5 stored and 6 installed, saves 6
		// and opens the guide; the next launch compares 6 with 6 and goes home.
		if(oldVersion < currentVersion){
			// 首次启动或升级后先看引导页
			PreferenceUtil.savaVersionId(currentVersion);
			intent.setClass(this, GuideActivity.class);
		}else{
			intent.setClass(this, HomeActivity.class);
		}
		startActivity(intent);
		finish();
	}
}
