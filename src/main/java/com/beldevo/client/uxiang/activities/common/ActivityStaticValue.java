/*
 * Caches the default goods bitmap used when no product image is available.
 */
package com.beldevo.client.uxiang.activities.common;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;

import com.beldevo.client.uxiang.R;
import com.beldevo.client.uxiang.activities.BaseFragment;

public class ActivityStaticValue {
	
	/**
	 * Loaded once and then shared by every caller.
	 */
	private static Bitmap defaultSmallImage;
	
	/**
	 * Loads from the given fragment's or context's resources on the first call that passes one of
	 * those; any other object leaves the cache empty and returns null, and once loaded the cached
	 * bitmap is returned whatever the argument.
	 */
	public static Bitmap getDefaultSmallImage(Object uiObj){
		if(defaultSmallImage==null){
			if(uiObj instanceof BaseFragment){
				BaseFragment baseFragment = (BaseFragment) uiObj;
				BitmapDrawable bd = (BitmapDrawable) baseFragment
						.getResources().getDrawable(R.drawable.goods);
				defaultSmallImage = bd.getBitmap();
			}else if(uiObj instanceof Context){
				Context ctxt = (Context) uiObj;
				BitmapDrawable bd = (BitmapDrawable) ctxt.getResources().getDrawable(
						R.drawable.goods);
				defaultSmallImage = bd.getBitmap();
			}
			
		}
		return defaultSmallImage;
	}

}
