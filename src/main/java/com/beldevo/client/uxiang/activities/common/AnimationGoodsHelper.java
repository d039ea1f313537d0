/*
 * Animates a product thumbnail flying from a tapped view to the shopping cart icon, then adds the
 * product to the cart and refreshes the cart count. addGoodsToCart picks the bitmap and end point,
 * startDrag puts the thumbnail in an overlay window, and a background thread posts small moves to
 * the handler until the thumbnail reaches the cart. The final step, also on the handler, removes
 * the overlay through stopDrag and updates the cart. The window position, step sizes and isMoving
 * flag are fields shared between the background thread and the posted runnables.
 */
package com.beldevo.client.uxiang.activities.common;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.PixelFormat;
import android.os.Handler;
import android.os.SystemClock;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.beldevo.client.uxiang.androidext.ShenApplication;
import com.beldevo.client.uxiang.biz.ItemDO;
import com.beldevo.client.uxiang.biz.ShopBean;
import com.beldevo.client.uxiang.util.LogUtil;
import com.beldevo.client.uxiang.util.StringUtil;

public class AnimationGoodsHelper {

	/**
	 * Exact overlay position kept as floats so fractional steps add up; windowParams receives the
	 * rounded values.
	 */
	private float windowX;
	private float windowY;
	private ImageView dragImageView;
	private WindowManager.LayoutParams windowParams;
	private int dragPoint;
	private int dragOffset;
	private WindowManager windowManager;
	/**
	 * Set by the background thread and cleared by a posted step when the end is reached or a step
	 * throws; the thread keeps looping while it is true.
	 */
	private boolean isMoving;
	/**
	 * Distance moved per step, one fiftieth of the distance to the cart.
	 */
	private float xStep;
	private float yStep;
	private ShenApplication shenApplication;
	private Handler handler;
	private Context mContext;
	
	public AnimationGoodsHelper(ShenApplication shenApplication, Handler handler, Context context) {
		this.shenApplication = shenApplication;
		this.handler = handler;
		this.mContext = context;
	}
	
	public void addGoodsToCart(final ItemDO item, final View v, final String uri) {
		addGoodsToCart(item, v, null, uri);
	}
	
	public void addGoodsToCart(final ItemDO item, final View from, final View to, final String uri) {
		addGoodsToCart(item, from, to, uri, null);
	}
	
	/**
	 * Cart end point cached on the instance; zero means not computed yet, and once set later calls
	 * reuse it.
	 */
	int shoppingIconEndX;
	int shoppingIconEndY;
	
	
	
	/**
	 * Posted steps change a window and views, so the handler must belong to the main thread.
	 */
	public void addGoodsToCart(final ItemDO item, final View from, final View to, final String uri, final TextView numTv){
		final int[] location = new int[2];
		from.getLocationOnScreen(location);
    	final int startX = location[0];
    	int startY = location[1];
    	final int viewWidth = from.getWidth();
    	final int viewHeight = from.getHeight();
		Bitmap bm = null;
		// A blank uri, or one whose bitmap is not in the cache, falls back to the default goods
		// bitmap.
		if(StringUtil.isBlank(uri)){
			bm = ActivityStaticValue.getDefaultSmallImage(mContext);
		}else{
			bm = shenApplication.getFb().getBitmapFromCache(uri);
		}
		
		if(bm==null){
			bm = ActivityStaticValue.getDefaultSmallImage(mContext);
		}
		
		// 获取购物车图标的终点位置
		if(this.shoppingIconEndX==0){
			// The target view's screen position is used when one is given, lowered by 10 pixels.
			if(to!=null){
				int[] endLocation = new int[2];
				to.getLocationOnScreen(endLocation);
		    	this.shoppingIconEndX = endLocation[0];
		    	this.shoppingIconEndY = endLocation[1] + 10;
			}
	    	
		}
		
		// Without a target view, or if it lay at x zero, the home activity's cart position is
		// used, lowered by 40 pixels.
		if(this.shoppingIconEndX==0){
	    	this.shoppingIconEndX = shenApplication.homeActivity.getShoppingCartViewX();
	    	this.shoppingIconEndY = shenApplication.homeActivity.getShoppingCartViewY() + 40;
		}
		
    	
		startDrag(bm, startX, startY);
    	
    	// Example: start x 100, view width 80 and cart x 500 give (500 - 100 - 40) / 50 = 7.2
    	// pixels per step; the x aim is reduced by half the view width and the y aim by the full
    	// view height.
    	xStep = (float)(shoppingIconEndX - startX - viewWidth/2)/50;
		yStep = (float)(shoppingIconEndY - startY - viewHeight)/50;
		
		new Thread(new Runnable() {
			public void run() {
				isMoving = true;
				windowX = windowParams.x;
				windowY = windowParams.y;
				
				// One step is posted about every 10 ms while isMoving holds.
				while(isMoving) {
					handler.post(new Runnable() {
						public void run() {
							try {
								windowX += xStep;
								windowY += yStep;
								windowParams.x = Math.round(windowX);
								windowParams.y = Math.round(windowY);
								windowManager.updateViewLayout(dragImageView, windowParams);
								// Movement stops once the left edge reaches the cart x or the
								// bottom edge reaches the cart y.
								if(windowParams.x>=shoppingIconEndX || windowParams.y+dragImageView.getHeight()>=shoppingIconEndY) {
									isMoving = false;
								}
							} catch(Exception e) {
								e.printStackTrace();
								isMoving = false;
							}
						}
					});
					
					try {
						Thread.sleep(10);
					} catch(Exception e) {}
				}
				
				// Runs after the loop ends: removes the overlay, adds the item to the cart and
				// shows the new total on numTv, if given, and on the home activity's cart badge.
				handler.post(new Runnable() {
					public void run() {
						LogUtil.logTagE("num = "+item.getChoiceNum());
						stopDrag();
						ShopBean shopBean =shenApplication.addItem(item,null);
						
						SystemClock.sleep(10);
						int allNums = shopBean.getAllNums();
						if(numTv!=null){
							if(numTv.getVisibility()==View.GONE){
								numTv.setVisibility(View.VISIBLE);
							}
							numTv.setText(String.valueOf(allNums));
						}
						shenApplication.homeActivity.updateShoppingCartNum(allNums);
					}
				});
			}
		}).start();
	}
	
	private void startDrag(Bitmap bm, int x, int y) {
		// Any overlay left from an earlier animation is removed so only one is shown.
		stopDrag();
		
		windowParams = new WindowManager.LayoutParams();
		windowParams.gravity = Gravity.TOP | Gravity.LEFT;
		windowParams.x = x;
		windowParams.y = y - dragPoint + dragOffset;
		windowParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
		windowParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
		// The overlay takes neither touches nor focus, so the screen beneath stays usable during
		// the flight.
		windowParams.flags = WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN 
				| WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS 
				| WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON
				| WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE
				| WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
		windowParams.format = PixelFormat.TRANSLUCENT;
		windowParams.windowAnimations = 0;
		
		ImageView v = new ImageView(mContext);
		v.setImageBitmap(bm);
		windowManager = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);
		windowManager.addView(v, windowParams);
		dragImageView = v;
	}
	
	private void stopDrag() {
		// Does nothing when no overlay is showing.
		if(dragImageView != null) {
			windowManager.removeView(dragImageView);
			dragImageView = null;
		}
	}
	
}
